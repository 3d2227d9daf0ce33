package com.ibm.tenx.ui.file;

import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.event.Event;

import java.util.List;

/**
 * Event that is fired when a file upload finishes, fails, is cancelled or makes progress.
 */
public class FileEvent extends Event {

  private List<IFile> _files;
  private Throwable _error;
  /**
   * Defaults to 100 so finished, failed and cancelled events read as complete; only the progress
   * constructor sets another value.
   */
  private int _pct = 100;
  private boolean _consumed;

  public FileEvent(Component source) {
    // The cast picks the list constructor over the Throwable one, which a bare null would make
    // ambiguous; files and error both stay null.
    this(source, (List<IFile>) null);
  }

  public FileEvent(Component source, List<IFile> files) {
    super(source);
    _files = files;
  }

  public FileEvent(Component source, Throwable error) {
    super(source);
    _error = error;
  }

  public FileEvent(Component source, int pct) {
    super(source);
    _pct = pct;
  }

  public List<IFile> getFiles() {
    return _files;
  }

  public Throwable getError() {
    return _error;
  }

  public int getPercentComplete() {
    return _pct;
  }

  /**
   * Marks the event as consumed, so that other handlers can tell it was already processed.
   */
  public void consume() {
    _consumed = true;
  }

  /**
   * @return whether or not the event was {@link #consume()}d.
   */
  public boolean isConsumed() {
    return _consumed;
  }
}
