package com.ibm.tenx.ws;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Class that parses a web service URL into the underlying entity model.
 * 
 */
public class WebServiceURL {
    public static final String ACTIONS = "actions";

    private EntityDefinition _entityDefn;
    private AttributeDefinition _attribute;
    private ActionDefinition _actionDefn;
    private String _key;
    private WebServiceURL _next;
    /**
     * This holds the original suffix including its dot and case, or null when there was none.
     */
    private String _suffix; // .json or .xml
    private boolean _actionQuery;
    private String _relativeURI;

    /**
     * Constructor.
     * 
     * @param entityDefn
     *            the root entity.
     * @param relativeURI
     *            the URI relative to the application, which may include a
     *            suffix (something like .json or .xml)
     */
    public WebServiceURL(EntityDefinition entityDefn, String relativeURI) {
        this(entityDefn, relativeURI, true);
    }

    /**
     * Constructor with the ability to not parse the URL up front.
     * 
     * @param entityDefn
     *            the root entity.
     * @param relativeURI
     *            the URI relative to the application, which may include a
     *            suffix (something like .json or .xml)
     * @param parseURI
     *            true to parse the URL immediately, false to only strip a
     *            suffix if that exists and keep the URI unparsed
     */
    public WebServiceURL(EntityDefinition entityDefn, String relativeURI, boolean parseURI) {
        _entityDefn = entityDefn;

        // if the URI ends in a .json or .xml suffix, strip that off and keep
        // track of the suffix
        int index = relativeURI.lastIndexOf(".");

        if (index != -1) {
            String suffix = relativeURI.substring(index);
            if (suffix.equalsIgnoreCase(".json") || suffix.equalsIgnoreCase(".xml")) {
                _suffix = suffix;
                relativeURI = relativeURI.substring(0, index);
            }
        }

        if (parseURI) {
            addElement(relativeURI);
        } else {
            // An unparsed URL keeps its URI, and isParsed reports this by _relativeURI being
            // non-null.
            _relativeURI = relativeURI;
        }
    }

    private WebServiceURL(EntityDefinition entityDefn, String key, String relativeURI) {
        _entityDefn = entityDefn;
        _key = key;
        addElement(relativeURI);
    }

    private WebServiceURL(AttributeDefinition attribute, String relativeURI) {
        _attribute = attribute;
        if (attribute.getTypeOrElementType() instanceof EntityDefinition) {
            _entityDefn = (EntityDefinition) attribute.getTypeOrElementType();
        }

        addElement(relativeURI);
    }

    private WebServiceURL(EntityDefinition entityDefn, ActionDefinition actionDefn) {
        _entityDefn = entityDefn;
        _actionDefn = actionDefn;
    }

    private WebServiceURL(EntityDefinition entityDefn, boolean actionsQuery) {
        _entityDefn = entityDefn;
        _actionQuery = actionsQuery;
    }

    /**
     * @return the attribute being addressed, or null if there is none.
     */
    public AttributeDefinition getAttribute() {
        return _attribute;
    }

    /**
     * @param recursive
     *            true to recurse.
     * 
     * @return the action being addressed, or null if there is none.
     */
    public ActionDefinition getAction(boolean recursive) {
        if (_actionDefn != null) {
            return _actionDefn;
        }

        if (recursive && _next != null) {
            return _next.getAction(true);
        }

        return null;
    }

    /**
     * @return the id of the entity being addressed, or null if there is none.
     */
    public String getKey() {
        return _key;
    }

    /**
     * @return the next element in the path, or null if there is none.
     */
    public WebServiceURL getNext() {
        return _next;
    }

    /**
     * @return true if the URL is addressing an attribute, false otherwise.
     */
    public boolean isAttribute() {
        return _attribute != null;
    }

    /**
     * @return true if the URL is addressing an entity via an id, false
     *         otherwise.
     */
    public boolean isKey() {
        return _key != null;
    }

