/*
 * Runs database health checks by loading a check class chosen by the database type, for example
 * DB2Check in the db2 package. The check class gets this scanner's HealthCheckManager and, when
 * run, this scanner as its parent; its results and tool errors are then collected here.
 * retrieveProperties gathers the test timeout plus the check class's own properties. Execute first
 * confirms that the pool leads to a server of the right type, then runs the checks with the
 * configured timeout, posting start and finish messages on the progress queue. Both methods only
 * log an error unless setUserInfo(true) was called first.
 */
package com.ibm.si.healthcheck.scanner.database;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class scans information about the Database. The checks themselves are
 * performed by a database specific class named DBTYPECheck, loaded by reflection.
 */
public class DatabaseScanner implements ScanInterface
{
	   static final String databaseScanner_Test_Name = HealthCheckManager
	    .getString("DBS_TEST_NAME", "Database Scanner");
	   static final String adminPerms = HealthCheckManager
	    .getString("DBS_ADMIN_PERMS", "\t\t\tOnly users with Administrator permissions can run these tests");
	   static final String progStart = HealthCheckManager
	    .getString("DBS_PROGRESS_START", "Starting Database Checks");
	   static final String progFin = HealthCheckManager
	    .getString("DBS_PROGRESS_FIN", "Completed Database Checks");
	
	   /**
	    * Takes four %s values in this order: database type, database type again, pool name,
	    * reported product name; serverUnreachable below takes three: type, pool, error text.
	    */
	   static final String serverMissing = HealthCheckManager
	    .getString("DBS_SERVER_MISSING", "The %s checks need a database server of type %s, but the pool %s leads to %s");
	   static final String serverUnreachable = HealthCheckManager
	    .getString("DBS_SERVER_UNREACHABLE", "The %s checks cannot reach the database of the pool %s: %s");
	   static final String serverRec = HealthCheckManager
	    .getString("DBS_SERVER_REC", "Run the Database Scanner on a host whose database server can be reached");
	
	   public static final String freeSpaceLabel = HealthCheckManager.getString("DBS_DISKFREE_FREE_SPACE", "Free Space (MB)");
	   public static final String usedSpaceLabel = HealthCheckManager.getString("DBS_DISKFREE_USED_SPACE", "Used Space (MB)");
	boolean settings;
	boolean freeSpace;
	boolean indexFragmentation;
	
	/**
	 * Read once when the class loads and shared by every instance. It picks the check class: the
	 * package part is lowercased and the class part keeps its casing, so "Oracle" gives
	 * oracle.OracleCheck.
	 */
	static String dbType = JDBCService.getDBType(); 
	/**
	 * Defaults to false, so both retrieveProperties and Execute refuse to run until
	 * setUserInfo(true) is called.
	 */
	boolean admin;                                                                                                                                                                                                                         
	public static final int SEVERE_THRESHOLD_DEFAULT = 500000;
	public static final int ERROR_THRESHOLD_DEFAULT = 5000;
	
	// Declaration of Progress queue
	public BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
	/**
	 * Only Execute appends here, so calling Execute twice on one instance accumulates both runs.
	 */
	ArrayList<Health> results = new ArrayList<Health>();
	/**
	 * Replaced by the check class's own list once Execute gets that far; later addToolError calls
	 * then append to that list.
	 */
	List<Health> toolErrors = new ArrayList<Health>();
    static final String settingsProgress = HealthCheckManager
    .getString("DBS_PROGRESS_SETTINGS_COMPLETE", "Database Settings Checks Complete");
		
	private static Logger log = LogService.getLogger("healthCheck");
	/**
	 * Replaced by setHealthCheckManager; the manager in place when Execute or retrieveProperties
	 * runs is the one handed to the check class.
	 */
	private HealthCheckManager healthCheckManager = new HealthCheckManager();
	
