/*
 * Edits a role's name, its parent role, its per-entity permissions in a table, and its module
 * grants in a separate tab. Choosing a parent for a role that is not yet stored reloads the
 * permission table against that parent. Validation rejects a role that names itself as its parent.
 * On apply, each table row's create, read, update and delete flags are stored as entered. Values
 * left unset are then resolved through the parent to decide which permission expressions and
 * action grants to keep or clear.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.Permission;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class RoleDefinitionForm extends MetadataForm {
    private EntityPermissionTable _permissionTable;

    public RoleDefinitionForm(MetadataRepository repository) {
        super(repository);
        setPrefersMaximized(true);

        addGroup(UIMessages.GENERAL, 1);
        addField(RoleDefinition.NAME);
        // This listener keeps the permission table in step with the chosen parent while a new role
        // is being edited.
        Field< ? > inheritsFrom = addField(RoleDefinition.INHERITS_FROM);
        inheritsFrom.addValueListener(new ValueListener() {
            public void onValueChanged(ValueEvent e) {
                doInheritsFromChanged();
            }
        });

        addGroup(MetadataMessages.PERMISSIONS, 1);
        _permissionTable = new EntityPermissionTable(repository);
        addField(_permissionTable);
        addTab(new ModulePermissionTab());
    }

    private void doInheritsFromChanged() {
        RoleDefinition roleDefn = (RoleDefinition) getData();
        // Only a transient role gets its parent copied at once and its table reloaded. For any
        // other metadata state, a change to the parent field does nothing here.
        if(roleDefn.getMetadataState() == MetadataState.TRANSIENT) {
            roleDefn.setInheritsFrom(getValue(RoleDefinition.INHERITS_FROM));
            _permissionTable.setData(roleDefn);
        }
    }

    public void validate(FormData data) throws ValidationException {
        super.validate(data);
        RoleDefinition parent = getValue(RoleDefinition.INHERITS_FROM);
        // The chosen parent is compared with the role being edited, so picking the role itself as
        // its parent stops the save.
        if(parent != null && parent.equals(data)) {
            throw new ValidationException(WorkbenchMessages.A_ROLE_CANNOT_INHERIT_FROM_ITSELF);
        }
    }

    public void applyChanges(FormData data) throws FormException, ValidationException {
        super.applyChanges(data);

        RoleDefinition role = (RoleDefinition) data;
        for(TableRow row : _permissionTable.getRows()) {
            EntityPermissionRow permRow = (EntityPermissionRow) row;
            EntityDefinition entityDefn = permRow.getEntity();
            Boolean allowCreate = permRow.allowCreate();
            Boolean allowRead = permRow.allowRead();
            Boolean allowUpdate = permRow.allowUpdate();
            Boolean allowDelete = permRow.allowDelete();

            // The raw row values, which may be null, are stored before the nulls are resolved
            // below. The role therefore keeps null as unset, while the local variables go on to
            // hold effective values.
            role.setPermission(entityDefn, allowCreate, allowRead, allowUpdate, allowDelete);
            
            // Example: a row leaves read unset and the parent grants read, so allowRead becomes
            // true and the read expression is stored instead of cleared.
            if(role.getInheritsFrom() != null) {
                if(allowCreate == null) {
                    allowCreate = role.getInheritsFrom().getBooleanPermission(entityDefn, Permission.CREATE, true);
                }
                if(allowRead == null) {
                    allowRead = role.getInheritsFrom().getBooleanPermission(entityDefn, Permission.READ, true);
                }
                if(allowUpdate == null) {
                    allowUpdate = role.getInheritsFrom().getBooleanPermission(entityDefn, Permission.UPDATE, true);
                }
                if(allowDelete == null) {
                    allowDelete = role.getInheritsFrom().getBooleanPermission(entityDefn, Permission.DELETE, true);
                }
            }

            // An expression is kept only where the effective permission is true. It is cleared
            // when the permission is false, or when it is still null because there is no parent or
            // the parent returned null.
            if(allowRead != null && allowRead) {
                role.setExpression(entityDefn, Permission.READ, permRow.getExpression(Permission.READ), permRow.getExpressionInheritance(Permission.READ));
            } else {
                role.clearExpression(entityDefn, Permission.READ);
            }
            if(allowCreate != null && allowCreate) {
                role.setExpression(entityDefn, Permission.CREATE, permRow.getExpression(Permission.CREATE), permRow.getExpressionInheritance(Permission.CREATE));
            } else {
                role.clearExpression(entityDefn, Permission.CREATE);
            }
            if(allowUpdate != null && allowUpdate) {
                role.setExpression(entityDefn, Permission.UPDATE, permRow.getExpression(Permission.UPDATE), permRow.getExpressionInheritance(Permission.UPDATE));
            } else {
                role.clearExpression(entityDefn, Permission.UPDATE);
            }
            if(allowDelete != null && allowDelete) {
                role.setExpression(entityDefn, Permission.DELETE, permRow.getExpression(Permission.DELETE), permRow.getExpressionInheritance(Permission.DELETE));
            } else {
                role.clearExpression(entityDefn, Permission.DELETE);
            }

            // Actions follow read access. With read on, action grants and expressions are
            // rewritten only if the row reports that its actions were edited, so other rows keep
            // their stored action settings. With read off, every action is denied.
            if(allowRead != null && allowRead) {
                if(permRow.actionsEdited()) {
                    for(ActionDefinition actionDefn : entityDefn.getActions()) {
                        Boolean granted = permRow.isGranted(actionDefn);
                        role.setPermission(actionDefn, granted);
                        role.setExpression(actionDefn, permRow.getExpression(actionDefn), permRow.getExpressionInheritance(actionDefn));
                    }
                }
            } else {
                for(ActionDefinition actionDefn : entityDefn.getActions()) {
                    role.setPermission(actionDefn, false);
                }
                for(ServiceDefinition svcDefn : entityDefn.getServices()) {
                    // Services that are flagged as create, update or delete are left unchanged,
                    // and only the other services are denied along with read.
                    if(!svcDefn.isCreate() && !svcDefn.isUpdate() && !svcDefn.isDelete()) {
                        role.setPermission(svcDefn, false);
                    }
                }
            }
        }
    }

    public void setData(FormData data) {
        super.setData(data);

        RoleDefinition role = (RoleDefinition) data;
        String name = role.getName();
        // The warning label is added only while getLeftComponents returns null. Once any left
        // component exists, a later setData call adds no second label.
        if(role.isInherited()) {
            Label label = new Label(WorkbenchMessages.CANNOT_CHANGE_INHERITED_CRUD_PERMISSION);
            label.addStyle(Style.BOLD);
            label.setColor(Color.RED);
            label.setEmphasized(true);
            if(getToolbar().getLeftComponents() == null) {
                getToolbar().addLeft(label);
            }
        }

        // The administrator role also loses the whole toolbar, which matches the nested module
        // form's refusal to edit it.
        if(RoleDefinition.ADMINISTRATOR_NAME.getId().equals(name)) {
            setToolbarVisible(false);
        }
    }
}
