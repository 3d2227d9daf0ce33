/*
 * Limits which attributes may be picked for a search: each must be searchable, and when the
 * service exposes a non-empty attribute list, it must be in that list as well. Service inputs can
 * be left out of that list. In tree mode, parent paths of allowed attributes also display, and the
 * same filter is used for nested levels.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;

import java.util.List;

public class SearchableAttributesFilter implements AttributeFilter {
  /**
   * A null list means no restriction beyond the attribute's own searchable flag; an empty exposed
   * list is turned into null at construction.
   */
  private List<Attribute> _searchableAttributes;
  private boolean _excludeServiceInputs;
  /**
   * If set, parent paths of the searchable attributes are also valid to display.
   */
  private boolean _forAttributeTree;

  public SearchableAttributesFilter(ServiceDefinition svcDefn) {
    this(svcDefn, false);
  }

  public SearchableAttributesFilter(ServiceDefinition svcDefn, boolean excludeServiceInputs) {
    _excludeServiceInputs = excludeServiceInputs;
    _searchableAttributes = svcDefn.getExposedAttributes();
    if (_searchableAttributes != null) {
      if (_searchableAttributes.isEmpty()) {
        _searchableAttributes = null;
      } else if (_excludeServiceInputs && !svcDefn.getInputsInOrder(false).isEmpty()) {
        EntityDefinition entityDef = svcDefn.getEntityDefinition();
        // Each service input is matched by name against the entity's attributes and removed from
        // the allowed list; an input with no such entity attribute, which throws
        // BaseRuntimeException, is skipped.
        for (Attribute input : svcDefn.getInputsInOrder(false)) {
          try {
            Attribute attr = entityDef.getAttribute(input.getName());
            _searchableAttributes.remove(attr);
          } catch (BaseRuntimeException bre) {
          }
        }
      }
    }
  }

  public boolean isValidToDisplay(Attribute attribute) {
    if (!attribute.isSearchable()) {
      return false;
    }
    if (_searchableAttributes != null && !_searchableAttributes.contains(attribute)) {
      // In tree mode, an attribute not in the list still displays when it names a listed attribute
      // or a parent path of one. Example: "customer" displays because "customer.name" is listed.
      if (_forAttributeTree) {
        String name = attribute.getName();
        String prefix = name + ".";
        for (Attribute attributeToDisplay : _searchableAttributes) {
          String attributeToDisplayName = attributeToDisplay.getName();
          if (attributeToDisplayName.equals(name) || attributeToDisplayName.startsWith(prefix)) {
            return true;
          }
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Unlike isValidToDisplay, this checks only list membership: the searchable flag and tree-mode
   * parent paths are not checked here.
   */
  public void validate(Attribute attribute) throws ValidationException {
    if (_searchableAttributes != null && !_searchableAttributes.contains(attribute)) {
      throw new ValidationException(AppMessages.X_IS_NOT_A_VALID_SELECTION_IN_THIS_CONTEXT
          .args(attribute.getLabel()));
    }
  }

  /**
   * For an entity attribute or a typed collection, the nested level is filtered by the target
   * type's default read service; tree mode and plain attributes keep this filter.
   */
  public AttributeFilter getFilter(Attribute attribute) {
    if (_forAttributeTree) {
      return this;
    }
    if (attribute.getType() instanceof EntityDefinition) {
      EntityDefinition entityDefn = (EntityDefinition) attribute.getType();
      return new SearchableAttributesFilter(entityDefn.getDefaultReadServiceDefinition(),
          _excludeServiceInputs);
    } else if (attribute.isCollection() && attribute.getElementType() != null) {
      return new SearchableAttributesFilter(attribute.getElementType()
          .getDefaultReadServiceDefinition(), _excludeServiceInputs);
    } else {
      return this;
    }
  }

  void setForAttributeTree(boolean forTree) {
    _forAttributeTree = forTree;
  }
}
