/*
 * Hands out SQL Server sequence values in batches whose size is the sequence's INCREMENT, read
 * once from sys.sequences. getNextBatch clears any session row-count limit, takes one NEXT VALUE
 * and reserves the range from that value through that value plus the increment minus one.
 */
package com.ibm.tenx.db.identity;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * SQL Server sequence number generation based on the fetched NEXT VALUE, which becomes the first value in the batch, and
 * the pre-fetched value of the sequence INCREMENT BY option.
 */
class SQLServerSequenceGenerator extends JDBCSequenceGenerator {

	private static final Logger s_log = Logger.getLogger(SQLServerSequenceGenerator.class);

	/**
	 * Cached INCREMENT of the sequence; null until the first batch request loads it.
	 */
	private Integer _incrementBy;

	SQLServerSequenceGenerator(String sequenceName) {
		super(sequenceName);
	}

	/**
	 * Synchronized lazy load on its own connection; a failed lookup leaves the field null, and the
	 * next batch request tries again.
	 */
	private synchronized int getIncrementBy() {
		if (_incrementBy == null) {
			s_log.debug("Initializing sequence generator for '" + getSequenceName() + "'");

			Connection con = null;
			try {
				con = ConnectionManager.getInstance().getConnection();
				String sequenceName = getSequenceName().toUpperCase();
				// The catalog's increment column is a sql_variant, so CONVERT turns it into an INT
				// that getInt can read; the name is compared in upper case on both sides.
				ResultSet rs = JDBCUtil.executePreparedStatementQuery(con,"SELECT CONVERT(INT, INCREMENT) AS INCREMENT FROM sys.sequences WHERE UPPER(NAME) = ?",
						new Object[] {sequenceName});
				if (rs.getRowCount() != 1) {
					throw new BaseRuntimeException("User sequence '" + getSequenceName() + "' has not been created!");
				}

				_incrementBy = rs.getRow(0).getInt("INCREMENT");

				s_log.debug("SequenceGenerator for '" + getSequenceName() + "' initialized, incrementBy " + _incrementBy);
			} catch (SQLException e) {
				throw new BaseRuntimeException(e);
			} finally {
				if (con != null) {
					try {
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
	
		s_log.debug("getting next batch of sequences for " + getSequenceName() + " (increment by is set to " + incrementBy + ")");

		// SET ROWCOUNT 0 removes any row limit left on the session, so an earlier setting cannot
		// cut short the query that follows.
		JDBCUtil.executePreparedStatementUpdate(con, "set rowcount 0", true, new Object[0]);

		ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, "SELECT NEXT VALUE FOR " + getSequenceName(), new Object[0]);
		long firstSequenceLong = rs.getRow(0).getLong(0);
		// Example: NEXT VALUE 500 with INCREMENT 10 reserves 500..509.
		long lastSequenceLong = firstSequenceLong + incrementBy - 1;//next from increment by is just one since we have the first value already
		
		return new SequenceBatch(firstSequenceLong, lastSequenceLong);
	}
}
