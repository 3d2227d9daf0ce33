/*
 * A multi-selection list box built on the base class. It sets MULTIPLE_SELECT and reports
 * NATIVE_LIST_BOX as its type. It turns off the placeholder and the automatic selection of index
 * 0, so an empty selection stays empty. Selected values are read through getValues, because
 * getValue throws.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An AbstractFieldEditor that represents a selection table allowing multiple selection.
 * <p>
 * Selected items can be "shifted" either Up or Down in the ordered list.
 * 
 * @param <T> what the selected values should be.
 */
public class MultiSelectListBox<T> extends ListBoxBase<T> {

    /**
     * This separate field is read by the getType override below; the base class getType still
     * reads its own field.
     */
    private ComponentType _type = ComponentType.NATIVE_LIST_BOX;

    private static final Logger s_log = Logger.getLogger(MultiSelectListBox.class);

    /**
     * Create a ListBox set for multiple selection.
     */
    public MultiSelectListBox() {
        set(Property.MULTIPLE_SELECT, true);
        setStyle(getClass().getSimpleName());
        // Called after MULTIPLE_SELECT is set. With no items yet, this applies the PRESENTATION
        // role.
        updateAriaAttributes();
    }

    @Override
    protected ComponentType getType() {
        if (_type == null)
            return ComponentType.NATIVE_LIST_BOX;
        return _type;

    }

    /**
     * This works like the base version but has no fallback to index 0, so an empty or all-invalid
     * request stores an empty selection. Indices follow the order of the input: with [a,b],
     * selecting [b,a] stores [1,0].
     */
    @Override
    public void setSelectedItems(Collection<T> items) {
        List<Integer> selectedIndices = new ArrayList<Integer>();

        if (items != null) {
            for (T item : items) {
                int index = getItems().indexOf(item);

                if (index == -1) {
                    switch (getInvalidItemMode()) {
                    case ADD:
                        addItem(item);
                        index = getItems().indexOf(item);
                        selectedIndices.add(Integer.valueOf(index));
                        break;
                    case COMPLAIN:
                        throw new BaseRuntimeException("Invalid item given to ListBox: " + item);
                    case IGNORE:
                        s_log.warn("Ignoring the requested item to select (" + item + ") because it did not match any items: " + getItems());
                        break;
                    default:
                        throw new BaseRuntimeException();
                    }
                } else {
                    // selected item is valid
                    selectedIndices.add(Integer.valueOf(index));
                }
            }
        }

        set(Property.SELECTED_INDICES, selectedIndices);
    }

    @Override
    protected List<Integer> getSelectedIndices() {
        // A missing selection gives an empty list rather than a default of [0].
        List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
        if (selectedIndices == null) {
            selectedIndices = new ArrayList<Integer>();
        }
        return selectedIndices;
    }

    @Override
    public T getValue() {
        throw new UnsupportedOperationException("getValue() cannot be called on ListBox in multiple select mode; " + "call getValues(), instead.");
    }

    @Override
    public void setPlaceholder(Object placeholder) {
        // do nothing
    }

    @Override
    protected void ensureSelectedIndexIsSet() {
        // do nothing
    }
}
