/*
 * Contract for setting and reading a ValueChangedMode together with a value-changed delay in
 * milliseconds.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.misc.ValueChangedMode;

import java.io.Serializable;

public interface HasValueChangedMode extends Serializable
{
  void setValueChangedMode( ValueChangedMode mode );

  ValueChangedMode getValueChangedMode();

  void setValueChangedDelay( int millis );

  int getValueChangedDelay();
}
