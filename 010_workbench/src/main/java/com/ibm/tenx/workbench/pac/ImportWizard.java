package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.ui.wizard.Wizard;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.codegen.GenerateAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wizard that unzips an uploaded PAC into a temp directory, lets the user pick which resources to
 * copy, and on finish copies them, updates REQUIRES and reloads the workbench.
 */
class ImportWizard extends Wizard {

  private IFile _unzippedDir;
  private Map<String, List<Resource>> _resourcesByDirectoryName = new HashMap<String, List<Resource>>();

  ImportWizard() {
    super("Import Portable Application Components", false);

    // This is the directory where we'll unzip the uploaded PAC so we can later
    // scan it and find the
    // resources.
    IFile tempDir = new DiskFile(new File(System.getProperty("java.io.tmpdir")));
    IFile dir = tempDir.create("tenx");

    if (!dir.exists()) {
      dir.mkdirs();
    }

    _unzippedDir = dir.create("pac-uploads");

    // Ensure it's empty when we're started
    if (_unzippedDir.exists()) {

      try {
        FileUtil.delete(_unzippedDir);
      } catch (FileException x) {
        // A folder that cannot be cleared stops the wizard from being built.
        throw new BaseRuntimeException(x);
      } catch (UnsupportedOperationException x) {
        throw new BaseRuntimeException(x);
      }
    }

    add(new InstructionsStep());
    add(new UploadPACStep());

      IFile metaInfDir = new DiskFile(WorkbenchProperties.getMetaInfDirectory());
      add(new ReviewResourcesStep("Review Metadata", "META-INF", metaInfDir, "This PAC does not define any metadata."));

      // Construct the WEB-INF/lib directory path from either source directory
      // structure we know about
      IFile projectDir = null, webContentDir = null;
      IFile srcDir = new DiskFile(WorkbenchProperties.getSourceDirectory());
      // DiskFile.toString() is the absolute path without a trailing separator
      String srcPath = srcDir.toString().replace(File.separatorChar, '/') + "/";
      // The project directory is found by walking up from the source directory, for example
      // "/app/src/main/java/" gives "/app/". Any other layout throws.
      if (srcPath.endsWith("src/")) {
        projectDir = srcDir.getParent();
      } else if (srcPath.endsWith("src/main/java/")) {
        // The source directory here is /testWebApp/src/main/java/
        // The project dir is /testWebApp/
        projectDir = srcDir.getParent().getParent().getParent();
      } else {
        throw new BaseRuntimeException(
            "Source directory structure does not fit known standard: <project>/src/ or <project>/src/main/java/");
      }

      // WebContent is tried first and src/main/webapp second, and the constructor fails if neither
      // exists.
      webContentDir = projectDir.create("WebContent");
      if (!webContentDir.exists()) {
        webContentDir = projectDir.create("src").create("main").create("webapp");
        if (!webContentDir.exists()) {
          throw new BaseRuntimeException("Cannot find <project>/WebContent or <project>/src/main/webapp directory.");
        }
      }

      IFile webInfDir = webContentDir.create("WEB-INF");
      IFile libDir = webInfDir.create("lib");
      if (!libDir.exists()) {
        libDir.mkdirs();
      }

      add(new ReviewResourcesStep("Review Libraries", "lib", libDir, "This PAC does not include any libraries."));
      // Library and dependency jars both go into WEB-INF/lib; only the PAC folder they are read
      // from differs.
      add(new ReviewResourcesStep("Review Dependencies", "required-lib", libDir,
          "This PAC does not have any dependencies."));

    add(new ReviewReleaseNotesStep());
  }

  IFile getUnzippedDirectory() {
    return _unzippedDir;
  }

  void setResources(String dirName, List<Resource> resources) {
    _resourcesByDirectoryName.put(dirName, resources);
  }

  List<Resource> getResources(String dirName) {
    // Returns null if that directory has not been scanned yet.
    return _resourcesByDirectoryName.get(dirName);
  }

  public void finish() throws BaseException {
    List<String> importedMetadata = new ArrayList<String>();

    for (String dirName : _resourcesByDirectoryName.keySet()) {
      List<Resource> resources = _resourcesByDirectoryName.get(dirName);

      for (Resource resource : resources) {

        if (resource.shouldCopy()) {
          IFile target = resource.getDestinationDir().create(resource.getSource().getName());
          FileUtil.copy(resource.getSource(), target);
          if (dirName.equals("META-INF")) {
            // Only copied META-INF entries are added to REQUIRES, by file name.
            importedMetadata.add(resource.getSource().getName());
          }
        }
      }
    }

    // Build up the string that needs to get set in the system properties.  We do this by iterating over
    // the current requires value, keeping its original order, and then appending any metadata that was
    // just imported if it isn't already present.  Put it all together and then update the system
    // properties file.
    SystemProperties props = Workbench.getMetadataRepository().getDefaultProperties();
    List<String> requiredMetadata = props.getRequiredMetadata();

    StringBuffer requires = new StringBuffer();
    // Existing entries keep their order and new imports are appended without duplicates, for
    // example "a,b" plus imported "b,c" gives "a,b,c".
    for (String requiredElement : props.getRequiredMetadata()) {
      if (requires.length() > 0) {
        requires.append(",");
      }

      requires.append(requiredElement);
    }

    for (String imported : importedMetadata) {
      if (!requiredMetadata.contains(imported)) {
        if (requires.length() > 0) {
          requires.append(",");
        }

        requires.append(imported);
      }
    }

    // An empty list clears REQUIRES rather than storing an empty string.
    if (requires.length() == 0) {
      props.setValue((MetadataProperty) SystemProperties.REQUIRES, null);
    } else {
      props.setValue((MetadataProperty) SystemProperties.REQUIRES, requires.toString());
    }

    // The properties must be committed before reinit so the reload sees the new REQUIRES value.
    props.commit();

    // Reinit the workbench so the imported metadata is reloaded
    ((Workbench) (Object) getPage()).reinit();

    MessageDialog dialog = new MessageDialog("Import Complete", "The selected PAC has been imported and metadata "
        + "has been reloaded.  Please review any release notes that were included in the PAC for additional instructions.  "
        + "Click \"OK\" to select artifacts to regenerate (e.g. persistence.xml, orm.xml, etc.) and don't forget to "
        + "refresh your project in Eclipse when you're done!");
    dialog.addListener(new WindowListener() {

      // Regeneration starts only after the user closes the completion message.
      public void windowClosed(WindowEvent e) {
        new GenerateAction(Workbench.getMetadataRepository()).onActionPerformed(null);
      }
    });

    dialog.setVisible(true);
  }
}
