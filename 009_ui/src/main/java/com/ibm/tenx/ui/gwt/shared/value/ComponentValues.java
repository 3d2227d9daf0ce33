/*
 * Holds the property values of one UI component as a map from property name to Value, plus a
 * ComponentType kept outside the map. Setters wrap primitives in the matching Value subclass.
 * Typed getters cast the stored Value back and return null, zero, false or a caller default when
 * the name is absent. Property-keyed and string-keyed overloads reach the same entries because a
 * Property is stored under its getName(). Being a Value itself, a ComponentValues can be nested,
 * and its id is just another entry under COMPONENT_ID.
 */
package com.ibm.tenx.ui.gwt.shared.value;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ComponentValues extends Value
{

  /**
   * Kept apart from _values, so getProperties and toString never show it.
   */
  private ComponentType           _type;

  /**
   * Keys are property names; values may be any Value subclass, and the getters cast them to the
   * type they expect.
   */
  protected HashMap<String, Value> _values;

  @SuppressWarnings("unused")
  protected ComponentValues()
  {
  }

  public ComponentValues(String componentId, ComponentType type)
  {
    this(componentId, type, null);
  }

  /**
   * A supplied map is used as it is rather than copied, and its COMPONENT_ID entry is overwritten
   * by componentId.
   */
  public ComponentValues(String componentId, ComponentType type, HashMap<String, Value> values)
  {
    this._type = type;

    if (values == null)
    {
      this._values = new HashMap<String, Value>();
    }
    else
    {
      this._values = values;
    }

    // Must run after _values is assigned, because setId writes into that map.
    setId(componentId);
  }

  public String getId()
  {
    return getString(Property.COMPONENT_ID);
  }

  public void setType(ComponentType type)
  {
    this._type = type;
  }

  public void setId(String id)
  {
    set(Property.COMPONENT_ID, id);
  }

  public ComponentType getType()
  {
    return _type;
  }

  public void set(Property property, int i)
  {
    set(property, new IntegerValue(i));
  }

  public void set(Property property, String s)
  {
    set(property, new StringValue(s));
  }

  /**
   * Unboxes b, so a null Boolean throws NullPointerException here.
   */
  public void set(Property property, Boolean b)
  {
    set(property, new BooleanValue(b.booleanValue()));
  }

  public void set(Property property, Value value)
  {
    _values.put(property.getName(), value);
  }

  /**
   * A null name is rejected here, while the Property overload relies on property.getName().
   */
  public void set(String property, Value value)
  {
    if (property == null)
    {
      throw new NullPointerException("Property name set on ComponentValues is null!");
    }

    _values.put(property, value);
  }

  private Value get(Property property)
  {
    return _values.get(property.getName());
  }

  private Value get(String property)
  {
    return _values.get(property);
  }

  public void remove(Property property)
  {
    _values.remove(property.getName());
  }

  /**
   * Returns null when the entry is absent; an entry of another Value type throws
   * ClassCastException. The other typed getters follow the same pattern.
   */
  public String getString(Property property)
  {
    StringValue stringValue = (StringValue) get(property);
    
    if (stringValue == null)
    {
      return null;
    }
    
    return stringValue.get();
  }
  
  public String getString(String property)
  {
    StringValue string = (StringValue) get(property);
    
    if (string == null)
    {
      return null;
    }
    
    return string.get();
  }

  /**
   * Returns 0 when absent, so a missing entry cannot be told apart from a stored 0.
   */
  public double getDouble(Property property)
  {
    DoubleValue doubleValue = (DoubleValue) get(property);
    
    if (doubleValue == null)
    {
      return 0;
    }

    return doubleValue.get();
  }

  public double getDouble(String property)
  {
    DoubleValue doubleValue = (DoubleValue) get(property);
    
    if (doubleValue == null)
    {
      return 0;
    }

    return doubleValue.get();
  }
  
  public BigDecimal getBigDecimal(Property property)
  {
    BigDecimalValue bdValue = (BigDecimalValue) get(property);
    
    if (bdValue == null)
    {
      return null;
    }

    return bdValue.get();
  }

  public BigDecimal getBigDecimal(String property)
  {
    BigDecimalValue bdValue = (BigDecimalValue) get(property);
    
    if (bdValue == null)
    {
      return null;
    }

    return bdValue.get();
  }
  
  /**
   * Looks inside the nested map stored under MISC. Returns null when that map or the named entry
   * is missing.
   */
  private Value getMisc(String name)
  {
    Map<String, Value> misc = getMap(Property.MISC);
    
    if (misc != null)
    {
      return misc.get(name);
    }
    
    return null;
  }
  
  /**
   * Accepts IntegerValue directly and truncates a DoubleValue toward zero, so 2.9 gives 2 and -2.9
   * gives -2. Any other type throws.
   */
  public int getMiscInt(String name)
  {
    Value value = getMisc(name);
    
    if (value == null)
    {
      return 0;
    }
    else if (value instanceof IntegerValue)
    {
      return ((IntegerValue)value).get();
    }
    else if (value instanceof DoubleValue)
    {
      return (int)((DoubleValue)value).get();
    }
    else
    {
      throw new RuntimeException("Don't know how to convert " + value.getClass() + " into an int!");
    }
  }

  public int getInt(Property property)
  {
    return getInt(property, 0);
  }

  /**
   * The default is used only when no entry exists; a stored IntegerValue, even 0, wins.
   */
  public int getInt(Property property, int defaultValue)
  {
    IntegerValue intValue = (IntegerValue) get(property);
    
    if (intValue == null)
    {
      return defaultValue;
    }

    return intValue.get();
  }

  public int getInt(String property)
  {
    return getInt(property, 0);
  }

  public int getInt(String property, int defaultValue)
  {
    IntegerValue intValue = (IntegerValue) get(property);
    
    if (intValue == null)
    {
      return defaultValue;
    }

    return intValue.get();
  }

  public long getLong(Property property)
  {
    return getLong(property, 0);
  }

  public long getLong(Property property, long defaultValue)
  {
    LongValue longValue = (LongValue) get(property);
    
    if (longValue == null)
    {
      return defaultValue;
    }

    return longValue.get();
  }

  public long getLong(String property)
  {
    return getLong(property, 0);
  }

  public long getLong(String property, long defaultValue)
  {
    LongValue longValue = (LongValue) get(property);

    if (longValue == null)
    {
      return defaultValue;
    }

    return longValue.get();
  }
  
  public boolean getBoolean(Property property)
  {
    return getBoolean(property, false);
  }

  /**
   * Routes through the name so that both key forms share one implementation.
   */
  public Boolean getBoolean(Property property, Boolean defaultValue)
  {
    return getBoolean(property.getName(), defaultValue);
  }

  public boolean getBoolean(String property)
  {
    return getBoolean(property, false);
  }

  /**
   * Returns the default boxed as given, which may be null; the one-argument overloads pass false
   * and unbox the result.
   */
  public Boolean getBoolean(String property, Boolean defaultValue)
  {
    BooleanValue booleanValue = (BooleanValue) getValue(property);
    
    if (booleanValue == null)
    {
      return defaultValue;
    }

    return booleanValue.get();
  }

  /**
   * Unlike the String overload, this accepts only a DateValue, and any other type throws
   * ClassCastException.
   */
  public Date getDate(Property property)
  {
    DateValue date = (DateValue) getValue(property);
    
    if (date == null)
    {
      return null;
    }

    return date.get();
  }

  /**
   * A StringValue is parsed with Gson, as a date string in this pattern, bare or quoted; other
   * types throw.
   */
  public Date getDate(String property)
  {
    Value value = getValue(property);
    
    if (value == null)
    {
      return null;
    }
    
    if (value instanceof DateValue)
    {
      return ((DateValue)value).get();
    }
    else if (value instanceof StringValue)
    {
      // Sample matching text: "2020-01-31T13:45:00.000-0500". Read through JSONUtil, whose
      // browser version does without Gson.
      return JSONUtil.toDateValue(value.toString()).get();
    }
    else
    {
      // Raised for any stored type other than DateValue or StringValue, with no message.
      throw new RuntimeException();
    }
  }
  
  public Value getValue(Property property)
  {
    Value value = get(property);
    
    return value;
  }
  
  public Value getValue(String property)
  {
    Value value = get(property);
    
    return value;
  }

  /**
   * Returns the stored list itself, so changes to it show up in these values.
   */
  public ArrayList<Value> getList(Property property)
  {
    ArrayListValue arrayListValue = (ArrayListValue) get(property);
    if (arrayListValue == null)
    {
      return null;
    }
    return arrayListValue.get();
  }
  
  public HashMap<String,Value> getMap(Property property)
  {
    HashMapValue hashMapValue = (HashMapValue)get(property);
    if (hashMapValue == null)
    {
      return null;
    }
    return hashMapValue.get();
  }

  /**
   * Order follows HashMap iteration and is not stable. Each key is turned back into a Property
   * through Property.getProperty.
   */
  public ArrayList<Property> getProperties()
  {
    ArrayList<Property> properties = new ArrayList<Property>(_values.size());

    for (String key : _values.keySet())
    {
      properties.add(Property.getProperty(key));
    }
    
    return properties;
  }

  /**
   * Returns the live map, not a copy.
   */
  public HashMap<String, Value> getValues()
  {
    return _values;
  }

  /**
   * Produces "label(id,{name=value, ...})". When the id contains "PASSWORD_BOX", the "value" entry
   * is masked with one asterisk per character, so "abc" prints as "value=***".
   */
  protected String toString(String valuesType)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(valuesType);
    sb.append('(');
    String id = getId();
    sb.append(id);
    sb.append(',');
    Map<String, Value> values = getValues();
    if (values != null && id != null && id.indexOf("PASSWORD_BOX") != -1)
    {
      sb.append('{');
      int index = 0;
      for (String name : values.keySet())
      {
        if (index > 0)
        {
          sb.append(", ");
        }

        sb.append(name);
        sb.append('=');
        
        Value value = values.get(name);
        if (value != null && name.equals("value"))
        {
          for (int i = 0; i < value.toString().length(); i++)
          {
            sb.append('*');
          }
        }
        else
        {
          sb.append(value);
        }
        
        index++;
      }

      sb.append('}');
    }
    else
    {
      sb.append("{");
      int index = 0;
      for (String name : values.keySet())
      {
        if (index > 0)
        {
          sb.append(", ");
        }

        sb.append(name);
        sb.append('=');

        if (name.equals(Property.PAGE_STATE.getName()))
        {
          // PAGE_STATE is shown only by its length, such as "[1200 bytes]"; a missing or null
          // state prints "[0 bytes]". The cast throws if the entry is not a StringValue.
          StringValue value = (StringValue) values.get(name);
          String state = "";
          if (value != null)
          {
            state = value.get();
            if (state == null) 
            {
              state = "";
            }
          }

          sb.append("[" + state.length() + " bytes]");
        }
        else
        {
          sb.append(values.get(name));
        }

        index++;
      }

      sb.append("}");
    }
    sb.append(')');
    
    return sb.toString();
  }

  /**
   * Subclasses can call toString(String) with their own label and keep the same masking and
   * layout.
   */
  public String toString()
  {
    return toString("ComponentValues");
  }

}
