package com.ibm.tenx.app;

import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.registry.ApplicationRegistry;
import com.ibm.tenx.ui.registry.PageRegistry;
import com.ibm.tenx.ui.servlet.PageServlet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet to start applications
 */
public abstract class ApplicationServlet extends PageServlet
{
  /**
   * Static, so the logger is shared by every subclass instance of this servlet.
   */
  private static final Logger s_log = Logger.getLogger(ApplicationServlet.class);

  // Variable to indicate if we should synchronize the database schema.
  // NULL means we use the default from System.
  private Boolean _synchronizeSchema;
  /**
   * Once set, every later init call fails fast instead of retrying a schema synchronization that
   * already threw.
   */
  private boolean _synchronizeSchemaFailed;

  /**
   * Initialize this Servlet
   */
  @Override
  public void init() throws ServletException
  {
    // Check to see if initialization failed
    if (_synchronizeSchemaFailed)
    {
      throw new ServletException("Attempts to connect to, or synchronize, the schema failed.  Please restart the application or contact your system administrator for help.");
    }

    // Initialize the metadata manager which will load types and tables
    MetadataManager metadataMgr = MetadataManager.getInstance();
    // Refreshing only when uninitialized avoids reloading metadata that another servlet or an
    // earlier init already loaded.
    if (!metadataMgr.isInitialized())
    {
      metadataMgr.refresh();
    }

    // Validate all types by loading their Java classes; failures are logged.
    for (Type type : metadataMgr.getTypes())
    {
      // A type whose class cannot be loaded is only logged, so startup continues and the failure
      // surfaces when that type is used.
      try
      {
        type.getJavaClass();
      }
      catch (Throwable t)
      {
        s_log.error(LogMessages.EXCEPTION_LOADING_CLASS.args(type.getClassName()), t);
      }
    }

    // Synchronize the schema
    Collection<TableDefinition> tables = metadataMgr.getTables();
    // With no tables there is nothing to synchronize, so no connection is opened.
    if (shouldSynchronizeSchema() && !tables.isEmpty())
    {
      // Skips synchronization when SchemaManager reports the schema is already synchronized.
      if (!SchemaManager.getInstance().isSchemaSynchronized())
      {
        Connection con = null;
        try
        {
          con = ConnectionManager.getInstance().getConnection();

          // Synchronize the schema of the database with the current types
          SchemaManager.getInstance().synchronizeSchema(tables, con);
        }
        catch (Throwable t)
        {
          // Note the error
          _synchronizeSchemaFailed = true;

          // Throw an exception to indicate the initialization failure
          throw new ServletException(t);
        }
        finally
        {
          // Cleared even on failure, so a later call to shouldSynchronizeSchema returns false
          // instead of trying again.
          _synchronizeSchema = false;
          if (con != null)
          {
            // The connection is handed back with autocommit on, and failures while closing are
            // ignored so they cannot hide the original exception or the success.
            try
            {
              //Restore autocommit
              con.setAutoCommit(true);
              con.close();
            }
            catch (SQLException e)
            {
            }
          }
        }
      }
    }

    // Initialize via super class
    super.init();
  }

  /**
   * Set whether we should synchronize the database schema.
   */
  protected synchronized void setSynchronizeSchema(boolean synchronizeSchema)
  {
    _synchronizeSchema = synchronizeSchema;
  }

  /**
   * Get whether or not we should synchronize the database schema.
   */
  protected synchronized Boolean getSynchronizeSchema()
  {
    return _synchronizeSchema;
  }

  /**
   * Return whether we should synchronize the database schema.
   */
  protected synchronized boolean shouldSynchronizeSchema()
  {
    // Null means no explicit setting, so the system default is read once and cached in the field.
    if (_synchronizeSchema == null)
    {
      // We haven't already collected the default value so collect it now
      _synchronizeSchema = com.ibm.tenx.core.System.shouldSynchronizeSchema();
    }
    return _synchronizeSchema;
  }

  /**
   * Return the page to instantiate for the request by looking for the parameter "app".
   */
  @Override
  protected String getPageName(ClientInfo clientInfo, PageRegistry pageRegistry)
  {
    // An "app" request parameter takes precedence over the superclass choice of page.
    String pageName = clientInfo.getParameter("app");
    if (pageName != null)
    {
      return pageName;
    }
    else
    {
      return super.getPageName(clientInfo, pageRegistry);
    }
  }

  /**
   * Passes the PageRegistry to registerApplications, which takes an ApplicationRegistry, so
   * registry must also be an ApplicationRegistry.
   */
  protected void registerPages(PageRegistry registry)
  {
    registerApplications(registry);
  }

  /**
   * Register your applications here.
   */
  protected abstract void registerApplications(ApplicationRegistry registry);

  /**
   * Return the user to initialize the context for this request. Null means that no context for the current request.
   * <p>
   * Provide an implementation of this method if you want a login flow.
   * 
   * @param request
   * @return the user or null
   */
  protected User getUser(HttpServletRequest request)
  {
    // The default returns null, meaning no user context is set up for the request.
    return null;
  }

  @Override
  protected void tearDown()
  {
    // Session clearing happens after the superclass teardown completes.
    super.tearDown();

    // Clear all persistence sessions.
    PersistenceSession.clearAll();
  }
}
