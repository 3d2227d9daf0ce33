/*
 * Lets the user pick either a run-time parameter, optionally narrowed to one attribute of the
 * entity type that parameter yields, or a literal value for one attribute in an expression
 * condition. The constructor builds two radio-guarded sections, chooses the value editor from the
 * attribute and the relation, and preloads the section that matches the incoming value. The radio
 * group's listener toggles the two sections through updateEnablement, and the enabled state it
 * leaves behind decides what getValue returns. doOkay validates and converts the literal into
 * _valueToReturn before calling super.doOkay; when the value section is disabled it stores
 * nothing.
 */
package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.form.field.EntityField;
import com.ibm.tenx.app.ui.form.field.EntityMultiSelectField;
import com.ibm.tenx.app.ui.misc.AttributeField;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.RuntimeAttributeParameter;
import com.ibm.tenx.db.RuntimeParameter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FormatType;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.form.field.NumberField;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.MessageDialog;

import java.util.Collection;

class ExpressionValueDialog extends Dialog {

    private static final Logger s_log = Logger.getLogger(ExpressionValueDialog.class);

    private Attribute _attribute;
    private SingleSelectField<RuntimeParameter<?>> _runtimeParameter;
    private AttributeField _runtimeParameterAttribute;
    private Field<?> _value;
    /**
     * Literal result written only by doOkay; it stays null until OK succeeds with the value
     * section enabled, and getValue returns it only when the run-time section is disabled.
     */
    private Object _valueToReturn;
    /**
     * True selects the run-time parameter section, false selects the literal value section.
     */
    private RadioButtonGroup<Boolean> _group;
    private Expression.Relation _relation;

