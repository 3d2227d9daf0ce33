package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.util.Collection;

/**
 * Window for selecting/deselecting attributes.
 * 
 */
public class EditAttributesDialog extends Dialog {
    private AttributesAddRemovePanel _addRemovePanel;

    /**
     * Constructor
     * 
     * @param entityDefn entity definition
     * @param filter attribute filter
     * @param attributes the selected attributes
     */
    public EditAttributesDialog(EntityDefinition entityDefn, AttributeFilter filter, Collection<Attribute> attributes) {
        // Defaults to showing attributes by label.
        this(entityDefn, filter, attributes, AttributeTree.Display.LABEL);
    }

    /**
     * @param entityDefn entity definition
     * @param filter attribute filter
     * @param attributes the selected attributes
     * @param display how the attributes should be displayed
     */
    public EditAttributesDialog(EntityDefinition entityDefn, AttributeFilter filter, Collection<Attribute> attributes,
            AttributeTree.Display display) {
        // The dialog is 600 by 400 and has OK and Cancel buttons.
        super(AppMessages.SELECT_ATTRIBUTES, 600, 400, true, Buttons.OK_CANCEL);

        _addRemovePanel = new AttributesAddRemovePanel(entityDefn, filter, attributes, display);

        setContent(_addRemovePanel);
    }

    /**
     * @return the selected attributes
     */
    public Collection<Attribute> getAttributes() {
        // Reads the panel's current selection when called, so the caller should read it after the
        // dialog closes with OK.
        return _addRemovePanel.getSelectedItems();
    }
}
