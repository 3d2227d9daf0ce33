/*
 * Mobile view that shows the given title with caller-supplied content.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Component;

public class DefaultMobileView extends MobileView {

  public DefaultMobileView(Object title, Component content) {
    super(title);
    setContent(content);
  }
}
