package com.ibm.tenx.ui.gwt.shared.command;

/**
 * A NavigationCommand given only a URL, so its target and features stay null.
 */
public class DownloadCommand extends NavigationCommand
{
  private DownloadCommand()
  {
  }
  
  public DownloadCommand(String url)
  {
    super(url);
  }
  
  public String toString()
  {
    return "DownloadCommand(" + getId() + ", " + getURL() + ")";
  }
}
