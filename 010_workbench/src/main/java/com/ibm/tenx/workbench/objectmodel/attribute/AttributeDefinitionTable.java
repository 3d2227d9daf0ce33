/*
 * Lists the attribute definitions of an entity, or a given set of attributes with an extra parent
 * column, and handles creating new ones. create() reads the entity from the enclosing form's data.
 * It opens an attribute form only when the entity has no source and either does not override
 * another entity or overrides its class name. Otherwise it shows ChangeInheritanceDialog, which
 * turns the entity into a subclass, commits it and then calls create() again. metadataCreated
 * keeps attributes declared by other entities out of the table.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.format.EnumFormat;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.util.List;

public class AttributeDefinitionTable extends MetadataTable<AttributeDefinition>
{
    public AttributeDefinitionTable(MetadataRepository repository)
    {
        this(repository, Actions.DEFAULT);
    }

    public AttributeDefinitionTable(MetadataRepository repository, Actions actions)
    {
        this(repository, actions, null);
    }

    /**
     * A non-null list switches the table to showing exactly those attributes, with an extra entity
     * column in front. A null list leaves the rows to MetadataTable.
     */
    public AttributeDefinitionTable(MetadataRepository repository, Actions actions, List<AttributeDefinition> attributes)
    {
        super(MetadataType.ATTRIBUTE, repository, EntityDefinition.ATTRIBUTES, actions);

        if (attributes != null)
        {
            addColumn("parent", WorkbenchMessages.ENTITY);
        }

        addColumn(AttributeDefinition.NAME, true);
        addColumn(AttributeDefinition.LABEL);
        addColumn(AttributeDefinition.DESCRIPTION);
        addColumn(AttributeDefinition.PART_OF_KEY);
        addColumn(AttributeDefinition.TYPE);
        addColumn(AttributeDefinition.MAPPING_TYPE);
        addColumn(AttributeDefinition.REQUIRED);
        addSource();
        addOverrides();

        getColumn(AttributeDefinition.MAPPING_TYPE).setFormat(new EnumFormat(MappingType.class));

        setOrderBy(AttributeDefinition.NAME);

        if (attributes != null)
        {
            setRows(attributes);
        }
    }

    @Override
    public Object getValue(TableRow row, TableColumn column)
    {
        AttributeDefinition attributeDefn = (AttributeDefinition)row;
        // Collection attributes get their element class appended to the type text, so a type shown
        // as V with element class Order becomes "V of Order", and "V of ?" when no element type is
        // set.
        Object value = super.getValue(row, column);
        if (column.getName().equals(AttributeDefinition.TYPE.getName()) && attributeDefn.isCollection())
        {
            if (attributeDefn.getElementType() != null)
            {
                value = value + " of " + attributeDefn.getElementType().getSimpleClassName();
            }
            else
            {
                value = value + " of ?";
            }
        }

        return value;
    }

    // Prevent users from creating an attribute directly on an inherited entity definition or on an
    // entity that has a source
    @Override
    public Object create()
    {
        // The table must sit in a form whose data is the owning EntityDefinition, because the cast
        // below relies on it.
        Form parentForm = getForm();
        EntityDefinition entityDefn = (EntityDefinition)parentForm.getData();
        if ((entityDefn.getSource() == null) && (!entityDefn.overrides() || entityDefn.isOverridden(EntityDefinition.CLASS_NAME)))
        {
            // The new attribute gets its parent set before the form opens. The form is returned
            // after the dialog is shown.
            AttributeDefinition attributeDefn = MetadataType.ATTRIBUTE.newInstance(getRepository());
            attributeDefn.setParent(entityDefn);

            Form form = new AttributeDefinitionForm(getRepository());
            form.setData(attributeDefn);
            form.setMode(FormMode.EDIT);

            FormDialog dialog = new FormDialog(form, true);
            dialog.setVisible(true);

            return form;
        }
        else
        {
            // If the current entity is inherited, display a change subclass dialog
            new ChangeInheritanceDialog(this, entityDefn).setVisible(true);
            return null;
        }
    }

    @Override
    protected MetadataForm createForm()
    {
        return new AttributeDefinitionForm(getRepository());
    }

    @Override
    public void metadataCreated(MetadataElement created)
    {
        // Only add attributes declared by the particular entity definition
        if (created instanceof AttributeDefinition)
        {
            AttributeDefinition attribute = (AttributeDefinition)created;
            Form parentForm = getForm();
            EntityDefinition entityDefn = (EntityDefinition)parentForm.getData();

            // An attribute whose declaring entity is not the entity being edited, such as one
            // declared elsewhere in the hierarchy, is dropped here. Any other kind of element is
            // passed on to MetadataTable.
            if (!ObjectUtil.equals(attribute.getDeclaredBy(), entityDefn))
            {
                return;
            }
        }

        super.metadataCreated(created);
    }

    /**
     * Asks for a new class name for an entity so that it can take attributes. The current class
     * name becomes the fixed superclass, and the entity is committed on OK.
     */
    private static final class ChangeInheritanceDialog extends Dialog
    {
        private AttributeDefinitionTable _table;
        private EntityDefinition _entityDefn;
        private StringField _className;
        private StringField _superclassName;

        private ChangeInheritanceDialog(AttributeDefinitionTable table, EntityDefinition entityDefn)
        {
            super(WorkbenchMessages.SUBCLASS_REQUIRED, 500, 275, true, Buttons.OK_CANCEL);

            _table = table;
            _entityDefn = entityDefn;

            VerticalPanel col = new VerticalPanel(20);

            Label l = new Label(WorkbenchMessages.IN_ORDER_TO_ADD_ATTRIBUTES_TO_AN_INHERITED_ENTITY);
            l.setWordWrap(true);
            col.add(l);

            Form form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
            form.addGroup(null, 1);

            _superclassName = (StringField)EntityDefinition.SUPERCLASS_NAME.createField(Workbench.getMetadataRepository());
            _superclassName.setLabel("Extends");
            _superclassName.setValue(entityDefn.getClassName());
            _superclassName.setEditable(false);
            form.addField(_superclassName);

            // Suggests the default entity package plus the entity's simple class name, so package
            // p and simple name Order give "p.Order".
            String suggestedClassName = WorkbenchProperties.getDefaultEntityPackage() + "." + entityDefn.getSimpleClassName();

            _className = (StringField)EntityDefinition.CLASS_NAME.createField(Workbench.getMetadataRepository());
            _className.setLabel("New Class Name");
            _className.setValue(suggestedClassName);
            form.addField(_className);

            form.setMode(FormMode.EDIT);
            col.add(form);

            setContent(col);
        }

        @Override
        protected void doOkay()
        {
            try
            {
                // A class name that fails field validation shows an error and leaves the dialog
                // open for correction.
                _className.validate();
            }
            catch (ValidationException e)
            {
                new ErrorDialog(e).setVisible(true);
                return;
            }

            // Only the package part may change: with simple name Order, "a.b.Order" passes and
            // "a.b.Item" is refused.
            if (!ClassUtil.getSimpleName((String)_className.getValue()).equals(_entityDefn.getSimpleClassName()))
            {
                new MessageDialog(UIMessages.ERROR, WorkbenchMessages.THE_SIMPLE_CLASS_NAME_OF_INHERITED_ENTITIES_MUST_REMAIN_THE_SAME).setVisible(true);
                return;
            }

            // Keep the entity's id unchanged across the class name and superclass name changes
            String id = _entityDefn.getId();

            _entityDefn.setClassName((String)_className.getValue());
            _entityDefn.setSuperclassName((String)_superclassName.getValue());

            _entityDefn.setId(id);

            try
            {
                // If the commit fails the error is shown and the dialog stays open. The table's
                // create() is then not retried.
                _entityDefn.commit();
            }
            catch (BaseException e)
            {
                new ErrorDialog(e).setVisible(true);
                return;
            }

            super.doOkay();
            // After a successful commit the entity now overrides its class name, so calling
            // create() again opens the attribute form and not this dialog, unless the entity has
            // a source, in which case this dialog would only be shown again.
            if (_entityDefn.getSource() == null)
            {
                _table.create();
            }
        }
    }
}
