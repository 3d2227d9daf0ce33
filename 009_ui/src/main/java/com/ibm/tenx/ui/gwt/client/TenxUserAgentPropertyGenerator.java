/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ibm.tenx.ui.gwt.client;

class TenxUserAgentPropertyGenerator {
}
