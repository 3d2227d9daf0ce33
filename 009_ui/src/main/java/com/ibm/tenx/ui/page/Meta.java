/*
 * Represents a page meta tag as a map of name, content and optional scheme strings, which toValue
 * wraps for transfer; the getters read back from the same map.
 */
package com.ibm.tenx.ui.page;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;

public class Meta implements ComponentProperty
{
  private static final String CONTENT = "content";
  private static final String NAME = "name";
  private static final String SCHEME = "scheme";

  private HashMap<String, Value> _keyValues = new HashMap<String, Value>();

  public Meta(String name, String content)
  {
    this(name, content, null);
  }

  public Meta(String name, String content, String scheme)
  {
    _keyValues.put(NAME, new StringValue(name));
    _keyValues.put(CONTENT, new StringValue(content));

    // The scheme is stored only when given, so getScheme returns null rather than a wrapped null.
    if (scheme != null)
    {
      _keyValues.put(SCHEME, new StringValue(scheme));
    }
  }

  public String getName()
  {
    return getValue(NAME);
  }

  public String getContent()
  {
    return getValue(CONTENT);
  }

  public String getScheme()
  {
    return getValue(SCHEME);
  }

  private String getValue(String key)
  {
    Value value = _keyValues.get(key);
    if (value == null)
    {
      return null;
    }

    // The cast holds because the constructors only ever store StringValue entries.
    return ((StringValue) value).get();
  }

  @Override
  public Value toValue()
  {
    return new HashMapValue(_keyValues);
  }
}
