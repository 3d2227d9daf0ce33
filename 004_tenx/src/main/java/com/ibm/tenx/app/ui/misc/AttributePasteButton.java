/*
 * Adds a "..." button that opens a single-select AttributeSelectionDialog with the default filter
 * and, when a choice is confirmed, appends the chosen attribute's name in square brackets to the
 * text of a bound target. Each public constructor binds exactly one target, either a Field or a
 * TextComponent; doPaste reads and writes whichever is set, checking the TextComponent first.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.TextComponent;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

public class AttributePasteButton extends Button
{
    private Field<String> _field;
    private TextComponent _tc;
    private EntityDefinition _entityDefn;

    public AttributePasteButton(Field<String> field, EntityDefinition entityDefn)
    {
        this(entityDefn);
        _field = field;
    }

    public AttributePasteButton(TextComponent tc, EntityDefinition entityDefn)
    {
        this(entityDefn);
        _tc = tc;
    }

    /**
     * Shared setup for both public constructors, which bind their target after this returns.
     */
    private AttributePasteButton(EntityDefinition entityDefn)
    {
        super("...");

        _entityDefn = entityDefn;

        addActionListener(new ActionListener()
        {
            public void onActionPerformed(ActionEvent event)
            {
                doButtonClicked();
            }
        });
    }

    private void doButtonClicked()
    {
        AttributeSelectionDialog dialog = new AttributeSelectionDialog(_entityDefn, false, new DefaultAttributeFilter());

        dialog.addListener(new WindowListener()
        {
            @Override
            public void windowClosed(WindowEvent event)
            {
                if (!event.isCancelled())
                {
                    // The dialog is taken from the event source, which is assumed to be the dialog
                    // that fired the close.
                    AttributeSelectionDialog dialog = (AttributeSelectionDialog)event.getSource();
                    doPaste(dialog.getSelectedAttribute());
                }
            }
        });

        dialog.setVisible(true);
    }

    private void doPaste(Attribute attribute)
    {
        String value = null;

        if (_tc != null)
        {
            value = _tc.getValue();
        }
        else
        {
            value = _field.getValue();
        }

        // Null text is treated as empty; for example, null with attribute "amount" becomes
        // "[amount]", and "Total " becomes "Total [amount]".
        if (value == null)
        {
            value = "";
        }

        // The reference is always appended at the end of the current text.
        value += '[' + attribute.getName() + ']';

        if (_tc != null)
        {
            _tc.setValue(value);
        }
        else
        {
            _field.setValue(value);
        }
    }
}
