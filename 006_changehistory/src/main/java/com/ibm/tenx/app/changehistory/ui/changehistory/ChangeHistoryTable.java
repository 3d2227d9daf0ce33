/*
 * Defines the list view of change-history records, with five columns (old value before new value,
 * plus comments) and a fixed two-key sort passed to setOrderBy.
 */
package com.ibm.tenx.app.changehistory.ui.changehistory;

import com.ibm.tenx.app.changehistory.model.ChangeHistory;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.ui.table.OrderBy;

import java.util.ArrayList;
import java.util.List;

public class ChangeHistoryTable extends EntityTable
{

    public ChangeHistoryTable()
    {
        super(ChangeHistory.DEFINITION);
        addColumn(ChangeHistory.CREATION_DATE);
        addColumn(ChangeHistory.FIELD);
        addColumn(ChangeHistory.OLD_VALUE);
        addColumn(ChangeHistory.NEW_VALUE);
        addColumn(ChangeHistory.COMMENTS);
        
        List<OrderBy> orderBy = new ArrayList<OrderBy>();
        // ID is the primary sort key and is sorted on even though it has no column; creation date
        // only orders rows whose IDs are equal.
        orderBy.add(new OrderBy(ChangeHistory.ID.getName(), false));
        orderBy.add(new OrderBy(ChangeHistory.CREATION_DATE.getName(), false));
        setOrderBy(orderBy);
    }

}
