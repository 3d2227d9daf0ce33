/*
 * Provides the workbench form for editing a validator definition: its name, data type, kind
 * (custom class, expression or regular expression), error message, and lists of test values that
 * should pass or fail. Field listeners chain together. A data type change rebuilds the kind
 * choices, a kind change switches the visible fields and refreshes the test tables, and a name
 * change suggests an error message and a class name. Test rows check their values against a
 * `Validator` that `getValidator` builds from the current, unsaved field values and caches in
 * `_validator`; each change that affects validation clears that cache. When the form is opened for
 * an attribute, commit and delete act on the attribute's validator table instead of the
 * repository. Saving a custom validator writes a Java stub source file if none exists.
 */
package com.ibm.tenx.workbench.objectmodel.validator;

import static com.ibm.tenx.db.metadata.ValidatorDefinition.CLASS_NAME;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.DATA_TYPE;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.DEFAULT;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.DESCRIPTION;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.ERROR_MESSAGE;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.EXPRESSION;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.NAME;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.REGULAR_EXPRESSION;
import static com.ibm.tenx.db.metadata.ValidatorDefinition.TYPE;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.TestData;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.ValidatorDefinition;
import com.ibm.tenx.db.metadata.ValidatorType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.validator.RegularExpressionValidator;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.DateBox;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BigDecimalField;
import com.ibm.tenx.ui.form.field.DoubleField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.form.field.LongField;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Data passed to `setData`, and read back through `getData`, is cast to `ValidatorDefinition`
 * throughout.
 */
public class ValidatorDefinitionForm extends MetadataForm
{
    /**
     * Set only by the attribute constructor; `commit` and `deletePrompt` add rows to it and remove
     * rows from it while `_attributeDefn` is set.
     */
    private ValidatorDefinitionTable _table;
    /**
     * Null when the form is built from a repository alone; when set, the data type is locked to
     * the attribute's type, and commit and delete work on `_table`.
     */
    private AttributeDefinition _attributeDefn;
    /**
     * Shown only for EXPRESSION and REGULAR_EXPRESSION; `doTypeChanged` hides it for CUSTOM, as it
     * does the negative group.
     */
    private FieldGroup _positiveTestsGroup;
    private TestDataTable _positiveTests;
    private FieldGroup _negativeTestsGroup;
    private TestDataTable _negativeTests;
    /**
     * Lazily built by `getValidator`. Cleared by regular expression, data type and type changes
     * and by `setData`, so test rows never check against stale settings.
     */
    private Validator _validator;

    public ValidatorDefinitionForm(ValidatorDefinitionTable table, AttributeDefinition attributeDefn, boolean readOnly)
    {
        // Delegating first means every field, listener and test table exists before the
        // attribute-specific settings below are applied.
        this(attributeDefn.getRepository());
        _table = table;
        _attributeDefn = attributeDefn;
        if (readOnly)
        {
            setToolbarVisible(false);
        }
        else
        {
            getSaveAction().setDisplayAcknowledgement(false);
        }
        // The apply-by-default option is hidden whenever the form edits a validator belonging to
        // an attribute.
        getField(DEFAULT).setVisible(false);
    }

