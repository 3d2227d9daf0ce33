package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.json.JSONObject;

/**
 * Represents configuration information about a {@link TableColumn}, such as column order, width, and if the column is visible.
 * <br><br>
 * When restoring a configuration, all columns that exist in the configuration are affected, however, the configuration doesn't
 * have to have all the columns specified. For example, if there was 3 columns in your table: 1, 2, and 3, using setColumnConfiguration with
 * a configuration of only 2 and 3 would reorder column 2 and 3 as long as the table had 3 columns. 
 * If the table had only 2 columns, it would throw an exception.
 * 
 */
public class TableColumnConfiguration extends JSONObject {

  public static final String NAME = "name";
  public static final String RENDERED_ORDER = "renderedOrder";
  public static final String RENDERED_WIDTH = "renderedWidth";
  public static final String VISIBLE = "visible";

  private String _name;
  private Integer _renderedOrder;
  private Integer _renderedWidth;
  /**
   * Columns count as visible until told otherwise. Unlike the other fields, this default is not
   * written into the JSON until setVisible is called.
   */
  private boolean _visible = true;
  
  /**
   * Constructor
   * @param name of the column this configuration relates to
   */
  public TableColumnConfiguration(String name) {
    // Every setter mirrors its field into the JSON object, so the typed getters and the serialized
    // form stay in step.
    super(false);

    _name = name;
    // The name is fixed at construction and has no setter, so one configuration always refers to
    // one column.
    setValue(NAME, _name);
  }
  
  /**
   * @return name of the column this configuration relates to
   */
  public String getName() {
    return _name;
  }

  /**
   * @return the order number for a specific table column.
   */
  public Integer getRenderedOrder() {
    return _renderedOrder;
  }

  /**
   * @param renderedOrder the order number for a specific table column.
   */
  public void setRenderedOrder(Integer renderedOrder) {
    _renderedOrder = renderedOrder;
    setValue(RENDERED_ORDER, _renderedOrder);

  }

  /**
   * This getter returns the rendered width in pixels of a table column. 
   */
  public Integer getRenderedWidth() {
    return _renderedWidth;
  }

  /**
   * @param renderedWidth The rendered width in pixels of a table column.
   */
  public void setRenderedWidth(Integer renderedWidth) {
    _renderedWidth = renderedWidth;
    setValue(RENDERED_WIDTH, _renderedWidth);
  }
  
  /**
   * @return visible If this column is visible 
   */
  public boolean isVisible() {
    return _visible;
  }

  /**
   * @param visible If this column is visible 
   */
  public void setVisible(boolean visible) {
    _visible = visible;
    setValue(VISIBLE, _visible);
  }
  
}
