package com.ibm.tenx.ui;

/**
 * Label set with an HTML heading tag. This will be one of = h1, h2, h3, h4, h5, h6. This should be a
 * replacement for using a Label and adding an HTML style of Style.H1, H2...
 * 
 */
public class Heading extends Label
{
    /**
     * @param text Will be converted to String using StringUtil.toString(Object).
     * @param level An integer between 1 and 6 representing the heading level. This will set the HTML
     *            tag to be h1, h2, h3, h4, h5 or h6.
     */
    public Heading(Object text, int level)
    {
        super(text);

        // The level is not range checked; 7 gives style "H7" and 0 gives "H0".
        setStyle("H" + level);
    }
}
