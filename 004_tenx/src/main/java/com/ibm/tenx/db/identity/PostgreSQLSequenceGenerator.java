package com.ibm.tenx.db.identity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.schema.SchemaManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * User sequence generator for PostgreSQL.
 */
class PostgreSQLSequenceGenerator extends JDBCSequenceGenerator
{
  private final static Logger s_log = Logger.getLogger(PostgreSQLSequenceGenerator.class);

  private Integer _incrementBy;

  /**
   * Creates a new sequence generator for a PostgreSQL implementation of a user sequence.
   */
  PostgreSQLSequenceGenerator(String sequenceName)
  {
    super(sequenceName);
  }

  /**
   * Fetches the number of IDs to retrieve per sequence generator call.
   * 
   * @return the increment by value
   */
  private int getIncrementBy()
  {
    // The increment is looked up once and cached. Later calls reuse it without opening a
    // connection.
    if (_incrementBy == null)
    {
      if (s_log.isDebugEnabled())
      {
        s_log.debug("Initializing sequence generator for '" + getSequenceName() + "'");
      }

      Connection con = null;
      try
      {
        con = ConnectionManager.getInstance().getConnection();

        // The match is case-insensitive on the name but exact on the schema.
        String sequenceName = getSequenceName().toUpperCase();
        String schemaName = SchemaManager.getSchemaName(con);
        ResultSet rs = JDBCUtil.executePreparedStatementQuery(con,
            "select increment from information_schema.sequences where upper(sequence_name) = ? and sequence_schema = ?",
            new Object[] { sequenceName, schemaName });

        // A missing sequence, or a name matching in more than one case variant, fails here rather
        // than producing a wrong batch size.
        if (rs.getRowCount() != 1)
        {
          throw new BaseRuntimeException("User sequence '" + getSequenceName() + "' has not been created!");
        }

        _incrementBy = rs.getRow(0).getInt("increment");

        if (s_log.isDebugEnabled())
        {
          s_log.debug("SequenceGenerator for '" + getSequenceName() + "' initialized, incrementBy " + _incrementBy);
        }
      }
      catch (SQLException e)
      {
        throw new BaseRuntimeException(e);
      }
      finally
      {
        if (con != null)
        {
          try
          {
            // Auto-commit is restored before the pooled connection is handed back. Errors while
            // closing are ignored so they cannot hide the result or the first exception.
            con.setAutoCommit(true);
            con.close();
          }
          catch (SQLException e)
          {
          }
        }
      }
    }

    return _incrementBy;
  }

  /**
   * Fetches the next batch of sequence identifiers. This method will retrieve an entire batch of sequence identifiers
   * as defined by the user and set in the database as the increment by value.
   */
  @Override
  protected synchronized SequenceBatch getNextBatch(Connection con) throws BaseException
  {
    // Retrieve the increment
    int incrementBy = getIncrementBy();

    if (s_log.isDebugEnabled())
    {
      s_log.debug("getting next batch of sequences for " + getSequenceName() + " (increment by is set to "
          + incrementBy + ")");
    }

    // Make a batch of next values.
    String sql = "select nextval('" + SchemaManager.getSchemaName(con) + "." + getSequenceName() + "')";
    ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, sql, new Object[0]);
    // nextval advances the sequence by its increment, so one call reserves the whole block. With
    // an increment of 50 and nextval returning 101, the batch is 101 to 150.
    long firstSequence = rs.getRow(0).getLong(0);
    // The long cast keeps the sum from overflowing int before it is widened.
    long lastSequence = firstSequence + (long)incrementBy - 1;

    return new SequenceBatch(firstSequence, lastSequence);
  }
}
