package com.ibm.tenx.ui.file;

import com.ibm.tenx.ui.event.EventListener;

/**
 * Upload outcome callbacks; progress updates go to FileProgressListener instead.
 */
public interface FileListener extends EventListener {

  /**
   * Called when a file is successfully uploaded.
   */
  public void onUploaded(FileEvent e);

  /**
   * Called if an error occurs.
   */
  public void onError(FileEvent e);

  /**
   * Called if the file upload is cancelled.
   */
  public void onCancel(FileEvent e);
}
