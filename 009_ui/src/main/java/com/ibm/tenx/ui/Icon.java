package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;

/**
 * Represents an Icon.  There are two type of Icons; Default which consists of icons the UI is
 * provided and Glyphicons.
 */
public class Icon extends Component implements ComponentProperty {

    public static enum Size {
        SMALL, MEDIUM, LARGE, EXTRA_LARGE
    };

    /**
     * Holds  the type of Icon.
     */
    private ComponentType _type = ComponentType.ICON;

    /**
     * Holds the icon definition.  This field only applies to icons created with an "Icon Definition"
     */
    private IconDefinition _iconDefn;

    /**
     * Holds the Glyphicon.
     */
    private Glyphicon _glyphicon;

    /**
     * Holds the icon size.
     */
    private Size _size;

    /**
     * Constructs an icon from a style enum.
     */
    public Icon(IconStyle style) {
        this(style.name());
    }

    /**
     * Constructs an icon from a style sheet.
     *
     * @param style
     *            the style sheet which refers to the icon.
     */
    public Icon(String style) {
        setStyle(Style.ICON + " " + style);
    }

    /**
     * Construct an icon from a style.
     *
     * @param style
     *            the style used to render the icon.
     */
    public Icon(Style style) {
        this(style.name());
    }

    /**
     * Construct a small icon from an icon definition.
     *
     * @param iconDefn
     *            the icon definition
     */
    public Icon(IconDefinition iconDefn) {
        this(iconDefn, Size.SMALL);
    }

    /**
     * Construct an icon from an icon definition.
     *
     * @param iconDefn
     *            the icon definition
     * @param size
     *            the size of the icon to render
     */
    public Icon(IconDefinition iconDefn, Size size) {
        this(iconDefn, null, size);
    }

    /**
     * Construct a small icon from an icon definition and color.
     *
     * @param iconDefn
     *            the icon definition
     * @param color
     *            the color
     */
    public Icon(IconDefinition iconDefn, Color color) {
        this(iconDefn, color, null);
    }

    /**
     * Construct an icon from an icon definition and with a color.
     *
     * @param iconDefn
     *            the icon definition
     * @param color
     *            the color
     * @param size
     *            the size of the icon to render
     */
    public Icon(IconDefinition iconDefn, Color color, Size size) {
        this(iconDefn, color, size, null);
    }

    /**
     * Construct an icon from an icon definition and with a color.
     *
     * @param iconDefn
     *            the icon definition
     * @param color
     *            the color
     * @param size
     *            the size of the icon to render
     * @param isDynamicIcons
     *            whether to render a dynamic icon; when null, the current page's style defaults decide
     */
    public Icon(IconDefinition iconDefn, Color color, Size size, Boolean isDynamicIcons) {
        // A null size falls back to SMALL, so _size is never null on this path and the size name
        // is always added as a style class.
        size = size == null ? Size.SMALL : size;

        _iconDefn = iconDefn;
        _size = size;
        // setStyle replaces any style set so far; the size class and the dynamic or non-dynamic
        // class are then added on top of ICON.
        setStyle(Style.ICON);
        addStyle(size.name());
        // An explicit true or false wins; null defaults to dynamic, unless a current page is set
        // and its style defaults say otherwise. With no current page the icon is always dynamic.
        if (isDynamicIcons == null) {
            isDynamicIcons = true;
            if (Page.currentPageSet()) {
                StyleDefaults styleDefaults = Page.currentPage().getStyleDefaults();
                if (styleDefaults != null) {
                    isDynamicIcons = styleDefaults.isDynamicIcons();
                }
            }

        }
        // Dynamic icons register their definition and size with the current page and refer to it
        // by id; non-dynamic icons only carry the definition name as a style class.
        if (isDynamicIcons) {
            if (Page.currentPageSet()) {
                // Registration is skipped when no page is current, but the icon still gets its
                // ICON_REFERENCE.
                Page.currentPage().addIconDefinition(iconDefn, size);
            }
            // _type must be set before setColor, because setColor does nothing unless the type is
            // GLYPHICON or DYNAMIC_ICON.
            _type = ComponentType.DYNAMIC_ICON;
            addStyle(Style.DYNAMIC);
            // For a dynamic icon the color becomes an inline "fill" style; a null color clears the
            // inline style.
            setColor(color);
            set(Property.ICON_REFERENCE, iconDefn.getId(size));
        } else {
            _type = ComponentType.ICON;
            addStyle(Style.NON_DYNAMIC);
            // A non-dynamic icon ignores the color argument, since setColor is never called on
            // this branch.
            addStyle(iconDefn.getName());

        }
    }

