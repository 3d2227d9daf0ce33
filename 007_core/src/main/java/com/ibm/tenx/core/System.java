package com.ibm.tenx.core;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Various system-level settings and utility methods.
 */
public class System {

    // GENERAL
    public static final String PROP_HOME = "10x.home";
    public static final String PROP_DEBUG_MIN_NETWORK_LATENCY = "10x.debug.minNetworkLatency";
    public static final String PROP_LOG_DEBUG_MESSAGES_TO_STANDARD_OUT = "10x.logDebugMessagesToStandardOut";
    public static final String PROP_PRINT_STACK_TRACES_TO_STANDARD_ERR = "10x.printStackTracesToStandardErr";
    public static final String PROP_MAIL_JNDI_NAME = "10x.mail.jndiName";
    public static final String PROP_MAIL_PASSWORD = "10x.mail.password";
    public static final String PROP_MAIL_USERNAME = "10x.mail.username";

    // JDBC PERSISTENCE
    public static final String PROP_CREATE_SEQUENCES = "10x.jdbc.createSequences";
    public static final String PROP_SYNCHRONIZE_SCHEMA = "10x.jdbc.synchronizeSchema";
    public static final String PROP_TREAT_KEY_COLUMNS_AS_AUTO_INCREMENT = "10x.jdbc.treatKeyColumnsAsAutoIncrement";

    // DOCUMENT PERSISTENCE
    public static final String PROP_DEFAULT_DOCUMENT_SERVER_DRIVER = "10x.db.doc.defaultServerDriver";
    public static final String PROP_DEFAULT_DOCUMENT_SERVER_URL = "10x.db.doc.defaultServerURL";
    public static final String PROP_DEFAULT_DOCUMENT_SERVER_USERNAME = "10x.db.doc.defaultServerUsername";
    public static final String PROP_DEFAULT_DOCUMENT_SERVER_PASSWORD = "10x.db.doc.defaultServerPassword";
    public static final String PROP_DEFAULT_DOCUMENT_DATABASE = "10x.db.doc.defaultDatabase";
    public static final String PROP_DEFAULT_ENTITY_MANAGER = "10x.db.defaultEntityManager";

    // WEB
    public static final String PROP_BETA_FEATURES_ENABLED = "10x.betaFeaturesEnabled";
    public static final String PROP_DEFAULT_WEB_ENGINE = "10x.defaultWebEngine";
    public static final String PROP_INVALIDATE_UNAUTHENTICATED_SESSIONS = "10x.invalidateUnauthenticatedSessions";
    public static final String PROP_INVALIDATE_SESSION_AFTER_LOGIN = "10x.invalidateSessionAfterLogin";
    public static final String PROP_JSCONSOLE_ID_PARAMETER_ENABLED = "10x.jsconsoleIdParameterEnabled";
    public static final String PROP_MAX_CONCURRENT_SESSIONS = "10x.maxConcurrentSessions";
    public static final String PROP_MAX_PAGES_PER_SESSION = "10x.maxPagesPerSession";
    public static final String PROP_MINIFY = "10x.minify";
    public static final String PROP_MINIFY_PARAMETER_ENABLED = "10x.minifyParameterEnabled";
    public static final String PROP_NUMBER_PAGES_BY_SESSION = "10x.numberPagesBySession";
    public static final String PROP_POLLING_ENABLED = "10x.pollingEnabled";
    public static final String PROP_PROTOCOL = "10x.protocol";
    public static final String PROP_STYLE_SHEET_PARAMETER_ENABLED = "10x.styleSheetParameterEnabled";
    public static final String PROP_SYSTEM_STYLE_SHEET = "10x.systemStyleSheet";
    public static final String PROP_UNAUTHENTICATED_SESSION_INACTIVITY_INTERVAL = "10x.unauthenticatedSessionInactivityInterval";

