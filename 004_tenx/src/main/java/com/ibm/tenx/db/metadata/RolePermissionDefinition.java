package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.property.ExpressionInheritanceProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.util.Iterator;

/**
 * One entry of a role: a permission name on the element with the given id, with a string value and
 * an optional expression.
 */
public class RolePermissionDefinition extends MetadataElement {
	public enum Permission {
		CREATE, READ, UPDATE, DELETE, GRANTED
	};

	public enum ExpressionInheritance {
		AND, OR, OVERRIDE
	};

	public static final StringProperty KEY = new StringProperty(MetadataType.ROLE_PERMISSION, "key",
			MetadataMessages.KEY, true);
	public static final StringProperty ID = new StringProperty(MetadataType.ROLE_PERMISSION, "id",
			MetadataMessages.ID, true);
	public static final StringProperty NAME = new StringProperty(MetadataType.ROLE_PERMISSION, "name",
			MetadataMessages.NAME, true);
	public static final StringProperty VALUE = new StringProperty(MetadataType.ROLE_PERMISSION, "value",
			MetadataMessages.VALUE, false);
	public static final ExpressionInheritanceProperty ROW_LEVEL_SECURITY_INHERITANCE = new ExpressionInheritanceProperty();

	private Element _expr;

	public RolePermissionDefinition(MetadataRepository repository) {
		super(MetadataType.ROLE_PERMISSION, repository);
	}

	/**
	 * Gets the role that owns this permission.
	 */
	public RoleDefinition getRole() {
		return (RoleDefinition) getParent();
	}

	/**
	 * Gets the id of the element that has permissions applied.
	 */
	public String getId() {
		return getValue(ID);
	}

	/**
	 * Sets the id of the element that has permissions applied.
	 * 
	 * @param id
	 *            The id
	 */
	public void setId(String id) {
		setValue(ID, id);
	}

	/**
	 * Gets the permission; one of the permission values
	 */
	public Permission getPermission() {
		// NAME is stored in lower case and is mapped back by its upper-case form, so a stored name
		// that is not a Permission throws IllegalArgumentException.
		return Permission.valueOf(getValue(NAME).toUpperCase());
	}

	/**
	 * Sets the permission; one of the permission values
	 * 
	 * @param permission
	 *            The permission
	 */
	public void setPermission(Permission permission) {
		setValue(NAME, permission.name().toLowerCase());
	}

	/**
	 * Gets value of permission.
	 */
	public String getValue() {
		return getValue(VALUE);
	}

	/**
	 * Sets the value of permission.
	 * 
	 * @param value
	 *            the value, i.e. 'true'
	 */
	public void setValue(String value) {
		setValue(VALUE, value);
	}

	/**
	 * Gets the expression of the permission, e.g. the row-level security for
	 * a read permission, or null if there is none.
	 */
	public Element getExpression() {
		return _expr;
	}

	/**
	 * Sets the expression of the permission, e.g. the row-level security for
	 * a read permission.
	 * 
	 * @param rls
	 *            The expression
	 */
	public void setExpression(Element rls) {
		_expr = rls;
		clearXml();
	}

	/**
	 * Clears the expression of the permission
	 */
	public void clearExpression() {
		setExpression(null);
	}

	/**
	 * Gets how the expression combines with the expression applied to a
	 * parent role.
	 */
	public ExpressionInheritance getInheritance() {
		ExpressionInheritance inheritance = getValue(ROW_LEVEL_SECURITY_INHERITANCE);
		if (inheritance == null) {
			// A missing inheritance value is read as AND.
			inheritance = ExpressionInheritance.AND;
		}

		return inheritance;
	}

	/**
	 * Sets how the expression combines with the expression applied to a
	 * parent role.
	 * 
	 * @param inheritance
	 */
	public void setInheritance(ExpressionInheritance inheritance) {
		setValue(ROW_LEVEL_SECURITY_INHERITANCE, inheritance);
	}

	@Override
	public void setDefaults() {
		super.setDefaults();

		setInheritance(ExpressionInheritance.AND);
	}

	@Override
	public void commit() throws BaseException {
		// Adds this entry to the role only when the role has no entry for the same id and
		// permission.
		if (!getRole().definesPermission(getId(), getPermission())) {
			getRole().addPermission(this);
		}

		super.commit();
	}

	@Override
	protected void attachSaveAsChildToParentIfApplicable(MetadataElement child) {
		throw new UnsupportedOperationException();
	}

	@Override
	void populate(MetadataElement parent, Element e, boolean populateChildren) {
		super.populate(parent, e, false);

		if (e.hasChildren()) {
			for (Element child : e.getChildren()) {
				// An "inherited-values" child is skipped, and the first other child becomes the
				// expression.
				if (child.getName().equalsIgnoreCase("inherited-values")) {
					// inherited values are not part of the expression
				} else {
					_expr = child;
					break;
				}
			}
		} else {
			_expr = null;
		}
	}

	@Override
	Element toXML() {
		if (_xml != null) {
			return _xml;
		}

		Element xml = super.toXML();

		if (_expr != null) {
			xml.addChild(_expr);
			setXML(xml);
		}

		return xml;
	}

	@Override
	protected String getKey(boolean force) {
		RoleDefinition role = getRole();
		StringBuffer key = new StringBuffer();

		if (role != null) {
			// The key is the role key followed by this entry's own key, for example
			// "<roleKey>.<id>.read".
			key.append(role.getKey());
			key.append(".");
		}

		key.append(getValue(KEY));
		return key.toString();
	}

	public boolean isTrue() {
		return (getValue() != null) && (getValue().equalsIgnoreCase("true"));
	}

	@Override
	public void setValue(MetadataProperty<?> property, Object value) {
		super.setValue(property, value);

		if ((property == ID) || (property == NAME)) {
			// Keeps KEY in step with the id and the permission, so that it always reads
			// "<id>.<permission>".
			updateKey();
		}
	}

	private void updateKey() {
		if (getValue(NAME) == null) {
			return;
		}
		StringBuffer key = new StringBuffer();
		key.append(getId());
		key.append(".");
		// The key is left unset until NAME is set, since getPermission() would fail on a null
		// name; setting the permission later updates it.
		key.append(getPermission().name().toLowerCase());

		setValue(KEY, key.toString());
	}

	@Override
	public void updateFrom(MetadataElement other) {
		super.updateFrom(other);

		RolePermissionDefinition permDefn = (RolePermissionDefinition) other;

		if (permDefn.getExpression() == null) {
			if (_expr != null) {
				_expr = null;
				clearXml();
			}
		} else {
			// Compares the expressions through their XML form, and clones on a change so that no
			// element is shared.
			if ((_expr == null) || (!_expr.toXML().equals(permDefn.getExpression().toXML()))) {
				_expr = (Element) permDefn.getExpression().clone();
				clearXml();
			}
		}
	}

	@Override
	public String toString() {
		return getId() + "." + getPermission().name() + " = " + getValue();
	}
}
