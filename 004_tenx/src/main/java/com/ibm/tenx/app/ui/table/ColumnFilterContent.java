/*
 * Lays out the popup body for a ColumnFilter in three parts: a header with a strong Filter label,
 * a content area, and a footer holding Apply and Cancel. add is overridden so any component the
 * filter adds lands in the content area, while the three sections go in through super.add. Apply
 * runs the owning filter's search, records the applied filters, then closes the enclosing popup.
 * Cancel only closes it.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

class ColumnFilterContent extends VerticalPanel {

  private ColumnFilter _columnFilter;
  private HorizontalPanel _columnFilterFooterContainer;
  private Button _cancelButton;
  private Button _applyButton;
  private HorizontalPanel _columnFilterHeaderContainer;
  private Label _headerLabel;
  private VerticalPanel _contentContainer;

  ColumnFilterContent(ColumnFilter columnFilter) {
    addStyle(ColumnFilterContent.class.getSimpleName());
    setRole(Component.AriaRole.GROUP);
    setSimple();

    // Gives the group an accessible label from the column text; a column titled Name gives "Name
    // Filter".
    setLabel(columnFilter.getColumn().getText() + " Filter");
    _columnFilter = columnFilter;

    _columnFilterHeaderContainer = new HorizontalPanel();
    _columnFilterHeaderContainer.setSimple();
    _columnFilterHeaderContainer.addStyle(Style.COLUMN_FILTER_HEADER);
    _columnFilterHeaderContainer.setFullWidth();
    _headerLabel = new Label(UIMessages.FILTER);
    _headerLabel.setStrong(true);
    _columnFilterHeaderContainer.add(_headerLabel);

    _contentContainer = new VerticalPanel(10);
    _contentContainer.setSimple();
    _contentContainer.addStyle(Style.COLUMN_FILTER_CONTENT);

    _columnFilterFooterContainer = new HorizontalPanel();
    _columnFilterFooterContainer.addStyle(Style.COLUMN_FILTER_FOOTER);
    _columnFilterFooterContainer.setFullWidth();
    _columnFilterFooterContainer.setSimple();
    HorizontalPanel buttonWrapper = new HorizontalPanel(10);
    buttonWrapper.setSimple();
    _applyButton = new Button(AppMessages.APPLY);
    _applyButton.setPrimary(true);
    _applyButton.addActionListener(new ActionListener() {
      @Override
      public void onActionPerformed(ActionEvent e) {
        applyFilter();
        closePanel();
      }
    });
    buttonWrapper.add(_applyButton);

    _cancelButton = new Button(AppMessages.CANCEL);
    _cancelButton.addActionListener(new ActionListener() {
      @Override
      public void onActionPerformed(ActionEvent e) {
        closePanel();
      }

    });
    buttonWrapper.add(_cancelButton);
    // The buttons sit at the east side of the full-width footer.
    _columnFilterFooterContainer.add(buttonWrapper, CellLayoutData.east());

    // The sections go through super.add because this class's add redirects into the content area.
    super.add(_columnFilterHeaderContainer, -1);
    super.add(_contentContainer, -1);
    super.add(_columnFilterFooterContainer, -1);

  }

  @Override
  public void add(Component c, int index) {
    // Every outside add, such as the filter panel and close button from ColumnFilter, goes into
    // the content area at the given index.
    _contentContainer.add(c, index);
  }

  public Button getApply() {
    return _applyButton;
  }

  public Button getCancel() {
    return _cancelButton;
  }

  public void closePanel() {
    // Hides the nearest PopupPanel ancestor; a panel not yet inside a popup is left as is.
    Component parent = this.getParent();
    while (parent != null) {
      if (parent instanceof PopupPanel) {
        ((PopupPanel) parent).hide();
        break;
      }
      parent = parent.getParent();
    }
  }

  public void applyFilter() {
    // Search runs before the snapshot, so the recorded filters match what the table was just
    // searched with.
    _columnFilter.search();
    _columnFilter.updateAppliedFilters();
  }

}
