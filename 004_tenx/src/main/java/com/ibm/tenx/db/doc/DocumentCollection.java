/*
 * Keeps the documents of one collection in insertion order behind a lock, and hands Select and
 * Update objects to query and change them.
 */
package com.ibm.tenx.db.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A named collection of documents.
 */
public class DocumentCollection {

	private final String _name;
	private final List<Document> _documents = new ArrayList<Document>();

	DocumentCollection(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public Select<Document> select() {
		return new Select<Document>(this);
	}

	public Update update() {
		return new Update(this);
	}

	/**
	 * Adds the document unless the collection already holds it.
	 */
	public synchronized void save(Document doc) {
		// Document does not override equals, so this check is by identity: the same object saved
		// twice is stored once, while equal-looking separate documents are both kept.
		if (!_documents.contains(doc)) {
			_documents.add(doc);
		}
	}

	synchronized List<Document> getDocuments() {
		// Returns a copy, so callers can iterate without holding the lock, and a concurrent save
		// does not change what they see.
		return new ArrayList<Document>(_documents);
	}
}
