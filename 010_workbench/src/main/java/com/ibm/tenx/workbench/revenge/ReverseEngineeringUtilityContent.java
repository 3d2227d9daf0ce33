/*
 * Reverse-engineers a database schema into table and entity metadata. Choosing a connection
 * profile fills the schema list from that database. Pressing the button runs the utility into a
 * new in-memory repository, shows its contents as results, and enables Save As. Save As goes
 * through a directory chooser and a warning dialog. It then copies only the table and entity files
 * from the last successful run into the chosen directory and resets the workbench repository. The
 * connections opened for the schema list and for a run are closed when each operation ends.
 */
package com.ibm.tenx.workbench.revenge;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.schema.ReverseEngineeringUtility;
import com.ibm.tenx.core.file.FileManager;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.action.ButtonBar;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.SelectFileDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

class ReverseEngineeringUtilityContent extends DockPanel {

    private Form _form;
    private SingleSelectField<ConnectionProfile> _conProfile;
    private SingleSelectField<String> _schema;
    private BooleanField _reverseRelationships;
    private ReverseEngineeringResults _results;
    private Button _saveAs;
    /**
     * This stays null until the first successful run. Save As is disabled until then, so doSave is
     * never reached through the button while it is null.
     */
    private IFile _tempRepository;

    /**
     * The workbench's current repository supplies only the connection profiles. A run never writes
     * into it; Save As writes files and then resets it.
     */
    ReverseEngineeringUtilityContent() {
        this(Workbench.getMetadataRepository());
    }

    ReverseEngineeringUtilityContent(MetadataRepository repository) {
        // top
        VerticalPanel top = new VerticalPanel();
        top.setFullWidth();
        Toolbar toolbar = new ButtonBar();
        Button reverseEngineer = new Button(WorkbenchMessages.REVERSE_ENGINEER);
        reverseEngineer.setPrimary(true);
        reverseEngineer.addActionListener(new ActionListener() {
            @Override
            public void onActionPerformed(ActionEvent e) {
                doReverseEngineer();
            }
        });
        toolbar.addRight(reverseEngineer);
        _saveAs = new Button(AppMessages.SAVE_AS.ellipsis());
        // Nothing exists to save before a run succeeds. doReverseEngineer enables the button after
        // storing the new temporary repository.
        _saveAs.setEnabled(false);
        _saveAs.addActionListener(new ActionListener() {
            @Override
            public void onActionPerformed(ActionEvent e) {
                doSaveAs();
            }
        });
        toolbar.addRight(_saveAs);

        top.add(toolbar);

        _form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
        _form.addGroup(null);
        _conProfile = new SingleSelectField<ConnectionProfile>(WorkbenchMessages.SELECT_CONNECTION_PROFILE, true);
        for (ConnectionProfile conProfile : repository.getConnectionProfiles()) {
            _conProfile.addItem(conProfile);
        }
        // Each profile change opens a connection to reload the schema list.
        _conProfile.addValueListener(new ValueListener() {
            @Override
            public void onValueChanged(ValueEvent e) {
                doConnectionProfileChanged();
            }
        });
        _form.addField(_conProfile);
        _schema = new SingleSelectField<String>(AppMessages.SCHEMA, false);
        _form.addField(_schema);
        _reverseRelationships = new BooleanField("Reverse-engineer Relationships");
        // Relationship detection is on by default; the user can clear it for slow databases.
        _reverseRelationships.setValue(true);
        _reverseRelationships.setDescription("By default, foreign keys are automatically detected and converted into one-to-many, many-to-one, and many-to-many relationships.  On some databases however, the performance of doing this can be extremely slow.  Oracle, in particular, can take up to 5 minutes per per table depending on the size of the schema.  Use this option to disable this feature.");
        _form.addField(_reverseRelationships);
        _form.setMode(FormMode.EDIT);

        top.add(_form);

        // bottom
        top.add(new Label(AppMessages.RESULTS, Style.FIELD_GROUP_TITLE));

        // add to dock panel
        top.setMargin(10);
        // The top area gets a fixed height of 175. The results panel is placed in the center later
        // by setCenter.
        setNorth(top, 175);
    }

