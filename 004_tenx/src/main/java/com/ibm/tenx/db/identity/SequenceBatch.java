/*
 * Holds an inclusive range of reserved sequence values, from the first value through the last.
 */
package com.ibm.tenx.db.identity;

class SequenceBatch {

	private long _firstSequence;
	private long _lastSequence;


	SequenceBatch(long firstSequence, long lastSequence) {
		_firstSequence = firstSequence;
		_lastSequence = lastSequence;
	}

	long getFirstSequence() {
		return _firstSequence;
	}

	long getLastSequence() {
		return _lastSequence;
	}
}
