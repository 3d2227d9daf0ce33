package com.ibm.tenx.core.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LazilyParsedNumber;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a JSON object. It allows access to property values
 * using the property name by way of an ordered <code>Map</code> and methods
 * like <code>getValue</code>.
 * 
 * Nested structure in property names can be represented using dots. So, for
 * example, a property <code>a.b</code> can be set and will cause a nested
 * object <code>a</code> to be created which contains <code>b</code>. This
 * behavior is enabled by default but can be disabled using the appropriate
 * setter methods.
 */
public class JSONObject implements HasNamedValues
   {
   public static enum FieldType
      {
      BOOLEAN, DATE, NUMBER, STRING
      }

   private Map<String, Object> _valuesByAttribute = new LinkedHashMap<String, Object>();

   /**
    * True if this object will sort its attributes when <code>toString</code> is
    * called. Defaults to <code>true</code>.
    */
   private boolean _sorted = true;

   /**
    * Specifies whether or not periods in names should denote nesting.
    */
   private boolean _periodDenotesNesting = true;

   /**
    * Creates a new empty object.
    */
   public JSONObject()
      {
      this(true);
      }

   /**
    * Creates a new empty object with the given value for period denoting
    * nesting.
    * 
    * @param periodDenotesNesting
    *           True if periods in names should denote nesting of properties.
    */
   public JSONObject(boolean periodDenotesNesting)
      {
      _periodDenotesNesting = periodDenotesNesting;
      }

   /**
    * Creates a new object from the given XML element.
    */
   public JSONObject(Element element)
      {
      if(element != null)
         {
         init(element);
         }
      }

   /**
    * Creates an object by parsing the given JSON using {@link JsonParser}.
    * 
    * @param json
    *           The String to be parsed.
    */
   public JSONObject(String json)
      {
      this(json, true);
      }

   /**
    * Creates an object from the given JSON string with support for the named
    * nesting mode.
    * 
    * @param json
    * @param periodDenotesNesting
    */
   public JSONObject(String json, boolean periodDenotesNesting)
      {
      _periodDenotesNesting = periodDenotesNesting;
      init(new JsonParser().parse(json));
      }

   /**
    * Creates a new <code>JSONObject</code> from the given file. The file must
    * either be XML or JSON. The file must contain either one JSON object or
    * one XML Document.
    * 
    * @param file
    *           The file to convert.
    */
   public JSONObject(File file)
      {
      this(new DiskFile(file));
      }

   /**
    * Creates a new <code>JSONObject</code> from the given file. The file must
    * either be XML or JSON. The file must contain either one JSON object or
    * one XML Document.
    * 
    * @param file
    *           The file to convert.
    */
   public JSONObject(IFile file)
      {
      // The ".xml" extension check ignores case. Any other name is parsed as JSON.
      if(file.getName().toLowerCase().endsWith(".xml"))
         {
         try
            {
            init(new XMLDocument(file).getRoot());
            }
         catch(InvalidXMLException e)
            {
            throw new BaseRuntimeException(e);
            }
         }
      else
         {
         InputStream is = null;
         InputStreamReader isr = null;
         JsonElement element = null;
         try
            {
            is = file.getInputStream();
            isr = new InputStreamReader(is);
            element = new JsonParser().parse(isr);
            }
         catch(Throwable t)
            {
            throw new RuntimeException("Exception occurred trying to parse " + file.getName() + " as JSON!", t);
            }
         finally
            {
            // The reader is closed before the stream it wraps. Close failures are ignored, so they
            // cannot replace the result or the original exception.
            if(isr != null)
               {
               try
                  {
                  isr.close();
                  }
               catch(IOException io)
                  {
                  //ignore
                  }
               }
            if (is != null)
               {
               try
                  {
                  is.close();
                  }
               catch(IOException io)
                  {
                  //ignore
                  }
               }
            }
         // Conversion runs after the stream is closed. Any exception raised by the conversion does
         // not come from the file handling.
         init(element);
         }
      }

   /**
    * Creates a new JSON object by converting the given {@link Map} to JSON
    * property values.
    * 
    * @param map
    *           The map to convert to a JSONObject.
    */
   public JSONObject(Map<String, Object> map)
      {
      this(map, true);
      }

   /**
    * Creates a new JSON object by converting the given {@link Map} to JSON
    * property values.
    * 
    * @param map
    *           The map to convert to a JSONObject.
    * @param periodDenotesNesting
    *           True if periods in property names should denote nesting.
    */
   public JSONObject(Map<String, Object> map, boolean periodDenotesNesting)
      {
      _periodDenotesNesting = periodDenotesNesting;
      if (map != null)
         {
         // Nesting is switched off while copying, so map keys containing periods stay literal
         // keys. The constructor argument is put back once every key is copied.
         _periodDenotesNesting = false;
         for(String key : map.keySet())
            {
            setValue(key, toValue(key, map.get(key)));
            }
         _periodDenotesNesting = periodDenotesNesting;
         }
      }

   /**
    * Creates a new object from a {@link JsonObject}.
    * 
    * @param obj
    *           The JsonObject
    */
   protected JSONObject(JsonObject obj)
      {
      this(obj, true);
      }

   /**
    * Creates a new object from a {@link JsonObject}.
    * 
    * @param obj
    *           The JsonObject
    * @param periodDenotesNesting
    *           True if periods in property names should denote nesting.
    */
   protected JSONObject(JsonObject obj, boolean periodDenotesNesting)
      {
      _periodDenotesNesting = periodDenotesNesting;
      init(obj);
      }

   /**
    * Initializes this object from the given XML element.
    */
   private void init(Element element)
      {
      _periodDenotesNesting = false;

      if(element.getText() != null)
         {
         }

      for(String name : element.nameSet())
         {
         Object value = element.getValue(name);

         //if child node, get child or text based on context
         if(value instanceof Element)
            {
            Element elementValue = (Element)value;

            //if no attributes, get children or text content
            if(elementValue.getAttributes().size() == 0)
               {
               //if not mixed content, get children
               if(element.getText() == null && element.getChildCount() > 0)
                  {
                  LinkedHashSet<String> distinctChildNames = new LinkedHashSet<String>();
                  for(Element child : elementValue.getChildren())
                     {
                     distinctChildNames.add(child.getName());
                     }

                  // The child elements are counted by distinct name. When they all share one name,
                  // each child is appended to an array under this element's name, and the element
                  // itself is not stored as an object.
                  if(distinctChildNames.size() == 1)
                     {
                     for(Element child : elementValue.getChildren())
                        {
                        add(name, child.toJSON());
                        }
                     continue;
                     }
                  else
                     {
                     // Children with mixed names are kept as one nested object.
                     value = ((Element)value).toJSON();
                     }
                  }
               //if mixed content, get text, end of the line
               else if(element.getText() != null)
                  {
                  value = element.getText();
                  }
               //strange condition, nothing found, discard
               else
                  {
                  value = null;
                  }
               }
            //attribute exists, just get as JSON
            else
               {
               value = ((Element)value).toJSON();
               }
            }

         // The values here are stored with nesting switched off, so XML names containing periods
         // stay literal keys.
         setValue(name, value);
         }

      // Nesting is switched back on, whatever the flag held before.
      _periodDenotesNesting = true;
      }

   /**
    * Initializes this object from the given {@link JsonElement}.
    * 
    * @param element
    *           The element.
    */
   private void init(JsonElement element)
      {
      // Only a top-level JSON object is accepted. An array or primitive at the root fails here
      // with its Gson class name in the message. A null element would fail on getClass() instead.
      if(!(element instanceof JsonObject))
         {
         throw new BaseRuntimeException("Expecting file to contain exactly one JSON object, found a "
               + element.getClass().getSimpleName() + ", instead.");
         }

      boolean origPeriodDenotesNesting = _periodDenotesNesting;
      // Nesting is switched off while copying, so a parsed key such as "a.b" is stored as one
      // literal key instead of being split into nested objects. The caller's setting is put back
      // afterwards.
      _periodDenotesNesting = false;
      JsonObject obj = (JsonObject)element;
      Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
      if(entries != null)
         {
         for(Map.Entry<String, JsonElement> entry : entries)
            {
            String name = entry.getKey();
            setValue(name, toValue(name, entry.getValue()));
            }
         }
      setPeriodDenotesNesting(origPeriodDenotesNesting);
      }

   /**
    * Converts a given value to a valid JSON value or throws an exception if it
    * can't.
    * 
    * @param name
    *           The name associated with the object; passed along when
    *           converting nested elements.
    * @param value
    *           The value to convert.
    * @return The converted object.
    */
   protected Object toValue(String name, Object value)
      {
      // Arrays, Gson arrays, collections and object arrays are each copied into a new JSONArray,
      // converting every element recursively. The name is passed down unchanged to each element.
      if(value instanceof JSONArray)
         {
         JSONArray myArray = new JSONArray();
         for(Object element : ((JSONArray)value))
            {
            myArray.add(toValue(name, element));
            }
         return myArray;
         }
      else if(value instanceof JsonElement && ((JsonElement)value).isJsonArray())
         {
         JsonArray array = (JsonArray)value;
         int numElements = array.size();
         JSONArray myArray = new JSONArray();
         for(int i = 0; i < numElements; i++)
            {
            myArray.add(toValue(name, array.get(i)));
            }
         return myArray;
         }
      else if(value instanceof Collection)
         {
         JSONArray myArray = new JSONArray();
         for(Object element : (Collection<?>)value)
            {
            myArray.add(toValue(name, element));
            }
         return myArray;
         }
      else if(value != null && value.getClass().isArray())
         {
         // The value is cast to Object[], so only arrays of reference types pass this cast.
         Object[] array = (Object[])value;
         JSONArray myArray = new JSONArray();
         for(int i = 0; i < array.length; i++)
            {
            myArray.add(toValue(name, array[i]));
            }
         return myArray;
         }
      else
         {
         return toValue(value);
         }
      }

   /**
    * Converts a given value to a valid JSON value or throws an exception if it
    * can't.
    * 
    * @param value
    *           The value to convert.
    * @return The converted object.
    */
   protected Object toValue(Object value)
      {
      // If the object is null, then of course it's valid
      if(value == null)
         {
         return null;
         }
      else if(value instanceof JSONArray)
         {
         JSONArray myArray = new JSONArray();
         for(Object element : ((JSONArray)value))
            {
            myArray.add(toValue(element));
            }
         return myArray;
         }
      // If the object is a JSONObject,
      // then return it
      else if(value instanceof JSONObject)
         {
         // An existing JSONObject is returned as the same instance, not a copy.
         return value;
         }

      // If it's a JsonElement, then remember this might be nested
      else if(value instanceof JsonElement)
         {
         JsonElement element = (JsonElement)value;

         // If the JsonElement is null or JSON null, then store null
         if(element == null || element.isJsonNull())
            {
            return null;
            }

         else if(element.isJsonArray())
            {
            JsonArray array = (JsonArray)element;
            int numElements = array.size();
            JSONArray myArray = new JSONArray();
            for(int i = 0; i < numElements; i++)
               {
               myArray.add(toValue(array.get(i)));
               }
            return myArray;
            }

         // If the JsonElement is an object,
         // then create a new JSONObject and return it
         else if(element.isJsonObject())
            {
            // Nested Gson objects are built through createObject so subclasses can supply their
            // own type. The resulting JSONObject is then returned unchanged by the next call.
            return toValue(createObject((JsonObject)element));
            }

         // If the JsonElement is a primitive,
         // then return the equivalent primitive type, or throw an error if
         // it is invalid
         else
            {
            JsonPrimitive primitive = (JsonPrimitive)element;
            if(primitive.isBoolean())
               {
               return primitive.getAsBoolean();
               }
            else if(primitive.isString())
               {
               return primitive.getAsString();
               }
            else if(primitive.isNumber())
               {
               return primitive.getAsNumber();
               }
            else
               {
               throw new BaseRuntimeException("Unexpected primitive type: " + primitive);
               }
            }
         }

      // If the value is a Map, then convert to JSONObject
      else if(value instanceof Map<?, ?>)
         {
         // Maps become objects through createObject. Their keys are taken literally, because the
         // map constructor switches nesting off.
         return createObject((Map<String, Object>)value);
         }
      else if(value instanceof Collection)
         {
         JSONArray myArray = new JSONArray();
         for(Object element : ((Collection<?>)value))
            {
            myArray.add(toValue(element));
            }
         return myArray;
         }
      else if(value.getClass().isArray())
         {
         Object[] array = (Object[])value;
         JSONArray myArray = new JSONArray();
         for(int i = 0; i < array.length; i++)
            {
            myArray.add(toValue(array[i]));
            }
         return myArray;
         }
      else if(value instanceof LazilyParsedNumber)
         {
         LazilyParsedNumber lpn = (LazilyParsedNumber)value;
         String s = lpn.toString();
         // A lazily parsed number without a period or exponent becomes an Integer, a Long or a
         // BigDecimal, whichever holds it exactly, otherwise a Double. For example, "42" gives 42
         // and "1.5" gives 1.5.
         if(s.indexOf(".") == -1 && s.indexOf("e") == -1 && s.indexOf("E") == -1)
            {
            BigDecimal exact = new BigDecimal(s);
            long l = exact.longValue();
            if(exact.compareTo(BigDecimal.valueOf(l)) != 0)
               {
               return exact;
               }
            if(l == (int)l)
               {
               return Integer.valueOf((int)l);
               }
            return Long.valueOf(l);
            }
         else
            {
            return lpn.doubleValue();
            }
         }
      // No need to convert -- this is fine
      return value;
      }

   /**
    * Creates a new object from a {@link Map}. This method is here to allow
    * subtypes of <code>JSONObject</code> to return their own types instead.
    * 
    * @param map
    *           The map.
    * @return The object.
    */
   protected JSONObject createObject(Map<String, Object> map)
      {
      return new JSONObject(map);
      }

   /**
    * Creates a new object from a {@link JsonObject}. This method is here to
    * allow subtypes of <code>JSONObject</code> to return their own types
    * instead.
    * 
    * @param element
    *           The element.
    * @return The object.
    */
   protected JSONObject createObject(JsonObject element)
      {
      return new JSONObject(element);
      }

   /**
    * Sets the associated value for the given attribute. If there was a previous
    * value associated with the given attribute, it is replaced by the new one.
    * 
    * @param name
    *           The attribute.
    * @param value
    *           The value to associate with the attribute.
    */
   public void setValue(String name, Object value)
      {
      if(name == null)
         {
         throw new NullPointerException("Property name cannot be null!");
         }

      int index = name.indexOf(".");
      String firstPart;
      if(index != -1)
         {
         firstPart = name.substring(0, index);
         }
      else
         {
         firstPart = name;
         }

      // A dotted name whose first part already holds a JSONObject descends into it. For example,
      // "a.b" with an existing object under "a" sets "b" inside that object and leaves its other
      // properties alone.
      if(_periodDenotesNesting && index != -1 && _valuesByAttribute.containsKey(firstPart) && _valuesByAttribute.get(firstPart) instanceof JSONObject)
         {
         JSONObject parent = getJSONObject(firstPart);
         parent.setValue(name.substring(index + 1), value);
         }
      else if(_periodDenotesNesting && index != -1)
         {
         // This branch is reached when the first part is absent or holds something other than a
         // JSONObject. Any value already stored under that name is replaced by a fresh nested
         // object. For example, "a" = 5 followed by setValue("a.b", 1) leaves "a" = {"b": 1}.
         JSONObject parent = new JSONObject();
         parent.setSorted(_sorted);
         parent.setPeriodDenotesNesting(true);
         _valuesByAttribute.put(firstPart, parent);
         parent.setValue(name.substring(index + 1), value);
         }
      else if(value instanceof Collection)
         {
         remove(name);

         // An empty collection still stores an empty array, so the key exists afterwards.
         if(((Collection<?>)value).isEmpty())
            {
            _valuesByAttribute.put(name, new JSONArray());
            }
         else
            {
            for(Object child : (Collection<?>)value)
               {
               add(name, child);
               }
            }
         }
      else
         {
         _valuesByAttribute.put(name, value);
         }

      // A nested object takes on this object's sorting and nesting flags, recursively, whichever
      // branch stored it.
      if(value instanceof JSONObject)
         {
         ((JSONObject)value).setSorted(_sorted);
         ((JSONObject)value).setPeriodDenotesNesting(_periodDenotesNesting);
         }
      }

   /**
    * Gets the associated value for the given attribute. 
    * 
    * @param name
    *           The attribute.
    * @return The value associated with the given attribute or <code>null</code>
    *         if there is none.
    */
   public Object getValue(String name)
      {
      int index = name.indexOf(".");
      String firstPart;
      if(index != -1)
         {
         firstPart = name.substring(0, index);
         }
      else
         {
         firstPart = name;
         }

      // When nesting is on, a dotted name is resolved only through nested objects.
      if(_periodDenotesNesting && index != -1 && _valuesByAttribute.containsKey(firstPart) && _valuesByAttribute.get(firstPart) instanceof JSONObject)
         {
         JSONObject parent = getJSONObject(firstPart);
         return parent.getValue(name.substring(index + 1));
         }
      else if(_periodDenotesNesting && index != -1)
         {
         // The first part is missing or is not an object, so the result is null even if a literal
         // key with the same dotted name is stored.
         return null;
         }
      else
         {
         return _valuesByAttribute.get(name);
         }
      }

   /**
    * Gets the associated value for the given attribute as a <code>String</code>. 
    * 
    * @param name
    *           The attribute.
    * @return The value associated with the given attribute as a
    *         <code>String</code> or <code>null</code> if there is none.
    */
   public String getString(String name)
      {
      return StringUtil.toString(getValue(name));
      }

   /**
    * Gets the associated value for the given attribute as a
    * <code>JSONObject</code>.
    * 
    * @param name
    *           The attribute.
    * @return The value associated with the given attribute as a
    *         <code>JSONObject</code> or <code>null</code> if there is none.
    */
   public JSONObject getObject(String name)
      {
      return (JSONObject)getValue(name);
      }

   /**
    * Gets the associated value for the given attribute as a <code>JSONArray</code>. 
    * 
    * @param name
    *           The attribute.
    * @return The value associated with the given attribute as a
    *         <code>JSONArray</code> or <code>null</code> if there is none.
    */
   public JSONArray getArray(String name)
      {
      return (JSONArray)getValue(name);
      }

   /**
    * Gets the associated value for the given attribute as a
    * <code>boolean</code>.
    * 
    * @param name
    *           The attribute.
    * @return The value associated with the given attribute as a
    *         <code>boolean</code> or <code>false</code> if there is none.
    */
   public boolean getBoolean(String name)
      {
      Object value = getValue(name);
      if(value == null)
         {
         // A missing value reads as false. Any non-Boolean value throws, including the string
         // "true".
         return false;
         }
      else if(value instanceof Boolean)
         {
         return ((Boolean)value).booleanValue();
         }
      else
         {
         throw new BaseRuntimeException("Don't know how to convert \"" + name + "\" to a boolean: " + value);
         }
      }

   /**
    * Returns the value of the specified attribute as a <code>java.util.Date</code>.
    * 
    * @param name
    *           the name of the attribute to retrieve the value of.
    * @return the value of the specified attribute as a <code>java.util.Date</code>.
    */
   public Date getDate(String name)
      {
      // A non-Date value, such as a date still held as a string, fails the cast.
      return (Date)getValue(name);
      }

   /**
    * Returns the value of the specified attribute as an <code>int</code>.
    * 
    * @param name
    *           the name of the attribute to retrieve the value of
    * @return the value of the specified attribute as an <code>int</code>
    */
   public int getInt(String name)
      {
      Object value = getValue(name);
      if(value == null)
         {
         // A missing value reads as 0. Other Number types are narrowed by intValue, so 2.9 gives
         // 2.
         return 0;
         }
      else if(value instanceof Number)
         {
         return ((Number)value).intValue();
         }
      else
         {
         throw new BaseRuntimeException("Don't know how to convert " + value.getClass().getName() + " into an int!");
         }
      }

   /**
    * Returns the value of the specified attribute as a <code>double</code>.
    * 
    * @param name
    *           the name of the attribute to retrieve the value of
    * @return the value of the specified attribute as a <code>double</code>
    */
   public double getDouble(String name)
      {
      Object value = getValue(name);
      if(value == null)
         {
         return 0;
         }
      else if(value instanceof Number)
         {
         return ((Number)value).doubleValue();
         }
      else
         {
         throw new BaseRuntimeException("Don't know how to convert " + value.getClass().getName() + " into a double!");
         }
      }

   /**
    * Returns the value of the specified attribute as a <code>long</code>.
    * 
    * @param name
    *           the name of the attribute to retrieve the value of
    * @return the value of the specified attribute as a <code>long</code>
    */
   public long getLong(String name)
      {
      Object value = getValue(name);
      if(value == null)
         {
         return 0;
         }
      else if(value instanceof Number)
         {
         return ((Number)value).longValue();
         }
      else
         {
         throw new BaseRuntimeException("Don't know how to convert " + value.getClass().getName() + " into a long!");
         }
      }

   /**
    * Returns the value of the specified attribute as a <code>List</code>.
    * 
    * @param name
    *           the name of the attribute to retrieve the value of
    * @return the value of the specified attribute as a <code>List</code>
    */
   public List<? extends Object> getList(String name)
      {
      JSONArray array = getArray(name);
      List<Object> list = new ArrayList<Object>();
      if(array != null)
         {
         // The returned list is a new copy, so changes to it do not affect the stored array. A
         // missing array gives an empty list.
         list.addAll(array);
         }

      return list;
      }

   /**
    * Gets all of the attributes contained in this object.
    * 
    * @return A set of all of the attributes.
    */
   public Set<String> nameSet()
      {
      // The returned set is the live key view of the internal map. Only top-level names are
      // listed.
      return _valuesByAttribute.keySet();
      }

   /**
    * Returns the <code>JSONObject</code> associated with the specified name,
    * or <code>null</code> if there is none. If the name specifies something
    * that isn't a <code>JSONObject</code>, an exception is thrown.
    * 
    * @param name
    *           the name of the object to retrieve
    * @return the <code>JSONObject</code> associated with the given name
    * @throws BaseRuntimeException
    *            if <code>name</code> is associated with something that isn't a
    *            <code>JSONObject</code>
    */
   private JSONObject getJSONObject(String name)
      {
      // Only the top-level key is looked up here. Dots in the name are not interpreted.
      Object value = _valuesByAttribute.get(name);
      if(value == null)
         {
         return null;
         }
      else if(value instanceof JSONObject)
         {
         return (JSONObject)value;
         }
      else
         {
         throw new BaseRuntimeException("Attempt to reference \"" + name + "\" (a " + value.getClass().getName() + ") as a JSONObject!");
         }
      }

   /**
    * Removes the property specified by the given name.
    * 
    * @param name
    *           The property name to remove.
    */
   public void remove(String name)
      {
      // A dotted name removes the leaf from its nested object. A nested object left empty by that
      // removal is dropped from this object as well.
      if(_periodDenotesNesting && name.indexOf(".") != -1)
         {
         int index = name.indexOf(".");
         String firstPart = name.substring(0, index);
         JSONObject parent = getJSONObject(firstPart);
         if(parent != null)
            {
            parent.remove(name.substring(index + 1));
            if(parent.isEmpty())
               {
               _valuesByAttribute.remove(firstPart);
               }
            }
         }
      else
         {
         _valuesByAttribute.remove(name);
         }
      }

   /**
    * Checks to see if this object is empty or not.
    * 
    * @return <code>true</code> if this object is empty; <code>false</code> if
    *         it's not.
    */
   public boolean isEmpty()
      {
      return _valuesByAttribute.isEmpty();
      }

   /**
    * Clears out all properties stored in this JSON object.
    */
   public void clear()
      {
      _valuesByAttribute.clear();
      }

   /**
    * Adds an element to the <code>JSONArray</code> with the given attribute
    * name. If no <code>JSONArray</code> exists for that attribute name, one is
    * created.
    * 
    * @param name
    *           The name of the array to add to.
    * @param element
    *           The value to add to the end of the array.
    */
   public void add(String name, Object element)
      {
      // A missing intermediate object is created with this object's sorting. A first part that
      // holds a non-object value makes getJSONObject throw.
      if(_periodDenotesNesting && name.indexOf(".") != -1)
         {
         int index = name.indexOf(".");
         String firstPart = name.substring(0, index);
         JSONObject parent = getJSONObject(firstPart);

         if(parent == null)
            {
            parent = new JSONObject();
            parent.setSorted(_sorted);
            parent.setPeriodDenotesNesting(true);
            _valuesByAttribute.put(firstPart, parent);
            }

         parent.add(name.substring(index + 1), element);
         }
      else
         {
         // The first add to a name creates its array. A name already holding a non-array value
         // throws instead of being overwritten.
         Object array = _valuesByAttribute.get(name);
         if(array == null)
            {
            array = new JSONArray();
            _valuesByAttribute.put(name, array);
            }

         if(!(array instanceof JSONArray))
            {
            throw new BaseRuntimeException("Attempt to add an element to a non-array: " + array);
            }

         ((JSONArray)array).add(element);
         }

      // A JSONObject element inherits this object's flags, as in setValue.
      if(element instanceof JSONObject)
         {
         ((JSONObject)element).setSorted(_sorted);
         ((JSONObject)element).setPeriodDenotesNesting(_periodDenotesNesting);
         }
      }

   /**
    * Removes an element from the <code>JSONArray</code> with the given attribute name.
    * 
    * @param name
    *           The name of the array to remove from.
    * @param element
    *           The value to remove from the array.
    */
   public void remove(String name, Object element)
      {
      if(_periodDenotesNesting && name.indexOf(".") != -1)
         {
         int index = name.indexOf(".");
         String firstPart = name.substring(0, index);
         JSONObject parent = getJSONObject(firstPart);

         if(parent != null)
            {
            parent.remove(name.substring(index + 1), element);
            }
         }
      else
         {
         Object array = _valuesByAttribute.get(name);

         // Removing from a missing array does nothing. A non-array value throws.
         if(array != null)
            {
            if(!(array instanceof JSONArray))
               {
               throw new BaseRuntimeException("Attempt to add an element to a non-array: " + array);
               }

            ((JSONArray)array).remove(element);
            }
         }
      }

   /**
    * Returns the size of the <code>JSONArray</code> with the given name. This
    * treats a missing value as an array of size zero.
    * 
    * @param name
    *           The name of the array.
    * @return The size of the array.
    */
   public int size(String name)
      {
      if(_periodDenotesNesting && name.indexOf(".") != -1)
         {
         int index = name.indexOf(".");
         String firstPart = name.substring(0, index);
         JSONObject parent = getJSONObject(firstPart);

         // Missing arrays at any nesting level count as size 0.
         if(parent == null)
            {
            return 0;
            }
         else
            {
            return parent.size(name.substring(index + 1));
            }
         }
      else
         {
         Object array = _valuesByAttribute.get(name);
         if(array == null)
            {
            return 0;
            }
         else if(array instanceof JSONArray)
            {
            return ((JSONArray)array).size();
            }
         else
            {
            throw new BaseRuntimeException("Attempt to access element as if it were an array: " + array);
            }
         }
      }

   /**
    * Converts this object to a (compact) string by creating a JSON
    * representation without white space.
    * 
    * @return A JSON String representation of this object.
    */
   public String toCompactString()
      {
      return toCompactString(false);
      }

   /**
    * Converts this object to a (compact) string by creating a JSON
    * representation without white space.
    * 
    * @param escapeHTML Determines if the string should be escaped for HTML or not.
    * 
    * @return A JSON String representation of this object.
    */
   public String toCompactString(boolean escapeHTML)
      {
      StringBuffer json = new StringBuffer();
      json.append("{");

      // Names come out sorted when sorting is on, otherwise in insertion order.
      List<String> attributeNames = getAttributeNamesInOrder();

      // Loop through each attribute...
      int numAttributes = attributeNames.size();
      for(int i = 0; i < numAttributes; i++)
         {
         if(i > 0)
            {
            json.append(",");
            }

         // Add the attribute name
         String attributeName = attributeNames.get(i);
         json.append("\"");
         json.append(attributeName);
         json.append("\":");

         // Add the attribute value
         json.append(StringUtil.forJSON(_valuesByAttribute.get(attributeName), -1, escapeHTML));
         }
      json.append("}");

      return json.toString();
      }

   /**
    * Converts this object to an indented JSON string.
    * 
    * @param indent The indentation level of this object.
    * @return A JSON String representation of this object.
    */
   public String toString(int indent)
      {
      return toString(indent, false);
      }

   /**
    * Converts this object to an indented JSON string.
    * 
    * @param indent The indentation level of this object.
    * @param escapeHTML Determines if the string should be escaped for HTML or not.
    * @return A JSON String representation of this object.
    */
   public String toString(int indent, boolean escapeHTML)
      {
      StringBuffer json = new StringBuffer();
      json.append("{\n");

      List<String> attributeNames = getAttributeNamesInOrder();

      // Loop through each attribute...
      int numAttributes = attributeNames.size();
      for(int i = 0; i < numAttributes; i++)
         {
         if(i > 0)
            {
            json.append(",\n");
            }

         // Add the attribute name
         String attributeName = attributeNames.get(i);
         json.append(StringUtil.getIndent(indent + 1, 2));
         json.append("\"");
         json.append(attributeName);
         json.append("\": ");

         // Add the attribute value
         json.append(StringUtil.forJSON(_valuesByAttribute.get(attributeName), indent + 1, escapeHTML));
         }
      json.append("\n");

      // A negative indent leaves the closing brace unindented. The nested values are rendered at
      // indent + 1.
      if(indent >= 0)
         {
         json.append(StringUtil.getIndent(indent, 2));
         }
      json.append("}");

      return json.toString();
      }

   /**
    * Sets whether or not this object should sort attributes when converting to a {@link String}.
    * 
    * @param sorted True if this object should sort attributes; false otherwise.
    */
   public void setSorted(boolean sorted)
      {
      _sorted = sorted;
      // The flag is pushed down into nested objects, including objects held directly in arrays, so
      // the whole tree is printed the same way.
      for(Object value : _valuesByAttribute.values())
         {
         if(value instanceof JSONObject)
            {
            ((JSONObject)value).setSorted(sorted);
            }
         else if(value instanceof JSONArray)
            {
            for(Object element : (JSONArray)value)
               {
               if(element instanceof JSONObject)
                  {
                  ((JSONObject)element).setSorted(sorted);
                  }
               }
            }
         }
      }

   /**
    * Returns whether or not this object will sort its attributes when <code>toString</code>
    * is called.
    * 
    * @return True if that attributes will be sorted; false otherwise.
    */
   protected boolean isSorted()
      {
      return _sorted;
      }

   /**
    * Sets whether or not periods in names should denote nesting. For example, 
    * <code>object.setValue("a.b", c)</code> by default would result in an 
    * object named <code>a</code> containing an object named <code>b</code>
    * containing c.<p>
    * If this value is set to <code>false</code>, then this would result in
    * a property with the name <code>a.b</code> representing the value <code>c</code>. The default
    * behavior is for period-denotes-nesting to be enabled (true).
    * 
    * @param periodDenotesNesting
    *           True if periods in names should denote nesting of nested values.
    */
   public void setPeriodDenotesNesting(boolean periodDenotesNesting)
      {
      _periodDenotesNesting = periodDenotesNesting;
      // As with sorting, the setting reaches every nested object and every object held directly in
      // an array.
      for(Object value : _valuesByAttribute.values())
         {
         if(value instanceof JSONObject)
            {
            ((JSONObject)value).setPeriodDenotesNesting(periodDenotesNesting);
            }
         else if(value instanceof JSONArray)
            {
            for(Object element : (JSONArray)value)
               {
               if(element instanceof JSONObject)
                  {
                  ((JSONObject)element).setPeriodDenotesNesting(periodDenotesNesting);
                  }
               }
            }
         }
      }

   /**
    * Returns whether or not this object will treat periods as denoting nested objects or
    * not.
    * 
    * @return True if periods denote nesting (default); false otherwise.
    */
   protected boolean doesPeriodDenoteNesting()
      {
      return _periodDenotesNesting;
      }

   /**
    * Gets all of the attribute names stored by this object. If sorting is
    * enabled, they are sorted before their names are returned.
    * 
    * @return A <code>List</code> of attribute names.
    */
   private List<String> getAttributeNamesInOrder()
      {
      List<String> attributeNames = new ArrayList<String>(_valuesByAttribute.keySet());
      // The keys are copied before sorting, so the stored insertion order is never changed.
      if(_sorted)
         {
         Collections.sort(attributeNames);
         }

      return attributeNames;
      }

   /**
    * Sets the type of the given field. This method only works for fields which
    * have a simple type of {@link FieldType#BOOLEAN},
    * {@link FieldType#DATE} (parsed with {@link DateUtil#parseDate}),
    * {@link FieldType#NUMBER}, or {@link FieldType#STRING}.
    * 
    * @param name
    *           The field name.
    * @param fieldType
    *           The field type.
    */
   public void setFieldType(String name, FieldType fieldType)
      {
      setFieldType(name, fieldType, null);
      }

   /**
    * Sets the type of the given field. This method only works for fields which
    * have a simple type of {@link FieldType#BOOLEAN},
    * {@link FieldType#DATE} (parsed with {@link DateUtil#parseDate} unless a
    * format is given), {@link FieldType#NUMBER}, or {@link FieldType#STRING}.
    * 
    * @param name
    *           The field name.
    * @param fieldType
    *           The field type.
    * @param dateFormat
    *           The format to use for a date.
    */
   public void setFieldType(String name, FieldType fieldType, String dateFormat)
      {
      // A missing or null value is left as it is for every type.
      Object value = getValue(name);
      if(value != null)
         {
         switch(fieldType)
            {
            case BOOLEAN:
               // Only the text "true", in any case, becomes true. Any other value, including "yes"
               // or 1, becomes false.
               setValue(name, value.toString().equalsIgnoreCase("true"));
               break;

            case DATE:
               Date date = null;
               if(value instanceof Date)
                  {
                  date = (Date)value;
                  }
               else
                  {
                  try
                     {
                     if(dateFormat != null)
                        {
                        // An explicit format is parsed with the ICU SimpleDateFormat. Any parse
                        // failure is wrapped in a runtime exception.
                        date = new SimpleDateFormat(dateFormat).parse(value.toString());
                        }
                     else
                        {
                        date = DateUtil.parseDate(value.toString());
                        }
                     }
                  catch(Throwable t)
                     {
                     throw new BaseRuntimeException(t);
                     }
                  }
               setValue(name, date);
               break;

            case NUMBER:
               Number n = null;
               if(value instanceof Number)
                  {
                  n = (Number)value;
                  }
               else
                  {
                  // Non-numeric values are parsed through their text into a BigDecimal. Text that
                  // is not a number throws.
                  n = new BigDecimal(value.toString());
                  }
               setValue(name, n);
               break;

            case STRING:
               // Strings are left untouched. Other values are stored as their toString text.
               if(!(value instanceof String))
                  {
                  setValue(name, value.toString());
                  }
               break;

            default:
               throw new BaseRuntimeException();
            }
         }
      }

   /**
    * Converts this object into a standard map containing the same attributes
    * and values. All nested objects are also converted to maps. Note that
    * changes made to the returned map are not reflected in this object.
    * 
    * @return A map representation of this JSONObject.
    */
   public HashMap<String, Object> toMap()
      {
      // The result is a HashMap, so the sorted or insertion order of the keys is not kept.
      HashMap<String, Object> map = new HashMap<String, Object>();
      List<String> attributeNames = getAttributeNamesInOrder();

      // Loop through each attribute...
      int numAttributes = attributeNames.size();
      for(int i = 0; i < numAttributes; i++)
         {
         // Add the attribute name
         String attributeName = attributeNames.get(i);

         // Add the attribute value
         Object value = _valuesByAttribute.get(attributeName);
         if(value instanceof JSONArray)
            {
            JSONArray array = (JSONArray)value;
            List<Object> list = new ArrayList<Object>();
            // Objects directly inside arrays are converted to maps. Other elements are copied into
            // the list as they are.
            for(Object element : array.getElements())
               {
               if(element instanceof JSONObject)
                  {
                  list.add(((JSONObject)element).toMap());
                  }
               else
                  {
                  list.add(element);
                  }
               }
            value = list;
            }
         else if(value instanceof JSONObject)
            {
            value = ((JSONObject)value).toMap();
            }

         map.put(attributeName, value);
         }

      return map;
      }

   /**
    * Updates the content of this {@link JSONObject} with content from the given
    * object. Any existing properties with the same names are replaced by the
    * properties in the given object. This method assumes that both this object
    * and the given object are dictionaries and not arrays.
    * 
    * @param source
    *           The source object.
    */
   public void updateFrom(JSONObject source)
      {
      if(source != null)
         {
         for(String name : source.nameSet())
            {
            // Each value is run through toValue, so arrays are copied. Nested JSONObjects come
            // through as the same instances. A dotted source name may nest here if nesting is on.
            setValue(name, toValue(name, source._valuesByAttribute.get(name)));
            }
         }
      }

   public String toJSON()
      {
      return toString(0);
      }

   public String toString()
      {
      return toString(0);
      }
   }
