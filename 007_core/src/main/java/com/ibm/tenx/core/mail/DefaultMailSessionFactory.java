package com.ibm.tenx.core.mail;

import com.ibm.tenx.core.exception.MailException;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Default implementation of the mail session factory used by the
 * DefaultMailDeliveryService. The following steps are taken to create a
 * session:<br>
 * <br>
 * 1.) If a JNDI name is defined, a session is looked up using JNDI.<br>
 * <br>
 * 2.) Otherwise, a new Session is created with all system properties that
 * start with "mail." as well as any additional properties added using the
 * setProperty() method.
 */
public class DefaultMailSessionFactory implements MailSessionFactory {

	/**
	 * Authentication username for JavaMail Session, if any.
	 */
	private static String s_username = com.ibm.tenx.core.System.getMailUsername();

	/**
	 * Authentication password for JavaMail Session, if any.
	 */
	private static String s_password = com.ibm.tenx.core.System.getMailPassword();

	/**
	 * Optional JNDI name of the JavaMail Session.
	 */
	private static String s_jndiName = com.ibm.tenx.core.System.getMailJNDIName();

	/**
	 * Additional properties to add to the JavaMail Session.
	 */
	private static Properties s_additionalProps = new Properties();

	/**
	 * Constructor is package private to ensure that this class is not
	 * instantiated manually.
	 */
	DefaultMailSessionFactory() {
	}

	/**
	 * Sets the authentication username. If this method is never called, the
	 * value returned by com.ibm.tenx.core.System.getMailUsername() is used.
	 * 
	 * @param username
	 *            username to use for JavaMail Session authentication (or null
	 *            if no authentication)
	 */
	public static void setUsername(String username) {
		s_username = username;
	}

	/**
	 * Gets the authentication username that will be used for JavaMail Sessions.
	 * By default, this method returns the value returned by
	 * com.ibm.tenx.core.System.getMailUsername().
	 * 
	 * @return authentication username (or null if no authentication is used)
	 */
	public static String getUsername() {
		return s_username;
	}

	/**
	 * Sets the authentication password. If this method is never called, the
	 * value returned by com.ibm.tenx.core.System.getMailPassword() is used.
	 * 
	 * @param password
	 *            password to use for JavaMail Session authentication (or null
	 *            if no authentication)
	 */
	public static void setPassword(String password) {
		s_password = password;
	}

	/**
	 * Gets the authentication password that will be used for JavaMail Sessions.
	 * By default, this method returns the value returned by
	 * com.ibm.tenx.core.System.getMailPassword().
	 * 
	 * @return authentication password (or null if no authentication is used)
	 */
	public static String getPassword() {
		return s_password;
	}

	/**
	 * Sets the JNDI name of the JavaMail Session. If this method is never
	 * called, the value returned by com.ibm.tenx.core.System.getMailJNDIName()
	 * is used.
	 * 
	 * @param jndiName
	 *            JNDI name of the JavaMail Session (or null to not use JNDI)
	 */
	public static void setJNDIName(String jndiName) {
		s_jndiName = jndiName;
	}

	/**
	 * Gets the JNDI name of the JavaMail Session. By default, this method
	 * returns the value returned by com.ibm.tenx.core.System.getMailJNDIName()
	 * 
	 * @return JNDI name of the JavaMail Session
	 */
	public static String getJNDIName() {
		return s_jndiName;
	}

	/**
	 * Sets additional properties that will be added to the JavaMail Session.
	 * These properties are added in addition to any properties that start with
	 * "mail." that are defined as system properties. These properties differ
	 * from the the system properties since they will <b>NOT</b> be added to the
	 * System properties.
	 * 
	 * @param name
	 *            name of property
	 * @param value
	 *            value of property
	 */
	public static void setProperty(String name, String value) {
		s_additionalProps.put(name, value);
	}

	/**
	 * Creates and returns a JavaMail Session object for use by any
	 * MailDeliveryService.
	 * 
	 * @return Java Mail Session
	 * @throws MailException
	 *             if an error occurs creating the mail session.
	 * @see com.ibm.tenx.core.mail.MailSessionFactory#createSession()
	 */
	public Session createSession() throws MailException {
		Session session = null;

		// A non-null JNDI name takes priority: the username, password and extra properties below
		// are then ignored entirely.
		if (s_jndiName != null) {
			// Lookup a session using JNDI
			try {
				InitialContext ctx = new InitialContext();
				session = (Session) ctx.lookup(s_jndiName);
			} catch (NamingException e) {
				throw new MailException(
						"An error occurred looking up the Java Mail Session using JNDI name \""
								+ s_jndiName + "\".", e);
			}
		} else {
			// Create a session using system properties and additional
			// properties.
			Properties props = new Properties();

			// Copy over all of the system properties that start with mail.
			Properties sysProps = System.getProperties();
			// Only keys starting with "mail." are copied, so other system properties never reach
			// the session.
			for (Object key : sysProps.keySet()) {
				if (key.toString().startsWith("mail.")) {
					props.put(key.toString(), sysProps.getProperty(key
							.toString()));
				}
			}

			// Add all of the additional properties
			for (Object key : s_additionalProps.keySet()) {
				props.put(key.toString(), s_additionalProps.getProperty(key
						.toString()));
			}

			// Get the session
			try {
				// Authentication depends only on the username; a null password with a non-null
				// username still installs an authenticator that passes that null password.
				if (s_username != null) {
					session = Session.getInstance(props, new Authenticator() {
						// The authenticator reads the static fields when JavaMail asks for
						// credentials, so it sees changes made to them after the session was
						// created.
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(s_username,
									s_password);
						}
					});
				} else {
					// Session.getInstance creates a new session each call, unlike
					// Session.getDefaultInstance, so property changes apply to the next session
					// created.
					session = Session.getInstance(props);
				}
			} catch (Throwable t) {
				// The message includes every session property, including any credentials placed in
				// them through setProperty.
				throw new MailException(
						"An error occurred creating a Java Mail Session using the following properties: "
								+ props, t);
			}

		}

		return session;
	}
}
