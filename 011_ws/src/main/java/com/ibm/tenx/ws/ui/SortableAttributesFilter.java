/*
 * Limits which attributes may be chosen for sorting: each must be sortable, and when the service
 * exposes a non-empty attribute list, it must be in that list as well. Nested entity and
 * collection attributes are filtered against their target type's default read service.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;

import java.util.List;

class SortableAttributesFilter implements AttributeFilter {
  /**
   * Null means no list restriction; an empty exposed list is turned into null so that every
   * sortable attribute is allowed.
   */
  private List<Attribute> _sortableAttributes;

  SortableAttributesFilter(ServiceDefinition svcDefn) {
    _sortableAttributes = svcDefn.getExposedAttributes();
    if (_sortableAttributes != null) {
      if (_sortableAttributes.isEmpty()) {
        _sortableAttributes = null;
      }
    }
  }

  public boolean isValidToDisplay(Attribute attribute) {
    if (!attribute.isSortable()) {
      return false;
    }
    if (_sortableAttributes != null && !_sortableAttributes.contains(attribute)) {
      return false;
    }
    return true;
  }

  /**
   * Checks only list membership, not the sortable flag.
   */
  public void validate(Attribute attribute) throws ValidationException {
    if (_sortableAttributes != null && !_sortableAttributes.contains(attribute)) {
      throw new ValidationException(AppMessages.X_IS_NOT_A_VALID_SELECTION_IN_THIS_CONTEXT
          .args(attribute.getLabel()));
    }
  }

  public AttributeFilter getFilter(Attribute attribute) {
    if (attribute.getType() instanceof EntityDefinition) {
      EntityDefinition entityDefn = (EntityDefinition) attribute.getType();
      return new SortableAttributesFilter(entityDefn.getDefaultReadServiceDefinition());
    } else if (attribute.isCollection() && attribute.getElementType() != null) {
      return new SortableAttributesFilter(attribute.getElementType()
          .getDefaultReadServiceDefinition());
    } else {
      return this;
    }
  }
}
