/*
 * Charts how many entities have each value of one attribute, as an area, bar, line or pie chart
 * inside a border panel, with a title and a bar of links that switch the chart style. The chart is
 * built lazily: toValues triggers the first refresh, and after that every setter rebuilds the
 * whole chart with a new group-by count query restricted by the filter expression. Clicking a
 * category opens a table dialog of the matching entities. The title and the link bar each occupy
 * one border region and swap places when one is moved onto the other.
 */
package com.ibm.tenx.app.ui.chart;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Aggregation;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.GroupByQuery;
import com.ibm.tenx.db.GroupByResult;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.BorderPanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.chart.AreaChart;
import com.ibm.tenx.ui.chart.BarChart;
import com.ibm.tenx.ui.chart.Chart;
import com.ibm.tenx.ui.chart.ChartEvent;
import com.ibm.tenx.ui.chart.ChartListener;
import com.ibm.tenx.ui.chart.LineChart;
import com.ibm.tenx.ui.chart.PieChart;
import com.ibm.tenx.ui.chart.Series;
import com.ibm.tenx.ui.chart.XYChart;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.table.TableDialog;
import com.ibm.tenx.ui.window.Buttons;

import java.util.List;

public class EntityChart extends Composite
{
	public enum Style { AREA, BAR, LINE, PIE };

	private Label _title;
	/**
	 * The title and the link bar start on opposite sides, matching where the constructor places
	 * them, and the swap logic in the setters keeps their positions distinct.
	 */
	private Direction _titlePosition = Direction.NORTH;
	private Direction _chartStyleLinksPosition = Direction.SOUTH;
	private Attribute _attribute;
	/**
	 * Filter used both for the count query and for the detail table, each of which is told not to
	 * apply the built-in row-level security.
	 */
	private Expression _rls;
	private Style _style;
	private Panel _linkBar;
	private String _valueTitle;
	private Chart _chart;
	private Integer  _valueAxisWidth;
	private Integer _legendWidth;
	/**
	 * Stays false until the first refresh, so setters called before then only record their values
	 * and run no query.
	 */
	private boolean _refreshedOnce;
	private Extent _chartWidth;
	private Extent _chartHeight;

	public EntityChart(Object title, Attribute attribute, Style initialStyle)
	{
		// Defaults the filter to the row-level security of the entity that declares the attribute.
		this(title, attribute, initialStyle, attribute.getDeclaredBy().getRowLevelSecurity());
	}

	public EntityChart(Object title, Attribute attribute, Style initialStyle, Expression rls)
	{
		super(new BorderPanel());

		_attribute = attribute;
		_style = initialStyle;
		_rls = rls;
		// The default value-axis title is built from the declaring entity's plural name.
		_valueTitle = AppMessages.NUMBER_OF_X.args(attribute.getDeclaredBy().getPlural()).translate();

		_title = new Label(title, com.ibm.tenx.ui.Style.HEADING2);
		BorderPanel panel = (BorderPanel) getCompositeRoot();
		panel.setNorth(_title);
		_linkBar = new HorizontalLinkBar(this);
		panel.setSouth(_linkBar);
		setTitle(title);
	}

	public void setTitle(Object title)
	{
		_title.setText(title);
	}

	public void setTitlePosition(Direction position)
	{
		if (_titlePosition != position)
		{
			// Example: with the title at NORTH and the links at SOUTH, moving the title to SOUTH
			// sends the links to NORTH, so no region is shared.
			if (position == _chartStyleLinksPosition)
			{
				// swap the two
				_chartStyleLinksPosition = _titlePosition;
			}

			_titlePosition = position;
			updateTitleAndLinks();
		}
	}

	public void setChartStyleLinksPosition(Direction position)
	{
		if (_chartStyleLinksPosition != position)
		{
			// Mirrors setTitlePosition: on a collision, the title takes the links' old region.
			if (position == _titlePosition)
			{
				// swap the two
				_titlePosition = _chartStyleLinksPosition;
			}

			_chartStyleLinksPosition = position;
			updateTitleAndLinks();
		}
	}

