/*
 * Base for sequence generators backed by JDBC. Each batch request borrows a connection from
 * ConnectionManager and passes it to the subclass's getNextBatch(Connection). The connection is
 * then reset to auto-commit and closed, and any SQLException is wrapped in a BaseRuntimeException.
 */
package com.ibm.tenx.db.identity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

abstract class JDBCSequenceGenerator extends SequenceGenerator {

	protected JDBCSequenceGenerator(String sequenceName) {
		super(sequenceName);
	}

	@Override
	protected SequenceBatch getNextBatch() throws BaseException {
		Connection con = null;

		try {
			con = ConnectionManager.getInstance().getConnection();
			return getNextBatch(con);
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

	protected abstract SequenceBatch getNextBatch(Connection con) throws BaseException;
}
