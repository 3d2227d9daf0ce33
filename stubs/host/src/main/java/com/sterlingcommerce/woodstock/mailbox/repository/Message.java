/*
 * Stand-in for the integration server's mailbox message (host API): a row of MBX_MESSAGE.
 */
package com.sterlingcommerce.woodstock.mailbox.repository;

public class Message {
	private final boolean extractable;

	public Message(boolean extractable) {
		this.extractable = extractable;
	}

	public boolean isExtractable() {
		return extractable;
	}
}