    ExpressionValueDialog(Attribute attribute, Expression.Relation relation, Object value) {
        super(AppMessages.EDIT_VALUE, 550, 375, true, Buttons.OK_CANCEL);
        _attribute = attribute;
        _relation = relation;

        VerticalPanel col = new VerticalPanel();

        _group = new RadioButtonGroup<Boolean>();
        _group.addValueListener(new ValueListener() {
            @Override
            public void onValueChanged(ValueEvent e) {
                // The group value true means the run-time radio is selected, so the two sections
                // are always enabled one at a time, never both.
                @SuppressWarnings("rawtypes")
                boolean useRuntimeParameter = (Boolean) ((RadioButtonGroup) e.getSource()).getValue();
                if (useRuntimeParameter) {
                    updateEnablement(true, false);
                } else {
                    updateEnablement(false, true);
                }
            }
        });

        // define the form containing the run-time parameter fields
        RadioButton<Boolean> rbRuntimeParam = new RadioButton<Boolean>(_group, true, MetadataMessages.RUNTIME_PARAMETER);
        rbRuntimeParam.removeStyle(Style.TEXT_ONLY);
        col.add(rbRuntimeParam);
        Form runtimeForm = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
        runtimeForm.setPaddingLeft(20);
        runtimeForm.addGroup(null, 1);
        _runtimeParameter = new SingleSelectField<RuntimeParameter<?>>(MetadataMessages.PARAMETER, true);
        for (RuntimeParameter<?> parameter : RuntimeParameter.getRuntimeParameters()) {
            _runtimeParameter.addItem(parameter);
        }
        // Each parameter change re-resolves its entity type so the attribute picker lists that
        // entity's attributes, or falls back to the value section when that fails.
        _runtimeParameter.addValueListener(new ValueListener() {
            @Override
            public void onValueChanged(ValueEvent e) {
                doRuntimeParameterChanged();
            }
        });
        runtimeForm.addField(_runtimeParameter);
        // An attribute picked here is combined with the parameter into a RuntimeAttributeParameter
        // by getValue.
        _runtimeParameterAttribute = new AttributeField(MetadataMessages.ATTRIBUTE, false, AttributeField.EditorType.HYPERLINK);
        runtimeForm.addField(_runtimeParameterAttribute);
        runtimeForm.setMode(FormMode.EDIT);
        col.add(runtimeForm);
        col.add(new Spacer(0, 20));

        // define the form containing the value fields
        RadioButton<Boolean> rbSpecifyValue = new RadioButton<Boolean>(_group, false, MetadataMessages.SPECIFY_VALUE);
        rbSpecifyValue.removeStyle(Style.TEXT_ONLY);
        col.add(rbSpecifyValue);
        // Editor choice: a collection with an entity element type gets a multi-select for
        // ANY_ARE_IN and a single entity picker otherwise; an entity-typed attribute under IN or
        // NOT_IN gets a multi-select; any other type under IN or NOT_IN gets a comma-separated
        // text box; everything else uses the attribute's own field.
        if (_attribute.isCollection()) {
            if (_attribute.getElementType() != null) {
                if (_relation == Expression.Relation.ANY_ARE_IN) {
                    _value = new EntityMultiSelectField(_attribute.getElementType(),
                            _attribute.getLabel());
                } else {
                    _value = new EntityField<>(_attribute.getElementType(), _attribute.getLabel(),
                            _attribute.isRequired());
                }
            } else {
                _value = _attribute.createField();
            }
        } else if (_attribute.getType() instanceof EntityDefinition
                && (_relation == Expression.Relation.IN || _relation == Expression.Relation.NOT_IN)) {
            _value = new EntityMultiSelectField((EntityDefinition) _attribute.getType(),
                    _attribute.getLabel());
        } else if (_relation == Expression.Relation.IN || _relation == Expression.Relation.NOT_IN) {
            _value = new StringField(_attribute.getLabel(), true, Integer.MAX_VALUE, StringField.EditorType.TEXT_BOX);
            _value.setDescription(MetadataMessages.COMMA_SEPARATED_LIST);
            // An existing collection is flattened into the text box form, skipping null elements,
            // e.g. [3, null, 7] becomes "3,7"; doOkay later returns the text unconverted because
            // the relation is IN or NOT_IN.
            if (value instanceof Collection) {
                StringBuilder string = new StringBuilder();
                for (Object element : (Collection<?>) value) {
                    if (element != null) {
                        if (string.length() > 0) {
                            string.append(",");
                        }
                        string.append(element.toString());
                    }
                }
                value = string.toString();
            }

            // disable the run-time parameter selection radio button
            rbRuntimeParam.setEnabled(false);
        } else {
            _value = _attribute.createField();
        }
        // Applied to whichever editor was built; whether it accepts input is governed separately
        // by updateEnablement.
        _value.setEditable(true);
        _value.setMode(FormMode.EDIT);
        FieldPanel valuePanel = new FieldPanel(_value, true);
        valuePanel.setPaddingLeft(20);
        col.add(valuePanel);

        // An incoming RuntimeParameter preselects the run-time section; anything else, including
        // null, preselects the value section.
        if (value != null && value instanceof RuntimeParameter) {
            _group.setValue(true);
            updateEnablement(true, false);

            RuntimeParameter<?> parameter = (RuntimeParameter<?>) value;
            Attribute runtimeAttribute = null;
            // A RuntimeAttributeParameter is split back into its root parameter and attribute so
            // each field shows its own part, the reverse of what getValue builds.
            if (value instanceof RuntimeAttributeParameter) {
                runtimeAttribute = ((RuntimeAttributeParameter) parameter).getAttribute();
                parameter = ((RuntimeAttributeParameter) parameter).getRootParameter();
            }
            _runtimeParameter.setValue(parameter);
            _runtimeParameterAttribute.setValue(runtimeAttribute);
        } else {
            _group.setValue(false);
            updateEnablement(false, true);

            // if we have a value (from a previously set expression) then set it
            @SuppressWarnings("unchecked")
            Field<Object> objectValue = (Field<Object>) _value;
            // A stored amount that is not already a CurrencyValue is converted by the attribute
            // type to a Number and wrapped with a null currency before it reaches the editor.
            if (value != null && _attribute.isCurrencyValue() && !(value instanceof CurrencyValue)) {
                Number number = (Number) _attribute.getType().toValue(value);
                value = new CurrencyValue(null, number);
            }
            objectValue.setValue(value);
        }

        // Run once at the end so the attribute picker matches the preloaded parameter; with no
        // parameter selected, or with the run-time section disabled, it forces the value section
        // on and clears the run-time fields.
        doRuntimeParameterChanged();

        setContent(col);

        // close the dialog as soon as a value is picked, except for text-like editors
        boolean closeOnValueChanged = true;

        // String editors of the text-box, text-area, rich-text or password kinds, spinner or
        // text-box number editors, and date-with-time attributes keep the dialog open until OK is
        // pressed.
        if (_value instanceof StringField) {
            StringField sf = (StringField) _value;
            switch (sf.getEditorType()) {
            case PASSWORD:
            case RICH_TEXT_AREA:
            case TEXT_AREA:
            case TEXT_BOX:
                closeOnValueChanged = false;
                break;
            }
        } else if (_value instanceof NumberField) {
            NumberField nf = (NumberField) _value;
            switch (nf.getEditorType()) {
            case SPINNER:
            case TEXT_BOX:
                closeOnValueChanged = false;
                break;
            }
        } else if (attribute.isDate() && attribute.getFormatType() == FormatType.DATE_WITH_TIME) {
            closeOnValueChanged = false;
        }

        if (closeOnValueChanged) {
            // Each change runs doOkay, which validates and converts the value and then calls
            // super.doOkay.
            _value.addValueListener(new ValueListener() {
                @Override
                public void onValueChanged(ValueEvent e) {
                    doOkay();
                }
            });
        }
    }

