/*
 * Value event that returns a value fixed at construction, or else reads its HasValue source and
 * gives null on validation failure.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.misc.HasValue;

public class ValueEvent extends Event
{
  private Object _value;
  private boolean _valueSet;

  public ValueEvent( Object source )
  {
    super( source );
  }

  public ValueEvent( Object source, Object value )
  {
    super( source );
    // The flag lets an explicitly passed null still count as a supplied value.
    _valueSet = true;
    _value = value;
  }

  public ValueEvent( HasValue<?> source )
  {
    super( source );
  }

  public Object getValue()
  {
    if( _valueSet )
    {
      return _value;
    }
    else
    {
      // An Object source that is not a HasValue throws ClassCastException here.
      HasValue<?> source = (HasValue<?>)getSource();
      try
      {
        return source.getValue();
      }
      catch( ValidationException e )
      {
        return null;
      }
    }
  }
}