	private void updateTitleAndLinks()
	{
		// Both are detached before being placed again in their current regions.
		_title.removeFromParent();
		_linkBar.removeFromParent();

		// Visibility is read before a possible replacement, so a hidden link bar stays hidden
		// after switching orientation.
		boolean linkBarVisible = _linkBar.isVisible();

		// East and west need a vertical bar and north and south a horizontal one; the bar is
		// rebuilt only when its orientation does not fit its region.
		if (_linkBar instanceof HorizontalLinkBar && (_chartStyleLinksPosition == Direction.EAST || _chartStyleLinksPosition == Direction.WEST))
		{
			_linkBar = new VerticalLinkBar(this);
			_linkBar.setVisible(linkBarVisible);
		}
		else if (_linkBar instanceof VerticalLinkBar && (_chartStyleLinksPosition == Direction.NORTH || _chartStyleLinksPosition == Direction.SOUTH))
		{
			_linkBar = new HorizontalLinkBar(this);
			_linkBar.setVisible(linkBarVisible);
		}

		BorderPanel panel = (BorderPanel) getCompositeRoot();
		switch (_titlePosition)
		{
			case EAST:
				panel.setEast(_title);
				break;
			case NORTH:
				panel.setNorth(_title);
				break;
			case SOUTH:
				panel.setSouth(_title);
				break;
			case WEST:
				panel.setWest(_title);
				break;
			// Any Direction other than the four sides throws.
			default: throw new BaseRuntimeException();
		}

		switch (_chartStyleLinksPosition)
		{
			case EAST:
				panel.setEast(_linkBar);
				break;
			case NORTH:
				panel.setNorth(_linkBar);
				break;
			case SOUTH:
				panel.setSouth(_linkBar);
				break;
			case WEST:
				panel.setWest(_linkBar);
				break;
			default: throw new BaseRuntimeException();
		}
	}

	private void refreshIfRefreshedOnce()
	{
		if (_refreshedOnce)
		{
			refresh();
		}
	}

	private void refresh()
	{
		// Each refresh creates a new chart object, so the size, legend and axis settings below are
		// reapplied from the stored fields.
		switch (_style)
		{
			case AREA:
				_chart = new AreaChart();
				break;

			case BAR:
				_chart = new BarChart();
				break;

			case LINE:
				_chart = new LineChart();
				break;

			case PIE:
				_chart = new PieChart();
				break;

			default: throw new BaseRuntimeException();
		}

		if (_chartWidth != null)
		{
			_chart.setWidth(_chartWidth);
		}

		if (_chartHeight != null)
		{
			_chart.setHeight(_chartHeight);
		}

		_chart.setValueTitle(_valueTitle);

		if (_legendWidth != null)
		{
			_chart.setLegendWidth(_legendWidth);
		}

		// Only XY charts have a value axis, so the stored width is ignored for a pie chart.
		if (_valueAxisWidth != null && _chart instanceof XYChart)
		{
			XYChart xyChart = (XYChart) _chart;
			xyChart.setValueAxisWidth(_valueAxisWidth);
		}

		// Groups the declaring entity by the attribute and counts rows per value. The stored
		// filter is the where clause, and built-in row-level security is switched off, leaving
		// that filter as the only restriction.
		GroupByQuery<?> query = new GroupByQuery<>(_attribute.getDeclaredBy(), _attribute);
		query.setWhere(_rls);
		query.setApplyRowLevelSecurity(false);
		List<GroupByResult> groupByResults = query.execute(Aggregation.count());
		Series series = new Series();
		for (GroupByResult gbr : groupByResults)
		{
			Object category = gbr.getValue(_attribute);

			// show the attribute's display form of the raw category value
			Object text = _attribute.toDisplayValue(category);

			// The raw value is kept as the category, so a click can filter on it, while the
			// display text labels the point.
			series.addValue(category, text, gbr.getCount());
		}

		// When the query returns no rows, the chart is left without a series.
		if (!series.isEmpty())
		{
			_chart.addSeries(series);
		}

		// The listener is attached to each newly built chart, since the previous chart is
		// replaced.
		_chart.addChartListener(new ChartListener()
		{
			public void onChartClicked(ChartEvent e)
			{
				EntityChart.this.showDetails(e.getCategory());
			}
		});

		BorderPanel content = (BorderPanel) getCompositeRoot();
		// The new chart replaces whatever was in the center region.
		content.setCenter(_chart);
		_refreshedOnce = true;
	}

	private void showDetails(Object category)
	{
		// The detail table joins the chart's filter with the attribute equal to the clicked
		// category, so it lists the entities counted for that category; built-in row-level
		// security is again turned off in favor of that expression.
		EntityTable table = (EntityTable) _attribute.getDeclaredBy().createDefaultTable();
		table.setRowLevelSecurity(Expression.and(_rls, _attribute.isEqualTo(category)));
		table.setApplyRowLevelSecurity(false);

		TableDialog dialog = new TableDialog(table, false, Buttons.CLOSE);
		// The title takes the form plural name, then " - ", then the attribute label, " = " and
		// the category's display value.
		dialog.setTitle(table.getEntityDefinition().getPlural() + " - " + _attribute.getLabel() + " = " + _attribute.toDisplayValue(category));
		dialog.setVisible(true);
	}

