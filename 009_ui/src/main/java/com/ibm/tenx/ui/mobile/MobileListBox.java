/*
 * Presents a list selector as a disclosure editor. Its field shows a placeholder, and picking
 * opens a table view editor. Every HasItems method casts getEditorToDisplay() to
 * TableViewFieldEditor and forwards to it. The item list lives only in that editor.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.misc.HasItems;

import java.util.Collection;
import java.util.List;

public class MobileListBox<T> extends DisclosureEditor<T> implements HasItems<T>
{

  public MobileListBox(Object placeholder)
  {
    // The editor handed to the superclass is the TableViewFieldEditor that every item method later
    // casts back to.
    super(UIMessages.SELECT, new TableViewFieldEditor<T>(UIMessages.SELECT), true);

    setPlaceholder(placeholder);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#addItem(java.lang.Object)
   */
  @Override
  public void addItem(T item)
  {
    ((TableViewFieldEditor<T>) getEditorToDisplay()).addItem(item);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#addItem(java.lang.Object, java.lang.Object)
   */
  @Override
  public void addItem(T item, Object displayValue)
  {
    // Passes -1 as the index; how it is placed is left to TableViewFieldEditor.
    addItem(item, displayValue, -1);
  }

  public void addItem(T item, Object displayValue, int index)
  {
    ((TableViewFieldEditor<T>) getEditorToDisplay()).addItem(item, displayValue, index);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#getItemCount()
   */
  @Override
  public int getItemCount()
  {
    // Counts, reads and formats items through the display editor, so results match what the editor
    // shows.
    return ((TableViewFieldEditor<T>) getEditorToDisplay()).getItemCount();
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#getItem(int)
   */
  @Override
  public T getItem(int index)
  {
    return ((TableViewFieldEditor<T>) getEditorToDisplay()).getItem(index);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#getItems()
   */
  @Override
  public List<T> getItems()
  {
    return ((TableViewFieldEditor<T>) getEditorToDisplay()).getItems();
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#removeItem(java.lang.Object)
   */
  @Override
  public void removeItem(T item)
  {
    ((TableViewFieldEditor<T>) getEditorToDisplay()).removeItem(item);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#removeAllItems()
   */
  @Override
  public void removeAllItems()
  {
    ((TableViewFieldEditor<T>) getEditorToDisplay()).removeAllItems();
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#setItems(java.util.Collection)
   */
  @Override
  public void setItems(Collection<T> items)
  {
    ((TableViewFieldEditor<T>) getEditorToDisplay()).setItems(items);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.ibm.tenx.ui.misc.HasItems#getFormattedItemValue(java.lang.Object)
   */
  @Override
  public String getFormattedItemValue(T item)
  {
    return ((TableViewFieldEditor<T>) getEditorToDisplay()).getFormattedItemValue(item);
  }

}
