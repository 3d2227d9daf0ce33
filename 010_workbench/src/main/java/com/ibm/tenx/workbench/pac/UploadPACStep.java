/*
 * Takes one dropped PAC archive, unzips it into the wizard's unzipped directory, and shows a check
 * or a warning depending on whether the archive's top level holds lib or META-INF. init must run
 * before an upload, because onUploaded uses the directory that init fetches. next lets the wizard
 * advance only with exactly one recognized file, and clears the wizard's held resource lists so
 * the review steps rescan the new contents.
 */
package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.file.FileEvent;
import com.ibm.tenx.ui.file.FileListener;
import com.ibm.tenx.ui.file.FileUploadDragAndDropPanel;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.wizard.Wizard;
import com.ibm.tenx.ui.wizard.WizardStep;

import java.util.List;

class UploadPACStep extends WizardStep implements FileListener {

  private FileUploadDragAndDropPanel _upload;
  /**
   * Reset at the start of each upload, so an upload whose delete or unzip fails stays unrecognized
   * and next refuses it.
   */
  private boolean _recognized;
  private IFile _unzippedDir;

  UploadPACStep() {
    super("Select PAC");

    add(new Heading("Select PAC", 1));
    Label label = new Label("Drag-and-drop the PAC archive (*.pac) here:");
    add(label);
    add(new Spacer(0, 10));
    _upload = new FileUploadDragAndDropPanel();
    _upload.addListener(this);
    add(_upload);
  }

  public void init(Wizard wizard) {
    _unzippedDir = ((ImportWizard) wizard).getUnzippedDirectory();
  }

  public List<WizardStep> next(Wizard wizard) throws ValidationException {
    List<IFile> files = _upload.getFiles();
    if (files == null || files.isEmpty()) {
      throw new ValidationException(
          "Please drag-and-drop the PAC onto this wizard and click \"Next\".");
    }
    if (files.size() > 1) {
      throw new ValidationException(
          "Please drag just a single file onto this wizard and click \"Next\".");
    }

    if (!_recognized) {
      throw new ValidationException("Unrecognized PAC: " + files.get(0).getName());
    }

    // clear cached resources so the review steps rescan the newly unzipped archive
    ((ImportWizard) wizard).setResources("META-INF", null);
    ((ImportWizard) wizard).setResources("lib", null);
    ((ImportWizard) wizard).setResources("required-lib", null);

    return null;
  }

  public void onUploaded(FileEvent e) {
    _recognized = false;
    IFile f = (IFile) e.getFiles().get(0);
    // Replaces any earlier file with this one, so next sees only the latest archive.
    _upload.removeAllFiles();
    _upload.setFile(f);

    // Removing the old extraction keeps entries from an earlier archive from making this one look
    // recognized.
    if (_unzippedDir.exists()) {
      try {
        FileUtil.delete(_unzippedDir);
      } catch (FileException ex) {
        new ErrorDialog(ex).setVisible(true);
        return;
      } catch (UnsupportedOperationException ex) {
        new ErrorDialog(ex).setVisible(true);
        return;
      }
    }
    _unzippedDir.mkdirs();
    try {
      FileUtil.unzipFile(f, _unzippedDir);
    } catch (FileException ex) {
      new ErrorDialog(ex).setVisible(true);
      return;
    }

    // Only top-level names count: an archive with lib or META-INF at its root is recognized, and
    // one holding only required-lib is not.
    for (IFile aFile : _unzippedDir.list()) {
      if (aFile.getName().equals("lib") || aFile.getName().equals("META-INF")) {
        _recognized = true;
        break;
      }
    }

    HorizontalPanel hp = new HorizontalPanel(5);
    hp.setMargin(10);
    if (_recognized) {
      hp.add(Icon.check());
      hp.add(new Label(f.getName()));
    } else {
      hp.add(Icon.warning());
      hp.add(new Label("Unrecognized PAC: " + f.getName()));
    }
    _upload.setContent(hp);
  }

  public void onError(FileEvent e) {
    new ErrorDialog(e.getError()).setVisible(true);
  }

  public void onCancel(FileEvent e) {
  }
}
