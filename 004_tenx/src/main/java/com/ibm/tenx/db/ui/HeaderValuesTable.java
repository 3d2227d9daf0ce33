/*
 * Editable table with a header field and a value box on each row. It always keeps one blank row at
 * the end for new entries. Whenever a row changes or is deleted, fireValueChanged appends a fresh
 * blank row if the last row now has a header. getHeaderValues rebuilds HttpHeaderValue objects
 * from the rows that have both a header and a value. The incoming entries are sorted into a copy,
 * so the caller's collection is not reordered.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.DefaultSuggestBox;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.SuggestBox;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Table with an editable HTTP header and value per row
 * 
 */
public class HeaderValuesTable extends Table {

    private static final String HEADER = "header";
    private static final String VALUE = "value";
    private static final String REMOVE = "remove";

    public HeaderValuesTable(Collection<HttpHeaderValue> headerValues) {
        super(Actions.NONE, false);
        removeStyle(Style.ROW_STRIPING);
        addStyle(Style.COMPACT);
        setSelectable(false);

        setPagingBarsVisible(false);
        // Paging bars are hidden, so all rows are shown together.
        setPageSize(0);

        TableColumn col = addColumn(HEADER, MetadataMessages.HEADER);
        col.setWidth(Extent.PCT50);
        col = addColumn(VALUE, MetadataMessages.VALUE);
        col.setWidth(Extent.PCT50);
        col = addColumn(REMOVE, "");

        List<TableRow> rows = new ArrayList<TableRow>();
        if (headerValues != null) {
            // Sorting a copy leaves the caller's collection in its original order.
            List<HttpHeaderValue> list = new ArrayList<HttpHeaderValue>(headerValues);
            Collections.sort(list);
            for (HttpHeaderValue headerValue : list) {
                // Only the header's name and value are taken, so every part stays editable
                rows.add(new HeaderValueRow(this, headerValue.getName(), headerValue.getValue()));
            }
        }
        // Add an extra null header name/value for a value to be added
        rows.add(new HeaderValueRow(this, null, null));

        setRows(rows);
    }

    /**
     * Returns the name/value pairs set in the table
     * 
     * @return the name/value pairs set
     */
    public List<HttpHeaderValue> getHeaderValues() {
        // For example, a row with "Accept" and "text/plain" yields the enum-backed header, while
        // "X-Foo" with "1" keeps the raw name. The trailing blank row, which starts with a null
        // header and value, is left out.
        List<HttpHeaderValue> headerValues = new ArrayList<HttpHeaderValue>();
        for (TableRow row : getRows()) {
            HeaderValueRow avr = ((HeaderValueRow) row);
            String header = StringUtil.toString(avr.getHeader());
            String value = StringUtil.toString(avr.getValue());
            // Rows missing either part after StringUtil.toString are skipped rather than reported.
            if (header != null && value != null) {
                // Use the known HttpHeader if the name parses to one, otherwise keep the raw name
                HttpHeader httpHeader = HttpHeader.parse(header);
                if (httpHeader != null) {
                    headerValues.add(new HttpHeaderValue(httpHeader, value));
                } else {
                    headerValues.add(new HttpHeaderValue(header, value));
                }
            }
        }

        return headerValues;
    }

    @Override
    public void fireValueChanged() {
        List<? extends TableRow> rows = getRows();
        HeaderValueRow lastRow = null;
        if (!rows.isEmpty()) {
            lastRow = (HeaderValueRow) rows.get(rows.size() - 1);
        }

        // If the last row is empty, don't add another row
        if (lastRow == null || lastRow.getHeader() != null) {
            // Only the header is checked. Typing a header into the blank row adds a new blank row,
            // while typing only a value does not. Deleting the blank row leaves a row with a
            // header last, so a new blank row is appended.
            addRow(new HeaderValueRow(this, null, null));
        }

        // The parent notification runs after the row bookkeeping, so listeners see the table with
        // its trailing blank row in place.
        super.fireValueChanged();
    }

    /**
     * A single editable row. Its header suggestions list every HttpHeader constant plus any custom
     * name it was created with, and the row reports header changes and its own deletion back to
     * the owning table.
     */
    private static final class HeaderValueRow extends DefaultTableRow implements ValueListener, ActionListener {

        private HeaderValuesTable _table;
        private SuggestBox<String> _header;
        private TextBox _value;

        private HeaderValueRow(HeaderValuesTable table, String header, String value) {
            _table = table;

            // Every enum constant's name is offered. The loop also notes whether the given header
            // is already among them, so it is not listed twice.
            _header = (SuggestBox) new DefaultSuggestBox(MetadataMessages.HEADER);
            boolean headerAdded = false;
            for (HttpHeader aHeader : HttpHeader.class.getEnumConstants()) {
                _header.addItem(aHeader.getName());
                if (header != null && header.equals(aHeader.getName())) {
                    headerAdded = true;
                }
            }

            // If we were originally passed in a header string that wasn't in the enum list,
            // make sure we add it to the suggestion list.
            if (header != null && !headerAdded) {
                _header.addItem(header);
            }
            // The value is set after all suggestions are added, including a custom name, so a
            // non-enum header still shows as the current value.
            _header.setValue(header);

            // The listener is attached after the initial value is set, so building a row does not
            // itself trigger a change.
            _header.addValueListener(this);
            setValue(HEADER, _header);

            _value = new TextBox();
            _value.setValue(value);
            setValue(VALUE, _value);

            IconButton deleteIcon = new IconButton(Icon.delete(), null, UIMessages.DELETE);
            deleteIcon.addActionListener(this);
            setValue(REMOVE, deleteIcon);
        }

        private String getHeader() {
            String header = _header.getValue();
            // When no suggestion is selected, the typed text is used instead, so a custom header
            // name that was typed but not picked still counts.
            if (header == null) {
                header = StringUtil.toString(_header.getText());
            }
            return header;
        }

        private String getValue() {
            return _value.getValue();
        }

        @Override
        public void onValueChanged(ValueEvent e) {
            // Only header changes are wired here, so editing just the value box does not reach the
            // table.
            _table.fireValueChanged();
        }

        @Override
        public void onActionPerformed(ActionEvent e) {
            // The row is removed first, and the table then restores a trailing blank row if one is
            // needed.
            _table.removeRow(this);
            _table.fireValueChanged();
        }

    }

}
