/*
 * Keeps a one-line label summarizing which rows of a table are shown, optionally with the number
 * of selected rows. The constructor applies the current page's default for showing the selection
 * count, then registers table-change and selection listeners; those two paths and
 * setShowNumberRowsSelected all rebuild the text through updateLabel. When the table reports a
 * total, the text is a row range out of that total; otherwise it is a page number with a row
 * range.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.BehaviorDefaults;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.page.Page;

import java.text.Format;

/**
 * Component displays summary of currently viewed rows
 */
public class TableRowCountSummaryField extends HorizontalPanel
{
  private static final long serialVersionUID = 1L;

  private Label _rowCountLabel;
  private Table _table;
  private boolean _showNumberRowsSelected;
  
	public TableRowCountSummaryField(Table table) {
  	_table = table;
    _rowCountLabel = new Label();
    _rowCountLabel.setStyle(Style.TABLE_PAGE_INFO);
    add(_rowCountLabel);
    
    // Reads the default from the current page, so construction depends on a page being current;
    // applying it through the setter renders the label once before any event arrives.
    BehaviorDefaults behaviorDefaults = Page.currentPage().getBehaviorDefaults();
    boolean defaultShowRowsSelected = behaviorDefaults.shouldDisplayTableSelectionCount();
    setShowNumberRowsSelected(defaultShowRowsSelected);
    
    _table.addListener(new TableListener() {
      @Override
      public void tableChanged(TableEvent e) { 
      	doTableChanged(); 
      }
    });
    
    _table.addSelectionListener(new SelectionListener() {
			@Override
			public void onSelectionChanged(SelectionEvent e) {
				doSelectionChanged();
			}
		});
  }

  
  ///////////////
  // Internals
  ///////////////	
	private void doSelectionChanged() {
  	updateLabel();
	}

  private void doTableChanged() {
    updateLabel();
  }
  
  private void updateLabel() {
    Format format = Context.currentContext().getIntegerFormat();
    
    // Tables that report a total use the range-of-total messages; all others fall through to the
    // page-based messages below.
    if(_table.supportsTotalRows()) {
      int firstRow = 0;
      int lastRow = 0;
      int totalRows = _table.getTotalRows();
      
      // A total of -1 hides the field and is treated as zero, so the range arguments stay 0 and 0.
      if(totalRows == -1) {
        setVisible(false);
        totalRows = 0;
      }
      else {        
        setVisible(true);
      }
      
      // Start and end rows are zero-based; for example start 20, end 29 and total 57 give the
      // arguments 21, 30 and 57.
      if(totalRows > 0) {
        firstRow = _table.getStartRow() + 1;
        lastRow = _table.getEndRow() + 1;
      }
      
      // The selection count is added only when rows exist, the table is selectable and showing the
      // count is enabled.
      if(_table.isSelectable() && isShowNumberRowsSelected() && totalRows > 0) {
        _rowCountLabel.setText(UIMessages.X_TO_Y_OF_Z_NUM_SELECTED.args(format.format(firstRow),
                                                                        format.format(lastRow),
                                                                        format.format(totalRows),
                                                                        format.format(_table.getSelectionCount())));
      }
      else {
        _rowCountLabel.setText(UIMessages.X_TO_Y_OF_Z.args(format.format(firstRow),
                                                           format.format(lastRow),
                                                           format.format(totalRows)));
        
      }
    }
    else {
      // Page and rows are shifted to one-based; for example page index 2, start 50 and end 74 give
      // page 3, rows 51 to 75.
      int pageNum = _table.getCurrentPage() + 1;
      int firstRow = _table.getStartRow() + 1;
      int lastRow = _table.getEndRow() + 1;
  
      // An end row before the start row means the page holds no rows, and the label ends up
      // reporting that no additional rows were found.
      if((lastRow < firstRow)) {
      	_rowCountLabel.setText(UIMessages.PAGE_X.args(format.format(pageNum)));
      	if(!_table.supportsTotalRows()) {
      		_rowCountLabel.setText(UIMessages.NO_ADDITONAL_ROWS_FOUND.translate());
      	}
      }
      else {
        if(_table.isSelectable() && isShowNumberRowsSelected()) {
          _rowCountLabel.setText(UIMessages.PAGE_X_Y_Z_NUM_SELECTED.args(format.format(pageNum),
                                                                         format.format(firstRow),
                                                                         format.format(lastRow),
                                                                         format.format(_table.getSelectionCount())));
        }
        else {
          _rowCountLabel.setText(UIMessages.PAGE_X_Y_Z.args(format.format(pageNum),
                                                            format.format(firstRow),
                                                            format.format(lastRow)));
        }
      }
      // This branch always shows the field, unlike the total-based branch, which hides it for an
      // unknown total.
      setVisible(true);

    }
  }

	public boolean isShowNumberRowsSelected() {
		return _showNumberRowsSelected;
	}
	
	/**
	 * Rebuilds the label right away, so the change is visible without waiting for a table or
	 * selection event.
	 */
	public void setShowNumberRowsSelected(boolean showNumberRowsSelected) {
		_showNumberRowsSelected = showNumberRowsSelected;
		updateLabel();
	}
}
