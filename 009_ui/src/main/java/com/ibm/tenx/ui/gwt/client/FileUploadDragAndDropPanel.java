package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DataTransfer;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

/**
 * A drop target that posts the dropped files with XMLHttpRequest to the same kind of URL
 * FileUpload uses.
 */
class FileUploadDragAndDropPanel extends FocusPanel implements IComponent, DragOverHandler,
    DragLeaveHandler, DropHandler {

  private boolean _pollingWasEnabled;

  private boolean _pollOnSubmit;

  private boolean _stopPollingOnCompletion;

  private String _action;

  FileUploadDragAndDropPanel(ComponentValues values) {
    this.getElement().setId(values.getId());
    // TODO -- pull out common code between here and FileUpload.java
    StringBuffer action = new StringBuffer();
    action.append(GWT.getModuleBaseURL());
    if (action.toString().indexOf("?") == -1) {
      action.append('?');
    } else {
      action.append('&');
    }
    action.append("page=");
    action.append(Page.getInstance().getID());
    action.append('&');
    action.append(Property.COMPONENT_ID.getName());
    action.append('=');
    action.append(values.getId());

    _action = action.toString();

    addDragOverHandler(this);
    addDragLeaveHandler(this);
    addDropHandler(this);
  }
  
  protected void onUnload() {
    stopPollingIfStarted();
    super.onUnload();
  }

  public void setEventEnabled(EventType eventType, boolean enabled) {
    // The base class also handles the event; VALUE_CHANGED additionally turns on polling during
    // uploads.
    super.setEventEnabled(eventType, enabled);
    if (eventType == EventType.VALUE_CHANGED) {
      _pollOnSubmit = enabled;
    }
  }

  public void onDragOver(DragOverEvent e) {
    // The default is prevented on dragover and drop so the browser does not open the dropped file
    // itself.
    e.stopPropagation();
    e.preventDefault();
    addStyleName("HOVER");
  }

  public void onDragLeave(DragLeaveEvent e) {
    e.stopPropagation();
    e.preventDefault();
    removeStyleName("HOVER");
  }

  public void onDrop(DropEvent e) {
    e.stopPropagation();
    e.preventDefault();
    removeStyleName("HOVER");

    // set up server polling
    onSubmit();

    upload(this, e.getDataTransfer(), _action);
  }

  private native void upload(FileUploadDragAndDropPanel panel, DataTransfer dataTransfer,
      String action)/*-{
    var formData = new FormData();
    if (dataTransfer.files != null) {
      var num = 0;
      for ( var i = 0; i < dataTransfer.files.length; i++) {
        // the "file" name matters for the server
        formData.append("file", dataTransfer.files[i]);
        num++;
      }

      if (num == 0) {
        return;
      }
    }       

    var r = new XMLHttpRequest(); 
    r.onreadystatechange = function() {
      if (r.readyState === 4) {
        if (r.status === 200 || r.status === 201) {
					panel.@com.ibm.tenx.ui.gwt.client.FileUploadDragAndDropPanel::onSubmitComplete()();
        } else {
          alert("Error - readState: "+r.readyState+" status: "+r.status);
        }
      }
    };
    r.open("POST", action, true);
    r.setRequestHeader(@com.ibm.tenx.ui.gwt.client.TenxEntryPoint::CSRF_HEADER, "1");
    r.send(formData); 
  }-*/;
  
  private void onSubmit() {
    if (_pollOnSubmit) {
      // if polling is not enabled, get updates from the server on a fixed
      // interval until the upload completes
      Page page = Page.getInstance();
      _pollingWasEnabled = page.isPollingEnabled();
      // Same rule as FileUpload: only polling this panel turned on is stopped later.
      _stopPollingOnCompletion = (_pollOnSubmit && !_pollingWasEnabled);

      Page.getInstance().startPolling(1000L);
    }
  }

  /**
   * Called from the native code only on HTTP 200 or 201 (PageServlet answers an upload with 201); other statuses only show an alert, and polling
   * is left running.
   */
  private void onSubmitComplete() {
    stopPollingIfStarted();

    WidgetUtil.getUpdates();
  }
  
  private void stopPollingIfStarted() {
    if (_stopPollingOnCompletion) {
      // if polling was NOT enabled before the file-upload ajax
      // request was submitted, then stop polling now!
      Page.getInstance().stopPolling();
      _stopPollingOnCompletion = false;
    }
  }
}
