/*
 * A form-based file picker that posts the chosen file as multipart data to a URL built from the
 * module base URL, the page id and the component id, and that can run server polling while the
 * upload is in progress. Choosing a file fires onChange, which submits the form. When
 * VALUE_CHANGED events are enabled, onSubmit starts one-second polling and records whether polling
 * was already on. onSubmitComplete, an unload, or a too-large-file failure stops polling only if
 * this component started it; completion also resets the form and requests updates. A nested native
 * input holds the focus state and reports focus and blur to the outer component.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasText;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class FileUpload extends FormPanel implements IComponent, FormPanel.SubmitHandler,
    FormPanel.SubmitCompleteHandler, ChangeHandler, HasEnabled, HasText, Focusable {

  private MyFileUpload _upload;

  private com.google.gwt.user.client.ui.Label _label;

  private boolean _pollingWasEnabled;

  private boolean _pollOnSubmit;

  private boolean _stopPollingOnCompletion;

  FileUpload(ComponentValues values) {
    this.getElement().setId(values.getId());

    StringBuffer action = new StringBuffer();
    action.append(GWT.getModuleBaseURL());
    // The base URL may already carry a query string, so the first parameter is joined with '?'
    // only when no '?' is present; a base without one yields base?page=<page id>&<component id
    // parameter>=<id>.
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

    setAction(UriUtils.fromString(action.toString()));
    // Multipart encoding with POST is what carries the file contents; the inner input is named
    // "file" in MyFileUpload.
    setEncoding("multipart/form-data");
    setMethod("post");
    setStyleName("FILE_UPLOAD");
    addSubmitCompleteHandler(this);
    addSubmitHandler(this);

    com.google.gwt.user.client.ui.FlowPanel wrapper = new com.google.gwt.user.client.ui.FlowPanel();
    wrapper.setStyleName("NATIVE_FILE_UPLOAD_WRAPPER");

    _label = new com.google.gwt.user.client.ui.Label(values.getString(Property.TEXT));
    _label.setStyleName("FILE_UPLOAD_UNDERLAY");

    _upload = new MyFileUpload(this);
    // This change handler is what starts the upload, so it must be registered before the user can
    // pick a file.
    _upload.addChangeHandler(this);

    wrapper.add(_upload);
    wrapper.add(_label);

    setWidget(wrapper);
  }

  public void onChange(ChangeEvent event) {
    // if the user chose a file with the file browser, go ahead and submit
    // the form
    String filename = _upload.getFilename();
    // A null, empty or whitespace-only filename, such as after a cancelled dialog, submits
    // nothing.
    if (filename != null && filename.trim().length() > 0) {
      try {
        submit();
      } catch (Throwable t) {
        // a file too large for the browser fails with this message; report it
        // to the user instead of rethrowing
        if (t.getMessage() == null || t.getMessage().toLowerCase().indexOf("arithmetic result exceeded 32 bits") == -1) {
          if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
          }
          throw new RuntimeException(t);
        }
        
        // at least stop the polling
        stopPollingIfStarted();
        
        // show everyone a little message..
        SystemDialog.showDialog("File is too big for this browser to upload.");
      }
    }

  }
  
  protected void onUnload() {
    // Polling this component started is stopped here so it does not keep running after the
    // component leaves the page.
    stopPollingIfStarted();
    super.onUnload();
  }

  public void onSubmit(SubmitEvent e) {
    if (_pollOnSubmit) {
      // if polling is not enabled, get updates from the server on a fixed
      // interval until the upload completes
      Page page = Page.getInstance();
      _pollingWasEnabled = page.isPollingEnabled();
      // _pollOnSubmit is always true inside this branch, so the flag equals !_pollingWasEnabled;
      // if the page was already polling, completion leaves polling on.
      _stopPollingOnCompletion = (_pollOnSubmit && !_pollingWasEnabled);

      // startPolling is called even when polling is already enabled, with a 1000 ms interval.
      Page.getInstance().startPolling(1000L);
    }
  }

  public void onSubmitComplete(SubmitCompleteEvent event) {
    onSubmitComplete();
  }

  private void onSubmitComplete() {
    stopPollingIfStarted();

    // reset the form so that the next selected file
    // is considered a change
    reset();

    // Updates are fetched once after the reset, so the server's response to the upload reaches the
    // client even when no polling runs.
    WidgetUtil.getUpdates();
  }

  private void stopPollingIfStarted() {
    if (_stopPollingOnCompletion) {
      // if polling was NOT enabled before the file-upload ajax
      // request was submitted, then stop polling now!
      Page.getInstance().stopPolling();
      // Clearing the flag means completion followed by unload stops polling at most once.
      _stopPollingOnCompletion = false;
    }
  }

  public String getID() {
    return getElement().getId();
  }

  public void set(Property property, Value value) {
    if (property == Property.MULTIPLE_SELECT) {
      if (ValueUtil.getBoolean(value)) {
        WidgetUtil.setAttribute(_upload, "multiple", "multiple");
      } else {
        // Passing null for false is how the multiple attribute is turned off, as opposed to
        // setting it to "multiple".
        WidgetUtil.setAttribute(_upload, "multiple", (String) null);
      }
    } else if (property == Property.TOOLTIP) {
      _upload.setTitle(ValueUtil.getString(value));
    } else {
      WidgetUtil.set(this, property, value);
    }
  }

  public List<IComponent> getComponents() {
    // Both getComponents variants return null rather than an empty list, so callers must check for
    // null.
    return null;
  }

  public List<IComponent> getComponents(boolean recursive) {
    return null;
  }

  public void add(IComponent component, int index) {
    throw new UnsupportedOperationException();
  }

  public void remove(String id) {
    throw new UnsupportedOperationException();
  }

  public void add(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void remove(Property property, int index) {
    throw new UnsupportedOperationException();
  }

  public void update(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void put(Property property, String key, Value value) {
    // Only the accept attribute goes onto the inner input, where it limits the file types offered;
    // every other key is handled by the shared helper against the form itself.
    if ((property == Property.ATTRIBUTES) && key.equals("accept")) {
      WidgetUtil.setAttribute(_upload, key, value);
    } else {
      WidgetUtil.put(this, property, key, value);
    }
  }

  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }

  public void setEventEnabled(EventType eventType, boolean enabled) {
    if (eventType == EventType.VALUE_CHANGED) {
      // VALUE_CHANGED is the only event type with any effect here, and it only toggles polling
      // during uploads; isEnabled(EventType) still returns false for every type.
      _pollOnSubmit = enabled;
    }
  }

  public boolean isEnabled(EventType eventType) {
    return false;
  }

  public boolean isEnabled() {
    return _upload.isEnabled();
  }

  public void setEnabled(boolean enabled) {
    _upload.setEnabled(enabled);
  }

  public String getText() {
    return _label.getText();
  }

  public void setText(String text) {
    _label.setText(text);
  }

  public boolean hasFocus() {
    return _upload.hasFocus();
  }

  public void setFocus() {
    _upload.setFocus();
  }
    
  public void removeFocus() {
    _upload.removeFocus();
  }
    
  @Override
  public boolean canReceiveFocusRightNow() {
    return WidgetUtil.canReceiveFocusRightNow(this);
  }

  public void setFocusEnabled(boolean enabled) {
    _upload.setFocusEnabled(enabled);
  }

  public Element getFocusableElement() {
    return _upload.getElement();
  }

  private static final class MyFileUpload extends com.google.gwt.user.client.ui.FileUpload {

    private FileUpload _parent;

    private boolean _hasFocus;

    private MyFileUpload(FileUpload parent) {
      super();

      _parent = parent;

      // the id is derived from the id of the form (file upload) parent
      getElement().setId(parent.getID() + "_" + getElement().getTagName().toUpperCase());
      getElement().setAttribute("size", "1");
      setStyleName("NATIVE_FILE_UPLOAD");
      setName("file");
      // Focus and blur are sunk explicitly so that onBrowserEvent receives them and can keep
      // _hasFocus current.
      sinkEvents(Event.ONFOCUS | Event.ONBLUR);
    }

    public void onBrowserEvent(Event e) {
      super.onBrowserEvent(e);
      switch (e.getTypeInt()) {
        case Event.ONFOCUS:
          _hasFocus = true;
          WidgetUtil.onFocus(_parent);
          break;
        case Event.ONBLUR:
          _hasFocus = false;
          WidgetUtil.onBlur(_parent);
          break;
      }
    }

    private boolean hasFocus() {
      return _hasFocus;
    }

    private void setFocus() {
      getElement().focus();
    }
    
    private void removeFocus() {
      getElement().blur();
    }

    private void setFocusEnabled(boolean enabled) {
      if (enabled) {
        // A tabindex of 0 keeps the input in the tab order; -1 removes it from tabbing while
        // script can still focus it.
        getElement().setAttribute("tabindex", "0");
      } else {
        getElement().setAttribute("tabindex", "-1");
      }
    }
  }
}
