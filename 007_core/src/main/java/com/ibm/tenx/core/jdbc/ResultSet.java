package com.ibm.tenx.core.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a JDBC result set, read into memory so they can be counted and read by index after
 * the JDBC result set is closed.
 */
public class ResultSet implements Iterable<Row> {

    private List<String> _columnNames = new ArrayList<String>();

    private List<Row> _rows = new ArrayList<Row>();

    /**
     * Reads all rows of the given result set and closes it.
     *
     * @param rs the JDBC result set
     */
    public ResultSet(java.sql.ResultSet rs) throws SQLException {
        try {
            ResultSetMetaData md = rs.getMetaData();
            int numColumns = md.getColumnCount();
            for (int i = 1; i <= numColumns; i++) {
                _columnNames.add(md.getColumnLabel(i));
            }
            List<String> columnNames = Collections.unmodifiableList(_columnNames);
            while (rs.next()) {
                Object[] values = new Object[numColumns];
                for (int i = 0; i < numColumns; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                _rows.add(new Row(columnNames, values));
            }
        } finally {
            rs.close();
        }
    }

    /**
     * @return the column labels, in column order
     */
    public List<String> getColumnNames() {
        return Collections.unmodifiableList(_columnNames);
    }

    public int getRowCount() {
        return _rows.size();
    }

    /**
     * @param index the zero-based row index
     */
    public Row getRow(int index) {
        return _rows.get(index);
    }

    @Override
    public Iterator<Row> iterator() {
        return Collections.unmodifiableList(_rows).iterator();
    }
}
