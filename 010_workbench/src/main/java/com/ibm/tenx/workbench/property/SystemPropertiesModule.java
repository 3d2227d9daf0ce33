/*
 * Adds a workbench module, titled with the properties message and shown with a settings icon,
 * whose createContent returns a new SystemPropertiesPanel on each call.
 */
package com.ibm.tenx.workbench.property;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.workbench.WorkbenchMessages;

/**
 * Workbench module to edit System Properties.
 */
public class SystemPropertiesModule extends Module {

    public SystemPropertiesModule() {
        super(WorkbenchMessages.PROPERTIES);
        setIcon(IconDefinition.SETTINGS);
    }

    @Override
    protected Component createContent() {
        return new SystemPropertiesPanel();
    }
}
