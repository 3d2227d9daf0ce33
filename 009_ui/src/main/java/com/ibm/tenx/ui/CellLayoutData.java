package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;

/**
 * Specifies how a component should be placed in a cell layout.
 */
public class CellLayoutData extends LayoutData implements Cloneable
{
  /**
   * Creates cell layout data for a component.
   * 
   * @param row
   *          The row to place the component at
   * @param column
   *          The column to place the component at
   * @param horizontalAlignment
   *          The horizontal alignment of the component, relative to its column
   * @param verticalAlignment
   *          The vertical alignment of the component, relative to its row
   * @param rowSpan
   *          The number of rows to span
   * @param colSpan
   *          The number of columns to span
   */
  public CellLayoutData(int row, int column, HorizontalAlignment horizontalAlignment,
      VerticalAlignment verticalAlignment, int rowSpan, int colSpan)
  {
    // Row and column are stored first through the two-argument constructor, so this data always
    // carries a position as well as alignment and span.
    this(row, column, horizontalAlignment, verticalAlignment);
    set(Property.ROW_SPAN, rowSpan);
    set(Property.COLUMN_SPAN, colSpan);
  }

  /**
   * Creates cell layout data for a component.
   * 
   * @param row
   *          The row to place the component at
   * @param column
   *          The column to place the component at
   * @param horizontalAlignment
   *          The horizontal alignment of the component, relative to its column
   * @param verticalAlignment
   *          The vertical alignment of the component, relative to its row
   */
  public CellLayoutData(int row, int column, HorizontalAlignment horizontalAlignment,
      VerticalAlignment verticalAlignment)
  {
    // Delegating to the row/column constructor means alignments are added on top of a position
    // rather than replacing it.
    this(row, column);
    set(Property.HORIZONTAL_ALIGNMENT, horizontalAlignment);
    set(Property.VERTICAL_ALIGNMENT, verticalAlignment);
  }

  /**
   * Creates cell layout data for a component.
   * 
   * @param row
   *          The row to place the component at
   * @param column
   *          The column to place the component at
   * @param rowSpan
   *          The number of rows to span
   * @param colSpan
   *          The number of columns to span
   */
  public CellLayoutData(int row, int column, int rowSpan, int colSpan)
  {
    // Spans are layered on the same position-only base, so alignment stays unset unless a setter
    // adds it later.
    this(row, column);
    set(Property.ROW_SPAN, rowSpan);
    set(Property.COLUMN_SPAN, colSpan);
  }

  /**
   * Creates cell layout data for a component.
   * 
   * @param row
   *          The row to place the component at
   * @param column
   *          The column to place the component at
   */
  public CellLayoutData(int row, int column)
  {
    set(Property.ROW, row);
    set(Property.COLUMN, column);
  }

  /**
   * Creates cell layout data for a component.
   * 
   * @param horizontalAlignment
   *          The horizontal alignment of the component, relative to its column
   * @param verticalAlignment
   *          The vertical alignment of the component, relative to its row
   */
  public CellLayoutData(HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment)
  {
    set(Property.HORIZONTAL_ALIGNMENT, horizontalAlignment);
    set(Property.VERTICAL_ALIGNMENT, verticalAlignment);
  }

  /**
   * Creates cell layout data for a component.
   * 
   * @param horizontalAlignment
   *          The horizontal alignment of the component, relative to its column
   * @param verticalAlignment
   *          The vertical alignment of the component, relative to its row
   * @param rowSpan
   *          The number of rows to span
   * @param colSpan
   *          The number of columns to span
   */
  public CellLayoutData(HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment,
      int rowSpan, int colSpan)
  {
    // This form has spans and alignment but no row or column, so getRow and getColumn return null
    // until setRow or setColumn is called.
    this(horizontalAlignment, verticalAlignment);
    set(Property.ROW_SPAN, rowSpan);
    set(Property.COLUMN_SPAN, colSpan);
  }

  /**
   * Nothing is set here, so every getter returns null until the layout or caller assigns values.
   */
  public CellLayoutData()
  {

  }

  /**
   * Set the row being applied to
   * 
   * @exclude
   * @param row
   *          The row for the component
   */
  void setRow(int row)
  {
    set(Property.ROW, row);
  }

  /**
   * @return The row for this component
   */
  public Integer getRow()
  {
    // The return type is Integer rather than int because the row may never have been set, in which
    // case this is null.
    return (Integer) get(Property.ROW);
  }

  /**
   * Set the column being applied to.
   * 
   * @exclude
   * @param col
   *          The column for the component.
   */
  void setColumn(int col)
  {
    set(Property.COLUMN, col);
  }

  /**
   * @return The column for this component
   */
  public Integer getColumn()
  {
    // Like getRow, this is null when no column was given, for example after an alignment-only
    // constructor.
    return (Integer) get(Property.COLUMN);
  }

  /**
   * Set the number of rows being spanned.
   * 
   * @exclude
   * @param rowSpan
   *          The number of rows
   */
  void setRowSpan(int rowSpan)
  {
    set(Property.ROW_SPAN, rowSpan);
  }

