/*
 * Opens a class's Java source in an external viewer. It refuses in read-only mode or when no view
 * command is configured. Otherwise it builds the source file path under the configured source
 * directory and runs the command with that path filled in, showing any launch failure in an error
 * dialog.
 */
package com.ibm.tenx.workbench.util;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.File;
import java.io.IOException;

public class SourceUtil {

    private SourceUtil() {

    }
    
    public static void viewSource(String className) {
        if (Workbench.isReadOnly()) {
            new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
            return;
        }
        
        String viewSrcCmd =  WorkbenchProperties.getViewSourceCommand();
        if (viewSrcCmd == null) {
            new ErrorDialog(UIMessages.ERROR, WorkbenchMessages.VIEW_SOURCE_COMMAND_NOT_SET).setVisible(true);
            return;   
        }
        
        File workingDir = null;
        File srcDir = new File(WorkbenchProperties.getSourceDirectory());
        
        // A class name such as a.b.C becomes a\b\C.java under the source directory.
        File f = new File(srcDir, className.replace('.', '\\') + ".java");
        
        String fileName = f.getAbsolutePath();
        fileName = fileName.replace('/', '\\');
        
        // The file path fills the {0} placeholder in the configured command pattern.
        String cmd = MessageFormat.format(viewSrcCmd,
            new Object[] { fileName });
        
        // execute command
        try {
            // A null environment and directory make the child process inherit this process's
            // environment and working directory.
            Runtime.getRuntime().exec(cmd.toString(), null, workingDir);
        } catch (IOException e) {
            new ErrorDialog(UIMessages.ERROR, WorkbenchMessages.ERROR_OCCURRED_TRYING_TO_VIEW_SOURCE.translate() + "  " + e).setVisible(true);
        }
    }

}
