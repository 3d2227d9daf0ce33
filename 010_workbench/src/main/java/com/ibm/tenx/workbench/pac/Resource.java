/*
 * Represents one file or directory from an unzipped PAC that may be copied into a project
 * directory, shown as a table row whose copy cell is a live check box. The constructor checks
 * whether a file of the same name already exists in the destination and preselects copying only
 * when none does. ImportWizard.finish later reads shouldCopy, and the comments cell is rebuilt
 * from the current box state each time it is requested.
 */
package com.ibm.tenx.workbench.pac;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.file.FileLink;
import com.ibm.tenx.ui.table.TableRow;

import java.util.LinkedHashSet;
import java.util.Set;

public class Resource implements TableRow {

  static final String COPY = "copy";
  static final String SOURCE = "source";
  static final String DESTINATION_DIR = "destination";
  static final String COMMENTS = "comments";

  private CheckBox _copy;
  private IFile _source;
  private IFile _destinationDir;
  private boolean _destinationFileExists;

  public Resource(IFile source, IFile destinationDir) {
    _source = source;
    _destinationDir = destinationDir;
    // This is checked only once; neither setDestinationDir nor later file changes update the flag.
    _destinationFileExists = destinationDir.create(source.getName()).exists();

    _copy = new CheckBox();
    setCopy(!_destinationFileExists);
  }

  public IFile getSource() {
    return _source;
  }

  public IFile getDestinationDir() {
    return _destinationDir;
  }

  public void setDestinationDir(IFile destinationDir) {
    _destinationDir = destinationDir;
  }

  public void setCopy(boolean copy) {
    _copy.setValue(copy);
  }

  public boolean shouldCopy() {
    return _copy.getValue();
  }

  public Set<String> nameSet() {
    Set<String> names = new LinkedHashSet<String>();
    names.add(COPY);
    names.add(SOURCE);
    names.add(DESTINATION_DIR);
    names.add(COMMENTS);
    return names;
  }

  @Override
  public String getKey() {
    // Rows are keyed by file name alone, so two sources with the same name in one table share a
    // key.
    return _source.getName();
  }

  @Override
  public Object getValue(String name) {

    if (name.equals(COPY)) {
      return _copy;
    } else if (name.equals(SOURCE)) {

      // Directories show as their plain name, and only files get a link.
      if (_source.isDirectory()) {
        return _source.getName();
      } else {
        return new FileLink(_source);
      }
    } else if (name.equals(DESTINATION_DIR)) {
      return _destinationDir;
    } else if (name.equals(COMMENTS)) {
      HorizontalPanel hp = new HorizontalPanel(5);
      // The four cases come from the copy flag and whether the target exists; for example, a
      // checked box with an existing target warns that it will be replaced.
      if (shouldCopy() && _destinationFileExists) {
        hp.add(Icon.warning());
        hp.add(new Label("Existing resource will be replaced."));
      } else if (shouldCopy()) {
        hp.add(Icon.check());
        hp.add(new Label("Resource will be copied."));
      } else if (_destinationFileExists) {
        hp.add(Icon.warning());
        hp.add(new Label("Resource will not be copied; your existing copy of this resource will be used."));
      } else {
        hp.add(Icon.warning());
        hp.add(new Label("Resource will not be copied."));
      }

      return hp;
    } else {
      throw new BaseRuntimeException();
    }
  }

  CheckBox getCheckBox() {
    return _copy;
  }

  @Override
  public String toString() {
    return _source.getName() + " -> " + _destinationDir.getName();
  }
}
