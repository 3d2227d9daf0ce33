/*
 * Shows an expression's value as link text and opens ExpressionValueDialog to edit it. doPopup
 * hands the current value, attribute and relation to the dialog and, when it closes without
 * cancelling, stores the dialog's result through setValue, which also refreshes the text.
 * setRelation must be called when the relation changes so the next dialog builds the matching
 * editor.
 */
package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.RuntimeParameter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

class ExpressionValueLink extends PopupLink<Object> {

    private Attribute _attribute;
    private Expression.Relation _relation;

    public ExpressionValueLink(Attribute attribute, Expression.Relation relation) {
        super(MetadataMessages.SPECIFY_VALUE.ellipsis());
        _attribute = attribute;
        _relation = relation;
    }

    void setRelation(Expression.Relation relation) {
        _relation = relation;
    }

    @Override
    protected void doPopup() {
        Object value = null;
        try {
            value = getValue();
        } catch (ValidationException e) {
            // The checked ValidationException from getValue is wrapped in an unchecked exception
            // so it can propagate out of doPopup.
            throw new BaseRuntimeException(e);
        }
        ExpressionValueDialog dialog = new ExpressionValueDialog(_attribute, _relation, value);
        dialog.setWindowPartner(this);
        dialog.addListener(new WindowListener() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (!e.isCancelled()) {
                    setValue(((ExpressionValueDialog) e.getSource()).getValue(), true);
                }
            }
        });
        dialog.setVisible(true);
    }

    @Override
    public void setValue(Object value, boolean fireValueChanged) {
        super.setValue(value, fireValueChanged);

        // Null calls no setText, so the link keeps whatever text it had.
        if (value != null) {
            if (value instanceof RuntimeParameter) {
                setText(value.toString());
            } else if (_attribute.isDate()) {
                // Dates use the current context's short date format instead of the attribute's
                // display conversion.
                setText(Context.currentContext().getDateFormat(DateStyle.SHORT).format(value));
            } else {
                setText(_attribute.toDisplayValue(value));
            }
        }
    }
}
