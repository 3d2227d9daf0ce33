package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Describes an effect style to play on a component for a duration, with one action before it
 * starts and one after it ends. CommandManager passes the command to the target or page handler,
 * which interprets these values.
 */
public class PlayEffectCommand extends ComponentCommand
{
  public enum PreAction
  {  
    ADD_STYLE,
    DO_NOTHING
  }
  
  /**
   * Covers leaving the component hidden, removed or shown, removing the style, or hiding and
   * removing the style together.
   */
  public enum PostAction
  {  
    DO_NOTHING,
    HIDE,
    REMOVE,
    REMOVE_STYLE,
    HIDE_AND_REMOVE_STYLE,
    SHOW
  }
  
  private String _effectStyle;
  
  private long _duration;
  
  private PreAction _preAction;
  
  private PostAction _postAction;
  
  private PlayEffectCommand()
  {
    super();
  }
  
  public PlayEffectCommand(String effectStyle, long duration, PreAction preAction, PostAction postAction)
  {
    super();
    
    _effectStyle = effectStyle;
    _duration = duration;
    _preAction = preAction;
    _postAction = postAction;
  }
  
  public String getEffectStyle()
  {
    return _effectStyle;
  }
  
  public long getDuration()
  {
    return _duration;
  }
  
  public PreAction getPreAction()
  {
    return _preAction;
  }
  
  public PostAction getPostAction()
  {
    return _postAction;
  }
  
  public String toString()
  {
    return "PlayEffectsCommand(" + getId() + ")";
  }
}
