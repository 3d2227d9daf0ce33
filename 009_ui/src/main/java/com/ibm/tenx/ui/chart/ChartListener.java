package com.ibm.tenx.ui.chart;

import com.ibm.tenx.ui.event.EventListener;

/**
 * Listens for clicks on a chart.
 */
public interface ChartListener extends EventListener {
  /**
   * Called when the user clicks a point, bar or slice of the chart.
   */
  public void onChartClicked(ChartEvent e);
}
