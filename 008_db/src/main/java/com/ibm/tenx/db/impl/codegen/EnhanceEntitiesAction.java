package com.ibm.tenx.db.impl.codegen;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.impl.OpenJPAMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ErrorDialog;

import org.apache.openjpa.enhance.PCEnhancer;
import org.apache.openjpa.lib.util.Options;

/**
 * Action labelled with the ENHANCE_ENTITIES message followed by an ellipsis; it runs the OpenJPA
 * enhancer over the entity classes.
 */
public class EnhanceEntitiesAction extends Action
{
  public EnhanceEntitiesAction()
  {
    super(OpenJPAMessages.ENHANCE_ENTITIES.ellipsis());
  }
  
  public void onActionPerformed(ActionEvent e)
  {
    // A failure is shown in a dialog, as the other code generation actions do.
    try
    {
      enhance();
    }
    catch (Throwable t)
    {
      new ErrorDialog(t).setVisible(true);
    }
  }

  /**
   * Runs the OpenJPA enhancer over every entity of the "tenx" persistence unit, whose mappings
   * come from META-INF/persistence.xml and orm.xml on the context class path. Each entity class
   * file is rewritten in place, where its class loader found it.
   */
  public static void enhance()
  {
    Options opts = new Options();
    opts.setProperty("properties", "META-INF/persistence.xml#tenx");
    if (!PCEnhancer.run(new String[0], opts))
    {
      throw new BaseRuntimeException("The OpenJPA enhancer did not run!");
    }
  }
}
