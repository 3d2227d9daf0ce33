/*
 * Maps an XML attribute value to an Attribute of an entity and back, and builds a hyperlink-style
 * editor field for it. Reading needs an entity definition, taken from the element or else its
 * parent, and the value is wrapped against it as a proxy. Writing uses the attribute's name. A
 * filter given through setFilter is passed to each field created afterwards.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.app.ui.misc.AttributeField;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeProxy;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;

public class AttributeProperty extends MetadataElementProperty<Attribute> {

  /**
   * Null until setFilter is called; only fields created after that call receive it.
   */
  private AttributeFilter _filter;

  public AttributeProperty(MetadataType type, String name, Message label, boolean required,
      Message nullText) {
    this(type, name, null, label, required, nullText);
  }

  public AttributeProperty(MetadataType type, String name, Message group, Message label,
      boolean required, Message nullText) {
    super(type, name, label, required);
    // Group and null text are set only when given, so a null argument leaves the base-class value
    // in place.
    if (group != null) {
      setGroup(group);
    }
    if (nullText != null) {
      setNullText(nullText);
    }

  }

  public Field<Attribute> createField(MetadataRepository repository) {
    AttributeField field = new AttributeField(getLabel(), isRequired(),
        AttributeField.EditorType.HYPERLINK);
    field.setDescription(getDescription());
    field.setNullText(getNullText());
    if (_filter != null) {
      field.setFilter(_filter);
    }
    return field;
  }

  public Attribute toValue(MetadataElement parent, MetadataElement e,
      com.ibm.tenx.core.xml.Attribute attribute) throws BaseException {
    EntityDefinition entityDefn = null;
    // The element's own entity definition wins. The parent is asked only when the element has
    // none, for example an element that does not implement HasEntityDefinition inside a parent
    // that does.
    if (e instanceof HasEntityDefinition) {
      entityDefn = ((HasEntityDefinition) e).getEntityDefinition();
    }
    if (entityDefn == null && parent != null) {
      if (parent instanceof HasEntityDefinition) {
        entityDefn = ((HasEntityDefinition) parent).getEntityDefinition();
      }
    }
    if (entityDefn != null) {
      // The raw attribute text is passed on as the name, with no trimming or checking in this
      // method.
      return new AttributeProxy(entityDefn, attribute.getValue());
    } else {
      throw new BaseRuntimeException(e.getClass() + " must implement HasEntityDefinition!");
    }
  }

  public Attribute toValue(MetadataElement parent, MetadataElement e, Element element) throws BaseException {
    throw new UnsupportedOperationException();
  }
  
  public void setFilter(AttributeFilter filter) {
    _filter = filter;
  }

  @Override
  public String toString(Object data) {
    if(data==null) {
      return super.toString(data);
    }
    // Non-null data must be an Attribute, and its name is the written form.
    return ((Attribute)data).getName();
  }
}
