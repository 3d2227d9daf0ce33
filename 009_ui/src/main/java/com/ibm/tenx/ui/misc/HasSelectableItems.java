package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.event.HasSelectionListeners;

import java.util.Collection;

/**
 * A component that is selectable relative to items it contains.
 */
public interface HasSelectableItems<E> extends HasItems<E>, HasSelectionListeners {
  /**
   * Gets all currently selected items.
   * 
   * @return the collection of selected items
   */
  Collection<E> getSelectedItems();

  /**
   * Deselects all selected items.
   */
  void clearSelection();

  /**
   * Sets the items to be selected.
   * 
   * @param items
   */
  void setSelectedItems(Collection<E> items);
}
