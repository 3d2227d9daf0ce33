/*
 * Registers the "protocol" property in the shared name lookup.
 */
package com.ibm.tenx.ui.gwt.shared.property;

/**
 * The protocol property
 */
class ProtocolProperty extends Property {

  ProtocolProperty() {
    super("protocol");
  }

}
