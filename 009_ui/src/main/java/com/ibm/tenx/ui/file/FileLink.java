/*
 * Shows a file's name and size as a hyperlink button that queues the file for download when
 * clicked, and shows a configurable text, disabled, when no file is set. setFile and setNullText
 * both update the displayed text; the null text applies only while no file is present.
 */
package com.ibm.tenx.ui.file;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.download.DownloadManager;
import com.ibm.tenx.ui.download.FileDownload;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

/**
 * Special {@link HyperlinkButton} which will automatically download the specified file when
 * clicked.
 */
public class FileLink extends HyperlinkButton {

  private IFile _file;
  private String _nullText;

  public FileLink() {
    this(null);
  }

  public FileLink(IFile file) {
    super(UIMessages.NONE);
    setFile(file);

    addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        // Reads the field at click time, so the download follows the latest setFile call.
        DownloadManager.queue(new FileDownload(_file, false));
      }
    });
  }

  public void setNullText(Object nullText) {
    _nullText = StringUtil.toString(nullText);
    if (_file == null) {
      setText(_nullText);
    }
  }

  public void setFile(IFile file) {
    _file = file;
    if (_file == null) {
      setText(_nullText);
      setEnabled(false);
    } else {
      setEnabled(true);
      // NOTE: Duplicated code here and in FilePanel.FileLink#setMode(FormMode)
      long size = _file.getSize();
      String fileSize = null;
      if (size == 0) {
        fileSize = "0 KB";
      } else if (size < 1024) {
        fileSize = "< 1 KB";
      } else {
        // Integer division truncates, so 2560 bytes gives 2 and shows "2 KB"; sizes from 1 through
        // 1023 show "< 1 KB" instead.
        fileSize = Context.currentContext().getIntegerFormat().format(size / 1024) + " KB";
      }
      setText(_file.getName() + " (" + fileSize + ")");
    }
  }
}
