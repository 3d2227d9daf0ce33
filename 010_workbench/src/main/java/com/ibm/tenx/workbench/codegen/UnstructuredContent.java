package com.ibm.tenx.workbench.codegen;

/**
 * Represents unstructured content in a source file (e.g. comment)
 * 
 */
public class UnstructuredContent
{
  private String _content;

  /**
   * Package-private, so only this package creates instances; toString returns the stored text as
   * given, null included.
   */
  UnstructuredContent(String content)
  {
    _content = content;
  }

  @Override
  public String toString()
  {
    return _content;
  }
}
