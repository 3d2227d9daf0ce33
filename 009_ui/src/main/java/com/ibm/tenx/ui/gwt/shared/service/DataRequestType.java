/*
 * Kinds of data request: default load, explicit keys, or the children of one parent.
 */
package com.ibm.tenx.ui.gwt.shared.service;

public enum DataRequestType
{
  CHILDREN,
  DEFAULT,
  KEYS
}
