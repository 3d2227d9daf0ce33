package com.ibm.tenx.ui.misc.expression;

/**
 * This represents the selection modes that the {@link AttributeSelector} UI element can take on.
 */
public enum AttributeSelectionMode
{
   /**
    * Modes used by AttributeSelector to choose which attributes it offers.
    */
   DEFAULT,
   ATTRIBUTES_THAT_CAN_BE_SET,
   EXPRESSIONS_THAT_CAN_BE_EVALUATED_IN_MEMORY,
   NON_COLLECTIONS,
   EDIT_ALL,
   MILESTONE_ATTRIBUTES,
   BUSINESS_OBJECTS,
   ADVANCED_SEARCH,
   BATCH_UPLOAD,
   FEED_CONFIGURATION,
   ORDER_ROUTING,
   QUERY_MODE;
}
