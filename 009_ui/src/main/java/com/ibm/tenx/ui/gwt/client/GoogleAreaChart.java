/*
 * Builds an area chart from chart rows and columns through the AbstractGoogleChart helpers. It
 * hides the legend when there are at most two columns, and uses the alternative title, when
 * present, as the vertical axis title.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.LegendPosition;
import com.google.gwt.visualization.client.visualizations.Visualization;
import com.google.gwt.visualization.client.visualizations.corechart.AxisOptions;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.List;

class GoogleAreaChart extends AbstractGoogleChart
{
   GoogleAreaChart(ComponentValues values)
   {
      super(values);
   }

   @Override
   protected Visualization<?> createChart(List<ComponentValues> rows, List<AbstractChart.ChartColumnComponent> columns)
   {
      AbstractDataTable data = createData(rows, columns);
      Options options = createOptions();

      // For example, two columns give no legend while three show one.
      if (columns.size() <= 2)
      {
         options.setLegend(LegendPosition.NONE);
      }

      return new com.google.gwt.visualization.client.visualizations.corechart.AreaChart(data, options);
   }

   @Override
   protected Options createOptions()
   {
      Options options = super.createOptions();

      String altTitle = getAltTitle();

      // Without an alternative title the base options are returned unchanged.
      if (altTitle != null)
      {
         AxisOptions vaxisOptions = AxisOptions.create();
         vaxisOptions.setTitle(altTitle);
         options.setVAxisOptions(vaxisOptions);
      }

      return options;
   }
}
