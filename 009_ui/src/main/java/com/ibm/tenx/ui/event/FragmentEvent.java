/*
 * Event from a page carrying a fragment string, stored as given and returned unchanged.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.page.Page;

public class FragmentEvent extends Event
{
  private String _fragment;

  public FragmentEvent( Page page, String fragment )
  {
    super( page );
    _fragment = fragment;
  }

  public String getFragment()
  {
    return _fragment;
  }
}
