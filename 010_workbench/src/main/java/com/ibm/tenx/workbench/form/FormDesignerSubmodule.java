/*
 * A workbench module that shows a notice above a FormTable listing forms from the workbench
 * metadata repository. The content is built when the module asks for it through createContent.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class FormDesignerSubmodule extends Module {
  /**
   * Constructor
   */
  public FormDesignerSubmodule() {
    super(WorkbenchMessages.FORM_DESIGNER);
  }

  @Override
  protected Component createContent() {
    VerticalPanel panel = new VerticalPanel(10);
    // The notice is pinned to the north cell so that it stays above the table.
    panel.add(new ErrorMessage("WYSIWYG form designer is under construction."), CellLayoutData.north());
    panel.add(new FormTable(Workbench.getMetadataRepository()));    
    
    return panel;
  }
}
