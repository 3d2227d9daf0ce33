/*
 * Table contract for receiving form data and switching form mode.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormMode;

import java.io.Serializable;

public interface EditableTable extends Serializable
{
  void setData(FormData data);

  void setMode(FormMode mode);
}
