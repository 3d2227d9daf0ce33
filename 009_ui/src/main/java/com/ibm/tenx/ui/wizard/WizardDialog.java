package com.ibm.tenx.ui.wizard;

import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

/**
 * A dialog to contain a wizard.
 */
public class WizardDialog
  extends Dialog
{
  /**
   * The wizard must be built before this, since its title and preferred size are read once here.
   */
  public WizardDialog(Wizard wizard)
  {
    super(wizard.getTitle(), wizard.getPreferredWidth(), wizard.getPreferredHeight(), true, Buttons.CANCEL);
    
    // make sure the navigation buttons aren't displayed in the wizard
    wizard.setButtonsVisible(false);
    
    setContent(wizard);
    
    // remove them from the wizard to add them to the dialog
    wizard.getSkipButton().removeFromParent();
    addActionLeft(wizard.getSkipButton());
    wizard.getNextButton().removeFromParent();
    // Next is added to the right before back; this fixes their relative order in the dialog.
    addActionRight(wizard.getNextButton());
    wizard.getBackButton().removeFromParent();
    addActionRight(wizard.getBackButton());
  }
  
  public Wizard getWizard()
  {
    return (Wizard) getContent();
  }
}
