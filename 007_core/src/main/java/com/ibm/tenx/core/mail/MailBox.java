package com.ibm.tenx.core.mail;

import com.ibm.tenx.core.exception.MailException;

import java.io.Serializable;
import java.util.List;

/**
 * This class provides an interface between two threads: one thread which
 * produces mail, and another thread which sends all of the mail. When a new
 * bit of mail is ready, it is put into the mailbox. When any thread is ready to
 * actually transmit a mail, that thread can ask for the unsent mail, transmit
 * it, mark it sent, and then continue reading for more mail as well.
 */
public interface MailBox extends Serializable {
	/**
	 * Puts the specified mail into the mailbox to be transmitted. Note that it
	 * is possible for a single mail to be put in this list multiple times. It
	 * is not important for this method to prevent this. That is the
	 * responsibility of the caller.
	 * 
	 * @param mail
	 *            mail to add to mailbox
	 */
	public void put(Mail mail) throws MailException;

	/**
	 * Flags the specified mail as having been sent.
	 * 
	 * @param mail
	 *            mail that was successfully sent.
	 */
	public void markSent(Mail mail) throws MailException;

	/**
	 * Returns the set of all mail in the mailbox.
	 * 
	 * @param includeUnsent
	 *            true to include all of the unsent mail in the list
	 * @param includeSent
	 *            true to include all of the sent mail in the list
	 * @return the set of mail in the mailbox
	 */
	public List<Mail> get(boolean includeUnsent, boolean includeSent)
			throws MailException;
}
