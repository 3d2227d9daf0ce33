/*
 * Sets up a test environment once per JVM. It reads JDBC and test-user settings from
 * 10x-test.properties, unless connection parameters were supplied earlier. It then installs a
 * TestConnectionManager, unless one was already installed, and loads metadata. On request it also
 * builds a current Context for the configured user. setConnectionParameters and
 * setConnectionManager must be called before the first setUp to take effect. tearDown clears
 * persistence sessions and, by default, the context.
 */
package com.ibm.tenx.db.test;

import com.ibm.tenx.app.security.DefaultApplicationSecurityManager;
import com.ibm.tenx.core.ApplicationSecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.IConnectionManager;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.Type;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * Utility class used by tests to ensure the environment is set up correctly
 * 
 */
public class TestUtil {

	private static final Logger s_log = Logger.getLogger(TestUtil.class);

	private static final String PROPERTIES_FILE = "10x-test.properties";
	private static final String JDBC_DRIVER = "10x.test.jdbc.driver";
	private static final String JDBC_URL = "10x.test.jdbc.url";
	private static final String JDBC_USERNAME = "10x.test.jdbc.username";
	private static final String JDBC_PASSWORD = "10x.test.jdbc.password";

	private static final String USERNAME = "10x.test.user.username";
	private static final String USERNAME_ATTRIBUTE = "10x.test.user.usernameAttribute";

	/**
	 * Set once setup has run; it is never reset, so setup runs once per JVM.
	 */
	private static boolean s_initialized;
	/**
	 * Set once a connection manager has been installed; it guards against installing a second one.
	 */
	private static boolean s_conMgrInstalled;
	private static String s_driver;
	private static String s_url;
	private static String s_jdbcUsername;
	private static String s_jdbcPassword;
	private static String s_username;
	private static String s_usernameAttribute;

	private TestUtil() {
	}

	/**
	 * When these are set, setUp skips reading the properties file, so the user name and username
	 * attribute settings stay unset.
	 */
	public static void setConnectionParameters(String driver, String url, String username, String password) {
		s_driver = driver;
		s_url = url;
		s_jdbcUsername = username;
		s_jdbcPassword = password;
	}

	/**
	 * A second call throws. setUp installs a manager only when none is installed, so calling this
	 * first lets a test supply its own manager.
	 */
	public static void setConnectionManager(IConnectionManager conMgr) {
		if (s_conMgrInstalled) {
			throw new BaseRuntimeException("ConnectionManager has already been initialized!");
		}
		ConnectionManager.getInstance().setConnectionManager(conMgr);
		s_conMgrInstalled = true;
	}

	public static void setUp() {
		setUp(false);
	}

	/**
	 * The steps run in order: properties, connection manager, then metadata. The initialized flag
	 * is set only after all of them succeed, so a failure causes a retry on the next call. The
	 * context step runs on every call, regardless of the flag.
	 */
	public static void setUp(boolean setupContext) {
		if (!s_initialized) {
			if (s_driver == null) {
				initializeProperties();
			}

			if (!s_conMgrInstalled) {
				try {
					setConnectionManager(new TestConnectionManager(s_driver, s_url, s_jdbcUsername, s_jdbcPassword));
				} catch (SQLException e) {
					throw new BaseRuntimeException(e);
				}
			}

			loadMetadata();

			s_initialized = true;
		}

		if (setupContext) {
			Context ctx = Context.currentContext();
			// A context is built only when none is current or the current one is a NoContext, so
			// an existing context is kept. The security manager is initialized for the user before
			// it is attached.
			if (ctx == null || ctx instanceof Context.NoContext) {
				User user = getUser();
				ApplicationSecurityManager secMgr = new DefaultApplicationSecurityManager();
				secMgr.init(user);
				ctx = new Context(user.getTenant(), user);
				ctx.setSecurityManager(secMgr);
				Context.setCurrentContext(ctx);
			}
		}
	}

	/**
	 * Metadata is refreshed only if it is not yet initialized. Each type's Java class is then
	 * requested up front, and types whose class fails to load are ignored.
	 */
	private static void loadMetadata() {
		MetadataManager metadataMgr = MetadataManager.getInstance();
		if (!metadataMgr.isInitialized()) {
			metadataMgr.refresh();
		}

		for (Type type : metadataMgr.getTypes()) {
			try {
				type.getJavaClass();
			} catch (Throwable t) {
				// Types whose Java class can't be loaded are skipped
			}
		}		
	}

	public static User getUser() {
		return getUser(s_username);
	}

	/**
	 * The user is found by the attribute named in the properties file. Having no user entity type,
	 * or no match, throws; several matches log a warning and the first is returned.
	 */
	public static User getUser(String username) {
		EntityDefinition entityDefn = EntityDefinition.getUserType();
		if (entityDefn == null) {
			throw new BaseRuntimeException("No entity found that implements " + User.class.getName() + "!");
		}

		Attribute usernameAttribute = entityDefn.getAttribute(s_usernameAttribute);
		ObjectQuery<? extends Entity> query = entityDefn.select().where(usernameAttribute.isEqualTo(username));
		List<Entity> users = (List<Entity>) query.execute();
		if (users.isEmpty()) {
			throw new BaseRuntimeException("Could not find a user where " + s_usernameAttribute + " = " + username);
		}
		if (users.size() > 1) {
			s_log.warn("Found more than one user where " + s_usernameAttribute + " = " + username);
		}
		return (User) users.get(0);
	}

	private static void initializeProperties() {
		Properties props = new Properties();
		// The classpath is tried first, then the working directory; if both fail, the exception
		// below is thrown.
		InputStream is = StreamUtil.getStream(PROPERTIES_FILE);
		if (is == null) {
			File curDir = new File(System.getProperty("user.dir"));
			File propFile = new File(curDir, PROPERTIES_FILE);
			if (propFile.exists()) {
				try {
					is = new FileInputStream(propFile);
				} catch (FileNotFoundException e) {
				}
			}
		}
		if (is == null) {
			throw new BaseRuntimeException("Unable to load " + PROPERTIES_FILE + ", either from the CLASSPATH or from the current working directory (" + System.getProperty("user.dir") + ")!");
		}
		try {
			props.load(is);
		} catch (IOException e) {
			throw new BaseRuntimeException(e);
		}

		s_driver = readProp(props, JDBC_DRIVER);
		s_url = readProp(props, JDBC_URL);
		s_jdbcUsername = readProp(props, JDBC_USERNAME);
		s_jdbcPassword = readProp(props, JDBC_PASSWORD);
		s_username = readProp(props, USERNAME);
		s_usernameAttribute = readProp(props, USERNAME_ATTRIBUTE);
	}

	private static String readProp(Properties props, String name) {
		String value = props.getProperty(name);
		// A whitespace-only value counts as missing. Kept values are trimmed, so " sa " becomes
		// "sa".
		if (value == null || value.trim().length() == 0) {
			throw new BaseRuntimeException(PROPERTIES_FILE + " missing property for \"" + name + "\"!");
		}
		return value.trim();
	}

	public static void tearDown() {
		tearDown(true);
	}

	/**
	 * Persistence sessions are always cleared. The context is cleared only when the flag is true,
	 * and the no-argument form passes true.
	 */
	public static void tearDown(boolean tearDownContext) {
		PersistenceSession.clearAll();
		if (tearDownContext) {
			Context.clear();
		}
	}

}
