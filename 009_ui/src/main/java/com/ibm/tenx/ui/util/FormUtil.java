/*
 * Converts an arbitrary object into FormData. An existing FormData passes through untouched.
 * Otherwise a new DefaultFormData is filled from the object's named values or map entries, then
 * given its state and key when the object carries them. An object with neither named values nor a
 * Map is rejected with a BaseRuntimeException.
 */
package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.HasKey;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.HasState;
import com.ibm.tenx.ui.form.DefaultFormData;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;

import java.util.Map;

public class FormUtil {
  private FormUtil() {
  }

  public static FormData toFormData(Object o) {
    // Returning early keeps a FormData's own state and key exactly as they are.
    if (o instanceof FormData) {
      return (FormData) o;
    }

    DefaultFormData data = new DefaultFormData();

    if (o instanceof HasNamedValues) {
      for (String name : ((HasNamedValues) o).nameSet()) {
        data.setValue(name, ((HasNamedValues) o).getValue(name));
      }
    } else if (o instanceof Map<?, ?>) {
      for (String name : ((Map<String, Object>) o).keySet()) {
        data.setValue(name, ((Map<String, Object>) o).get(name));
      }
    } else {
      throw new BaseRuntimeException("Don't know how to transcribe values from " + o.getClass() + " into FormData!");
    }

    if (o instanceof HasState) {
      // Each HasState value maps to the FormDataState of the same name, and a state outside these
      // four cases throws instead of being dropped.
      switch (((HasState) o).getState()) {
      case DELETED:
        data.setState(FormDataState.DELETED);
        break;
      case SAVED:
        data.setState(FormDataState.SAVED);
        break;
      case TO_BE_DELETED:
        data.setState(FormDataState.TO_BE_DELETED);
        break;
      case TRANSIENT:
        data.setState(FormDataState.TRANSIENT);
        break;
      default:
        throw new BaseRuntimeException();
      }
    }

    if (o instanceof HasKey) {
      data.setKey(((HasKey) o).getKey());
    }

    return data;
  }
}
