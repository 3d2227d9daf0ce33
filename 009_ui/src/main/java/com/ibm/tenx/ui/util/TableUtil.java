/*
 * Turns objects into table rows. Each element becomes a DefaultTableRow, keyed by its HasKey key
 * when present and filled from its named values or map entries. A collection that is empty or
 * starts with a TableRow is handed back unchanged instead of copied.
 */
package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.HasKey;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TableUtil {
  private TableUtil() {
  }

  public static List<TableRow> toTableRows(Collection<?> list) {
    if (list.isEmpty()) {
      return (List<TableRow>) list;
    } else if (list.iterator().next() instanceof TableRow) {
      return (List<TableRow>) list;
    }

    List<TableRow> rows = new ArrayList<TableRow>();
    for (Object o : list) {
      rows.add(toTableRow(o));
    }
    return rows;
  }

  public static TableRow toTableRow(Object o) {
    DefaultTableRow row = null;
    if (o instanceof HasKey) {
      row = new DefaultTableRow(((HasKey) o).getKey());
    } else {
      row = new DefaultTableRow();
    }

    if (o instanceof HasNamedValues) {
      for (String name : ((HasNamedValues) o).nameSet()) {
        row.setValue(name, ((HasNamedValues) o).getValue(name));
      }
    } else if (o instanceof Map<?, ?>) {
      for (String name : ((Map<String, Object>) o).keySet()) {
        row.setValue(name, ((Map<String, Object>) o).get(name));
      }
    } else {
      // Anything with neither named values nor a Map fails here, so one unsupported element stops
      // the whole toTableRows conversion.
      throw new BaseRuntimeException("Don't know how to transcribe values from " + o.getClass() + " into a TableRow!");
    }

    return row;
  }
}
