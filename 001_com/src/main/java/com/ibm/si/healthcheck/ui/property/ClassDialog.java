/*
 * Prompt dialog that appends a new class entry to the comma-separated "classes" property of the
 * healthCheck property set, then refreshes the property table it was opened from.
 */
package com.ibm.si.healthcheck.ui.property;

import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.window.PromptDialog;
import com.sterlingcommerce.woodstock.util.frame.Manager;

public class ClassDialog extends PromptDialog
    {

    private static final long serialVersionUID = 1L;
    PropertyTable propTable;

    public ClassDialog(PropertyTable pt)
        {
        super("Add a Class", createFields());
        this.propTable = pt;
        }

    @Override
    protected void doOkay()
        {
        // The required class is checked before anything is written; the dialog stays open.
        if (!isValid()) return;
        // Entries have the form class:shortName:fileTag; for example, fields "a.B", "b" and "t"
        // give "a.B:b:t".
        String newClass = getString(0)+":"+getString(1)+":"+getString(2);
        String classes = Manager.getProperty("healthCheck", "classes");
        // A comma is added only when the list already holds something, so an empty property
        // becomes just the new entry.
        if(classes.length()>0) classes+=",";
        classes += newClass;
        Manager.setProperty("healthCheck", "classes", classes);
        propTable.Refresh();
        super.doOkay();
        }

    private static Field[] createFields()
        {
        // The order of these fields sets the indexes read in doOkay: 0 is the required class, and
        // 1 (short name) and 2 (file tag) are optional.
        Field[] fields = new Field[3];
        fields[0] =
                new StringField("Class", true, -1,
                        StringField.EditorType.TEXT_BOX);

        fields[1] =
                new StringField("Short Name", false, 32,
                        StringField.EditorType.TEXT_BOX);

        fields[2] =
                new StringField("File Tag", false, -1,
                        StringField.EditorType.TEXT_BOX);

        return fields;
        }

    }
