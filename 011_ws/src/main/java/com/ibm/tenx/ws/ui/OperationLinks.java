/*
 * Builds a horizontal row of links for one operation: a Java example button, either a try-it-out
 * link or JSON and XML example links, and an SDK download link. Each is added only when its
 * condition holds, and the panel is hidden when none is added. The Java example button calls
 * showJavaExample. That method opens a source viewer for the example class, preferring a
 * configured SDK example package over the operation's own client example class name.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ws.WebServiceServlet;

/**
 * Displays example, try-it-out and SDK links for an operation.
 */
class OperationLinks extends HorizontalPanel
   {
   private OperationDefinition _opDefn;


   /**
    * The url is used only as the target of the try-it-out link, which opens in a new browser
    * window.
    */
   OperationLinks(OperationDefinition opDefn, String url)
      {
      _opDefn = opDefn;

      addStyle(Style.LINK_GROUP);

      boolean visible = false;

      // Java Example link
      try
         {
         if ((opDefn.getRepository() != null) &&
             opDefn.getRepository().getDefaultProperties().shouldGenerateWebServiceClientClasses())
            {
            String clientExampleClassName = opDefn.getClientExampleClassName();

            if (clientExampleClassName != null)
               {
               HyperlinkButton viewJavaExample = new HyperlinkButton(WebServiceMessages.JAVA_EXAMPLE);
               viewJavaExample.addActionListener(new ActionListener()
                  {
                  public void onActionPerformed(ActionEvent e)
                     {
                     showJavaExample();
                     }
                  });

               add(viewJavaExample);
               visible = true;
               }
            }
         }
      catch (BaseException be)
         {
         // Do nothing
         }

      // Try-it-out or JSON/XML example links
      boolean formBasedAuthenticationEnabled = true;
      // On a WebServiceBrowser page, that page's own setting decides; on any other page the
      // system-wide setting is used.
      if (Page.currentPage() instanceof WebServiceBrowser)
         {
         formBasedAuthenticationEnabled = ((WebServiceBrowser) Page.currentPage()).isFormBasedAuthenticationEnabled();
         }
      else
         {
         formBasedAuthenticationEnabled = com.ibm.tenx.core.System.isWebServiceBrowserFormBasedAuthenticationEnabled();
         }

      // Both form-based authentication and the interactive console must be on. Non-custom read
      // services then get a try-it-out link to url, and every other operation gets JSON and XML
      // example links built by WebServiceBrowser.getURL.
      if (formBasedAuthenticationEnabled &&
          SystemProperties.getInstance().isInteractiveConsoleEnabled())
         {
         if ((opDefn instanceof ServiceDefinition) &&
             ((ServiceDefinition) opDefn).isRead() &&
             !((ServiceDefinition) opDefn).isCustom())
            {
            add(new Hyperlink(WebServiceMessages.TRY_IT_OUT, url, "_blank"));
            visible = true;
            }
         else
            {
            add(new Hyperlink(WebServiceMessages.JSON_EXAMPLE, WebServiceBrowser.getURL(_opDefn, MediaType.JSON)));
            add(new Hyperlink(WebServiceMessages.XML_EXAMPLE, WebServiceBrowser.getURL(_opDefn, MediaType.XML)));
            visible = true;
            }
         }

      // SDK link
      String clientSDK = WebServiceServlet.getClientSDK();
      if (clientSDK != null)
         {
         Hyperlink link = new Hyperlink(WebServiceMessages.DOWNLOAD_THE_SDK, clientSDK);
         add(link);
         visible = true;
         }

      setVisible(visible);
      }


   private void showJavaExample()
      {
      String clientExampleClassName = _opDefn.getClientExampleClassName();

      String location = WebServiceServlet.getSDKExamplePackage();
      // Example: with package "a.b" and example class name "X", the dialog shows "a.b.X". With a
      // null or empty package it falls back to getClientExampleClassName().
      if ((location != null) && !location.isEmpty())
         {
         clientExampleClassName = location + "." + _opDefn.getExampleClassName();
         }

      new ViewSourceDialog(clientExampleClassName).setVisible(true);
      }
   }
