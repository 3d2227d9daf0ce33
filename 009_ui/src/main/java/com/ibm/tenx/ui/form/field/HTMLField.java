package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.HTML;

/**
 * A field that displays HTML text.
 */
public class HTMLField extends NonEditableField<String> {

   public HTMLField(Object label) {
      super(label);
   }

   /**
    * Shows the value as HTML markup rather than plain text.
    */
   @Override
   protected FieldViewer createViewer() {
      return new HTML();
   }
}
