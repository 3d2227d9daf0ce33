/*
 * Builds the constraints view for one attribute definition and writes the edits back to it on
 * save. The constructor lays out up to three groups. For non-boolean attributes these are a
 * default-validators flag, a checkbox list of the repository's non-default validators for the
 * attribute's type, and a table of attribute-specific validators. Then comes either a
 * boolean-mapping or constrained-values table, or only a label when another attribute constrains
 * this one. Widgets that are not built stay null, and save() uses those nulls to decide which
 * parts of the attribute it overwrites. Constrained values are edited through ConstrainedValueRow
 * widgets and rebuilt as fresh ConstrainedValue objects when read back.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DefaultComparator;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.ValidatorDefinition;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.objectmodel.operation.ServiceInputDefinitionForm;
import com.ibm.tenx.workbench.objectmodel.validator.ValidatorDefinitionTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttributeConstraintsForm extends Form
{
    /**
     * Used only to log a referenced validator that cannot be resolved while the form is built.
     */
    private static final Logger s_log = Logger.getLogger(AttributeConstraintsForm.class);

    private AttributeDefinition _attributeDefn;

    private BooleanField _applyDefaultValidators;
    private MultiSelectField<ValidatorDefinition> _systemValidators;
    private ValidatorDefinitionTable _attributeValidators;
    private ConstrainedValuesTable _constrainedValues;

    /**
     * When false, save() only updates the in-memory attribute and leaves committing to whoever
     * owns the enclosing work.
     */
    private boolean _commitWork;

    /**
     * The actions are passed straight to Form. readOnly decides whether the form and its tables
     * switch to edit mode and whether the tables offer add and remove actions.
     */
    protected AttributeConstraintsForm(AttributeDefinition attributeDefn, Actions actions, boolean commitWork, boolean readOnly)
    {
        super(FormStyle.PLAIN, actions);

        _attributeDefn = attributeDefn;
        _commitWork = commitWork;

        MetadataRepository repos = attributeDefn.getRepository();
        Type type = _attributeDefn.getType();

        // Boolean attributes get no validator groups, so all three validator widgets stay null for
        // them and save() leaves their validators and default-validators flag alone.
        if (!_attributeDefn.isBoolean())
        {
            addGroup(WorkbenchMessages.SYSTEM_VALIDATORS, 1);

            _applyDefaultValidators = (BooleanField)AttributeDefinition.APPLY_DEFAULT_VALIDATORS.createField(repos);

            // Collects the names of the default validators whose data type equals the attribute's
            // type, so the checkbox can show which validators it switches on.
            List<String> defaultValidatorNamesForType = new ArrayList<String>();
            for (ValidatorDefinition validatorDefn : repos.getValidators())
            {
                if (validatorDefn.getDataType().equals(type))
                {
                    if (validatorDefn.isDefault())
                    {
                        defaultValidatorNamesForType.add(validatorDefn.getName());
                    }
                }
            }

            // With no default validators for this type the checkbox is hidden, and save() then
            // skips writing the flag because it checks isVisible().
            if (defaultValidatorNamesForType.isEmpty())
            {
                _applyDefaultValidators.setVisible(false);
            }
            else
            {
                // Joins the sorted names with ", " and wraps them in parentheses, so defaults
                // named b and a show as "(a, b)" after the checkbox.
                StringBuffer sb = new StringBuffer();
                Collections.sort(defaultValidatorNamesForType);
                for (String name : defaultValidatorNamesForType)
                {
                    if (sb.length() > 0)
                    {
                        sb.append(", ");
                    }
                    sb.append(name);
                }
                _applyDefaultValidators.setEditorTrailer(new Label("(" + sb + ")"));
            }
            _applyDefaultValidators.setValue(attributeDefn.shouldApplyDefaultValidators());
            // The field is put in edit mode on its own, in addition to the form-wide setMode at
            // the end of the constructor.
            if (!readOnly)
            {
                _applyDefaultValidators.setMode(FormMode.EDIT);
            }
            addField(_applyDefaultValidators);

            _systemValidators = new MultiSelectField<ValidatorDefinition>(WorkbenchMessages.VALIDATORS, false, MultiSelectField.EditorType.CHECKBOX);
            _systemValidators.setViewerType(MultiSelectField.ViewerType.CHECKBOXES);
            _systemValidators.setShowSelectAll(false);
            _systemValidators.setNullText(UIMessages.NONE);

            List<ValidatorDefinition> systemValidators = new ArrayList<ValidatorDefinition>();
            // Only non-default validators of the same data type are offered here, because default
            // ones are governed by the flag above.
            for (ValidatorDefinition validatorDefn : repos.getValidators())
            {
                if (validatorDefn.getDataType().equals(type) && !validatorDefn.isDefault())
                {
                    systemValidators.add(validatorDefn);
                }
            }

            // With nothing to offer, a notice is added in place of the field, so the field is
            // never placed on the form.
            if (systemValidators.isEmpty())
            {
                Label l = new Label(WorkbenchMessages.NO_SYSTEM_VALIDATORS_HAVE_BEEN_DEFINED_FOR_X.args(type.getName()));
                l.setEmphasized(true);
                add(l);
            }
            else
            {
                Collections.sort(systemValidators, new DefaultComparator());

                int numValidators = systemValidators.size();
                // Computes the ceiling of numValidators / 4 for the checkbox grid: 10 validators
                // give 10 / 4 = 2, the remainder 2 adds one, so 3 is passed.
                int size = numValidators / 4;
                if (numValidators % 4 != 0)
                {
                    size++;
                }

                _systemValidators.setCheckBoxLayout(size, Grid.Orientation.DOWN_THEN_ACROSS);

                for (ValidatorDefinition validatorDefn : systemValidators)
                {
                    _systemValidators.addItem(validatorDefn);
                }

                List<ValidatorDefinition> selectedSystemValidators = new ArrayList<ValidatorDefinition>();
                // Pre-selects the system validators that the attribute already references. A
                // reference that cannot be resolved is logged and skipped, so one broken reference
                // does not stop the form from opening.
                for (ValidatorDefinition validatorDefn : _attributeDefn.getValidatorDefinitions())
                {
                    if (validatorDefn.isReference())
                    {
                        try
                        {
                            selectedSystemValidators.add(validatorDefn.getReferencedValidator());
                        }
                        catch (Throwable t)
                        {
                            s_log.error(t);
                        }
                    }
                }

                _systemValidators.setValue(selectedSystemValidators);
                addField(_systemValidators);
            }

            addGroup(WorkbenchMessages.ADDITIONAL_VALIDATORS, 1);
            _attributeValidators = new ValidatorDefinitionTable(_attributeDefn, readOnly);
            add(_attributeValidators);
        }

        if (_attributeDefn.isBoolean())
        {
            addGroup(WorkbenchMessages.BOOLEAN_MAPPINGS, 1);
        }
        else
        {
            addGroup(WorkbenchMessages.CONSTRAINED_VALUES, 1);
        }

        // An attribute constrained by another attribute shows only a notice. _constrainedValues
        // then stays null, so save() neither validates nor replaces its constrained values.
        if (attributeDefn.getConstrainedBy() != null)
        {
            Label  l = new Label(WorkbenchMessages.THIS_ATTRIBUTE_IS_CONSTRAINED_BY_X.args(attributeDefn.getConstrainedBy().getName()));
            l.setEmphasized(true);
            l.addStyle(Style.SUBTLE_TEXT);
            add(l);
        }
        else
        {
            _constrainedValues = new ConstrainedValuesTable(_attributeDefn, readOnly);
            add(_constrainedValues);
        }

        if (!readOnly)
        {
            setMode(FormMode.EDIT);
        }
    }

    private ConstrainedValuesTable getConstrainedValuesTable()
    {
        return _constrainedValues;
    }

    @Override
    public void save() throws BaseException, ValidationException
    {
        // Validation runs before anything is written, so a missing code or display aborts the save
        // with the attribute still unchanged.
        if (_constrainedValues != null)
        {
            // Validate code and display
            _constrainedValues.validate();
        }

        // Apply default validators flag
        if (_applyDefaultValidators != null && _applyDefaultValidators.isVisible())
        {
            _attributeDefn.setValue(AttributeDefinition.APPLY_DEFAULT_VALIDATORS, _applyDefaultValidators.getValue());
        }

        // The new validator list puts the system-validator references first, followed by the rows
        // of the additional-validators table in table order.
        List<ValidatorDefinition> validators = new ArrayList<ValidatorDefinition>();

        // System validator references
        if (_systemValidators != null && _systemValidators.getValue() != null)
        {
            for (ValidatorDefinition validatorDefn : _systemValidators.getValue())
            {
                // Each selected system validator is stored as a fresh reference element that
                // carries only its name and the reference flag, with data type and type cleared.
                // The selected instance itself is not added.
                ValidatorDefinition reference = MetadataType.VALIDATOR.newInstance(_attributeDefn.getRepository());
                reference.setValue(ValidatorDefinition.DATA_TYPE, null);
                reference.setValue(ValidatorDefinition.NAME, validatorDefn.getName());
                reference.setValue(ValidatorDefinition.REFERENCE, true);
                reference.setValue(ValidatorDefinition.TYPE, null);
                validators.add(reference);
            }
        }

        // Attribute validators
        if (_attributeValidators != null)
        {
            for (TableRow row : _attributeValidators.getRows())
            {
                validators.add((ValidatorDefinition)row);
            }
        }

        // The list replaces the attribute's validators only when the validator table exists, that
        // is, only for non-boolean attributes.
        if (_attributeValidators != null)
        {
            _attributeDefn.setValidators(validators);
        }

        // Constrained values
        if (_constrainedValues != null)
        {
            _attributeDefn.setConstrainedValues(_constrainedValues.getConstrainedValues());
        }

        if (_commitWork)
        {
            _attributeDefn.commit();
        }
    }

    /**
     * Lists an attribute's constrained values, or its true/false code mappings when the type is
     * boolean. Each row is a ConstrainedValueRow whose editors are read back in
     * getConstrainedValues().
     */
    static final class ConstrainedValuesTable extends Table
    {
        private static final String CODE = "code";
        private static final String DISPLAY = "display";

        private MetadataRepository _repository;
        private Type _type;

        private ConstrainedValuesTable(AttributeDefinition attributeDefn, boolean readOnly)
        {
            super(readOnly ? Table.Actions.NONE : Table.Actions.DEFAULT, false);

            _repository = attributeDefn.getRepository();
            _type = attributeDefn.getType();

            setFetchOnDisplay(true);
            setNoRecordsFoundMode(NoRecordsFoundMode.DISPLAY_NO_RECORDS_FOUND);
            setPagingBarsVisible(false);
            setSelectionStyle(SelectionStyle.CHECKBOX);
            setPageSize(0);
            setPromptOnDelete(false);

            // Boolean types relabel the columns so each row maps a stored code to a boolean value
            // instead of a database value to display text.
            if (_type == SimpleType.BOOLEAN)
            {
                addColumn(CODE, WorkbenchMessages.CODE);
                addColumn(DISPLAY, WorkbenchMessages.BOOLEAN_VALUE);
            }
            else
            {
                addColumn(CODE, WorkbenchMessages.DATABASE_VALUE);
                addColumn(DISPLAY, WorkbenchMessages.DISPLAY);
            }

            if (readOnly)
            {
                setActionsVisible(false);
            }
            else
            {
                getCreateAction().setText(UIMessages.ADD);
                getDeleteAction().setText(UIMessages.REMOVE);
            }

            // For boolean attributes these track which of the two mappings already exist. Any
            // value that is not the true value counts as the false one.
            boolean falseAdded = false;
            boolean trueAdded = false;

            List<TableRow> rows = new ArrayList<TableRow>();
            for (ConstrainedValue constrainedValue : attributeDefn.getConstrainedValues())
            {
                rows.add(new ConstrainedValueRow(_type, constrainedValue, readOnly));

                if (attributeDefn.isBoolean())
                {
                    if (constrainedValue.isTrueValue())
                    {
                        trueAdded = true;
                    }
                    else
                    {
                        falseAdded = true;
                    }
                }
            }

            // Adds a placeholder row for each missing mapping, so a boolean attribute always lists
            // both a false and a true row, false first when both are added.
            if (attributeDefn.isBoolean())
            {
                if (!falseAdded)
                {
                    rows.add(new ConstrainedValueRow(_type, new ConstrainedValue(attributeDefn.getRepository(), "", "false"), readOnly));
                }

                if (!trueAdded)
                {
                    rows.add(new ConstrainedValueRow(_type, new ConstrainedValue(attributeDefn.getRepository(), "", "true"), readOnly));
                }
            }

            setRows(rows);
        }

        /**
         * Throws on the first row whose code or display text converts to null through
         * StringUtil.toString. save() calls it before changing the attribute.
         */
        private void validate() throws ValidationException
        {
            for (TableRow row : getRows())
            {
                ConstrainedValue cv = ((ConstrainedValueRow)row).getConstrainedValue();

                if (StringUtil.toString(cv.getCode()) == null || StringUtil.toString(cv.getDisplay(false)) == null)
                {
                    throw new ValidationException(WorkbenchMessages.ONE_OR_MORE_CONSTRAINED_VALUES_IS_MISSING_A_CODE_OR_DISPLAY_VALUE);
                }
            }
        }

        /**
         * Adds an empty editable row in place instead of opening a form. The null return reflects
         * that no separate editor is opened.
         */
        public Object create()
        {
            ConstrainedValue cv = MetadataType.CONSTRAINED_VALUE.newInstance(_repository);
            addRow(new ConstrainedValueRow(_type, cv, false));
            return null;
        }

        /**
         * Returns a new list with one freshly built ConstrainedValue per row, in row order. save()
         * passes it to setConstrainedValues.
         */
        private List<ConstrainedValue> getConstrainedValues()
        {
            List<ConstrainedValue> constrainedValues = new ArrayList<ConstrainedValue>();
            for (TableRow row : getRows())
            {
                ConstrainedValue cv = ((ConstrainedValueRow)row).getConstrainedValue();
                constrainedValues.add(cv);
            }
            return constrainedValues;
        }
    }

    /**
     * Holds the cell values for one constrained value. Read-only rows store the plain code and
     * display strings, while editable rows store a text box for the code and a text box or
     * true/false list box for the display.
     */
    private static final class ConstrainedValueRow extends DefaultTableRow
    {
        private MetadataRepository _repository;
        private HasValue<String> _code;
        private HasValue<String> _display;

        private ConstrainedValueRow(Type type, ConstrainedValue constrainedValue, boolean readOnly)
        {
            // The row key is the identity hash of the wrapped value object, converted to a string.
            super("" + System.identityHashCode(constrainedValue));

            _repository = constrainedValue.getRepository();

            if (readOnly)
            {
                if (constrainedValue != null)
                {
                    setValue(ConstrainedValuesTable.CODE, constrainedValue.getCode());
                    setValue(ConstrainedValuesTable.DISPLAY, constrainedValue.getDisplay(false));
                }
            }
            else
            {
                // The raw cast lets the text box be kept as a HasValue<String> for reading back in
                // getConstrainedValue().
                _code = (HasValue)new TextBox();
                setValue(ConstrainedValuesTable.CODE, _code);

                if (type == SimpleType.BOOLEAN)
                {
                    ListBox<String> lb = new ListBox<String>();
                    lb.addItem("false", CoreMessages.FALSE);
                    lb.addItem("true", CoreMessages.TRUE);
                    _display = lb;

                    if (constrainedValue != null)
                    {
                        _code.setValue(constrainedValue.getCode());
                        // Selects the list entry whose key is "true" or "false", matching the
                        // string form of isTrueValue().
                        lb.setValue("" + constrainedValue.isTrueValue());
                    }
                }
                else
                {
                    _display = (HasValue)new TextBox();

                    if (constrainedValue != null)
                    {
                        _code.setValue(constrainedValue.getCode());
                        _display.setValue(constrainedValue.getDisplay(false));
                    }
                }

                setValue(ConstrainedValuesTable.DISPLAY, _display);
            }
        }

        /**
         * Builds a new ConstrainedValue from the current editor contents rather than returning the
         * one the row was built from. For boolean rows the display is the "true" or "false" key
         * chosen in the list box. A ValidationException from the setters is rethrown unchecked.
         */
        private ConstrainedValue getConstrainedValue()
        {
            try
            {
                ConstrainedValue cv = MetadataType.CONSTRAINED_VALUE.newInstance(_repository);
                cv.setCode(StringUtil.toString(_code.getValue()));
                cv.setDisplay(StringUtil.toString(_display.getValue()));
                return cv;
            }
            catch (ValidationException e)
            {
                throw new BaseRuntimeException(e);
            }
        }
    }

    /**
     * Adds a bold red "not editable" label to the left of the action area when the attribute
     * belongs to an entity that has a source, or that overrides another entity without overriding
     * its class name. This is the same case in which AttributeDefinitionTable.create() refuses to
     * add attributes. Service input definition forms never get the label.
     */
    protected void determineIfSpecialLabelIsNeeded(Form form)
    {
        if (!(form instanceof ServiceInputDefinitionForm))
        {
            MetadataElement element = _attributeDefn.getParent();

            // if the parent of the attribute is an entity...
            if (element instanceof EntityDefinition)
            {
                EntityDefinition entity = (EntityDefinition) element;

                // ... and either we're editing a source, or we're editing an inherited entity that was not overridden, display label
                if (entity.getSource() != null || (entity.overrides() && !entity.isOverridden(EntityDefinition.CLASS_NAME)))
                {
                    Label label = new Label(MetadataMessages.ATTRIBUTE_NOT_EDITABLE);
                    label.addStyle(Style.BOLD);
                    label.setColor(Color.RED);
                    label.setEmphasized(true);

                    addActionLeft(label);
                }
            }
        }
    }
}
