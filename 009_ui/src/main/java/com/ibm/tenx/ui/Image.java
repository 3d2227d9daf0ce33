package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;

import java.net.URL;

/**
 * Represents an image
 */
public class Image extends Component implements Draggable {

    /**
     * Constructs an image using the specified url.
     *
     * @param url
     *            the location of the image
     */
    public Image(String url) {
        setUrl(url);
    }

    @Override
    protected ComponentType getType() {
        return ComponentType.IMAGE;
    }

    /**
     * Sets the url of the image.
     *
     * @param url
     *            the url of the image.
     */
    public void setUrl(URL url) {
        // A null URL throws here before anything is set.
        setUrl(url.toExternalForm());
    }

    /**
     * Sets the url of the image.
     *
     * @param url
     *            the url of the image.
     */
    public void setUrl(String url) {
        set(Property.URL, url);
    }

    /**
     * Returns the url of the image.
     *
     * @return the url of the image.
     */
    public String getUrl() {
        return getString(Property.URL);
    }

    /**
     * Sets the images alternative text.  The alternative text can be read by assistive technologies
     *
     * @param alt
     *            the alternative text.
     */
    public void setAlternativeText(Object alt) {
        set(Property.ALTERNATIVE_TEXT, StringUtil.toString(alt, true, false, false));
    }

    /**
     * Returns the images alternative text.
     *
     * @return the alternative text.
     */
    public String getAlternativeText() {
        return getString(Property.ALTERNATIVE_TEXT);
    }

    @Override
    public void setDraggable(boolean draggable) {
        set(Property.DRAGGABLE, Boolean.valueOf(draggable));
    }

    @Override
    public boolean isDraggable() {
        return getBoolean(Property.DRAGGABLE);
    }

    /**
     * One listener is registered for both start and stop events; removeDragListener must take it
     * off both.
     */
    @Override
    public void addDragListener(DragListener l) {
        addListener(EventType.DRAG_STARTED, l);
        addListener(EventType.DRAG_STOPPED, l);
    }

    @Override
    public void removeDragListener(DragListener l) {
        removeListener(EventType.DRAG_STARTED, l);
        removeListener(EventType.DRAG_STOPPED, l);
    }

    @Override
    public void setDragText(Object text) {
        set(Property.DRAG_TEXT, StringUtil.toString(text));
    }

}
