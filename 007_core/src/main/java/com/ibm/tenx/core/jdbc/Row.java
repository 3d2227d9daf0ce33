package com.ibm.tenx.core.jdbc;

import java.util.List;

/**
 * One row of a {@link ResultSet}. Columns are read by zero-based index or by column name (not
 * case-sensitive).
 */
public class Row {

    private List<String> _columnNames;

    private Object[] _values;

    Row(List<String> columnNames, Object[] values) {
        _columnNames = columnNames;
        _values = values;
    }

    /**
     * @param index the zero-based column index
     */
    public Object getObject(int index) {
        return _values[index];
    }

    /**
     * @param columnName the column name or label
     * @throws IllegalArgumentException if the row has no such column
     */
    public Object getObject(String columnName) {
        for (int i = 0; i < _columnNames.size(); i++) {
            if (_columnNames.get(i).equalsIgnoreCase(columnName)) {
                return _values[i];
            }
        }
        throw new IllegalArgumentException("No column named \"" + columnName + "\" in " + _columnNames);
    }

    public String getString(int index) {
        return toString(getObject(index));
    }

    public String getString(String columnName) {
        return toString(getObject(columnName));
    }

    /**
     * @return the value as an int; 0 for SQL NULL
     */
    public int getInt(int index) {
        return (int)toLong(getObject(index));
    }

    public int getInt(String columnName) {
        return (int)toLong(getObject(columnName));
    }

    /**
     * @return the value as a long; 0 for SQL NULL
     */
    public long getLong(int index) {
        return toLong(getObject(index));
    }

    public long getLong(String columnName) {
        return toLong(getObject(columnName));
    }

    private static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    private static long toLong(Object value) {
        if (value == null) {
            return 0L;
        } else if (value instanceof Number) {
            return ((Number)value).longValue();
        } else {
            return Long.parseLong(value.toString().trim());
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(_columnNames.get(i)).append('=').append(_values[i]);
        }
        return sb.toString();
    }
}
