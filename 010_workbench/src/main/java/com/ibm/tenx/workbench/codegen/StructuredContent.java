/*
 * Holds a named piece of source text in a growable buffer, with a flag that setContent raises when
 * the whole text is replaced.
 */
package com.ibm.tenx.workbench.codegen;

/**
 * Structured content in a source file (e.g. field, method)
 * 
 */
public abstract class StructuredContent
{
  private String _name;
  private StringBuffer _content;
  /**
   * Appends through addLine and add leave this flag unchanged; only setContent and
   * setContentUpdated change it.
   */
  private boolean _contentUpdated = false;

  public StructuredContent(String name)
  {
    this(name, null);
  }

  public StructuredContent(String name, String content)
  {
    _name = name;

    // Null content starts an empty buffer, so getContent and toString never return null.
    if (content == null)
    {
      _content = new StringBuffer();
    }
    else
    {
      _content = new StringBuffer(content);
    }
  }

  public String getName()
  {
    return _name;
  }

  public void setContent(String content)
  {
    _content = new StringBuffer(content);

    _contentUpdated = true;
  }

  public void setContentUpdated(boolean contentUpdated)
  {
    _contentUpdated = contentUpdated;
  }

  public String getContent()
  {
    return _content.toString();
  }

  public boolean isContentUpdated()
  {
    return _contentUpdated;
  }

  public void addLine(String line)
  {
    _content.append(line);
    _content.append('\n');
  }

  public void add(String s)
  {
    _content.append(s);
  }

  @Override
  public String toString()
  {
    return _content.toString();
  }
}
