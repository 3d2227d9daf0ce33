package com.ibm.tenx.ui.gwt.client;

/**
 * Interface for an object that supports drag and drop to provide text to go in the drag image (i.e.
 * the chip that gets dragged)
 */
public interface HasDragText {
    /**
     * @return the text to display in the drag image
     */
    public String getDragText();
}
