/*
 * Lists two text alignments, LEFT and CENTER, as a serializable enum.
 */
package com.ibm.tenx.ui.gwt.client;

import java.io.Serializable;

enum TextAlignment implements Serializable {
	LEFT, CENTER;
}
