package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;

/**
 * A code editor with syntax highlighting for a language (its mode).
 */
public class AceCodeEditor extends CodeEditor
{
  private static final long serialVersionUID = 1L;

  /**
   * The languages the editor highlights; each is sent as the editor's mode path.
   */
  public static enum Mode
  {
    CSS("css"),
    HTML("html"),
    JAVA("java"),
    JAVASCRIPT("javascript"),
    JSON("json"),
    SQL("sql"),
    TEXT("text"),
    XML("xml");

    private String _name;

    private Mode(String name)
    {
      _name = name;
    }

    /**
     * The path is the mode name with the "ace/mode/" prefix, e.g. SQL gives "ace/mode/sql".
     */
    public String getPath()
    {
      return "ace/mode/" + _name;
    }
  }

  private Mode _mode = Mode.JAVA;

  public AceCodeEditor()
  {
    this(null);
  }

  public AceCodeEditor(String code)
  {
    super(code);
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.ACE_CODE_EDITOR;
  }

  /**
   * The mode must not be null: getPath would throw, but only after _mode has been assigned.
   */
  public void setMode(Mode mode)
  {
    _mode = mode;
    setMisc("mode", mode.getPath());
  }

  public Mode getMode()
  {
    return _mode;
  }

  /**
   * Sets the colour theme, e.g. "ace/theme/eclipse".
   */
  public void setTheme(String theme)
  {
    setMisc("theme", theme);
  }

  public void setTabSize(int tabSize)
  {
    setMisc("tabSize", tabSize);
  }
}
