/*
 * Handles the server's reply to a page request, which is a reload command, a navigation command or
 * the values of a full page. In normal mode the current root widget is removed first; in widget
 * mode it stays. A reload waits in ReloadTimer until the page id cookie agrees, and navigation
 * changes the browser location. Page values are built into components, after which queued commands
 * run, layout is resized and JavaScript hooks are exported. Unless the reply redirects, the launch
 * panel is removed and test setup runs.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandManager;
import com.ibm.tenx.ui.gwt.shared.command.NavigationCommand;
import com.ibm.tenx.ui.gwt.shared.command.ReloadCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

class GetPageHandler implements AsyncCallback<ComponentValues>
{
   @Override
   public void onSuccess(ComponentValues values)
   {
      // The mode comparison ignores case, and a missing MODE means normal mode.
      boolean widgetMode = values.getString(Property.MODE) != null && values.getString(Property.MODE).equalsIgnoreCase("widget");
      
      SystemDialog.setWidgetMode(widgetMode);
      
      // Only the first root child is removed, and only when one exists.
      if (!widgetMode && RootPanel.get().iterator().hasNext())
      {
         RootPanel.get().remove(0);
      }
      
      boolean redirect = false;
      
      try
      {
         if (values instanceof ReloadCommand)
         {
            redirect = true;
            new ReloadTimer((ReloadCommand)values);
         }
         else if (values instanceof NavigationCommand)
         {
            redirect = true;
            // Unsaved-change checking is switched off before the location changes.
            WidgetUtil.setCheckForUnsavedChanges(false);
            Window.Location.assign(((NavigationCommand)values).getURL());
         }
         else
         {
            IComponent c = ComponentFactory.getInstance().createIComponent(values);
               
            if (c instanceof Page)
            {
               CommandManager.getInstance().execute();
                  
               ResizeManager.notifyResize();
                      
               WidgetUtil.exportJavaScript();
            }
            else
            {
               // A reply that builds to anything other than a Page is treated as an error and
               // reported through the catch below.
               throw new RuntimeException("Expecting a page but got a " + c.getClass().getName() + ", instead!");
            }
         }
      }
      catch (Throwable t)
      {
         ExceptionUtil.handleException(t);
         return;
      }
      finally
      {
         // This finally block also runs after the catch returns, so a build failure still removes
         // the launch panel and runs test setup.
         if (!redirect)
         {
            LaunchPanel.remove(values.getInt(Property.DELAY));
            Page.getInstance().initTest();
         }
      }
   }

   @Override
   public void onFailure(Throwable caught)
   {
      // On failure the launch panel is removed with a delay of 0, and any root widget is cleared
      // before the error is reported.
      LaunchPanel.remove(0);
      
      if (RootPanel.get().iterator().hasNext())
      {
         RootPanel.get().remove(0);
      }

      ExceptionUtil.handleException(caught);
   }
   
   /**
    * Waits for the page id cookie to match the reloaded page before reloading, retrying after a short delay
    * while a different page id is seen.
    */
   private static final class ReloadTimer extends Timer
   {
      private ReloadCommand _cmd;
      private String _pageId;
      private String _locale;
      private int _tryNum;
      private String _lastPageIdSeen;
      
      /**
       * With these values a changed cookie gets up to 20 retries 500 ms apart, about 10 seconds,
       * before the reload runs anyway.
       */
      private int _maxTries = 20;
      private int _tryDelay = 500;

      private ReloadTimer(ReloadCommand cmd)
      {
         super();
         
         _cmd = cmd;
         _pageId = cmd.getId();
         _locale = cmd.getString(Property.LOCALE);
         // Seeded from the cookie at creation, so an early mismatch with that same id does not
         // reset the counter.
         _lastPageIdSeen = CookieManager.getPageId();
         
         // The first attempt runs synchronously; any later ones are scheduled.
         run();
      }
      
      public void run()
      {
         // While WidgetUtil reports the page not showing, it keeps waiting and the try counter is
         // left untouched.
         if (!WidgetUtil.isShowing())
         {
            schedule(_tryDelay);
            return;
         }
         
         String currentPageId = CookieManager.getPageId();
         
         // With no cookie yet, this page claims it and checks again 50 ms later. That check takes
         // the match branch unless the cookie changed in between.
         if (currentPageId == null)
         {
            CookieManager.setPageId(_pageId);
            schedule(50);
         }
         else if(WidgetUtil.equals(currentPageId, _pageId))
         {
            WidgetUtil.executeReload(_cmd, _pageId, _locale);            
         }
         else
         {
            if(!WidgetUtil.equals(_lastPageIdSeen, currentPageId))
            {
               // Reset our try number if the cookie seems new/different
               _tryNum = 0;               
            }
            
            _lastPageIdSeen = currentPageId;
                        
            if (_tryNum < _maxTries)
            {            
               _tryNum++;
               schedule(_tryDelay);
            }
            else
            {
               WidgetUtil.executeReload(_cmd, _pageId, _locale);              
            }
         }
      }
   }
}
