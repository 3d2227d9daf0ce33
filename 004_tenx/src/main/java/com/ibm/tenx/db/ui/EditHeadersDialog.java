/*
 * OK/Cancel dialog that shows a HeaderValuesTable built from the given headers. After the dialog
 * closes, the caller reads the edited headers back through getHeaderValues.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.util.List;

/**
 * Dialog which allows editing of HTTP headers
 * 
 */
public class EditHeadersDialog extends Dialog {

    private HeaderValuesTable _table;

    public EditHeadersDialog(List<HttpHeaderValue> headerValues) {
        super(AppMessages.HEADERS, 400, 300, true, Buttons.OK_CANCEL);
        _table = new HeaderValuesTable(headerValues);
        setContent(_table);
    }

    public List<HttpHeaderValue> getHeaderValues() {
        // A new list is built from the table's current rows on each call. The list passed to the
        // constructor is not changed.
        return _table.getHeaderValues();
    }

}
