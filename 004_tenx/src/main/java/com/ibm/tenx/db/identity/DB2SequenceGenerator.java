/*
 * Hands out DB2 sequence values in batches sized by the sequence's INCREMENT BY setting, which is
 * read once from the catalog and then cached. Each batch issues one NEXT VALUE query and reserves
 * the range from the returned value through that value plus the increment minus one.
 */
package com.ibm.tenx.db.identity;

import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * DB2 sequence number generation based on the pre-fetched value of the sequence INCREMENT BY option.
 */
class DB2SequenceGenerator extends JDBCSequenceGenerator {

	private static final Logger s_log = Logger.getLogger(DB2SequenceGenerator.class);

	/**
	 * Cached INCREMENT BY of the sequence; null until the first batch request loads it.
	 */
	private Integer _incrementBy;


	DB2SequenceGenerator(String sequenceName) {
		super(sequenceName);
	}

	/**
	 * Synchronized so that concurrent first calls run the catalog query only once. It opens its
	 * own connection, separate from the one getNextBatch is given, and a failed lookup leaves the
	 * field null so the next call queries again.
	 */
	private synchronized int getIncrementBy() {
		if (_incrementBy == null) {
			if (s_log.isDebugEnabled()) {
				s_log.debug("Initializing sequence generator for '" + getSequenceName() + "'");
			}

			Connection con = null;
			try {
				con = ConnectionManager.getInstance().getConnection();
				// The name is compared in upper case, and only sequences in the schema that
				// SchemaManager reports for this connection count.
				String sequenceName = getSequenceName().toUpperCase();
				String schemaName = SchemaManager.getSchemaName(con);
				
				ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, "SELECT INCREMENT FROM SYSCAT.SEQUENCES WHERE UPPER(SEQNAME) = ? AND SEQSCHEMA = ?",
						new Object[] {sequenceName, schemaName});
				// Any row count other than one is reported as a missing sequence, including two
				// names in the schema that differ only in case.
				if (rs.getRowCount() != 1) {
					throw new BaseRuntimeException("User sequence '" + getSequenceName() + "' has not been created!");
				}

				_incrementBy = rs.getRow(0).getInt("INCREMENT");

				if (s_log.isDebugEnabled()) {
					s_log.debug("SequenceGenerator for '" + getSequenceName() + "' initialized, incrementBy " + _incrementBy);
				}
			} catch (SQLException e) {
				throw new BaseRuntimeException(e);
			} finally {
				if (con != null) {
					try {
						// Resets auto-commit before closing; errors from either call are swallowed
						// so they cannot replace the result or an exception already thrown.
						con.setAutoCommit(true);
						con.close();
					} catch (SQLException e) {
					}
				}
			}
		}

		return _incrementBy;
	}


	@Override
	protected SequenceBatch getNextBatch(Connection con) {
		int incrementBy = getIncrementBy();

		if (s_log.isDebugEnabled()) {
			s_log.debug("getting next batch of sequences for " + getSequenceName() + " (increment by is set to " + incrementBy + ")");
		}

		String sql = "SELECT NEXT VALUE FOR " + getSequenceName() + " FROM SYSIBM.SYSDUMMY1";
		ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, sql, new Object[0]);
		long firstSequence = rs.getRow(0).getLong(0);
		// Example: NEXT VALUE 41 with INCREMENT BY 20 gives the batch 41..60, and the following
		// NEXT VALUE returns 61.
		long lastSequence = firstSequence + incrementBy - 1;
		return new SequenceBatch(firstSequence, lastSequence);
	}
}
