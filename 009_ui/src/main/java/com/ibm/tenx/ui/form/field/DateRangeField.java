/*
 * Lets a form edit a DateRange through two date boxes, a "to" label and an optional clear link,
 * and shows it read-only as a from-to-to string in a short date format. The outer field keeps the
 * settings: placeholders, the clear-link choice, per-end required flags and the format. It pushes
 * them into the nested editor when createEditor builds it, or at once if an editor already exists.
 * The editor turns the two boxes into a DateRange and returns null when a required end is empty or
 * both ends are empty; it forwards box changes as its own value events. Validation adds a
 * date-format check and a from-not-after-to check on top of the inherited checks.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.text.DateFormat;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateRange;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DateBox;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasText;

import java.util.Date;

/**
 * Field for capturing start and end dates.
 */
public class DateRangeField extends Field<DateRange> {

    /**
     * Stored as strings and applied when the editor is built, or straight away if one already
     * exists.
     */
    private String _fromPlaceholder;
    private String _toPlaceholder;

    /**
     * Null means the clear link follows required-ness and is shown only when the field is not
     * required; a value set through setClearVisible overrides that.
     */
    private Boolean _clearVisible;
    /**
     * Null means each end falls back to isRequired(); see isFromRequired and isToRequired.
     */
    private Boolean _fromRequired;
    private Boolean _toRequired;

    /**
     * Starts as the ICU SHORT date format for the default locale. It formats read-only values and
     * checks typed text in isDateFormattedCorrect.
     */
    private DateFormat _dateFormat;

    private static final class DateRangeEditor extends HorizontalPanel
        implements
            FieldEditor<DateRange>,
            ValueListener,
            ActionListener,
            HasText {
        /**
         * Back-reference read in getValue for the per-end required flags.
         */
        private DateRangeField _field;
        private DateBox _fromDate;
        private DateBox _toDate;
        private HyperlinkButton _clear;
        /**
         * Set once the editor has subscribed to both boxes, so later listener registrations don't
         * subscribe again and each box change fires only one event.
         */
        private boolean _listeningForValueChanged;

        private DateRangeEditor(DateRangeField field) {
            super(3);
            addStyle(DateRangeEditor.class.getSimpleName());

            _field = field;

            setLabel(field.getLabel());

            // Children go in as from box, label, to box; the clear link, when first shown, is
            // appended after them.
            _fromDate = new DateBox();
            _fromDate.setLabel(UIMessages.DATE_RANGE_FROM_PLACEHOLDER);
            _fromDate.setPlaceholder(UIMessages.DATE_RANGE_FROM_PLACEHOLDER);
            add(_fromDate);

            Label l = new Label(UIMessages.TO);
            add(l);

            _toDate = new DateBox();
            _toDate.setLabel(UIMessages.DATE_RANGE_TO_PLACEHOLDER);
            _toDate.setPlaceholder(UIMessages.DATE_RANGE_TO_PLACEHOLDER);
            add(_toDate);

        }

        /**
         * Used by isLegitimatelyNull; true only when neither box reports invalid input.
         */
        private boolean isValid() {
            return _fromDate.isValid() && _toDate.isValid();
        }

        private DateBox getFromDate() {
            return _fromDate;
        }

        private DateBox getToDate() {
            return _toDate;
        }

        /**
         * The link is created lazily on the first request to show it. Hiding it before then does
         * nothing, and after that only its visibility toggles.
         */
        private void setClearVisible(boolean clearVisible) {
            if (clearVisible) {
                if (_clear == null) {
                    _clear = new HyperlinkButton(UIMessages.CLEAR);
                    _clear.addActionListener(this);

                    add(_clear);
                } else {
                    _clear.setVisible(true);
                }
            } else {
                if (_clear != null) {
                    _clear.setVisible(false);
                }
            }
        }

        @Override
        public void setValue(DateRange value) {
            // Null clears both boxes; otherwise each end is copied, and a null end leaves its box
            // empty.
            if (value == null) {
                _fromDate.setValue(null);
                _toDate.setValue(null);
            } else {
                _fromDate.setValue(value.getFrom());
                _toDate.setValue(value.getTo());
            }
        }

        @Override
        public DateRange getValue() throws ValidationException {
            Date startDate = _fromDate.getValue();
            Date endDate = _toDate.getValue();

            // An empty required end makes the whole value null so the inherited required check can
            // report it. For example, with only the end date filled and from required, null comes
            // back.
            if (startDate == null && _field.isFromRequired()) {
                return null;
            }
            if (endDate == null && _field.isToRequired()) {
                return null;
            }

            // With neither end required, both empty means no range, but one empty end still yields
            // a range, e.g. DateRange(from, null).
            if (startDate == null && endDate == null) {
                return null;
            }

            return new DateRange(startDate, endDate);
        }

        @Override
        public void addValueListener(ValueListener l) {
            // Listeners are kept on this panel and box changes reach them through onValueChanged;
            // removeValueListener leaves the box subscriptions in place.
            addListener(EventType.VALUE_CHANGED, l);

            if (!_listeningForValueChanged) {
                _fromDate.addValueListener(this);
                _toDate.addValueListener(this);

                _listeningForValueChanged = true;
            }
        }

        @Override
        public void removeValueListener(ValueListener l) {
            removeListener(EventType.VALUE_CHANGED, l);
        }

        @Override
        public void setPlaceholder(Object placeholder) {
            // ignore
        }

        @Override
        public void setRequired(boolean required) {
            _fromDate.setRequired(required);
            _toDate.setRequired(required);
        }

        @Override
        public Component getComponent() {
            return this;
        }

        @Override
        public void onValueChanged(ValueEvent e) {
            fireValueChanged();
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            _fromDate.setEnabled(enabled);
            _toDate.setEnabled(enabled);
        }

        private void setFromPlaceholder(Object fromPlaceholder) {
            _fromDate.setPlaceholder(fromPlaceholder);
        }

        private void setToPlaceholder(Object toPlaceholder) {
            _toDate.setPlaceholder(toPlaceholder);
        }

        @Override
        public void onActionPerformed(ActionEvent e) {
            // Handles the clear link: empties both boxes, then fires a change event itself rather
            // than relying on the boxes to do so.
            _fromDate.setValue(null);
            _toDate.setValue(null);

            fireValueChanged();
        }

        @Override
        public void setText(Object text) {
            // ignore
        }

        @Override
        public String getText() {
            // Returns the raw text of the first box with invalid input, checking from before to,
            // and empty text when both are valid.
            if (!_fromDate.isValid()) {
                return _fromDate.getText();
            } else if (!_toDate.isValid()) {
                return _toDate.getText();
            }
            return "";
        }

    }

