/*
 * Shows a closable dialog, titled with the component's id, whose content is a table of that
 * component's properties.
 */
package com.ibm.tenx.ui.misc.component;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

final class ComponentDialog extends Dialog
{
   ComponentDialog(Component component)
   {
      super("Component - " + component.getId(), 500, 500, true, Buttons.CLOSE);

      setContent(new ComponentPropertiesTable(component));
   }
}
