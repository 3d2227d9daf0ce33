/*
 * Builds a collapsable panel around a title and content, expanded and fixed open unless the
 * four-argument constructor says otherwise.
 */
package com.ibm.tenx.ui;

public class HeaderPanel extends CollapsablePanel
{
    public HeaderPanel(Object title)
    {
        this(title, new FlowPanel());
    }

    public HeaderPanel(Object title, Component content)
    {
        this(title, content, true, false);
    }

    public HeaderPanel(Object title, Component content, boolean initiallyExpanded, boolean collapsable)
    {
        super(title, content, initiallyExpanded);

        addStyle(HeaderPanel.class.getSimpleName());
        // A subclass also gets its own simple class name as a second style, besides HeaderPanel.
        if (getClass() != HeaderPanel.class)
        {
            addStyle(getClass().getSimpleName());
        }

        setCollapsable(collapsable);
    }

    @Override
    public void removeAll()
    {
        // Clears by setting the content to null rather than removing children one by one.
        setContent(null);
    }

    public void setHeaderRight(Component c)
    {
        setTitleRight(c);
    }

    @Override
    protected String getBaseStyleName()
    {
        return HeaderPanel.class.getSimpleName();
    }
}
