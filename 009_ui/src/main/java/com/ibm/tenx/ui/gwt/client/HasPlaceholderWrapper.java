package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;

/**
 * Wrapper for components which have placeholder text that will float inside the component.
 */
class HasPlaceholderWrapper extends FlowPanel implements ClickHandler {

    private IComponent _c;
    private InlineLabel _placeholder;

    /**
     * Shows the wrapped component with a hidden label after it. The label's text comes from the
     * component's placeholder, and WidgetUtil decides whether it is shown.
     */
    HasPlaceholderWrapper(IComponent c) {
        setStyleName("PLACEHOLDER_WRAPPER");
        _c = c;
        add((Widget) c);
        _placeholder = new InlineLabel();
        _placeholder.setVisible(false);
        _placeholder.addClickHandler(this);
        _placeholder.setStyleName("PLACEHOLDER");
        add(_placeholder);
        // The text is set before showPlaceholderIfAppropriate so the label never appears empty.
        setPlaceholder(WidgetUtil.getPlaceholder((UIObject) c));
        WidgetUtil.showPlaceholderIfAppropriate(c);
        // the wrapper takes over the wrapped component's layout data so it is laid out in its place
        setLayoutData(((Widget) c).getLayoutData());
    }

    /**
     * Display the passed placeholder text. Just causes setText on the label that displays the
     * placeholder.
     *
     * @param text the text to display as the placeholder
     */
    void setPlaceholder(String text) {
        // null clears the text.
        if (text == null) text = "";
        _placeholder.setText(text);
    }

    /**
     * Show the component's placeholder.
     */
    void showPlaceholder() {
        _placeholder.setVisible(true);
    }

    /**
     * Hide the component's placeholder.
     */
    void hidePlaceholder() {
        _placeholder.setVisible(false);
    }

    @Override
    public void onClick(ClickEvent e) {
        // The label floats over the component, so a click on it hides the label and moves focus to
        // the component.
        hidePlaceholder();
        ((Widget) _c).getElement().focus();
    }
}
