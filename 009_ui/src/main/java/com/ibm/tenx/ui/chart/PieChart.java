package com.ibm.tenx.ui.chart;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

public class PieChart extends Chart {
  private boolean _labelsVisible = true;

  public PieChart() {
    // Pie charts start in 3D; setting a hole turns this off again.
    set3D(true);
  }

  /**
   * Set the size of the empty hole in the center of the pie. A hole results in a donut chart (hence
   * forcing 3D to be false).
   */
  public void setHole(double size) {
    // A hole and a 3D look do not combine, so a hole always clears 3D.
    setOption("pieHole", size);
    set3D(false);
  }

  public double getHole() {
    // Throws if no hole was ever set, because a null option cannot be unboxed to double.
    return (Double) getOption("pieHole");
  }

  /**
   * Set if the pie slices should have a 3D look.
   */
  public void set3D(boolean threeD) {
    set(Property.THREE_D, threeD);
  }

  public boolean is3D() {
    return getBoolean(Property.THREE_D);
  }

  /**
   * Indicates if the labels should be visible on the pie slices. Default is true
   */
  public void setLabelsVisible(boolean visible) {
    // Nothing happens when the value is unchanged, so the engine check only runs on a real change.
    if (_labelsVisible != visible) {
      switch (getEngine()) {
        case NVD3:
          setOption("showLabels", visible);
          _labelsVisible = visible;
          break;
        default:
          // Only the NVD3 engine can toggle slice labels; other engines fail.
          throw new BaseRuntimeException();
      }
    }
  }

  public boolean arePieSliceLabelsVisible() {
    return _labelsVisible;
  }

  /**
   * Sets the format of the tooltips.
   */
  public void setTooltipFormat(String format) {
    set(Property.FORMAT, format);
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.PIE_CHART;
  }
}
