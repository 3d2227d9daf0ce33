/*
 * Builds a live server status page. It holds a form with the system time, time zones, session
 * count and session timeout, plus a memory gauge with a garbage-collect button. Below these sit a
 * sessions table whose rows open a component explorer on one of the session's pages, tables of
 * in-use and available connections when the data source is a SimpleDataSource, and a table of JVM
 * system properties. SystemStatusContent assembles these parts and schedules a RefreshTask. While
 * the content is displayed, that task refreshes the form, gauge, sessions and connection tables
 * every five seconds. The properties table is filled once and never refreshed.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.jdbc.ConnectionInfo;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.SimpleDataSource;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.InlineStyle;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.Task;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.chart.Gauge;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.DateField;
import com.ibm.tenx.ui.form.field.NonEditableField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.component.ComponentExplorerDialog;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.sql.DataSource;

public class SystemStatusModule extends Module {

  public SystemStatusModule() {
    super(UIMessages.SYSTEM_STATUS);
    setIcon(IconDefinition.ACTIVITY);
  }

  /**
   * Each call builds a new SystemStatusContent, and with it a new RefreshTask.
   */
  @Override
  protected Component createContent() {
    return new SystemStatusContent();
  }

  /**
   * Keeps the refreshable parts as fields so refresh can reach them. The two connection tables
   * stay null when no SimpleDataSource is found or the lookup throws.
   */
  private static final class SystemStatusContent extends VerticalPanel {

    private SystemForm _systemForm = new SystemForm();
    private MemoryPanel _memoryPanel = new MemoryPanel();
    private SessionTable _sessionTable;
    private ConnectionTable _connectionsInUseTable;
    private ConnectionTable _connectionsAvailableTable;

    private SystemStatusContent() {
      // system form and memory
      HorizontalPanel hp = new HorizontalPanel(50);
      hp.setFullWidth();
      hp.add(_systemForm, CellLayoutData.northwest());
      hp.add(_memoryPanel, CellLayoutData.northwest());
      // Splits the top row into one third for the form and two thirds for the memory gauge.
      hp.setWidth(_systemForm, Extent.PCT33);
      hp.setWidth(_memoryPanel, Extent.PCT67);
      add(hp);

      // session table
      _sessionTable = new SessionTable();
      add(new CollapsablePanel(UIMessages.SESSIONS, _sessionTable));

      // connections
      try {
        // Anything thrown while fetching the data source, errors included, is caught below and
        // shown as an inline error message, so the rest of the page still builds.
        DataSource ds = ConnectionManager.getInstance().getDataSource();
        // Connection tables are built only for a SimpleDataSource, because they read its
        // getConnectionInfo. Any other data source shows neither table.
        if (ds instanceof SimpleDataSource) {
          _connectionsInUseTable = new ConnectionTable((SimpleDataSource) ds, true, false);
          add(new CollapsablePanel(UIMessages.CONNECTIONS_IN_USE, _connectionsInUseTable));
          _connectionsAvailableTable = new ConnectionTable((SimpleDataSource) ds, false, true);
          add(new CollapsablePanel(UIMessages.CONNECTIONS_AVAILABLE, _connectionsAvailableTable));
        }
      } catch (Throwable t) {
        add(new ErrorMessage(t));
      }

      // system properties
      add(new CollapsablePanel(UIMessages.SYSTEM_PROPERTIES, new SystemPropertiesTable(), false));

      // background refresh task
      schedule(new RefreshTask(this));
    }

    /**
     * Runs from RefreshTask every five seconds. The null checks cover the case where no connection
     * tables were created.
     */
    private void refresh() {
      _systemForm.refresh();
      _memoryPanel.refresh();
      _sessionTable.refresh();
      if (_connectionsAvailableTable != null) {
        _connectionsAvailableTable.refresh();
      }
      if (_connectionsInUseTable != null) {
        _connectionsInUseTable.refresh();
      }
    }
  }

  /**
   * Only the system time and session count change on refresh. Home, time zones and timeout are set
   * once at construction.
   */
  private static final class SystemForm extends Form {

    private DateField _systemTime;
    private NonEditableField<Integer> _numSessions;

    private SystemForm() {
      super(FormStyle.PLAIN, Actions.NONE);

      // system stuff
      addGroup(UIMessages.SYSTEM, 1);

      NonEditableField<IFile> systemHome = new NonEditableField<IFile>(UIMessages.SYSTEM_HOME);
      // A null home directory is shown with the not-configured text instead of a blank.
      systemHome.setNullText(UIMessages.NOT_CONFIGURED);
      systemHome.setValue(com.ibm.tenx.core.System.getHome());
      addField(systemHome);

      _systemTime = new DateField(UIMessages.SYSTEM_TIME, true, true);
      _systemTime.setFormat(
          Context.currentContext().getDateTimeFormat(DateStyle.FULL, TimeStyle.FULL));
      _systemTime.setEditable(false);
      _systemTime.setValue(new Date());
      addField(_systemTime);

      Locale currentUsersLocale = Context.currentContext().getLocale();

      NonEditableField<String> systemTimeZone =
          new NonEditableField<String>(UIMessages.SYSTEM_TIME_ZONE);
      // Both zone names are rendered in the viewing user's locale, so the server zone and the
      // user's own zone can be compared side by side.
      systemTimeZone.setValue(TimeZone.getDefault().getDisplayName(currentUsersLocale));
      addField(systemTimeZone);

      NonEditableField<String> yourTimeZone = new NonEditableField<String>(UIMessages.YOUR_TIME_ZONE);
      yourTimeZone.setValue(Context.currentContext().getTimeZone().getDisplayName(currentUsersLocale));
      addField(yourTimeZone);

      _numSessions = new NonEditableField<Integer>(UIMessages.NUM_SESSIONS);
      _numSessions.setFormat(Context.currentContext().getIntegerFormat());
      _numSessions.setValue(Session.getSessions().size());
      addField(_numSessions);

      NonEditableField<Integer> sessionTimeout = new NonEditableField<Integer>(
          UIMessages.SESSION_TIMEOUT);
      sessionTimeout.setFormat(Context.currentContext().getIntegerFormat());
      // getMaxInactiveInterval is in seconds, and integer division gives whole minutes. For
      // example, 1800 s shows 30 and 90 s shows 1.
      sessionTimeout.setValue(WebAppContext.currentWebAppContext().getRequest().getSession()
          .getMaxInactiveInterval() / 60);
      sessionTimeout.setViewerTrailer(UIMessages.MINUTES);
      addField(sessionTimeout);
    }

    @Override
    public void refresh() {
      _systemTime.setValue(new Date());
      _numSessions.setValue(Session.getSessions().size());
    }
  }

  /**
   * Lists every current session. Clicking a row's primary hyperlink opens a component explorer on
   * one of that session's pages.
   */
  private static final class SessionTable extends Table {

    private static final String ID = "id";
    private static final String DATE_CREATED = "dateCreated";
    private static final String LAST_ACCESSED = "lastAccessed";
    private static final String ORIGINATION = "origination";
    private static final String PAGES = "pages";
    private static final String USER_AGENT = "userAgent";

    private SessionTable() {
      super(Actions.NONE, false);
      addColumn(ID, UIMessages.ID);
      addColumn(ORIGINATION, UIMessages.ORIGINATION);
      addColumn(USER_AGENT, UIMessages.BROWSER);
      addColumn(DATE_CREATED, UIMessages.DATE_CREATED).setFormat(
          Context.currentContext().getDateTimeFormat(DateStyle.LONG, TimeStyle.LONG));
      addColumn(LAST_ACCESSED, UIMessages.LAST_ACCESSED).setFormat(
          Context.currentContext().getTimeFormat(TimeStyle.TIME_AGO));
      addColumn(PAGES, UIMessages.PAGES, true);
      setOrderBy(DATE_CREATED, false);
      refresh();
    }

    @Override
    public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
      // The session may have ended since the last refresh, so a missing session gives an error
      // dialog. With zero pages an error is shown, with one page it opens directly, and with more
      // the user picks from a list box.
      String sessionId = (String) row.getValue(ID);
      Session session = Session.getSession(sessionId);
      if (session == null) {
        new ErrorDialog(UIMessages.SORRY, UIMessages.SESSION_ID_NOT_FOUND.args(sessionId))
            .setVisible(true);
      } else {
        Collection<Page> pages = session.getPages();
        if (pages.isEmpty()) {
          new ErrorDialog(UIMessages.SORRY, UIMessages.NO_PAGES_FOUND).setVisible(true);
        } else if (pages.size() == 1) {
          new ComponentExplorerDialog(pages.iterator().next()).setVisible(true);
        } else {
          StringField pageId = new StringField(null, true, 100, StringField.EditorType.LIST_BOX);
          pageId.setPlaceholder(null);
          for (Page page : pages) {
            pageId.addItem(page.getId());
          }
          PromptDialog dialog = new PromptDialog(UIMessages.SELECT_X.args(UIMessages.PAGE), pageId);
          dialog.setWidth(300);
          dialog.setHeight(175);
          // On a non-cancelled close, the selected ID is matched against the pages captured at
          // click time and the first match is opened. If none matches, nothing happens.
          dialog.addListener(new WindowListener() {
            public void windowClosed(WindowEvent e) {
              if (!e.isCancelled()) {
                String selectedId = (String) ((PromptDialog) e.getSource()).getValue();
                for (Page page : pages) {
                  if (page.getId().equals(selectedId)) {
                    new ComponentExplorerDialog(page).setVisible(true);
                    return;
                  }
                }
              }
            }
          });
          dialog.setVisible(true);
        }
      }
    }

    @Override
    public void refresh() {
      // Rebuilds every row from scratch on each call, so ended sessions drop out and new ones
      // appear.
      List<TableRow> rows = new ArrayList<TableRow>();
      for (Session session : Session.getSessions()) {
        // The row key is the Session object's identity hash as a string, not the session ID.
        DefaultTableRow row = new DefaultTableRow("" + System.identityHashCode(session));
        row.setValue(ID, session.getId());
        row.setValue(ORIGINATION, session.getOrigination());
        // The browser enum constant's name is turned into display text by StringUtil.createLabel.
        row.setValue(USER_AGENT, StringUtil.createLabel(session.getUserAgent().getBrowser().name()));
        row.setValue(DATE_CREATED, session.getCreated());
        row.setValue(LAST_ACCESSED, session.getLastAccessed());
        row.setValue(PAGES, session.getStatus());
        rows.add(row);
      }
      setRows(rows);
    }
  }

  /**
   * Shows one filtered view of the data source's connections. The two flags pick in-use
   * connections, available ones, or both.
   */
  private static final class ConnectionTable extends Table {

    private static final String CONNECTION = "connection";
    private static final String ACQUIRED_BY = "acquiredBy";
    private static final String ACQUIRED = "acquired";
    private static final String RELEASED = "released";

    private SimpleDataSource _ds;
    private boolean _showInUse;
    private boolean _showAvailable;

    private ConnectionTable(SimpleDataSource dataSource, boolean showInUse, boolean showAvailable) {
      super(Actions.NONE, false);
      _ds = dataSource;
      _showInUse = showInUse;
      _showAvailable = showAvailable;
      setSortable(false);
      addColumn(CONNECTION, UIMessages.CONNECTION);
      // The columns follow the mode: in-use rows show who acquired the connection and when, and
      // available rows show when it was released.
      if (showInUse) {
        addColumn(ACQUIRED_BY, UIMessages.ACQUIRED_BY);
        addColumn(ACQUIRED, UIMessages.ACQUIRED).setFormat(
            Context.currentContext().getTimeFormat(TimeStyle.TIME_AGO));
      }
      if (showAvailable) {
        addColumn(RELEASED, UIMessages.RELEASED).setFormat(
            Context.currentContext().getTimeFormat(TimeStyle.TIME_AGO));
      }
      refresh();
    }

    @Override
    public void refresh() {
      List<TableRow> rows = new ArrayList<TableRow>();
      for (ConnectionInfo info : _ds.getConnectionInfo()) {
        // && binds tighter than ||, so a connection is kept if it is in use and in-use rows are
        // shown, or idle and available rows are shown. With (true, false), idle connections are
        // skipped.
        if (info.isInUse() && _showInUse || !info.isInUse() && _showAvailable) {
          DefaultTableRow row = new DefaultTableRow(info.getName());
          row.setValue(CONNECTION, info.getName());
          row.setValue(ACQUIRED_BY, info.getAcquiredBy());
          row.setValue(ACQUIRED, info.getAcquired());
          row.setValue(RELEASED, info.getReleased());
          rows.add(row);
        }
      }
      setRows(rows);
      super.refresh();
    }
  }

  /**
   * Each refresh replaces the whole content with a new gauge and button rather than updating the
   * old gauge.
   */
  private static final class MemoryPanel extends CollapsablePanel {

    private MemoryPanel() {
      super(UIMessages.MEMORY_USAGE);
      refresh();
      setExpanded(true);
    }

    private void refresh() {
      HorizontalPanel content = new HorizontalPanel(10);

      long free = Runtime.getRuntime().freeMemory();
      long total = Runtime.getRuntime().totalMemory();
      // Bytes become MiB by two divisions of 1024, truncated. For example, 536870912 total bytes
      // gives 512, and 400000000 used bytes gives 381.
      int totalMb = (int) (total / 1024 / 1024);
      long used = total - free;
      int usedMb = (int) (used / 1024 / 1024);
      // Despite the variable name, the gauge shows used memory against a scale from zero to the
      // total.
      Gauge freeMem = new Gauge(UIMessages.MEMORY, 0, totalMb);
      // Bands split at 75% and 90% of the total, truncated. For 512 MiB, green is 0–384, yellow is
      // 384–460 and red is 460–512.
      freeMem.setGreenRange(0, (int) (totalMb * .75));
      freeMem.setYellowRange((int) (totalMb * .75), (int) (totalMb * .9));
      freeMem.setRedRange((int) (totalMb * .9), totalMb);
      freeMem.setValue(usedMb);
      content.add(freeMem, CellLayoutData.centered());

      Button gc = new Button(UIMessages.GARBAGE_COLLECT_NOW);
      gc.addActionListener(new ActionListener() {
        public void onActionPerformed(ActionEvent e) {
          // System.gc only requests a collection. The refresh that follows shows whatever figures
          // the JVM reports afterwards.
          System.gc();
          Acknowledgement.show(UIMessages.GARBAGE_COLLECTED, 0, false);
          refresh();
        }
      });
      content.add(gc, CellLayoutData.centered());

      setContent(content);
    }
  }

  /**
   * A snapshot of the JVM system properties taken at construction, sorted by property name.
   */
  private static final class SystemPropertiesTable extends Table {

    private SystemPropertiesTable() {
      super(Actions.NONE, true);
      addStyle(Style.COMPACT);
      addColumn("property", UIMessages.PROPERTY);
      addColumn("value", UIMessages.VALUE);
      setPageSize(0);
      setPagingBarsVisible(false);
      setSelectable(false);
      setOrderBy("property");

      Properties props = System.getProperties();
      List<TableRow> rows = new ArrayList<TableRow>();
      for (Object key : props.keySet()) {
        // The property name is the row key, and the casts assume every key is a String.
        DefaultTableRow row = new DefaultTableRow((String) key);
        row.setValue("property", key);
        Label label = new Label(System.getProperty((String) key));
        // break-all lets long values such as paths wrap at any character instead of widening the
        // table.
        label.setStyle(new InlineStyle("word-break: break-all;"));
        row.setValue("value", label);
        rows.add(row);
      }
      setRows(rows);
    }
  }

  /**
   * Keeps the page current until the content is no longer displayed.
   */
  private static final class RefreshTask extends Task {

    private RefreshTask(SystemStatusContent content) {
      super(content);
    }

    public void run() {
      // Sleeps before each refresh, so the first refresh comes five seconds after scheduling.
      // Because isDisplayed is checked only before the sleep, one more refresh can run after the
      // content is hidden.
      while (isDisplayed()) {
        try {
          // An interrupt is ignored; it only cuts the current sleep short, and the loop goes on.
          Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
        ((SystemStatusContent) getComponent()).refresh();
      }
    }
  }
}
