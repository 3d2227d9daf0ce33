/*
 * Stand-in for the integration server's mailbox repository (host API), reading MBX_MAILBOX
 * (MAILBOX_ID, PATH) and MBX_MESSAGE (MESSAGE_ID, MAILBOX_ID, MESSAGE_NAME, CREATED_DATETIME,
 * EXTRACTABLE 'Y'/'N') of the host database.
 */
package com.sterlingcommerce.woodstock.mailbox.impl.repositoryImpl;

import com.sterlingcommerce.woodstock.mailbox.MailboxException;
import com.sterlingcommerce.woodstock.mailbox.repository.Message;
import com.sterlingcommerce.woodstock.mailbox.repository.MessageQuery;
import com.sterlingcommerce.woodstock.util.frame.jdbc.HostDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RepositoryDB {

	/** The paths of all mailboxes (the filter, when given, is a path prefix). */
	public List<String> getMailboxPathList(Object filter) throws MailboxException {
		List<String> paths = new ArrayList<String>();
		try {
			for (Hashtable<String, Object> row : HostDB.query("SELECT PATH FROM MBX_MAILBOX WHERE PATH LIKE ? ORDER BY PATH",
					(filter == null ? "" : filter.toString()) + "%")) {
				paths.add((String) row.get("PATH"));
			}
		} catch (SQLException e) {
			throw new MailboxException(e);
		}
		return paths;
	}

	/** The messages in the query's mailboxes. */
	public ArrayList<Message> getMessages(MessageQuery q) throws MailboxException {
		ArrayList<Message> messages = new ArrayList<Message>();
		try {
			for (String path : q.getPaths()) {
				for (Hashtable<String, Object> row : HostDB.query("SELECT M.EXTRACTABLE FROM MBX_MESSAGE M JOIN MBX_MAILBOX B "
						+ "ON B.MAILBOX_ID = M.MAILBOX_ID WHERE B.PATH = ?", path)) {
					messages.add(new Message("Y".equals(row.get("EXTRACTABLE"))));
				}
			}
		} catch (SQLException e) {
			throw new MailboxException(e);
		}
		return messages;
	}
}
