/*
 * Field editor that shows its value as a tappable label with a disclosure icon and edits the value
 * in a separate view. Tapping the label pushes a DisclosureView holding the wrapped editor onto
 * the MobileApplication and records the value at that moment. The view is built on first use and
 * then reused. The wrapped editor holds the actual value: getValue reads from it. Saving, or the
 * automatic pop, copies the value into the label and fires VALUE_CHANGED, while Cancel writes the
 * recorded value back into the editor.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.EffectType;
import com.ibm.tenx.ui.page.Page;

import java.text.Format;

public class DisclosureEditor<T> extends Composite implements FieldEditor<T> {

  private FieldEditor<T> _editorToDisplay;
  private Label _label;
  /**
   * When true, the view closes as soon as the wrapped editor reports a change and offers only
   * Cancel; when false, it shows Cancel and Save.
   */
  private boolean _popViewOnValueChanged;
  private Object _viewTitle;
  private DisclosureView<T> _view;
  private String _placeholder = UIMessages.SELECT.translate();
  private Format _format;
  /**
   * Captured each time the view is shown so that Cancel can restore it.
   */
  private T _valueOnShow;

  public DisclosureEditor(Object viewTitle, FieldEditor<T> editorToDisplay,
                          boolean popViewOnValueChanged) {
    super(new FlowPanel());
    _viewTitle = viewTitle;
    _editorToDisplay = editorToDisplay;
    _popViewOnValueChanged = popViewOnValueChanged;

    setStyle(DisclosureEditor.class.getSimpleName());
    _label = new Label(_placeholder);
    _label.addStyle(Style.TEXT);
    _label.addStyle(Style.PLACEHOLDER);
    _label.addActionListener(new ActionListener() {
      @Override
      public void onActionPerformed(ActionEvent e) {
        showEditor();
      }
    });
    ((Panel) getCompositeRoot()).add(_label);
    ((Panel) getCompositeRoot()).add(MobileIcon.disclosure());
  }

  /**
   * Reformats the label only when a value exists. A ValidationException from reading the value
   * leaves the label unchanged.
   */
  public void setFormat(Format format) {
    _format = format;
    try {
      T value = getValue();
      if (value != null) {
        _label.setText(format.format(value));
      }
    } catch (ValidationException e) {
    }
  }

  public Format getFormat() {
    return _format;
  }

  /**
   * The view is reused, so an existing view is retitled as well.
   */
  public void setViewTitle(Object viewTitle) {
    _viewTitle = viewTitle;
    if (_view != null) {
      _view.setTitle(viewTitle);
    }
  }

  protected FieldEditor<T> getEditorToDisplay() {
    return _editorToDisplay;
  }

  private void showEditor() {
    if (_view == null) {
      _view = new DisclosureView<T>(_viewTitle, this, _editorToDisplay, _popViewOnValueChanged);
    }
    try {
      // An invalid value is recorded as null, so Cancel would reset the editor to null.
      _valueOnShow = getValue();
    } catch (ValidationException e) {
      _valueOnShow = null;
    }
    ((MobileApplication) Page.currentPage()).push(_view, null, EffectType.SLIDE_IN_FROM_BOTTOM);
  }

  @Override
  public void setValue(T value) {
    // Updates both the label and the wrapped editor but fires no event.
    setValue(value, true, false);
  }

  /**
   * A null value shows the placeholder text and restores the PLACEHOLDER style. Any other value
   * uses the Format if one is set, otherwise its string form.
   */
  public void setValue(T value, boolean setEditor, boolean fireValueChanged) {

    String text = null;
    if (value == null) {
      text = getPlaceholder();
    } else if (_format != null) {
      text = _format.format(value);
    } else {
      text = StringUtil.toString(value);
    }

    _label.setText(text);
    if (value == null) {
      _label.addStyle(Style.PLACEHOLDER);
    } else {
      _label.removeStyle(Style.PLACEHOLDER);
    }

    if (setEditor) {
      _editorToDisplay.setValue(value);
    }

    if (fireValueChanged && hasListeners(EventType.VALUE_CHANGED)) {
      fireValueChanged();
    }
  }

  @Override
  public T getValue() throws ValidationException {
    return _editorToDisplay.getValue();
  }

  @Override
  public void addValueListener(ValueListener l) {
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void removeValueListener(ValueListener l) {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void setPlaceholder(Object placeholder) {
    _placeholder = StringUtil.toString(placeholder);
    // A null result falls back to the translated SELECT message.
    if (_placeholder == null) {
      _placeholder = UIMessages.SELECT.translate();
    }
    try {
      // The placeholder replaces the label only while there is no value, so a displayed value is
      // kept.
      if (getValue() == null) {
        _label.setText(_placeholder);
      }
    } catch (ValidationException e) {
      // do nothing
    }
  }

  public String getPlaceholder() {
    return _placeholder;
  }

  @Override
  public void setRequired(boolean required) {
    _editorToDisplay.setRequired(required);
  }

  @Override
  public Component getComponent() {
    return this;
  }

  private static final class DisclosureView<T> extends MobileView {

    private DisclosureEditor<T> _disclosureEditor;
    private FieldEditor<T> _editorToDisplay;

    private DisclosureView(Object title, DisclosureEditor<T> disclosureEditor,
                           FieldEditor<T> editorToDisplay, boolean popViewOnOnValueChanged) {
      super(title);
      _disclosureEditor = disclosureEditor;
      _editorToDisplay = editorToDisplay;

      // The wrapped editor's component becomes this view's content.
      setContent(editorToDisplay.getComponent());

      Button cancel = new Button(UIMessages.CANCEL);
      cancel.addActionListener(new ActionListener() {
        @Override
        public void onActionPerformed(ActionEvent e) {
          _editorToDisplay.setValue(_disclosureEditor._valueOnShow);
          ((MobileApplication) Page.currentPage()).pop(EffectType.SLIDE_OUT_TO_BOTTOM, null);
        }
      });

      if (popViewOnOnValueChanged) {
        setBackButtonVisible(false);
        getNavigationBar().setRightComponent(cancel);

        // add a listener if the pop should happen automatically after a new
        // value is selected
        editorToDisplay.addValueListener(new ValueListener() {
          @Override
          public void onValueChanged(ValueEvent e) {
            setValueAndPop();
          }
        });
      } else {
        getNavigationBar().setLeftComponent(cancel);
        Button save = new Button(UIMessages.SAVE);
        save.addActionListener(new ActionListener() {
          @Override
          public void onActionPerformed(ActionEvent e) {
            setValueAndPop();
          }
        });
        getNavigationBar().setRightComponent(save);
      }
    }

    /**
     * Passes setEditor false because the wrapped editor already holds the value, and
     * fireValueChanged true so the DisclosureEditor's listeners hear the change. A validation
     * failure is rethrown unchecked before the pop, so the view stays open.
     */
    private void setValueAndPop() {
      try {
        _disclosureEditor.setValue(_editorToDisplay.getValue(), false, true);
        ((MobileApplication) Page.currentPage()).pop(EffectType.SLIDE_OUT_TO_BOTTOM, null);
      } catch (ValidationException e1) {
        throw new BaseRuntimeException(e1);
      }
    }
  }
}
