/*
 * Builds a popup of help text with a close icon and an optional learn-more component, shown with a
 * shark-fin marker at a default width of 250 pixels. The static createContent runs before the
 * PopupPanel constructor and returns the panel that becomes the popup's content.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;

public class HoverHelp extends PopupPanel
{
    private static final int s_defaultWidth = 250;

    public HoverHelp(Object text)
    {
        super(createContent(text, null));
        // Only this text-only constructor adds the HoverHelp style; the two learn-more
        // constructors do not.
        addStyle(HoverHelp.class.getSimpleName());
        set(Property.ADD_SHARK_FIN, true);
        setWidth(s_defaultWidth);
    }

    public HoverHelp(Object text, Hyperlink learnMore)
    {
        super(createContent(text, learnMore));
        set(Property.ADD_SHARK_FIN, true);
        setWidth(s_defaultWidth);
    }

    public HoverHelp(Object text, HyperlinkButton learnMore)
    {
        super(createContent(text, learnMore));
        set(Property.ADD_SHARK_FIN, true);
        setWidth(s_defaultWidth);
    }

    private static Component createContent(Object text, Component learnMore)
    {
        FlowPanel content = new FlowPanel();
        content.setStyle(Style.HOVER_HELP_CONTENT);
        
        IconButton close = new IconButton(Icon.popupClose(), null, UIMessages.CLOSE);
        close.addActionListener(new ActionListener()
        {
            @Override
            public void onActionPerformed(ActionEvent e)
            {
                // Walks up from the close button through its ancestors to the nearest PopupPanel
                // and hides it; if no ancestor is a PopupPanel, the click does nothing.
                Component parent = ((Component) e.getSource()).getParent();
                
                while (parent != null)
                {
                    if (parent instanceof PopupPanel)
                    {
                        ((PopupPanel) parent).hide();
                        break;
                    }
                    
                    parent = parent.getParent();
                }
            }
        });
        content.add(close);
        
        // A Component is added as given; any other object is wrapped in a Label styled as text.
        if (text instanceof Component)
        {
            content.add((Component) text);
        }
        else
        {
            Label l = new Label(text);
            l.addStyle(Style.TEXT);
            content.add(l);
        }

        if (learnMore != null)
        {
            learnMore.addStyle(Style.LEARN_MORE);
            content.add(learnMore);
        }

        return content;
    }
}