    /**
     * Constructs a Glyph icon
     *
     * @param glyphicon
     *            the glyph to render
     * @param color
     *            the color
     * @param size
     *            the icon size.
     */
    public Icon(Glyphicon glyphicon, Color color, Size size) {
        setStyle(Style.ICON);
        // Unlike the definition constructors, a null size adds no size class here, and _size stays
        // null.
        if (size != null)
            addStyle(size == null ? Size.SMALL.name() : size.name());
        // _type is set before setColor so the color is emitted as an inline "color" style rather
        // than ignored.
        _type = ComponentType.GLYPHICON;
        _glyphicon = glyphicon;
        setColor(color);
        // The glyph's simple class name is added as a style class, and its code goes out as the
        // icon reference.
        addStyle(glyphicon.getClass().getSimpleName());
        set(Property.ICON_REFERENCE, String.valueOf(glyphicon.getCode()));
    }

    /**
     * Construct a Glyph icon
     *
     * @param glyphicon
     *            the glyph to render
     * @param color
     *            the color
     */
    public Icon(Glyphicon glyphicon, Color color) {
        this(glyphicon, color, null);
    }

    /**
     * Construct a Glyph icon
     *
     * @param glyphicon
     *            the glyph to render
     */
    public Icon(Glyphicon glyphicon) {
        this(glyphicon, null, null);
    }

    /**
     * The copy is rebuilt through a constructor rather than field by field, so a dynamic copy
     * registers its definition with the current page again.
     */
    @Override
    public Icon clone() {
        Icon icon = null;
        if (getType() == ComponentType.GLYPHICON) {
            // The glyph itself is cloned, so the copy never shares the original's Glyphicon.
            icon = new Icon(getGlyphicon().clone(), getColor(), _size);
        } else if (getDefinition() == null) {
            icon = new Icon("");
            icon.setStyle(getStyle());
        } else {
            // The four-argument constructor is reached with a null dynamic flag, so whether the
            // copy is dynamic follows the current page's defaults, not the original; the next line
            // then restores the original type.
            icon = new Icon(getDefinition(), getColor(), _size);
        }
        // Overwriting _type after construction keeps the copy's type equal to the original's even
        // when the page defaults differ.
        icon._type = _type;
        // The inline style is copied last, so it replaces whatever setColor produced in the
        // constructor.
        InlineStyle is = getInlineStyle();
        if (is != null) {
            icon.setStyle(is.clone());
        }
        return icon;
    }

    public Glyphicon getGlyphicon() {
        return _glyphicon;
    }

    public IconDefinition getDefinition() {
        return _iconDefn;
    }

    /**
     * _type is reported as ICON when null, so callers always get a type.
     */
    @Override
    protected ComponentType getType() {
        if (_type == null)
            return ComponentType.ICON;
        return _type;
    }

    /**
     * Style-sheet icons ignore colors; only glyph and dynamic icons turn a color into an inline
     * style, which replaces any inline style already set.
     */
    @Override
    public void setColor(Color color) {
        if (_type == ComponentType.GLYPHICON || _type == ComponentType.DYNAMIC_ICON) {
           if (color == null) {
                setStyle((InlineStyle) null);
            } else {
                if (_type == ComponentType.DYNAMIC_ICON) {
                    setStyle(new InlineStyle("fill: " + color.getColor() + ";"));
                } else if (_type == ComponentType.GLYPHICON) {
                    setStyle(new InlineStyle("color: " + color.getColor() + ";"));
                }
            }
        }

    }

