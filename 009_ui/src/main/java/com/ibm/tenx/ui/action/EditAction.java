package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.form.FormMode;

/**
 * An action which can be used to initiate editing of a form.
 */
@SuppressWarnings("serial")
public class EditAction extends DataAction
{
   /**
    * Constructor.
    */
   public EditAction()
   {
      // Passes a null identifier; marked primary so it is the main action offered.
      super(UIMessages.EDIT, null);
      setPrimary(true);
      setStandard(true);
   }

   @Override
   public void onActionPerformed(ActionEvent e)
   {
      // Assumes a form is bound; used only with a table, this call fails.
      getForm().setMode(FormMode.EDIT);
   }
}
