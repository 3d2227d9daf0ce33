package com.ibm.tenx.core.json;

import com.ibm.tenx.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class represents a JSON array: an ordered list of values (null, strings, numbers, booleans,
 * dates, {@link JSONObject}s and other arrays).
 */
public class JSONArray extends ArrayList<Object>
   {
   private static final long serialVersionUID = 1L;

   /**
    * True if the elements are written in sorted order by <code>toString</code>. Defaults to
    * <code>false</code> (the order they were added in).
    */
   private boolean _sorted = false;

   /**
    * Creates a new empty array.
    */
   public JSONArray()
      {
      }

   /**
    * @return the elements of this array, sorted if sorting is on (see {@link #setSorted(boolean)});
    *         changes to the returned list do not change this array
    */
   public List<Object> getElements()
      {
      List<Object> elements = new ArrayList<Object>(this);
      if(_sorted)
         {
         Collections.sort(elements, new Comparator<Object>()
            {
            @Override
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public int compare(Object o1, Object o2)
               {
               // Values of one comparable type (e.g. strings, numbers of one kind) keep their natural
               // order; anything else is ordered by its string form.
               if(o1 instanceof Comparable && o2 != null && o1.getClass() == o2.getClass())
                  {
                  return ((Comparable)o1).compareTo(o2);
                  }
               return String.valueOf(o1).compareTo(String.valueOf(o2));
               }
            });
         }
      return elements;
      }

   /**
    * Sets whether or not the elements are written in sorted order when converting to a
    * {@link String}.
    * 
    * @param sorted True to sort the elements; false to keep the order they were added in.
    */
   public void setSorted(boolean sorted)
      {
      _sorted = sorted;
      }

   /**
    * Converts this array to a (compact) string without white space.
    */
   public String toCompactString()
      {
      return toCompactString(false);
      }

   /**
    * Converts this array to a (compact) string without white space.
    * 
    * @param escapeHTML Determines if the string should be escaped for HTML or not.
    */
   public String toCompactString(boolean escapeHTML)
      {
      return StringUtil.forJSON(this, -1, escapeHTML);
      }

   /**
    * Converts this array to an indented JSON string.
    * 
    * @param indent The indentation level of this array.
    */
   public String toString(int indent)
      {
      return toString(indent, false);
      }

   /**
    * Converts this array to an indented JSON string.
    * 
    * @param indent The indentation level of this array.
    * @param escapeHTML Determines if the string should be escaped for HTML or not.
    */
   public String toString(int indent, boolean escapeHTML)
      {
      return StringUtil.forJSON(this, indent, escapeHTML);
      }

   @Override
   public String toString()
      {
      return toString(0);
      }
   }
