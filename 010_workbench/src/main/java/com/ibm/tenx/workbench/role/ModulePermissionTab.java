/*
 * Shows every module in the role's repository as a checkbox list and writes the checked set back
 * to the role as module grants. The tab takes its role from the enclosing form's data, builds a
 * nested form around it and marks the modules the role explicitly grants. On apply, each
 * repository module is set to granted or not granted according to its checkbox.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.ModuleDefinition;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ModulePermissionTab extends Tab {
    ModulePermissionTab() {
        super(WorkbenchMessages.MODULES);
    }

    /**
     * The enclosing form's data must be a RoleDefinition, or this cast fails when the tab first
     * builds its content.
     */
    protected Component createContent() {
        RoleDefinition role = (RoleDefinition) getForm().getData();
        return new ModulePermissionContent(role, getForm().isReadOnly());
    }

    private static final class ModulePermissionContent extends Form {
        private MultiSelectField<ModuleDefinition> _modules;

        private ModulePermissionContent(RoleDefinition role, boolean readOnly) {
            // Edit actions are withheld when the parent form is read-only or when the role's name
            // equals the administrator id, so that role's module grants cannot be changed from
            // this tab.
            super(Form.FormStyle.PLAIN, readOnly || RoleDefinition.ADMINISTRATOR_NAME.getId().equals(role.getName()) ? Form.Actions.NONE : Form.Actions.EDIT);
            addGroup(null, 1);
            _modules = new MultiSelectField<ModuleDefinition>(null, false, MultiSelectField.EditorType.CHECKBOX);
            // The checkboxes are laid out ten per column, filling each column downward before
            // starting the next.
            _modules.setCheckBoxLayout(10, Grid.Orientation.DOWN_THEN_ACROSS);
            List<ModuleDefinition> grantedModules = new ArrayList<ModuleDefinition>();
            for(ModuleDefinition module : role.getRepository().getModules()) {
                _modules.addItem(module);
                // isGranted gives a Boolean that may be null, so only an explicit true pre-checks
                // the box; null and false both leave it unchecked.
                Boolean allowed = role.isGranted(module, true);
                if(allowed != null && allowed) {
                    grantedModules.add(module);
                }
            }
            _modules.setValue(grantedModules);
            addField(_modules);

            setData(role);
        }

        public void applyChanges(FormData data) throws FormException, ValidationException {
            super.applyChanges(data);

            RoleDefinition role = (RoleDefinition) data;
            Collection<ModuleDefinition> grantedModules = _modules.getValue();
            // A null field value writes nothing back. Otherwise every repository module gets an
            // explicit true or false, so a module that was unset before becomes false if it is
            // left unchecked.
            if(grantedModules != null) {
                for(ModuleDefinition module : role.getRepository().getModules()) {
                    // Membership depends on ModuleDefinition equality between the field's items
                    // and the repository's current module list.
                    boolean granted = grantedModules.contains(module);
                    role.setGranted(module, granted);
                }
            }
        }
    }
}
