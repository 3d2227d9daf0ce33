/*
 * Empty serializable marker interface with no methods.
 */
package com.ibm.tenx.workbench.dridoc.details;

import java.io.Serializable;

public interface DetailsWithGenerics extends Serializable {
	
}
