package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.AddRemovePanel;
import com.ibm.tenx.ui.misc.HasSelectableItems;

import java.util.Collection;

/**
 * Simple dialog for doing add/remove operations.  This dialog is a modal window with OK and Cancel buttons.  Users
 * can add items to the list of selected items or remove items from this selected list.
 * 
 * To retrieve the selected items from the dialog, call {@link AddRemoveDialog#getSelectedItems()}
 */
public class AddRemoveDialog<C, S> extends Dialog
{
   /**
    * Holds both lists. getSelectedItems reads straight from this panel.
    */
   private AddRemovePanel<C, S> _addRemove;

   /**
    * Creates the dialog.
    * @param title
    * @param width
    * @param height
    * @param chooseFromHeading
    * @param chooseFrom
    * @param selectedHeading
    * @param selected
    */
   public AddRemoveDialog(Object title, int width, int height, Object chooseFromHeading, HasSelectableItems<C> chooseFrom, Object selectedHeading, HasSelectableItems<S> selected)
   {
      // Always modal, with OK and Cancel buttons.
      super(title, width, height, true, Buttons.OK_CANCEL);
      _addRemove = new AddRemovePanel<C, S>(chooseFromHeading, chooseFrom, selectedHeading, selected);
      setContent(_addRemove);
   }

   /**
    * Returns whatever the panel currently holds. It does not check whether OK or Cancel was
    * pressed.
    */
   public Collection<S> getSelectedItems()
   {
      return _addRemove.getSelectedItems();
   }
}
