/*
 * Allocates sequence values from a document database, keeping one document per sequence name that
 * records the next free value. The constructor finds the table the sequence serves and its key
 * column, which are used only to seed a new sequence from the table's current maximum key.
 * getNextBatch reads the stored value and claims a batch with an update that applies only while
 * that value is still current, and it retries when another writer has moved it first.
 */
package com.ibm.tenx.db.identity;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.doc.Document;
import com.ibm.tenx.db.doc.DocumentCollection;
import com.ibm.tenx.db.doc.DocumentDatabase;
import com.ibm.tenx.db.doc.DocumentServerManager;
import com.ibm.tenx.db.doc.Field;
import com.ibm.tenx.db.doc.Select;
import com.ibm.tenx.db.doc.Update;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.TableDefinition;

import java.util.List;

class NoSQLSequenceGenerator extends SequenceGenerator {

	private String _tableName;
	private String _keyColumnName;
	private int _batchSize;

	NoSQLSequenceGenerator(String sequenceName) {
		super(sequenceName);

		TableDefinition tableDefn = null;

		// A table whose own sequence name matches, ignoring case, takes precedence over an entity
		// that names the sequence as its generator info.
		for (TableDefinition aTableDefn : MetadataManager.getInstance().getTables()) {
			if (ObjectUtil.equalsIgnoreCase(aTableDefn.getSequenceName(), sequenceName)) {
				tableDefn = aTableDefn;
				break;
			}
		}

		if (tableDefn == null) {
			for (EntityDefinition entityDefn : EntityDefinition.getEntityDefinitions()) {
				if (ObjectUtil.equalsIgnoreCase(entityDefn.getIdentityGeneratorInfo(), sequenceName)) {
					tableDefn = entityDefn.getTable();
					break;
				}
			}
		}

		// If neither search finds a table, the name fields stay null and a new sequence starts at
		// 1.
		if (tableDefn != null) {
			_tableName = tableDefn.getName();

			if (tableDefn.getSequenceBatchSize() != null) {
				_batchSize = tableDefn.getSequenceBatchSize();
			}

			for (ColumnDefinition colDefn : tableDefn.getColumns()) {
				if (colDefn.isPartOfKey()) {
					_keyColumnName = colDefn.getName();
					break;
				}
			}

			// When no column carries the key flag, the column is taken from a basic-mapped key
			// attribute of an entity that uses this same table instance.
			if (_keyColumnName == null) {
				for (EntityDefinition entityDefn : EntityDefinition.getEntityDefinitions()) {
					if (entityDefn.getTable() == tableDefn) {
						for (AttributeDefinition attribute : entityDefn.getKeyAttributes()) {
							if (attribute.getMappingType() == MappingType.BASIC) {
								if (attribute.getMappedColumns().isEmpty() == false) {
									_keyColumnName = attribute.getMappedColumns().get(0);
									break;
								}
							}
						}
					}
				}
			}
		}

		// Zero means no batch size was configured, so each batch claims a single value.
		if (_batchSize == 0) {
			_batchSize = 1;
		}
	}

	@Override
	protected SequenceBatch getNextBatch() throws BaseException {
		String nextValueField = getNextValueField();
		String sequenceNameField = getSequenceNameField();

		long firstSequence = 1;
		long lastSequence = firstSequence + _batchSize - 1;

		long numRowsAffected = 0;

		// retry until the conditional update succeeds, i.e. no one else took the same batch
		while (numRowsAffected == 0) {
			firstSequence = getCurrentValue();

			// Example: a stored value of 101 with batch size 20 claims 101..120 and stores 121.
			long nextValue = firstSequence + _batchSize;

			lastSequence = firstSequence + _batchSize - 1;

			String sequenceName = getSequenceName();

			Update update = getSequenceCollection().update();
			update = update.set(nextValueField, nextValue);
			// The second condition acts as a compare-and-set. If another writer has already
			// advanced the stored value, no document matches and the loop reads the value again.
			update = update.where(Field.named(sequenceNameField).isEqualTo(sequenceName).and(
					Field.named(nextValueField).isEqualTo(firstSequence)));
			numRowsAffected = update.execute();
		}

		return new SequenceBatch(firstSequence, lastSequence);
	}

	private int getCurrentValue() {
		String nextValueField = getNextValueField();
		String sequenceNameField = getSequenceNameField();
		String sequenceName = getSequenceName();

		int nextValue = 1;

		Select<Document> select = getSequenceCollection().select().where(
				Field.named(sequenceNameField).isEqualTo(sequenceName));

		List<Document> docs = select.execute();
		// On first use, the sequence is seeded just above the highest key in the associated table
		// and the document is saved; the update in getNextBatch then claims values starting from
		// that seed.
		if (docs.isEmpty()) {
			nextValue = getMaxValueFromAssociatedTable() + 1;

			Document doc = new Document();
			doc.setValue(sequenceNameField, sequenceName);
			doc.setValue(nextValueField, nextValue);
			getSequenceCollection().save(doc);
		} else {
			Document doc = docs.iterator().next();
			nextValue = doc.getInt(nextValueField);
		}
		return nextValue;
	}

	/**
	 * Both field names come from SystemProperties and fall back to defaults when unset; reads,
	 * updates and seeding all use the same names.
	 */
	private static String getSequenceNameField() {
		String name = SystemProperties.getInstance().getValue(SystemProperties.SEQUENCE_TABLE_NAME_COLUMN);
		if (name == null) {
			name = "name";
		}
		return name;
	}

	private static String getNextValueField() {
		String name = SystemProperties.getInstance().getValue(SystemProperties.SEQUENCE_TABLE_VALUE_COLUMN);
		if (name == null) {
			name = "nextValue";
		}
		return name;
	}

	private DocumentCollection getSequenceCollection() {
		DocumentDatabase db = DocumentServerManager.getInstance().getDatabase();
		TableDefinition sequenceTable = SystemProperties.getInstance().getValue(SystemProperties.SEQUENCE_TABLE);
		String sequenceTableName = null;
		// Without a configured sequence table, the collection named SEQUENCE is used.
		if (sequenceTable == null) {
			sequenceTableName = "SEQUENCE";
		} else {
			sequenceTableName = sequenceTable.getName();
		}
		return db.getCollection(sequenceTableName, true);
	}

	private int getMaxValueFromAssociatedTable() {
		// Without both a known table and a key column there is nothing to scan, so a new sequence
		// starts at 0 + 1 = 1.
		if (_keyColumnName != null && _tableName != null) {
			DocumentDatabase db = DocumentServerManager.getInstance().getDatabase();
			DocumentCollection col = db.getCollection(_tableName, true);
			Select<?> select = col.select();

			return select.getMax(_keyColumnName).intValue();
		}

		return 0;
	}
}
