package com.ibm.tenx.core;

import java.io.Serializable;

/**
 * Interface supporting notifications about application-level events such as
 * changes in the system home.
 */
public interface SystemListener extends Serializable {

    /**
     * Invoked when the system home changes.
     */
    void systemHomeChanged();
}
