/*
 * Lays out components in a single column inside a GWT VerticalPanel, wrapped by TableWrapper.
 * Vertical spacing is applied as top padding on each widget's table cell, never on the widget
 * itself. Per-component layout data sets the cell's height, width, alignment and an extra style
 * name.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class VerticalPanel extends TableWrapper implements IComponent
  {
  VerticalPanel(ComponentValues values)
    {
    super(values, new InternalVerticalPanel(values));
    }

  /**
   * Walks every cell in order and pads each visible one except the first visible one, so hidden
   * widgets leave no gap.
   */
  @Override
  public void updateMargins()
    {
    double margin = getMarginBetweenComponents();
    InternalVerticalPanel table = (InternalVerticalPanel)getTable();
    int numWidgets = table.getWidgetCount();
    int count = 0;

    for (int i = 0; i < numWidgets; i++)
      {
      Widget child = table.getWidget(i);
      Style style = child.getElement().getParentElement().getStyle();
      if (!child.isVisible()) // hidden widgets get no margin
        style.clearPaddingTop();
      else
        {
        // For example, with children [A hidden, B, C] and a 5px margin, A and B are cleared and C
        // gets 5px, because count only increases for visible widgets.
        if (count != 0 && margin != 0)
          style.setPaddingTop(margin, Style.Unit.PX);
        else
          style.clearPaddingTop();

        // drop an empty style attribute left behind by clearPaddingTop
        String inlineStyle = child.getElement().getParentElement().getAttribute("style");
        if (inlineStyle == null || inlineStyle.trim().length() == 0)
          child.getElement().getParentElement().removeAttribute("style");
        count++;
        }
      }
    }

  /**
   * An index of -1 appends; any other index inserts at that position.
   */
  @Override
  public void add(IComponent component, int index)
    {
    ComponentValues layoutData = WidgetUtil.getLayoutData(component);
    Widget w = (Widget)component;
    InternalVerticalPanel table = (InternalVerticalPanel)getTable();
    if (index == -1)
      {
      // Add the widget
      table.add(w);

      // add the margin
      List<IComponent> children = getComponents();
      double margin = getMarginBetweenComponents();
      // When appending, only the new cell needs padding, and only if it is visible and
      // getComponents reports more than one component.
      if (margin > 0 && w.isVisible() && children != null && children.size() > 1)
        {
        w.getElement().getParentElement().getStyle().setPaddingTop(margin, Style.Unit.PX);
        }
      }
    else
      {
      // An insert can change which visible widget comes first, so every margin is recomputed
      // instead of just the new one.
      table.insert(w, index);
      updateMargins(); // recompute all margins
      }
    updateLayoutData(w, layoutData);
    setRequiresMarginUpdate(component);
    }

  /**
   * Applies only the properties present in the layout data; a null map leaves the cell unchanged.
   */
  void updateLayoutData(Widget w, ComponentValues layoutData)
    {
    if (layoutData == null)
      return;

    InternalVerticalPanel table = (InternalVerticalPanel)getTable();

    if (layoutData.getString(Property.CELL_HEIGHT) != null)
      {
      String height = layoutData.getString(Property.CELL_HEIGHT); 
      table.setCellHeight(w, height);
      // A cell height given in pixels that parses to 0, such as "0px", also sets the cell's line
      // height to 0.
      if (height != null && height.indexOf("px") != -1)
        {
        int heightInt = WidgetUtil.getPixels(height);
        if (heightInt == 0)
          {
          Style style = w.getElement().getParentElement().getStyle();
          style.setLineHeight(0, Style.Unit.PX);
          }
        }
      }

    if (layoutData.getString(Property.CELL_WIDTH) != null)
      table.setCellWidth(w, layoutData.getString(Property.CELL_WIDTH));

    if (layoutData.getString(Property.HORIZONTAL_ALIGNMENT) != null)
      table.setCellHorizontalAlignment(w, WidgetUtil.parseHorizontalAlignment(layoutData.getString(Property.HORIZONTAL_ALIGNMENT)));
    if (layoutData.getString(Property.VERTICAL_ALIGNMENT) != null)
      table.setCellVerticalAlignment(w, WidgetUtil.parseVerticalAlignment(layoutData.getString(Property.VERTICAL_ALIGNMENT)));

    // The style name goes on the widget, not on its cell.
    if (layoutData.getString(Property.STYLE) != null)
      w.addStyleName(layoutData.getString(Property.STYLE));
    }

  @Override
  public void onResize()
    {
    }

  /**
   * Adapts GWT's VerticalPanel to ITable; put and remove ignore their arguments, and the values
   * passed to the constructor are not used.
   */
  private static final class InternalVerticalPanel extends com.google.gwt.user.client.ui.VerticalPanel implements ITable
    {
    private InternalVerticalPanel(ComponentValues values)
      {
      }

    @Override
    public void setCellPadding(int px)
      {
      // A negative value removes the attribute rather than setting it.
      if (px >= 0)
        getElement().setAttribute("cellpadding", "" + px);
      else
        getElement().removeAttribute("cellPadding");
      }

    @Override
    public void setCellSpacing(int px)
      {
      if (px >= 0)
        getElement().setAttribute("cellspacing", "" + px);
      else
        getElement().removeAttribute("cellSpacing");
      }

    @Override
    public void put(Property property, String key, Value value)
      {
      }

    @Override
    public void remove(Property property, String key)
      {
      }
    
    @Override
    public IComponent getComponent(int index)
      {
      return (IComponent)getWidget(index);
      }
    }
  }
