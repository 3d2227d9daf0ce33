/*
 * Turns each item into a string key using its stored suggestion, and turns a key back into an item
 * by searching the stored suggestions for that key.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;

public class DefaultSuggestBox<T> extends SuggestBox<T>
{
    public DefaultSuggestBox(Object placeholder)
    {
        super(false, placeholder);
    }

    @Override
    public String getKey(T value)
    {
        return getSuggestion(value).getKey();
    }

    @Override
    public T findByKey(String key)
    {
        // Checks the stored items one by one. The first suggestion whose key equals the given key
        // decides the result. With no match, including a null key, an exception is thrown.
        for (T item : _suggestionsByItem.keySet())
        {
            if (_suggestionsByItem.get(item).getKey().equals(key))
            {
                return item;
            }
        }
        throw new BaseRuntimeException("Could not find an item corresponding key: " + key);
    }
}
