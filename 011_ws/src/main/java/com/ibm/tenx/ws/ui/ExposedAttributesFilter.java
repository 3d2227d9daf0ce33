/*
 * Limits which attributes a chooser shows and accepts to the exposed attributes of a service
 * definition. A null list means no restriction, and the constructor turns an empty list into null,
 * so a service that exposes nothing allows every attribute. In tree mode, display also lets
 * through an attribute whose name is a dotted prefix of an exposed name, while validate still
 * needs an exact list match. getFilter either keeps this filter or gives a nested entity attribute
 * a new filter built from the referenced entity's default read service.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;

import java.util.List;

/**
 * Filter attributes such that only the ones exposed with the specified service remain.
 */
public class ExposedAttributesFilter implements AttributeFilter
   {
   /**
    * Null here means every attribute passes both isValidToDisplay and validate.
    */
   private List<Attribute> _exposedAttributes;
   private boolean _forAttributeTree = false;


   /**
    * Constructor.
    *
    * @param svcDefn Service definition.
    */
   public ExposedAttributesFilter(ServiceDefinition svcDefn)
      {
      _exposedAttributes = svcDefn.getExposedAttributes();

      if (_exposedAttributes != null && _exposedAttributes.isEmpty())
         {
         _exposedAttributes = null;
         }
      }


   /**
    * @see com.ibm.tenx.app.ui.misc.AttributeFilter#isValidToDisplay(com.ibm.tenx.db.metadata.Attribute)
    */
   @Override
   public boolean isValidToDisplay(Attribute attribute)
      {
      if (_exposedAttributes == null || _exposedAttributes.contains(attribute))
         {
         return true;
         }

      // Example: with "address.city" exposed, the attribute "address" builds the prefix "address."
      // and is shown so the user can expand it. "addressLine" does not match, because the prefix
      // includes the dot.
      if (_forAttributeTree)
         {
         String name = attribute.getName();
         String prefix = name + ".";

         for (Attribute attributeToDisplay : _exposedAttributes)
            {
            String attributeToDisplayName = attributeToDisplay.getName();

            // Comparing names also matches an exposed entry with the same name that the list's
            // contains check did not find.
            if (attributeToDisplayName.equals(name) ||
                attributeToDisplayName.startsWith(prefix))
               {
               return true;
               }
            }
         }

      return false;
      }


   /**
    * @see com.ibm.tenx.app.ui.misc.AttributeFilter#validate(com.ibm.tenx.db.metadata.Attribute)
    */
   @Override
   public void validate(Attribute attribute) throws ValidationException
      {
      if (_exposedAttributes == null || _exposedAttributes.contains(attribute))
         {
         return;
         }

      throw new ValidationException(AppMessages.X_IS_NOT_A_VALID_SELECTION_IN_THIS_CONTEXT.args(attribute.getLabel()));
      }


   /**
    * @see com.ibm.tenx.app.ui.misc.AttributeFilter#getFilter(com.ibm.tenx.db.metadata.Attribute)
    */
   @Override
   public AttributeFilter getFilter(Attribute attribute)
      {
      if (_forAttributeTree)
         {
         return this;
         }

      // Outside tree mode, a reference to an entity, or a collection with a known element type,
      // gets its own filter from that type's default read service. Every other attribute keeps
      // this filter.
      if (attribute.getType() instanceof EntityDefinition)
         {
         EntityDefinition entityDefn = (EntityDefinition) attribute.getType();

         return new ExposedAttributesFilter(entityDefn.getDefaultReadServiceDefinition());
         }
      else if (attribute.isCollection() && attribute.getElementType() != null)
         {
         return new ExposedAttributesFilter(attribute.getElementType().getDefaultReadServiceDefinition());
         }

      return this;
      }


   /**
    * Configure this filter for use with an attribute tree.
    *
    * @param nesting <code>true</code> to return this filter when calling {@link #getFilter(Attribute)}. Otherwise
    * a filter for the referenced entity's default read service is returned where applicable.
    */
   void setForAttributeTree(boolean nesting)
      {
      _forAttributeTree = nesting;
      }
   }
