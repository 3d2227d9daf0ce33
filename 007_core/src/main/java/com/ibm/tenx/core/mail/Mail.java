package com.ibm.tenx.core.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This class encapsulates a mail message.
 */
public class Mail implements Serializable {

	private String _id;

	private String _from;

	private String _subject;

	private List<String> _to = new ArrayList<String>();

	private List<String> _cc = new ArrayList<String>();

	private List<String> _bcc = new ArrayList<String>();

	private String _htmlBody;

	private String _plainTextBody;
	
	private String _replyTo;

	private Date _dateCreated;

	private Date _dateSent;

	private String _error;

	/**
	 * Constructs a new Mail.
	 * 
	 * @param from
	 *            e-mail address of sender
	 * @param subject
	 *            subject of mail
	 */
	public Mail(String from, String subject) {
		_from = from;
		_subject = subject;
		// The created date is set at construction, so every new Mail has one; readers from files
		// may replace it.
		_dateCreated = new Date();
	}

	/**
	 * Gets unique ID of this mail.
	 * 
	 * @return unique ID of mail
	 */
	public String getID() {
		return _id;
	}

	/**
	 * Sets unique ID of this mail.
	 * 
	 * @param id
	 *            unique ID of mail
	 */
	public void setID(String id) {
		_id = id;
	}

	/**
	 * Adds the specified address to the list of "to" recipients.
	 * 
	 * @param user
	 *            e-mail address to add to list of "to" recipients
	 */
	public void addTo(String user) {
		// Duplicate addresses are ignored, so each recipient appears once per list; null can be
		// added once too.
		if (!_to.contains(user)) {
			_to.add(user);
		}
	}

	/**
	 * Adds the specified address to the list of "cc" recipients.
	 * 
	 * @param user
	 *            e-mail address to add to list of "cc" recipients
	 */
	public void addCc(String user) {
		if (!_cc.contains(user)) {
			_cc.add(user);
		}
	}

	/**
	 * Adds the specified address to the list of "bcc" recipients.
	 * 
	 * @param user
	 *            e-mail address to add to list of "bcc" recipients
	 */
	public void addBcc(String user) {
		if (!_bcc.contains(user)) {
			_bcc.add(user);
		}
	}

	/**
	 * Gets the "from" address of this mail.
	 * 
	 * @return e-mail address of sender
	 */
	public String getFrom() {
		return _from;
	}

	/**
	 * Gets the subject of this mail.
	 * 
	 * @return the subject of this mail
	 */
	public String getSubject() {
		return _subject;
	}

	/**
	 * Get all of the "to" recipients of this mail.
	 * 
	 * @return collection of all "to" recipients
	 */
	public Collection<String> getTo() {
		// The live list is returned, so callers adding to it bypass the duplicate check in addTo.
		return _to;
	}

	/**
	 * Get all of the "cc" recipients of this mail.
	 * 
	 * @return collection of all "cc" recipients
	 */
	public Collection<String> getCc() {
		return _cc;
	}

	/**
	 * Get all of the "bcc" recipients of this mail.
	 * 
	 * @return collection of all "bcc" recipients
	 */
	public Collection<String> getBcc() {
		return _bcc;
	}

	/**
	 * Sets the body of the mail. Either HTML or plain text (or both) may be
	 * specified. The mail is sent in the MIME Multipart Alternative format.
	 * That means that email readers that support HTML will see the HTML version
	 * of the message while email readers that do not support HTML will see the
	 * plain text version of the message (assuming it was specified).
	 * 
	 * @param htmlBody
	 *            the HTML for the body of the mail (null if none)
	 * @param plainTextBody
	 *            the plain text version of the body of the mail (null if none)
	 */
	public void setBody(String htmlBody, String plainTextBody) {
		_htmlBody = htmlBody;
		_plainTextBody = plainTextBody;
	}

	/**
	 * Gets the html of the body of this mail, if any.
	 * 
	 * @return html of mail body (null if none)
	 */
	public String getHTMLBody() {
		return _htmlBody;
	}

	/**
	 * Gets the plain text body of this mail, if any.
	 * 
	 * @return plain text body of this mail (null if none)
	 */
	public String getPlainTextBody() {
		return _plainTextBody;
	}

	/**
	 * Sets the reply-to address on this message
	 * 
	 * @param replyTo
	 *            reply-to address
	 */
	public void setReplyTo(String replyTo){
		_replyTo = replyTo;
	}
	
	/**
	 * Gets the reply-to address on this message
	 * 
	 * @return reply-to address (may be null)
	 */
	public String getReplyTo(){
		return _replyTo;
	}
	/**
	 * Gets the date and time that this mail was created.
	 * 
	 * @return date this mail was created
	 */
	public Date getDateCreated() {
		return _dateCreated;
	}

	/**
	 * Sets the created date.
	 * 
	 * @param dateCreated
	 *            date this mail was created
	 */
	public void setDateCreated(Date dateCreated) {
		_dateCreated = dateCreated;
	}

	/**
	 * Gets the date and time that this mail was sent.
	 * 
	 * @return date this mail was sent (null if mail has not yet been sent)
	 */
	public Date getDateSent() {
		return _dateSent;
	}

	/**
	 * Sets the date that this mail was sent.
	 * 
	 * @param dateSent
	 *            date this mail was sent (null if mail has not yet been sent)
	 */
	public void setDateSent(Date dateSent) {
		_dateSent = dateSent;
	}

	/**
	 * Returns whether or not this mail has been sent.
	 * 
	 * @return true if the mail has been sent successfully
	 */
	public boolean isSent() {
		// Sent state is only the presence of a sent date: setting any date marks the mail sent and
		// null marks it unsent.
		return _dateSent != null;
	}

	/**
	 * Sets the last error that occurred sending this mail.
	 * 
	 * @param error
	 *            the error message
	 */
	public void setError(String error) {
		_error = error;
	}

	/**
	 * Gets the most recent error message that occurred trying to send this
	 * mail.
	 * 
	 * @return the error message
	 */
	public String getError() {
		return _error;
	}

	/**
	 * Clears any error message that has been set on this mail.
	 */
	public void clearError() {
		_error = null;
	}
}
