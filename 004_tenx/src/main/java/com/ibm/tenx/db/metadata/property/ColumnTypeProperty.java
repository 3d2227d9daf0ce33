/*
 * Translates between SQL type names and the int codes of java.sql.Types for the required "type"
 * property of columns. Both lookup maps are filled lazily, by reflection over the Types constants,
 * by the first call that finds them unset. The static getters are synchronized on the class. The
 * editor field lists five common types first, then a separator, then every other name in
 * alphabetical order.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.StringField;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Effectively converts a string name representing a SQL type to an integer, and vice-versa.
 *
 */
public class ColumnTypeProperty extends StringProperty {
  
  /** Maps SQL types to their fieldnames in java.sql.Types */
  private static Map<Integer, String> s_namesBySqlType;
  
  /** The reverse mapping */
  private static Map<String, Integer> s_sqlTypesByName;
  
  /**
   * Default constructor.
   */
  public ColumnTypeProperty() {
    super(MetadataType.COLUMN, "type", MetadataMessages.TYPE, true);
  }

  /**
   * Example: "VARCHAR" gives Types.VARCHAR. Names must match exactly, so "varchar" throws
   * BaseRuntimeException.
   */
  public static synchronized int getSqlType(String name) {
    if (s_sqlTypesByName == null) {
      init();
    }
    Integer sqlType = s_sqlTypesByName.get(name);
    if (sqlType == null) {
      throw new BaseRuntimeException("Unrecognized SQL type: " + name);
    }
    return sqlType.intValue();
  }

  public static synchronized String getName(int sqlType) {
    if (s_namesBySqlType == null) {
      init();
    }
    String name = s_namesBySqlType.get(sqlType);
    if (name == null) {
      // The message includes the whole map to show which codes are known.
      throw new BaseRuntimeException("Unrecognized SQL type (" + sqlType + ");  known types: " + s_namesBySqlType);
    }
    return name;
  }

  private static void init() {
    s_namesBySqlType = new HashMap<Integer, String>();
    s_sqlTypesByName = new HashMap<String, Integer>();
    // Only public fields whose value is an Integer are recorded. If two fields shared a code, the
    // one visited last would own that code in s_namesBySqlType.
    for (Field f : Types.class.getFields()) {
      try {
        // The Types fields are static, so null is passed as the target object.
        Object value = f.get(null);
        if (value instanceof Integer) {
          Integer sqlType = (Integer) value;
          s_namesBySqlType.put(sqlType, f.getName());
          s_sqlTypesByName.put(f.getName(), sqlType);
        }
      } catch (IllegalArgumentException e) {
        throw new BaseRuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new BaseRuntimeException(e);
      }
    }
  }

  public synchronized com.ibm.tenx.ui.form.field.Field<String> createField(MetadataRepository repository) {
    if (s_namesBySqlType == null) {
      init();
    }
    
    // Add some commonly-used values at the top of the list
    StringField field = new StringField(getLabel(), isRequired(), 30, StringField.EditorType.LIST_BOX);
    field.addItem(getName(Types.DATE));
    field.addItem(getName(Types.INTEGER));
    field.addItem(getName(Types.NUMERIC));
    field.addItem(getName(Types.TIMESTAMP));
    field.addItem(getName(Types.VARCHAR));

    // Separator
    field.addItem("---------------------------------");
    
    // Now add the rest of the types in alphabetical order
    List<String> names = new ArrayList<String>(s_namesBySqlType.values());
    // Sorting before the removals keeps the remaining names in alphabetical order.
    Collections.sort(names);
    
    // Removes the five names already listed at the top so none of them appears twice.
    names.remove(getName(Types.DATE));
    names.remove(getName(Types.INTEGER));
    names.remove(getName(Types.NUMERIC));
    names.remove(getName(Types.TIMESTAMP));
    names.remove(getName(Types.VARCHAR));
    
    for (String name : names) {
      field.addItem(name);
    }
    
    return (com.ibm.tenx.ui.form.field.Field) field;
  }
}