  /**
   * @return The number of rows for this component
   */
  public Integer getRowSpan()
  {
    // Null when no span was set; callers must not unbox this without checking.
    return (Integer) get(Property.ROW_SPAN);
  }

  /**
   * Set the number of columns being spanned.
   * 
   * @exclude
   * @param colSpan
   *          The number of columns
   */
  void setColSpan(int colSpan)
  {
    set(Property.COLUMN_SPAN, colSpan);
  }

  /**
   * @return The number of columns for this component
   */
  public Integer getColSpan()
  {
    // Null when no column span was set; callers must not unbox this without checking.
    return (Integer) get(Property.COLUMN_SPAN);
  }

  /**
   * Set the width of this cell
   * 
   * @param width
   *          The width in pixels
   */
  @Override
  public void setWidth(int width)
  {
    // The pixel width is wrapped in an Extent so both width setters write the same CELL_WIDTH
    // property.
    setWidth(new Extent(width));
  }

  /**
   * Set the width of this cell
   * 
   * @param width
   *          The width
   */
  @Override
  public void setWidth(Extent width)
  {
    set(Property.CELL_WIDTH, width);
  }

  /**
   * @return The width of this cell
   */
  @Override
  public Extent getWidth()
  {
    // Width is kept under CELL_WIDTH rather than a component width property, so it sizes the cell
    // and not the component inside it.
    return getExtent(Property.CELL_WIDTH);
  }

  /**
   * Set the height of this cell
   * 
   * @param height
   *          The height in pixels
   */
  @Override
  public void setHeight(int height)
  {
    // The pixel height is wrapped in an Extent so both height setters write the same CELL_HEIGHT
    // property.
    setHeight(new Extent(height));
  }

  /**
   * Set the height of this cell
   * 
   * @param height
   *          The height
   */
  @Override
  public void setHeight(Extent height)
  {
    set(Property.CELL_HEIGHT, height);
  }

  /**
   * @return The height of this cell
   */
  @Override
  public Extent getHeight()
  {
    // Height is read from CELL_HEIGHT, the cell's own height, separate from the component's size.
    return getExtent(Property.CELL_HEIGHT);
  }

  /**
   * Set the horizontal alignment of this cell
   * 
   * @param horizontalAlignment
   *          The alignment
   */
  public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment)
  {
    set(Property.HORIZONTAL_ALIGNMENT, horizontalAlignment);
  }

  /**
   * @return The horizontal alignment of this cell
   */
  public HorizontalAlignment getHorizontalAlignment()
  {
    return (HorizontalAlignment) get(Property.HORIZONTAL_ALIGNMENT);
  }

  /**
   * Set the vertical alignment of this cell
   * 
   * @param verticalAlignment
   *          The alignment
   */
  public void setVerticalAlignment(VerticalAlignment verticalAlignment)
  {
    set(Property.VERTICAL_ALIGNMENT, verticalAlignment);
  }

  /**
   * @return The vertical alignment of this cell
   */
  public VerticalAlignment getVerticalAlignment()
  {
    return (VerticalAlignment) get(Property.VERTICAL_ALIGNMENT);
  }

  /**
   * This override only forwards to the inherited behaviour.
   */
  @Override
  public void setStyle(Style style)
  {
    super.setStyle(style);
  }

  @Override
  public void setStyle(String style)
  {
    super.setStyle(style);
  }

  /**
   * Helper method for a CellLayoutData with CENTER horizontal alignment and MIDDLE vertical
   * alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData centered()
  {
    // Alignment only; the row and column stay unset, as they do for every factory below.
    return new CellLayoutData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
  }

  /**
   * Helper method for a CellLayoutData with CENTER horizontal alignment and TOP vertical alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData north()
  {
    return new CellLayoutData(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
  }

  /**
   * Helper method for a CellLayoutData with RIGHT horizontal alignment and TOP vertical alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData northeast()
  {
    return new CellLayoutData(HorizontalAlignment.RIGHT, VerticalAlignment.TOP);
  }

  /**
   * Helper method for a CellLayoutData with RIGHT horizontal alignment and MIDDLE vertical
   * alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData east()
  {
    return new CellLayoutData(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
  }

  /**
   * Helper method for a CellLayoutData with RIGHT horizontal alignment and BOTTOM vertical
   * alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData southeast()
  {
    return new CellLayoutData(HorizontalAlignment.RIGHT, VerticalAlignment.BOTTOM);
  }

  /**
   * Helper method for a CellLayoutData with CENTER horizontal alignment and BOTTOM vertical
   * alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData south()
  {
    return new CellLayoutData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
  }

  /**
   * Helper method for a CellLayoutData with LEFT horizontal alignment and BOTTOM vertical alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData southwest()
  {
    return new CellLayoutData(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
  }

  /**
   * Helper method for a CellLayoutData with LEFT horizontal alignment and MIDDLE vertical alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData west()
  {
    return new CellLayoutData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
  }

  /**
   * Helper method for a CellLayoutData with LEFT horizontal alignment and TOP vertical alignment
   * 
   * @return The cell layout data
   */
  public static CellLayoutData northwest()
  {
    return new CellLayoutData(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
  }
}
