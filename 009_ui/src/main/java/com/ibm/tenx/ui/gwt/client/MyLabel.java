package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;

/**
 * Base of Label: a GWT label built on an element the subclass chooses (a span, or a label element
 * when it points at another component), so the text can carry a direction and click handlers.
 */
class MyLabel extends com.google.gwt.user.client.ui.Label
{
  MyLabel(Element element)
  {
    // The label uses the element it is given, a span or a label element, instead of creating its
    // own.
    super(element);
  }
}