    /**
     * @return true if the URL is a root, false otherwise.
     */
    public boolean isRoot() {
        // A root node has no attribute or key and is not an action query, but it can still hold an
        // action definition.
        return _attribute == null && _key == null && !_actionQuery;
    }

    /**
     * Determines if the URL is addressing an action.
     * 
     * @return true if the URL is addressing an action, false otherwise.
     */
    public boolean isAction(boolean recursive) {
        if (_actionDefn != null) {
            return true;
        }

        if (recursive && _next != null) {
            return _next.isAction(true);
        }

        return false;
    }

    /**
     * Determines if the URL is a query for all the actions.
     * 
     * @return true the URL is a query for all the actions, false otherwise.
     */
    public boolean isActionQuery(boolean recursive) {
        if (_actionQuery) {
            return true;
        }

        if (recursive && _next != null) {
            return _next.isActionQuery(true);
        }

        return false;
    }

    public boolean isParsed() {
        return _relativeURI == null;
    }

    public String getRelativeURI() {
        return _relativeURI;
    }

    private void addElement(String relativeURI) {
        // A path ending here is only valid when the node is not an attribute of a non-entity type,
        // since nothing can be nested under such a value.
        if (relativeURI == null || relativeURI.equals("/")) {
            if (_attribute != null && !(_attribute.getTypeOrElementType() instanceof EntityDefinition)) {
                // if this is an attribute and it's not a reference type or
                // collection of reference types, we can't create a nested
                // web service for it
                throw new BaseRuntimeException("URI must end with an entity attribute!");
            }
            return;
        }

        // An action is always the last element of a path, so there can be nothing after it.
        if (_actionDefn != null) {
            throw new BaseRuntimeException("Unexpected relative URI: " + relativeURI);
        }

        if (!relativeURI.startsWith("/")) {
            // all URIs beyond the root URI are relative and start with a "/"
            throw new BaseRuntimeException("Unexpected relative URI: " + relativeURI);
        }

        // we must parse the next element
        String firstPart = null;
        String remainder = null;

        // Under a key or an attribute, only one segment is consumed; for example, /a/b/c gives a
        // first part of a and a remainder of /b/c.
        if (_attribute != null || _key != null) {
            // if this is being created to service an attribute or key of an
            // entity, there should be a single field in the path that
            // represents the attribute of that entity that we want to call
            // next
            firstPart = relativeURI.substring(1);
            int index = relativeURI.indexOf("/", 1);
            if (index != -1) {
                firstPart = relativeURI.substring(1, index);
                remainder = relativeURI.substring(index);
            }
        } else {
            // else it's a root entity request, in which the key is found in the
            // path (i.e. /products/1101)
            // or multiple attributes are in the path (i.e. /products/category/name)
            StringBuffer firstBuilder = new StringBuffer();
            StringBuffer remainderBuilder = new StringBuffer();

            boolean buildingFirstPart = true;

            relativeURI = relativeURI.substring(1);
            // At the root, the key can span several segments. It keeps collecting segments until
            // it meets a declared attribute name or "actions"; for example, /p/1/2/name gives a
            // key of 1/2 and a remainder of /name. The first segment is always part of the key.
            for (String element : relativeURI.split("/")) {
                if (buildingFirstPart) {
                    if (firstBuilder.length() == 0) {
                        // in this case, we know we're looking for a key for
                        // this root entity definition:
                        firstBuilder.append(element);
                    } else if (_entityDefn.declaresAttribute(element) || element.equalsIgnoreCase(ACTIONS)) {
                        // in this case, we've reached an attribute name or
                        // /actions, which are not part of the entity key
                        remainderBuilder.append('/');
                        remainderBuilder.append(element);
                        buildingFirstPart = false;
                    } else {
                        firstBuilder.append('/');
                        firstBuilder.append(element);
                    }
                } else {
                    remainderBuilder.append('/');
                    remainderBuilder.append(element);
                }
            }

            firstPart = firstBuilder.toString();
            remainder = null;
            if (remainderBuilder.length() > 0) {
                remainder = remainderBuilder.toString();
            }
        }

        if (_attribute == null && _key == null) {
            try {
                // Only a root key is URL-decoded; attribute names and keys reached through an
                // attribute are used exactly as written.
                firstPart = URLDecoder.decode(firstPart, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new BaseRuntimeException(e);
            }

            // looking for a key for this root entity definition:
            _next = new WebServiceURL(_entityDefn, firstPart, remainder);
        } else if (_key != null) {
            // we resolved the entity; now we're resolving the attribute,
            // unless it's a query for the actions
            if (_entityDefn == null) {
                throw new BaseRuntimeException("Unexpected relative URI: " + relativeURI);
            }

            if (firstPart.equals(ACTIONS)) {
                // A remainder of null means the path ended at /actions, which is a query for all
                // actions; otherwise the remainder names one action, with its leading slash
                // removed.
                if (remainder == null || relativeURI.equals("/")) {
                    // if we're finding all the actions...
                    _next = new WebServiceURL(_entityDefn, true);
                } else {
                    // in this case, we're grabbing a single action
                    String actionUriName = remainder.substring(1);
                    if (!_entityDefn.hasActionWithUriName(actionUriName)) {
                        throw new BaseRuntimeException("Unrecognized action: " + actionUriName);
                    }

                    ActionDefinition actionDefn = _entityDefn.getActionByUriName(actionUriName);
                    _next = new WebServiceURL(_entityDefn, actionDefn);
                }
            } else {
                if (!_entityDefn.declaresAttribute(firstPart)) {
                    throw new BaseRuntimeException("Unexpected relative URI (" + relativeURI + "); expecting " + _entityDefn + " attribute: " + firstPart);
                }

                AttributeDefinition attribute = (AttributeDefinition) _entityDefn.getAttribute(firstPart);
                _next = new WebServiceURL(attribute, remainder);
            }
        } else {
            // we resolved the attribute; now we're either resolving the key
            // or a new attribute
            if (_entityDefn != null && _entityDefn.declaresAttribute(firstPart)) {
                _next = new WebServiceURL((AttributeDefinition) _entityDefn.getAttribute(firstPart), remainder);
            } else {
                _next = new WebServiceURL(_entityDefn, firstPart, remainder);
            }
        }
    }

    /**
     * Gets the first entity mentioned in this URL.
     * 
     * @return the first entity mentioned in this URL.
     */
    public EntityDefinition getFirstEntityDefinition() {
        return _entityDefn;
    }

    /**
     * Gets the last entity mentioned in this URL.
     * 
     * @return the last entity mentioned in this URL.
     */
    public EntityDefinition getLastEntityDefinition() {
        // The deepest node that has an entity wins; nodes without one, such as non-entity
        // attributes, fall back to the closest entity before them.
        if (_next != null && _next.getLastEntityDefinition() != null) {
            return _next.getLastEntityDefinition();
        }

        return _entityDefn;
    }

    /**
     * Gets any suffix (.json or .xml) that may have been contained in the URL
     * and was stripped off when the URL was constructed.
     * 
     * @return the suffix (.json or .xml) that may have been contained in the
     *         URL.
     */
    public String getSuffix() {
        return _suffix;
    }

    /**
     * Returns whether the overall request is for a single entity.
     * 
     * @return true if the request is for a single entity
     */
    public boolean isSingleEntityRequest() {
        // Only the last node in the chain decides the result: it is a single entity when it is a
        // key or an attribute that is not a collection.
        if (getNext() == null) {
            if (isKey()) {
                // just an entity key is specified
                return true;
            }

            if (isAttribute()) {
                AttributeDefinition attribute = getAttribute();
                if (!attribute.isCollection()) {
                    // end of the path is a non-collection attribute
                    return true;
                }
            }
            return false;
        } else {
            return getNext().isSingleEntityRequest();
        }
    }

    @Override
    public String toString() {
        if (isAttribute()) {
            return _attribute.toString();
        }
        if (isKey()) {
            return _key;
        }
        return "Root";
    }
}
