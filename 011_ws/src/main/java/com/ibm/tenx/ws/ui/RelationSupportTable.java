/*
 * Shows a fixed, read-only reference table of six data types, each with the filter relations it
 * supports. fetch ignores the request and builds the same rows on every call, and each relation
 * list is a vertical stack of labels whose messages come from keys built out of the relation
 * names.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ws.WebServiceRelation;

public class RelationSupportTable extends Table {
  private static final String DATA_TYPE_COLUMN = "dataType";
  private static final String RELATION_COLUMN = "relation";

  /**
   * Configured as a static display: no actions, selection, sorting or paging bars, and two columns
   * that share the width 25 to 75.
   */
  public RelationSupportTable() {
    super(Table.Actions.NONE, false);
    setPageSize(0);
    setPagingBarsVisible(false);
    setSelectable(false);
    setSortable(false);
    addStyle(Style.COLUMN_OUTLINES);
    addStyle(Style.ROW_OUTLINES);
    addColumn(DATA_TYPE_COLUMN, WebServiceMessages.DATA_TYPE).setWidth(Extent.PCT25);
    addColumn(RELATION_COLUMN, WebServiceMessages.RELATION).setWidth(Extent.PCT75);
  }

  /**
   * Each row is added and then filled by the set calls that follow, which target the row just
   * added, so addRow must come before its set calls.
   */
  public TableData fetch(TableDataRequest request) throws BaseException {
    DefaultTableData data = new DefaultTableData(6);
    data.addRow(WebServiceMessages.DATA_TYPE_BOOLEAN.translate());
    data.set(DATA_TYPE_COLUMN, WebServiceMessages.DATA_TYPE_BOOLEAN);
    data.set(RELATION_COLUMN, createRelationPanel(WebServiceRelation.eq, WebServiceRelation.ne));

    data.addRow(WebServiceMessages.DATA_TYPE_COLLECTION.translate());
    data.set(DATA_TYPE_COLUMN, WebServiceMessages.DATA_TYPE_COLLECTION);
    data.set(RELATION_COLUMN, createRelationPanel(WebServiceRelation.eq));

    data.addRow(WebServiceMessages.DATA_TYPE_DATE.translate());
    data.set(DATA_TYPE_COLUMN, WebServiceMessages.DATA_TYPE_DATE);
    data.set(
        RELATION_COLUMN,
        createRelationPanel(WebServiceRelation.gt, WebServiceRelation.ge, WebServiceRelation.lt,
            WebServiceRelation.le, WebServiceRelation.eq, WebServiceRelation.ne, WebServiceRelation.nn));

    data.addRow(WebServiceMessages.DATA_TYPE_ENTITY.translate());
    data.set(DATA_TYPE_COLUMN, WebServiceMessages.DATA_TYPE_ENTITY);
    data.set(RELATION_COLUMN, createRelationPanel(WebServiceRelation.eq, WebServiceRelation.ne));

    data.addRow(WebServiceMessages.DATA_TYPE_NUMBER.translate());
    data.set(DATA_TYPE_COLUMN, WebServiceMessages.DATA_TYPE_NUMBER);
    data.set(
        RELATION_COLUMN,
        createRelationPanel(WebServiceRelation.gt, WebServiceRelation.ge, WebServiceRelation.lt,
            WebServiceRelation.le, WebServiceRelation.eq, WebServiceRelation.ne, WebServiceRelation.in,
            WebServiceRelation.nn));

    data.addRow(WebServiceMessages.DATA_TYPE_STRING.translate());
    data.set(DATA_TYPE_COLUMN, WebServiceMessages.DATA_TYPE_STRING);
    data.set(
        RELATION_COLUMN,
        createRelationPanel(WebServiceRelation.eq, WebServiceRelation.ne, WebServiceRelation.in,
            WebServiceRelation.nn, WebServiceRelation.sw, WebServiceRelation.ew, WebServiceRelation.con));

    return data;
  }

  /**
   * Prefix for the message keys; a relation's key is this prefix plus "RELATION_" plus its
   * upper-cased name, so sw gives "...WebServiceMessages.RELATION_SW".
   */
  private static final String MESSAGE_PREFIX = WebServiceMessages.class.getCanonicalName() + ".";

  /**
   * Stacks one label per relation, in the order given, so the order in fetch is the order shown.
   */
  private VerticalPanel createRelationPanel(WebServiceRelation... relations) {
    VerticalPanel panel = new VerticalPanel();
    for (WebServiceRelation relation : relations) {
      panel.add(new Label(new Message(MESSAGE_PREFIX + "RELATION_"
          + relation.name().toUpperCase())));
    }
    return panel;
  }

}
