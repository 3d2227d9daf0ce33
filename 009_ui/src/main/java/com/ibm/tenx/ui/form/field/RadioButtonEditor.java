package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.RadioButtonPanel;
import com.ibm.tenx.ui.RadioButtonPanel.RadioButtonLayout;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An editor of type RadioButtonEditor
 * The RadioButtonEditor contains a list of RadioButtons provided to it by a field.
 *
 */
public class RadioButtonEditor<E> extends FieldEditorSupport<E>  implements HasItems<E>
{
  private Field<E> _field;
  private RadioButtonGroup<E> _group;
  private RadioButtonPanel _rbPanel;

  /**
   * @param field
   * @param items The list of radio button items
   */
  public RadioButtonEditor(Field<E> field, List<Item<E>> items)
  {
    this(field, items, Orientation.VERTICAL);
  }

  /**
   * @param field
   * @param items The list of radio button items
   * @param orientation The orientation of the radio button layout
   */
  public RadioButtonEditor(Field<E> field, List<Item<E>> items, Orientation orientation)
  {
    this(field, items, 
        orientation == Orientation.VERTICAL ? 
            RadioButtonLayout.VERTICAL :
            RadioButtonLayout.HORIZONTAL);
  }
  
  /**
   * @param field
   * @param items The list of radio button items
   * @param layout The layout style of the radio buttons
   */
  public RadioButtonEditor(Field<E> field, List<Item<E>> items, RadioButtonLayout layout)
  {
    this(field, items, layout, 3);
  }
  
  /**
   * @param field
   * @param items The list of radio button items
   * @param layout The layout style of the radio buttons
   * @param bound The size passed to the radio button panel
   */
  public RadioButtonEditor(Field<E> field, List<Item<E>> items, RadioButtonLayout layout, int bound)
  {
    _field = field;
    _rbPanel = new RadioButtonPanel(layout, field.getLabel(), bound);
        
    // Builds the group and optional placeholder button first; _group is null until this runs.
    removeAllItems();
    for (Item<E> item : items)
    {
      RadioButton<E> rb = new RadioButton<E>(_group, item.getValue(), item.getDisplayValue());
      _rbPanel.add(rb);
    }
    
    // Listeners attach to the group created by removeAllItems; a later removeAllItems keeps the
    // same group, so they stay attached.
    setHasValueListeners(_group);
  }
  
  /**
   * @see com.ibm.tenx.ui.misc.HasItems#removeAllItems()
   */
  public void removeAllItems()
  {
    if (_group == null)
    {
      _group = new RadioButtonGroup<E>();
    }
    else
    {
      for (RadioButton<?> rb : _rbPanel.getRadioButtons())
      {
        _group.removeButton((RadioButton<E>)rb);
      }
      // the old items' value goes with them, as with a new group
      _group.setValue(null);
    }
    _rbPanel.removeAll();
    // A non-blank placeholder becomes a first button with value null, so it counts in getItemCount
    // and getItems.
    if (_field.getPlaceholder() != null && _field.getPlaceholder().trim().length() > 0)
    {
      RadioButton<E> rb = new RadioButton<E>(_group, null, _field.getPlaceholder());
      _rbPanel.add(rb);
    }
  }
   
  public void addItem(Item<E> item)
  {
    RadioButton<E> rb = new RadioButton<E>(_group, item.getValue(), item.getDisplayValue());
    _rbPanel.add(rb);
  }
        
  /**
   * @see com.ibm.tenx.ui.form.field.FieldEditor#setValue(java.lang.Object)
   */
  public void setValue(E value)
  {
    _group.setValue(value);
  }

  /**
   * @see com.ibm.tenx.ui.form.field.FieldEditor#getValue()
   */
  public E getValue() throws ValidationException
  {
    return _group.getValue();
  }

  /**
   * @see com.ibm.tenx.ui.form.field.FieldEditor#getComponent()
   */
  public Component getComponent()
  {
    return _rbPanel;
  }

  /**
   * @see com.ibm.tenx.ui.form.field.FieldEditor#setPlaceholder(java.lang.Object)
   */
  public void setPlaceholder(Object placeholder)
  {
    //does nothing
  }

  /**
   * @see com.ibm.tenx.ui.form.field.FieldEditor#setRequired(boolean)
   */
  public void setRequired(boolean required)
  {
    //does nothing
  }

  /**
   * @see com.ibm.tenx.ui.misc.HasItems#addItem(java.lang.Object)
   */
  public void addItem(E item)
  {
    addItem(item, StringUtil.toString(item, true, false, true));
  }

  /**
   * @see com.ibm.tenx.ui.misc.HasItems#addItem(java.lang.Object, java.lang.Object)
   */
  public void addItem(E item, Object displayValue)
  {
    addItem(new Item<E>(item, displayValue));
  }

  /**
   * @see com.ibm.tenx.ui.misc.HasItems#getItemCount()
   */
  public int getItemCount()
  {  
    return _rbPanel.getRadioButtons().size();
  }

  /**
   * @see com.ibm.tenx.ui.misc.HasItems#getItem(int)
   */
  @SuppressWarnings("unchecked")
  public E getItem(int index)
  {
    return (E)_rbPanel.getRadioButton(index).getValue();
  }

  /**
   * @see com.ibm.tenx.ui.misc.HasItems#getItems()
   */
  public Collection<E> getItems()
  {
    List<E> items = new ArrayList<E>();
    for (RadioButton<?> rb : _rbPanel.getRadioButtons())
    {
      items.add((E)rb.getValue());
    }
    return items;
  }

  /**
   * @see com.ibm.tenx.ui.misc.HasItems#removeItem(java.lang.Object)
   */
  @SuppressWarnings("unchecked")
  public void removeItem(E item)
  {
    for (RadioButton<?> rb : _rbPanel.getRadioButtons())
    {
      if(ObjectUtil.equals(item, rb.getValue()))
      {
        _group.removeButton((RadioButton<E>)rb);
        _rbPanel.remove(rb);
        break;
      }
    }
  }
  
  /**
   * @see com.ibm.tenx.ui.misc.HasItems#setItems(java.util.Collection)
   */
  public void setItems(Collection<E> items)
  {
    removeAllItems();
    for (E item : items)
    {
      addItem(item);
    }
  }
  
  /**
   * @see com.ibm.tenx.ui.misc.HasItems#getFormattedItemValue(java.lang.Object)
   */
  public String getFormattedItemValue(E item)
  {
    for (RadioButton<?> rb : _rbPanel.getRadioButtons())
    {
      if(ObjectUtil.equals(rb.getValue(), item))
      {
        // A button without text falls back to the item's string form.
        if (rb.getText() != null)
        {
          return rb.getText();
        }
        break;
      }
    }

    return StringUtil.toString(item, true, false, true);
  }

  public void setEnabled(E item, boolean enabled)
  {    
    // Index counts every button, including a placeholder button, to match the panel's positions.
    int index = 0;
    for (RadioButton<?> rb : _rbPanel.getRadioButtons())
    {
      if(ObjectUtil.equals(item, rb.getValue()))
      {
        _rbPanel.setEnabled(index, enabled);
        break;
      }
      ++index;
    }
  }
}
