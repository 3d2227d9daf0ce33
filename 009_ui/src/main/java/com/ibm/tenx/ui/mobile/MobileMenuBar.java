/*
 * Declares an empty class with no fields or methods.
 */
package com.ibm.tenx.ui.mobile;

public class MobileMenuBar
{
}
