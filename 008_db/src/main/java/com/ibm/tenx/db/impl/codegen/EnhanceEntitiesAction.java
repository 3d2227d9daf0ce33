package com.ibm.tenx.db.impl.codegen;

import com.ibm.tenx.db.impl.OpenJPAMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;

/**
 * Action labelled with the ENHANCE_ENTITIES message followed by an ellipsis.
 */
public class EnhanceEntitiesAction extends Action
{
  public EnhanceEntitiesAction()
  {
    super(OpenJPAMessages.ENHANCE_ENTITIES.ellipsis());
  }
  
  public void onActionPerformed(ActionEvent e)
  {
    throw new UnsupportedOperationException();
  }
}
