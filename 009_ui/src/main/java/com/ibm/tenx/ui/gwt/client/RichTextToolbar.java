/*
 * Builds a row of buttons in a FlowPanel that drive the RichTextArea's Formatter. Each button and
 * the text area itself send clicks to onClick, and key-ups in the area go to onKeyUp; both end in
 * updateStatus, which sets the four toggle buttons down or up from the formatter's state at the
 * caret. When the area has no formatter, clicks change nothing and the toggles keep their state.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.RichTextArea;
import com.google.gwt.user.client.ui.ToggleButton;

/**
 * The formatting buttons above a rich text editor: character styles, alignment, lists, indents,
 * links and clearing formats. The toggle buttons follow the style at the caret.
 */
class RichTextToolbar extends Composite implements ClickHandler, KeyUpHandler
{
  private RichTextArea _rta;
  private RichTextArea.Formatter _formatter;

  private FlowPanel _panel = new FlowPanel();
  private ToggleButton _bold;
  private ToggleButton _italic;
  private ToggleButton _underline;
  private ToggleButton _strikethrough;
  private PushButton _alignLeft;
  private PushButton _alignCenter;
  private PushButton _alignRight;
  private PushButton _orderedList;
  private PushButton _unorderedList;
  private PushButton _indent;
  private PushButton _outdent;
  private PushButton _createLink;
  private PushButton _removeLink;
  private PushButton _removeFormat;

  RichTextToolbar(RichTextArea rta)
  {
    _rta = rta;
    // May be null; onClick and updateStatus check for that.
    _formatter = rta.getFormatter();
    // initWidget comes first because the style name is applied to the panel's element, which the
    // composite only has after it.
    initWidget(_panel);
    setStyleName("RICH_TEXT_AREA_TOOLBAR");

    // The order of these calls is the order of the buttons in the panel.
    _bold = add(new ToggleButton("B"), "Bold");
    _italic = add(new ToggleButton("I"), "Italic");
    _underline = add(new ToggleButton("U"), "Underline");
    _strikethrough = add(new ToggleButton("S"), "Strikethrough");
    _alignLeft = add(new PushButton("\u2190"), "Align left");
    _alignCenter = add(new PushButton("\u2194"), "Center");
    _alignRight = add(new PushButton("\u2192"), "Align right");
    _orderedList = add(new PushButton("1."), "Numbered list");
    _unorderedList = add(new PushButton("\u2022"), "Bulleted list");
    _indent = add(new PushButton("\u21e5"), "Indent");
    _outdent = add(new PushButton("\u21e4"), "Outdent");
    _createLink = add(new PushButton("link"), "Create link");
    _removeLink = add(new PushButton("unlink"), "Remove link");
    _removeFormat = add(new PushButton("\u2205"), "Remove formatting");

    // Listening on the area itself keeps the toggles in step when the caret moves by key or click;
    // such a click matches no button, so only updateStatus runs.
    _rta.addKeyUpHandler(this);
    _rta.addClickHandler(this);
  }

  /**
   * Generic so the caller gets the same button back with its own type, ToggleButton or PushButton.
   */
  private <T extends ButtonBase> T add(T button, String title)
  {
    button.setTitle(title);
    button.addStyleName("RICH_TEXT_AREA_TOOLBAR_BUTTON");
    button.addClickHandler(this);
    _panel.add(button);
    return button;
  }

  @Override
  public void onClick(ClickEvent event)
  {
    // Compared by identity against each button field.
    Object sender = event.getSource();
    if (_formatter != null)
    {
      if (sender == _bold)
        _formatter.toggleBold();
      else if (sender == _italic)
        _formatter.toggleItalic();
      else if (sender == _underline)
        _formatter.toggleUnderline();
      else if (sender == _strikethrough)
        _formatter.toggleStrikethrough();
      else if (sender == _alignLeft)
        _formatter.setJustification(RichTextArea.Justification.LEFT);
      else if (sender == _alignCenter)
        _formatter.setJustification(RichTextArea.Justification.CENTER);
      else if (sender == _alignRight)
        _formatter.setJustification(RichTextArea.Justification.RIGHT);
      else if (sender == _orderedList)
        _formatter.insertOrderedList();
      else if (sender == _unorderedList)
        _formatter.insertUnorderedList();
      else if (sender == _indent)
        _formatter.rightIndent();
      else if (sender == _outdent)
        _formatter.leftIndent();
      else if (sender == _createLink)
      {
        // Window.prompt gives null when the user cancels, so no link is made then.
        String url = Window.prompt("Enter a link URL:", "http://");
        if (url != null)
          _formatter.createLink(url);
      }
      else if (sender == _removeLink)
        _formatter.removeLink();
      else if (sender == _removeFormat)
        _formatter.removeFormat();
    }
    // Runs after every click, the area's own included, so the toggles show the style just applied.
    updateStatus();
  }

  @Override
  public void onKeyUp(KeyUpEvent event)
  {
    updateStatus();
  }

  private void updateStatus()
  {
    if (_formatter != null)
    {
      // Only the four toggles reflect state; the push buttons keep none.
      _bold.setDown(_formatter.isBold());
      _italic.setDown(_formatter.isItalic());
      _underline.setDown(_formatter.isUnderlined());
      _strikethrough.setDown(_formatter.isStrikethrough());
    }
  }
}
