/*
 * Stand-in for the integration server's mailbox error (host API).
 */
package com.sterlingcommerce.woodstock.mailbox;

public class MailboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public MailboxException(Throwable cause) {
		super(cause);
	}
}
