/*
 * Builds one horizontal row for a system-defined input: a blue triangle icon with a tooltip, a
 * 10-pixel slot that holds a required asterisk or stays empty, and then the input's text.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.workbench.WorkbenchMessages;

class SystemDefinedInputPanel extends HorizontalPanel
{

   SystemDefinedInputPanel(String text, boolean required)
   {
      setMarginBottom(5);
      Icon icon = Icon.triangleRightBlue();
      icon.setMarginRight(5);
      icon.setTooltip(WorkbenchMessages.SYSTEM_DEFINED_INPUT_TOOLTIP);
      add(icon);
      // Both branches add a 10-pixel component, so the text lines up whether or not the asterisk
      // is shown.
      if (required)
      {
         HTML html = new HTML("<span class=\"" + Style.REQUIRED_FIELD_INDICATOR + "\">*</span>");
         html.setWidth(10);
         add(html);
      }
      else
      {
         Label placeholder = new Label();
         placeholder.setWidth(10);
         add(placeholder);
      }
      Label l = new Label(text);
      add(l);
   }
}
