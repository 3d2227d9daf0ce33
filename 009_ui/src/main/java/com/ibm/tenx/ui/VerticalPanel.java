package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;

/**
 * Vertically stacks multiple components
 */
public class VerticalPanel extends Panel
  {
  /**
   * @see #setSimpleByDefault(boolean)
   */
  private static boolean s_simpleByDefault;

  /**
   * Constructor
   */
  public VerticalPanel()
    {
    // Zero means no extra space between stacked children.
    this(0);
    }

  /**
   * @param marginBetweenComponents space between components
   */
  public VerticalPanel(int marginBetweenComponents)
    {
    // The style name is taken from this class's simple name, "VerticalPanel", even when a subclass
    // is being constructed.
    addStyle(VerticalPanel.class.getSimpleName());

    setMarginBetweenComponents(marginBetweenComponents);
    // The presentation role marks the panel as layout only, not as content.
    setRole(AriaRole.PRESENTATION);
    // The flag is read at construction time only. Changing it later does not affect panels that
    // already exist.
    if (s_simpleByDefault)
      {
      setSimple();
      }
    }

  @Override
  protected ComponentType getType()
    {
    return ComponentType.VERTICAL_PANEL;
    }

  /**
   * @param marginBetweenComponents space between components
   */
  public void setMarginBetweenComponents(int marginBetweenComponents)
    {
    set(Property.MARGIN_BETWEEN_COMPONENTS, marginBetweenComponents);
    }

  /**
   * @return marginBetweenComponents space between components
   */
  public int setMarginBetweenComponents()
    {
    // The value is read from the same property that the setter above writes.
    return getInt(Property.MARGIN_BETWEEN_COMPONENTS);
    }

  /**
   * Sets the cell width of a child
   * 
   * @param child the child to set it on
   * @param width the specified width
   */
  public void setWidth(Component child, int width)
    {
    // This converts the int into an Extent and delegates, so both overloads store CELL_WIDTH in
    // the same way.
    setWidth(child, new Extent(width));
    }

  /**
   * Sets the cell width of a child
   * 
   * @param child the child to set it on
   * @param width the specified width
   */
  public void setWidth(Component child, Extent width)
    {
    // The width is stored on the child's cell layout data, not on the child's own width.
    setLayoutData(child, Property.CELL_WIDTH, width);
    }

  /**
   * Sets the cell height of a child
   * 
   * @param child the child to set it on
   * @param height the specified height
   */
  public void setHeight(Component child, int height)
    {
    // This converts the int into an Extent and delegates, so both overloads store CELL_HEIGHT in
    // the same way.
    setHeight(child, new Extent(height));
    }

  /**
   * Sets the cell height of a child
   * 
   * @param child the child to set it on
   * @param height the specified height
   */
  public void setHeight(Component child, Extent height)
    {
    // The height is stored on the child's cell layout data, not on the child's own height.
    setLayoutData(child, Property.CELL_HEIGHT, height);
    }

  /**
   * Sets the alignment for a component.
   * 
   * @param child the child to set it on
   * @param alignment the specified alignment
   */
  public void setHorizontalAlignment(Component child, HorizontalAlignment alignment)
    {
    // This sets the alignment within the child's cell and leaves any other cell properties already
    // set on it unchanged.
    setLayoutData(child, Property.HORIZONTAL_ALIGNMENT, alignment);
    }

  /**
   * Sets the vertical alignment for a component.
   * 
   * @param child the child to set it on
   * @param alignment the specified alignment
   */
  public void setVerticalAlignment(Component child, VerticalAlignment alignment)
    {
    // This sets the vertical alignment within the child's cell and keeps any other cell properties
    // already set.
    setLayoutData(child, Property.VERTICAL_ALIGNMENT, alignment);
    }

  /**
   * Sets a property in the child's cell layout data, creating the layout data if the child has none.
   */
  private static void setLayoutData(Component child, Property property, Object value)
    {
    // cld stays null unless the child already holds CellLayoutData.
    CellLayoutData cld = null;
    // If the child's layout data is of any other type, it is not reused. It is replaced below by a
    // new CellLayoutData.
    if ((child.getLayoutData() != null) && (child.getLayoutData() instanceof CellLayoutData))
      {
      cld = (CellLayoutData)child.getLayoutData();
      }

    // When the child has no layout data yet, one is created, so the first setter call on a child
    // always succeeds.
    if (cld == null)
      {
      cld = new CellLayoutData();
      }

    // Only this one property changes. Earlier values, such as a width set before an alignment,
    // remain in the same object.
    cld.set(property, value);

    // The layout data is always set back on the child, both when it is newly created and when it
    // is reused.
    child.setLayoutData(cld);
    }

  @Override
  protected boolean supportsAddingComponentAtAnyIndex()
    {
    // Children may be inserted at any position, not only appended at the end.
    return true;
    }

  /**
   * Marks the panel as not simple
   */
  public void setRigid()
    {
    set(Property.SIMPLE, false);
    }

  /**
   * Marks the panel as simple
   */
  public void setSimple()
    {
    set(Property.SIMPLE, true);
    }

  @Override
  public void setWidth(Extent width)
    {
    // The superclass stores the width first. The style below then reflects whether the panel has a
    // width at all.
    super.setWidth(width);

    // A null width clears the width. The WITH_WIDTH style is removed so the panel is styled as
    // having no fixed width.
    if (width == null)
      {
      removeStyle(Style.WITH_WIDTH);
      }
    else
      {
      addStyle(Style.WITH_WIDTH);
      }
    }

  @Override
  public void setHeight(Extent height)
    {
    // The superclass stores the height first. The style below then reflects whether the panel has
    // a height at all.
    super.setHeight(height);

    // A null height clears the height. The WITH_HEIGHT style is removed so the panel is styled as
    // having no fixed height.
    if (height == null)
      {
      removeStyle(Style.WITH_HEIGHT);
      }
    else
      {
      addStyle(Style.WITH_HEIGHT);
      }
    }

  /**
   * Sets whether newly created vertical panels are made simple.
   * 
   * @param simpleByDefault true to make new panels simple
   */
  public static void setSimpleByDefault(boolean simpleByDefault)
    {
    // This is a static, class-wide setting that affects every VerticalPanel constructed from now
    // on.
    s_simpleByDefault = simpleByDefault;
    }
  }
