/*
 * Property fixed to the name "formMode", adding no behaviour.
 */
package com.ibm.tenx.ui.gwt.shared.property;

class FormModeProperty extends Property
{
  FormModeProperty()
  {
    super("formMode");
  }
}
