/*
 * Adds a menu item that opens a confirmation dialog describing the cleanup. Only when that
 * dialog's OK button is pressed does it run ResourceBundleCleanerUtility.cleanResourceBundle and
 * then show a done message. The module registers itself as the menu item's listener, so each menu
 * click builds a fresh dialog.
 */
package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.app.MenuModule;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.io.IOException;

/**
 * MenuModule for {@link ResourceBundleCleanerUtility}.
 *  
 */
public class ResourceBundleCleanerModule
    extends MenuModule
    implements ActionListener
{
  public ResourceBundleCleanerModule()
  {
    super(new MenuItem(WorkbenchMessages.CLEAN_RESOURCE_BUNDLES.ellipsis()));

    ((MenuItem)getMenuComponent()).addActionListener(this);
  }

  public void onActionPerformed(ActionEvent e)
  {
    Dialog dialog = new ConfirmationDialog(
        WorkbenchMessages.CLEAN_RESOURCE_BUNDLES,
        new Label(
            "This tool would remove 10x framework messages from your resource bundles. " +
            "Framework messages are preserved if they are overriden in your resource bundle or " +
            "if a framework message resource bundle for your locale does not yet exist."));

    // The cleanup call is attached only to the OK button's listener.
    dialog.getOkayButton().addActionListener(
        new com.ibm.tenx.ui.event.ActionListener()
        {

          public void onActionPerformed(ActionEvent e)
          {
            try
            {
              ResourceBundleCleanerUtility.cleanResourceBundle();
              // The done message appears only after cleanResourceBundle returns without throwing.
              MessageDialog success = new MessageDialog(
                  WorkbenchMessages.CLEAN_RESOURCE_BUNDLES, WorkbenchMessages.DONE);
              success.setWidth(455);
              success.setVisible(true);
            }
            catch (FileException e1)
            {
              // Failures are rethrown unchecked, so no done message appears if cleaning fails
              // partway, and files already rewritten by then stay rewritten.
              throw new BaseRuntimeException(e1);
            }
            catch (IOException e1)
            {
              throw new BaseRuntimeException(e1);
            }

          }

        });

    dialog.setWidth(450);
    dialog.setVisible(true);
  }
}
