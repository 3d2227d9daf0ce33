/*
 * Describes a metadata property whose value is a list of child metadata elements of a single
 * element type. The list is read only from an XML element, with one entry per child element in
 * document order. Both the attribute form and createField throw.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;

import java.util.ArrayList;
import java.util.List;

public class ListProperty<E extends MetadataElement>
  extends MetadataProperty<List<E>>
{
  /**
   * The metadata type used to deserialize each child element.
   */
  private MetadataType _elementType;

  public ListProperty(MetadataType owningType, String name, Message label, MetadataType elementType)
  {
    super(owningType, name, label, false);
    _elementType = elementType;
  }

  public MetadataType getElementType()
  {
    return _elementType;
  }

  @Override
  public Field<List<E>> createField(MetadataRepository mr)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<E> toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<E> toValue(MetadataElement parent, MetadataElement e, Element element)
  {
    List<E> value = new ArrayList<E>();
    for (Element child : element.getChildren())
    {
      // Each child is deserialized with e's repository and with e as context, then reparented to e
      // rather than to the parent argument. An element with no children yields an empty list.
      E childElement = (E)_elementType.fromXML(e.getRepository(), e, child, true);
      childElement.setParent(e);
      value.add(childElement);
    }
    return value;
  }

  /**
   * Returns a new instance of the list for this property
   * @return a new list
   */
  public List<E> newList()
  {
    return new ArrayList<E>();
  }
}
