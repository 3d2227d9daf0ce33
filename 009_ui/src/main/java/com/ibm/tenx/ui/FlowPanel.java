/*
 * Lays out its children as a flow panel that accepts insertion at any index; it handles
 * ACTION_PERFORMED itself through fireActionPerformed and passes every other event type to Panel.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;

public class FlowPanel extends Panel {
    public FlowPanel() {
        addStyle(FlowPanel.class.getSimpleName());
    }

    @Override
    protected ComponentType getType() {
        return ComponentType.FLOW_PANEL;
    }

    @Override
    public void fireEvent(ComponentEvent e) {
        switch (e.getType()) {
        case ACTION_PERFORMED:
            fireActionPerformed();
            break;

        default:
            super.fireEvent(e);
        }
    }

    @Override
    protected boolean supportsAddingComponentAtAnyIndex() {
        return true;
    }

}
