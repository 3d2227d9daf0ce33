package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.table.Table;

import java.util.List;

/**
 * A read-only preview with no actions, sorting, selection or paging; it shows the copy checkbox,
 * the source and the comments.
 */
class ResourcePreviewTable extends Table {

  ResourcePreviewTable(List<Resource> resources) {
    super(Actions.NONE, false);
    // the check boxes in the cells must be found when the browser sends a click
    setCacheRows(true);
    setSortable(false);
    setSelectable(false);
    setPagingBarsVisible(false);

    addColumn(Resource.COPY, UIMessages.COPY);
    addColumn(Resource.SOURCE, "Resource");
    addColumn(Resource.COMMENTS, "Comments");

    setRows(resources);
  }
}
