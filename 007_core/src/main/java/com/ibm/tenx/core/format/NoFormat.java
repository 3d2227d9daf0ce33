package com.ibm.tenx.core.format;

/**
 * A format that leaves values as they are: any text is valid and is returned unchanged.
 */
public class NoFormat extends AbstractFormat {

    @Override
    protected void parse(String source) {
        // Any text is valid
    }
}
