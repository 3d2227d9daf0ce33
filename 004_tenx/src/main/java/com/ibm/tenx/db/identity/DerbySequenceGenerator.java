package com.ibm.tenx.db.identity;

import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.log.Logger;

import java.sql.Connection;

/**
 * Derby sequence number generation. The INCREMENT BY value of the sequence is not read from the
 * Derby system tables; instead it is detected on the first batch from the gap between two
 * subsequent NEXT VALUEs.
 */
class DerbySequenceGenerator extends JDBCSequenceGenerator {
	
    private static final Logger s_log = Logger.getLogger(DerbySequenceGenerator.class);

	private Integer _incrementBy;

	DerbySequenceGenerator(String sequenceName) {
		super(sequenceName);
	}

	@Override
	protected synchronized SequenceBatch getNextBatch(Connection con) {
		
        s_log.debug("getting next batch of sequences for " + getSequenceName() + " (increment by is set to " + _incrementBy + ")");
        String sql = "VALUES (NEXT VALUE FOR " + getSequenceName() + ")";
        ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, sql, new Object[0]);    
        
        long firstSequence = rs.getRow(0).getLong(0);
        
        long lastSequence = 0;
		if (_incrementBy == null) {
			// A second NEXT VALUE is needed only to measure the increment. With values 10 and 15,
			// the increment is 5 and the first batch is 10..19.
			long nextSequence = JDBCUtil.executePreparedStatementQuery(con, sql, new Object[0])
				.getRow(0).getLong(0);
			
			// Calculate the increment between two subsequent NEXT VALUEs, and assign that value
			// to the first sequence batch
			_incrementBy = (int) (nextSequence - firstSequence);
			
			// Both NEXT VALUEs fetched above have been consumed, so the first batch
			// spans two increments.
			lastSequence = firstSequence + (_incrementBy * 2) - 1;
		} else {
			lastSequence = firstSequence + _incrementBy - 1;
		}
        return new SequenceBatch(firstSequence, lastSequence);
	}
}
