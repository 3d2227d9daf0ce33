package com.ibm.tenx.ui.action;

import com.ibm.tenx.core.util.HasNamedValues;

import java.io.Serializable;

/**
 * Serializable because it is held in a field of serializable actions.
 */
public interface EnablementExpression extends Serializable
{
   /**
    * @return True if the data matches the enablement criteria.
    */
   public boolean matches(HasNamedValues data);

   /**
    * @param other The other expression.
    * @return A new expression resulting from an and between this and the given expression.
    *         <code>this AND other</code>.
    */
   public EnablementExpression and(EnablementExpression other);
}
