/*
 * Describes one method by adding a return type and an ordered list of argument types to the name
 * and body held by StructuredContent.
 */
package com.ibm.tenx.workbench.codegen;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a method in the source file.
 * 
 */
public class MethodContent
    extends StructuredContent
{
  private String _returnType;
  /**
   * Argument types keep the order of the addArgType calls.
   */
  private List<String> _argTypes = new ArrayList<String>();

  public MethodContent(String name)
  {
    super(name);
  }

  public MethodContent(String name, String content)
  {
    super(name, content);
  }

  public String getReturnType()
  {
    return _returnType;
  }

  public void setReturnType(String returnType)
  {
    _returnType = returnType;
  }

  public void addArgType(String argType)
  {
    _argTypes.add(argType);
  }

  public int getArgCount()
  {
    return _argTypes.size();
  }

  public String getArgType(int i)
  {
    // Valid indexes run from 0 to getArgCount() minus one; any other index makes the list throw
    // IndexOutOfBoundsException.
    return _argTypes.get(i);
  }
}
