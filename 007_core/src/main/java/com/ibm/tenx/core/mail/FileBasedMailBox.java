package com.ibm.tenx.core.mail;

import com.ibm.icu.util.Calendar;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.exception.MailException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Default implementation of a MailBox that stores Mail as simple files. All
 * mail is serialized into an XML format suitable to uniquely define a Mail
 * object. All mail that has just been added is put in "unsent" folder. After any
 * thread has sent mail, the mailbox should be notified to move the mail from
 * the "unsent" directory to the "sent" directory.
 */
class FileBasedMailBox implements MailBox {

	/**
	 * Logger used by this class.
	 */
	private static final Logger s_log = Logger.getLogger(FileBasedMailBox.class);

	/**
	 * Maximum number of sent mail to keep in the history.
	 */
	private static final int s_maxSentMailToKeep = 1000;

	/**
	 * Directory where all un-transmitted mail and the history of sent mail will
	 * reside.
	 */
	private IFile _dir;

	/**
	 * ID of next mail. This is just a simple counter starting at 0.
	 */
	private long _nextId;

	/**
	 * Constructs a new file based MailBox.
	 * 
	 * @param dir
	 *            directory where all un-transmitted mail and the history of
	 *            sent mail will reside.
	 */
	FileBasedMailBox(IFile dir) {
		_dir = dir;
		initNextId();
	}

	/**
	 * Inits the next id. The id is just intended to stay monotonically
	 * increasing. The approach used here is to start by scanning the unsent
	 * and sent directories for the highest-numbered file. All unsent mail with an id will
	 * stay in this directory, so it is certain that it will be a unique id for
	 * the next bit of mail.
	 */
	private void initNextId() {
		// Both the unsent and sent folders are scanned, so after restart IDs do not repeat those of
		// mail already moved to sent.
		List<IFile> files = new ArrayList<IFile>();
		IFile unsentDir = _dir.create("unsent");
		if (unsentDir.exists()) {
			files.addAll(unsentDir.list());
		}
		IFile sentDir = _dir.create("sent");
		if (sentDir.exists()) {
			files.addAll(sentDir.list());
		}

		for (IFile file : files) {
			String name = file.getName();
			int index = name.toLowerCase().lastIndexOf(".xml");
			if (index != -1) {
				try {
					// Example: files "4.xml" and "11.xml" give _nextId 12; names that are not
					// numbers before ".xml" are skipped.
					long id = Long.parseLong(name.substring(0, index));
					if (id >= _nextId) {
						_nextId = id + 1;
					}
				} catch (Throwable t) {
					// No-op, just skip this file
				}
			}
		}
	}

	/**
	 * @see com.ibm.tenx.core.mail.MailBox#put(com.ibm.tenx.core.mail.Mail)
	 */
	public void put(Mail mail) throws MailException {
		// Mail already carrying a sent date goes straight to the sent folder and never touches
		// unsent.
		if (mail.isSent()) {
			markSent(mail);
		} else {
			try {
				IFile unsentDir = _dir.create("unsent");
				write(mail, unsentDir);
			} catch (FileException e) {
				throw new MailException(e);
			}
		}
	}

	/**
	 * @see com.ibm.tenx.core.mail.MailBox#markSent(com.ibm.tenx.core.mail.Mail)
	 */
	public void markSent(Mail mail) throws MailException {
		/*
		 * The mail is moved to the sent folder. If the "sent" folder ever
		 * contains too much mail, the oldest sent mail is removed, so the
		 * "sent" folder should contain no more than 1000 mail objects.
		 */
		IFile sentDir = _dir.create("sent");
		if (!sentDir.exists()) {
			sentDir.mkdirs();
		}

		try {
			if (mail.getDateSent() == null) {
				mail.setDateSent(new Date());
			}
			// The error is cleared before writing so the sent copy never keeps a failure message
			// from an earlier attempt.
			mail.setError(null);
			// Move it to sent
			write(mail, sentDir);
		} catch (FileException e) {
			throw new MailException(e);
		}

		/*
		 * Remove it from unsent. Note that this needs to happen second, to
		 * preserve proper failure behaviors. If it failed to write to sentDir,
		 * then the file will stay in unsent and we will not lose any email.
		 */
		if (mail.getID() != null) {
			IFile unsentDir = _dir.create("unsent");
			IFile unsentFile = unsentDir.create(mail.getID() + ".xml");
			if (unsentFile.exists()) {

				try {
					unsentFile.delete();
				} catch (FileException e) {
					throw new MailException(e);
				} catch (UnsupportedOperationException e) {
					throw new MailException(e);
				}
			}
		}

		// Check if too much mail has accumulated in the sent directory. If so,
		// delete the oldest.
		Collection<IFile> unsentFiles = sentDir.list();
		if (unsentFiles.size() > s_maxSentMailToKeep) {
			List<IFile> list = new ArrayList<IFile>(unsentFiles);
			Collections.sort(list, new FileComparator());
			try {
				// Files are sorted oldest first, so this deletes the first size minus 1000
				// entries; e.g. 1003 files delete indexes 2, 1 and 0, leaving 1000.
				for (int i = list.size() - s_maxSentMailToKeep - 1; i >= 0; i--) {
					list.get(i).delete();
				}
			} catch (FileException e) {
				throw new BaseRuntimeException(e);
			} catch (UnsupportedOperationException e) {
				throw new BaseRuntimeException(e);
			}
		}
	}

