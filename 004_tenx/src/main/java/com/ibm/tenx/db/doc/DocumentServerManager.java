package com.ibm.tenx.db.doc;

/**
 * Gives access to the document database used when no relational database is available (the
 * NOSQL dialect). The database is held in this process.
 */
public class DocumentServerManager {

	/**
	 * Created when the class loads, so every caller in the process shares this one database.
	 */
	private static final DocumentServerManager s_instance = new DocumentServerManager();

	private final DocumentDatabase _database = new DocumentDatabase();

	private DocumentServerManager() {
	}

	public static DocumentServerManager getInstance() {
		return s_instance;
	}

	public DocumentDatabase getDatabase() {
		return _database;
	}
}
