/*
 * Base class that hands out single values from batches fetched by getNextBatch, keeping only the
 * last value handed out and the end of the current batch; -1 marks that no batch has been fetched
 * yet.
 */
package com.ibm.tenx.db.identity;

import com.ibm.tenx.core.exception.BaseException;

abstract class SequenceGenerator {

	protected String _sequenceName;
	protected long _lastValueHandedOut = -1;
	protected long _lastSequenceInclusive = -1;


	protected SequenceGenerator(String sequenceName) {
		_sequenceName = sequenceName;
	}

	protected String getSequenceName() {
		return _sequenceName;
	}

	synchronized long getNextSequence() throws BaseException {
		// Example: for a batch of 100..119, the first call returns 100, later calls return 101
		// through 119, and the call after 119 fetches the next batch.
		if (_lastValueHandedOut == -1 || _lastValueHandedOut == _lastSequenceInclusive) {
			updateSequenceValues();
		} else {
			_lastValueHandedOut++;
		}

		return _lastValueHandedOut;
	}

	private void updateSequenceValues() throws BaseException {
		SequenceBatch batch = getNextBatch();
		_lastValueHandedOut = batch.getFirstSequence();
		_lastSequenceInclusive = batch.getLastSequence();
	}

	protected abstract SequenceBatch getNextBatch() throws BaseException;
}
