package com.ibm.tenx.ui.action;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.page.Page;

/**
 * An action which can be used to delete data associated with a form or table.
 */
@SuppressWarnings("serial")
public class DeleteAction extends DataAction
{
   /**
    * Constructor.
    */
   public DeleteAction()
   {
      this(Page.currentPage().getBehaviorDefaults().shouldAppendEllipsisToActions() ? UIMessages.DELETE.ellipsis()
         : UIMessages.DELETE);
   }

   /**
    * Constructor.
    * 
    * @param text The text for the action
    */
   public DeleteAction(Object text)
   {
      super(text);
      setStandard(true);
   }

   @Override
   public void onActionPerformed(ActionEvent e)
   {
      // Prompts for deletion on whichever component is bound; an action with neither a table nor a
      // form throws.
      if (getTable() != null)
      {
         getTable().deletePrompt();
      }
      else if (getForm() != null)
      {
         getForm().deletePrompt();
      }
      else
      {
         throw new BaseRuntimeException();
      }
   }

   @Override
   protected void updateValidityOnTable()
   {
      // Adds no behaviour beyond the inherited table check.
      super.updateValidityOnTable();
   }
}
