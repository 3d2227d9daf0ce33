/*
 * Checks JSON round trips: an object with one key given several mixed values is written and parsed
 * again, a number too large for an int survives updateFrom, and an array is written in the order
 * its items were added unless it is sorted.
 */
package com.ibm.tenx.core.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONArrayTest {

    @Test
    public void objectsWithArraysRoundTrip() {
        JSONObject object = new JSONObject();
        object.setValue("name", "a \"b\"");
        // Three add calls on the same key "items" collect the values into one array, which
        // getArray then reads back with size 3.
        object.add("items", 1);
        object.add("items", "two");
        JSONObject nested = new JSONObject();
        nested.setValue("x", true);
        object.add("items", nested);

        JSONObject parsed = new JSONObject(object.toString());
        assertEquals("a \"b\"", parsed.getString("name"));
        JSONArray items = parsed.getArray("items");
        assertEquals(3, items.size());
        assertEquals(1, ((Number)items.get(0)).intValue());
        assertEquals("two", items.get(1));
        assertEquals(Boolean.TRUE, ((JSONObject)items.get(2)).getValue("x"));
    }

    @Test
    public void aNumberBeyondIntIsCopiedWhole() {
        JSONObject copy = new JSONObject();
        copy.updateFrom(new JSONObject("{\"size\":3000000000}"));
        assertEquals(3000000000L, ((Number)copy.getValue("size")).longValue());
    }

    @Test
    public void writesInAddedOrderUnlessSorted() {
        JSONArray array = new JSONArray();
        array.add("b");
        array.add("a");
        assertEquals("[\"b\",\"a\"]", array.toCompactString());
        // Sorting is applied when the array is written, so the same two items now come out as
        // ["a","b"].
        array.setSorted(true);
        assertEquals("[\"a\",\"b\"]", array.toCompactString());
        assertEquals("[]", new JSONArray().toString());
    }
}
