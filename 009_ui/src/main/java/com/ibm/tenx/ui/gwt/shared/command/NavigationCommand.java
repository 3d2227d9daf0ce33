package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Holds a URL plus optional target and features strings, both null when only the URL is given.
 * CommandManager does not read them and hands the command to the target or page handler.
 */
public class NavigationCommand extends ComponentCommand
{
  private String _url;
  
  private String _target;
  
  private String _features;
  
  protected NavigationCommand()
  {
    super();
  }
  
  public NavigationCommand(String url)
  {
    this(url, null, null);
  }
  
  public NavigationCommand(String url, String target, String features)
  {
    super();
    
    _url = url;
    _target = target;
    _features = features;
  }
  
  public String getURL()
  {
    return _url;
  }
  
  public String getTarget()
  {
    return _target;
  }
  
  public String getFeatures()
  {
    return _features;
  }
  
  public String toString()
  {
    return "NavigationCommand(" + getId() + ", " + getURL() + ", " + getTarget() + ")";
  }
}
