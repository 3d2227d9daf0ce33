/*
 * A Toolbar subtype for the mobile package that adds no behaviour of its own.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Toolbar;

public class MobileToolbar extends Toolbar
{
}
