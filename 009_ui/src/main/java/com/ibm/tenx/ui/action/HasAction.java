package com.ibm.tenx.ui.action;

import java.io.Serializable;

/**
 * An interface that provides a method for retrieving an {@link Action}.
 */
@SuppressWarnings("serial")
public interface HasAction extends Serializable
{
   /**
    * @return The action.
    */
   public Action getAction();
}
