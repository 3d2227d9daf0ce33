package com.ibm.tenx.ui.app;

import java.io.Serializable;
import java.util.Date;

/**
 * Provides an interface for storing and retrieving authentication history data for the account
 * units.
 */
public interface AuthenticationHistory extends Serializable {

	/**
	 * Returns the number failed attempts.
	 * 
	 * @return numFailedAttempts
	 */
	int getFailedAttempts();

	/**
	 * Returns the date of the last failed attempt.
	 * 
	 * @return Date
	 */
	Date getLastFailedAttempt();

	/**
	 * Saves the last attempted time and increments the number of failed attempts.
	 */
	void updateFailedAttempts();

	/**
	 * Resets the number of failed attempts back to zero.
	 */
	void resetFailedAttempts();

}
