/*
 * Prompt dialog that adds or changes one property for each key prefix in the given list, with a
 * name, value and vendor tag field for each prefix. On OK, each entry is written into the Node
 * tree, saved through the current user's HealthCheckManager, and reflected in the PropertyTable. A
 * key that already has a row gets its value updated. For a new key, a PropertyRow is built for the
 * node that getNodeWithoutContentUp returns, and that row is inserted under its parent's row at
 * the position the tree expects.
 */
package com.ibm.si.healthcheck.ui.property;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ui.core.SIUser;
import com.ibm.si.healthcheck.ui.util.Node;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.PromptDialog;

import java.util.List;

public class CreateDialog extends PromptDialog 
{

    private static final long serialVersionUID = 1L;
    private static final String NAME = HealthCheckManager.getString("UI_NAME", "Name");
    private static final String VALUE = HealthCheckManager.getString("UI_VALUE", "Value");
    private static final String VENDOR_TAG = HealthCheckManager.getString("UI_VENDOR_TAG", "Vendor Tag");
    /**
     * These are key prefixes, one per field group; group i uses fields 3i, 3i+1 and 3i+2.
     */
    List<String> Keys;
    Node rootNode;
    PropertyTable propTable;
    /**
     * Taken from the current application's user when the dialog is built, so that user must be an
     * SIUser.
     */
    HealthCheckManager healthCheckManager = ((SIUser)Application.currentApplication().getUser()).getHealthCheckManager();

    public CreateDialog(Node root, List<String> keys, PropertyTable pt)
    {
        super("Add Property", createFields(keys));
        Keys = keys;
        rootNode = root;
        propTable = pt;
    }

    private static Field<?>[] createFields(List<String> keys)
    {
        // Three fields per key; with two keys, indexes 0-2 belong to the first key and 3-5 to the
        // second.
        Field<?>[] fields = new Field[3*keys.size()];
        for(int i=0;i<3*keys.size();i+=3)
        {

            fields[i] = new StringField(NAME, true, -1, StringField.EditorType.TEXT_BOX);
            fields[i+1] = new StringField(VALUE, true, -1, StringField.EditorType.TEXT_BOX);
            fields[i+2] = new StringField(VENDOR_TAG, false, -1, StringField.EditorType.TEXT_BOX);
        }

        return fields;
    }

    @Override
    protected void doOkay()
    {
        // The required fields are checked before anything is written; the dialog stays open.
        if (!isValid()) return;
        for(int i=0;i<Keys.size();i++)
        {
            String key = Keys.get(i);
            System.out.println("Old Key:"+key);
            // A prefix equal to the root's ID is replaced by the entered name; any other prefix
            // gets the name appended after a dot, so prefix "a.b" with name "c" gives "a.b.c".
            if (key.equals(rootNode.getID())) key=getString(3*i);
            else key+="."+getString(3*i);
            System.out.println("New Key:"+key);
            String value = getString(3*i+1);
            String vendorTag = getString(3*i+2);
            // A blank or missing vendor tag falls back to the root node's tag.
            if(vendorTag==null||vendorTag.equals("")) vendorTag=rootNode.getVendorTag();

            // The tree is updated before getNodeFromID below, which needs the node for key to
            // exist.
            rootNode.BuildTree(vendorTag, key, value);
            propTable.CleanRoot();

            healthCheckManager.setProperty(vendorTag,key,value);

            Node updatedNode = rootNode.getNodeFromID(key);
            // A node without a row is new to the table and needs a row built; otherwise only the
            // displayed value changes.
            if(!updatedNode.hasContent())
            {
                Node contentlessNode=updatedNode.getNodeWithoutContentUp();
                // Top-level nodes have no parent, so their rows go under the root node's row.
                Node parent=contentlessNode.getParent()==null?rootNode:contentlessNode.getParent();
                PropertyRow parentRow = (PropertyRow)parent.getContent();
                // The new row is not kept in a variable; the next lines read it back through
                // contentlessNode.getContent().
                new PropertyRow(contentlessNode,parentRow.getNameColumn(),parentRow.getValueColumn());
                int position = parent.getExpectedRowPosition(contentlessNode);
                parentRow.addChild((TableRow)contentlessNode.getContent(), position);
            } else {
                ((PropertyRow)updatedNode.getContent()).setComponentValue(value);
            }
        }
        propTable.CleanRoot();
        super.doOkay();
    }
}
