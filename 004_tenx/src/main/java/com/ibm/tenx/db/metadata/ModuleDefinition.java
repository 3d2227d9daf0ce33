/*
 * Represents a module in the metadata repository, identified by its name property. The identifier
 * combines the module type's name with the module name; it is built on first request, cached, and
 * discarded on every property change.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

/**
 * Metadata definition of a module.
 */
public class ModuleDefinition extends MetadataElement implements Grantable
{
  public static final StringProperty NAME =
    new StringProperty(MetadataType.MODULE, "name", MetadataMessages.NAME, true);

  private Identifier _id;

  public ModuleDefinition(MetadataRepository repository)
  {
    super(MetadataType.MODULE, repository);
  }

  public String getName()
  {
    return getValue(NAME);
  }

  public void setName(String name)
  {
    setValue(NAME, name);
  }

  @Override
  public void setDefaults()
  {
    super.setDefaults();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Identifier getIdentifier()
  {
    if (_id == null)
    {
      // For a module named "sales", this yields the module type's name followed by ".sales".
      _id = new Identifier(MetadataType.MODULE.getName() + "." + getName());
    }
    return _id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setValue(MetadataProperty<?> property, Object value)
  {
    super.setValue(property, value);
    // The cache is cleared on every property write, including the one setName makes, so a rename
    // never leaves a stale identifier.
    _id = null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected Object clone()
    throws CloneNotSupportedException
  {
    // Cloning always fails with an unchecked exception, even for callers prepared to handle
    // CloneNotSupportedException.
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
