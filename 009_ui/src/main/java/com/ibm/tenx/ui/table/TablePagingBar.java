package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;

import java.util.HashMap;
import java.util.Map;

/**
 * The table page bar uses a Grid that is split into 3 columns or cells. Each cell contains a specific component that can be added to customize the table paging bar.
 * If not specified the following position are default used:
 *   LEFT: Row Count bar
 *   CENTER: Null
 *   RIGHT: Page navigation bar
 */
public class TablePagingBar extends Composite {
	private enum PageBarPosition {
		CENTER, LEFT, RIGHT;
	}
	
	private Table _table;
	
	private Grid _grid;
	private TableRowCountSummaryField _rowCountSummaryComponent;
	private TablePageLinks _pageLinksComponent;
	private TablePageSize _pageSizeComponent;
	private HorizontalPanel _linksAndPageBarPanel;
	
	private CellLayoutData _leftCellLayoutData;
	private CellLayoutData _centerCellLayoutData;
	private CellLayoutData _rightCellLayoutData;

	private Map<PageBarPosition, Component> _componentPositionMap;
	private boolean _pageSizeEnabled;

	
	public TablePagingBar(Table table) {
		// The grid has three columns filled across then down, so the three cells added by
		// addComponentsToGrid form one row in LEFT, CENTER, RIGHT order.
		super(new Grid(3, Grid.Orientation.ACROSS_THEN_DOWN));
		
		_table = table;
		
		_grid = (Grid) getCompositeRoot();
		setStyle(Style.TABLE_PAGING_BAR);
		_rowCountSummaryComponent = new TableRowCountSummaryField(table);
		_pageLinksComponent = new TablePageLinks(table);
		_pageSizeComponent = new TablePageSize(_table);
		
		_linksAndPageBarPanel = new HorizontalPanel();
		_linksAndPageBarPanel.add(_pageLinksComponent);
		// _pageSizeEnabled is always false here because the field has not been set yet, so this
		// branch never runs; setPageSizeFieldEnabled adds the page size component later.
		if (_pageSizeEnabled) {
			_linksAndPageBarPanel.add(_pageLinksComponent);
		}
		
		createCellLayoutData();
		// The default map has no CENTER entry, so the center cell starts as an empty placeholder.
		_componentPositionMap = createDefaultComponentPositionMap();
		addComponentsToGrid();
	}
	
	public int getMaxLinks() {
		return _pageLinksComponent.getMaxLinks();
	}

	/**
	 *Replaces existing or adds a new component to the Center position of the page bar.
	 *
	 */
	public void setCenter(Component pageBarComponent) {
		removeThenReAddComponent(PageBarPosition.CENTER, pageBarComponent);
		addComponentsToGrid();
	}

	/**
	 *Replaces existing or adds a new component to the left position of the page bar. 
	 *
	 */
	public void setLeft(Component pageBarComponent) {
		removeThenReAddComponent(PageBarPosition.LEFT, pageBarComponent);
		addComponentsToGrid();
	}
		
	/**
	 * Sets the maximum number of page links to display in the page bar
	 */
	public void setMaxLinks(int maxLinks) {
		_pageLinksComponent.setMaxLinks(maxLinks);
	}

	/**
	 * Sets the choices for the number of rows displayed when paging
	 */
	public void setPageSizeChoices(int... values) {
		_pageSizeComponent.setPageSizeChoices(values);
	}

	/**
	 * Indicates if the page size drop down is shown at all times or only when necessary
	 */
	public void setPageSizeFieldsAlwaysVisible(boolean visible) {
		_pageSizeComponent.setPageSizeFieldsAlwaysVisible(visible);
	}
	
