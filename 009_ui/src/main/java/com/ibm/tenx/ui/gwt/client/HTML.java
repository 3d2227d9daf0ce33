package com.ibm.tenx.ui.gwt.client;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

/**
 * A label whose text is markup: it is rendered as HTML instead of being escaped.
 */
class HTML extends Label
{
  HTML(ComponentValues values)
  {
    // The flag has to be set inside the super call, since no statement can run before the Label
    // constructor reads the values.
    super(containsHtml(values));
  }

  private static ComponentValues containsHtml(ComponentValues values)
  {
    // Changes the caller's values object itself rather than a copy.
    values.set(Property.CONTAINS_HTML, Boolean.TRUE);
    return values;
  }
}
