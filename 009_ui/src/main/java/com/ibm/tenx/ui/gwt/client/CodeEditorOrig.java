/*
 * Declares a package-private FlowPanel subclass with no members of its own.
 */
package com.ibm.tenx.ui.gwt.client;

class CodeEditorOrig extends com.google.gwt.user.client.ui.FlowPanel
{
}
