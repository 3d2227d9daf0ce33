/*
 * Describes a metadata property whose value is a Type, either a built-in SimpleType or an entity
 * from the repository. The three constructor flags decide which of these the editor offers.
 * toString writes a simple type's class name or an entity's id. toValue tries that text against
 * every simple type's class name first and otherwise uses it as an ENTITY key.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.DefaultComparator;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeProperty extends MetadataProperty<Type> {
  private boolean _includeEntities;
  private boolean _includeSimpleTypes;
  private boolean _includeObjectAndBinaryTypes;

  public TypeProperty(MetadataType type, String name, Message label,
      boolean required, boolean includeEntities, boolean includeSimpleTypes, boolean includeObjectAndBinaryTypes) {
    super(type, name, label, required);
    _includeEntities = includeEntities;
    _includeSimpleTypes = includeSimpleTypes;
    _includeObjectAndBinaryTypes = includeObjectAndBinaryTypes;
  }

  @Override
  public Field<Type> createField(MetadataRepository repository) {
    final SingleSelectField<Type> field = new SingleSelectField<>(getLabel(), isRequired());
    field.setDescription(getDescription());
    List<Type> types = new ArrayList<>();
    if (_includeSimpleTypes) {
      for (Type type : SimpleType.getSimpleTypes()) {
        // With the object-and-binary flag off, OBJECT and BYTE_ARRAY are dropped even when simple
        // types are included.
        if (!_includeObjectAndBinaryTypes && (type == SimpleType.OBJECT || type == SimpleType.BYTE_ARRAY)) {
          continue;
        }
        types.add(type);
      }
    }
    if (_includeEntities) {
      types.addAll(repository.getEntities());
    }
    // Simple types and entities are sorted together into one mixed list.
    Collections.sort(types, new DefaultComparator());
    for (Type type : types) {
      field.addItem(type);
    }
    field.setNullText(getNullText());
    field.setDisplayPlaceholder(false);
    return field;
  }

  @Override
  public Type toValue(MetadataElement parent, MetadataElement e,
      Attribute attribute) throws BaseException {
    String className = attribute.getValue();
    // Simple types are matched first, so text equal to a simple type's class name never reaches
    // the repository lookup.
    for (Type type : SimpleType.getSimpleTypes()) {
      if (type.getClassName().equals(className)) {
        return type;
      }
    }
    MetadataRepository repository = e.getRepository();
    // The text used as the ENTITY key is the entity id produced by toString below.
    Type type = (Type) repository.findByKey(MetadataType.ENTITY, className);
    return type;
  }

  @Override
  public Type toValue(MetadataElement parent, MetadataElement e,
      Element element) throws BaseException {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString(Object value) {
    // A null value is written as null; entities use their id and every other type its class name.
    if (value == null) {
      return null;
    }
    Type type = (Type) value;
    if (type instanceof EntityDefinition) {
      return ((EntityDefinition) type).getId();
    }
    return type.getClassName();
  }
}
