/*
 * Lists the operations a table-backed layout needs from its inner table: cell padding and spacing,
 * size, keyed property updates, and looking up a component by index.
 */
package com.ibm.tenx.ui.gwt.client;

import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public interface ITable {

  public void setCellPadding(int cellPadding);

  public void setCellSpacing(int cellSpacing);

  public void setWidth(String width);

  public void setHeight(String height);

  public void put(Property property, String key, Value value);

  public void remove(Property property, String key);

  public IComponent getComponent(int index);
}