	public List<Mail> get(boolean includeUnsent, boolean includeSent)
			throws MailException {
		List<Mail> mailBoxContents = new ArrayList<Mail>();

		if (includeUnsent) {
			IFile unsentDir = _dir.create("unsent");
			if (unsentDir.exists()) {
				for (IFile file : unsentDir.list()) {
					if (file.getName().toLowerCase().endsWith(".xml")) {
						try {
							mailBoxContents.add(fromFile(file));
						} catch (BaseException e) {
							// A file that cannot be read is logged and skipped so one corrupt file
							// does not hide the rest of the mailbox.
							s_log.error(e);
						}
					}
				}
			}
		}

		if (includeSent) {
			IFile sentDir = _dir.create("sent");
			if (sentDir.exists()) {
				for (IFile file : sentDir.list()) {
					if (file.getName().toLowerCase().endsWith(".xml")) {
						try {
							Mail mail = fromFile(file);
							// Sent mail written without a sent date falls back to its creation
							// date so isSent() holds for everything from this folder.
							if (mail.getDateSent() == null) {
								mail.setDateSent(mail.getDateCreated());
							}
							mailBoxContents.add(mail);
						} catch (BaseException e) {
							s_log.error(e);
						}
					}
				}
			}
		}

		return mailBoxContents;
	}

	/**
	 * Writes the specified mail to the specified directory. The filename is the
	 * mail ID, properly appended with the necessary file extension.
	 * 
	 * @param mail
	 *            Mail to write to file.
	 * @param dir
	 *            Directory where to write the mail.
	 * @return the file where the mail was written to
	 * @throws FileException
	 *             If a problem occurs creating or writing the file.
	 */
	private IFile write(Mail mail, IFile dir) throws FileException {
		String id = mail.getID();
		if (id == null) {
			// IDs are only assigned here, the first time the mail is written, and the ID is stored
			// on the mail so the later markSent finds the same unsent file.
			id = "" + _nextId++;
			mail.setID(id);
		}

		String name = id + ".xml";
		if (!dir.exists()) {
			dir.mkdirs();
		}

		IFile file = dir.create(name);
		// Writing the same ID again replaces the earlier file, so repeated puts of one mail leave
		// a single file.
		FileUtil.write(file, toXML(mail).toXML(), true);
		return file;
	}

	/**
	 * Creates a Mail contained in the specified file.
	 * 
	 * @param file
	 *            file to create Mail from
	 * @return Mail object read from file
	 * @throws BaseException
	 *             If an error occurs reading the file contents
	 */
	private Mail fromFile(IFile file) throws BaseException {
		if (!file.exists()) {
			throw new FileException(CoreMessages.X_DOES_NOT_EXIST.args(file
					.toString()));
		}

		String id = file.getName();
		int index = id.lastIndexOf(".");
		if (index == -1) {
			throw new FileException(CoreMessages.INVALID_FILE_NAME.args(file
					.getName()));
		}

		String xml = FileUtil.getString(file);
		Mail mail = fromXML(xml);

		if (mail.getDateCreated() == null) {
			mail.setDateCreated(file.getCreated());
		}
		// The ID comes from the file name, not the XML, because toXML never stores the ID.
		mail.setID(id.substring(0, index));
		return mail;
	}

