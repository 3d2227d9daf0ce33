package com.ibm.tenx.db.identity;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hands out identities from a sequence table: one row per sequence, holding the sequence name and
 * the next value to hand out. The table and its two columns come from the system properties and
 * default to SEQUENCE(name, nextValue). A batch is reserved with a conditional update, which is
 * retried until no other generator took the same batch in between. A sequence that has no row yet
 * starts after the largest key of the table it numbers.
 */
class TableBasedSequenceGenerator extends JDBCSequenceGenerator {

	private String _tableName;
	private String _keyColumnName;
	private int _batchSize;

	/**
	 * Finds the numbered table first by the table's sequence name, then by the entity's generator
	 * info, ignoring case, as NoSQLSequenceGenerator does. The batch size defaults to 1.
	 */
	TableBasedSequenceGenerator(String sequenceName) {
		// The lookups below run once per generator. If no table is found, _tableName and
		// _keyColumnName stay null and a new sequence starts at 1.
		super(sequenceName);

		TableDefinition tableDefn = null;
		for (TableDefinition aTableDefn : MetadataManager.getInstance().getTables()) {
			if (sequenceName.equalsIgnoreCase(aTableDefn.getSequenceName())) {
				tableDefn = aTableDefn;
				break;
			}
		}
		if (tableDefn == null) {
			for (EntityDefinition entityDefn : EntityDefinition.getEntityDefinitions()) {
				if (sequenceName.equalsIgnoreCase(entityDefn.getIdentityGeneratorInfo())) {
					tableDefn = entityDefn.getTable();
					break;
				}
			}
		}

		if (tableDefn != null) {
			_tableName = tableDefn.getName();
			// A missing batch size leaves 0, which the check at the end turns into 1.
			if (tableDefn.getSequenceBatchSize() != null) {
				_batchSize = tableDefn.getSequenceBatchSize();
			}
			for (ColumnDefinition colDefn : tableDefn.getColumns()) {
				// The first key column in column order wins. For a compound key, only that column
				// bounds the start value.
				if (colDefn.isPartOfKey()) {
					_keyColumnName = colDefn.getName();
					break;
				}
			}
			// Fallback when no column is marked as key: the first mapped column of the first BASIC
			// key attribute of an entity on this table.
			if (_keyColumnName == null) {
				for (EntityDefinition entityDefn : EntityDefinition.getEntityDefinitions()) {
					if (entityDefn.getTable() == tableDefn) {
						for (AttributeDefinition attribute : entityDefn.getKeyAttributes()) {
							if (attribute.getMappingType() == MappingType.BASIC
									&& !attribute.getMappedColumns().isEmpty()) {
								_keyColumnName = attribute.getMappedColumns().get(0);
								break;
							}
						}
					}
				}
			}
		}

		// Every batch holds at least one value, so each successful update moves the row forward.
		if (_batchSize <= 0) {
			_batchSize = 1;
		}
	}

	/**
	 * synchronized only orders callers on this instance in this process. Other processes are kept
	 * apart by the conditional update.
	 */
	@Override
	protected synchronized SequenceBatch getNextBatch(Connection con) throws BaseException {
		String table = getSequenceTableName();
		String nameColumn = getSequenceNameColumn();
		String valueColumn = getNextValueColumn();
		// The old value in the WHERE clause makes this a compare-and-set: it changes the row only
		// if nobody moved it since it was read.
		String update = "UPDATE " + table + " SET " + valueColumn + " = ? WHERE " + nameColumn
				+ " = ? AND " + valueColumn + " = ?";
		try {
			long firstSequence;
			int numRowsAffected = 0;
			// Zero rows changed means another generator advanced the value in between, so the
			// value is read again and the update retried.
			do {
				firstSequence = getCurrentValue(con, table, nameColumn, valueColumn);
				PreparedStatement ps = con.prepareStatement(update);
				try {
					// Example: stored value 101 with batch size 20 sets the row to 121 and hands
					// out 101..120.
					ps.setLong(1, firstSequence + _batchSize);
					ps.setString(2, getSequenceName());
					ps.setLong(3, firstSequence);
					numRowsAffected = ps.executeUpdate();
				} finally {
					ps.close();
				}
				// Commits after every attempt, failed ones included, so row locks are released
				// before the next read.
				commit(con);
			} while (numRowsAffected == 0);

			return new SequenceBatch(firstSequence, firstSequence + _batchSize - 1);
		} catch (SQLException e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Reads the sequence's next value, first inserting its row when there is none yet.
	 */
	private long getCurrentValue(Connection con, String table, String nameColumn, String valueColumn)
			throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT " + valueColumn + " FROM " + table
				+ " WHERE " + nameColumn + " = ?");
		try {
			ps.setString(1, getSequenceName());
			ResultSet rs = ps.executeQuery();
			// Only the first row is read; the sequence name is expected to appear once.
			if (rs.next()) {
				return rs.getLong(1);
			}
		} finally {
			ps.close();
		}

		// Starts one past the largest existing key, e.g. MAX 41 gives 42. On an empty table MAX is
		// SQL NULL, which getLong reads as 0, giving 1.
		long nextValue = getMaxValueFromAssociatedTable(con) + 1;
		ps = con.prepareStatement("INSERT INTO " + table + " (" + nameColumn + ", " + valueColumn
				+ ") VALUES (?, ?)");
		try {
			ps.setString(1, getSequenceName());
			ps.setLong(2, nextValue);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// The new row is committed so that the conditional update, and other connections, see it.
		commit(con);
		return nextValue;
	}

	private long getMaxValueFromAssociatedTable(Connection con) throws SQLException {
		// Without a known table and key column, a new sequence starts at 1.
		if (_keyColumnName == null || _tableName == null) {
			return 0;
		}
		PreparedStatement ps = con.prepareStatement("SELECT MAX(" + _keyColumnName + ") FROM "
				+ _tableName);
		try {
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} finally {
			ps.close();
		}
	}

	private static void commit(Connection con) throws SQLException {
		// Under auto-commit each statement is already committed, and JDBC rejects an explicit
		// commit there.
		if (!con.getAutoCommit()) {
			con.commit();
		}
	}

	private static String getSequenceTableName() {
		TableDefinition sequenceTable = SystemProperties.getInstance().getValue(SystemProperties.SEQUENCE_TABLE);
		if (sequenceTable == null) {
			return "SEQUENCE";
		}
		return sequenceTable.getName();
	}

	private static String getSequenceNameColumn() {
		String name = SystemProperties.getInstance().getValue(SystemProperties.SEQUENCE_TABLE_NAME_COLUMN);
		return name == null ? "name" : name;
	}

	private static String getNextValueColumn() {
		String name = SystemProperties.getInstance().getValue(SystemProperties.SEQUENCE_TABLE_VALUE_COLUMN);
		return name == null ? "nextValue" : name;
	}
}
