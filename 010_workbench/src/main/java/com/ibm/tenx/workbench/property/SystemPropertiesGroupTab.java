/*
 * Builds one tab of the system-properties editor, whose form shows only the properties belonging
 * to a single group. The tab keeps the owning panel, repository and group and builds the form only
 * when createContent is called. The form picks the PROPERTIES-type properties of that group except
 * DEFAULT and NAME, sorts them, adds one field each, and fills them from the default properties.
 * Saving runs the base form save and then asks the owning panel to refresh, which rebuilds its
 * form.
 */
package com.ibm.tenx.workbench.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tab displaying options for a single system properties group.
 */
class SystemPropertiesGroupTab extends Tab {

    private SystemPropertiesPanel _parent;
    private MetadataRepository _repository;
    private Message _group;

    /**
     * The group message is both the tab title and the filter for which properties the form shows.
     */
    SystemPropertiesGroupTab(SystemPropertiesPanel parent, MetadataRepository repository, Message group) {
        super(group);
        _parent = parent;
        _repository = repository;
        _group = group;
    }

    @Override
    protected Component createContent() {
        return new SystemPropertiesGroupForm(_parent, _repository, _group);
    }

    private static final class SystemPropertiesGroupForm extends MetadataForm {

        private SystemPropertiesPanel _parent;

        SystemPropertiesGroupForm(SystemPropertiesPanel parent, MetadataRepository repository, Message group) {
            // In read-only mode the form gets no actions, so its values cannot be edited or saved
            // from here.
            super(repository, Form.FormStyle.PLAIN, Workbench.isReadOnly() ? Form.Actions.NONE : Form.Actions.EDIT);
            _parent = parent;
            List<MetadataProperty<?>> props = new ArrayList<MetadataProperty<?>>();
            for (MetadataProperty<?> prop : MetadataProperty.getProperties(MetadataType.PROPERTIES)) {
                // DEFAULT and NAME are left off every group form, even when their group matches.
                if (prop == SystemProperties.DEFAULT || prop == SystemProperties.NAME) {
                    continue;
                }
                if (ObjectUtil.equals(prop.getGroup(), group)) {
                    props.add(prop);
                }
            }
            // Sorting uses the properties' natural ordering, so field order does not depend on
            // registration order.
            Collections.sort(props);
            // A single field group, titled with the group name, holds all the fields that follow.
            addGroup(WorkbenchMessages.X_PROPERTIES.args(group), 1);
            for (MetadataProperty<?> prop : props) {
                if (prop.getGroup().equals(group)) {
                    Field<?> field = prop.createField(repository);
                    addField(prop.getName(), field);
                }
            }
            try {
                // The constructor cannot throw the checked BaseException, so a load failure is
                // rethrown wrapped in BaseRuntimeException.
                setData(Workbench.getMetadataRepository().getDefaultProperties());
            } catch (BaseException e) {
                throw new BaseRuntimeException(e);
            }
        }

        @Override
        protected void setData(String name, Field field, FormData data) {
            // A failure while setting one field's value is only printed, so it does not propagate
            // out of this method.
            try {
                field.setValue(data.getValue(name));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void save() throws BaseException, ValidationException {
            // The panel refresh comes after a successful base save. It rebuilds the form, keeps
            // the selected tab by matching its title, and shows a dialog if the number of system
            // properties changed.
            super.save();
            _parent.refresh();
        }
    }
}
