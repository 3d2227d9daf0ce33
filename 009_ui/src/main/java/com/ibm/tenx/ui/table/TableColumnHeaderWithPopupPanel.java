package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.Date;

/**
 * This class is used to create table column headers with a popup panel, usually for providing
 * more context to the table column.
 */
public abstract class TableColumnHeaderWithPopupPanel extends Composite {

  private Table _table;
  private TableColumn _column;
  private Label _label;
  private ColumnFilterButton _popupIndicator;
  private Component _content;
  private PopupPanel _popup;
  private Date _popupClosedAt;
  private boolean _stateful;

  /**
   * Constructor 
   * @param table the containing table
   * @param column the column of the table
   */
  public TableColumnHeaderWithPopupPanel(Table table, TableColumn column) {
    super(new HorizontalPanel());
    
    _table = table;
    _column = column;
    
    setFullWidth();
    
    _label = new Label(column.getText());
    ((HorizontalPanel)getCompositeRoot()).add(_label, CellLayoutData.west());
    
    _popupIndicator = new ColumnFilterButton();
    _popupIndicator.addStyle(Style.POPUP_INDICATOR);
    _popupIndicator.addActionListener(new ActionListener() {
      @Override
      public void onActionPerformed(ActionEvent e) {
        showPopup();
      }
    });
    ((HorizontalPanel)getCompositeRoot()).add(_popupIndicator, CellLayoutData.east());
    
    // Keeps the header label in step with the column text; the listener reacts to any property
    // change of the column.
    column.addPropertyListener(new PropertyListener() {
      @Override
      public void onPropertyChanged(PropertyEvent e) {
        columnChanged();
      }
    });
    
    // Defaults to stateful, so the content is built once and reused across openings.
    setStateful(true);
  }

  /**
   * @return the {@link Table} set in the constructor.
   */
  protected Table getTable() {
    return _table;
  }
  
  /**
   * @return the {@link TableColumn} set in the constructor.
   */
  public TableColumn getColumn() {
    return _column;
  }

  /**
   * If this is stateful (default) the popup content shall be retained
   * and reused if reopened.
   */
  protected void setStateful(boolean stateful) {
    _stateful = stateful;
  }

  //When the column changes
  private void columnChanged() {
    _label.setText(_column.getText());
  }

  //Handles popup management
  private void showPopup() {

    //If the popup was closed recently, don't display it again
    //until after a certain time threshold has passed.
    if (_popupClosedAt != null) {
      // Clicking the indicator while the popup is open first closes it, and that click then
      // arrives here. The 500 ms window stops the same click from reopening the popup at once.
      long threshold = 500;
      Date now = new Date();
      if ((now.getTime() - _popupClosedAt.getTime()) <= threshold) {
        return;
      }
    }

    _popupIndicator.addStyle(Style.SELECTED);

    _popupIndicator.addStyle(Style.HAS_VALUE);

    // Just in case, because we reuse panels set to stateful.
    if (_content != null && _content.getParent() != null)
      _content.removeFromParent();

    // Now setup the popup
    _popup = new PopupPanel();
    _popup.set(Property.ADD_SHARK_FIN, true);
    _popup.addStyle(Style.TABLE_COLUMN_POPUP_PANEL);

    // Use the content if any
    // if not then create it using the handler
    Component content = _content;
    if (content == null) {
      content = createContent();
      if (_stateful) {
        _content = content;
      }
    }

    // Place the content
    _popup.setContent(content);

    //Show the panel
    _popup.showRelativeTo(_popupIndicator);
    setDefaultFocus(content);

    //A fresh close
    _popupClosedAt = null;

    //Handle clean up
    _popup.addListener(new WindowListener() {
      @Override
      public void windowClosed(WindowEvent e) {
        popupClosed();
      }
    });
  }

  /**
   * Handle the popup closed event.
   */
  protected void popupClosed() {

    //Remove the content from the popup
    if (_content != null && _content.getParent() != null)
      _content.removeFromParent();
    
    _popup = null;
    _popupClosedAt = new Date();

    _popupIndicator.removeStyle(Style.SELECTED);
  }

  /**
   * Set the style of the popup indicator.
   * @param style popup indicator style
   */
  public void setPopupIndicatorStyle(Style style) {
    setPopupIndicatorStyle(style.name());
  }
  
  /**
   * @param style popup indicator style
   */
  public void setPopupIndicatorStyle(String style) {
    _popupIndicator.setStyle(style);
  }

  /**
   * @param style popup indicator style
   */
  public void addPopupIndicatorStyle(Style style) {
    addPopupIndicatorStyle(style.name());
  }

  /**
   * @param style popup indicator style
   */
  public void addPopupIndicatorStyle(String style) {
    _popupIndicator.addStyle(style);
  }

  /**
   * Remove the popup indicator style.
   * @param style the style to remove
   */
  public void removePopupIndicatorStyle(Style style) {
    removePopupIndicatorStyle(style.name());
  }
  
  /**
   * Remove the popup indicator style.
   * @param style the style to remove
   */
  public void removePopupIndicatorStyle(String style) {
    _popupIndicator.removeStyle(style);
  }
  
  /**
   * @return The button used to indicate column filters are applied
   */
  public ColumnFilterButton getColumnFilterButton() {
    return _popupIndicator;
  }

  /**
   * Called after the popup is shown; does nothing by default.
   * @param content the content of the popup
   */
  protected void setDefaultFocus(Component content) {
  }

  /**
   * This method MUST be overriden to return the content to be placed into the
   * popup when it is opened. If this panel is <b>stateful</b> this will be
   * called only once, otherwise it is called every time the popup is opened.
   * 
   * @return Component to be put into the popup
   */
  protected abstract Component createContent();

  /**
   * This is the button used to indicate a column filter button
   */
  @SuppressWarnings("javadoc")
  protected class ColumnFilterButton extends IconButton {
    public ColumnFilterButton() {
      super(new Icon(new Glyphicon(Glyphicon.Glyphicons.FILTER)), UIMessages.FILTER, UIMessages.FILTER);
    }
    
    public void setBadge(Object badge) {
      setMisc("badge", StringUtil.toString(badge));
    }
  }
}
