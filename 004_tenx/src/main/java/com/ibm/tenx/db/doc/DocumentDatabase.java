package com.ibm.tenx.db.doc;

import java.util.HashMap;
import java.util.Map;

/**
 * A document database: collections by name. Names are matched ignoring case, as table names are.
 */
public class DocumentDatabase {

	private final Map<String, DocumentCollection> _collections = new HashMap<String, DocumentCollection>();

	/**
	 * @param create whether to create the collection when it does not exist
	 * @return the collection, or null if it does not exist and create is false
	 */
	public synchronized DocumentCollection getCollection(String name, boolean create) {
		// The key is the upper-cased name, but the collection keeps the name first given. So
		// "Orders" then "ORDERS" share one collection named "Orders". A null name throws
		// NullPointerException.
		String key = name.toUpperCase();
		DocumentCollection collection = _collections.get(key);
		if (collection == null && create) {
			collection = new DocumentCollection(name);
			_collections.put(key, collection);
		}
		return collection;
	}
}
