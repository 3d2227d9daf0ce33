package com.ibm.tenx.db.doc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets field values on the documents of one collection that meet a condition. The matching and
 * the change happen under the collection's lock, so a conditional update is atomic.
 */
public class Update {

	private final DocumentCollection _collection;
	/**
	 * Insertion order is kept. A repeated set() for the same field overwrites the earlier value.
	 */
	private final Map<String, Object> _values = new LinkedHashMap<String, Object>();
	private Field.Condition _where;

	Update(DocumentCollection collection) {
		_collection = collection;
	}

	public Update set(String field, Object value) {
		_values.put(field, value);
		return this;
	}

	public Update where(Field.Condition condition) {
		_where = condition;
		return this;
	}

	/**
	 * @return the number of documents changed
	 */
	public long execute() {
		long count = 0;
		// This is the same monitor as the collection's synchronized save and getDocuments, which
		// can re-enter it. So no save can slip in between matching and changing.
		synchronized (_collection) {
			for (Document doc : _collection.getDocuments()) {
				if (_where == null || _where.matches(doc)) {
					// Writes into the document's own map, so anyone holding the Document sees the
					// change at once. Fields not set here are left as they were.
					doc.getValues().putAll(_values);
					count++;
				}
			}
		}
		return count;
	}
}