    // OTHER
    public static final String PROP_UNIT_TEST_MODE = "10x.unitTestMode";
    public static final String PROP_VALIDATE_SERIAL_NUMBER = "10x.validateSerialNumber";
    public static final String PROP_WEB_SERVICE_BROWSER_FORM_BASED_AUTHENTICATION_ENABLED = "10x.ws.browser.formBasedAuthenticationEnabled";
    public static final String PROP_HIDE_CUSTOM_SERVICES = "10x.hideCustomServices";

    /**
     * These initializers run in textual order during class initialization. s_home must be assigned
     * after the helpers it needs, and every field is read once from JVM system properties, so a
     * property changed after the class loads has no effect except through setHome or the lazily
     * read minify flag.
     */
    private static boolean s_betaFeaturesEnabled = getBoolean(PROP_BETA_FEATURES_ENABLED);
    private static boolean s_createSequences = getBoolean(PROP_CREATE_SEQUENCES, true);
    private static String s_defaultDocumentServerDriver = getString(PROP_DEFAULT_DOCUMENT_SERVER_DRIVER);
    private static String s_defaultDocumentDatabase = getString(PROP_DEFAULT_DOCUMENT_DATABASE);
    private static String s_defaultDocumentServerURL = getString(PROP_DEFAULT_DOCUMENT_SERVER_URL);
    private static String s_defaultDocumentServerUsername = getString(PROP_DEFAULT_DOCUMENT_SERVER_USERNAME);
    private static String s_defaultDocumentServerPassword = getString(PROP_DEFAULT_DOCUMENT_SERVER_PASSWORD);
    /**
     * Unlike the other document settings, the entity manager has a built-in class name as its
     * default when the property is absent.
     */
    private static String s_defaultEntityManager = getString(PROP_DEFAULT_ENTITY_MANAGER, "com.ibm.tenx.db.impl.OpenJPAEntityManager");
    private static String s_defaultWebEngine = getString(PROP_DEFAULT_WEB_ENGINE);
    private static IFile s_home = initHome();
    private static boolean s_hideCustomServices = getBoolean(PROP_HIDE_CUSTOM_SERVICES, false);
    private static boolean s_invalidateUnauthenticatedSessions = getBoolean(PROP_INVALIDATE_UNAUTHENTICATED_SESSIONS, true);
    private static boolean s_invalidateSessionAfterLogin = getBoolean(PROP_INVALIDATE_SESSION_AFTER_LOGIN, true);
    /**
     * Boxed Boolean here and in s_minifyParameterEnabled. The getter unboxes it, and getBoolean
     * never returns null, so the value stays non-null unless it is reassigned.
     */
    private static Boolean s_jsconsoleIdParameterEnabled = getBoolean(PROP_JSCONSOLE_ID_PARAMETER_ENABLED, false);
    private static boolean s_logDebugMessagesToStandardOut = getBoolean(PROP_LOG_DEBUG_MESSAGES_TO_STANDARD_OUT);
    private static String s_mailUsername = getString(PROP_MAIL_USERNAME);
    private static String s_mailPassword = getString(PROP_MAIL_PASSWORD);
    private static String s_mailJndiName = getString(PROP_MAIL_JNDI_NAME);
    private static int s_maxConcurrentSessions = getInt(PROP_MAX_CONCURRENT_SESSIONS, 3);
    private static int s_maxPagesPerSession = getInt(PROP_MAX_PAGES_PER_SESSION, 10);
    /**
     * Null means the minify decision has not been computed yet. See shouldMinify.
     */
    private static Boolean s_minify = null;
    private static Boolean s_minifyParameterEnabled = getBoolean(PROP_MINIFY_PARAMETER_ENABLED, false);
    private static boolean s_numberPagesBySession = getBoolean(PROP_NUMBER_PAGES_BY_SESSION);
    private static boolean s_pollingEnabled = getBoolean(PROP_POLLING_ENABLED, true);
    private static boolean s_printStackTracesToStandardErr = getBoolean(PROP_PRINT_STACK_TRACES_TO_STANDARD_ERR);
    private static String s_protocol = getString(PROP_PROTOCOL);
    private static String s_systemStyleSheet = getString(PROP_SYSTEM_STYLE_SHEET);
    private static boolean s_styleSheetParameterEnabled = getBoolean(PROP_STYLE_SHEET_PARAMETER_ENABLED, false);
    private static boolean s_synchronizeSchema = getBoolean(PROP_SYNCHRONIZE_SCHEMA, true);
    private static boolean s_treatKeyColumnsAsAutoIncrement = getBoolean(PROP_TREAT_KEY_COLUMNS_AS_AUTO_INCREMENT, false);
    /**
     * The value is in milliseconds, so the default of 30000 is 30 seconds.
     */
    private static long s_unauthenticatedSessionInactivityInterval = getLong(PROP_UNAUTHENTICATED_SESSION_INACTIVITY_INTERVAL, 30000L);
    private static boolean s_unitTestMode = getBoolean(PROP_UNIT_TEST_MODE);
    private static boolean s_validateSerialNumber = getBoolean(PROP_VALIDATE_SERIAL_NUMBER, true);
    private static boolean s_webServiceBrowserFormBasedAuthenticationEnabled = getBoolean(PROP_WEB_SERVICE_BROWSER_FORM_BASED_AUTHENTICATION_ENABLED, true);
    /**
     * This is public and mutable, so callers can change the latency directly, bypassing the
     * property. A value that is not an integer falls back to 0 after a message on stderr.
     */
    public static int s_minimumNetworkLatency = getInt(PROP_DEBUG_MIN_NETWORK_LATENCY, 0);

