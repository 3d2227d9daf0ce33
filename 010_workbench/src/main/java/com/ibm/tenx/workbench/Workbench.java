/*
 * Runs the developer workbench application, which on init shows either a setup panel or the normal
 * metadata, tools and settings modules, and holds a metadata repository that is built lazily and
 * shared statically across instances. Read-only mode comes from a system property; it skips the
 * directory check and uses the default repository. Otherwise init and reinit clear the cached
 * repository, so the next getMetadataRepository call rebuilds it from the configured META-INF
 * directory. The code-generation author comes from a system property, with fallbacks.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.db.metadata.CompositeMetadataRepository;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.page.StyleSheet;
import com.ibm.tenx.ui.servlet.PageServlet;
import com.ibm.tenx.ui.window.AboutDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Workbench extends Application {

  private static final Logger s_log = Logger.getLogger(Workbench.class.getName());

  private static MetadataRepository s_repository;

  /**
   * True only when the property equals "true" ignoring case, so "TRUE" enables read-only mode
   * while "yes" does not.
   */
  private static final boolean s_readOnly = ObjectUtil.equalsIgnoreCase(StringUtil.toString(
      System.getProperty("10x.workbench.readOnly")), "true");

  private static String s_author = System.getProperty("10x.workbench.author");

  static {
    // Only a null property triggers the fallback, so an empty property value is kept; user.name is
    // tried next, then "10x" when that is missing or empty.
    if (s_author == null) {
      s_author = System.getProperty("user.name");
      if (s_author == null || s_author.isEmpty()) {
        s_author = "10x";
      }
    }
  }

  public Workbench() {
    super(WorkbenchMessages.TENX_DEVELOPER_WORKBENCH, true);
    addStyleSheet(StyleSheet.WEB_SERVICES_DOCUMENTATION);
    getStyleDefaults().setTextOnlyRadioButtons(false);
    setProductVersion(com.ibm.tenx.core.System.getVersion(PageServlet.class));
    setSerializable(false);
  }

  public static boolean isReadOnly() {
    return s_readOnly;
  }

  public static String getCodeGenerationAuthor() {
    return s_author;
  }

  @Override
  public void init() {
    // Show the setup panel until the workbench directories are configured
    if (isReadOnly()) {
      s_repository = MetadataRepository.getDefault();
      super.init();
    } else {
      s_repository = null;
      if (!isConfigured()) {
        removeAll();
        setContent(new WorkbenchSetupPanel(true));
      } else {
        super.init();
      }
    }

    // Splash
    AboutDialog ad = new AboutDialog();
    // Reached in both branches, so the splash also appears over the setup panel.
    ad.splash();
  }

  public static boolean isConfigured() {
    try {
      String srcDir = WorkbenchProperties.getSourceDirectory();
      // Any failure, including a NullPointerException from new File on an unset property, is
      // caught below and yields false.
      FileUtil.assertValidDirectory(new File(srcDir));
      String metaInfDir = WorkbenchProperties.getMetaInfDirectory();
      FileUtil.assertValidDirectory(new File(metaInfDir));
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  public void reinit() {
    // Reset the cached repository
    if (isReadOnly()) {
      s_repository = MetadataRepository.getDefault();
    } else {
      s_repository = null;
    }
    // Unlike init, this skips the configuration check and the splash and goes straight to the
    // parent init.
    super.init();
  }

  @Override
  public List<Module> createModules() {
    List<Module> modules = new ArrayList<Module>();
    modules.add(new MetadataModule());
    modules.add(new ToolsModule());
    modules.add(new SettingsModule());
    return modules;
  }

  @Override
  protected void addCustomStyleSheet() {
  }

  /**
   * Synchronized on the class so that concurrent first calls build a single repository.
   */
  public static synchronized MetadataRepository getMetadataRepository() {
    s_log.debug("Entering MetadataRepository.getMetadataRepository()");
    if (s_repository == null) {
      String metaInf = WorkbenchProperties.getMetaInfDirectory();
      if (metaInf == null) {
        throw new BaseRuntimeException("META-INF directory has not been configured!");
      }
      FileUtil.assertValidDirectory(new File(metaInf));
      DiskFile metaInfDir = new DiskFile(new File(metaInf));
      s_repository = new CompositeMetadataRepository(metaInfDir, null, null, metaInfDir);
      // If the default properties cannot be read, the error is only logged, the data source name
      // is not set, and the repository stays cached and is returned.
      try {
        // Use the repository's default data source for JDBC connections
        ConnectionManager.setDataSourceName(s_repository.getDefaultProperties().getDataSource());
      } catch (BaseException e) {
        s_log.error(e);
      }
    }
    return s_repository;
  }

  @Override
  public Module createSettingsModule() {
    return null;
  }

}