	public void setLinkBarVisible(boolean visible)
	{
		_linkBar.setVisible(visible);
	}

	public void setChartStyle(Style style)
	{
		_style = style;
		refreshIfRefreshedOnce();
	}

	public Style getChartStyle()
	{
		return _style;
	}

	public void setValueTitle(Object title)
	{
		_valueTitle = StringUtil.toString(title);
		refreshIfRefreshedOnce();
	}

	public void setWidth(Extent width)
	{
		_chartWidth = width;
		refreshIfRefreshedOnce();
	}

	public void setHeight(Extent height)
	{
		_chartHeight = height;
		refreshIfRefreshedOnce();
	}

	/**
	 * Example: setWidth(300) stores an extent of 300 pixels.
	 */
	public void setWidth(int width)
	{
		_chartWidth = new Extent(width, ExtentType.PIXELS);
		refreshIfRefreshedOnce();
	}

	public void setHeight(int height)
	{
		_chartHeight = new Extent(height, ExtentType.PIXELS);
		refreshIfRefreshedOnce();
	}

	/**
	 * Date attributes get no pie link in either link bar.
	 */
	private boolean canShowPieChart()
	{
		return !_attribute.isDate();
	}

	public void setValueAxisWidth(int width)
	{
		_valueAxisWidth = width;
		refreshIfRefreshedOnce();
	}

	public void setLegendWidth(int width)
	{
		_legendWidth = width;
		refreshIfRefreshedOnce();
	}

	@Override
	public ComponentValues toValues()
	{
		// The first rendering is what builds the chart and runs the query; later renders reuse the
		// most recently built chart.
		if (!_refreshedOnce)
		{
			refresh();
		}
		return super.toValues();
	}

	/**
	 * The links are separated by "|" labels, and the pie link and its separator appear only for
	 * non-date attributes.
	 */
	private static final class HorizontalLinkBar extends HorizontalPanel
	{
		private HorizontalLinkBar(EntityChart chart)
		{
			addStyle(HorizontalLinkBar.class.getSimpleName());
			add(new LinkBarLink(chart, Style.AREA));
			add(new Label("|"));
			add(new LinkBarLink(chart, Style.BAR));
			add(new Label("|"));
			add(new LinkBarLink(chart, Style.LINE));

			if (chart.canShowPieChart())
			{
				add(new Label("|"));
				add(new LinkBarLink(chart, Style.PIE));
			}
		}
	}

	private static final class VerticalLinkBar extends VerticalPanel
	{
		private VerticalLinkBar(EntityChart chart)
		{
			addStyle(VerticalLinkBar.class.getSimpleName());
			add(new LinkBarLink(chart, Style.AREA));
			add(new LinkBarLink(chart, Style.BAR));
			add(new LinkBarLink(chart, Style.LINE));

			if (chart.canShowPieChart())
			{
				add(new LinkBarLink(chart, Style.PIE));
			}
		}
	}

	/**
	 * Link that switches its chart to one style and carries the selected style while that style is
	 * current.
	 */
	private static final class LinkBarLink extends HyperlinkButton implements ActionListener
	{
		private EntityChart _chart;
		private Style _style;

		private LinkBarLink(EntityChart chart, Style style)
		{
			// The label text is derived from the enum constant name, for example from "BAR Chart".
			super(StringUtil.createLabel(style.name() + " Chart"));

			_chart = chart;
			_style = style;

			setWordWrap(false);
			addActionListener(this);
			updateStyle();
		}

		private void updateStyle()
		{
			if (_chart.getChartStyle() == _style)
			{
				addStyle(com.ibm.tenx.ui.Style.SELECTED);
			}
			else
			{
				removeStyle(com.ibm.tenx.ui.Style.SELECTED);
			}
		}

		public void onActionPerformed(ActionEvent e)
		{
			_chart.setChartStyle(_style);
			updateStyle();

			// The other links in the same bar are restyled, so only the one matching the new style
			// carries the selected style.
			for (Component sibling : getParent().getComponents())
			{
				if (sibling != this && sibling instanceof LinkBarLink)
				{
					((LinkBarLink) sibling).updateStyle();
				}
			}
		}
	}
}