    private void doSaveAs() {
        if (Workbench.isReadOnly()) {
            new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
            return;
        }
        // The chooser starts in the META-INF directory when it exists, otherwise in the user's
        // home directory.
        IFile dir = new DiskFile(WorkbenchProperties.getMetaInfDirectory());
        if (!dir.exists()) {
            dir = new DiskFile(System.getProperty("user.home"));
        }
        Dialog dialog = new SelectFileDialog(WorkbenchMessages.SAVE_METADATA,
                dir,
                SelectFileDialog.SelectionMode.DIRECTORY);
        dialog.addListener(new WindowListener() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (!e.isCancelled()) {
                    // The dialog is in DIRECTORY mode, so the selected file is the target
                    // directory.
                    IFile dir = ((SelectFileDialog) e.getSource()).getSelectedFile();
                    doSaveWarning(dir);
                }
            }
        });
        dialog.setVisible(true);
    }

    /**
     * dir is final so the anonymous listener can pass it on. The copy happens only if the warning
     * is confirmed.
     */
    private void doSaveWarning(final IFile dir) {
        MessageDialog dialog =
                new MessageDialog(AppMessages.WARNING,
                        AppMessages.CREATE_NEW_METADATA_REPOSITORY_WARNING,
                        Buttons.OK_CANCEL);
        dialog.addListener(new WindowListener() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (!e.isCancelled()) {
                    doSave(dir);
                }
            }
        });
        dialog.setVisible(true);
    }

    private void doSave(IFile dir) {
        // Copies from the latest successful run; only a successful run replaces _tempRepository.
        for (IFile f : _tempRepository.list()) {
            // only save entities and tables, not connection profiles, property groups, etc...
            if (MetadataType.TABLE.getFileNameRegex().matcher(f.getName()).matches() ||
                    MetadataType.ENTITY.getFileNameRegex().matcher(f.getName()).matches()) {
                try {
                    // If any copy fails, the error is shown and the loop stops. Files already
                    // copied stay in place, and the done dialog and repository reset are skipped.
                    IFile newFile = dir.create(f.getName());
                    String contents = FileUtil.getString(f);
                    FileUtil.write(newFile, contents, true);
                } catch (BaseException e) {
                    new ErrorDialog(e).setVisible(true);
                    return;
                }
            }
        }
        // The reset runs only after every matching file has been copied.
        new MessageDialog(UIMessages.DONE, UIMessages.DONE).setVisible(true);
        // have the default repository reload its metadata so that it is in sync with what we just saved
        Workbench.getMetadataRepository().reset();
    }

    private void doConnectionProfileChanged() {
        // The old schemas are cleared before the null check, so clearing the profile leaves an
        // empty schema list.
        _schema.removeAllItems();
        ConnectionProfile conProfile = _conProfile.getValue();
        if (conProfile == null) {
            return;
        }
        Connection con = null;
        try {
            con = conProfile.createConnection();
        } catch (BaseException e) {
            new ErrorDialog(e).setVisible(true);
            return;
        }
        try {
            DatabaseMetaData dmd = con.getMetaData();
            // getSchemas is the standard JDBC schema listing, whose TABLE_SCHEM column holds each
            // schema name.
            ResultSet rs = new ResultSet(dmd.getSchemas());
            int numSchemas = rs.getRowCount();
            for (int i = 0; i < numSchemas; i++) {
                _schema.addItem(rs.getRow(i).getString("TABLE_SCHEM"));
            }
            // This null selection is what doReverseEngineer later passes on as schemaPattern.
            _schema.setValue(null); // set the default to the 'all schemas' option
        } catch (SQLException e) {
            new ErrorDialog(e).setVisible(true);
            return;
        } finally {
            try {
                // Any SQLException during cleanup is swallowed, so only the outcome of the listing
                // itself is reported.
                con.setAutoCommit(true);
                con.close();
            } catch (SQLException e) {
            }
        }
    }

    private void doReverseEngineer() {
        // The run needs a configured default entity package that is a valid Java class name. Form
        // validation then checks the remaining fields before any connection opens.
        String rootPackage = WorkbenchProperties.getDefaultEntityPackage();
        if (rootPackage == null) {
            new MessageDialog(WorkbenchMessages.ERROR, WorkbenchMessages.DEFAULT_ENTITY_PACKAGE_HAS_NOT_BEEN_CONFIGURED).setVisible(true);
            return;
        }
        try {
            StringUtil.validateJavaClassName(rootPackage, AppMessages.PACKAGE_NAME.translate());
            _form.validate(_form.getData()); // make sure there are no validation errors with the rest
        } catch (ValidationException e) {
            new ErrorDialog(e).setVisible(true);
            return;
        }
        ConnectionProfile conProfile = _conProfile.getValue();
        String schemaPattern = _schema.getValue();
        boolean reverseRelationships = _reverseRelationships.getValue();
        Connection con = null;
        try {
            con = conProfile.createConnection();
        } catch (BaseException e) {
            new ErrorDialog(e).setVisible(true);
            return;
        }
        try {
            // Each run gets its own in-memory directory, named uniquely by the current time in
            // milliseconds, so runs never share files.
            IFile tempRepository = FileManager.getInstance().newMemoryDirectory("10x-revenge-" + System.currentTimeMillis());
            MetadataRepository temp = new MetadataRepository(tempRepository);
            ReverseEngineeringUtility util =
                    new ReverseEngineeringUtility(temp, con, schemaPattern, reverseRelationships);
            // The utility fills the temporary repository from the connection, placing generated
            // entities under rootPackage.
            util.execute(temp, rootPackage);
            // Any earlier results panel is detached before its replacement is placed in the
            // center.
            if (_results != null) {
                _results.removeFromParent();
            }
            _results = new ReverseEngineeringResults(temp);
            setCenter(_results);
            // The temporary repository is replaced only after execute and the results panel
            // succeed. A failed run leaves the previous run's repository and results in place for
            // Save As.
            _tempRepository = tempRepository;
            _saveAs.setEnabled(true);
            new MessageDialog(UIMessages.DONE, WorkbenchMessages.REVERSE_ENGINEERING_COMPLETE).setVisible(true);
        } catch (SQLException e) {
            new ErrorDialog(e).setVisible(true);
            return;
        } catch (BaseException e) {
            new ErrorDialog(e).setVisible(true);
            return;
        } finally {
            // The connection is closed whether the run succeeds or fails, and cleanup errors are
            // ignored.
            try {
                con.setAutoCommit(true);
                con.close();
            } catch (SQLException e) {
            }
        }
    }
}
