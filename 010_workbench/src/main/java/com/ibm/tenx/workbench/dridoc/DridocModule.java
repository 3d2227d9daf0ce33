/*
 * Registers a workbench module titled "Form Editor" with the create-new icon; its createContent
 * builds a new FormDesigner and returns that designer's top-level panel.
 */
package com.ibm.tenx.workbench.dridoc;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;

/**
 * This is the module for the form editor.
 */
public class DridocModule extends Module {

  private transient FormDesigner _designer;
 
  public DridocModule() {
    super("Form Editor");
    setIcon(IconDefinition.CREATE_NEW);
  }
  
  @Override
  protected Component createContent() {
    _designer = new FormDesigner();
    return _designer.getContent();
  }
}
