/*
 * Decides per Grantable whether access is allowed, after init with a User.
 */
package com.ibm.tenx.core;

import java.io.Serializable;

public interface ApplicationSecurityManager extends Serializable
{
  
  boolean isGranted(Grantable grantable);
  
  void init(User user);
  
  void reset();

}
