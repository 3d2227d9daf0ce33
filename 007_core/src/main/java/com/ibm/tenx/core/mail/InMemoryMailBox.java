/*
 * Keeps mail in two in-memory lists, unsent and sent, each capped by the constructor's size, with
 * every public method synchronized so producing and sending threads can share one box. put sends
 * already-sent mail to markSent, which moves it from unsent to sent.
 */
package com.ibm.tenx.core.mail;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.MailException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InMemoryMailBox implements MailBox {
	private List<Mail> _unsent = new ArrayList<Mail>();
	private List<Mail> _sent = new ArrayList<Mail>();
	private int _size;

	public InMemoryMailBox(int size) {
		_size = size;
	}

	public synchronized void put(Mail mail) throws MailException {
		if (mail.isSent()) {
			markSent(mail);
		} else if (!_unsent.contains(mail)) {
			if (_unsent.size() < _size) {
				_unsent.add(mail);
			} else {
				throw new MailException(CoreMessages.MAILBOX_IS_FULL);
			}
		}
	}

	public synchronized void markSent(Mail mail) throws MailException {
		_unsent.remove(mail);
		// Drops the oldest entries first, e.g. size 3 with three sent removes one.
		while (_sent.size() >= _size) {
			_sent.remove(0);
		}
		if (mail.getDateSent() == null) {
			mail.setDateSent(new Date());
		}
		mail.setError(null);
		_sent.add(mail);
	}

	public synchronized List<Mail> get(boolean includeUnsent, boolean includeSent)
			throws MailException {
		// A fresh list lets callers iterate while other threads change the box.
		List<Mail> list = new ArrayList<Mail>();
		if (includeUnsent) {
			list.addAll(_unsent);
		}
		if (includeSent) {
			list.addAll(_sent);
		}
		return list;
	}

	@Override
	public String toString() {
		return CoreMessages.IN_MEMORY_MAILBOX_DESCRIPTION
				.args(_size).translate();
	}
}
