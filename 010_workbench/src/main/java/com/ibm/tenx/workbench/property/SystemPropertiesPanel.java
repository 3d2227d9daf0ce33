package com.ibm.tenx.workbench.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.ServiceProviderProperty;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Panel for editing the system properties.
 */
public class SystemPropertiesPanel extends VerticalPanel {

    private Integer _systemPropertyCount;
    private Form _form;

    public SystemPropertiesPanel() {
        refresh();
    }

    /** @throws ValidationException if the data entered by the user is invalid */
    public void save() throws ValidationException, BaseException {
        if (Workbench.isReadOnly()) {
            throw new BaseException(WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE);
        }
        _form.save();
    }

    void refresh() {
        // save the currently selected tab so that we can
        // restore it after we refresh
        String selectedTabLabel = null;
        // On the first call there is no form yet, so no tab selection is carried over.
        if (_form != null) {
            HasContent selectedTab = _form.getSelectedTab();
            if (selectedTab != null) {
                selectedTabLabel = selectedTab.getTitle();
            }
        }
        // load the preferences

        MetadataRepository repos = null;
        // Any failure here leaves repos null (or partly loaded) and falls back to the smaller form
        // built without a repository.
        try {
            repos = Workbench.getMetadataRepository();
            // we need to call this repeatedly because properties
            // will get added to the repository as they are loaded,
            // so we need to call it until we stop finding new ones
            int numProps = loadServiceProviders(repos);
            int numProps2 = loadServiceProviders(repos);
            // Loops until two passes see the same number of service provider properties; for
            // example counts 3, 5, 5 stop after the third pass.
            while (numProps != numProps2) {
                numProps = numProps2;
                numProps2 = loadServiceProviders(repos);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (repos == null) {
            _form = new SystemPropertiesForm(this);
            _form.setHeight(150);
        } else {
            _form = new SystemPropertiesForm(this, repos);
            _form.setHeight(600);
        }
        // restore the selected tab if possible
        if (selectedTabLabel != null) {
            Collection<HasContent> tabs = _form.getTabs();
            for (HasContent tab : tabs) {
                // Tabs are matched by title, so a tab that disappears or is renamed after the
                // refresh simply leaves the default selection.
                if (tab.getTitle().equals(selectedTabLabel)) {
                    _form.setSelectedTab(tab);
                    break;
                }
            }
        }
        // The old form is replaced only after the new one is fully built.
        removeAll();
        add(_form);
        int systemPropertyCount = MetadataProperty.getProperties(MetadataType.PROPERTIES).size();
        // The dialog is skipped on the first load (count still null), so it appears only when a
        // refresh finds a different number of properties.
        if (_systemPropertyCount != null && _systemPropertyCount != systemPropertyCount) {
            new MessageDialog(
                    WorkbenchMessages.NEW_PROPERTIES_LOADED,
                    WorkbenchMessages.NEW_PROPERTIES_LOADED_DESCRIPTION).setVisible(true);
        }
        _systemPropertyCount = systemPropertyCount;
    }

    /**
     * Returns the number of ServiceProviderProperty entries seen; loading each configured class
     * can register further properties as a side effect.
     */
    private int loadServiceProviders(MetadataRepository repos) throws BaseException {
        SystemProperties props = repos.getDefaultProperties();
        int numServiceProviderProps = 0;
        // iterate over a copy, since loading classes can add
        // new properties while we are iterating
        for (MetadataProperty<?> prop : new ArrayList<MetadataProperty<?>>(MetadataProperty
                .getProperties(MetadataType.PROPERTIES))) {
            if (prop instanceof ServiceProviderProperty) {
                numServiceProviderProps++;
                try {
                    // The stored class name wins; the property's default is used when nothing is
                    // stored.
                    String className = props.getString(prop.getName(), (String) prop.getDefault(repos));
                    // Only loading matters here; the class is never instantiated.
                    Class.forName(className);
                } catch (Throwable t) {
                    // an error here can mean a lot of
                    // things...missing jars, platform
                    // specific features, etc..
                }
            }
        }
        return numServiceProviderProps;
    }
}
