/*
 * Adds an Import menu item. The module listens to its own item, and each click opens a new
 * ImportWizard in an 800 by 500 dialog.
 */
package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.app.MenuModule;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.wizard.WizardDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class ImportModule extends MenuModule implements ActionListener {

  public ImportModule() {
    super(new MenuItem(WorkbenchMessages.IMPORT.ellipsis()));

    ((MenuItem) getMenuComponent()).addActionListener(this);
  }

  // Opens the ImportWizard from the menu item
  public void onActionPerformed(ActionEvent e) {

    // A new wizard per click means its constructor empties the temporary upload directory again
    // before each import.
    WizardDialog dialog = new WizardDialog(new ImportWizard());
    dialog.setWidth(800);
    dialog.setHeight(500);
    dialog.setVisible(true);
  }
}
