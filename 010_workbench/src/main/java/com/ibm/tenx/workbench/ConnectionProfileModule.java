/*
 * A stateful workbench module with a satellite-dish icon whose content is a newly built connection
 * profile table.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.workbench.conprofile.ConnectionProfileTable;

public class ConnectionProfileModule extends Module {

  public ConnectionProfileModule() {
    super(AppMessages.CONNECTION_PROFILES);
    setStateful(true);
    setIcon(IconDefinition.SATELLITEDISH);
  }

  @Override
  protected Component createContent() {
    return new ConnectionProfileTable();
  }

}
