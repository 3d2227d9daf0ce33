/*
 * Keeps a single-select list box's values in step with what it displays. The typed values live in
 * _items, their labels live in the ITEMS property, and entry i of each belongs together.
 * SELECTED_INDICES holds positions into both, and every add, remove, set or shift updates all of
 * them together. When a placeholder is added it takes index 0, with a null value in _items. In
 * this class an empty selection on a non-empty list is reported, and usually stored, as index 0.
 * setValue and setSelectedItems turn values into indices, and InvalidItemMode decides what happens
 * to values that are not in the list.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.PopupCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasSelectableItems;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.misc.TextDirection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The fundamental AbstractFieldEditor that represents a selection table.
 */
public abstract class ListBoxBase<T> extends AbstractFieldEditor<T> implements HasSelectableItems<T> {

    private static final Logger s_log = Logger.getLogger(ListBox.class);

    /**
     * getType returns this field, or LIST_BOX if it is null.
     */
    private ComponentType _type = ComponentType.LIST_BOX;

    /**
     * Index i here matches display label i in ITEMS, and the values in SELECTED_INDICES point into
     * this list.
     */
    private List<T> _items = new ArrayList<T>();

    /**
     * True while index 0 of ITEMS holds the placeholder label; that slot's entry in _items is
     * null.
     */
    private boolean _placeholderAdded;

    /**
     * With the IGNORE default, setSelectedItems logs and skips any value not in the list instead
     * of adding it or throwing.
     */
    private InvalidItemMode _invalidItemMode = InvalidItemMode.IGNORE;

    /**
     * Created once, on the first addSelectionListener call, so that later calls do not register
     * extra value listeners.
     */
    private ValueListener _valueListenerAdapter;

    public ListBoxBase() {
        super(false);

        // Subclasses get their own simple class name as an extra style, in addition to LIST_BOX.
        if (getClass() != ListBox.class) {
            addStyle(getClass().getSimpleName());
        }
        addStyle(Style.LIST_BOX);
        setRequiresScrollPanel(false);
        setTextDirection(TextDirection.DEFAULT);
    }

    public void setInvalidItemMode(InvalidItemMode invalidItemMode) {
        _invalidItemMode = invalidItemMode;
    }

    public InvalidItemMode getInvalidItemMode() {
        return _invalidItemMode;
    }

    @Override
    public void setPlaceholder(Object placeholder) {
        super.setPlaceholder(placeholder);

        // The labels are read before any change, so a placeholder being removed can be found at
        // index 0.
        List<String> displayValues = (List<String>) getList(Property.ITEMS);
        if (placeholder == null && _placeholderAdded) {
            // remove the placeholder
            if (displayValues != null && !displayValues.isEmpty()) {
                removeElement(Property.ITEMS, displayValues.get(0));
            }

            // Only a null at index 0 is treated as the placeholder value, so a real item at the
            // head of the list is never dropped.
            if (!_items.isEmpty() && _items.get(0) == null) {
                _items.remove(0);
            }
            _placeholderAdded = false;
        } else if (placeholder != null) {
            // set/reset the placeholder
            if (_placeholderAdded) {
                // The placeholder is already present, so only its label at index 0 is replaced and
                // no index shifts.
                setElement(Property.ITEMS, 0, StringUtil.toString(placeholder, true, false, true));
            } else {
                addElement(Property.ITEMS, StringUtil.toString(placeholder, true, false, true), 0);
                // A null value is inserted at index 0 unless _items already starts with null.
                if (_items.isEmpty() || _items.get(0) != null) {
                    _items.add(0, null);
                }
                _placeholderAdded = true;
                // If nothing is selected yet, this selects index 0, which is now the placeholder.
                ensureSelectedIndexIsSet();
            }
        }
    }

