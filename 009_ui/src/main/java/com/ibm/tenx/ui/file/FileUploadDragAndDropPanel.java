/*
 * A FileUpload that always allows several files and shows a single child component, by default a
 * text label, as its drop area; setText, setContent and setFiles share the _label field.
 */
package com.ibm.tenx.ui.file;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.List;

public class FileUploadDragAndDropPanel extends FileUpload {

  private Label _label;

  public FileUploadDragAndDropPanel() {
    // With null content no child is set here, so the setText below builds the prompt label.
    this(null);
    
    setText(UIMessages.DRAG_AND_DROP_FILES_HERE);
  }
  
  public FileUploadDragAndDropPanel(Component content) {
    // The super constructor calls the overridden setText, so a label exists before this body runs.
    super(true);
    
    setStyle(FileUploadDragAndDropPanel.class.getSimpleName());
    if (getClass() != FileUploadDragAndDropPanel.class) {
      addStyle(getClass().getSimpleName());
    }
    
    if (content != null) {
      setContent(content);
    }
  }
  
  public void setContent(Component content) {
    removeAll();
    addElement(Property.COMPONENTS, content, -1);
    
    // Forgetting a replaced label makes the next setText build a fresh one instead of editing a
    // detached label.
    if (content != _label) {
      _label = null;
    }
  }
  
  public Component getContent() {
    if (getComponentCount() == 0) {
      return null;
    }
    return getComponent(0);
  }
  
  @Override
  protected ComponentType getType() {
    return ComponentType.FILE_UPLOAD_DRAG_AND_DROP_PANEL;
  }
  
  @Override
  public void setAccepts(Accept... accept) {
    throw new UnsupportedOperationException("FileUPloadDragAndDropPanel does not support Accept!");
  }

  @Override
  public void addTypeToAccept(Accept accept) {
    throw new UnsupportedOperationException("FileUPloadDragAndDropPanel does not support Accept!");
  }

  @Override
  public void setText(Object text) {
    if (_label == null) {
      _label = new Label();
      _label.addStyle(Style.TEXT);
      setContent(_label);
    }
    _label.setText(text);
  }

  @Override
  public String getText() {
    if (_label == null) {
      return null;
    }
    return _label.getText();
  }

  @Override
  public void setFiles(List<?> files) {
    super.setFiles(files);
    
    // If custom content is showing, _label is null, so this call swaps that content for the prompt
    // label.
    if (files == null || files.isEmpty()) {
      setText(UIMessages.DRAG_AND_DROP_FILES_HERE);
    }
  }
  
  
}
