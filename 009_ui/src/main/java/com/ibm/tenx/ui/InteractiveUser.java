package com.ibm.tenx.ui;

import com.ibm.tenx.core.User;
import com.ibm.tenx.ui.page.StyleSheet;

import java.util.List;

/**
 * An interactive {@link User}.
 */
public interface InteractiveUser extends User {

    /**
     * Returns the list of style sheets that should be applied for this user.
     *
     * @return the list of style sheets to apply.
     */
    public List<StyleSheet> getStyleSheets();
}
