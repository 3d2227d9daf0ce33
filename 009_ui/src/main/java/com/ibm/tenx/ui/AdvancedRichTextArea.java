/*
 * Lets a user edit one HTML string either as rich text or as raw HTML in a code editor, each on
 * its own tab. When the tab changes, a selection listener copies the value from the other editor
 * into the one now selected. getValue reads only the selected tab's editor. One internal listener
 * forwards value changes from both editors; it is attached the first time addValueListener is
 * called. Height, placeholder, required flag and length are mirrored onto both editors.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.tab.TabPanel;

public class AdvancedRichTextArea extends TabPanel implements FieldEditor<String> {

  private RichTextArea _richText;
  private AceCodeEditor _editor;
  private boolean _listening;

  public AdvancedRichTextArea() {
    super(TabOrientation.NORTH, 300);
    _richText = new RichTextArea();
    _editor = new AceCodeEditor();
    _editor.setMode(AceCodeEditor.Mode.HTML);

    // Called after both editors exist; the setHeight override below skips sizing them while either
    // is still null.
    setHeight(400);

    add(new SimpleTab(UIMessages.RICH_TEXT, _richText));
    add(new SimpleTab(UIMessages.HTML, _editor));
    selectFirstEnabledTab();

    // keep both tabs in sync when switching between them
    addSelectionListener(new SelectionListener() {
      @Override
      public void onSelectionChanged(SelectionEvent e) {
        // Tab 0 is the rich-text tab, and the listener is added in that order. The newly selected
        // editor is filled from the other one, so the edits made on the tab just left carry over.
        if (indexOf(getSelectedTab()) == 0) {
          _richText.setValue(_editor.getValue());
        } else {
          _editor.setValue(_richText.getValue());
        }
      }
    });
  }

  @Override
  public void setHeight(Extent height) {
    super.setHeight(height);
    // Guards against calls made before both editors are assigned.
    if (_richText != null && _editor != null) {
      if (height.getType() == ExtentType.PERCENT) {
        // Percent heights are scaled to 90% and truncated, so 50% gives 45%. Any other height is
        // reduced by 20, so 400 gives 380.
        _richText.setHeight(Extent.pct((int) (height.getValue() * 0.9)));
        _editor.setHeight(Extent.pct((int) (height.getValue() * 0.9)));
      } else {
        _richText.setHeight(height.getValue() - 20);
        _editor.setHeight(height.getValue() - 20);
      }
    }
  }

  @Override
  public void setValue(String value) {
    _richText.setValue(value);
    _editor.setValue(value);
  }

  @Override
  public String getValue() throws ValidationException {
    // The hidden editor may hold an older value until the next tab switch, so only the selected
    // one is read.
    if (indexOf(getSelectedTab()) == 0) {
      return _richText.getValue();
    } else {
      return _editor.getValue();
    }
  }

  @Override
  public void addValueListener(ValueListener l) {
    // The flag makes sure the forwarding listener is attached to the two editors only once,
    // however many listeners are added. removeValueListener never detaches it.
    if (!_listening) {
      ValueListener internalListener = new ValueListener() {
        @Override
        public void onValueChanged(ValueEvent e) {
          fireValueChanged();
        }
      };
      _richText.addValueListener(internalListener);
      _editor.addValueListener(internalListener);
      _listening = true;
    }
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void removeValueListener(ValueListener l) {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void setPlaceholder(Object placeholder) {
    _richText.setPlaceholder(placeholder);
    _editor.setPlaceholder(placeholder);
  }

  @Override
  public void setRequired(boolean required) {
    _richText.setRequired(required);
    _editor.setRequired(required);
  }

  @Override
  public Component getComponent() {
    // The tab panel itself serves as the editor component.
    return this;
  }

  public void setLength(int length) {
    _richText.setLength(length);
    _editor.setLength(length);
  }
}
