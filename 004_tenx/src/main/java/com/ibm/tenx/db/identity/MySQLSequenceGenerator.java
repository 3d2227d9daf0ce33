/*
 * A MySQL-dialect generator in the JDBC hierarchy; every batch request throws
 * UnsupportedOperationException.
 */
package com.ibm.tenx.db.identity;

import java.sql.Connection;

class MySQLSequenceGenerator extends JDBCSequenceGenerator {

	MySQLSequenceGenerator(String sequenceName) {
		super(sequenceName);
	}

	@Override
	protected SequenceBatch getNextBatch(Connection con) {
		throw new UnsupportedOperationException();
	}
}
