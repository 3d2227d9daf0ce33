/*
 * Shows, inside a form, which attributes a service definition exposes, and rebuilds its content
 * each time the form's mode changes or its data is set. Only ServiceDefinition data produces
 * content. In view mode it lists the exposed attributes, or a message that any requested attribute
 * is returned, plus a hint to edit. In other modes it shows an add/remove editor seeded with the
 * current list, with that message above it when the list is empty. getValue reads the editor's
 * chosen attributes.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.ui.misc.AttributeTree;
import com.ibm.tenx.app.ui.misc.AttributesAddRemovePanel;
import com.ibm.tenx.app.ui.misc.DefaultAttributeFilter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.Form.FieldLayout;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Allows you to pick the attributes of a service that are exposed.
 */
class ExposedAttributesGroup
    extends FieldGroup
{
    /**
     * Non-null only after a refresh in a non-view mode with service data; getValue reads from it.
     */
    private ExposedAttributesAddRemovePanel _editor;

    ExposedAttributesGroup()
    {
        super(MetadataMessages.ATTRIBUTES_TO_EXPOSE, 1);
    }

    public void onModeChanged(
        FormEvent e)
    {
        refresh();
    }

    public void onDataSet(
        FormEvent e)
    {
        refresh();
    }

    /**
     * Wraps the editor's checked ValidationException in BaseRuntimeException, so callers need not
     * handle it.
     */
    Collection<Attribute> getValue()
    {
        try
        {
            return _editor.getValue();
        }
        catch (ValidationException e)
        {
            throw new BaseRuntimeException(e);
        }
    }

    /**
     * Either presents a view only view of the exposed attributes that you picked, or the editor that lets you pick them.
     */
    private void refresh()
    {
        // Clearing first keeps repeated refreshes from stacking fields.
        removeAllFields();
        _editor = null;

        // Any other data type leaves the group empty and the editor null.
        if (!(getForm().getData() instanceof ServiceDefinition))
        {
            return;
        }
        ServiceDefinition svcDefn = (ServiceDefinition) getForm().getData();
        List<Attribute> exposedAttributes = svcDefn.getExposedAttributes();
        if (getForm().getMode() == FormMode.VIEW)
        {
            // An empty list means any requested attribute; in view mode the hint to click edit is
            // appended.
            if (exposedAttributes.isEmpty())
            {
                Label l = new Label(
                    WorkbenchMessages.ANY_REQUESTED_ATTRIBUTE.translate()
                        + "  "
                        + WorkbenchMessages.CLICK_EDIT_TO_RESTRICT_ATTRIBUTES_EXPOSED.translate());
                l.addStyle(Style.FIELD_VIEWER);
                addField(null, l, FieldLayout.START_NEWLINE_AND_STRETCH, false);
            }
            else
            {
                // Each exposed attribute gets its own row, 5 apart.
                VerticalPanel vp = new VerticalPanel(5);
                for (Attribute attribute : exposedAttributes)
                {
                    vp.add(new ExposedAttributePanel(attribute));
                }
                addField(null, vp, FieldLayout.START_NEWLINE_AND_STRETCH, false);
            }
        }
        else
        {
            // In edit mode the empty-list message has no edit hint and gets a bottom margin before
            // the editor.
            if (exposedAttributes.isEmpty())
            {
                Label l = new Label(WorkbenchMessages.ANY_REQUESTED_ATTRIBUTE);
                l.addStyle(Style.FIELD_VIEWER);
                l.setMarginBottom(5);
                addField(null, l, FieldLayout.START_NEWLINE_AND_STRETCH, false);
            }
            // The editor starts with the current exposed list, so an empty list starts with
            // nothing chosen.
            _editor = new ExposedAttributesAddRemovePanel(svcDefn, exposedAttributes);
            addField(null, _editor, FieldLayout.START_NEWLINE_AND_STRETCH, false);
        }
    }

    /**
     * Allows you to pick the attributes you want to expose from a <code>OperationDefinition </code>.
     */
    private static final class ExposedAttributesAddRemovePanel
        extends AttributesAddRemovePanel
    {
        /**
         * Offers the entity's declared attributes on one side and the attributes to expose on the
         * other, laid out horizontally by label; reordering is enabled, so the chosen order is
         * kept.
         */
        private ExposedAttributesAddRemovePanel(OperationDefinition svcDefn, Collection<Attribute> attributes)
        {
            super(svcDefn.getEntityDefinition(), new DefaultAttributeFilter(), attributes, AttributeTree.Display.LABEL,
                MetadataMessages.DECLARED_ATTRIBUTES, MetadataMessages.ATTRIBUTES_TO_EXPOSE,
                Orientation.HORIZONTAL);
            setReorderable(true);
            // When anything is already chosen, the first item is preselected and the change is
            // fired explicitly so listeners see that selection.
            if (getSelected().getItemCount() > 0)
            {
                // select the first item
                List<Attribute> selectedItems = new ArrayList<Attribute>();
                selectedItems.add(getSelected().getItem(0));
                getSelected().setSelectedItems(selectedItems);
                getSelected().fireSelectionChanged();
            }
        }
    }

    /**
     * One view row: a grey right triangle, then "name (type name)", e.g. "total (Decimal)".
     */
    class ExposedAttributePanel
        extends HorizontalPanel
    {
        ExposedAttributePanel(Attribute attribute)
        {
            Icon icon = Icon.triangleRightGray();
            icon.setMarginRight(5);
            add(icon);
            Label l = new Label(attribute.getName() +
                " (" + attribute.getType().getName() + ")");
            add(l);
        }
    }
}
