/*
 * Adds nothing to AuthenticatedPage; it only passes the title through.
 */
package com.ibm.tenx.ui.page;

public abstract class SecurePage extends AuthenticatedPage
{
  protected SecurePage(Object title)
  {
    super(title);
  }
}
