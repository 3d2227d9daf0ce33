/*
 * Stores an entity's attribute values in a name-keyed map rather than in fields, using the
 * definition supplied at construction. Scalar values and relationship collections share that map,
 * and collections are built lazily as LinkedHashSets when elements are added. Identity is either
 * fixed at construction as the definition key and the given identity joined by ":", or computed on
 * each call from the key attribute values. The constructor stores the definition key under the
 * definition's FROM name.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.DynamicEntityDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class DynamicEntity extends Entity {

    private EntityDefinition _entityDefn;
    /**
     * Null means the identity is rebuilt from the key attributes every time getIdentity is called.
     */
    private String _identity;
    
    private Map<String, Object> _values = new HashMap<String, Object>();

    public DynamicEntity(DynamicEntityDefinition entityDefn) {
        this(entityDefn, null);
    }

    /**
     * For a definition key K and identity 42, the fixed identity becomes "K:42". A null identity
     * leaves it to be computed.
     */
    public DynamicEntity(DynamicEntityDefinition entityDefn, Object identity) {
        _entityDefn = entityDefn;

        if (identity != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(entityDefn.getKey());
            sb.append(":");
            sb.append(identity);
                
            _identity = sb.toString();
        }
        
        // record the definition key as the FROM value
        setValue(entityDefn.FROM, entityDefn.getKey());
    }

    @Override
    public EntityDefinition getDefinition() {
        return _entityDefn;
    }

    /**
     * Returns the identity of this entity.  Unless an identity was given at
     * construction, it is the key attribute values separated by ":" 
     */
    @Override
    public Object getIdentity() {
        // The identity is not cached. For key attributes a=1 and b unset, the result is "1:null",
        // because appending a null value writes "null".
        if (_identity == null) {
            StringBuffer sb = new StringBuffer();
            
            for (Iterator iterator = _entityDefn.getKeyAttributes().iterator(); iterator.hasNext();) {
                Attribute attribute = (AttributeDefinition)iterator.next();
                if (sb.length() > 0) {
                    sb.append(":");
                }
                sb.append(getValue(attribute));
            }
            return sb.toString();
        } else {
            return _identity;
        }
    }

    @Override
    public Object getValue(String name) {
        return _values.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        _values.put(name, value);
    }

    @Override
    public void addElement(String relationship, Entity element) {
        // The stored value is cast to a collection, and one is created and stored on the first
        // add.
        Collection<Entity> existing = (Collection<Entity>)_values.get(relationship);
        
        if (existing == null) {
            existing = new LinkedHashSet<Entity>();
            _values.put(relationship, existing);
        }
        
        existing.add(element);
    }

    @Override
    public void removeElement(String relationship, Entity element) {
        Collection<Entity> existing = (Collection<Entity>)_values.get(relationship);
        
        // Removing from a relationship that has never had elements does nothing.
        if (existing != null) {
            existing.remove(element);
        }
    }

    @Override
    public void removeAllElements(String relationship) {
        // The entry is deleted entirely, so getValue then returns null rather than an empty
        // collection.
        _values.remove(relationship);
    }

    @Override
    public String toDisplay() {
        return getDefinition().getName() + "(" + getIdentity() + ")";
    }
    
    /**
     * Keys are used as identities unchanged; no parsing is done.
     */
    public static Object parseIdentity(String key) {
        return key;
    }
    

}
