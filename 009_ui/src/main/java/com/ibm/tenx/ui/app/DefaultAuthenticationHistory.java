/*
 * Keeps the failed login count and the time of the last failure in memory. updateFailedAttempts
 * adds one and stamps the current time, and resetFailedAttempts sets them back to zero and null.
 */
package com.ibm.tenx.ui.app;

import java.util.Date;

/**
 * Default implementation of {@link AuthenticationHistory}.
 */
public class DefaultAuthenticationHistory implements AuthenticationHistory {

	private Date _lastFailedAttempt;
	private int _failedAttempts;

	public DefaultAuthenticationHistory() {
	}

	/**
	 * Lets a caller restore a saved count and timestamp as they were.
	 */
	public DefaultAuthenticationHistory(Date lastFailedAttempt, int failedAttempts) {
		_lastFailedAttempt = lastFailedAttempt;
		_failedAttempts = failedAttempts;
	}

	@Override
	public int getFailedAttempts() {
		return _failedAttempts;
	}

	@Override
	public Date getLastFailedAttempt() {
		return _lastFailedAttempt;
	}

	@Override
	public void updateFailedAttempts() {
		++_failedAttempts;
		_lastFailedAttempt = new Date();
	}

	@Override
	public void resetFailedAttempts() {
		_failedAttempts = 0;
		_lastFailedAttempt = null;
	}
}
