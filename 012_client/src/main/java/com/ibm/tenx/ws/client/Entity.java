/*
 * Generic key-value record behind the client's data objects: every value lives in one HashMap
 * keyed by attribute name. The typed getters convert whatever was stored (numbers, text,
 * CurrencyValue, dates) at read time. get swaps a lazy RelatedPojoProxy for its loaded value on
 * first access and caches the result. toJSON and createJSONObject serialize the map, and
 * createJSONObject formats each date key as either a simple date or ISO 8601. Reflection helpers
 * create enums and pojos through a newInstance(String) method.
 */
package com.ibm.tenx.ws.client;

import com.ibm.tenx.ws.client.json.JSONObject;
import com.ibm.tenx.ws.client.util.DateUtil;
import com.ibm.tenx.ws.client.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Entity {

	/**
	 * Read and written by every getter, setter and serializer. getMap hands out this same map, so
	 * outside edits skip the simple-date bookkeeping.
	 */
	private HashMap<String, Object> _map = new HashMap<String, Object>();

	private Relationship _relation;

	private boolean _isCollection;
	
	/**
	 * Keys whose Date values createJSONObject writes as simple dates. Entries are only added, so a
	 * key stays marked even after a later set without the flag.
	 */
	private List<String> _simpleDateKeys = new ArrayList<String>();

	public Entity() {
	}

	public Entity(Relationship mapping) {
		_relation = mapping;
		
	}

	public Relationship getMapping() {
		return _relation;
	}

	public boolean isCollection() {
		return _isCollection;
	}

	public void setIsCollection(boolean isCollection) {
		_isCollection = isCollection;
	}

	public void set(String key, Object value) {
		_map.put(key, value);
	}
	
	/**
	 * The only path that marks a key as a simple date; adding a key twice is harmless because the
	 * list is checked with contains.
	 */
	protected void set(String key, Object value, boolean isSimpleDate) {
		_map.put(key, value);
		if(isSimpleDate) {
			_simpleDateKeys.add(key);
		}
	}


	public Object get(String key) {
		Object value = _map.get(key);
		// A proxy stands in for a related object not yet loaded. The first get loads it and
		// overwrites the entry, so later reads skip the remote call. WebServiceException is
		// wrapped because get declares no checked exceptions.
		if (value instanceof RelatedPojoProxy) {
			try {
				value = ((RelatedPojoProxy)value).getValue();
				_map.put(key, value);
			}
			catch (WebServiceException e) {
				throw new RuntimeException(e);
			}
		}
		return value;

	}
	/**
	 * Reads through get(Attribute), so proxies are resolved; null becomes 0. Text is parsed, so
	 * "42" gives 42 while "4.5" throws NumberFormatException.
	 */
	protected int getInt(Attribute attribute) {
		Object value = get(attribute);
		
		if (value == null) {
			return 0;
		}

		// CurrencyValue.getValue returns a BigDecimal, which is a Number, so the amount is
		// truncated: 12.99 gives 12.
		if (value instanceof CurrencyValue) {
			Object v = ((CurrencyValue)value).getValue();
			if(v instanceof Number) {
				return ((Number)v).intValue();
			}
			return Integer.parseInt(v.toString());
		}
		
		if(value instanceof Number) {
			return ((Number)value).intValue();
		}
		
		return Integer.parseInt(value.toString());
	}

	/**
	 * Non-Boolean values go through Boolean.parseBoolean, so only text equal to "true" ignoring
	 * case gives true; null and any other text give false.
	 */
	protected boolean getBoolean(Attribute attribute) {
		Object value = get(attribute);
		if (value == null) {
			return false;
		}
		
		if(value instanceof Boolean) {
			return (Boolean)value;
		}
		
		return Boolean.parseBoolean(value.toString());
	}
	
	protected String getString(Attribute attribute) {
		Object value = get(attribute);
		if (value == null) {
			return null;
		}
		
		if (value instanceof String) {
			return (String) value;
		}
		
		return value.toString();
	}

	protected Timestamp getTimestamp(Attribute attribute) {
		Object value = get(attribute);
		
		if (value == null) {
			return null;
		}

		if (value instanceof Timestamp) {
			return (Timestamp)value;
		}

		// Covers any other Date subclass; a Timestamp has already been returned unchanged.
		if (value instanceof Date) {
			return new Timestamp(((Date) value).getTime());
		}
		
		// Text falls back to DateUtil.parseTimestamp, and its checked ParseException is rethrown
		// unchecked.
		try {
			return DateUtil.parseTimestamp(value.toString());
		}
		catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	protected Date getDate(Attribute attribute) {
		try {
			Object value = get(attribute);
			if (value == null) {
				return null;
			}
			
			if (value instanceof Date) {
				return (Date) value;
			}
			
			return DateUtil.parseDate(value.toString());
		}
		catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	protected Time getTime(Attribute attribute) {
		try {
			Object value = get(attribute);
			if (value == null) {
				return null;
			}
			if (value instanceof Time) {
				return (Time) value;
			}
			// Time.valueOf expects "hh:mm:ss", such as "13:45:00"; other text raises
			// IllegalArgumentException, rethrown as RuntimeException.
			return Time.valueOf(value.toString());
		}
		catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		}
	}

	protected double getDouble(Attribute attribute) {
		// Same conversions as getInt: null gives 0.0, a CurrencyValue gives its amount, and text
		// is parsed.
		Object value = get(attribute.getName());
		
		if (value == null) {
			return 0.0d;
		}

		if (value instanceof CurrencyValue) {
			Object v = ((CurrencyValue)value).getValue();
			if(v instanceof Number) {
				return ((Number)v).doubleValue();
			}
			return Double.parseDouble(v.toString());
		}

		if(value instanceof Number) {
			return ((Number)value).doubleValue();
		}
		
		return Double.parseDouble(value.toString());
	}

	protected long getLong(Attribute attribute) {
		Object value = get(attribute.getName());
		if (value == null) {
			return 0l;
		}
		if (value instanceof CurrencyValue) {
			Object v = ((CurrencyValue)value).getValue();
			if(v instanceof Number) {
				return ((Number)v).longValue();
			}
			return Long.parseLong(v.toString());
		}
		if(value instanceof Number) {
			return ((Number)value).longValue();
		}
		return Long.parseLong(value.toString());
	}

	protected short getShort(Attribute attribute) {
		Object value = get(attribute.getName());
		
		if (value == null) {
			return 0;
		}

		if (value instanceof CurrencyValue) {
			Object v = ((CurrencyValue)value).getValue();
			if(v instanceof Number) {
				return ((Number)v).shortValue();
			}
			return Short.parseShort(v.toString());
		}
		
		if(value instanceof Number) {
			return ((Number)value).shortValue();
		}
		
		// Text outside -32768..32767 is rejected by parseShort, but a Number is narrowed silently:
		// 40000 becomes -25536.
		return Short.parseShort(value.toString());
	}

	protected BigDecimal getBigDecimal(Attribute attribute) {
		Object value = get(attribute.getName());
		
		if (value == null) {
			return null;
		}
		
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		
		// Parsing the text keeps its scale, so "12.50" stays 12.50.
		return new BigDecimal(value.toString());
	}

	protected byte[] getByte(Attribute attribute) {
		Object value = get(attribute.getName());
		if (value != null) {
			// Returns the bytes of the value's text in the platform default charset.
			return value.toString().getBytes();
		}
		return null;
	}
	
	/**
	 * Creates the list under the attribute's name on first use. A value that is not an Entity
	 * fails the cast with ClassCastException.
	 */
	public void addElement(Attribute key, Object value) {
		Collection<Entity> elements = (Collection<Entity>)_map.get(key.getName());
		if (elements == null) {
			elements = new ArrayList<Entity>();
			_map.put(key.getName(), elements);
		}
		elements.add((Entity) value);
	}
	
	/**
	 * Assumes addElement already created the list for this key; with none stored, elements is
	 * null.
	 */
	public void removeElement(Attribute key, Object value) {
		Collection<Entity> elements = (Collection<Entity>)_map.get(key.getName());
		elements.remove(value);
	}
	
	public Object get(Attribute attribute) {
		return get(attribute.getName());
	}
	
	/**
	 * Requires both entities to hold the same keys with equal values; null values compare equal
	 * to each other. hashCode is not overridden.
	 */
	@Override
	public boolean equals(Object other) {
		if(!(other instanceof Entity)) {
			return false;
		}
		// Equal sizes, plus every key of this map being found in the other with an equal value,
		// means both maps hold exactly the same keys.
		if(_map.size() != ((Entity) other)._map.size()) {
			return false;
		}
		for(Map.Entry<String, Object> entry : _map.entrySet()) {
			final Entity otherEntity = (Entity) other;
			if(!otherEntity._map.keySet().contains(entry.getKey())) {
				return false;
			}
			final Object otherValue = otherEntity._map.get(entry.getKey());
			// Two nulls count as equal; otherwise the other value's equals decides.
			if(otherValue == null ? entry.getValue() != null : !otherValue.equals(entry.getValue())) {
				return false;
			}
		}
		return true;
	}

	public String toJSON(int indent) {
		// Many-to-many and many-to-one references are written as only the related "id", and
		// reading it through get resolves a pending proxy.
		if (getMapping() == Relationship.MANY_TO_MANY || getMapping() == Relationship.MANY_TO_ONE) {
			return StringUtil.toString(get("id"));
		}
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : _map.entrySet()) {
			json.setValue(entry.getKey(), entry.getValue());
		}
		// indent + 1 nests this object one level below the caller's indent.
		return StringUtil.forJSON(json, indent + 1);
		
	}

	public String toJSON()  {
		// Writes raw values with add and no date formatting, then renders at indent 0.
		JSONObject object = new JSONObject();
		for (Map.Entry<String, Object> entry : _map.entrySet()) {
			object.add(entry.getKey(), entry.getValue());
		}
		return object.toString(0);
	}
	
	public JSONObject createJSONObject() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : _map.entrySet()) {
			Object o = entry.getValue();
			if(o instanceof Date) {						
				// A key marked by the three-argument set gets DateUtil.formatSimpleDate; every
				// other Date goes through toISO8601.
				if(_simpleDateKeys.contains(entry.getKey())){
					final String date = DateUtil.formatSimpleDate((Date)o);
					json.setValue(entry.getKey(), date);
				} else{
					final String date = DateUtil.toISO8601((Date)o);
					json.setValue(entry.getKey(), date);
				}
			} else {
				json.setValue(entry.getKey(), entry.getValue());
			}
		}
		return json;
	}

	
	public HashMap<String, Object> getMap(){
		return _map;
	}
	
	/**
	 * Checks "href", then "$ref", then "xlink:href" and returns the first one present; returns
	 * null when none are set.
	 */
	public String getLink() {
		if (_map.containsKey("href")) {
			return _map.get("href").toString();
		}
		else if(_map.containsKey("$ref")) {
			return _map.get("$ref").toString();
		}
		else if(_map.containsKey("xlink:href")) {
			return _map.get("xlink:href").toString();
		}
		return null;
	}
	
	/**
	 * Builds a class name from the target's package plus key: target com.x.Order with key "Status"
	 * gives com.x.Status. Then it calls that class's newInstance(String) with code. Every
	 * reflection failure is rethrown as RuntimeException.
	 */
	Object getEnum(final Object target, final String key, final String code) {
		
		final String classPath = target.getClass().getName();
		final String path = classPath.substring(0, classPath.lastIndexOf(".") + 1) + key;
		Object value = null;
		try {
			// Invoking with a null receiver requires newInstance to be static.
			value = Class.forName(path).getMethod("newInstance", String.class).invoke(null, code);
		}
		catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		}
		catch (SecurityException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		return value;
	}

	public boolean isNull(Attribute attribute) {
		return get(attribute)==null;
	}
	/**
	 * Looks up a public newInstance(String) on the pojo's class, calls it on that pojo, and casts
	 * the result to Entity.
	 */
	static Entity getPojo(final Object pojo, final String key) {
		try {
			final Method m = pojo.getClass().getMethod("newInstance", String.class);
			return (Entity)m.invoke(pojo, key);
		}
		catch (SecurityException e) {
			throw new RuntimeException(e);
		}
		catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
}
