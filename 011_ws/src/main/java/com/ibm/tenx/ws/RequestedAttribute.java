/*
 * Builds a tree of requested attributes from dotted paths and flattens it into a list of
 * attributes. addRequestedAttribute splits a path such as "owner.address.city" at the first dot,
 * finds or creates the child node for "owner" under the entity type of this node's attribute, and
 * recurses with the rest of the path. getAttributes walks the tree depth first and returns one
 * entry per leaf, wrapped in an AttributeChain built from its ancestors. Children keep insertion
 * order, so the output follows the order in which paths were first added.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestedAttribute implements Serializable {

	private AttributeDefinition _attribute;
	/**
	 * Child nodes keyed by their first path segment; the LinkedHashMap keeps first-added order and
	 * lets repeated segments share one node.
	 */
	private Map<String, RequestedAttribute> _requestedAttributesByName = new LinkedHashMap<>();

	public RequestedAttribute(AttributeDefinition attribute) {
		_attribute = attribute;
	}

	public AttributeDefinition getAttribute() {
		return _attribute;
	}

	public Collection<RequestedAttribute> getRequestedAttributes() {
		return _requestedAttributesByName.values();
	}

	public void addRequestedAttribute(String name) {
		// Sub-attributes can be added only when the attribute's type or element type is an
		// EntityDefinition; any other type throws.
		Type type = _attribute.getTypeOrElementType();
		if (!(type instanceof EntityDefinition)) {
			throw new BaseRuntimeException("Can't add \"" + name + "\" to " + _attribute + "!");
		}
		String firstPart = name;
		String remainder = null;
		int index = name.indexOf(".");
		if (index != -1) {
			firstPart = name.substring(0, index);
			remainder = name.substring(index + 1);
		}
		// Reusing an existing node means that adding "a.b" and then "a.c" yields one "a" node with
		// two children.
		RequestedAttribute requestedAttribute = _requestedAttributesByName.get(firstPart);
		if (requestedAttribute == null) {
			requestedAttribute = new RequestedAttribute((AttributeDefinition) ((EntityDefinition) type)
					.getAttribute(firstPart));
			_requestedAttributesByName.put(firstPart, requestedAttribute);
		}
		if (remainder != null) {
			requestedAttribute.addRequestedAttribute(remainder);
		}
	}

	public List<Attribute> getAttributes() {
		List<Attribute> attributes = new ArrayList<>();
		// A root with no children yields just its own attribute; otherwise the root itself is not
		// listed, only chains ending at its leaves.
		if (_requestedAttributesByName.isEmpty()) {
			attributes.add(_attribute);
		} else {
			for (RequestedAttribute ra : _requestedAttributesByName.values()) {
				attributes.addAll(ra.getAttributes(_attribute));
			}
		}
		return attributes;
	}

	private List<Attribute> getAttributes(Attribute parent) {
		List<Attribute> attributes = new ArrayList<>();
		// Example: root a with child b, which has child c, yields one entry, chain(chain(a, b),
		// c), because b builds chain(a, b) and passes it down to c.
		AttributeChain myParent = new AttributeChain(parent, _attribute);
		if (_requestedAttributesByName.isEmpty()) {
			attributes.add(myParent);
		} else {
			for (RequestedAttribute ra : _requestedAttributesByName.values()) {
				attributes.addAll(ra.getAttributes(myParent));
			}
		}
		return attributes;
	}

	@Override
	public String toString() {
		return _attribute.toString();
	}
}
