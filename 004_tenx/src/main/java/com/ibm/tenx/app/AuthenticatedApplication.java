package com.ibm.tenx.app;

/**
 * Application which requires a user to be logged in.
 * 
 */
public abstract class AuthenticatedApplication extends com.ibm.tenx.ui.app.AuthenticatedApplication
{
  /**
   * Adds nothing to the ui AuthenticatedApplication; it exposes the same constructor under this
   * package.
   */
  public AuthenticatedApplication(String name, Object title)
  {
    super(name, title);
  }
}