    /**
     * Sets the size of the Icon.  Note that this only applies to Glyph and Dynamic Icons.
     */
    public void setSize(Size size) {
        // Size changes apply only to glyph and dynamic icons; for other icons this method does
        // nothing, not even a style change.
        if (_type == ComponentType.GLYPHICON || _type == ComponentType.DYNAMIC_ICON) {
            // Only definition-based icons have an id per size, so the page registration and
            // reference are refreshed only when _iconDefn is set.
            if (_iconDefn != null) {
                if (Page.currentPageSet()) {
                    Page.currentPage().addIconDefinition(_iconDefn, size);
                }
                set(Property.ICON_REFERENCE, _iconDefn.getId(size));
            }
            // The old size class is removed first so the component never carries two size classes.
            // A glyph built without a size has a null _size, so nothing is removed.
            if (_size != null)
                removeStyle(_size.name());
            // A null size throws here, on the call to name().
            addStyle(size.name());
            _size = size;
        }
    }


    @Override
    public void setName(String name) {
        // The name is also pushed as the NAME property so the client sees it, not just the
        // component field.
        super.setName(name);
        set(Property.NAME, getName());
    }

    /**
     * Converts an Icon to a Value for GWT.
     *
     * @return the Value.
     */
    @Override
    public Value toValue() {
        // Used as a property value, an icon is sent as its style class string only; type, color
        // and reference are not part of it.
        return new StringValue(getStyle());
    }

    //
    // Convenience methods for Icons.  These methods return standard icons.
    //

    public static Icon activityIndicator() {
        return new Icon(IconStyle.ACTIVITY_INDICATOR);
    }

    public static Icon arrowDown() {
        return new Icon(IconStyle.ARROW_DOWN);
    }

    public static Icon arrowDownBlue() {
        return arrowDownBlue(Size.SMALL);
    }

    public static Icon arrowDownBlue(Size size) {
        // Sized variants are built by appending the size name as an extra style class, e.g.
        // ARROW_DOWN_BLUE with LARGE gives the style "ICON ARROW_DOWN_BLUE LARGE".
        return new Icon(IconStyle.ARROW_DOWN_BLUE.name() + " " + size.name());
    }

    public static Icon arrowLeft() {
        return new Icon(IconStyle.ARROW_LEFT);
    }

    public static Icon arrowLeftBlue() {
        return arrowLeftBlue(Size.SMALL);
    }

    public static Icon arrowLeftBlue(Size size) {
        return new Icon(IconStyle.ARROW_LEFT_BLUE.name() + " " + size.name());
    }

    public static Icon arrowLeftWhite() {
        return arrowLeftWhite(Size.SMALL);
    }

    public static Icon arrowLeftWhite(Size size) {
        return new Icon(IconStyle.ARROW_LEFT_WHITE.name() + " " + size.name());
    }

    public static Icon arrowRight() {
        return new Icon(IconStyle.ARROW_RIGHT);
    }

    public static Icon arrowRightBlue() {
        return arrowRightBlue(Size.SMALL);
    }

    public static Icon arrowRightBlue(Size size) {
        return new Icon(IconStyle.ARROW_RIGHT_BLUE.name() + " " + size.name());
    }

    public static Icon arrowRightWhite() {
        return arrowRightWhite(Size.SMALL);
    }

    public static Icon arrowRightWhite(Size size) {
        return new Icon(IconStyle.ARROW_RIGHT_WHITE.name() + " " + size.name());
    }

    public static Icon arrowUp() {
        return new Icon(IconStyle.ARROW_UP);
    }

    public static Icon arrowUpBlue() {
        return arrowUpBlue(Size.SMALL);
    }

    public static Icon arrowUpBlue(Size size) {
        return new Icon(IconStyle.ARROW_UP_BLUE.name() + " " + size.name());
    }

    public static Icon backward() {
        return new Icon(IconStyle.BACKWARD);
    }

    public static Icon backward2() {
        return new Icon(IconStyle.BACKWARD2);
    }

    public static Icon bottom(Size size) {
        return new Icon(IconStyle.BOTTOM.name() + " " + size.name());
    }

    public static Icon cancel() {
        return new Icon(IconStyle.CANCEL);
    }

    public static Icon check() {
        return check(Size.SMALL);
    }

    public static Icon check24() {
        return check(Size.MEDIUM);
    }

    /**
     * SMALL and MEDIUM map to their own styles (MEDIUM uses CHECK24); any other size adds the size
     * class to CHECK. A null size throws when switched on.
     */
    public static Icon check(Size size) {
        switch (size) {
            case SMALL:
                return new Icon(IconStyle.CHECK);
            case MEDIUM:
                return new Icon(IconStyle.CHECK24);
            default:
                return new Icon(IconStyle.CHECK.name() + " " + size.name());
                // TODO do we need this icon in other sizes?
        }
    }

