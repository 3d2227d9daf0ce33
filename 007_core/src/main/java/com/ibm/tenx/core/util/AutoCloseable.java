package com.ibm.tenx.core.util;

/**
 * Something that can be closed, such as a drawer or popup that the user can also close.
 */
public interface AutoCloseable extends java.lang.AutoCloseable {

    /**
     * Closes this object.
     */
    @Override
    public void close() throws Exception;
}
