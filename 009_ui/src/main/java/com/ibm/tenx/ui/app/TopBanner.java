/*
 * Builds a navigation banner from a title, a style and optional menu bars, laid out as a left
 * panel and a right panel inside a flow-panel root. The first menu bar sits beside the title on
 * the left, and every later non-null bar goes into the right panel ahead of a nested logo box. The
 * style is kept for getBannerStyle, and its enum name is added as a style next to the general
 * top-banner style.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.MenuBar;

public class TopBanner extends Composite {

    private Style _style;

    public enum Style {
        SHORT,
        TALL,
        DRAWER
    }

    public TopBanner(Object title, Style style) {
        // The cast passes a null array rather than a one-element array holding null; the main
        // constructor checks for a null array before reading it.
        this(title, style, (MenuBar[]) null);
    }

    public TopBanner(Object title, Style style, MenuBar... menuBars) {
        super(new FlowPanel());
        setRole(Component.AriaRole.NAVIGATION);
        _style = style;

        FlowPanel root = (FlowPanel) getCompositeRoot();
        addStyle(com.ibm.tenx.ui.Style.TOP_BANNER);
        // The style must not be null, because its name is read here to add it as a style.
        addStyle(style.name());

        FlowPanel titleAndModulesPanel = new FlowPanel();
        titleAndModulesPanel.addStyle(com.ibm.tenx.ui.Style.LEFT);
        titleAndModulesPanel.add(new Label(title, com.ibm.tenx.ui.Style.TOP_BANNER_TITLE));
        // Index 0 is reserved for the left side: a null there is skipped and not replaced by the
        // next bar.
        if (menuBars != null && menuBars.length > 0 && menuBars[0] != null) {
            titleAndModulesPanel.add(menuBars[0]);
        }
        root.add(titleAndModulesPanel);

        FlowPanel rightMenuBarsAndLogo = new FlowPanel();
        rightMenuBarsAndLogo.addStyle(com.ibm.tenx.ui.Style.RIGHT);
        if (menuBars != null) {
            // Starting at 1 keeps the first bar from being added twice, and nulls are skipped; for
            // {a, null, b}, a goes left and only b goes right.
            for (int i = 1; i < menuBars.length; i++) {
                if (menuBars[i] != null) {
                    rightMenuBarsAndLogo.add(menuBars[i]);
                }
            }
        }

        FlowPanel logoBox = new FlowPanel();
        logoBox.setStyle(com.ibm.tenx.ui.Style.TOP_BANNER_LOGO_BOX);
        FlowPanel logo = new FlowPanel();
        logo.setStyle(com.ibm.tenx.ui.Style.TOP_BANNER_LOGO);
        logoBox.add(logo);

        // Added after the loop, so the logo box is always the last child of the right panel.
        rightMenuBarsAndLogo.add(logoBox);

        root.add(rightMenuBarsAndLogo);
    }

    public Style getBannerStyle() {
        return _style;
    }

}