    public ValidatorDefinitionForm(final MetadataRepository repository)
    {
        super(repository);

        // Field values are applied to the data even from read-only fields, such as a data type
        // fixed by the attribute or a type locked to CUSTOM.
        setApplyChangesFromReadOnlyFields(true);
        setPreferredHeight(650);

        addGroup(UIMessages.GENERAL);
        addField(NAME);
        // The data type field is created here so a listener can be attached before it is added.
        // `true` keeps the values already typed into the test tables when their rows are rebuilt.
        Field<Type> dataType = DATA_TYPE.createField(repository);
        dataType.addValueListener(new ValueListener()
        {
            @Override
            public void onValueChanged(ValueEvent e)
            {
                doDataTypeChanged(true);
            }
        });
        addField(DATA_TYPE, dataType);
        addField(TYPE);
        addField(DEFAULT);
        addField(DESCRIPTION);
        addField(CLASS_NAME, Form.FieldLayout.START_NEWLINE_AND_STRETCH);
        addField(REGULAR_EXPRESSION, Form.FieldLayout.START_NEWLINE_AND_STRETCH);
        getField(REGULAR_EXPRESSION).addValueListener(new ValueListener()
        {
            @Override
            public void onValueChanged(ValueEvent e)
            {
                doRegularExpressionChanged();
            }
        });

        // A type change can switch the validator between class, expression and pattern. Rows are
        // rebuilt with their current values kept, so each one is checked again under the new type.
        getField(TYPE).addValueListener(new ValueListener()
        {
            @Override
            public void onValueChanged(ValueEvent e)
            {
                doTypeChanged();
                _positiveTests.refresh(true);
                _negativeTests.refresh(true);
            }
        });

        Field<?> name = getField(NAME);
        // Immediate mode lets the suggested error message and class name follow each edit of the
        // name.
        name.setValueChangedMode(ValueChangedMode.IMMEDIATE);
        name.addValueListener(new ValueListener()
        {
            @Override
            public void onValueChanged(ValueEvent e)
            {
                doNameChanged();
            }
        });

        addField(ERROR_MESSAGE);
        // The placeholder uses the same quoted "{0}" pattern that `doNameChanged` puts into
        // suggested messages.
        getField(ERROR_MESSAGE).setPlaceholder("\"{0}\" is not a valid {1}.");
        ((StringField)getField(ERROR_MESSAGE)).setLength(200);

        // Each test table sits in its own one-column group, so `doTypeChanged` can hide the table
        // together with its heading.
        _positiveTestsGroup = addGroup(MetadataMessages.POSITIVE_TESTS, 1);
        // `true` marks the positive table; `refresh(false)` then loads it from `getPositiveTests`
        // rather than `getNegativeTests`.
        _positiveTests = new TestDataTable(this, true);
        add(_positiveTests);

        _negativeTestsGroup = addGroup(MetadataMessages.NEGATIVE_TESTS, 1);
        _negativeTests = new TestDataTable(this, false);
        add(_negativeTests);
    }

    private void doNameChanged()
    {
        // Suggestions are made only while the data is not saved, so a saved definition's message
        // and class name are never overwritten. While unsaved, each name edit replaces whatever
        // error message was typed.
        if (getData().getFormDataState() != FormDataState.SAVED)
        {
            String name = getValue(NAME);
            if (name != null)
            {
                // For example, the name "Zip Code" yields the message "\"{0}\" is not a valid zip
                // code.".
                String suggestion = "\"{0}\" is not a valid " + name.toLowerCase() + ".";
                getField(ERROR_MESSAGE).setValue(suggestion);
            }

            if (getValue(TYPE) == ValidatorType.CUSTOM)
            {
                suggestClassName();
            }
        }
    }

    private void suggestClassName()
    {
        // Builds the class name in a "validator" package that is a sibling of the default entity
        // package. For example, package "a.b.model" and a Java identifier of "ZipCode" give
        // "a.b.validator.ZipCodeValidator". A package without a dot, or a null name, leaves
        // CLASS_NAME unchanged.
        String name = getValue(NAME);
        if (name != null)
        {
            String packageName = WorkbenchProperties.getDefaultEntityPackage();
            int index = packageName.lastIndexOf(".");
            if (index != -1)
            {
                String parentPkg = packageName.substring(0, index) + ".validator";
                String simpleClassName = StringUtil.createJavaIdentifier(name, true);
                String className = parentPkg + "." + simpleClassName + "Validator";
                setValue(CLASS_NAME, className);
            }
        }
    }

    /**
     * Only the cache is dropped. Existing rows are rechecked in place without being rebuilt,
     * because the data type and editors are unchanged.
     */
    private void doRegularExpressionChanged()
    {
        _validator = null;
        _positiveTests.validate();
        _negativeTests.validate();
    }

    private Type getDataType()
    {
        return getValue(DATA_TYPE);
    }