    public DateRangeField(Object title, boolean required) {
        super(title, required);

        // Null values display as the translated N_A text, and the width is cleared with null.
        setNullText(UIMessages.N_A);
        setWidth(null);
        
        _dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    }

    /**
     * If true, shows the 'Clear' link.
     */
    public void setClearVisible(boolean clearVisible) {
        // A non-null value stops setRequired and createEditor from deriving the link's visibility
        // from required-ness.
        _clearVisible = clearVisible;

        if (getEditor(false) != null) {
            ((DateRangeEditor) getEditor()).setClearVisible(clearVisible);
        }
    }

    @Override
    public String getFormattedValue(DateRange value) {
        // A null range gives N_A; otherwise each end is formatted on its own and a missing end
        // shows as N_A. For example, from set and to null gives the short from date, the
        // translated TO text and N_A, joined by spaces.
        if (value == null) {
            return UIMessages.N_A.translate();
        }
        
        Date startDate = null;
        Date endDate = null;
        
        if (value.getFrom() != null) {
            startDate = value.getFrom();
        }
        if (value.getTo() != null) {
            endDate = value.getTo();
        }

        return (startDate == null ? UIMessages.N_A.translate() : _dateFormat.format(startDate)) + " "
            + UIMessages.TO.translate() + " "
            + (endDate == null ? UIMessages.N_A.translate() : _dateFormat.format(endDate));
    }

    @Override
    public void setRequired(boolean required) {
        super.setRequired(required);

        // Only when no explicit clear choice was made does the link follow required-ness: required
        // hides it, optional shows it.
        if (_clearVisible == null) {
            if (getEditor(false) != null) {
                ((DateRangeEditor) getEditor()).setClearVisible(!required);
            }
        }
    }

    @Override
    protected FieldEditor<DateRange> createEditor(EditMode editMode) {
        DateRangeEditor editor = new DateRangeEditor(this);
        // Applies the same clear-link rule as setRequired, then any placeholders stored before the
        // editor existed.
        if (_clearVisible == null) {
            editor.setClearVisible(!isRequired());
        } else {

            editor.setClearVisible(_clearVisible);
        }

        if (_fromPlaceholder != null) {
            editor.setFromPlaceholder(_fromPlaceholder);
        }
        if (_toPlaceholder != null) {
            editor.setToPlaceholder(_toPlaceholder);
        }

        return editor;
    }