    public static Icon clear() {
        return new Icon(IconStyle.CLEAR);
    }

    public static Icon close() {
        return new Icon(IconStyle.CLOSE);
    }

    public static Icon collapsed() {
        return new Icon(IconStyle.COLLAPSED);
    }

    public static Icon confirmation() {
        return confirmation(Size.SMALL);
    }

    public static Icon confirmation24() {
        return confirmation(Size.MEDIUM);
    }

    public static Icon confirmation(Size size) {
        switch (size) {
            case SMALL:
                return new Icon(IconStyle.CONFIRMATION);
            case MEDIUM:
                return new Icon(IconStyle.CONFIRMATION24);
            default:
                return new Icon(IconStyle.CONFIRMATION.name() + " " + size.name());
                // TODO do we need this icon in other sizes?
        }
    }

    public static Icon copy() {
        return new Icon(IconStyle.COPY);
    }

    public static Icon create() {
        return new Icon(IconStyle.CREATE);
    }

    public static Icon cut() {
        return new Icon(IconStyle.CUT);
    }

    public static Icon delete() {
        return delete(Size.SMALL);
    }

    public static Icon delete(Size size) {
        switch (size) {
            case SMALL:
                return new Icon(IconStyle.DELETE);
            default:
                return new Icon(IconStyle.DELETE.name() + " " + size.name());
                // TODO do we need this icon in other sizes?
        }
    }

    public static Icon disclosure() {
        return new Icon(IconStyle.DISCLOSURE);
    }

    public static Icon document() {
        return new Icon(IconStyle.DOCUMENT);
    }

    public static Icon documentRight() {
        return documentRight(Size.SMALL);
    }

    public static Icon documentRight(Size size) {
        return new Icon(IconStyle.DOCUMENT_RIGHT.name() + " " + size.name());
    }

    public static Icon down(Size size) {
        return new Icon(IconStyle.DOWN.name() + " " + size.name());
    }

    public static Icon download() {
        return download(Size.SMALL);
    }

    public static Icon download(Size size) {
        return new Icon(IconStyle.DOWNLOAD.name() + " " + size.name());
    }

    public static Icon edit() {
        return new Icon(IconStyle.EDIT);
    }

    public static Icon error() {
        return error(Size.SMALL);
    }

    public static Icon error24() {
        return error(Size.MEDIUM);
    }

    public static Icon error(Size size) {
        switch (size) {
            case SMALL:
                return new Icon(IconStyle.ERROR);
            case MEDIUM:
                return new Icon(IconStyle.ERROR24);
            default:
                return new Icon(IconStyle.ERROR.name() + " " + size.name());
                // TODO do we need this icon in other sizes?
        }
    }

    public static Icon expanded() {
        return new Icon(IconStyle.EXPANDED);
    }

    public static Icon forward() {
        return new Icon(IconStyle.FORWARD);
    }

    public static Icon forward2() {
        return new Icon(IconStyle.FORWARD2);
    }

    public static Icon filter() {
        return new Icon(IconStyle.FILTER);
    }

    public static Icon folderClosed() {
        return new Icon(IconStyle.FOLDER_CLOSED);
    }

    public static Icon folderOpen() {
        return new Icon(IconStyle.FOLDER_OPEN);
    }

    public static Icon information() {
        return information(Size.SMALL);
    }

    public static Icon information24() {
        return information(Size.MEDIUM);
    }

    public static Icon information(Size size) {
        switch (size) {
            case SMALL:
                return new Icon(IconStyle.INFORMATION);
            case MEDIUM:
                return new Icon(IconStyle.INFORMATION24);
            default:
                return new Icon(IconStyle.INFORMATION.name() + " " + size.name());
                // TODO do we need this icon in other sizes?
        }
    }

    public static Icon logout() {
        return new Icon(IconStyle.LOGOUT);
    }

    public static Icon minus() {
        return new Icon(IconStyle.MINUS);
    }

    public static Icon paste() {
        return paste(Size.SMALL);
    }

