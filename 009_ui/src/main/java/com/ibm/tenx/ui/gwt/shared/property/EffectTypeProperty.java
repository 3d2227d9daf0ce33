/*
 * Property fixed to the name "effectType", adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class EffectTypeProperty extends Property
{
  EffectTypeProperty()
  {
    super("effectType");
  }
}