    /**
     * In single select mode, the ListBox automatically selects item 0 if none are selected. In multiple select mode, by contrast, no defaults are
     * selected.
     */
    protected void ensureSelectedIndexIsSet() {
        // For example, with three items and no stored selection, SELECTED_INDICES becomes [0]. An
        // empty list is left without a selection.
        List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
        if ((selectedIndices == null || selectedIndices.isEmpty()) && getItemCount() > 0) {
            selectedIndices = new ArrayList<Integer>();
            selectedIndices.add(Integer.valueOf(0));

            set(Property.SELECTED_INDICES, selectedIndices);
        }
    }

    @Override
    protected ComponentType getType() {
        if (_type == null)
            return ComponentType.LIST_BOX;
        return _type;

    }

    public void addItems(Collection<T> items) {
        if (items != null) {
            for (T item : items) {
                addItem(item);
            }
        }
    }

    @Override
    public void addItem(T item) {
        // The label comes from toString(item), so enums that declare getDisplay show that text.
        addItem(item, toString(item));
    }

    public void addItem(T item, int index) {
        addItem(item, toString(item), index);
    }

    /**
     * A null item gives null. For an enum, a no-argument getDisplay declared on the item's runtime
     * class is called through reflection. If there is no such method, it falls back to
     * StringUtil.toString. Any other reflection failure is wrapped in BaseRuntimeException.
     */
    protected String toString(Object item) {
        if (item == null) {
            return null;
        } else if (item.getClass().isEnum()) {
            try {
                Method getCodeMethod = item.getClass().getDeclaredMethod("getDisplay");
                return (String) getCodeMethod.invoke(item);
            } catch (SecurityException e) {
                throw new BaseRuntimeException(e);
            } catch (NoSuchMethodException e) {
                return StringUtil.toString(item);
            } catch (IllegalArgumentException e) {
                throw new BaseRuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new BaseRuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new BaseRuntimeException(e);
            }
        } else {
            return StringUtil.toString(item);
        }
    }

    @Override
    public void addItem(T item, Object displayValue) {
        addItem(item, displayValue, -1);
    }

    /**
     * An index of -1 appends. For example, with [a,b], addItem(c, "C", 1) gives [a,c,b] with the
     * labels in the same order. An item already present (by equals) is not added again, but the
     * ARIA update and default selection still run. A null label falls back to the item's own text.
     */
    public void addItem(T item, Object displayValue, int index) {
        if (displayValue == null) {
            displayValue = toString(item);
        }

        if (!_items.contains(item)) {
            if (index == -1) {
                _items.add(item);
                addElement(Property.ITEMS, toString(displayValue));
            } else {
                _items.add(index, item);
                addElement(Property.ITEMS, toString(displayValue), index);
            }
        }
        updateAriaAttributes();

        ensureSelectedIndexIsSet();
    }

    public void setItem(int index, T item) {
        setItem(index, item, toString(item));
    }

    /**
     * This replaces the value and label at an existing index without checking for duplicates or
     * changing the selection. An index outside the list makes List.set throw.
     */
    public void setItem(int index, T item, Object displayValue) {
        _items.set(index, item);
        setElement(Property.ITEMS, index, toString(displayValue));
    }

    @Override
    public List<T> getItems() {
        // This is the live internal list, so changing it directly bypasses the ITEMS labels and
        // the selection.
        return _items;
    }

    @Override
    public String getFormattedItemValue(T item) {
        // The label is found by the value's position in _items, which relies on both lists being
        // aligned. A value not in the list gives null.
        int index = _items.indexOf(item);
        if (index == -1) {
            return null;
        } else {
            List<?> displayValues = getList(Property.ITEMS);
            Object displayValue = displayValues.get(index);
            if (displayValue == null) {
                return null;
            } else {
                return toString(displayValue);
            }
        }
    }

    @Override
    public List<T> getSelectedItems() {
        List<T> selectedItems = new ArrayList<T>();
        // Each stored index is mapped back to its value, so a selected placeholder slot gives a
        // null entry.
        for (Integer index : getSelectedIndices()) {
            selectedItems.add(_items.get(index));
        }

        return selectedItems;
    }

