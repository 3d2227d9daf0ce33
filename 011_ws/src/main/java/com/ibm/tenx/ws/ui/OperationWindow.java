/*
 * Opens a 1000 by 675 window holding the run form for an operation. The form is created by a new
 * instance of the operation and receives the entity, URL and default media type. Standard HTTP
 * headers from the current WebServiceBrowser page are attached to the form. If the window was
 * opened for an entity and the form was submitted, closing it saves the splitter positions of the
 * first ReadServiceForm on the page and then reloads the page.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.ui.OperationForm;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.Window;

import java.util.List;

/**
 * Window for running an operation.
 */
class OperationWindow extends Window
   {
   private boolean _refreshOnClose;
   private OperationForm _form;


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    * @param opDefn Operation definition.
    * @param entity Entity.
    */
   public OperationWindow(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity)
      {
      this(entityDefn, opDefn, entity, null);
      }


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    * @param opDefn Operation definition.
    * @param entity Entity.
    * @param url URL
    */
   public OperationWindow(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity, String url)
      {
      this(entityDefn, opDefn, entity, url, MediaType.JSON);
      }


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    * @param opDefn Operation definition.
    * @param entity Entity.
    * @param url URL
    * @param defaultMediaType Default media type.
    */
   public OperationWindow(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity, String url, MediaType defaultMediaType)
      {
      super(StringUtil.createLabel(opDefn.getName()), 1000, 675, false, true, true, true);

      // A page refresh on close is possible only when an entity was passed.
      _refreshOnClose = (entity != null);

      _form = opDefn.newInstance().createForm(entityDefn, opDefn, entity, url, defaultMediaType);

      // The current page must be a WebServiceBrowser, or this cast throws ClassCastException.
      WebServiceBrowser browser = (WebServiceBrowser) Page.currentPage();
      List<HttpHeaderValue> opHeaders = browser.getStandardHeaders(opDefn);
      List<HttpHeaderValue> allOpHeaders = browser.getStandardHeaders();

      // Operation-specific headers come first, and the general ones are appended to that same
      // list. With no operation list, the general list is used alone if it is not empty. With
      // neither, no headers are set.
      if (opHeaders != null)
         {
         if (!allOpHeaders.isEmpty())
            {
            opHeaders.addAll(allOpHeaders);
            }

         _form.setHeaders(opHeaders);
         }
      else if (!allOpHeaders.isEmpty())
         {
         _form.setHeaders(allOpHeaders);
         }

      DockPanel dock = new DockPanel();
      dock.setCenter(_form);
      setContent(dock);
      }


   @Override
   public void close()
      {
      super.close();

      // Both an entity at construction and a submit click are needed; closing without submitting
      // leaves the page as it is.
      if ((_refreshOnClose == true) && _form.clickedSubmit())
         {
         // Splitter positions are saved before the reload, and only the first ReadServiceForm
         // found is handled.
         for (Component c : Page.currentPage().getComponents(true))
            {
            if (c instanceof ReadServiceForm)
               {
               ((ReadServiceForm) c).saveSplitterPositions();

               break;
               }
            }

         Page.currentPage().reload(true);
         }
      }
   }