    private static List<SystemListener> s_listeners = new ArrayList<SystemListener>();

    private System() {}

    /**
     * Initializes the system home based on the value of JVM system property
     * '10x.home'.
     */
    private static IFile initHome() {
        // If the property is unset the home stays null until setHome is called, and getTenantHome
        // cannot derive tenant homes from it.
        String home = java.lang.System.getProperty(PROP_HOME);

        if (home != null) {
            return new DiskFile(home);
        }

        return null;
    }

    /**
     * @param name the name of a JVM system property
     * @return the corresponding boolean value of this system property. False if
     *         the property does not exist.
     */
    private static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * @param name the name of a JVM system property
     * @param defaultValue the default value
     * @return the corresponding boolean value of this system property. The
     *         default value if the property does not exist.
     */
    private static boolean getBoolean(String name, boolean defaultValue) {
        String value = java.lang.System.getProperty(name);

        // Blank or whitespace-only values count as absent and yield the default. Any other value
        // that is not "true" (case ignored, trimmed) yields false, even when the default is true.
        if (value != null && value.trim().length() > 0) {
            return value.trim().equalsIgnoreCase("true");
        }

        return defaultValue;
    }

    private static String getString(String name) {
        return java.lang.System.getProperty(name);
    }

    private static String getString(String name, String defaultValue) {
        return java.lang.System.getProperty(name, defaultValue);
    }

    /**
     * @param name the name of a JVM system property
     * @param defaultValue the default value
     * @return the corresponding integer value of this system property
     */
    private static int getInt(String name, int defaultValue) {
        String value = java.lang.System.getProperty(name);

        // Unlike getBoolean, the value is not trimmed, so surrounding spaces make parsing fail and
        // return the default with a message on stderr. Values outside the int range fail the same
        // way.
        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (Throwable t) {
            java.lang.System.err.println("Error parsing JVM system property \"" + name + "\" as an integer: " + value);
            return defaultValue;
        }
    }

    /**
     * @param name the name of a JVM system property
     * @param defaultValue the default value
     * @return the corresponding long value of this system property
     */
    private static long getLong(String name, long defaultValue) {
        String value = java.lang.System.getProperty(name);

        // Same rules as getInt: an absent, untrimmed or out-of-range value yields the default, and
        // a parse failure is reported on stderr.
        if (value == null) {
            return defaultValue;
        }

        try {
            return Long.parseLong(value);
        } catch (Throwable t) {
            java.lang.System.err.println("Error parsing JVM system property \"" + name + "\" as a long: " + value);
            return defaultValue;
        }
    }

