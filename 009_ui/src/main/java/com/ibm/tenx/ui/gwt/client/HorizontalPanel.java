/*
 * Lays out child components in a single row backed by a GWT horizontal table, one child per cell,
 * with the gap between children applied as left padding on each cell. add inserts the widget, sets
 * or recomputes that padding, applies per-cell layout data through updateLayoutData, then strips
 * unneeded inline styles from the cell and the widget. updateMargins walks every cell and
 * recomputes padding so that only a visible child after the first visible one gets the gap.
 * onResize stretches nested dock and split panels to the row's pixel height.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.Iterator;
import java.util.List;

class HorizontalPanel extends TableWrapper implements IComponent {
  HorizontalPanel(ComponentValues values) {
    super(values, new InternalHorizontalPanel(values));
  }

  @Override
  public void updateMargins() {
    double marginBetweenComponents = getMarginBetweenComponents();
    InternalHorizontalPanel table = (InternalHorizontalPanel) getTable();
    Widget child;
    Style style;
    int numWidgets = table.getWidgetCount();
    // Counts visible children seen so far, so the first visible child gets no gap. Example:
    // children A (hidden), B and C with a margin of 8 give A and B no padding and give C 8px.
    int visibleWidget = 0;
    for (int i = 0; i < numWidgets; i++) {
      child = table.getWidget(i);
      // Padding goes on the widget's parent element, its table cell, not on the widget itself.
      style = child.getElement().getParentElement().getStyle();

      // Hidden children lose any padding and do not advance the visible count, so they never add a
      // gap.
      if (!child.isVisible()) {
        style.clearPaddingLeft();
        continue;
      }

      // A margin of 0 clears the padding instead of setting 0px.
      if (visibleWidget != 0 && marginBetweenComponents != 0) {
        style.setPaddingLeft(marginBetweenComponents, Style.Unit.PX);
      } else {
        style.clearPaddingLeft();
      }

      // if there is a style attribute set but it is empty, remove it
      String inlineStyle = child.getElement().getParentElement().getAttribute("style");
      if (inlineStyle == null || inlineStyle.trim().length() == 0) {
        child.getElement().getParentElement().removeAttribute("style");
      }
      visibleWidget++;
    }
  }

  @Override
  public void add(IComponent component, int index) {
    ComponentValues layoutData = WidgetUtil.getLayoutData(component);
    Widget w = (Widget) component;
    
    InternalHorizontalPanel table = (InternalHorizontalPanel) getTable();
    // An index of -1 appends. Any other index inserts and then recomputes every cell, because
    // shifting cells can change which child is the first visible one.
    if (index == -1) {
      table.add(w);
      
      List<IComponent> children = getComponents();
      
      double marginBetweenComponents = getMarginBetweenComponents();
      // On append only the new cell needs padding. It gets the gap when a margin is set, the
      // widget is visible and the component list holds more than one entry. This count includes
      // hidden children, unlike updateMargins.
      if (marginBetweenComponents > 0 && w.isVisible() && children != null && children.size() > 1) {
        w.getElement().getParentElement().getStyle().setPaddingLeft(marginBetweenComponents, Style.Unit.PX);
      }
    } else {
      table.insert(w, index);
      updateMargins();
    }

    // Layout data is applied only after the cell exists, because each table setter addresses the
    // widget's cell.
    updateLayoutData(w, layoutData);
    setRequiresMarginUpdate(component);

    Element tableContainer = DOM.getParent(w.getElement());
    // Drops the cell's inline style unless it holds padding or layout data, so margins and the
    // layout data set above survive.
    if (layoutData == null && !tableContainer.getString().contains("padding")) {
      tableContainer.removeAttribute("style");
    }

    // if there is no explicit vertical alignment then clear the cell's inline one
    boolean explicitVerticalAlignment = layoutData != null
        && layoutData.getString(Property.VERTICAL_ALIGNMENT) != null;
    if (!explicitVerticalAlignment) {
      Element td = DOM.getParent(w.getElement());
      DOM.setStyleAttribute((com.google.gwt.user.client.Element) td, "verticalAlign", null);
    }

    // if there is a style attribute set but it is empty, remove it
    String inlineStyle = w.getElement().getAttribute("style");
    if (inlineStyle == null || inlineStyle.trim().length() == 0) {
      w.getElement().removeAttribute("style");
    }
  }

  /**
   * Copies cell height, width, both alignments and an extra style name from the layout data. Each
   * property is applied only when present, and null layout data does nothing.
   */
  void updateLayoutData(Widget w, ComponentValues layoutData) {
    if (layoutData == null) {
      return;
    }
    
    InternalHorizontalPanel table = (InternalHorizontalPanel) getTable();
    if (layoutData.getString(Property.CELL_HEIGHT) != null) {
      String height = layoutData.getString(Property.CELL_HEIGHT);

      table.setCellHeight(w, height);
      // A pixel height that parses to zero, such as "0px", also sets the cell's line height to
      // 0px, so line height does not keep the cell taller than the requested zero.
      if (height != null && height.indexOf("px") != -1 && WidgetUtil.getPixels(height) == 0) {
        w.getElement().getParentElement().getStyle().setLineHeight(0, Style.Unit.PX);
      }
    }
    if (layoutData.getString(Property.CELL_WIDTH) != null) {
      table.setCellWidth(w, layoutData.getString(Property.CELL_WIDTH));
    }
    if (layoutData.getString(Property.HORIZONTAL_ALIGNMENT) != null) {
      table.setCellHorizontalAlignment(w,
          WidgetUtil.parseHorizontalAlignment(layoutData.getString(Property.HORIZONTAL_ALIGNMENT)));
    }
    if (layoutData.getString(Property.VERTICAL_ALIGNMENT) != null) {
      table.setCellVerticalAlignment(w,
          WidgetUtil.parseVerticalAlignment(layoutData.getString(Property.VERTICAL_ALIGNMENT)));
    }
    if (layoutData.getString(Property.STYLE) != null) {
      // STYLE is added as a class name on the widget itself, not on its cell.
      w.addStyleName(layoutData.getString(Property.STYLE));
    }
  }

  @Override
  public void onResize() {
    InternalHorizontalPanel table = (InternalHorizontalPanel) getTable();
    Iterator<Widget> children = table.iterator();

    // if we know our height, size any nested dock and split panels that
    // don't have an explicit pixel width to our height
    int height = getOffsetHeight();
    // A zero offset height, such as while this panel is not rendered, skips the resizing entirely.
    if (height > 0) {
      while (children.hasNext()) {
        Widget child = children.next();
        if (child instanceof DockPanel || child instanceof SplitPanel) {
          Style style = child.getElement().getStyle();
          String currentWidth = style.getWidth();
          // Touches only children without a usable pixel width: no width, a non-pixel width such
          // as "50%", or "0px". These become relatively positioned, 100% wide and as tall as this
          // panel in pixels.
          if (currentWidth == null || !currentWidth.endsWith("px") || currentWidth.equals("0px")) {
            style.setPosition(Style.Position.RELATIVE);
            style.setWidth(100, Style.Unit.PCT);
            style.setHeight(height, Style.Unit.PX);
          }
        }
      }
    }
  }

  /**
   * The GWT horizontal panel behind the wrapper, exposing the ITable calls that TableWrapper
   * makes. The ComponentValues argument is not read.
   */
  private static final class InternalHorizontalPanel extends com.google.gwt.user.client.ui.HorizontalPanel
      implements ITable {
    private InternalHorizontalPanel(ComponentValues values) {
    }

    @Override
    public void setCellPadding(int cellPadding) {
      // the cellpadding attribute is set on the table element itself
      if (cellPadding >= 0) {
        getElement().setAttribute("cellpadding", (cellPadding + ""));
      } else {
        // A negative value removes the attribute, so the table falls back to the browser default.
        // Zero is kept as a real value.
        getElement().removeAttribute("cellPadding");
      }
    }

    @Override
    public void setCellSpacing(int cellSpacing) {
      // the cellspacing attribute is set on the table element itself
      if (cellSpacing >= 0) {
        getElement().setAttribute("cellspacing", (cellSpacing + ""));
      } else {
        getElement().removeAttribute("cellSpacing");
      }
    }

    @Override
    public void put(Property property, String key, Value value) {
      // do nothing, passing in MISC properties
    }

    @Override
    public void remove(Property property, String key) {
      // do nothing, nothing to remove
    }

    @Override
    public IComponent getComponent(int index) {
      // The cast holds for children added through add, which accepts only IComponent instances.
      return (IComponent) getWidget(index);
    }
  }
}
