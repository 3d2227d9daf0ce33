/*
 * Holds workbench-wide settings in static fields: the source, client source and META-INF
 * directories, the command used to view source, and the two code generators. When the class loads,
 * the static block reads these values from a properties file named 10x.preferences in the user's
 * home directory. The property keys are built from WorkbenchServlet.CONTEXT_PATH, so different
 * deployed contexts can keep separate directories in the same file. Setters only change memory;
 * saveUserPreferences must be called to persist them, and it merges the current values into the
 * file's existing entries before rewriting it.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.workbench.codegen.ClientCodeGenerator;
import com.ibm.tenx.workbench.codegen.OperationCodeGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class WorkbenchProperties {

    private static final Logger s_log = Logger.getLogger(WorkbenchProperties.class);
    private static final String SOURCE_DIRECTORY = "sourceDirectory";
    private static final String CLIENT_SOURCE_DIRECTORY = "clientSourceDirectory";

    private static final String VIEW_SOURCE_COMMAND = "viewSourceCommand";

    /**
     * Stays null when neither the context key nor sourceDirectory is present; s_clientSrcDir then
     * also falls back to null.
     */
    private static String s_srcDir;
    private static String s_clientSrcDir;
    private static String s_metaInfDir;
    /**
     * Default applied by the field initializer before the static block runs, and reapplied by
     * readUserPreferences when the preference is absent or blank.
     */
    private static String s_viewSrcCmd = "eclipse.exe --launcher.openFile {0}";

    private static OperationCodeGenerator s_operationCodeGenerator = new OperationCodeGenerator();
    private static ClientCodeGenerator s_clientCodeGenerator = new ClientCodeGenerator();

    static {
        // Any failure while reading, including the BaseRuntimeException from an unreadable file,
        // is printed and swallowed so class loading still succeeds; fields then keep whatever had
        // been assigned so far.
        try {
            readUserPreferences();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Static-only holder; never instantiated.
     */
    private WorkbenchProperties() {
    }

    public static String getDefaultEntityPackage() {
        try {
            // Delegates to the metadata repository's default properties; a BaseException is logged
            // and null is returned, so callers must handle null.
            return Workbench.getMetadataRepository().getDefaultProperties().getDefaultEntityPackage();
        } catch (BaseException e) {
            s_log.error(e);
        }
        return null;
    }

    public static String getSourceDirectory() {
        return s_srcDir;
    }

    public static void setSourceDirectory(String srcDir) {
        s_srcDir = srcDir;
    }

    public static String getClientSourceDirectory() {
        return s_clientSrcDir;
    }

    public static void setClientSourceDirectory(String srcDir) {
        s_clientSrcDir = srcDir;
    }

    public static String getMetaInfDirectory() {
        return s_metaInfDir;
    }

    public static void setMetaInfDirectory(String metaInfDir) {
        s_metaInfDir = metaInfDir;
    }

    public static String getViewSourceCommand() {
        return s_viewSrcCmd;
    }

    public static void setViewSourceCommand(String viewSrcCmd) {
        s_viewSrcCmd = viewSrcCmd;
    }

    public static OperationCodeGenerator getOperationCodeGenerator() {
        return s_operationCodeGenerator;
    }

    public static void setOperationCodeGenerator(OperationCodeGenerator generator) {
        s_operationCodeGenerator = generator;
    }

    public static ClientCodeGenerator getClientCodeGenerator() {
        return s_clientCodeGenerator;
    }

    public static void setClientCodeGenerator(ClientCodeGenerator generator) {
        s_clientCodeGenerator = generator;
    }

    /**
     * Can be called again to reload: it overwrites s_srcDir, s_clientSrcDir and s_viewSrcCmd,
     * while s_metaInfDir only changes when a source directory is found.
     */
    public static void readUserPreferences() {
        Properties props = getUserPreferences();
        // The servlet context path itself is the property key, so each deployment reads its own
        // entry; when the conversion yields null the plain sourceDirectory key is used.
        String srcDirPropName = StringUtil.toString(WorkbenchServlet.CONTEXT_PATH);
        if (srcDirPropName == null) {
            srcDirPropName = SOURCE_DIRECTORY;
        }
        s_srcDir = props.getProperty(srcDirPropName);
        // A missing context-specific entry falls back to the shared sourceDirectory entry.
        if (s_srcDir == null) {
            s_srcDir = props.getProperty(SOURCE_DIRECTORY);
        }
        if (s_srcDir != null) {
            // stored as "<source dir>;<META-INF dir>"
            s_metaInfDir = s_srcDir;
            // Only the first semicolon splits: for "app/src;app/res/META-INF" s_srcDir becomes
            // "app/src" and s_metaInfDir "app/res/META-INF"; without a semicolon both hold the
            // whole value.
            int index = s_srcDir.indexOf(";");
            if (index != -1) {
                s_metaInfDir = s_srcDir.substring(index + 1);
                s_srcDir = s_srcDir.substring(0, index);
            }
        }

        // The client key is the context path plus ".clientSourceDirectory", e.g.
        // "/wb.clientSourceDirectory" for context "/wb".
        String clientSrcDirPropName = StringUtil.toString(WorkbenchServlet.CONTEXT_PATH);
        if (clientSrcDirPropName == null) {
            clientSrcDirPropName = CLIENT_SOURCE_DIRECTORY;
        } else {
            clientSrcDirPropName += "." + CLIENT_SOURCE_DIRECTORY;
        }
        s_clientSrcDir = props.getProperty(clientSrcDirPropName);
        // Without a client entry, client code shares the server source directory.
        if (s_clientSrcDir == null) {
            s_clientSrcDir = s_srcDir;
        }

        s_viewSrcCmd = props.getProperty(VIEW_SOURCE_COMMAND);
        // Blank values count as missing.
        if (s_viewSrcCmd == null || s_viewSrcCmd.trim().length() == 0) {
            s_viewSrcCmd = "eclipse.exe --launcher.openFile {0}";
        }
    }

    /**
     * Returns an empty Properties when the file does not exist or is not a regular file; read
     * errors become BaseRuntimeException, while a failure to close is ignored.
     */
    private static Properties getUserPreferences() {
        File userHome = new File(System.getProperty("user.home"));
        File prefsFile = new File(userHome, "10x.preferences");
        Properties userPrefs = new Properties();
        if (prefsFile.exists() && prefsFile.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(prefsFile);
                userPrefs.load(fis);
            } catch (FileNotFoundException e) {
                throw new BaseRuntimeException(e);
            } catch (IOException e) {
                throw new BaseRuntimeException(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return userPrefs;
    }

    public static void saveUserPreferences() {
        File userHome = new File(System.getProperty("user.home"));
        File prefsFile = new File(userHome, "10x.preferences");
        // Reloads the file first so entries this class does not manage, such as other contexts'
        // directories, survive the rewrite.
        Properties props = getUserPreferences();
        // The autocommit entry is dropped from the file on every save.
        props.remove("autocommit");

        // Null fields are skipped, leaving any existing entry unchanged; key names are built
        // exactly as readUserPreferences builds them.
        if (s_srcDir != null) {
            String srcDirPropName = StringUtil.toString(WorkbenchServlet.CONTEXT_PATH);
            if (srcDirPropName == null) {
                srcDirPropName = SOURCE_DIRECTORY;
            }
            // Joined with a semicolon in the format readUserPreferences splits apart.
            props.setProperty(srcDirPropName, s_srcDir + ";" + s_metaInfDir);
        }
        if (s_clientSrcDir != null) {
            String clientSrcDirPropName = StringUtil.toString(WorkbenchServlet.CONTEXT_PATH);
            if (clientSrcDirPropName == null) {
                clientSrcDirPropName = CLIENT_SOURCE_DIRECTORY;
            } else {
                clientSrcDirPropName += "." + CLIENT_SOURCE_DIRECTORY;
            }
            props.setProperty(clientSrcDirPropName, s_clientSrcDir);
        }

        if (s_viewSrcCmd != null) {
            props.setProperty(VIEW_SOURCE_COMMAND, s_viewSrcCmd);
        }
        FileOutputStream fos = null;
        try {
            // Truncates and rewrites the whole file.
            fos = new FileOutputStream(prefsFile);
            props.store(fos, "10x Developer Workbench - User Preferences");
            fos.flush();
        } catch (IOException e) {
            throw new BaseRuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
