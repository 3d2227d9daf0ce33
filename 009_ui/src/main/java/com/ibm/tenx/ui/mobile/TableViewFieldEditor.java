/*
 * A mobile view that lets the user pick one value from a vertical list of tappable rows. Items are
 * kept in a list, and each one gets a matching row in the content panel. Tapping a row's label
 * stores that row's value and fires a value-changed event to listeners added through
 * addValueListener. When the editor is not required, a clear row with a null value sits at content
 * index 0. Because of that row, inserts at an explicit index shift by one, and removeAllItems
 * leaves it in place.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasItems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A mobile field editor that allows the user to select an item from a list
 * 
 * @param <T> the item type
 */
class TableViewFieldEditor<T>
  extends MobileView
  implements
    FieldEditor<T>,
    HasItems<T>
{
  private VerticalPanel _content;
  private List<T> _items;
  private T _value;
  /**
   * True while the clear row occupies content index 0; addItem uses it to offset explicit insert
   * positions.
   */
  private boolean _clearRowAdded;
  
  TableViewFieldEditor(Object title)
  {
    super(title);
    
    _items = new ArrayList<T>();
    
    // Add a custom style since this class isn't final.
    if (getClass() != TableViewFieldEditor.class)
    {
      addStyle(TableViewFieldEditor.class.getSimpleName());
    }
    
    _content = new VerticalPanel();
    _content.addStyle(Style.CONTENT);
    _content.setRequiresMargin(false);
    setContent(_content);
  }

  @Override
  public void setValue(T value)
  {
    // Setting the value from code stores it silently; only a row tap passes true and notifies
    // listeners.
    setValue(value, false);
  }
  
  private void setValue(T value, boolean fireValueChanged)
  {
    _value = value;
    if (fireValueChanged)
    {
      fireValueChanged();
    }
  }

  @Override
  public T getValue()
    throws ValidationException
  {
    return _value;
  }

  @Override
  public void addValueListener(ValueListener l)
  {
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void removeValueListener(ValueListener l)
  {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void setPlaceholder(Object placeholder)
  {
    // placeholders are not supported
  }
  
  @Override
  public void setRequired(boolean required)
  {
    // Passing null finds the first row whose value is null, such as the clear row.
    ItemRow<T> clearRow = getRow(null);
    if (required && clearRow != null)
    {
      if (clearRow != null)
      {
        _content.remove(clearRow);
        _clearRowAdded = false;
      }
    }
    else if (!required && clearRow == null)
    {
      // The clear row goes in at index 0 so it stays above every item row, and its label is the
      // translated clear text in brackets.
      _content.add(new ItemRow<T>(this, null,
        "[" + UIMessages.CLEAR.translate() + "]"), 0);

      _clearRowAdded = true;
    }
  }

  @Override
  public Component getComponent()
  {
    // Forms get the inner content panel rather than the view itself.
    return getContent();
  }
  
  /*
   * Begin HasItems methods
   */

  @Override
  public void addItem(T item)
  {
    addItem(item, StringUtil.toString(item));
  }
  
  @Override
  public void addItem(T item, Object displayValue)
  {
    addItem(item, displayValue, -1);
  }
  
  void addItem(T item, Object displayValue, int index)
  {
    if (displayValue == null)
    {
      // Every row needs label text, so a null display value is rejected before the list or panel
      // changes.
      throw new NullPointerException("TableView item display value is null!");
    }
    
    // An item already in the list is ignored, so the list and the rows stay in step.
    if (!_items.contains(item))
    {
      int contentIndex = index;
      // An index of -1 appends the item to the list and is passed on unchanged as the panel
      // position.
      if (index == -1)
      {
        _items.add(item);
      }
      else 
      {
        _items.add(index, item);
        if (_clearRowAdded)
        {
          // For example, addItem(x, "X", 0) with the clear row present puts x at list index 0 and
          // its row at content index 1, below the clear row.
          contentIndex++;
        }
      }
      
      _content.add(new ItemRow<T>(this, item, displayValue), contentIndex);
    }
  }
  
  @Override
  public int getItemCount()
  {
    return _items.size();
  }
  
  @Override
  public T getItem(int index)
  {
    return _items.get(index);
  }
  
  @Override
  public List<T> getItems()
  {
    return _items;
  }
  
  @Override
  public void removeItem(T item)
  {
    _items.remove(item);
    
    ItemRow<T> row = getRow(item);
    // The lookup is repeated after each removal until no row with an equal value is left.
    while (row != null)
    {
      _content.remove(row);
      row = getRow(item);
    }
  }
  
  private ItemRow<T> getRow(T item)
  {
    List<Component> children = _content.getComponents(true);
    if (children != null)
    {
      for (Component c : new ArrayList<Component>(children))
      {
        if (c instanceof ItemRow<?>)
        {
          // ObjectUtil.equals is used for the comparison, so a null item can be looked up as well.
          if (ObjectUtil.equals(((ItemRow<?>)c).getValue(), item))
          {
            return (ItemRow<T>)c;
          }
        }
      }
    }
    
    return null;
  }
  
  @Override
  public void removeAllItems()
  {
    _items.clear();
    // Removing all items also drops the selected value, and no value-changed event is fired.
    _value = null;
    
    List<Component> children = _content.getComponents(true);
    if (children != null)
    {
      // A copy of the children is iterated so that removing rows from the panel does not disturb
      // the loop.
      for (Component c : new ArrayList<Component>(children))
      {
        // Only rows with a non-null value are removed, so the clear row and the required state
        // survive.
        if (c instanceof ItemRow<?> && ((ItemRow<?>)c).getValue() != null)
        {
          _content.remove(c);
        }
      }
    }
  }
  
  @Override
  public void setItems(Collection<T> items)
  {
    removeAllItems();
    if (items != null)
    {
      for (T item : items)
      {
        addItem(item);
      }
    }
  }
  
  @Override
  public String getFormattedItemValue(T item)
  {
    ItemRow<T> row = getRow(item);
    if (row == null)
    {
      // An item with no row fails loudly instead of returning null; otherwise the row's label text
      // is returned.
      throw new BaseRuntimeException("item not found: " + item);
    }
    
    return row.getText();
  }
  
  /*
   * End HasItems methods
   */
  
  private static final class ItemRow<T>
    extends FlowPanel
    implements ActionListener
  {
    private TableViewFieldEditor<T> _view;
    private T _value;
    private Label _text;
    
    private ItemRow(TableViewFieldEditor<T> view, T value, Object text)
    {
      _view = view;
      _value = value;
      
      setStyle(Style.ROW);
      
      _text = new Label(text);
      _text.addActionListener(this);
      _text.addStyle(Style.TEXT);
      add(_text);
    }
    
    private T getValue()
    {
      return _value;
    }
    
    private String getText()
    {
      return _text.getText();
    }
    
    @Override
    public void onActionPerformed(ActionEvent e)
    {
      // Passing true both selects this row's value and notifies the editor's value listeners.
      _view.setValue(_value, true);
    }
  }
}
