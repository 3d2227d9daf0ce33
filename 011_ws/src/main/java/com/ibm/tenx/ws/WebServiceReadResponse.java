/*
 * Holds one page of a read request's results: the request, the entities added to it, and the
 * first, last and total entity counts given at construction.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.db.Entity;

import java.util.ArrayList;
import java.util.List;

public class WebServiceReadResponse {

	private WebServiceRequest _request;

	private List<Entity> _entities = new ArrayList<Entity>();

	/**
	 * The -1 defaults are always overwritten, since the only constructor sets all three counts.
	 */
	private int _firstEntity = -1;
	private int _lastEntity = -1;
	private int _totalEntities = -1;

	public WebServiceReadResponse(WebServiceRequest request, int firstEntity, int lastEntity, int totalEntities) {
		_request = request;
		_firstEntity = firstEntity;
		_lastEntity = lastEntity;
		_totalEntities = totalEntities;
	}

	public WebServiceRequest getRequest() {
		return _request;
	}

	/**
	 * The field itself is returned, so callers also see entities added later through addEntity.
	 */
	public List<Entity> getEntities() {
		return _entities;
	}

	public int getFirstEntity() {
		return _firstEntity;
	}

	public int getLastEntity() {
		return _lastEntity;
	}

	public int getTotalEntities() {
		return _totalEntities;
	}

	public void addEntity(Entity entity) {
		_entities.add(entity);
	}

}
