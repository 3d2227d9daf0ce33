package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MappingType;

public class AttributeMapping {
	private AttributeDefinition _attribute;
	private MappingType _mappingType;
	private String _mapping;

	/**
	 * Default constructor.
	 * @param mappingType The mapping type.
	 * @param mapping The mapping data, such as a label or column name.
	 */
	public AttributeMapping(AttributeDefinition attribute, MappingType mappingType, String mapping) {
		_attribute = attribute;
		_mappingType = mappingType;
		_mapping = mapping;
	}

	AttributeDefinition getAttribute() {
		return _attribute;
	}

	/**
	 * Get the mapping type.
	 * @return The mapping type.
	 */
	public MappingType getMappingType() {
		// A null type reads as UNMAPPED, so callers and toString never see a null mapping type.
		if (_mappingType == null) {
			return MappingType.UNMAPPED;
		}
		return _mappingType;
	}

	void setMappingType(MappingType type) {
		_mappingType = type;
	}

	/**
	 * Get the mapping data, such as a label or column name.
	 * @return The mapping data.
	 */
	public String getMapping() {
		return _mapping;
	}

	void setMapping(String mapping) {
		_mapping = mapping;
	}

	@Override
	public String toString() {
		// Renders as the type label, followed by ": mapping" only when mapping data is present.
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtil.createLabel(getMappingType()));
		String mapping = getMapping();
		if (mapping != null) {
			sb.append(": ");
			sb.append(mapping);
		}
		return sb.toString();
	}
}
