/*
 * Shows a media type as a clickable link. Clicking opens a dialog with radio buttons for JSON and
 * XML, plus the current value when it is neither of those. Confirming the dialog stores the
 * choice, shows it as the link text and fires a value-changed event.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

public class MediaTypeLink extends HyperlinkButton implements ActionListener, WindowListener {

  private String _mediaType;

  public MediaTypeLink(String mediaType) {
    super(mediaType);
    _mediaType = mediaType;
    addActionListener(this);
  }

  public String getMediaType() {
    return _mediaType;
  }

  @Override
  public void onActionPerformed(ActionEvent e) {
    SingleSelectField<String> field = new SingleSelectField<String>(MetadataMessages.MEDIA_TYPE, true,
        SingleSelectField.EditorType.RADIO_BUTTONS);
    field.setDisplayPlaceholder(false);
    field.addItem(MediaType.JSON.getType());
    field.addItem(MediaType.XML.getType());
    // A custom current type is added so it stays selectable without duplicating JSON or XML.
    if (_mediaType != null && !_mediaType.equals(MediaType.JSON.getType()) && !_mediaType.equals(MediaType.XML.getType())) {
      field.addItem(_mediaType);
    }

    field.setValue(_mediaType);

    PromptDialog prompt = new PromptDialog(WebServiceMessages.CONFIGURE_HEADER, new Field[] { field });
    prompt.setHeight(220);
    prompt.setWidth(250);
    prompt.addListener(this);
    prompt.setVisible(true);
  }

  @Override
  public void windowClosed(WindowEvent e) {
    // A cancelled dialog leaves both the stored type and the link text unchanged.
    if (!e.isCancelled()) {
      _mediaType = (String) ((PromptDialog) e.getSource()).getValue();
      setText(_mediaType);
      fireValueChanged();
    }
  }

  /**
   * Listeners added here receive the event fired in windowClosed.
   */
  public void addValueListener(ValueListener listener) {
    addListener(EventType.VALUE_CHANGED, listener);
  }
}
