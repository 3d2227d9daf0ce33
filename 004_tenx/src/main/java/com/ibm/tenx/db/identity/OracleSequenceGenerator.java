/*
 * Hands out Oracle sequence values in batches sized by the sequence's INCREMENT BY, read once from
 * USER_SEQUENCES for the connecting user. Each batch calls NEXTVAL once and reserves the range
 * from that value up to just before the next value the sequence will return.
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
 * Oracle sequence number generation based on the pre-fetched value of the sequence INCREMENT BY option.
 */
class OracleSequenceGenerator extends JDBCSequenceGenerator {

	private static final Logger s_log = Logger.getLogger(OracleSequenceGenerator.class);

	/**
	 * Cached INCREMENT BY; null until the first batch request loads it.
	 */
	private Integer _incrementBy;

	OracleSequenceGenerator(String sequenceName) {
		super(sequenceName);
	}

	/**
	 * Synchronized so that concurrent first requests load the increment only once, using a
	 * connection of its own. If the lookup throws, the field stays null and a later call retries.
	 */
	private synchronized int getIncrementBy() {
		if (_incrementBy == null) {
			s_log.debug("Initializing sequence generator for '" + getSequenceName() + "'");

			Connection con = null;
			try {
				con = ConnectionManager.getInstance().getConnection();
				String sequenceName = getSequenceName().toUpperCase();
				ResultSet rs = JDBCUtil.executePreparedStatementQuery(con,"SELECT INCREMENT_BY FROM USER_SEQUENCES WHERE UPPER(SEQUENCE_NAME) = ?",
						new Object[] {sequenceName});
				// The name is matched case-insensitively, so any row count other than one,
				// including two names that differ only in case, is reported as a missing sequence.
				if (rs.getRowCount() != 1) {
					throw new BaseRuntimeException("User sequence '" + getSequenceName() + "' has not been created!");
				}

				_incrementBy = rs.getRow(0).getInt("INCREMENT_BY");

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

		// Example: NEXTVAL 1001 with INCREMENT BY 50 reserves 1001..1050.
		ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, "SELECT " + getSequenceName() + ".NEXTVAL FROM DUAL", new Object[0]);
		long firstSequenceLong = rs.getRow(0).getLong(0);
		long lastSequenceLong = firstSequenceLong + incrementBy - 1;//next from increment by is just one since we have the first value already
		
		return new SequenceBatch(firstSequenceLong, lastSequenceLong);
	}
}