    private Validator getValidator() throws BaseException
    {
        // Form validation runs first, so invalid input, such as a bad pattern, fails here and the
        // test row displays that failure instead of a result.
        if (_validator == null)
        {
            validate();

            // The current field values are copied into a throwaway definition from the repository.
            // Unsaved edits can then be tested without touching the form's own data object.
            ValidatorDefinition temp = (ValidatorDefinition)MetadataType.VALIDATOR.newInstance(getRepository());
            temp.setValue(CLASS_NAME, getValue(CLASS_NAME));
            temp.setValue(DATA_TYPE, getValue(DATA_TYPE));
            temp.setValue(DESCRIPTION, getValue(DESCRIPTION));
            temp.setValue(ERROR_MESSAGE, getValue(ERROR_MESSAGE));
            temp.setValue(EXPRESSION, getValue(EXPRESSION));
            temp.setValue(NAME, getValue(NAME));
            temp.setValue(REGULAR_EXPRESSION, getValue(REGULAR_EXPRESSION));
            temp.setValue(TYPE, getValue(TYPE));

            _validator = temp.createValidator();
        }
        return _validator;
    }

    /**
     * Rebuilds the type choices from the data type. STRING offers CUSTOM and REGULAR_EXPRESSION
     * and keeps the previous choice. Any other type offers only CUSTOM, selects it and locks the
     * field. No data type locks the field with no choices. EXPRESSION is never offered here.
     */
    private void doDataTypeChanged(boolean refreshTestData)
    {
        _validator = null;

        SingleSelectField<ValidatorType> typeField = (SingleSelectField<ValidatorType>)getField(TYPE);
        // The current type is read before the items are removed, so it can be restored for STRING.
        ValidatorType type = typeField.getValue();
        typeField.removeAllItems();

        Type dataType = getValue(DATA_TYPE);
        if (dataType != null)
        {
            // The plural goes into the default option's description. For example, a class name
            // ending in "Integer" gives "Integers".
            String pluralDataType = ClassUtil.getSimpleName(dataType.getClassName()) + "s";
            getField(DEFAULT).setDescription(MetadataMessages.APPLY_THIS_VALIDATOR_TO_ALL_X_BY_DEFAULT.args(pluralDataType));
            if (dataType == SimpleType.STRING)
            {
                typeField.addItem(ValidatorType.CUSTOM, MetadataMessages.CUSTOM);
                typeField.addItem(ValidatorType.REGULAR_EXPRESSION, MetadataMessages.REGULAR_EXPRESSION);
                typeField.setValue(type);
                typeField.setEditable(true);
            }
            else
            {
                typeField.addItem(ValidatorType.CUSTOM, MetadataMessages.CUSTOM);
                typeField.setValue(ValidatorType.CUSTOM);
                typeField.setEditable(false);
            }
        }
        else
        {
            typeField.setEditable(false);
        }

        // `setData` passes `false` because it reloads both tables from the definition afterwards.
        if (refreshTestData)
        {
            _positiveTests.refresh(true);
            _negativeTests.refresh(true);
        }
    }

