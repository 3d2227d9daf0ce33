/*
 * Rebuilds the final wizard page on each init. It links the files at the top of the unzipped PAC
 * that look like release notes. It then lists, for each resource group stored in the ImportWizard
 * under its directory name, the resources marked to be copied at the time init runs.
 */
package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.file.FileLink;
import com.ibm.tenx.ui.wizard.Wizard;
import com.ibm.tenx.ui.wizard.WizardStep;

import java.util.List;

class ReviewReleaseNotesStep extends WizardStep {

  ReviewReleaseNotesStep() {
    super("Review Release Notes");
  }

  public void init(Wizard wizard) {
    // Clearing first keeps repeated init calls from stacking duplicate content.
    removeAll();

    add(new Heading(getTitle(), 1));

    IFile unzippedDir = ((ImportWizard) wizard).getUnzippedDirectory();
    int numFound = 0;
    for (IFile f : unzippedDir.list()) {

      // Extensions are matched case-sensitively and name prefixes case-insensitively; for example,
      // README.md matches through its prefix, while NOTES.TXT matches neither test.
      if (f.getName().endsWith(".pdf") || f.getName().endsWith(".txt") || f.getName().endsWith(".doc")
          || f.getName().endsWith(".docx") || f.getName().toLowerCase().startsWith("read")
          || f.getName().toLowerCase().startsWith("release")) {

        // The introductory label goes in only before the first match.
        if (numFound == 0) {
          add(new Label("This PAC includes the following release notes:"));
        }

        FileLink link = new FileLink(f);
        link.setMarginLeft(20);
        add(link);
        numFound++;
      }
    }

    if (numFound == 0) {
      add(new Label("This PAC does not include any release notes."));
    }

    // Preview the resources
    add(new Spacer(0, 10));
    add(new Label("When you click \"Finish\", the following resources will be copied into your project:"));

      showResourceSummary(wizard, "Metadata", "META-INF", "No metadata will be copied.");
      showResourceSummary(wizard, "Libraries", "lib", "No libraries will be copied.");
      showResourceSummary(wizard, "Dependencies", "required-lib", "No dependencies will be copied.");
  }

  private void showResourceSummary(Wizard wizard, Object resourceType, String dirName, Object noResourcesMsg) {

    add(new Spacer(0, 20));
    Label l = new Label(resourceType + ":");
    l.addStyle(Style.STRONG);
    add(l);

    List<Resource> resources = ((ImportWizard) wizard).getResources(dirName);
    int numToCopy = 0;

    // A group never stored in the wizard gives null and is treated like an empty one, so it shows
    // the no-resources message.
    if (resources != null) {

      for (Resource resource : resources) {

        if (resource.shouldCopy()) {
          CheckBox cbx = new CheckBox(resource.getSource().getName());
          cbx.setValue(true);
          // These disabled boxes only display the choice; copying still follows each Resource's
          // own check box.
          cbx.setEnabled(false);
          cbx.setMarginLeft(20);
          add(cbx);
          numToCopy++;
        }
      }
    }

    if (numToCopy == 0) {
      l = new Label(noResourcesMsg);
      l.addStyle(Style.EMPHASIZED);
      l.setMarginLeft(20);
      add(l);
    }
  }

  public List<WizardStep> next(Wizard wizard) throws ValidationException {
    return null;
  }
}
