/*
 * Shows one directory of the unzipped archive as a table of resources that the user can tick for
 * copying to a destination directory. init reuses the list the ImportWizard holds for that
 * directory name, or else builds one Resource per file found there. next hands the list back to
 * the wizard, so revisiting the step keeps the choices.
 */
package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.wizard.Wizard;
import com.ibm.tenx.ui.wizard.WizardStep;

import java.util.ArrayList;
import java.util.List;

class ReviewResourcesStep extends WizardStep {

  private String _dirName;
  private IFile _destinationDir;
  private Object _noResourcesMsg;
  private List<Resource> _resources;
  private ResourcePreviewTable _table;

  ReviewResourcesStep(Object title, String dirName, IFile destinationDir, Object noResourcesMsg) {
    super(title);
    _dirName = dirName;
    _destinationDir = destinationDir;
    _noResourcesMsg = noResourcesMsg;
  }

  public void init(Wizard wizard) {
    // Clears earlier content so that a repeated init does not stack a second heading and table.
    removeAll();
    add(new Heading(getTitle(), 1));

    _resources = ((ImportWizard) wizard).getResources(_dirName);
    // Null means the wizard holds no list yet, as after UploadPACStep resets it. An empty list
    // that is already held is kept and shows the no-resources message.
    if (_resources == null) {
      _resources = new ArrayList<Resource>();
      IFile unzippedDir = ((ImportWizard) wizard).getUnzippedDirectory();
      IFile dir = unzippedDir.create(_dirName);
      if (dir.exists() && !dir.list().isEmpty()) {
        for (IFile f : dir.list()) {
          _resources.add(new Resource(f, _destinationDir));
        }
      }
    }

    if (_resources.isEmpty()) {
      add(new Label(_noResourcesMsg));
    } else {
      add(new HTML("The following resources will be copied to this directory:<br/>\n<strong>"
          + _destinationDir + "</strong>"));
      add(new Spacer(0, 10));

      for (final Resource resource : _resources) {
        // Each tick change redraws only that resource's row. _table is assigned below, before the
        // user can click anything.
        resource.getCheckBox().addValueListener(new ValueListener() {
          public void onValueChanged(ValueEvent e) {
            _table.updateRow(resource);
          }
        });
      }

      _table = new ResourcePreviewTable(_resources);
      add(_table);
      add(new Spacer(0, 10));
      add(new Label("Click \"Next\" to continue."));
    }
  }

  public List<WizardStep> next(Wizard wizard) throws ValidationException {
    ((ImportWizard) wizard).setResources(_dirName, _resources);
    return null;
  }
}