    private void doTypeChanged()
    {
        _validator = null;

        // The first switch sets which fields and test groups are visible for the chosen type; the
        // second decides whether the data type may be changed.
        switch ((ValidatorType)getValue(TYPE))
        {
            case CUSTOM:
            {
                getField(CLASS_NAME).setVisible(true);
                getField(REGULAR_EXPRESSION).setVisible(false);
                _positiveTestsGroup.setVisible(false);
                _negativeTestsGroup.setVisible(false);

                // A class name is suggested only when none exists, so switching back to CUSTOM
                // never replaces an entered class name.
                if (getValue(CLASS_NAME) == null)
                {
                    suggestClassName();
                }

                break;
            }
            case EXPRESSION:
            {
                getField(CLASS_NAME).setVisible(false);
                getField(REGULAR_EXPRESSION).setVisible(false);
                _positiveTestsGroup.setVisible(true);
                _negativeTestsGroup.setVisible(true);
                break;
            }
            case REGULAR_EXPRESSION:
            {
                getField(CLASS_NAME).setVisible(false);
                getField(REGULAR_EXPRESSION).setVisible(true);
                _positiveTestsGroup.setVisible(true);
                _negativeTestsGroup.setVisible(true);
                break;
            }
            default:
            {
                throw new BaseRuntimeException();
            }
        }

        Field<Type> dataType = getField(DATA_TYPE);
        switch ((ValidatorType)getValue(TYPE))
        {
            case CUSTOM:
            case EXPRESSION:
            {
                // The data type becomes editable only outside an attribute; for an attribute,
                // `setData` has locked it to the attribute's type.
                if (_attributeDefn == null)
                {
                    dataType.setEditable(true);
                }
                break;
            }
            case REGULAR_EXPRESSION:
                // A regular expression validates text, so the data type is forced to STRING and
                // locked.
                dataType.setValue(SimpleType.STRING);
                dataType.setEditable(false);
                break;
            default:
            {
                throw new BaseRuntimeException();
            }
        }
    }

    @Override
    public void setData(final FormData data)
    {
        ValidatorDefinition validatorDefn = (ValidatorDefinition)data;

        // For a new validator under an attribute, the data type is set on the data before the base
        // class loads the fields, so the DATA_TYPE field starts with the attribute's type.
        if (validatorDefn.getMetadataState() != MetadataState.SAVED && _attributeDefn != null)
        {
            // use data type of parent attribute
            validatorDefn.setValue(DATA_TYPE, _attributeDefn.getType());
        }

        super.setData(data);

        // The NAME field is set editable again in the other branch because the form may be reused
        // for another definition after a system-defined one.
        if (validatorDefn.getMetadataState() == MetadataState.SAVED && validatorDefn.isSystemDefined())
        {
            // system defined validators cannot be renamed
            getField(NAME).setEditable(false);
        }
        else
        {
            getField(NAME).setEditable(true);
        }

        if (_attributeDefn != null)
        {
            // The data type is set on the field as well and locked, even for saved definitions.
            setValue(DATA_TYPE, _attributeDefn.getType());
            getField(DATA_TYPE).setEditable(false);
        }

        // The order matters. The type choices depend on the data type, and field visibility
        // depends on the type chosen from those choices.
        doNameChanged();
        doDataTypeChanged(false);
        doTypeChanged();

        // The cache is dropped again before the tables reload, so rows are checked against the
        // newly loaded values.
        _validator = null;
        _positiveTests.refresh(false);
        _negativeTests.refresh(false);
    }

    @Override
    public void setMode(FormMode mode)
    {
        // Rows are rebuilt because a row gets an editor only in EDIT mode, and the table toolbar
        // follows the mode. Reloading from the definition discards test edits not yet applied.
        super.setMode(mode);

        _positiveTests.refresh(false);
        _negativeTests.refresh(false);
    }

    @Override
    public void validate(final FormData data) throws ValidationException
    {
        super.validate(data);

        // Only REGULAR_EXPRESSION adds a check beyond the base validation. An unknown type throws.
        switch ((ValidatorType)getValue(TYPE))
        {
            case CUSTOM:
            {
                break;
            }
            case EXPRESSION:
            {
                break;
            }
            case REGULAR_EXPRESSION:
            {
                validateRegularExpression();
                break;
            }
            default:
            {
                throw new BaseRuntimeException();
            }
        }
    }

