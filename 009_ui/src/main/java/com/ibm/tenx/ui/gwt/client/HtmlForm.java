/*
 * Puts an HTML form around a flow panel, so child components sit inside the form while method,
 * target, action and autocomplete map from properties. Child management is handed to the inner
 * panel, and indexed property updates are unsupported. The submit handler turns the global
 * unsaved-changes prompt off, and the submit-complete handler turns it back on.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.FormPanel;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class HtmlForm extends FormPanel implements IComponent, FormPanel.SubmitHandler,
    FormPanel.SubmitCompleteHandler {
  /**
   * The form's single widget. Children are added here rather than to the form directly.
   */
  FlowPanel _wrapper = new FlowPanel();

  HtmlForm(ComponentValues values) {
    // The wrapper id comes from the component id. Example: "form1" gives "form1_WRAPPER".
    _wrapper.getElement().setId(values.getId() + "_WRAPPER");
    _wrapper.setStyleName("HTML_FORM_WRAPPER");
    setWidget(_wrapper);
    addSubmitHandler(this);
    addSubmitCompleteHandler(this);
  }

  public String getID() {
    return getElement().getId();
  }

  public void set(Property property, Value value) {
    if (property == Property.METHOD) {
      // The method is lowercased. Example: "POST" becomes "post".
      setMethod(ValueUtil.getString(value).toLowerCase());
    } else if (property == Property.TARGET) {
      WidgetUtil.setAttribute(this, "target", value);
    } else if (property == Property.URL) {
      // The URL string is turned into a SafeUri through UriUtils before it becomes the form
      // action.
      setAction(UriUtils.fromString(ValueUtil.getString(value)));
    } else {
      WidgetUtil.set(this, property, value);
    }
  }

  public List<IComponent> getComponents() {
    return _wrapper.getComponents();
  }

  @Override
  public List<IComponent> getComponents(boolean recursive) {
    return _wrapper.getComponents(recursive);
  }

  public void add(IComponent component, int index) {
    _wrapper.add(component, index);
  }

  public void remove(String id) {
    _wrapper.remove(id);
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
    if (property == Property.MISC) {
      // Only the autoComplete MISC key is handled. Other MISC keys are dropped here and are not
      // passed on to WidgetUtil.
      if (key.equals("autoComplete")) {
        setAutocomplete(ValueUtil.getBoolean(value));
      }
    } else {
      WidgetUtil.put(this, property, key, value);
    }
  }

  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }

  private void setAutocomplete(boolean autocomplete) {
    if (autocomplete) {
      WidgetUtil.setAttribute(this, "autocomplete", "on");
    } else {
      WidgetUtil.setAttribute(this, "autocomplete", "off");
    }
  }

  public void setEventEnabled(EventType eventType, boolean enabled) {
    // not used
  }

  public boolean isEnabled(EventType eventType) {
    // not used
    return false;
  }

  @Override
  public void onSubmit(SubmitEvent event) {
    // do not want to prompt about unsaved changes
    WidgetUtil.setCheckForUnsavedChanges(false);
  }

  @Override
  public void onSubmitComplete(SubmitCompleteEvent event) {
    // if we are submitting in the background (ie using an iframe) then we do want to prompt about
    // unsaved changes again
    WidgetUtil.setCheckForUnsavedChanges(true);
  }
}
