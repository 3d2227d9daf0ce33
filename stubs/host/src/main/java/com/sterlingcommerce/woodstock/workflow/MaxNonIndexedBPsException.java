/*
 * Stand-in for the integration server's error when a business-process search would return more
 * than the allowed number of keys (host API).
 */
package com.sterlingcommerce.woodstock.workflow;

public class MaxNonIndexedBPsException extends Exception {
	private static final long serialVersionUID = 1L;

	public MaxNonIndexedBPsException(String message) {
		super(message);
	}
}