    @Override
    public void applyChanges(final FormData data) throws FormException, ValidationException
    {
        // After the base class copies the fields, values belonging to the other types are cleared,
        // so only one implementation is stored. For example, switching from REGULAR_EXPRESSION to
        // CUSTOM leaves the pattern null.
        super.applyChanges(data);

        ValidatorDefinition validatorDefn = (ValidatorDefinition)data;
        switch ((ValidatorType)getValue(TYPE))
        {
            case CUSTOM:
            {
                validatorDefn.setValue(EXPRESSION, null);
                validatorDefn.setValue(REGULAR_EXPRESSION, null);
                break;
            }
            case EXPRESSION:
            {
                validatorDefn.setValue(CLASS_NAME, null);
                validatorDefn.setValue(REGULAR_EXPRESSION, null);
                break;
            }
            case REGULAR_EXPRESSION:
            {
                validatorDefn.setValue(CLASS_NAME, null);
                validatorDefn.setValue(EXPRESSION, null);
                break;
            }
            default:
            {
                throw new BaseRuntimeException();
            }
        }

        // The test lists are rebuilt from the table rows; rows with no value are dropped.
        validatorDefn.setPositiveTests(_positiveTests.getTestData());
        validatorDefn.setNegativeTests(_negativeTests.getTestData());
    }

    @Override
    public void save() throws BaseException, ValidationException
    {
        super.save();

        ValidatorDefinition validatorDefn = (ValidatorDefinition)getData();
        if (_attributeDefn != null)
        {
            // The parent is set after the base save and before code generation. The generated
            // DEFINITION lookup and imports depend on it.
            validatorDefn.setParent(_attributeDefn);
        }

        generateImplementation(validatorDefn);
    }

