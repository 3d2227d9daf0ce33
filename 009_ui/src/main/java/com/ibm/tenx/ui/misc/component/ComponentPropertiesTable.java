/*
 * Lists a component's property map as a compact two-column table of property name and string
 * value. One row is built per map entry except the child-component entry, and the rows are then
 * ordered by property name.
 */
package com.ibm.tenx.ui.misc.component;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ComponentPropertiesTable extends Table
{
   private static final String PROPERTY = "property";

   private static final String VALUE = "value";

   ComponentPropertiesTable(Component component)
   {
      super(Table.Actions.NONE, true);

      addStyle(Style.COMPACT);

      addColumn(PROPERTY, UIMessages.PROPERTY);
      addColumn(VALUE, UIMessages.VALUE);

      // The map's iteration order does not matter here, because setOrderBy at the end decides the
      // displayed order.
      Map<Property, Object> props = component.getProperties();

      List<TableRow> rows = new ArrayList<TableRow>();
      for (Property prop : props.keySet())
      {
         // The child-component property is left out, so the table shows only the component's own
         // settings.
         if (prop != Property.COMPONENTS)
         {
            DefaultTableRow row = new DefaultTableRow();
            row.setValue(PROPERTY, prop.getName());
            // Each value is converted to a string so that any object type fits the value column.
            row.setValue(VALUE, StringUtil.toString(props.get(prop)));
            rows.add(row);
         }
      }

      setRows(rows);
      setOrderBy(PROPERTY);
   }
}
