package com.ibm.tenx.core.mail;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.MailException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Default implementation of a mail delivery service that uses JavaMail to
 * deliver mail to users. This implementation simply uses the
 * DefaultMailSessionFactory to create a Session and attempts to send a group of
 * mail messages using that session.
 */
public class DefaultMailDeliveryService implements MailDeliveryService {

	/**
	 * Session factory used to create Java Mail Session objects.
	 */
	private static MailSessionFactory s_mailSessionFactory = new DefaultMailSessionFactory();

	/**
	 * Holds whether or not the last mail sent by this mail delivery service was
	 * successful. Null indicates that no attempts have been made to send an
	 * email yet. This value is used in the implementation of the toString()
	 * method for this class.
	 */
	private Boolean _lastMailSentSuccessfully;

	/**
	 * Do not allow callers to construct mail delivery services outside of the
	 * Tenx framework.
	 */
	DefaultMailDeliveryService() {
	}

	/**
	 * Sets the mail session factory this mail delivery service should use when
	 * attempting to send mail. If this method is not called the
	 * DefaultMailSessionFactory is used.
	 * 
	 * @param mailSessionFactory
	 *            mail session factory
	 */
	public static void setMailSessionFactory(
			MailSessionFactory mailSessionFactory) {
		s_mailSessionFactory = mailSessionFactory;
	}

	/**
	 * Send the mails using the configured mail session factory.
	 * 
	 * @param mail
	 *            group of mail messages to send
	 * @throws MailException
	 *             if at least one mail message fails to send
	 * @see com.ibm.tenx.core.mail.MailDeliveryService#send(java.util.List)
	 */
	public void send(List<Mail> mail) throws MailException {
		/*
		 * A single Session is created for the whole group of mail, while
		 * exception handling is done on a per-mail basis so that one failure
		 * does not prevent the remaining mail from being sent.
		 */
		MailException toThrow = null;

		// The factory is read once per call, so a setMailSessionFactory made during a send takes
		// effect only on the next send.
		Session session = s_mailSessionFactory.createSession();
		// A null list fails here with NullPointerException before any mail is tried, and
		// _lastMailSentSuccessfully keeps its earlier value; an empty list sends nothing and
		// counts as a success.
		for (Mail mailMsg : mail) {
			try {
				// Create the message
				Message message = new MimeMessage(session);

				// Set up the message headers
				message.setFrom(createAddress(mailMsg.getFrom()));
				// Reply-To is only set when one was given, so the message otherwise keeps
				// JavaMail's default of replying to the From address.
				if (mailMsg.getReplyTo() != null) {
					message.setReplyTo(new Address[] { createAddress(mailMsg
							.getReplyTo()) });
				}
				/*
				 * Mail headers must be in US-ASCII. RFC2047 defines a base64
				 * encoding wherein UTF-8 data can be embedded in a US-ASCII
				 * message header safely.
				 */
				String encodedSubject = "=?utf-8?B?"
						+ StringUtil.toBase64(mailMsg.getSubject()) + "?=";
				message.setSubject(encodedSubject);
				// Recipient lists that are null or empty add no header for that type; an invalid
				// address throws MailException, which the catch below records against this mail
				// only.
				setRecipients(message, Message.RecipientType.TO, mailMsg.getTo());
				setRecipients(message, Message.RecipientType.CC, mailMsg.getCc());
				setRecipients(message, Message.RecipientType.BCC, mailMsg.getBcc());

				// Set up the message body
				MimeMultipart multipart = new MimeMultipart("alternative");
				// Each part is added only when its body is present, text first and HTML last,
				// which mail readers treat as the preferred alternative.
				MimeBodyPart textPart = new MimeBodyPart();
				if (mailMsg.getPlainTextBody() != null) {
					textPart.setText(mailMsg.getPlainTextBody(), "utf-8");
				}

				MimeBodyPart htmlPart = new MimeBodyPart();
				String htmlBody = mailMsg.getHTMLBody();
				if (htmlBody != null) {
					/*
					 * Convert newlines to <br/>'s so the content keeps its line
					 * breaks when rendered as HTML. If the body already contains
					 * a <br tag, it is assumed to be formatted already and is
					 * left unchanged.
					 */
					if (htmlBody.toLowerCase().indexOf("<br") == -1) {
						htmlBody = StringUtil.replace(htmlBody, "\n",
								"<br/>");
					}
					htmlPart.setContent(htmlBody, "text/html; charset=utf-8");
				}
				if (mailMsg.getPlainTextBody() != null) {
					multipart.addBodyPart(textPart);
				}
				if (htmlBody != null) {
					multipart.addBodyPart(htmlPart);
				}
				message.setContent(multipart);
				message.setSentDate(new Date());

				// Send the message
				Transport.send(message);
			} catch (Throwable t) {
				// Something went wrong while trying to send this email, so
				// indicate that this particular email failed.
				if (toThrow == null) {
					// The first failure creates the exception and later failures are added to it,
					// so one MailException reports every failed mail of this batch.
					toThrow = new MailException(mailMsg, t);
				} else {
					toThrow.addFailure(mailMsg, t);
				}
			}
		}

		// Now that we've processed all of the email, throw an exception if
		// necessary indicating all of the email that failed.
		if (toThrow == null) {
			// This only reflects the latest batch: a successful batch after a failed one resets
			// the state that toString reports.
			_lastMailSentSuccessfully = true;
		} else {
			_lastMailSentSuccessfully = false;
			throw toThrow;
		}
	}

