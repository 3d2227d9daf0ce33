package com.ibm.tenx.ui.file;

import com.ibm.tenx.ui.event.EventListener;

/**
 * Listener for upload progress (as files are uploading).
 */
public interface FileProgressListener extends EventListener {

  /**
   * Called when a file is 'in-progress', to give the overall progress of the outstanding upload
   * operation.
   */
  public void onProgressChanged(FileEvent e);
}
