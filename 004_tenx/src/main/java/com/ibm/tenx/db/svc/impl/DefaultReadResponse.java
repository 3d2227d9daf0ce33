/*
 * Holds one page of read results and the total number of matches. The total is either given up
 * front or computed once from the query, the first time count() is called.
 */
package com.ibm.tenx.db.svc.impl;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.svc.ReadResponse;

import java.util.List;

public class DefaultReadResponse<E extends Entity> implements ReadResponse<E> {

	private List<E> _entities;
	private ObjectQuery<E> _query;
	/**
	 * A value of -1 means the total is not yet known, and count() then replaces it with the
	 * session's count for _query.
	 */
	private long _count = -1;

	public DefaultReadResponse(List<E> entities, ObjectQuery<E> query) {
		_entities = entities;
		_query = query;
	}

	/**
	 * Uses the list's size as the total, so count() returns it without querying.
	 */
	public DefaultReadResponse(List<E> entities) {
		this(entities, entities.size());
	}

	public DefaultReadResponse(List<E> entities, long totalAvailable) {
		_entities = entities;
		_count = totalAvailable;
	}

	@Override
	public List<E> list() {
		return _entities;
	}

	@Override
	public long count() {
		// Only the first call queries the session; later calls reuse the stored total.
		if (_count == -1) {
			_count = PersistenceSession.currentSession().getCount(_query);
		}
		return _count;
	}

}
