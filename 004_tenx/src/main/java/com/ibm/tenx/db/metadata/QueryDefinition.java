package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

/**
 * Defines a named query of an entity. The query expression is held as an XML
 * element.
 */
public class QueryDefinition extends MetadataElement {
	public static final BooleanProperty DEFAULT = new BooleanProperty(
			MetadataType.QUERY, "default", MetadataMessages.DEFAULT);
	public static final StringProperty NAME = new StringProperty(
			MetadataType.QUERY, "name", MetadataMessages.NAME, true);

	private Element _expr;

	public QueryDefinition(MetadataRepository repository) {
		super(MetadataType.QUERY, repository);
	}

	/**
	 * Gets the entity definition that defines this query.
	 */
	public EntityDefinition getEntityDefinition() {
		return (EntityDefinition) getParent();
	}

	/**
	 * Gets the query name.
	 */
	public String getName() {
		return getValue(NAME);
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		setValue(NAME, name);
	}

	/**
	 * Gets whether this is the default query.
	 */
	public boolean isDefault() {
		return getValue(DEFAULT).booleanValue();
	}

	/**
	 * Sets whether this is the default query.
	 * 
	 * @param defalt
	 */
	public void setDefault(boolean defalt) {
		setValue(DEFAULT, defalt);
	}

	/**
	 * Gets the query expression.
	 */
	public Element getExpression() {
		return _expr;
	}

	/**
	 * Sets the query expression.
	 * 
	 * @param expr
	 *            The expression
	 */
	public void setExpression(Element expr) {
		_expr = expr;
		clearXml();
	}

	/**
	 * Clears the expression.
	 */
	public void clearExpression() {
		setExpression(null);
	}

	@Override
	public void commit() throws BaseException {
		// Adds this query to its entity only when the entity has no query under this name, so
		// committing twice never adds it twice.
		if (!getEntityDefinition().definesQuery(getName())) {
			getEntityDefinition().addQuery(this);
		}

		super.commit();
	}

	@Override
	protected void attachSaveAsChildToParentIfApplicable(MetadataElement child) {
		throw new UnsupportedOperationException();
	}

	@Override
	void populate(MetadataElement parent, Element e, boolean populateChildren) {
		// Children are not populated as metadata elements, because the only child element holds
		// the query expression.
		super.populate(parent, e, false);

		if (e.hasChildren()) {
			// Only the first child is kept as the expression, and any further children are
			// ignored.
			_expr = e.getChild(0);
		} else {
			_expr = null;
		}
	}

	@Override
	Element toXML() {
		// The cached XML is returned as it is, so every change to _expr must call clearXml() or a
		// stale expression would be written.
		if (_xml != null) {
			return _xml;
		}

		Element xml = super.toXML();

		if (_expr != null) {
			xml.addChild(_expr);
			// The XML is cached only when an expression exists, so a query without one rebuilds
			// its XML on every call.
			setXML(xml);
		}

		return xml;
	}

	@Override
	public void updateFrom(MetadataElement other) {
		super.updateFrom(other);

		QueryDefinition queryDefn = (QueryDefinition) other;

		if (queryDefn.getExpression() == null) {
			if (_expr != null) {
				_expr = null;
				clearXml();
			}
		} else {
			// The expressions are compared by their string form, and the XML cache is cleared only
			// on a real change.
			if ((_expr == null)
					|| (!_expr.toString().equals(
							queryDefn.getExpression().toString()))) {
				// The expression is cloned so that this query never shares an element with the
				// other definition.
				_expr = (Element) queryDefn.getExpression().clone();
				clearXml();
			}
		}
	}

	@Override
	public String toString() {
		return getEntityDefinition().getSimpleClassName() + "." + getName();
	}
}
