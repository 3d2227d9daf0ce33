package com.ibm.tenx.ui.gwt.client;

/**
 * Marker interface for an object that can render a placeholder.
 */
interface HasPlaceholder {}
