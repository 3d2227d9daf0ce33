/*
 * Registers "region" so getProperty("region") returns this single instance.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class RegionProperty extends Property {

  RegionProperty() {
    super("region");
  }

}