	/**
	 * Converts the mail object into an XMLElement.
	 * 
	 * @param mail
	 *            mail object to convert to xml
	 * @return XMLElement that represents the mail object
	 */
	private static Element toXML(Mail mail) {
		XMLDocument doc = new XMLDocument();
		Element root = doc.getRoot();
		root.setName("mail");
		root.setAttribute("subject", mail.getSubject());
		root.setAttribute("from", mail.getFrom());
		// The created date must be non-null, or this throws NullPointerException; dates are stored
		// as epoch milliseconds, e.g. "1000" for one second after the epoch.
		root.setAttribute("created", "" + mail.getDateCreated().getTime());
		root.setAttribute("error", mail.getError());
		if (mail.isSent()) {
			root.setAttribute("sent", "" + mail.getDateSent().getTime());
		}
		Element recipients = root.addChild("recipients");
		for (String to : mail.getTo()) {
			recipients.addChild("to", to);
		}
		for (String cc : mail.getCc()) {
			recipients.addChild("cc", cc);
		}
		for (String bcc : mail.getBcc()) {
			recipients.addChild("bcc", bcc);
		}
		if (mail.getHTMLBody() != null) {
			Element body = root.addChild("body");
			body.setAttribute("type", "text/html");
			// The HTML body is stored before the plain text body; fromXML matches by the type
			// attribute, so the order does not affect reading.
			body.setUnparsedText(mail.getHTMLBody());
		}
		if (mail.getPlainTextBody() != null) {
			Element body = root.addChild("body");
			body.setAttribute("type", "text/plain");
			body.setUnparsedText(mail.getPlainTextBody());
		}

		return doc.getRoot();
	}

	/**
	 * Converts the specified XML element into a mail object. This method
	 * performs the mapping back from XML to Mail used in the toXML method.
	 * 
	 * @param xml
	 *            xml that represents a mail
	 * @return Mail that the specified XML represents
	 * @throws InvalidXMLException
	 *             If the xml does not represent a valid mail.
	 */
	private static Mail fromXML(String xml) throws InvalidXMLException {
		XMLDocument doc = new XMLDocument(xml);
		Element mailElement = doc.getRoot();

		String from = mailElement.getAttributeValue("from");
		String subject = mailElement.getAttributeValue("subject");
		Mail mail = new Mail(from, subject);
		mail.setError(mailElement.getAttributeValue("error"));
		String created = mailElement.getAttributeValue("created");
		if (created != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(created));
			mail.setDateCreated(cal.getTime());
		}
		String sent = mailElement.getAttributeValue("sent");
		if (sent != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(sent));
			mail.setDateSent(cal.getTime());
		}

		Element recipients = mailElement.getChild("recipients");
		// A file with no recipients element makes getChild return nothing usable, so recipients is
		// expected to always be written by toXML.
		for (Element recipient : recipients.getChildren()) {
			if (recipient.getName().equalsIgnoreCase("to")) {
				mail.addTo(recipient.getText());
			} else if (recipient.getName().equalsIgnoreCase("cc")) {
				mail.addCc(recipient.getText());
			} else if (recipient.getName().equalsIgnoreCase("bcc")) {
				mail.addBcc(recipient.getText());
			}
		}

		String htmlBody = null;
		String plainTextBody = null;
		for (Element child : mailElement.getChildren()) {
			if (child.getName().equalsIgnoreCase("body")) {
				// A body element without a type attribute fails here, so every body written must
				// carry "text/html" or "text/plain".
				if (child.getAttributeValue("type").equalsIgnoreCase(
						"text/html")) {
					htmlBody = child.getText();
				} else if (child.getAttributeValue("type").equalsIgnoreCase(
						"text/plain")) {
					plainTextBody = child.getText();
				}
			}
		}
		mail.setBody(htmlBody, plainTextBody);

		return mail;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return CoreMessages.FILE_BASED_MAILBOX_DESCRIPTION.args(_dir)
				.translate();
	}

	private static final class FileComparator implements Comparator<IFile> {
		public int compare(IFile f1, IFile f2) {
			// Files are ordered by creation time, so the oldest written sent mail is the first
			// removed.
			return f1.getCreated().compareTo(f2.getCreated());
		}
	}
}
