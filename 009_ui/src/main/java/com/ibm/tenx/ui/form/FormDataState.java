package com.ibm.tenx.ui.form;

/**
 * Lifecycle of a FormData object from creation through saving to deletion.
 */
public enum FormDataState {

	/**
	 * The object is in an unsaved state.
	 */
	TRANSIENT,

	/**
	 * The object has been saved.
	 */
	SAVED,

	/**
	 * The object is scheduled for deletion within a transaction.
	 */
	TO_BE_DELETED,

	/**
	 * The object is deleted within a transaction.
	 */
	DELETED
}
