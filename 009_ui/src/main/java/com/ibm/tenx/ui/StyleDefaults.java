/*
 * Holds one set of UI look defaults: dialog footer, banner and tab heights, table styles, form
 * field grouping and label orientation, icon colors, collapse icons, a chart palette and a
 * dynamic-icon switch. Callers get an instance from the constructor or from the idl, oneUI or
 * peretz factories, and then read values through the getters. Each subclass constructor runs after
 * the base constructor and calls the ordinary setters to overwrite the base values. The
 * table-style and chart-color getters return the stored lists themselves, so edits made through
 * them change this object.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.app.TopBanner;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StyleDefaults implements Serializable {

    private int _dialogFooterHeight = 64;

    private Form.FieldGroupStyle _fieldGroupStyle = Form.FieldGroupStyle.DEFAULT;

    private Orientation _fieldLabelOrientation = Orientation.HORIZONTAL;

    private int _secondaryBannerHeight = 48;

    private int _tabHeight = 35;

    /**
     * Starts empty; the constructor adds ROW_STRIPING, and setTableStyles replaces the whole
     * contents.
     */
    private List<Style> _tableStyles = new ArrayList<Style>();

    private boolean _textOnlyRadioButtons;

    private TopBanner.Style _topBannerStyle = TopBanner.Style.SHORT;

    private Color _primaryIconColor = Color.BLUE6;

    private Color _secondaryIconColor = Color.ORANGE1;

    /**
     * Both collapse icons stay null unless a subclass constructor or a caller sets them; the base
     * class and OneUIStyleDefaults leave them null.
     */
    private Icon _collapsablePanelCollapsedIcon;

    private Icon _collapsablePanelExpandedIcon;

    private boolean _dynamicIcons = true;

    /**
     * Empty in the base class, IDL and OneUI; only PeretzStyleDefaults fills it.
     */
    private List<Color> _chartColors = new ArrayList<Color>();

    public StyleDefaults() {
        // row striping is default
        _tableStyles.add(Style.ROW_STRIPING);
    }

    public void setTabHeight(int tabHeight) {
        _tabHeight = tabHeight;
    }

    public int getTabHeight() {
        return _tabHeight;
    }

    public void setDialogFooterHeights(int dialogFooterHeight) {
        _dialogFooterHeight = dialogFooterHeight;
    }

    public int getDialogFooterHeight() {
        return _dialogFooterHeight;
    }

    public void setTopBannerStyle(TopBanner.Style topBannerStyle) {
        _topBannerStyle = topBannerStyle;
    }

    public TopBanner.Style getTopBannerStyle() {
        return _topBannerStyle;
    }

    public void setSecondaryBannerHeight(int secondaryBannerHeight) {
        _secondaryBannerHeight = secondaryBannerHeight;
    }

    public int getSecondaryBannerHeight() {
        return _secondaryBannerHeight;
    }

    public void setTextOnlyRadioButtons(boolean isTextOnlyRadioButtons) {
        _textOnlyRadioButtons = isTextOnlyRadioButtons;
    }

    public boolean isTextOnlyRadioButtons() {
        return _textOnlyRadioButtons;
    }

    /**
     * Clears the list first, then appends the arguments in order, keeping duplicates. A null array
     * or no arguments leaves the list empty rather than restoring ROW_STRIPING.
     */
    public void setTableStyles(Style... styles) {
        _tableStyles.clear();
        if(styles != null) {
            for(Style style : styles) {
                _tableStyles.add(style);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so adding to it here changes the stored styles.
     */
    public List<Style> getTableStyles() {
        return _tableStyles;
    }

    public void setFieldGroupStyle(Form.FieldGroupStyle fieldGroupStyle) {
        _fieldGroupStyle = fieldGroupStyle;
    }

    public Form.FieldGroupStyle getFieldGroupStyle() {
        return _fieldGroupStyle;
    }

    public void setFieldLabelOrientation(Orientation fieldLabelOrientation) {
        _fieldLabelOrientation = fieldLabelOrientation;
    }

    public Orientation getFieldLabelOrientation() {
        return _fieldLabelOrientation;
    }

    /**
     * Works only from the style argument and ignores the stored top banner style. DRAWER and SHORT
     * both give 44 and TALL gives 61. Any other value throws BaseRuntimeException, and a null
     * style fails in the enum switch before any case is reached.
     */
    public int getTopBannerHeight(TopBanner.Style style) {
        switch(style) {
            case DRAWER:
                return 44;
            case SHORT:
                return 44;
            case TALL:
                return 61;
            default:
                throw new BaseRuntimeException();
        }
    }

    public Color getPrimaryIconColor() {
        return _primaryIconColor;
    }

    public void setPrimaryIconColor(Color color) {
        _primaryIconColor = color;
    }

    public Color getSecondaryIconColor() {
        return _secondaryIconColor;
    }

    public void setSecondaryIconColor(Color color) {
        _secondaryIconColor = color;
    }

    public Icon getCollapsablePanelCollapsedIcon() {
        return _collapsablePanelCollapsedIcon;
    }

    public void setCollapsablePanelCollapsedIcon(Icon collapsablePanelCollapsedIcon) {
        _collapsablePanelCollapsedIcon = collapsablePanelCollapsedIcon;
    }

    public Icon getCollapsablePanelExpandedIcon() {
        return _collapsablePanelExpandedIcon;
    }

    public void setCollapsablePanelExpandedIcon(Icon collapsablePanelExpandedIcon) {
        _collapsablePanelExpandedIcon = collapsablePanelExpandedIcon;
    }

    /**
     * Stores the flag before touching the page. True removes the ICONS_IDL style sheet from
     * Page.currentPage() and false adds it, so the call acts on the current page as well as on
     * this object.
     */
    public void setUseDynamicIcons(boolean useIcons) {
        _dynamicIcons = useIcons;

        if(useIcons) {
            Page.currentPage().removeStyleSheet(StyleSheet.ICONS_IDL);
        } else {
            Page.currentPage().addStyleSheet(StyleSheet.ICONS_IDL);
        }
    }

    public boolean isDynamicIcons() {
        return _dynamicIcons;
    }

    /**
     * Same replace-all rule as setTableStyles: it clears the list, then appends each color in
     * order, and a null array leaves the list empty.
     */
    public void setChartColors(Color... colors) {
        _chartColors.clear();
        if(colors != null) {
            for(Color color : colors) {
                _chartColors.add(color);
            }
        }
    }

    public List<Color> getChartColors() {
        return _chartColors;
    }

    /**
     * Each factory builds a new instance, so changes to one result never reach another.
     */
    public static StyleDefaults idl() {
        return new IDLStyleDefaults();
    }

    public static StyleDefaults oneUI() {
        return new OneUIStyleDefaults();
    }

    public static StyleDefaults peretz() {
        return new PeretzStyleDefaults();
    }

    /**
     * When this constructor runs, the base constructor has already added ROW_STRIPING.
     * setTableStyles then clears the list and adds it again, leaving exactly one entry.
     */
    public static class IDLStyleDefaults extends StyleDefaults {
        protected IDLStyleDefaults() {
            setDialogFooterHeights(45);
            setSecondaryBannerHeight(80);
            setTabHeight(55);
            setTableStyles(Style.ROW_STRIPING);
            setTextOnlyRadioButtons(true);
            setTopBannerStyle(TopBanner.Style.TALL);
            // getPrimaryIconColor() is read at this point and still holds the base BLUE6. Both
            // caret icons take that color, and a later setPrimaryIconColor does not recolor them.
            setCollapsablePanelCollapsedIcon(new Icon(IconDefinition.CARET_RIGHT,
                                                      getPrimaryIconColor(),
                                                      null,
                                                      true));
            setCollapsablePanelExpandedIcon(new Icon(IconDefinition.CARET_DOWN,
                                                     getPrimaryIconColor(),
                                                     null,
                                                     true));
        }

        @Override
        public int getTopBannerHeight(TopBanner.Style style) {
            switch(style) {
                case SHORT:
                    return 38;
                case TALL:
                    return 70;
                default:
                    throw new IllegalArgumentException("Only supports SHORT or TALL style.");
            }
        }
    }

    public static class OneUIStyleDefaults extends StyleDefaults {
        /**
         * Sets the same footer, banner, tab, table and top-banner values the base fields already
         * hold. Radio buttons stay not text-only and the collapse icons stay null.
         */
        protected OneUIStyleDefaults() {
            setDialogFooterHeights(64);
            setSecondaryBannerHeight(48);
            setTabHeight(35);
            setTableStyles(Style.ROW_STRIPING);
            setTopBannerStyle(TopBanner.Style.SHORT);
        }
    }

    public static class PeretzStyleDefaults extends StyleDefaults {
        protected PeretzStyleDefaults() {
            setDialogFooterHeights(45);
            setSecondaryBannerHeight(80);
            // Sets the primary color before the icons are built, but the glyph icons below are
            // created without a color argument.
            setPrimaryIconColor(new Color("#4178be"));
            setTabHeight(55);
            // Replaces the default ROW_STRIPING with ROW_OUTLINES as the only table style.
            setTableStyles(Style.ROW_OUTLINES);
            setTextOnlyRadioButtons(true);
            setTopBannerStyle(TopBanner.Style.SHORT);
            setCollapsablePanelCollapsedIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_RIGHT)));
            setCollapsablePanelExpandedIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_DOWN)));
            // Replaces the chart colors with these twenty colors in the listed order.
            setChartColors(new Color("#00B4A0"),
                           new Color("#734098"),
                           new Color("#7CC7FF"),
                           new Color("#DB2780"),
                           new Color("#D74108"),
                           new Color("#EFC100"),
                           new Color("#AEAEAE"),
                           new Color("#4178BE"),
                           new Color("#7C1C58"),
                           new Color("#FF7832"),
                           new Color("#EFEFEF"),
                           new Color("#5596E6"),
                           new Color("#FDE876"),
                           new Color("#AF6EE8"),
                           new Color("#8CD211"),
                           new Color("#959595"),
                           new Color("#FFA573"),
                           new Color("#325C80"),
                           new Color("#FF7D87"),
                           new Color("#7D7373")
            );
        }

    }
}