    /**
     * Sets the system home directory.
     *
     * This method can be used to override the home directory which was set from
     * the command-line(s) (-D10x.home=...).
     */
    public static void setHome(IFile home) {
        // Listeners are notified only on an actual change. Setting the same home again, or null
        // when it is already null, fires nothing.
        if (!ObjectUtil.equals(s_home, home)) {
            s_home = home;
            fireSystemHomeChanged();
        }
    }

    /**
     * @return the system home directory
     */
    public static IFile getHome() {
        return s_home;
    }

    /**
     * @return the home directory for the current tenant
     */
    public static IFile getTenantHome() {
        // Returns null when there is no current tenant. A tenant without its own home gets a child
        // of the system home named from its tenant name, and stays null if no system home is set.
        Tenant tenant = Context.currentContext().getTenant();
        IFile tenantHome = null;

        if (tenant != null) {
            tenantHome = tenant.getHome();

            if (tenantHome == null && s_home != null) {
                // The tenant name is passed through FileUtil.forFileName before being used as a
                // path segment.
                tenantHome = s_home.create(FileUtil.forFileName(tenant.getName()));
            }
        }

        return tenantHome;
    }

    /**
     * Adds a system listener.
     */
    public static void addListener(SystemListener l) {
        // Duplicates are ignored, so a listener registered twice is notified once. The list is not
        // synchronized, so concurrent registration from several threads is not guarded here.
        if (!s_listeners.contains(l)) {
            s_listeners.add(l);
        }
    }

    /**
     * Removes a system listener.
     */
    public static void removeListener(SystemListener l) {
        s_listeners.remove(l);
    }

    /**
     * Invokes 'systemHomeChanged' on all listeners.
     */
    private static void fireSystemHomeChanged() {
        // Iterates over a copy so a listener may add or remove listeners during notification
        // without a ConcurrentModificationException.
        for (SystemListener l : new ArrayList<SystemListener>(s_listeners)) {
            l.systemHomeChanged();
        }
    }

    public static boolean isUnitTestMode() {
        return s_unitTestMode;
    }

    /**
     * @return whether Form Based Authentication is enabled for your web
     *         services
     */
    public static boolean isWebServiceBrowserFormBasedAuthenticationEnabled() {
        return s_webServiceBrowserFormBasedAuthenticationEnabled;
    }

    /**
     * @return the protocol for your application
     */
    public static String getProtocol() {
        return s_protocol;
    }

    /**
     * @return the system-wide style sheet. Null if no such style sheet exists.
     */
    public static String getSystemStyleSheet() {
        return s_systemStyleSheet;
    }

    /**
     * @return whether the user wants to hide all default custom services.
     */
    public static boolean shouldHideCustomServices() {
        return s_hideCustomServices;
    }

    /**
     * @return whether the user wants to log debug messages to standard out.
     */
    public static boolean shouldLogDebugMessagesToStandardOut() {
        return s_logDebugMessagesToStandardOut;
    }

    /**
     * @return whether the user wants to see stack traces in stderr.
     */
    public static boolean shouldPrintStackTracesToStandardErr() {
        return s_printStackTracesToStandardErr;
    }
    
    /**
     * @return the mail session password
     */
    public static String getMailPassword() {
        return s_mailPassword;
    }

    /**
     * @return the mail session username
     */
    public static String getMailUsername() {
        return s_mailUsername;
    }

    /**
     * @return the JNDI name to use when performing JNDI lookups for mail
     *         sessions
     */
    public static String getMailJNDIName() {
        return s_mailJndiName;
    }

    /**
     * Log the version of specified product.
     */
    public static void logVersion(String moduleName, Class<?> c) {
        String version = getVersion(c);

        // The comparison ignores case, so only the "Unknown" sentinel from getVersion suppresses
        // logging.
        if (!version.equalsIgnoreCase("unknown")) {
            Logger.getLogger(System.class).info(moduleName + ": " + version);
        }
    }