	/**
	 * Displays the page size drop down alongside the paging links if true.
	 */
	public void setPageSizeFieldEnabled(boolean enabled) {
		// The panel is updated in place and the grid is rebuilt afterwards, so the change shows
		// whatever component currently holds the right cell.
		_pageSizeEnabled = enabled;
		
		if (_pageSizeEnabled) {
			// The contains check keeps repeated calls from adding the page size component twice or
			// removing it when it is absent.
			if(!_linksAndPageBarPanel.contains(_pageSizeComponent, false)) {
				_linksAndPageBarPanel.add(_pageSizeComponent);
			}
		} 
		else {
			if(_linksAndPageBarPanel.contains(_pageSizeComponent, false)) {
				_linksAndPageBarPanel.remove(_pageSizeComponent);
			}
		}
		addComponentsToGrid();
	}
	 
	/**
	 *Replaces existing or adds a new component to the Right position of the page bar.
	 *
	 */
	public void setRight(Component pageBarComponent) {
		removeThenReAddComponent(PageBarPosition.RIGHT, pageBarComponent);
		addComponentsToGrid();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
	
	
	///////////////
	// Internals
	///////////////
	private void addComponentsToGrid() {
		// Remove all components and re-render
		_grid.removeAll();
		
		// Every rebuild adds all three cells, even empty ones, so each component stays in its own
		// column.
		Component component = _componentPositionMap.get(PageBarPosition.LEFT);
		addComponentsToGrid(component, _leftCellLayoutData);
		
		component = _componentPositionMap.get(PageBarPosition.CENTER);
		addComponentsToGrid(component, _centerCellLayoutData);

		component = _componentPositionMap.get(PageBarPosition.RIGHT);
		addComponentsToGrid(component, _rightCellLayoutData);
	}
	
	private void addComponentsToGrid(Component component, CellLayoutData cellLayoutData) {
		FlowPanel placeHolder = new FlowPanel();
		// A null component still gets an empty FlowPanel, because skipping the add would shift
		// later components into the wrong column.
		if(component == null) {
			_grid.add(placeHolder, cellLayoutData);
		}
		else {
			_grid.add(component, cellLayoutData);
		}
	}

	private void createCellLayoutData() {
		_leftCellLayoutData = new CellLayoutData(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
		_centerCellLayoutData = new CellLayoutData(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
		_rightCellLayoutData = new CellLayoutData(HorizontalAlignment.RIGHT, VerticalAlignment.TOP);
		
		_leftCellLayoutData.setWidth(Extent.PCT1);
		// The side cells take 1% width and the center takes 98%, so the side cells shrink to fit
		// their content and the center absorbs the remaining space.
		_centerCellLayoutData.setWidth(Extent.pct(98));
		_rightCellLayoutData.setWidth(Extent.PCT1);
	}

	private Map<PageBarPosition, Component> createDefaultComponentPositionMap() {
		Map<PageBarPosition, Component> map = new HashMap<PageBarPosition, Component>();
		map.put(PageBarPosition.LEFT, _rowCountSummaryComponent);
		map.put(PageBarPosition.RIGHT, _linksAndPageBarPanel);
		return map;
	}

	/**
	 * A component can hold only one position. If it already sits in another slot, that slot is
	 * cleared before it is stored under the new position, and a later rebuild leaves that cell
	 * empty.
	 */
	private void removeThenReAddComponent(PageBarPosition pageBarPosition, Component component) {
		// See if this component is already in the map, need to remove and re-add the correct place
		boolean componentNeedsRemoval = false;
		PageBarPosition key = null;
		for (PageBarPosition pageBarPositionKey : _componentPositionMap.keySet()) {
			Component existing = _componentPositionMap.get(pageBarPositionKey);
			// Only the first match is removed. A null component matches nothing and simply clears
			// the target position to a placeholder.
			if (existing != null && existing.equals(component)) {
				componentNeedsRemoval = true;
				key = pageBarPositionKey;
				break;
			}
		}
		if (componentNeedsRemoval && key != null) {
			_componentPositionMap.remove(key);
		}

		// Add to the correct position
		_componentPositionMap.put(pageBarPosition, component);
	}

	public void setShowNumberRowsSelected(boolean show) {
		_rowCountSummaryComponent.setShowNumberRowsSelected(show);
	}
	
	public TablePageLinks getPageLinks() {
		return _pageLinksComponent;
	}
}