	/**
	 * The same Properties object is filled on every call, so keys from an earlier call stay in it.
	 */
	private Properties props = new Properties();
	
	
	public DatabaseScanner() { 
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.si.healthcheck.ScanInterface#retrieveProperties()
	 */
    public Properties retrieveProperties(){
    	log.logDebug("admin = " + admin);
    	//check to see if user is admin
    	if (admin)
    	{
    		// The test ignores case, but the class name below uses dbType's exact casing, so a
    		// type that passes here can still fail Class.forName.
    		if ((dbType.equalsIgnoreCase("DB2")) || (dbType.equalsIgnoreCase("Oracle")) || (dbType.equalsIgnoreCase("MSSQL"))) {
    			// Falls back to "120" when the healthCheckDatabase configuration has no timeout.
    			props.setProperty("DatabaseScanner.testTimeout", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.testTimeout", "120"));
    			Class<?>
				className;
				Class<?>[] params = {};
				Object[] paramsObj = {};
		    		try {
		    			String db = "com.ibm.si.healthcheck.scanner.database." + dbType.toLowerCase() + "." + dbType + "Check";
						className = Class.forName(db);
						DatabaseInterface iClass = (DatabaseInterface) className.newInstance();
			
						//Creating instance of the subclass object and passing manager to it
						iClass.setHealthCheckManager(healthCheckManager);
						// Each property of the check class is copied in, and it overwrites any key
						// of the same name, including the timeout.
						HashMap<String, String> dbProps = iClass.getProps();
						Set<Map.Entry<String, String>> propSet = dbProps.entrySet();
						for (Map.Entry<String,String> p : propSet) {
							props.setProperty(p.getKey(), p.getValue());
						}
		    		} catch (ClassNotFoundException e) {
	    				// Reflection failures are only logged; props is still returned, holding at
	    				// least the timeout.
	    				log.logError("The Database entered does not have a class of the format DBTYPECheck.java associated with it\n" + e.getLocalizedMessage());
	    			} catch(IllegalAccessException e) {
	    				log.logError("Database class was not properly formatted\n" + e.getLocalizedMessage());
	    			} catch (InstantiationException e) {
	    				log.logError("An instance of the database class could not be created\n" + e.getLocalizedMessage());
					} catch (SecurityException e) {
						log.logError("The database class method cannot be accessed\n" + e.getLocalizedMessage());
					} catch (IllegalArgumentException e) {
						log.logError("The getProps method should not take any arguments\n" + e.getLocalizedMessage());
					}
    		} else {
				log.logError("HealthCheck does not support this database type.");
				// Callers get null both for an unsupported type and for a non-admin user.
				return null;
			}
    		return props;
    	} else {
    		log.logError("Database Scanner: You are not authorized to retrieve these properties.");
    		return null;
    	}
    }
	
	/* (non-Javadoc)
	 * @see com.ibm.si.healthcheck.ScanInterface#Execute()
	 */
    public void Execute() {
    	
    	//check to see if user is admin
    	if (admin)
    	{
			if ((dbType.equalsIgnoreCase("DB2")) || (dbType.equalsIgnoreCase("Oracle")) || (dbType.equalsIgnoreCase("MSSQL"))) {
				// Order matters: start message, server probe, then load and run the check class,
				// then finish message and results.
				try {
					try
					{
						//Progress Update
						progress.put(progStart);
					} catch (InterruptedException e1) {
						//ignore
					}
					// The checks read the database server's own catalog. When the host's pool does
					// not lead to a server of this type, none of them can run: a tool error.
					String serverProblem = checkServer();
					// Leaves before the check class is loaded, so no finish message is posted and
					// the error lands in this scanner's own toolErrors list.
					if (serverProblem != null) {
						addToolError(serverProblem).setRecommendation(serverRec);
						return;
					}
					ArrayList<Health> dbResults;
					Class<?>
					className;
					Class<?>[] params = { String.class };
					String classString = "com.ibm.si.healthcheck.scanner.database." + dbType.toLowerCase() + "." + dbType + "Check";
					className = Class.forName(classString);
					DatabaseInterface iClass = (DatabaseInterface) className.newInstance();
					
					//Creating instance of the subclass object and passing manager to it
					iClass.setHealthCheckManager(healthCheckManager);
					// The parent is set after the manager and before executeChecks, so the check
					// class can reach this scanner while it runs.
					iClass.setParent(this);
					
					// Same key and "120" default as retrieveProperties; the value is passed on as
					// an unparsed string.
					String timeout = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.testTimeout","120");
					dbResults = iClass.executeChecks(timeout);
					toolErrors = iClass.toolErrors();
					try
					{
						//Progress Update
						progress.put(progFin);
					} catch (InterruptedException e1) {
						//ignore
					}
					// Results are added only after the finish message is queued, so a reader woken
					// by that message may see them a moment later.
					results.addAll(dbResults);
				} catch (ClassNotFoundException e) {
    				// Each reflection failure is both logged and recorded as a tool error carrying
    				// the exception text; results stay unchanged.
    				log.logError("The Database entered does not have a class of the format DBTYPECheck.java associated with it\n" + e.getLocalizedMessage());
    				addToolError(e.toString());
    			} catch(IllegalAccessException e) {
    				log.logError("Database class was not properly formatted\n" + e.getLocalizedMessage());
    				addToolError(e.toString());
    			} catch (InstantiationException e) {
    				log.logError("An instance of the database class could not be created\n" + e.getLocalizedMessage());
    				addToolError(e.toString());
				} catch (SecurityException e) {
					log.logError("The database class method cannot be accessed\n" + e.getLocalizedMessage());
					addToolError(e.toString());
				} catch (IllegalArgumentException e) {
					log.logError("The executeChecks method must take a String\n" + e.getLocalizedMessage());
					addToolError(e.toString());
				}
			} else {
				// An unsupported type is only logged: no tool error and no progress message.
				log.logError("HealthCheck does not support this database type.");
			}
    	} else {
    		log.logError("Database Scanner: You are not authorized to run this scanner.");
    	}
    }
    
    /**
     * Builds a tool-error Health named after this scanner, with dbType as the sub-test and
     * severity from healthCheckCodes (0 when unset). It returns the Health so the caller can
     * attach a recommendation, as Execute does.
     */
    private Health addToolError(String message) {
    	Health h = new Health();
    	h.setTestName(databaseScanner_Test_Name);
    	h.setName(databaseScanner_Test_Name);
    	h.setSubTestName(dbType);
    	h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
    	h.setMessage(message);
    	toolErrors.add(h);
    	return h;
    }
    
    /**
     * Null when the host's pool leads to a server of the configured type, else what is wrong.
     */
    private String checkServer() {
    	// The pool name comes from the platform properties under "dbPool" and is used both to get
    	// and to free the connection.
    	String pool = (String) Manager.getProperties().get("dbPool");
    	Connection conn = null;
    	try {
    		conn = JDBCService.getConnection(pool);
    		String product = conn.getMetaData().getDatabaseProductName();
    		// Drivers report SQL Server under that product name, so MSSQL is mapped. The test is a
    		// case-insensitive substring match: type "DB2" against product "DB2/LINUX" matches and
    		// gives null, while type "Oracle" against that product gives the serverMissing text.
    		String wanted = dbType.equalsIgnoreCase("MSSQL") ? "SQL Server" : dbType;
    		return product.toUpperCase().contains(wanted.toUpperCase()) ? null : String.format(serverMissing, dbType, dbType, pool, product);
    	} catch (SQLException e) {
    		// Any SQLException while connecting or reading metadata becomes the serverUnreachable
    		// text with the driver's message.
    		return String.format(serverUnreachable, dbType, pool, e.getLocalizedMessage());
    	} finally {
    		// Runs whether the check passed, failed or threw; the connection goes back to the same
    		// pool it came from.
    		try {
    			if (conn != null) {
    				JDBCService.freeConnection(pool, conn);
    			}
    		} catch (SQLException e) {
    			// A failure while freeing is only logged and does not change the returned message.
    			log.logError("Database Scanner: " + e.getLocalizedMessage());
    		}
    	}
    }
    
    /* (non-Javadoc)
     * @see com.ibm.si.healthcheck.ScanInterface#Progress()
     */
    public BlockingQueue<String> Progress(){
    	// Returns the live queue, so callers consuming it see progStart and progFin as Execute
    	// posts them.
    	return progress;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.si.healthcheck.ScanInterface#Results()
     */
    public List<Health> Results() {
    	// The live list, not a copy; it stays empty unless Execute ran the checks.
    	return results;
    } 
    
    /* (non-Javadoc)
     * @see com.ibm.si.healthcheck.ScanInterface#toolErrors()
     */
    public List<Health> toolErrors() {
    	// After Execute reaches the check class, this is that class's list; otherwise it is this
    	// scanner's own list.
    	return toolErrors;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.si.healthcheck.ScanInterface#TestName()
     */
    public String TestName(){
    	return databaseScanner_Test_Name;
    }
    
    //initializing user type
    /* (non-Javadoc)
     * @see com.ibm.si.healthcheck.ScanInterface#setUserInfo(boolean)
     */
    public void setUserInfo(boolean isAdmin){
    	// Must be called before retrieveProperties or Execute, which read this flag when they
    	// start.
    	admin = isAdmin;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.si.healthcheck.ScanInterface#setHealthCheckManager(com.ibm.si.healthcheck.HealthCheckManager)
     */
    public void setHealthCheckManager(HealthCheckManager healthCheckManager){
    	this.healthCheckManager = healthCheckManager;
    }
}
