package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.HorizontalAlignment;

import java.text.Format;

/**
 * Represents a column in a {@link Table}.
 * 
 *
 */
public class TableColumn extends NonVisualComponent implements HasText
{
  
  public enum Type {
    NORMAL, 
    
    /**
     * Turns the columns in to a hyperlink that triggers a {@link LinkEvent}.
     * See {@link Table} for more information on hyperlinks. 
     * The URL parameter is the element value at the given row for the <b>next column</b>, so
     * this hyperlink type effectively means that the URL for this column's links exists in the next column.
     */
    HYPERLINK, 
    
    /**
     * Turns the columns in to a hyperlink that triggers a {@link LinkEvent}.
     * See {@link Table} for more information on hyperlinks.
     * The URL parameter is the element value at the given row and the <b>same column</b>, so this
     * hyperlink type effectively means that the same column also has the URL represented in it. 
     */
    PRIMARY_HYPERLINK 
    }
  
  /**
   * Shared by every column built afterwards; it is translated once per constructor call, so
   * changing it leaves existing columns as they are.
   */
  private static Message s_defaultNullText = CoreMessages.NONE;

  private Type _type;
  private String _urlColumnName;
  private Format _format;
  private TableCellEditorFactory _editorFactory;  
  private TableCellRenderer _renderer;
  
  /**
   * Creates a new column in a table with normal text formatting
   * @param name identifier for the column
   * @param text label for the column
   */  
  public TableColumn(String name, Object text) {
    this(name, text, Type.NORMAL);
  }
	
  /**
   * Creates a new column in a table
   * 
   * @param name identifier for the column 
   * @param text label for the column
   * @param type Type of column this is
   */
  public TableColumn(String name, Object text, Type type) {
    // The name is the column's identity and is returned by toString, so a null name is refused up
    // front.
    if (name == null)
      throw new NullPointerException("TableColumn name cannot be null!");
    setName(name);
    // Every default is written through the property setters, so the client receives them like any
    // later change.
    setNullText(s_defaultNullText.translate());
    setSortable(true);
    setStyle(Style.TABLE_COLUMN);
    setText(StringUtil.toString(text));
    setType(type);
    setDraggable(true);
    setResizable(true);
  }
  
  /**
   * Set the default text to display on screen when columns have no text.
   * 
   * @param defaultNullText Message to display on screen
   */
  public static void setDefaultNullText(Message defaultNullText) {
    s_defaultNullText = defaultNullText;
  }

  /**
   * Sets a component of more than the name to use as the header.
   */
  public void setCustomHeader(Component c) {
    set(Property.COMPONENT, c);
  }
  
  /**
   * Gets the component for the column.
   */
  public Component getCustomHeader() {
    return (Component)get(Property.COMPONENT);
  }
  
  /**
   * Sets whether or not the column can be dragged.
   */
  @Override
  public void setDraggable(boolean draggable) {
    set(Property.DRAGGABLE, draggable);
  }
  
  /**
   * Gets whether or not the column can be dragged.
   */
  public boolean isDraggable() {
    return getBoolean(Property.DRAGGABLE);
  }
  
  /**
  * Sets a new name for this TableColumn which gives the column an unique identity.
  */
  @Override
  public void setName(String name) {
    set(Property.NAME, name);
  }

  /**
   * Gets the name of this TableColumn.
   */
  @Override
  public String getName() {
    return getString(Property.NAME);
  }

  /**
   * Use this method to set the text of a {@link TableColumn}.
   */
  @Override
  public void setText(Object text) {
    set(Property.TEXT, StringUtil.toString(text));
  }

  /**
   * Use this method to get the text of a {@link TableColumn}.
   */
  @Override
  public String getText() {
    return getString(Property.TEXT);
  }

  /**
   * Sets if the column is a hyperlink to another page in the application. See the {@link Type} Enum documentation
   * for more information on hyperlinks.
   */
  public void setType(Type type) {
    _type = type;
    // Both hyperlink kinds set the same client flag; only isPrimaryHyperlink tells them apart,
    // through _type. A null type throws NullPointerException at this switch after _type has been
    // assigned.
    switch (type) {
      case PRIMARY_HYPERLINK:
      case HYPERLINK:
        set(Property.HYPERLINK, true);
        break;
      case NORMAL:
      default:
        set(Property.HYPERLINK, false);
        break;
    }
  }
  
  /**
   * Checks if the column is a hyperlink to another page in the application. See the {@link Type} Enum documentation
   * for more information on hyperlinks.
   */
  public boolean isHyperlink() {
    return getBoolean(Property.HYPERLINK);
  }
  
  /**
   * Checks if the element in this column represents a URL itself.
   * - PRIMARY_HYPERLINK = The element IS the URL
   * - HYPERLINK = The element is NOT the URL. The next column contains the URLS for this one.
   * @return true if this column represents a URL.
   */
  public boolean isPrimaryHyperlink() {
    return _type == Type.PRIMARY_HYPERLINK;
  }

  /**
   * Sets the column to be resizable when true. By default, columns are resizable.
   */
  public void setResizable(boolean resizable) {
    set(Property.RESIZABLE, resizable);
  }
  
  /**
   * Gets the column to be resizable when true. By default, columns are resizable.
   */
  public boolean isResizable() {
    return getBoolean(Property.RESIZABLE);
  }
  
	/**
	 * Sets the column to be sortable when true.  By default, columns are sortable.
	 */
	public void setSortable(boolean sortable) {
		set(Property.SORTABLE, sortable);
	}
	
