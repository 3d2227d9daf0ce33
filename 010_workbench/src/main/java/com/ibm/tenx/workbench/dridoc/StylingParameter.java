/*
 * Runtime-retained field annotation carrying one string value, readable by reflection.
 */
package com.ibm.tenx.workbench.dridoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StylingParameter {
	String value();
}
