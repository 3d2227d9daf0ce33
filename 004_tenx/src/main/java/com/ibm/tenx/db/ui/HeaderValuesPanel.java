/*
 * Displays HTTP headers as "name: value" lines. Unless read-only, each value and a trailing link
 * open EditHeadersDialog on the whole list. When the dialog closes without being cancelled, the
 * panel takes the dialog's new list and rebuilds itself. Cancelling leaves the panel's list
 * untouched, because the dialog's table works on its own copy of the entries.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.List;

public class HeaderValuesPanel extends VerticalPanel implements ActionListener, WindowListener {

    private List<HttpHeaderValue> _headerValues;
    private boolean _readOnly;

    public HeaderValuesPanel() {
        this(new ArrayList<HttpHeaderValue>());
    }

    HeaderValuesPanel(List<HttpHeaderValue> headerValues) {
        this(headerValues, false);
    }

    /**
     * The given list is held by reference, not copied, and the rows are built immediately.
     */
    HeaderValuesPanel(List<HttpHeaderValue> headerValues, boolean readOnly) {
        _headerValues = headerValues;
        _readOnly = readOnly;

        refresh();
    }

    public void setHeaderValues(List<HttpHeaderValue> headerValues) {
        _headerValues = headerValues;
        refresh();
    }

    private void refresh() {
        // Clearing first means repeated refreshes replace the rows instead of adding duplicates.
        removeAll();
        for (HttpHeaderValue headerValue : _headerValues) {
            add(new HeaderValuePanel(this, headerValue, _readOnly));
        }

        // In read-only mode there is no add link, and values show as plain labels, so nothing
        // opens the dialog.
        if (!_readOnly) {
            HyperlinkButton add = new HyperlinkButton(WebServiceMessages.CONFIGURE_ADDITIONAL_HEADERS);
            add.addActionListener(this);
            add(add);
        }
    }

    public List<HttpHeaderValue> getHeaderValues() {
        // This returns the held list itself, not a copy; after an accepted edit it is the list the
        // dialog built.
        return _headerValues;
    }

    @Override
    public void onActionPerformed(ActionEvent e) {
        editHeaders();
    }

    private void editHeaders() {
        // One dialog is created per click, and this panel listens for its close to pick up the
        // result.
        EditHeadersDialog dialog = new EditHeadersDialog(_headerValues);
        dialog.addListener(this);
        dialog.setVisible(true);
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Only an accepted close replaces the list and rebuilds the rows.
        if (!e.isCancelled()) {
            setHeaderValues(((EditHeadersDialog) e.getSource()).getHeaderValues());
        }
    }

    /**
     * A single header line. In edit mode its value is a link that reopens the editor for all
     * headers, not just this one.
     */
    private static final class HeaderValuePanel extends FlowPanel implements ActionListener {

        HeaderValuesPanel _parent;

        private HeaderValuePanel(HeaderValuesPanel parent, HttpHeaderValue headerValue, boolean readOnly) {
            _parent = parent;

            Label l = new Label(headerValue.getName());
            l.addStyle(Style.STRONG);
            add(l);

            l = new Label(":");
            l.setPaddingRight(5);
            add(l);

            if (readOnly) {
                add(new Label(headerValue.getValue()));
            } else {
                HyperlinkButton link = new HyperlinkButton(headerValue.getValue());
                link.addActionListener(this);
                add(link);
            }
        }

        @Override
        public void onActionPerformed(ActionEvent e) {
            _parent.editHeaders();
        }

    }

}
