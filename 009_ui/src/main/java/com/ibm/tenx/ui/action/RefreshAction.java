/*
 * Refreshes a bound table or reverts a bound form. A table-bound action is always valid, whatever
 * the selection or mode. A form-bound action uses DataAction's form rule.
 */
package com.ibm.tenx.ui.action;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;

/**
 * An action which can be used to refresh a table or revert a form.
 */
@SuppressWarnings("serial")
public class RefreshAction extends DataAction
{
   /**
    * Constructor.
    */
   public RefreshAction()
   {
      super(UIMessages.REFRESH, null, Icon.refresh());
      setStandard(true);
   }

   @Override
   public void updateValidity()
   {
      if (getTable() != null)
      {
         setValid(true);
      }
      else
      {
         super.updateValidity();
      }
   }

   @Override
   public void onActionPerformed(ActionEvent e)
   {
      if (getTable() != null)
      {
         getTable().refresh();
      }
      else if (getForm() != null)
      {
         getForm().revert();
      }
      else
      {
         // An unbound action throws instead of doing nothing.
         throw new BaseRuntimeException();
      }
   }
}