	/**
   * Gets the column to be sortable when true. By default, columns are sortable.
	 */
	public boolean isSortable() {
		return getBoolean(Property.SORTABLE);
	}

  /**
   * Gets the text to render when a value is null.
   */
  public String getNullText() {
    return getString(Property.NULL_TEXT);
  }

  /**
   * Sets the text to render when a value is null.
   * 
   * @param nullText Message to display on screen
   */
  public void setNullText(Object nullText) {
    set(Property.NULL_TEXT, StringUtil.toString(nullText, true, false, true));
  }

  /**
   * Use this method to get a component that is on this column.  See 
   * Component.getComponent().
   */
  @Override
  public Component getComponent(String id) {
    return super.getComponent(id);
  }

  /**
   * Use this method to set a column to the URL for this hyperlink. See the {@link Type} Enum Documentation
   * for more information on hyperlinks.
   */
  public void setUrlColumnName(String urlColumnName) {
    _urlColumnName = urlColumnName;
  }

  /**
   * Get the name of the current column that is the URL. See the {@link Type} Enum Documentation
   * for more information on hyperlinks.
   */
  public String getUrlColumnName() {
    return _urlColumnName;
  }

  /**
   * Used for formatting whole column. 
   */
  public void setFormat(Format format) {
    _format = format;
  }

  /**
   * Used for getting the format of this table column.
   */
  public Format getFormat() {
    return _format;
  }

  /**
   * Sets the horizontal alignment of the contents in this table column.
   *    Possible alignments include: RIGHT, LEFT, and CENTER.
   */ 
  public void setAlignment(HorizontalAlignment alignment) {
    set(Property.HORIZONTAL_ALIGNMENT, alignment);
  }

  /**
   * Gets the horizontal alignment of the contents in this table column.
   *    Possible alignments include: RIGHT, LEFT, and CENTER.
   */  
  public HorizontalAlignment getAlignment() {
    return (HorizontalAlignment) get(Property.HORIZONTAL_ALIGNMENT);
  }

  /**
   * Use this method to set the cell editor for the column. For more details of editing
   * columns, click the {@link Table} link above.
   */
  public void setEditorFactory(TableCellEditorFactory editorFactory) {
    _editorFactory = editorFactory;
    // Editability follows the factory: setting a factory makes the column editable and passing
    // null makes it read-only. There is no separate public setter.
    setEditable(_editorFactory != null);
  }

  /**
   * Use this method to get the cell editor for the column. For more details of editing
   * columns, click the {@link Table} link above.
   */
  public TableCellEditorFactory getEditorFactory() {
    return _editorFactory;
  }

  /**
   * Sets the minimum width of this column.
   */
  public void setMinColumnWidth(Integer minWidth) {
    set(Property.MIN_COLUMN_WIDTH, minWidth);
  }

  /**
   * This method is called internally when the Table is rendered. Use {@link #getRenderedOrder()}
   * to get information about this column's order after the Table has been rendered.
   */
  public void setRenderedOrder(Integer renderedOrder) {
    set(Property.RENDERED_ORDER, renderedOrder);
  }

  /**
   * Tells the order number for a specific column after the Table is rendered on the screen.
   */
  public Integer getRenderedOrder() {
    return (Integer)get(Property.RENDERED_ORDER);
  }

  /**
   * This method is called internally when the Table is rendered.
   */
  @Override
  public void setRenderedWidth(int width) {
    // Boxes the width so both overloads store it through the same property path.
    setRenderedWidth(new Integer(width));
  }

  /**
   * This method is called internally when the Table is rendered.
   */
  public void setRenderedWidth(Integer width) {
    set(Property.RENDERED_WIDTH, width, true, true);
  }
  
  /**
   * This getter returns the rendered width in pixels of the table column, or null if there is none. 
   */
  @Override
  public Integer getRenderedWidth() {
    return (Integer)get(Property.RENDERED_WIDTH);
  }

  /**
   * Sets the width of this column in pixels.
   */
  @Override
  public void setWidth(int widthInPixels) {
    super.setWidth(widthInPixels);
  }

  /**
   * Allows a renderer to be defined to be used for every cell in this column. 
   */
  public void setRenderer(TableCellRenderer renderer) {
    _renderer = renderer;
  }

  /**
   * Returns a registered TableCellRenderer.
   */
  public TableCellRenderer getRenderer() {
    return _renderer;
  }
  
  /**
   * Returns the containing table or null if it's not yet added to a table.
   */
  protected Table getTable() {
    // Columns live as children of their Table, so the parent is the owning table, or null before
    // the column is added.
    return (Table)getParent();
  }
  
  /**
   *  Set the visiblity of a specific column
   */
  @Override
  public void setVisible(boolean visible) {
    set(Property.VISIBLE, visible);
    // A column that has not been added to a table only stores the flag; a table it belongs to is
    // refreshed so the change appears.
    Table table = getTable();
    if (table != null)
      table.refresh();
  }
  
  private void setEditable(boolean editable) {
    set(Property.EDITABLE, editable);
  }

  /**
   * Checks if this column has cells that are editable. 
   */
  public boolean isEditable() {
    return getBoolean(Property.EDITABLE);
  }
  
  /**
   * Sets the group of this table column.
   */
  public void setGroup(Object name) {
    set(Property.GROUP_NAME, StringUtil.toString(name));
  }

  /**
   * Returns the group name of this table column.
   */
  public String getGroup() {
    return getString(Property.GROUP_NAME);
  }


  /**
   * Returns a string representing this column.
   */
  @Override
  public String toString() {
    return getName();
  }
  
}
