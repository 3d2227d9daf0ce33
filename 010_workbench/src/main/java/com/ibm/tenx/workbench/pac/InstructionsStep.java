/*
 * Builds the wizard's opening page, with a heading and a fixed instruction text. It has nothing to
 * prepare in init and returns null from next rather than a list of extra steps.
 */
package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.wizard.Wizard;
import com.ibm.tenx.ui.wizard.WizardStep;

import java.util.List;

class InstructionsStep extends WizardStep {

  InstructionsStep() {
    super("Instructions");

    add(new Heading("Instructions", 1));
    Label l = new Label("This wizard will guide you through the steps necessary to import Portable Application "
        + "Components (PACs) into your project.  Click \"Next\" to continue.");
    add(l);
  }

  /**
   * Nothing to set up here, because all content is fixed in the constructor.
   */
  public void init(Wizard wizard) {
  }

  public List<WizardStep> next(Wizard wizard) throws ValidationException {
    return null;
  }

}
