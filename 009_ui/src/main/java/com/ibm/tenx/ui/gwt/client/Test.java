/*
 * Provides a main entry point that does nothing when run.
 */
package com.ibm.tenx.ui.gwt.client;

public class Test {
	public static void main(String[] args) {
	}
}
