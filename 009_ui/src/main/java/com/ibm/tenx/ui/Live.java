package com.ibm.tenx.ui;

import java.io.Serializable;

/**
 * Marker interface.
 */
public interface Live extends Serializable
{
}
