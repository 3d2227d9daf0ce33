/*
 * Renders an operation as a clickable entry whose action opens an OperationWindow to run it. There
 * are two layouts. The entity and URL constructors show a link with the operation name plus an
 * ellipsis, above a subtle description. The MediaType constructor shows a large title, the HTTP
 * method, the operation URL, an optional Accept line and the description. onActionPerformed passes
 * the stored entity definition, operation, entity, URL and default media type to a new window,
 * refetching the entity first.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.ui.RequestMethodLabel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.misc.VerticalAlignment;

import java.net.URL;

/**
 * Displays an operation and provides a way to run it.
 */
class OperationPanel extends VerticalPanel implements ActionListener
   {
   private EntityDefinition _entityDefn;
   private OperationDefinition _opDefn;
   private Entity _entity;
   private String _url;
   /**
    * Stays JSON unless the MediaType constructor receives a non-null value.
    */
   private MediaType _defaultMediaType = MediaType.JSON;


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    * @param opDefn Operation definition.
    * @param url URL.
    */
   OperationPanel(EntityDefinition entityDefn, OperationDefinition opDefn, String url)
      {
      this(entityDefn, opDefn, null, url);
      }


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    * @param opDefn Operation definition.
    * @param entity Entity.
    */
   OperationPanel(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity)
      {
      this(entityDefn, opDefn, entity, null);
      }


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    * @param opDefn Operation definition.
    * @param entity Entity.
    * @param url URL.
    */
   private OperationPanel(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity, String url)
      {
      // Each public delegating constructor fills either entity or url and passes null for the
      // other.
      _entityDefn = entityDefn;
      _opDefn = opDefn;
      _entity = entity;
      _url = url;

      HyperlinkButton link = new HyperlinkButton(opDefn.getName() + "...");
      link.addActionListener(this);
      add(link);

      String description = StringUtil.toString(opDefn.getDescription());
      // When the description comes back null, a translated fallback message naming the lower-cased
      // operation type is used instead.
      if (description == null)
         {
         description = WebServiceMessages.NO_DESCRIPTION_OF_THIS_X_IS_AVAILABLE.args(opDefn.getTypeName().toLowerCase()).translate();
         }

      HTML html = new HTML(description);
      html.addStyle(Style.SUBTLE_TEXT);
      add(html);

      setPaddingLeft(20);
      setPaddingTop(10);
      }


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    * @param opDefn Operation definition.
    * @param defaultMediaType Default media type.
    */
   OperationPanel(EntityDefinition entityDefn, OperationDefinition opDefn, MediaType defaultMediaType)
      {
      _entityDefn = entityDefn;
      _opDefn = opDefn;

      // A null argument keeps the JSON default.
      if (defaultMediaType != null)
         {
         _defaultMediaType = defaultMediaType;
         }

      // operation label
      Label l = new Label(opDefn.getName());
      l.setFont(new Font(Font.FontFamily.VERDANA, 1, 18));
      l.setColor(new Color("#777")); // $NON-NLS-1$
      add(l);

      // request method and path link
      HorizontalPanel hp = new HorizontalPanel(10);

      // Service definitions map CREATE to POST, READ to GET, UPDATE to PUT and DELETE to DELETE,
      // and any other service type throws BaseRuntimeException. Operations that are not service
      // definitions show POST.
      if (opDefn instanceof ServiceDefinition)
         {
         switch (((ServiceDefinition) opDefn).getType())
            {
            case CREATE:
               hp.add(new RequestMethodLabel(RequestMethod.POST));
               break;

            case READ:
               hp.add(new RequestMethodLabel(RequestMethod.GET));
               break;

            case UPDATE:
               hp.add(new RequestMethodLabel(RequestMethod.PUT));
               break;

            case DELETE:
               hp.add(new RequestMethodLabel(RequestMethod.DELETE));
               break;

            default:
               throw new BaseRuntimeException();
            }
         }
      else
         {
         hp.add(new RequestMethodLabel(RequestMethod.POST));
         }

      // Component 0 is the method label added just above, so it is centred vertically beside the
      // link.
      hp.setVerticalAlignment(hp.getComponent(0), VerticalAlignment.MIDDLE);

      // The operation URL is resolved against the servlet URL of the current web app context.
      URL context = WebAppContext.currentWebAppContext().getServletURL();
      URL url = opDefn.getURL(context);

      boolean custom = (opDefn instanceof ServiceDefinition) && ((ServiceDefinition) opDefn).isCustom();
      Component link = null;

      // Non-custom read services get a plain hyperlink that goes to the URL. Every other operation
      // gets a button that opens the run window through onActionPerformed.
      if (((opDefn instanceof ServiceDefinition) && ((ServiceDefinition) opDefn).isRead() && !custom))
         {
         link = new Hyperlink(url.toExternalForm(), url);
         }
      else
         {
         link = new HyperlinkButton(url.toExternalForm());
         ((HyperlinkButton) link).addActionListener(this);
         }

      link.setFont(new Font(new Extent(18)));

      hp.add(link);
      hp.setVerticalAlignment(link, VerticalAlignment.MIDDLE);

      add(hp);

      // The Accept line, showing the operation's media type, appears only for service definitions
      // that are neither default nor custom.
      if ((opDefn instanceof ServiceDefinition) && !((ServiceDefinition) opDefn).isDefault() && !custom)
         {
         HTML accept = new HTML("<strong>Accept:</strong> " + opDefn.getMediaType()); // $NON-NLS-1$
         accept.setMarginLeft(70);
         add(accept);
         }

      // description
      String description = StringUtil.toString(opDefn.getDescription());
      if (description == null)
         {
         // Uses the same fallback as the compact layout when the description is null.
         description = WebServiceMessages.NO_DESCRIPTION_OF_THIS_X_IS_AVAILABLE.args(opDefn.getTypeName().toLowerCase()).translate();
         }

      HTML html = new HTML(description);
      html.setFont(new Font(new Extent(14)));
      html.addStyle(Style.SUBTLE_TEXT);
      html.setMarginLeft(70);
      add(html);
      }


   @Override // from ActionListener
   public void onActionPerformed(ActionEvent e)
      {
      // Before each opening, the stored entity is replaced by the result of refetch(false), so the
      // window does not reuse the value captured at construction.
      if (_entity != null)
         {
         _entity = _entity.refetch(false);
         }

      new OperationWindow(_entityDefn, _opDefn, _entity, _url, _defaultMediaType).setVisible(true);
      }
   }