    /**
     * Resolves the selected parameter's Java type name to an entity definition through
     * MetadataManager to feed the attribute picker. The lookup is skipped while the run-time
     * section is disabled; a failed lookup, including the cast failing for a non-entity type,
     * shows an error dialog instead of propagating. With no definition the dialog falls back to
     * the value section.
     */
    private void doRuntimeParameterChanged() {
        RuntimeParameter<?> parameter = _runtimeParameter.getValue();
        EntityDefinition entityDefn = null;
        if (parameter != null && _runtimeParameter.isEnabled()) {
            try {
                entityDefn = (EntityDefinition) MetadataManager.getInstance().getType(parameter.getType().getName(),
                        true);
            } catch (Throwable t) {
                new MessageDialog(UIMessages.ERROR,
                        MetadataMessages.ENTITY_DEFINITION_NOT_FOUND.args(parameter.getType().getName()))
                        .setVisible(true);
            }
        }

        if (entityDefn != null) {
            _runtimeParameterAttribute.setEntityDefinition(entityDefn);
            _runtimeParameterAttribute.setEnabled(_runtimeParameter.isEnabled());
        } else {
            _group.setValue(false);
            // Fired explicitly so the group's listener runs updateEnablement(false, true) and the
            // value section becomes the active one.
            _group.fireValueChanged();
            // explicitly clear the run-time fields so they stay in sync with the radio buttons
            _runtimeParameter.setValue(null);
            _runtimeParameterAttribute.setValue(null);
        }
    }

    /**
     * The enabled state set here doubles as the record of which section is chosen: getValue and
     * doOkay test isEnabled rather than the radio group.
     */
    private void updateEnablement(boolean runtimeGroupEnabled, boolean valueGroupEnabled) {
        _runtimeParameter.setEnabled(runtimeGroupEnabled);
        _runtimeParameterAttribute.setEnabled(runtimeGroupEnabled);
        _value.setEnabled(valueGroupEnabled);
    }

    /**
     * With the run-time section enabled it returns the bare parameter, or a
     * RuntimeAttributeParameter when an attribute was picked; otherwise it returns the literal
     * stored by doOkay.
     */
    Object getValue() {
        if (_runtimeParameter.isEnabled()) {
            RuntimeParameter<?> parameter = _runtimeParameter.getValue();
            Attribute attribute = (Attribute) _runtimeParameterAttribute.getValue();
            if (attribute == null) {
                return parameter;
            }
            return new RuntimeAttributeParameter((RuntimeParameter) parameter, attribute);
        }
        return _valueToReturn;
    }

    @Override
    protected void doOkay() {
        if (_value.isEnabled()) {
            try {
                _value.validate();
            } catch (ValidationException e) {
                // Returning here skips super.doOkay, so an invalid entry does not complete the
                // dialog.
                return;
            }

            Object value = _value.getValue();
            if (value == null) {
                _valueToReturn = null;
            } else {
                Class<?> attributeClass = _attribute.getType().getJavaClass();
                Class<?> valueClass = value.getClass();
                // A RuntimeParameter is compared by the type it yields rather than by its own
                // class.
                if (value instanceof RuntimeParameter) {
                    valueClass = ((RuntimeParameter<?>) value).getType();
                }
                if (valueClass.isAssignableFrom(attributeClass)) {
                    _valueToReturn = value;
                } else if ((_attribute.isCollection() && _attribute.getElementType() != null
                        && valueClass.isAssignableFrom(_attribute.getElementType().getJavaClass()))
                        || _relation == Expression.Relation.IN || _relation == Expression.Relation.NOT_IN) {
                    _valueToReturn = value;
                } else {
                    try {
                        _valueToReturn = _attribute.getType().toValue(value);
                    } catch (Throwable t) {
                        s_log.error(t);
                        new MessageDialog(
                                UIMessages.ERROR,
                                MetadataMessages.INCOMPATIBLE_VALUE_SELECTED_FOR_ATTRIBUTE.args(_attribute.getLabel()))
                                .setVisible(true);
                        return;
                    }
                }
            }
        }
        super.doOkay();
    }

}
