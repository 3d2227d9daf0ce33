/*
 * Describes one browser capability check as a value object built only through the static
 * factories, which fix the allowed combinations of strategy, target and extra strings.
 * Global-object targets take only a property or function name. DOCUMENT_ELEMENT targets also carry
 * the tag of an element to create, and an input-type check always creates "input". Equality and
 * hashing both go through toString, so two features match when all five fields print the same,
 * which lets them serve as HashMap keys.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import java.io.Serializable;

// ClientFeature retrieves a DOM element from a specified location and then detects whether the
// element has a specified property, function, or input type.
public class ClientFeature implements Serializable
{
  public enum DetectionStrategy
  {
    FUNCTION_EXISTS,
    INPUT_TYPE,
    PROPERTY_EXISTS
  }

  public enum ElementToCheck
  {
    DOCUMENT,
    DOCUMENT_ELEMENT,
    HISTORY,
    NAVIGATOR,
    WINDOW
  }

  private DetectionStrategy _strategy;
  private ElementToCheck _elementToCheck;
  /**
   * Tag name to create for DOCUMENT_ELEMENT checks; null for the global targets.
   */
  private String _elementToCreate;
  /**
   * Set only by inputTypeExists; null for every other factory.
   */
  private String _inputType;
  /**
   * Property or function name to look for; null for input-type checks.
   */
  private String _functionOrProperty;

  @SuppressWarnings("unused")
  protected ClientFeature()
  {
  }

  private ClientFeature(DetectionStrategy strategy, ElementToCheck elementToCheck, String elementToCreate,
    String inputType, String functionOrProperty)
  {
    _strategy = strategy;
    _elementToCheck = elementToCheck;
    _elementToCreate = elementToCreate;
    _inputType = inputType;
    _functionOrProperty = functionOrProperty;
  }

  public static ClientFeature propertyExists(ElementToCheck elementToCheck, String propertyName)
  {
    // if you say "check this set of properties on document element" without telling us what
    // type of document element to create, we won't know what to check for. make the caller
    // use propertyExistsForDocumentElement.
    if (elementToCheck == ElementToCheck.DOCUMENT_ELEMENT)
    {
      throw new IllegalArgumentException("Element to check must be a global variable!");
    }

    return new ClientFeature(DetectionStrategy.PROPERTY_EXISTS, elementToCheck, 
      null, null, propertyName);
  }

  /**
   * Same restriction as propertyExists: DOCUMENT_ELEMENT is refused here because this factory
   * records no element tag to create.
   */
  public static ClientFeature functionExists(ElementToCheck elementToCheck, String functionName)
  {
    if (elementToCheck == ElementToCheck.DOCUMENT_ELEMENT)
    {
      throw new IllegalArgumentException("Element to check must be a global variable!");
    }

    return new ClientFeature(DetectionStrategy.FUNCTION_EXISTS, elementToCheck, 
      null, null, functionName);
  }

  public static ClientFeature propertyExistsForDocumentElement(String elementToCreate, String propertyName)
  {
    return new ClientFeature(DetectionStrategy.PROPERTY_EXISTS, ElementToCheck.DOCUMENT_ELEMENT, 
      elementToCreate, null, propertyName);
  }
  public static ClientFeature functionExistsForDocumentElement(String elementToCreate, String functionName)
  {
    return new ClientFeature(DetectionStrategy.FUNCTION_EXISTS, ElementToCheck.DOCUMENT_ELEMENT, 
      elementToCreate, null, functionName);
  }

  /**
   * Example: inputTypeExists("date") yields strategy INPUT_TYPE, target DOCUMENT_ELEMENT, element
   * "input", input type "date" and a null name.
   */
  public static ClientFeature inputTypeExists(String inputType)
  {
    return new ClientFeature(DetectionStrategy.INPUT_TYPE, ElementToCheck.DOCUMENT_ELEMENT, 
      "input", inputType, null);
  }

  public DetectionStrategy getStrategy()
  {
    return _strategy;
  }

  public ElementToCheck getElementToCheck()
  {
    return _elementToCheck;
  }

  public String getElementToCreate()
  {
    return _elementToCreate;
  }

  public String getInputType()
  {
    return _inputType;
  }

  public String getFunctionOrProperty()
  {
    return _functionOrProperty;
  }
  
// equals and hashCode 
  
  @Override
  public int hashCode()
  {
    return this.toString().hashCode();
  }
  
  @Override
  public boolean equals(Object that)
  {
    if (that == null || !(that instanceof ClientFeature))
    {
      return false;
    }
    
    // Once the instanceof check has passed, that.toString() is ClientFeature.toString. Null fields
    // print as "null", so two features that both lack an input type still compare equal.
    return this.toString().equals(that.toString());
  }
  
  @Override
  public String toString()
  {
    // Example: propertyExists(WINDOW, "x") prints "PROPERTY_EXISTS: WINDOW, null, null, x".
    return _strategy + ": " + _elementToCheck + ", " + _elementToCreate + ", " + 
      _inputType + ", " + _functionOrProperty;
  }
  
}
