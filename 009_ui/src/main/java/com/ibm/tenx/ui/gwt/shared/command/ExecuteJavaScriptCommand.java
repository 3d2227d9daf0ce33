/*
 * Describes a script to inject into the top window, given either as inline text or as a URL. Each
 * factory sets exactly one of them, and CommandManager uses the text when present.
 */
package com.ibm.tenx.ui.gwt.shared.command;

public class ExecuteJavaScriptCommand extends ComponentCommand
{
  private String _url;
  
  private String _script;
  
  private boolean _removeScriptAfterAdding;
  
  private ExecuteJavaScriptCommand()
  {
  }
  
  private ExecuteJavaScriptCommand(String script,String url, boolean removeScriptAfterAdding)
  {
    _script = script;
    _url = url;
    _removeScriptAfterAdding = removeScriptAfterAdding;
  }
  
  /**
   * The flag decides whether ScriptInjector removes the script tag after injecting it.
   */
  public static ExecuteJavaScriptCommand fromString(String text,boolean removeScriptAfterAdding)
  {
    return new ExecuteJavaScriptCommand(text,null,removeScriptAfterAdding);
  }
  
  public static ExecuteJavaScriptCommand fromURL(String url,boolean removeScriptAfterAdding)
  {
    return new ExecuteJavaScriptCommand(null,url,removeScriptAfterAdding);
  }
  
  public String getURL()
  {
    return _url;
  }
  
  public String getScript()
  {
    return _script;
  }
  
  public boolean shouldRemoveScriptAfterAdding()
  {
    return _removeScriptAfterAdding;
  }
  
  @Override
  public void setId(String id)
  {
    super.setId(id);
  }
  
  /**
   * Prints only the inline script, so a command built from a URL shows null here.
   */
  public String toString()
  {
    return "ExecuteJavaScriptCommand(" + _script + ")";
  }
}
