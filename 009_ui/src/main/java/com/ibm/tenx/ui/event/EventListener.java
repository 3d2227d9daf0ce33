package com.ibm.tenx.ui.event;

import java.io.Serializable;

/**
 * Marker interface to indicate an interface is an event listener.
 */
public interface EventListener extends Serializable
{
}