    public static Icon paste(Size size) {
        switch (size) {
            case SMALL:
                return new Icon(IconStyle.PASTE);
            default:
                return new Icon(IconStyle.PASTE.name() + " " + size.name());
                // TODO do we need this icon in other sizes?
        }
    }

    public static Icon plus() {
        return new Icon(IconStyle.PLUS);
    }

    public static Icon popupClose() {
        return new Icon(IconStyle.POPUP_CLOSE);
    }

    public static Icon print() {
        return new Icon(IconStyle.PRINT);
    }

    public static Icon questionMark() {
        return new Icon(IconStyle.QUESTION_MARK);
    }

    public static Icon questionMarkBlue() {
        return new Icon(IconStyle.QUESTION_MARK_BLUE);
    }

    public static Icon questionMarkGray() {
        return new Icon(IconStyle.QUESTION_MARK_GRAY);
    }

    public static Icon questionMarkGreen() {
        return new Icon(IconStyle.QUESTION_MARK_GREEN);
    }

    public static Icon refresh() {
        return new Icon(IconStyle.REFRESH);
    }

    public static Icon remove() {
        return new Icon(IconStyle.REMOVE);
    }

    public static Icon save() {
        return new Icon(IconStyle.SAVE);
    }

    public static Icon search() {
        return new Icon(IconStyle.SEARCH);
    }

    public static Icon searchBoxClear() {
        return new Icon(IconStyle.SEARCH_BOX_CLEAR);
    }

    public static Icon searchBoxIcon() {
        return new Icon(IconStyle.SEARCH_BOX_ICON);
    }

    public static Icon settings() {
        return new Icon(IconStyle.SETTINGS);
    }

    public static Icon spinnerDown() {
        return new Icon(IconStyle.SPINNER_DOWN);
    }

    public static Icon spinnerUp() {
        return new Icon(IconStyle.SPINNER_UP);
    }

    public static Icon startButton() {
        return new Icon(IconStyle.START_BUTTON);
    }

    public static Icon state() {
        return new Icon(IconStyle.STATE);
    }

    public static Icon stateTransition() {
        return new Icon(IconStyle.STATE_TRANSITION);
    }

    public static Icon stateTransitionEngaged() {
        return new Icon(IconStyle.STATE_TRANSITION_ENGAGED);
    }

    public static Icon tabClose() {
        return new Icon(IconStyle.TAB_CLOSE);
    }

    public static Icon top(Size size) {
        return new Icon(IconStyle.TOP.name() + " " + size.name());
    }

    public static Icon transparent() {
        return new Icon(IconStyle.TRANSPARENT);
    }

    public static Icon trash() {
        return trash(Size.SMALL);
    }

    public static Icon trash(Size size) {
        return new Icon(IconStyle.TRASH.name() + " " + size.name());
    }

    public static Icon triangleRightBlue() {
        return new Icon(IconStyle.TRIANGLE_RIGHT_BLUE);
    }

    public static Icon triangleRightGray() {
        return new Icon(IconStyle.TRIANGLE_RIGHT_GRAY);
    }

    public static Icon triangleRightGreen() {
        return new Icon(IconStyle.TRIANGLE_RIGHT_GREEN);
    }

    public static Icon uncheck() {
        return new Icon(IconStyle.UNCHECK);
    }

    public static Icon up(Size size) {
        return new Icon(IconStyle.UP.name() + " " + size.name());
    }

    public static Icon warning() {
        return warning(Size.SMALL);
    }

    public static Icon warning24() {
        return warning(Size.MEDIUM);
    }

    public static Icon warning(Size size) {
        switch (size) {
            case SMALL:
                return new Icon(IconStyle.WARNING);
            case MEDIUM:
                return new Icon(IconStyle.WARNING24);
            default:
                return new Icon(IconStyle.WARNING.name() + " " + size.name());
                // TODO do we need this icon in other sizes?
        }
    }

    public static Icon windowClose() {
        return new Icon(IconStyle.WINDOW_CLOSE);
    }

    public static Icon windowMaximize() {
        return new Icon(IconStyle.WINDOW_MAXIMIZE);
    }

    public static Icon windowMinimize() {
        return new Icon(IconStyle.WINDOW_MINIMIZE);
    }

    public static Icon windowRestore() {
        return new Icon(IconStyle.WINDOW_RESTORE);
    }

    @Override
    public String toString() {
        return getStyle();
    }
}
