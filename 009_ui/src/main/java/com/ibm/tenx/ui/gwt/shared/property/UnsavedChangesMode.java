/*
 * Three serializable modes: DEFAULT, plus forcing or ignoring an unsaved status.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import java.io.Serializable;

public enum UnsavedChangesMode implements Serializable
{
  DEFAULT,
  FORCE_UNSAVED_STATUS,
  IGNORE_UNSAVED_STATUS
}