    /**
     * Writes a Java stub for a CUSTOM validator under the source directory. For example,
     * "a.b.validator.ZipValidator" goes to <src>/a/b/validator/ZipValidator.java. Nothing is
     * written for other types, without a source directory, without a class name, or when the file
     * already exists. A write failure is shown in a dialog and not thrown.
     */
    private static void generateImplementation(ValidatorDefinition validatorDefn)
    {
        if (validatorDefn.getType() != ValidatorType.CUSTOM)
        {
            // can only generate implementation for custom validators
            return;
        }

        if (WorkbenchProperties.getSourceDirectory() == null)
        {
            // no source directory, don't generate
            return;
        }

        File srcDir = new File(WorkbenchProperties.getSourceDirectory());
        String className = validatorDefn.getClassName();
        if (className == null)
        {
            return;
        }

        // The dotted class name maps to a path under the source directory, for example "a.b.V"
        // becomes "a/b/V.java".
        File f = new File(srcDir, className.replace('.', '/') + ".java");
        if (f.exists())
        {
            // implementation already exists, don't overwrite it
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
        sb.append("package " + ClassUtil.getPackageName(className) + ";\n");
        sb.append("\n");

        // The LinkedHashSet drops duplicate imports, and the copied list is sorted so the
        // generated imports come out in alphabetical order.
        Set<String> imports = new LinkedHashSet<String>();
        // A validator under an attribute imports the declaring entity class for its DEFINITION
        // lookup; any other validator imports MetadataManager.
        if (validatorDefn.getParent() instanceof AttributeDefinition)
        {
            AttributeDefinition attributeDefn = (AttributeDefinition)validatorDefn.getParent();
            imports.add(attributeDefn.getDeclaredBy().getClassName());
        }
        else
        {
            imports.add(MetadataManager.class.getName());
        }
        imports.add(Validator.class.getName());
        imports.add(ValidatorDefinition.class.getName());
        imports.add(ValidationException.class.getName());

        // Only qualified type names, those containing a dot, are imported.
        if (validatorDefn.getDataType().getClassName().indexOf(".") != -1)
        {
            imports.add(validatorDefn.getDataType().getClassName());
        }

        List<String> importList = new ArrayList<String>(imports);
        Collections.sort(importList);
        for (String importedClassName : importList)
        {
            sb.append("import " + importedClassName + ";\n");
        }

        // The simple type name is used for the generated `instanceof` test, the cast and the typed
        // overload.
        String simpleDataTypeClassName = ClassUtil.getSimpleName(validatorDefn.getDataType().getClassName());

        sb.append("\n");
        sb.append("/**\n");
        sb.append(" * " + ClassUtil.getSimpleName(className) + "\n");
        sb.append(" * \n");
        sb.append(" * @author " + Workbench.getCodeGenerationAuthor() + "\n");
        sb.append(" */\n");
        sb.append("public class " + ClassUtil.getSimpleName(className) + " extends " + Object.class.getSimpleName() + " implements "
            + Validator.class.getSimpleName() + "\n");
        sb.append("{\n");
        sb.append("    private static final " + ValidatorDefinition.class.getSimpleName() + " DEFINITION = ");
        // For an attribute, DEFINITION reads `<Entity>.<CONSTANT>.getValidatorDefinition(name)`;
        // otherwise it looks the validator up by name through `MetadataManager.getInstance()`.
        if (validatorDefn.getParent() instanceof AttributeDefinition)
        {
            AttributeDefinition attributeDefn = (AttributeDefinition)validatorDefn.getParent();
            sb.append(attributeDefn.getDeclaredBy().getSimpleClassName() + "." + attributeDefn.getConstantName()
                + ".getValidatorDefinition(\"" + validatorDefn.getName() + "\");\n");
        }
        else
        {
            sb.append(MetadataManager.class.getSimpleName() + ".getInstance().getValidator(\"" + validatorDefn.getName() + "\");\n");
        }
        sb.append("\n");
        sb.append("    public " + ClassUtil.getSimpleName(className) + "()\n");
        sb.append("    {\n");
        sb.append("        super();\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    @Override\n");
        // The generated entry point accepts null, passes a value of the data type to the typed
        // overload and rejects any other class with `IllegalArgumentException`.
        sb.append("    public void validate(Object value, Object attributeNameOrLabel) throws " + ValidationException.class.getSimpleName()
            + "\n");
        sb.append("    {\n");
        sb.append("        if (value == null)\n");
        sb.append("        {\n");
        sb.append("            return;\n");
        sb.append("        }\n");
        sb.append("        else if (value instanceof " + simpleDataTypeClassName + ")\n");
        sb.append("        {\n");
        sb.append("            validate((" + simpleDataTypeClassName + ") value, attributeNameOrLabel);\n");
        sb.append("        }\n");
        sb.append("        else\n");
        sb.append("        {\n");
        // The escaped quotes put the validator name in quotes inside the generated string literal.
        // For name "Zip" and type String, the message reads Validator "Zip" received <class>,
        // expected String!
        sb.append("            throw new IllegalArgumentException(\"Validator \\\"" + validatorDefn.getName()
            + "\\\" received \" + value.getClass().getSimpleName() + \", expected " + simpleDataTypeClassName + "!\");\n");
        sb.append("        }\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    private void validate(" + simpleDataTypeClassName + " value, Object attributeNameOrLabel) throws "
            + ValidationException.class.getSimpleName() + "\n");
        sb.append("    {\n");
        // Until edited, the generated typed method rejects every value with the definition's error
        // message.
        sb.append("        // todo provide some implementation of this validator\n");
        sb.append("        throw new " + ValidationException.class.getSimpleName() + "(DEFINITION.getErrorMessage(value, attributeNameOrLabel));\n");
        sb.append("    }\n");
        sb.append("}");

        try
        {
            FileUtil.write(f, sb.toString(), true);
        }
        catch (BaseException e)
        {
            new ErrorDialog(e).setVisible(true);
        }
    }

    private void validateRegularExpression() throws ValidationException
    {
        // A RegularExpressionValidator is built only to see whether construction fails for this
        // pattern; its message is never shown.
        String regex = getValue(REGULAR_EXPRESSION);
        try
        {
            new RegularExpressionValidator(regex, new Message("Ignore"));
            getField(REGULAR_EXPRESSION).clearError();
        }
        catch (Throwable t)
        {
            // The failure is marked on the field for the user and rethrown, so form validation and
            // `getValidator` stop.
            getField(REGULAR_EXPRESSION).setError(t);
            throw new ValidationException(t);
        }
    }

    /**
     * When editing a validator of an attribute, the validator is added to the attribute's validator table (once) and the
     * form is closed instead of committing it.
     */
    @Override
    public void commit(final FormData data) throws BaseException
    {
        if (_attributeDefn != null)
        {
            ValidatorDefinition validatorDefn = (ValidatorDefinition)getData();
            boolean addToTable = true;
            // The scan keeps the definition from being added twice when the form is committed
            // again for a row already in the table.
            for (TableRow row : _table.getRows())
            {
                if (row.equals(validatorDefn))
                {
                    addToTable = false;
                    break;
                }
            }
            if (addToTable)
            {
                _table.addRow(validatorDefn);
            }
            // Under an attribute, nothing is committed to the repository here; the form only
            // updates the table and closes.
            close();
        }
        else
        {
            super.commit(data);
        }
    }

    @Override
    public void deletePrompt()
    {
        ValidatorDefinition validatorDefn = (ValidatorDefinition)getData();
        // Under an attribute, the row is removed at once without a prompt, and system-defined
        // validators are not checked.
        if (_attributeDefn != null)
        {
            _table.removeRow(validatorDefn);
            close();
        }
        else
        {
            // Global system-defined validators cannot be deleted; an error dialog is shown instead
            // of the prompt.
            if (validatorDefn.isSystemDefined())
            {
                new ErrorDialog(UIMessages.ERROR, WorkbenchMessages.X_IS_A_SYSTEM_DEFINED_VALIDATOR_AND_CANNOT_BE_DELETED.args(validatorDefn
                    .getName())).setVisible(true);
                return;
            }
            super.deletePrompt();
        }
    }

    /**
     * Lists test values of one polarity as TestDataTableRow rows, each with a value cell and a
     * result cell. The rows are rebuilt as a whole by `refresh`.
     */
    private static final class TestDataTable extends Table
    {
        private static final String TEST = "test";
        private static final String VALIDATES = "validates";

        private ValidatorDefinitionForm _form;
        private boolean _positiveTest;

        private TestDataTable(final ValidatorDefinitionForm form, boolean positiveTest)
        {
            super(Table.Actions.DEFAULT, false);

            _form = form;
            _positiveTest = positiveTest;

            addStyle(Style.COMPACT);
            setToolbarVisible(false);
            setPagingBarsVisible(false);
            setPageSize(0);
            addColumn(TEST, MetadataMessages.TEST);
            addColumn(VALIDATES, MetadataMessages.VALIDATES);
            // The built-in create and delete actions are relabelled Add and Remove.
            getCreateAction().setText(UIMessages.ADD);
            getDeleteAction().setText(UIMessages.REMOVE);
        }

        @Override
        public Object create()
        {
            // A new empty test is wrapped in a row and added directly to the table.
            TestData testData = (TestData)MetadataType.TEST_DATA.newInstance(_form.getRepository());
            addRow(new TestDataTableRow(_form, testData));
            return null;
        }

        /**
         * Rechecks every row against the current validator, for example after the pattern changes.
         */
        private void validate()
        {
            for (TableRow row: getRows())
            {
                ((TestDataTableRow)row).validate();
            }
        }

        /**
         * Collects fresh TestData from each row's editor. Rows whose value is null are left out,
         * so blank rows are not saved.
         */
        private List<TestData> getTestData()
        {
            List<TestData> testData = new ArrayList<TestData>();
            for (TableRow row: getRows())
            {
                TestData td = ((TestDataTableRow)row).getTestData();
                if (td.getValue() != null)
                {
                    testData.add(td);
                }
            }
            return testData;
        }

        /**
         * With `preserveData`, values are taken from the current rows, so entered tests survive a
         * rebuild with new editors. Otherwise they are reloaded from the definition's saved
         * positive or negative list.
         */
        public void refresh(boolean preserveData)
        {
            List<TestData> testData = null;
            if (preserveData)
            {
                testData = getTestData();
            }
            else if (_positiveTest)
            {
                testData = ((ValidatorDefinition)_form.getData()).getPositiveTests();
            }
            else
            {
                testData = ((ValidatorDefinition)_form.getData()).getNegativeTests();
            }

            List<TableRow> rows = new ArrayList<TableRow>();
            for (TestData td: testData)
            {
                rows.add(new TestDataTableRow(_form, td));
            }
            setRows(rows);

            // The add/remove toolbar is shown only in EDIT mode, matching the rows, which have
            // editors only in that mode.
            setToolbarVisible(_form.getMode() == FormMode.EDIT);
        }
    }

    /**
     * In EDIT mode a row shows an editor matching the form's data type and rechecks its value on
     * each change; in other modes it shows the stored string.
     */
    private static final class TestDataTableRow extends DefaultTableRow implements ValueListener
    {
        private HasValue<?> _editor;
        private ValidatorDefinitionForm _form;

        private TestDataTableRow(final ValidatorDefinitionForm form, TestData testData)
        {
            // The row id comes from the identity hash of the test object, not its value, so tests
            // with equal values still get their own rows.
            super("" + System.identityHashCode(testData));

            _form = form;

            if (form.getMode() == FormMode.EDIT)
            {
                // Each supported SimpleType maps to an editor of that kind; any other or null data
                // type throws.
                Type type = form.getDataType();

                if (type == SimpleType.BIG_DECIMAL)
                {
                    _editor = (HasValue)new BigDecimalField();
                }
                else if (type == SimpleType.BOOLEAN)
                {
                    _editor = (HasValue)new CheckBox();
                }
                else if (type == SimpleType.DATE)
                {
                    _editor = (HasValue)new DateBox();
                }
                else if (type == SimpleType.DOUBLE)
                {
                    _editor = (HasValue)new DoubleField();
                }
                else if (type == SimpleType.INTEGER)
                {
                    _editor = (HasValue)new IntegerField();
                }
                else if (type == SimpleType.LONG)
                {
                    _editor = (HasValue)new LongField();
                }
                else if (type == SimpleType.STRING)
                {
                    _editor = (HasValue)new TextBox();
                }
                else
                {
                    throw new BaseRuntimeException();
                }

                // The stored string is converted with the data type. A failed conversion is
                // ignored, leaving the editor empty; for example, "abc" with INTEGER.
                String stringValue = testData.getValue();
                try
                {
                    ((HasValue)_editor).setValue(type.toValue(stringValue));
                }
                catch (Throwable e)
                {}

                setValue(TestDataTable.TEST, _editor);

                ((HasValueListeners)_editor).addValueListener(this);
            }
            else if (testData != null)
            {
                setValue(TestDataTable.TEST, testData.getValue());
            }

            // The check runs once on construction, so the result column is filled before any edit.
            validate();
        }

        private void validate()
        {
            // A pass shows a check icon. A ValidationException shows an error icon with its
            // message on hover. Any other failure shows an error message in the cell.
            Object validates = null;
            try
            {
                Object value = null;
                if (_editor != null)
                {
                    value = ((HasValue)_editor).getValue();
                }
                else
                {
                    value = getValue(TestDataTable.TEST);
                }

                Validator validator = _form.getValidator();
                // The literal "value" is passed as the attribute name or label used in the
                // validator's message.
                validator.validate(value, "value");
                validates = Icon.check();
            }
            catch (ValidationException e)
            {
                String error = e.getLocalizedMessage();
                validates = new HoverHelpIcon(Icon.error(), error);
            }
            catch (Throwable t)
            {
                validates = new ErrorMessage(t);
            }

            setValue(TestDataTable.VALIDATES, validates);
        }

        @Override
        public void onValueChanged(ValueEvent e)
        {
            validate();
        }

        private TestData getTestData()
        {
            // A new TestData is built on each call from the editor's value as a string. A
            // ValidationException from `setValue` is rethrown unchecked.
            TestData testData = (TestData)MetadataType.TEST_DATA.newInstance(_form.getRepository());
            try
            {
                testData.setValue(StringUtil.toString(_editor.getValue()));
            }
            catch (ValidationException e)
            {
                throw new BaseRuntimeException(e);
            }
            return testData;
        }
    }
}