	/**
	 * Sets recipients on a message for the specified type (to, cc, or bcc). No
	 * recipients are added for the specified type if no addresses are provided.
	 * 
	 * @param message
	 *            message to set recipients on
	 * @param type
	 *            type of recipients
	 * @param addresses
	 *            recipients' e-mail addresses
	 * @throws MailException
	 *             if the recipients could be not be set on the message
	 */
	private static void setRecipients(Message message,
			Message.RecipientType type, Collection<String> addresses)
			throws MailException {
		if (addresses != null && !addresses.isEmpty()) {
			List<String> addressList = new ArrayList<String>(addresses);

			int size = addressList.size();
			Address[] addressArray = new Address[size];
			for (int i = 0; i < size; i++) {
				addressArray[i] = createAddress(addressList.get(i));
			}

			try {
				message.setRecipients(type, addressArray);
			} catch (MessagingException e) {
				throw new MailException(e);
			}
		}
	}

	/**
	 * Creates the specified email address.
	 * 
	 * @param email
	 *            email address
	 * @return Address object
	 * @throws MailException
	 *             if an error occurs
	 */
	private static Address createAddress(String email) throws MailException {
		try {
			return new InternetAddress(email);
		} catch (AddressException e) {
			throw new MailException(e);
		}
	}

	/**
	 * Validates this MailDeliveryService by attempting to retrieve a mail
	 * session.
	 * 
	 * @see com.ibm.tenx.core.mail.MailDeliveryService#validate()
	 */
	public void validate() throws ValidationException {
		try {
			s_mailSessionFactory.createSession();
		} catch (MailException e) {
			throw new ValidationException(e);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// With no send attempted yet, this builds a session just to report configuration problems,
		// so toString can do a JNDI lookup.
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName());
		sb.append(": ");

		if (_lastMailSentSuccessfully == null) {
			// Attempt to create a session to see if we can determine any
			// problem. If not, just indicate that there is no information
			// about whether or not emails have been sent yet.
			try {
				s_mailSessionFactory.createSession();
				sb.append(CoreMessages.NO_ATTEMPTS_TO_SEND_EMAIL_YET.translate());
			} catch (MailException e) {
				sb.append(e.getLocalizedMessage());
			}
		} else if (_lastMailSentSuccessfully) {
			// The last bit of mail we sent was successfully sent.
			sb.append(CoreMessages.OK.translate());
		} else {
			// The last bit of mail we tried to send failed.
			sb.append(CoreMessages.LAST_ATTEMPT_TO_SEND_EMAIL_FAILED
					.translate());
		}

		return sb.toString();
	}
}
