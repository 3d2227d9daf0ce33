package com.ibm.tenx.core.mail;

import com.ibm.tenx.core.exception.MailException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.log.Logger;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The platform's mail service. Mail handed to {@link #send(Mail)} is put into the mailbox; a
 * background thread takes the unsent mail out of the mailbox, delivers it with the delivery service
 * and moves what was delivered to the sent mail. Mail that could not be delivered stays unsent
 * (with the error noted on it) and is tried again on the next run. The thread runs every minute and
 * whenever {@link #wakeup()} is called.
 * <p>
 * The mailbox is a {@link FileBasedMailBox} in the "mail" folder of the system home (JVM system
 * property 10x.home) or, without a system home, an {@link InMemoryMailBox}. Mail is delivered by the
 * {@link DefaultMailDeliveryService}.
 */
public class MailService {

	private static final Logger s_log = Logger.getLogger(MailService.class);

	/**
	 * Number of milliseconds between two deliveries when nobody calls wakeup().
	 */
	private static final long s_deliveryInterval = 60 * 1000L;

	/**
	 * Number of unsent and of sent mail an in-memory mailbox holds.
	 */
	private static final int s_inMemoryMailBoxSize = 1000;

	private static MailService s_instance;

	private final MailBox _mailBox;

	private final MailDeliveryService _deliveryService;

	private Date _lastExecuted;

	/**
	 * Set by wakeup and cleared by waitForNextRun, both under this object's lock. A wakeup that
	 * arrives while a delivery is running is kept, so the next wait is skipped and delivery runs
	 * again at once.
	 */
	private boolean _wakeupRequested;

	private MailService(MailBox mailBox, MailDeliveryService deliveryService) {
		_mailBox = mailBox;
		_deliveryService = deliveryService;
	}

	/**
	 * Returns the mail service, creating it and starting its delivery thread on the first call.
	 */
	public static synchronized MailService getInstance() {
		if (s_instance == null) {
			IFile home = com.ibm.tenx.core.System.getHome();
			MailBox mailBox;
			if (home != null) {
				mailBox = new FileBasedMailBox(home.create("mail"));
			} else {
				mailBox = new InMemoryMailBox(s_inMemoryMailBoxSize);
			}
			s_instance = new MailService(mailBox, new DefaultMailDeliveryService());
			// Runs once, because s_instance stays set afterwards.
			s_instance.start();
		}
		return s_instance;
	}

	private void start() {
		Thread thread = new Thread("10x mail service") {
			@Override
			public void run() {
				while (true) {
					try {
						waitForNextRun();
						deliver();
					} catch (InterruptedException e) {
						// An interrupt ends the thread for good. getInstance will not start
						// another, since the instance stays set.
						return;
					} catch (Throwable t) {
						// Any failure is logged and delivery is tried again on the next run
						s_log.error(t);
					}
				}
			}
		};
		// A daemon thread does not keep the JVM from exiting. Unsent mail in an in-memory mailbox
		// is lost at exit.
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized void waitForNextRun() throws InterruptedException {
		if (!_wakeupRequested) {
			// wait releases the lock, so wakeup can get in. Any return from the wait, whether
			// early or by timeout, leads to a delivery run.
			wait(s_deliveryInterval);
		}
		_wakeupRequested = false;
	}

	/**
	 * Delivers all unsent mail: delivered mail is marked sent, failed mail is put back with its
	 * error.
	 */
	void deliver() throws MailException {
		List<Mail> unsent;
		// The mailbox lock is held only while reading and updating the mailbox, not while sending,
		// so send and getMail are not blocked by slow delivery.
		synchronized (_mailBox) {
			unsent = _mailBox.get(true, false);
		}
		// Set on every run, even when nothing was sent.
		_lastExecuted = new Date();
		if (unsent.isEmpty()) {
			return;
		}

		MailException failure = null;
		try {
			_deliveryService.send(unsent);
		} catch (MailException e) {
			failure = e;
		}

		// A failure that names no mail (e.g. no mail session) failed the whole batch
		Collection<Mail> failed = failure == null ? null : failure.getFailed();
		synchronized (_mailBox) {
			for (Mail mail : unsent) {
				// With no failure, all mail is marked sent. A failure naming no mail fails the
				// whole batch. Otherwise only the named mail failed: for a batch A, B, C where the
				// failure names B, A and C are marked sent and B is put back.
				if (failure == null || (!failed.isEmpty() && !failed.contains(mail))) {
					_mailBox.markSent(mail);
				} else {
					// Mail named in the failure gets its own cause. Mail from a batch that failed
					// as a whole gets the batch failure.
					Throwable cause = failed.contains(mail) ? failure.getCause(mail) : failure;
					mail.setError(cause == null ? null : (cause.getMessage() != null ? cause.getMessage() : cause.toString()));
					// Put back as unsent, so it is tried again on every run.
					_mailBox.put(mail);
				}
			}
		}
		if (failure != null) {
			s_log.warn(failure);
		}
	}

	/**
	 * Puts the mail into the mailbox to be delivered by the next run (see {@link #wakeup()}).
	 */
	public void send(Mail mail) throws MailException {
		synchronized (_mailBox) {
			_mailBox.put(mail);
		}
	}

	/**
	 * Makes the delivery thread run now instead of waiting for its next run.
	 */
	public synchronized void wakeup() {
		_wakeupRequested = true;
		notifyAll();
	}

	/**
	 * Validates that mail can be delivered with the current configuration.
	 */
	public void validate() throws ValidationException {
		_deliveryService.validate();
	}

	/**
	 * @param includeUnsent true to include the mail not delivered yet
	 * @param includeSent true to include the mail delivered
	 * @return the mail in the mailbox
	 */
	public List<Mail> getMail(boolean includeUnsent, boolean includeSent) throws MailException {
		synchronized (_mailBox) {
			return _mailBox.get(includeUnsent, includeSent);
		}
	}

	public String getMailBoxDescription() {
		return _mailBox.toString();
	}

	public String getDeliveryServiceDescription() {
		return _deliveryService.toString();
	}

	/**
	 * @return when the delivery thread last ran, or null if it has not run yet
	 */
	public Date getLastExecuted() {
		return _lastExecuted;
	}
}
