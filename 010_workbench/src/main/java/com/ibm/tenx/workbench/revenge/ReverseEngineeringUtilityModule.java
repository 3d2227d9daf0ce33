/*
 * Adds the reverse-engineering module to the workbench with its title and a toolbox icon, marked
 * not stateful. Its createContent returns a new ReverseEngineeringUtilityContent, built on the
 * workbench's current metadata repository.
 */
package com.ibm.tenx.workbench.revenge;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.workbench.WorkbenchMessages;

/**
 * Workbench module which acts as a graphical front-end on the
 * {@link com.ibm.tenx.app.schema.ReverseEngineeringUtility}.
 */
public class ReverseEngineeringUtilityModule extends Module {

    public ReverseEngineeringUtilityModule() {
        super(WorkbenchMessages.REVERSE_ENGINEERING_UTILITY);
        setStateful(false);
        setIcon(IconDefinition.TOOLS_TOOLBOX);
    }

    @Override
    protected Component createContent() {
        return new ReverseEngineeringUtilityContent();
    }
}
