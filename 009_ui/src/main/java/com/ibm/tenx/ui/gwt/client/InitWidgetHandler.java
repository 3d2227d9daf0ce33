/*
 * Handles the server's reply for an embedded widget request by building the component, attaching
 * it, and settling a JavaScript promise. A null element id targets the page root, otherwise the
 * element with that id. A failure or a missing target rejects the promise. On success, server
 * commands run, resize listeners are notified, the session timer is reset and queued events fire,
 * then the promise is fulfilled with the component's id, element and exported method names.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandManager;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.ArrayList;
import java.util.List;

class InitWidgetHandler implements AsyncCallback<ComponentValues>
{
  private String _elementId;
  private JavaScriptObject _promise;

  InitWidgetHandler(String elementId, JavaScriptObject promise)
  {
    _elementId = elementId;
    _promise = promise;
  }

  @Override
  public void onFailure(Throwable caught)
  {
    // Even on failure the session timer is reset before the promise is rejected with the exception
    // message.
    ExceptionUtil.handleException(caught);
    Page.getInstance().resetSessionTimeoutTimer();
    WidgetUtil.rejectPromise(_promise, caught.getMessage());
  }

  @Override
  public void onSuccess(ComponentValues values)
  {
    Panel root = null;
    if (_elementId == null)
    {
      root = Page.getInstance().getRoot();
    }
    else
    {
      root = RootPanel.get(_elementId);
    }

    if (root == null)
    {
      // No component is built when the target is missing, so nothing is registered or attached.
      String reason = "Element not found to attach widget to: " + _elementId;
      WidgetUtil.log(reason);

      WidgetUtil.rejectPromise(_promise, reason);
    }
    else
    {
      IComponent c = null;
      if (values == null)
      {
        // A null response still yields a visible placeholder label, which is not registered with
        // the page.
        c = new Label("Error");
      }
      else
      {
        c = ComponentFactory.getInstance().createIComponent(values);
        Page.getInstance().registerWidget(c);
      }

      // Windows are added through the page instead of the target panel, so the element id only
      // places other components.
      if (c instanceof ResizableWindow)
      {
        Page.getInstance().add(c, -1);
      }
      else
      {
        root.add((Widget)c);
      }

      // execute any commands from the server
      CommandManager.getInstance().execute();

      // notify anyone who needed to resize
      ResizeManager.notifyResize();
      
      // reset the timeout timer
      Page.getInstance().resetSessionTimeoutTimer();
      
      // fire queued events
      WidgetUtil.fireAnyQueuedEvent();

      // extract methods information
      List<String> exportedMethodNames = values == null ? null : (List)ValueUtil.toNative(values.getValue(Property.EXPORTED_METHODS));
      // A missing list, always the case for a null response, becomes an empty array so the promise
      // always receives an array.
      if (exportedMethodNames == null)
      {
        exportedMethodNames = new ArrayList<String>(0);
      }
      String[] exportedMethods = new String[exportedMethodNames.size()];
      for (int i=0; i<exportedMethodNames.size(); i++)
      {
        exportedMethods[i] = (String)exportedMethodNames.get(i);
      }
      
      WidgetUtil.fulfillInitWidget(_promise, c.getID(), ((Widget)c).getElement(), exportedMethods);
    }
  }
}
