/*
 * Groups the data model, object model, security and translation submodules under the metadata
 * heading. createContent throws because the module has no content of its own.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.workbench.datamodel.DataModelSubmodule;
import com.ibm.tenx.workbench.i18n.TranslationSubmodule;
import com.ibm.tenx.workbench.objectmodel.ObjectModelModule;

class MetadataModule extends Module {

  MetadataModule() {
    super(AppMessages.METADATA);

    add(new DataModelSubmodule());
    add(new ObjectModelModule());
    add(new SecurityModule());
    add(new TranslationSubmodule());
  }

  @Override
  public Component createContent() {
    throw new UnsupportedOperationException();
  }

}
