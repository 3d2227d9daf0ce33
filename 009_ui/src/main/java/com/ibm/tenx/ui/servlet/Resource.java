package com.ibm.tenx.ui.servlet;

import java.io.Serializable;

/**
 * Marker interface for resources.
 */
public interface Resource extends Serializable {
}
