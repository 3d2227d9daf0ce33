package com.ibm.tenx.ui;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link ListBox} that provides options corresponding to enum values. Labels in the
 * list are generated from the enum constant names and sorted.
 */
public class EnumListBox<E extends Enum<?>> extends ListBox<E>
{
    /**
     * Creates an instance of this class.
     *
     * @param enumClass the enum whose constants are listed
     * @param multiSelect whether several items may be selected
     */
    public EnumListBox(Class<? extends E> enumClass, boolean multiSelect)
    {
        this(enumClass, multiSelect, null);
    }

    public EnumListBox(Class<? extends E> enumClass, boolean multiSelect, Object placeholder)
    {
        super(multiSelect, placeholder);

        // Sort the labels
        List<Message> labels = new ArrayList<Message>();
        Map<Message, E> constantsByLabel = new HashMap<Message, E>();
        for (E e : enumClass.getEnumConstants())
        {
            // Each label comes from the constant name; constants whose labels are equal replace
            // each other in the map, so the later constant is added under every such label.
            Message label = StringUtil.createLabel(e.name());
            labels.add(label);
            constantsByLabel.put(label, e);
        }
        // Sorts by the labels' natural order, so list order does not follow the enum declaration
        // order.
        Collections.sort(labels);

        // Use sorted labels to populate the listbox
        for (Message label : labels)
        {
            E e = constantsByLabel.get(label);
            addItem(e, label);
        }
    }
}
