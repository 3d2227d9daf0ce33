package com.ibm.tenx.core.mail;

import com.ibm.tenx.core.exception.MailException;

import javax.mail.Session;

/**
 * Creates the JavaMail sessions a mail delivery service sends mail with.
 */
public interface MailSessionFactory {
	/**
	 * @return a JavaMail Session
	 * @throws MailException
	 *             if the session could not be created
	 */
	public Session createSession() throws MailException;
}