    @Override
    public void setLabel(Object label) {
        super.setLabel(label);

        // DateRangeEditor returns itself from getComponent, so the cast reaches the panel whose
        // label the constructor copied from the field.
        if (getEditor(false) != null) {
            ((DateRangeEditor) getEditor().getComponent()).setLabel(label);
        }
    }

    public void setFromPlaceholder(Object fromPlaceholder) {
        // Stored as a string so createEditor can apply it to an editor built later.
        _fromPlaceholder = StringUtil.toString(fromPlaceholder);

        if (getEditor(false) != null) {
            ((DateRangeEditor) getEditor()).setFromPlaceholder(_fromPlaceholder);
        }
    }

    public void setToPlaceholder(Object toPlaceholder) {
        _toPlaceholder = StringUtil.toString(toPlaceholder);

        if (getEditor(false) != null) {
            ((DateRangeEditor) getEditor()).setToPlaceholder(_toPlaceholder);
        }
    }

    public void setFromRequired(boolean required) {
        // Changes only what the editor's getValue and isFromRequired treat as required; the box's
        // own required state, set through setRequired, is untouched.
        _fromRequired = required;
    }

    /**
     * Falls back to the field-wide required flag until setFromRequired is called.
     */
    public boolean isFromRequired() {
        if (_fromRequired == null) {
            return isRequired();
        }
        return _fromRequired;
    }

    public void setToRequired(boolean required) {
        _toRequired = required;
    }

    public boolean isToRequired() {
        if (_toRequired == null) {
            return isRequired();
        }
        return _toRequired;
    }

    @Override
    public void validate() throws ValidationException {
        try {
            super.validate();
        } catch (ValidationException e) {
            // When the inherited check fails for a missing required value, a box whose text the
            // date format can't parse throws an invalid-format exception instead, telling the user
            // why the text was not accepted. Otherwise the original exception is rethrown.
            if (e instanceof RequiredFieldException) {
                if (hasText(getFromDateBox())) {
                    isDateFormattedCorrect(getFromDateBox());
                }
                if (hasText(getToDateBox())) {
                    isDateFormattedCorrect(getToDateBox());
                }
            }

            throw e;
        }

        // Reached only when inherited validation passes; a null range, or one with an open end,
        // needs no order check.
        DateRange dateRange = getValue();
        if (dateRange == null) {
            return;
        }

        if (dateRange.getFrom() == null || dateRange.getTo() == null) {
            return; // DateBox is already validating
        }

        // The after test is strict, so equal from and to dates pass. From the 5th to the 3rd sets
        // the error on the field and throws.
        if (dateRange.getFrom().after(dateRange.getTo())) {
            setError(UIMessages.INVALID_DATE_RANGE);
            throw new FieldValidationException(this, UIMessages.INVALID_DATE_RANGE);
        }
    }

    @Override
    protected boolean isLegitimatelyNull() {
        // With an editor present, a null value counts as legitimate only when both boxes hold
        // valid input, so unparseable text is not treated as an empty field; without an editor,
        // Field decides.
        if (getEditor(false) != null) {
            return ((DateRangeEditor) getEditor().getComponent()).isValid();
        } else {
            return super.isLegitimatelyNull();
        }
    }

    /**
     * Parses the box text with _dateFormat and turns any Throwable into an invalid-format
     * FieldValidationException, so the method either returns true or throws.
     */
    public boolean isDateFormattedCorrect(DateBox date) throws FieldValidationException {
        boolean isAcceptable = false;

        try {
            _dateFormat.parse(date.getText());
        } catch (Throwable e) {
            throw new FieldValidationException(this, UIMessages.INVALID_DATE_FORMAT);
        }

        isAcceptable = true;
        return isAcceptable;

    }

    /**
     * Null or whitespace-only text counts as empty.
     */
    private static boolean hasText(DateBox box) {
        String text = box.getText();
        return text != null && text.trim().length() > 0;
    }
    
    /**
     * Affects later formatting and format checks only; this method reformats nothing already
     * shown.
     */
    public void setDateFormat(DateFormat df) {
        _dateFormat = df;
    }
    
    /**
     * Casts whatever getEditor() returns, relying on createEditor having built a DateRangeEditor.
     */
    protected DateBox getFromDateBox() {
        return ((DateRangeEditor) getEditor()).getFromDate();
    }
    
    protected DateBox getToDateBox() {
        return ((DateRangeEditor) getEditor()).getToDate();
    }
}
