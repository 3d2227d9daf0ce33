/*
 * Stand-in for the integration server's mailbox message query (host API): the mailbox paths to
 * read (the second argument, further criteria, is not used by this stand-in's callers).
 */
package com.sterlingcommerce.woodstock.mailbox.repository;

import java.util.List;

public class MessageQuery {
	private final List<String> paths;

	public MessageQuery(List<String> paths, Object other) {
		this.paths = paths;
	}

	public List<String> getPaths() {
		return paths;
	}
}
