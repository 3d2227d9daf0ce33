/*
 * Stand-in for the integration server's error for a business process definition that cannot be
 * loaded (host API).
 */
package com.sterlingcommerce.woodstock.workflow;

public class InvalidWorkFlowDefException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidWorkFlowDefException(String message) {
		super(message);
	}
}
