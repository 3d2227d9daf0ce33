/*
 * Strategy for turning a metadata attribute into a form field.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.form.field.Field;

/**
 * Interface for creating fields
 * 
 */
public interface FieldFactory {

    Field<?> createField(Attribute attribute);

}