    /**
     * @param c the class to use to locate the version information
     * @return the version information for the JAR containing the specified class
     */
    public static String getVersion(Class<?> c) {
        try {
            String className = c.getSimpleName() + ".class";
            String classPath = c.getResource(className).toString();

            // Classes loaded from a directory or another non-JAR source have no JAR manifest to
            // read, so they report "Unknown". The "wsjar" prefix is accepted alongside "jar" as a
            // second JAR URL scheme.
            if (!classPath.startsWith("jar") && !classPath.startsWith("wsjar")) {
                return "Unknown";
            }

            // Keeps everything up to and including the first "!" (the JAR's own URL) and appends
            // the manifest entry. For example, "jar:file:/lib/a.jar!/com/x/C.class" becomes
            // "jar:file:/lib/a.jar!/META-INF/MANIFEST.MF". The lastIndexOf means a nested JAR URL
            // is cut at its innermost "!".
            String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
            Manifest manifest = new Manifest(new URL(manifestPath).openStream());
            Attributes attr = manifest.getMainAttributes();
            String version = attr.getValue("Implementation-Version");
            String builtOn = attr.getValue("Built-On");
            String builtAt = attr.getValue("Built-At");

            // When none of the three attributes is present the result is an empty string, not
            // "Unknown". logVersion will then still log the module name followed by an empty
            // version.
            StringBuilder sb = new StringBuilder();

            if (version != null) {
                sb.append(version);
            }

            if (builtOn != null) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }

                sb.append("(built on " + builtOn);

                if (builtAt != null) {
                    sb.append(", " + builtAt);
                }

                sb.append(")");
            }
            
