/*
 * Enumerates field presentation kinds, from checkbox to text field.
 */
package com.ibm.tenx.db.metadata;

/**
 * Field types
 */
public enum FieldType {
	CHECKBOX, DEFAULT, LIST_BOX, PASSWORD, POPUP_TEXT_AREA, RADIO_BUTTONS,
	TEXT_AREA, TEXT_FIELD,
}
