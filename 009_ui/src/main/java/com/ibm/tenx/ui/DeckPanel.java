package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * A container that displays one component at a time.
 */
public class DeckPanel extends Panel
{
    /**
     * Selects the component at the given position.
     * 
     * @param index position of component
     */
    public void setSelectedIndex(int index)
    {
        // Only negative indexes are rejected here; an index past the last component is stored as
        // given.
        if (index < 0)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Selection is kept as a one element list in the shared selected indices property, the
        // same one used for multi selection.
        List<Integer> selectedIndices = new ArrayList<Integer>();
        selectedIndices.add(index);
        set(Property.SELECTED_INDICES, selectedIndices);
    }

    /**
     * Gets the selected component.
     * 
     * @return selected component
     */
    public Component getSelected()
    {
        int index = getSelectedIndex();
        // -1 means nothing is selected and gives null rather than an exception.
        if (index >= 0)
        {
            return getComponent(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Gets the position of the selected component.
     * 
     * @return position of selected component
     */
    public int getSelectedIndex()
    {
        List<Integer> selectedIndices = (List<Integer>) getList(Property.SELECTED_INDICES);
        if (selectedIndices == null || selectedIndices.isEmpty())
        {
            return -1;
        }
        return selectedIndices.get(0);
    }

    /**
     * Selects the given component
     * 
     * @param c component to select
     */
    public void setSelected(Component c)
    {
        // A component not in the panel gives indexOf -1, which setSelectedIndex rejects with
        // ArrayIndexOutOfBoundsException.
        setSelectedIndex(indexOf(c));
    }

    @Override
    public void add(Component c, int index)
    {
        int selected = getSelectedIndex();
        super.add(c, index);

        //always early select
        if(selected == -1)
        {
            setSelectedIndex(0);
        }
        else if (indexOf(c) <= selected)
        {
            setSelectedIndex(selected + 1);
        }
    }

    @Override
    public void remove(Component c)
    {
        int index = indexOf(c);
        if (index != -1)
        {
            // Checked before removal because removing shifts the indexes of later components.
            boolean wasSelected = index == getSelectedIndex();
            super.remove(c);
            // An empty list rather than -1 marks no selection, since setSelectedIndex refuses
            // negative indexes.
            if (getComponentCount() == 0)
            {
                // Nothing left to select
                set(Property.SELECTED_INDICES, new ArrayList<Integer>());
            }
            else if (wasSelected)
            {
                // When the selected component is removed, selection falls back to the first
                // remaining one; removing an earlier component shifts the stored index down by one.
                setSelectedIndex(0);
            }
            else if (index < getSelectedIndex())
            {
                setSelectedIndex(getSelectedIndex() - 1);
            }
        }
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.DECK_PANEL;
    }
}
