package com.ibm.tenx.db.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one collection; without a condition it selects every document.
 */
public class Select<E extends Document> {

	private final DocumentCollection _collection;
	/**
	 * A null condition selects everything. A second where() replaces the first instead of
	 * combining with it.
	 */
	private Field.Condition _where;

	Select(DocumentCollection collection) {
		_collection = collection;
	}

	public Select<E> where(Field.Condition condition) {
		_where = condition;
		return this;
	}

	@SuppressWarnings("unchecked")
	public List<E> execute() {
		List<E> docs = new ArrayList<E>();
		// Iterates over a snapshot, so documents saved during the scan are not seen.
		for (Document doc : _collection.getDocuments()) {
			if (_where == null || _where.matches(doc)) {
				docs.add((E) doc);
			}
		}
		return docs;
	}

	/**
	 * @return the largest numeric value of the field among the selected documents, or 0 if none
	 *         has one
	 */
	public Number getMax(String field) {
		Number max = null;
		for (Document doc : execute()) {
			Object value = doc.getValue(field);
			// Non-numeric values are skipped. Of equal maxima the first is kept, with its own
			// Number type.
			if (value instanceof Number && (max == null || ((Number) value).doubleValue() > max.doubleValue())) {
				max = (Number) value;
			}
		}
		// An empty selection and one without numeric values both give Integer 0.
		return max == null ? Integer.valueOf(0) : max;
	}
}
