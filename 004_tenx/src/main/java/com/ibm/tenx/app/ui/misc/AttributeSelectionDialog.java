/*
 * Hosts an AttributeTree of an entity's attributes, shown with label and fully qualified name, and
 * re-validates the selection against an AttributeFilter on each change. The first rejected
 * attribute opens an ErrorDialog and stops further handling. In single-select mode only Cancel is
 * offered, and a valid selection closes the dialog at once through doOkay; in multi-select mode
 * the OK button is enabled only while the selection is non-empty. Callers read
 * getSelectedAttribute or getSelectedAttributes after the close.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.Collection;

public class AttributeSelectionDialog extends Dialog
{
    private AttributeTree _tree;
    private AttributeFilter _filter;

    public AttributeSelectionDialog(EntityDefinition entityDefn)
    {
        this(entityDefn, false);
    }

    public AttributeSelectionDialog(EntityDefinition entityDefn, boolean multipleSelect)
    {
        this(entityDefn, multipleSelect, new DefaultAttributeFilter());
    }

    public AttributeSelectionDialog(EntityDefinition entityDefn, boolean multipleSelect, AttributeFilter filter)
    {
        // An OK button exists only in multi-select mode; single selection confirms itself on
        // click.
        super(AppMessages.SELECT_ATTRIBUTE, 450, 450, true, multipleSelect ? Buttons.OK_CANCEL : Buttons.CANCEL);

        _filter = filter;

        _tree = new AttributeTree(entityDefn, _filter, AttributeTree.Display.LABEL_AND_FULLY_QUALIFIED_NAME, multipleSelect, AttributeTree.MultipleSelectionStyle.DEFAULT);

        _tree.addSelectionListener(new SelectionListener()
        {
            @Override
            public void onSelectionChanged(SelectionEvent e)
            {
                doSelectionChanged();
            }
        });

        setContent(_tree);

        if (multipleSelect)
        {
            // Starts disabled because nothing is selected yet.
            getOkayButton().setEnabled(false);
        }
    }

    public AttributeTree getTree()
    {
        return _tree;
    }

    /**
     * Validation runs over the whole selection before any closing or enabling happens, so one
     * rejected attribute leaves the dialog open and the OK button unchanged.
     */
    private void doSelectionChanged()
    {
        Collection<Attribute> attributes = getSelectedAttributes();

        for (Attribute attribute : attributes)
        {
            try
            {
                _filter.validate(attribute);
            }
            catch (ValidationException e)
            {
                new ErrorDialog(e).setVisible(true);
                return;
            }
        }

        if (!_tree.isMultipleSelect())
        {
            // A change that leaves nothing selected keeps the dialog open.
            if (getSelectedAttribute() != null)
            {
                doOkay();
            }
        }
        else
        {
            // Tracks the selection size, so for example clearing the last checked attribute
            // disables OK again.
            if (attributes.isEmpty())
            {
                getOkayButton().setEnabled(false);
            }
            else
            {
                getOkayButton().setEnabled(true);
            }
        }
    }

    public Attribute getSelectedAttribute()
    {
        return _tree.getSelectedAttribute();
    }

    public Collection<Attribute> getSelectedAttributes()
    {
        return _tree.getSelectedAttributes();
    }
}
