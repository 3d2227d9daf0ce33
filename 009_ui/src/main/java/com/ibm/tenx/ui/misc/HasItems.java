package com.ibm.tenx.ui.misc;

import java.io.Serializable;
import java.util.Collection;

/**
 * An interface for {@link Component}s containing items of type T.
 */
public interface HasItems<T> extends Serializable {
  /**
   * Adds an item to the component.
   * 
   * @param item
   */
  void addItem(T item);

  /**
   * Adds an item to the component.
   * 
   * @param item the item to add
   * @param beforeItem the item to add the item before
   */
  void addItem(T item, Object beforeItem);

  /**
   * Gets the number of items in the component.
   * 
   * @return the number of items
   */
  int getItemCount();

  /**
   * Gets the item at the specified index.
   * 
   * @param index
   * @return the item at the specified index
   */
  T getItem(int index);

  /**
   * Gets a collection of all items contained in the component.
   * 
   * @return the collection of items
   */
  Collection<T> getItems();

  /**
   * Removes an item from the component.
   * 
   * @param item
   */
  void removeItem(T item);

  /**
   * Removes all items.
   */
  void removeAllItems();

  /**
   * Sets the items in the component.
   * 
   * @param items
   */
  void setItems(Collection<T> items);

  /**
   * Gets the value of an item after applying any formatting.
   * 
   * @param item
   * @return the value of the item
   */
  String getFormattedItemValue(T item);
}
