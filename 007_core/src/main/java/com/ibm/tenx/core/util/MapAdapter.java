package com.ibm.tenx.core.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Presents a map as named values. The map is wrapped, not copied, so later changes to it are
 * seen through the adapter.
 */
public class MapAdapter implements HasNamedValues, Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> _map;

    /**
     * Creates an adapter over a new empty map.
     */
    public MapAdapter() {
        this(new LinkedHashMap<String, Object>());
    }

    /**
     * The map is used as it is, not copied. A null map makes every method throw
     * NullPointerException.
     */
    public MapAdapter(Map<String, Object> map) {
        _map = map;
    }

    @Override
    public Object getValue(String name) {
        return _map.get(name);
    }

    @Override
    public Set<String> nameSet() {
        // This is the map's live key set, so removing a name from it removes the value from the
        // map.
        return _map.keySet();
    }

    @Override
    public String toString() {
        return _map.toString();
    }
}
