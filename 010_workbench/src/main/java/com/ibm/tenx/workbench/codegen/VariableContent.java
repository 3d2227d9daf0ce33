package com.ibm.tenx.workbench.codegen;

/**
 * Represents a field in the class file.
 * 
 */
public class VariableContent
    extends StructuredContent
{
  /**
   * The content starts empty; the name is kept as the field's identifier.
   */
  public VariableContent(String name)
  {
    super(name);
  }

  public VariableContent(String name, String content)
  {
    super(name, content);
  }
}
