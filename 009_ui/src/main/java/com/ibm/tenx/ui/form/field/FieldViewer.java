package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.misc.HasValue;

/**
 * Implemented by a component that is used to represent the field for viewing by
 * the user.
 */
public interface FieldViewer extends HasValue<String> {
   /**
    * Returns the component that is added to the form in viewing mode.
    * 
    * @return the component that is added to the form in viewing mode
    */
   Component getComponent();
}
