package com.ibm.tenx.db.metadata;

import com.ibm.tenx.db.metadata.property.StringProperty;

/**
 * Test data for a <code>ValidatorDefinition</code>.
 */
public class TestData
  extends MetadataElement
{
  /**
   * Required string holding one sample input that a validator is expected to accept or reject.
   */
  public static final StringProperty VALUE =
    new StringProperty(MetadataType.TEST_DATA,"value",MetadataMessages.VALUE,true);

  /**
   * Constructor.
   * 
   * @param repository Repository that contains this element.
   */
  public TestData(MetadataRepository repository)
  {
    super(MetadataType.TEST_DATA,repository);
  }

  /**
   * Get test data value.
   * 
   * @return Test data value.
   */
  public String getValue()
  {
    // Returns the VALUE property; the overload taking a property is inherited.
    return getValue(VALUE);
  }

  /**
   * Set test data value.
   * 
   * @param value Test data value.
   */
  public void setValue(String value)
  {
    setValue(VALUE,value);
  }
}
