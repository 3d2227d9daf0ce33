package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;

import java.util.List;

/**
 * RuntimeParameter for an Attribute of a parent RuntimeParameter. The parent
 * RuntimeParameter must be an Entity type.
 */
public class RuntimeAttributeParameter extends RuntimeParameter<Object> {

	private RuntimeParameter<Entity> _parameter;
	private Attribute _attribute;

	/**
	 * Creates a new RuntimeAttributeParameter.
	 * 
	 * @param parameter the root RuntimeParameter for this object
	 * @param attribute the Attribute to get the value of for the parent
	 *            RuntimeParameter
	 */
	public RuntimeAttributeParameter(RuntimeParameter<Entity> parameter, Attribute attribute) {
		// The name joins parent and attribute with a dot, for example "order" and "total" give
		// "order.total"; the value type comes from the attribute's Java class.
		super(parameter.getName() + "." + attribute.getName(), createLabel(parameter, attribute),
				attribute.getType().getJavaClass());

		_parameter = parameter;
		_attribute = attribute;
	}

	private static String createLabel(RuntimeParameter<Entity> parameter, Attribute attribute) {
		StringBuffer label = new StringBuffer();

		label.append(parameter.toString());
		label.append("'s ");

		// Each link of a chain is labelled with a possessive, so an entity parameter "Order" and
		// the chain customer then name read as "Order's Customer's Name".
		if (attribute instanceof AttributeChain) {
			List<Attribute> attributes = ((AttributeChain) attribute).getAttributes(false);
			int numAttributes = attributes.size();

			for (int i = 0; i < numAttributes; i++) {
				label.append(attributes.get(i).getLabel());

				// No possessive follows the last link, so the label ends with the final
				// attribute's label.
				if (i < numAttributes - 1) {
					// Labels ending in a single "s" take only an apostrophe ("Items' "), but those
					// ending in "ss" take "'s" ("Class's ").
					if (attributes.get(i).getLabel().endsWith("s") &&
							!attributes.get(i).getLabel().endsWith("ss")) {
						label.append("' ");
					}
					else {
						label.append("'s ");
					}
				}
			}
		}
		else {
			label.append(attribute.getLabel());
		}

		return label.toString();
	}

	/**
	 * Gets the root RuntimeParameter for this object. The root RuntimeParameter
	 * must be an Entity.
	 * 
	 * @return the parent RuntimeParameter
	 */
	public RuntimeParameter<Entity> getRootParameter() {
		return _parameter;
	}

	/**
	 * Gets the Attribute to retrieve from the parent RuntimeParameter.
	 * 
	 * @return the attribute
	 */
	public Attribute getAttribute() {
		return _attribute;
	}

	/**
	 * Resolves the attribute value from the parent RuntimeParameter.
	 */
	@Override
	public Object resolve() {
		Entity entity = _parameter.resolve();
		// A parent that resolves to null gives null instead of throwing, so absent entities
		// propagate as missing values.
		if (entity == null) {
			return null;
		}
		return entity.getValue(_attribute);
	}
}
