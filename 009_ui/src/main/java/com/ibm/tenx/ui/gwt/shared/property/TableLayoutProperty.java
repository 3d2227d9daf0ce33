/*
 * Declares the "tableLayout" property and takes all conversion behavior from Property.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class TableLayoutProperty extends Property
{
  TableLayoutProperty()
  {
    super("tableLayout");
  }
}
