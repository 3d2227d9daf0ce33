/*
 * Supplies a fixed list of lowercase words that may not be used as attribute names, built anew for
 * each instance.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import java.util.ArrayList;
import java.util.List;

/*  This class stores the list of reserved words that may not be used as 
 *  the name of an attribute.
 */

public class AttributeReservedWordList
{
    /**
     * Holds 29 entries in alphabetical order, all lowercase and without separators, so an exact
     * string match only catches names written in that same form.
     */
    List<String> _reservedWords = new ArrayList<String>();
    
    public AttributeReservedWordList()
    {
        _reservedWords.add("attributename");
        _reservedWords.add("availableactions");
        _reservedWords.add("changedvalues");
        _reservedWords.add("clonesetting");
        _reservedWords.add("collection");
        _reservedWords.add("currentstate");
        _reservedWords.add("defaults");
        _reservedWords.add("definition");
        _reservedWords.add("deleted");
        _reservedWords.add("formattedvalue");
        _reservedWords.add("formdatastate");
        _reservedWords.add("identity");
        _reservedWords.add("key");
        _reservedWords.add("list");
        _reservedWords.add("lockmode");
        _reservedWords.add("logicallydeleted");
        _reservedWords.add("persistentstate");
        _reservedWords.add("popuppaneltext");
        _reservedWords.add("recursive");
        _reservedWords.add("saved");
        _reservedWords.add("textboxtext");
        _reservedWords.add("tobedeleted");
        _reservedWords.add("trackchanges");
        _reservedWords.add("transient");
        _reservedWords.add("typename");
        _reservedWords.add("url");
        _reservedWords.add("value");
        _reservedWords.add("version");
        _reservedWords.add("webserviceurl");
    }
 
    
    /**
     * Returns the field itself, so changes a caller makes to the list affect this instance.
     */
    public List<String> getReservedWords()
    {
        return _reservedWords;
    }
}
