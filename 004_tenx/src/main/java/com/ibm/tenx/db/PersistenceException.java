package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.BaseRuntimeException;

/**
 * An exception thrown during persistence operations.
 */
public class PersistenceException extends BaseRuntimeException {

	/**
	 * The type of error.
	 */
	public static enum ErrorType {
		ENTITY_EXISTS,
		ENTITY_NOT_FOUND,
		GENERAL,
		LOCK_TIMEOUT,
		NON_UNIQUE_RESULT,
		NO_RESULT,
		OPTIMISTIC_LOCK,
		PESSIMISTIC_LOCK,
		QUERY_TIMEOUT,
		REQUIRED_VALUE_MISSING,
		ROLLBACK,
		TRANSACTION_REQUIRED
	};

	/**
	 * Constructors that take no error type keep GENERAL, so getErrorType never returns null unless
	 * null is passed explicitly.
	 */
	private ErrorType _errorType = ErrorType.GENERAL;
	
	/**
	 * Creates a PersistenceException with a cause.
	 * 
	 * @param cause the cause 
	 */
	public PersistenceException(Throwable cause) {
		// Wraps the cause with the GENERAL error type; use the two-argument form when callers need
		// to branch on a specific type.
		super(cause);
	}
	
	/**
	 * Creates a PersistenceException with a cause and error type.
	 * 
	 * @param cause the cause 
	 * @param errorType the type of error
	 */
	public PersistenceException(Throwable cause, ErrorType errorType) {
		super(cause);
		_errorType = errorType;
	}
	
	/**
	 * Creates a PersistenceException with a message.
	 * 
	 * @param message the exception message 
	 */
	public PersistenceException(Object message) {
		// The message is an Object rather than a String, handed unchanged to BaseRuntimeException,
		// so message formatting follows that class.
		super(message);
	}

	/**
	 * Creates a PersistenceException with a message and error type.
	 * 
	 * @param message the exception message
	 * @param errorType the type of error
	 */
	public PersistenceException(Object message, ErrorType errorType) {
		super(message);
		_errorType = errorType;
	}
	
	/**
	 * Creates a PersistenceException with a message and cause.
	 * 
	 * @param message the exception message 
	 * @param cause the cause 
	 */
	public PersistenceException(Object message, Throwable cause) {
		// Message and cause without a type also fall back to GENERAL.
		super(message, cause);
	}
	
	/**
	 * Creates a PersistenceException with a message, cause and error type.
	 * 
	 * @param message the exception message
	 * @param cause the cause 
	 * @param errorType the type of error
	 */
	public PersistenceException(Object message, Throwable cause, ErrorType errorType) {
		super(message, cause);
		_errorType = errorType;
	}		

	/**
	 * Gets the type of error for this exception.
	 * 
	 * @return the error type
	 */
	public ErrorType getErrorType() {
		return _errorType;
	}
}