    public T getSelectedItem() {
        List<T> selectedItems = getSelectedItems();

        if (selectedItems.isEmpty()) {
            return null;
        } else {
            return selectedItems.get(0);
        }
    }

    /**
     * Never returns null. If no index is stored and the list is not empty, it reports [0].
     */
    protected List<Integer> getSelectedIndices() {
        List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
        if (selectedIndices == null) {
            selectedIndices = new ArrayList<Integer>();
        }

        if (selectedIndices.isEmpty() && getItemCount() > 0) {
            // in single select mode, the ListBox automatically selects item 0 if none are selected
            selectedIndices.add(Integer.valueOf(0));
        }
        return selectedIndices;
    }

    public void setSelectedItem(T item) {
        List<T> selectedItems = new ArrayList<T>();
        selectedItems.add(item);

        setSelectedItems(selectedItems);
    }

    @Override
    public void setSelectedItems(Collection<T> items) {
        // For example, with items [a,b,c], selecting [c,x] gives [2] under IGNORE. Under ADD, x is
        // appended at index 3 and the result is [2,3]. Under COMPLAIN, it throws at x before
        // anything is stored.
        List<Integer> selectedIndices = new ArrayList<Integer>();

        if (items != null) {
            for (T item : items) {
                int index = _items.indexOf(item);

                if (index == -1) {
                    switch (getInvalidItemMode()) {
                    case ADD:
                        addItem(item);
                        index = _items.indexOf(item);
                        selectedIndices.add(Integer.valueOf(index));
                        break;
                    case COMPLAIN:
                        throw new BaseRuntimeException("Invalid item given to ListBox: " + item);
                    case IGNORE:
                        s_log.warn("Ignoring the requested item to select (" + item + ") because it did not match any items: " + _items);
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

        // If every requested value was skipped, or none was given, index 0 is selected whenever
        // the list has items.
        if (selectedIndices.isEmpty() && getItemCount() > 0) {
            // In single select mode, the ListBox automatically selects item 0 if none are
            // selected.
            selectedIndices.add(Integer.valueOf(0));
        }

        set(Property.SELECTED_INDICES, selectedIndices);
    }

    @Override
    public void clearSelection() {
        // setValue(null) leads to setSelectedItems(null), so a non-empty list falls back to
        // selecting index 0 rather than nothing.
        setValue(null);
    }

    @Override
    public void setValue(T value) {
        Collection<T> items = null;
        if (value != null) {
            // A collection value is treated as several values to select, and any other value as a
            // single one.
            if (value instanceof Collection) {
                items = (Collection<T>) GenericsUtil.createParameterizedType(value);
            } else {
                items = new ArrayList<>();
                items.add(value);
            }
        }
        setSelectedItems(items);
    }

    public void setValues(Collection<T> value) {
        setSelectedItems(value);
    }

    @Override
    public T getValue() {
        // Only the first selected value is returned, in the order of SELECTED_INDICES.
        List<T> selectedItems = getSelectedItems();

        if (selectedItems.isEmpty()) {
            return null;
        } else {
            return selectedItems.get(0);
        }
    }

    public Collection<T> getValues() {
        return getSelectedItems();
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public T getItem(int index) {
        return _items.get(index);
    }

    @Override
    public void removeItem(T item) {
        // For example, with items [a,b,c,d] and selection [1,3], removing b drops index 1 and
        // moves 3 to 2. The new selection [2] still points at d.
        int index = _items.indexOf(item);
        boolean selectedIndicesChanged = false;
        if (index != -1) {
            // see if we need to deselect the removed item
            List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
            if (selectedIndices != null && !selectedIndices.isEmpty()) {
                List<Integer> newSelectedIndices = new ArrayList<Integer>();
                for (Integer selectedIndex : selectedIndices) {
                    if (selectedIndex.intValue() == index) {
                        // selected index matches removed item; skip it
                        selectedIndicesChanged = true;
                    } else if (selectedIndex.intValue() < index) {
                        // above the removed item; no change
                        newSelectedIndices.add(selectedIndex);
                    } else {
                        // below the removed item; must subtract 1
                        newSelectedIndices.add(Integer.valueOf(selectedIndex.intValue() - 1));
                        selectedIndicesChanged = true;
                    }
                }

                if (selectedIndicesChanged) {
                    set(Property.SELECTED_INDICES, newSelectedIndices);
                }
            }

            // remove the item
            List<String> displayValues = (List<String>) getList(Property.ITEMS);
            // The display value is removed by position, so ITEMS and _items stay aligned even
            // when an earlier entry has the same label.
            displayValues.remove(index);
            set(Property.ITEMS, displayValues, true, true);
            // The value is removed at the same index as its label, which keeps _items and ITEMS
            // aligned.
            _items.remove(index);
            updateAriaAttributes();
        }

        // Selection listeners are told only when a selected index was dropped or renumbered.
        if (selectedIndicesChanged) {
            fireSelectionChanged();
        }
    }

    @Override
    public void removeAllItems() {
        // This goes through setItems(null), so a placeholder that is set is put back at index 0.
        setItems(null);
    }

    @Override
    public void setItems(Collection<T> items) {
        // The selection, values and labels are cleared first. The placeholder flag is then reset
        // so the current placeholder is inserted fresh at index 0 before the new items are added
        // in order, with duplicates skipped.
        List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
        if (selectedIndices != null) {
            removeAll(Property.SELECTED_INDICES);
        }

        _items.clear();
        removeAll(Property.ITEMS);
        _placeholderAdded = false;
        setPlaceholder(getPlaceholder());

        if (items != null) {
            for (T item : items) {
                addItem(item);
            }
        }
    }

    public int indexOf(T item) {
        return _items.indexOf(item);
    }

    /**
     * Indices are handled in the order getSelectedIndices gives them. For example, with [a,b,c]
     * and selection [2], the list becomes [a,c,b] with selection [1]. An item at index 0 stays
     * where it is. Value listeners are fired afterwards.
     */
    public void shiftSelectedItemsUp() {
        List<Integer> newSelectedIndices = new ArrayList<Integer>();
        List<String> displayValues = (List<String>) getList(Property.ITEMS);

        for (Integer selectedIndex : getSelectedIndices()) {
            if (selectedIndex.intValue() > 0) {
                // swap the selected item with its predecessor
                T item = _items.get(selectedIndex);
                T previous = _items.get(selectedIndex - 1);
                _items.set(selectedIndex - 1, item);
                _items.set(selectedIndex, previous);
                newSelectedIndices.add(selectedIndex - 1);

                // do the same for the display values
                String itemDisplay = displayValues.get(selectedIndex);
                String previousDisplay = displayValues.get(selectedIndex - 1);
                displayValues.set(selectedIndex - 1, itemDisplay);
                displayValues.set(selectedIndex, previousDisplay);
            } else {
                // item is first in the list; no change
                newSelectedIndices.add(Integer.valueOf(0));
            }
        }
        set(Property.ITEMS, displayValues, true, true);
        set(Property.SELECTED_INDICES, newSelectedIndices, true, true);
        fireValueChanged();
    }

    public void shiftSelectedItemsDown() {
        List<Integer> newSelectedIndices = new ArrayList<Integer>();
        List<String> displayValues = (List<String>) getList(Property.ITEMS);

        // Indices are handled from highest to lowest, so an item moves down before the one above
        // it does. For example, with [a,b,c,d] and selection [0,2], index 2 swaps with d and index
        // 0 swaps with b. The result is [b,a,d,c] with selection [3,1].
        int lastIndex = getItemCount() - 1;

        List<Integer> selectedIndicesDescending = new ArrayList<Integer>(getSelectedIndices());
        Collections.sort(selectedIndicesDescending, Collections.reverseOrder());
        for (Integer selectedIndex : selectedIndicesDescending) {
            // An item at the bottom, or directly above such a kept item, cannot move down, so it
            // keeps its index.
            if (selectedIndex < lastIndex) {
                // swap the selected item with its successor
                T item = _items.get(selectedIndex);
                T next = _items.get(selectedIndex + 1);
                _items.set(selectedIndex + 1, item);
                _items.set(selectedIndex, next);
                newSelectedIndices.add(selectedIndex + 1);

                // do the same for the display values
                String itemDisplay = displayValues.get(selectedIndex);
                String nextDisplay = displayValues.get(selectedIndex + 1);
                displayValues.set(selectedIndex + 1, itemDisplay);
                displayValues.set(selectedIndex, nextDisplay);
            } else {
                newSelectedIndices.add(selectedIndex);
                lastIndex = selectedIndex - 1;
            }
        }
        set(Property.ITEMS, displayValues, true, true);
        set(Property.SELECTED_INDICES, newSelectedIndices, true, true);
    }

    @Override
    protected boolean supportsAddingComponentAtAnyIndex() {
        return true;
    }

    /** Set the name of the ListBox. */
    @Override
    public void setName(String name) {
        set(Property.NAME, name);
    }

    /** Return the name of the ListBox. */
    @Override
    public String getName() {
        return getString(Property.NAME);
    }

    /**
     * The loop runs over a new list from getSelectedItems. Each removeItem call renumbers the
     * remaining selection and fires its own selection event.
     */
    public void removeSelectedItems() {
        for (T item : getSelectedItems()) {
            removeItem(item);
        }
    }

    /**
     * Add a listener to selection changes.
     * 
     * @param l SelectionListener
     */
    @Override
    public void addSelectionListener(SelectionListener l) {
        // add a listener that tracks value changes
        if (_valueListenerAdapter == null) {
            // Every value change is passed on as a selection-changed event to the listeners
            // registered below.
            _valueListenerAdapter = new ValueListener() {
                @Override
                public void onValueChanged(ValueEvent e) {
                    fireSelectionChanged();
                }
            };
            addValueListener(_valueListenerAdapter);
        }

        addListener(EventType.SELECTION_CHANGED, l);
    }

    /**
     * Remove a selection change listener.
     * 
     * @param l SelectionListener.
     */
    @Override
    public void removeSelectionListener(SelectionListener l) {
        removeListener(EventType.SELECTION_CHANGED, l);
    }

    /**
     * Like {@code setHeight(int)} except the height is expressed in terms of the number of items.
     */
    public void setHeightInTermsOfItems(int numItems) {
        set(Property.HEIGHT_IN_TERMS_OF_ITEMS, numItems);
        // The stored item count is kept, and any explicit height is cleared to null.
        setHeight(null);
    }

    /**
     * @see ListBox#setHeightInTermsOfItems(int)
     */
    public int getHeightInTermsOfItems() {
        return getInt(Property.HEIGHT_IN_TERMS_OF_ITEMS);
    }

    /**
     * Queues a command that opens the list's popup.
     */
    public void showItems() {
        queue(new PopupCommand());
    }

    /**
     * A non-empty list gets the LISTBOX role, with MULTISELECTABLE set to the text of
     * MULTIPLE_SELECT. An empty list uses PRESENTATION and passes null for MULTISELECTABLE.
     */
    protected void updateAriaAttributes() {
        if (_items.size() > 0) {
            setRole(Component.AriaRole.LISTBOX);
            setAttribute(Component.AriaAttribute.MULTISELECTABLE, "" + get(Property.MULTIPLE_SELECT));
        } else {
            setRole(Component.AriaRole.PRESENTATION);
            setAttribute(Component.AriaAttribute.MULTISELECTABLE, null);
        }
    }
}