            return sb.toString();
        } catch (Throwable e) {
            return "Unknown";
        }
    }

    /**
     * @return the limit on the number of pages cached per user session
     */
    public static int getMaxPagesPerSession() {
        return s_maxPagesPerSession;
    }

    /**
     * @return the limit on the number of concurrent sessions per user
     */
    public static int getMaxConcurrentSessions() {
        return s_maxConcurrentSessions;
    }

    /**
     * @return whether the serial number should be validated
     */
    public static boolean validateSerialNumber() {
        return s_validateSerialNumber;
    }

    /**
     * @return whether all persistent ID fields with SERIAL data type should be
     *         treated as an auto-increment field
     */
    public static boolean shouldTreatKeyColumnsAsAutoIncrement() {
        return s_treatKeyColumnsAsAutoIncrement;
    }

    /**
     * @return whether the system should log warnings when it detects database
     *         schema inconsistencies and automatically synchronize database
     *         tables with their corresponding persistent entities when it
     *         detects a mismatch. Schema synchronization is only supported for
     *         persistent entities which are stored in a JDBC database.
     */
    public static boolean shouldSynchronizeSchema() {
        return s_synchronizeSchema;
    }

    /**
     * @return whether the application's JS/CSS should be minified
     */
    public static boolean shouldMinify(String minifyParameterValue) {
        // A non-empty request parameter overrides the configured setting only when the parameter
        // feature is enabled. Boolean.valueOf treats anything except "true" (case ignored) as
        // false.
        if (s_minifyParameterEnabled && minifyParameterValue != null && !minifyParameterValue.isEmpty()) {
            return Boolean.valueOf(minifyParameterValue);
        }

        // The minify decision is computed once and cached. The first call reads the property and
        // probes the classpath, and later calls reuse the result. There is no synchronization, so
        // concurrent first calls may each compute it, arriving at the same value.
        if (s_minify == null) {
            s_minify = getBoolean(PROP_MINIFY, true);

            if (s_minify) {
                // minification is enabled by default; however, if it actually 
                // appears that no minified files exist, then we don't try to 
                // minify the JS
                InputStream is = StreamUtil.getStream("com/ibm/tenx/ui/resources/js/10x-min.js");

                // If the minified script resource cannot be found, minification is switched off
                // even when the property asked for it, so pages are not served a file that does
                // not exist.
                if (is == null) {
                    // no minified JS has been built
                    s_minify = false;
                } else {
                    // minified JS appears to exist
                    try {
                        // The stream was opened only to test that the resource exists. It is
                        // closed at once, and a failure to close is rethrown unchecked.
                        is.close();
                    } catch (IOException e) {
                        throw new BaseRuntimeException(e);
                    }
                }
            }
        }

        return s_minify;
    }

    /**
     * @return whether unauthenticated sessions should be invalidated when a
     *         login is attempted
     */
    public static boolean shouldInvalidateUnauthenticatedSessions() {
        return s_invalidateUnauthenticatedSessions;
    }

    /**
     * @return whether sessions should be invalidated after login
     */
    public static boolean shouldInvalidateSessionAfterLogin() {
        return s_invalidateSessionAfterLogin;
    }

    /**
     * @return the length of time in milliseconds of inactivity after which an
     *         unauthenticated sessions will be automatically invalidated. 30
     *         seconds by default.
     */
    public static long getUnauthenticatedSessionInactivityInterval() {
        return s_unauthenticatedSessionInactivityInterval;
    }

    /**
     * @return whether the application should automatically create a sequence on
     *         startup for every "SERIAL" ID value on a persistent entity
     */
    public static boolean shouldCreateSequences() {
        return s_createSequences;
    }

    /**
     * @return the amount of latency to add when communicating back and forth
     *         with the client. This is useful in debugging scenarios where the
     *         locally running application exists on the same machine as the
     *         browser. Adding some latency makes the application more
     *         closely approximate an application hosted on a network.
     */
    public static int getMinimumNetworkLatency() {
        return s_minimumNetworkLatency;
    }

    /**
     * @return the default web engine. The default is NATIVE. This value is
     *         case insensitive.
     */
    public static String getDefaultWebEngine() {
        // When the property is unset the engine is "NATIVE". Otherwise the configured value is
        // upper-cased so that comparisons do not depend on case.
        if (s_defaultWebEngine == null) {
            return "NATIVE";
        }

        return s_defaultWebEngine.toUpperCase();
    }

    /**
     * @return whether the application has turned on number pages by session
     */
    public static boolean shouldNumberPagesBySession() {
        return s_numberPagesBySession;
    }

    /**
     * @return whether the jsconsole ID parameter feature is enabled
     */
    public static boolean isJsconsoleIdParameterEnabled() {
        return s_jsconsoleIdParameterEnabled;
    }

    /**
     * @return whether polling is enabled
     */
    public static boolean isPollingEnabled() {
        return s_pollingEnabled;
    }

    /**
     * @return whether the style sheet parameter feature is enabled
     */
    public static boolean isStyleSheetParameterEnabled() {
        return s_styleSheetParameterEnabled;
    }

    /**
     * @return whether all beta features are enabled (default is false). The
     *         individual beta feature configuration settings must also be true
     *         to be enabled.
     */
    public static boolean areBetaFeaturesEnabled() {
        return s_betaFeaturesEnabled;
    }

    /**
     * @return the class name of the default entity manager
     */
    public static String getDefaultEntityManager() {
        return s_defaultEntityManager;
    }

    /**
     * @return the default driver for document stores
     */
    public static String getDefaultDocumentServerDriver() {
        return s_defaultDocumentServerDriver;
    }

    /**
     * @return the default server URL for document stores
     */
    public static String getDefaultDocumentServerURL() {
        return s_defaultDocumentServerURL;
    }

    /**
     * @return the default document database
     */
    public static String getDefaultDocumentDatabase() {
        return s_defaultDocumentDatabase;
    }

    /**
     * @return the default server username for document stores
     */
    public static String getDefaultDocumentServerUsername() {
        return s_defaultDocumentServerUsername;
    }

    /**
     * @return the default server password for document stores
     */
    public static String getDefaultDocumentServerPassword() {
        return s_defaultDocumentServerPassword;
    }
}
