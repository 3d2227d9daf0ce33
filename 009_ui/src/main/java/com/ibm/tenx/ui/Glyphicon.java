/*
 * Names one glyph of an icon font and gives the character that draws it. The nested Glyphicons
 * enum fixes each glyph's character once, through its constructor. A Glyphicon instance wraps a
 * single constant, forwarding getCode to it and reporting the constant's identifier through
 * getName. It holds no other state, so clone simply builds a new wrapper around the same constant.
 */
package com.ibm.tenx.ui;

import java.io.Serializable;

/***
 * This represents a glyphicon, a character of an icon font.
 */
public class Glyphicon implements Serializable {
    /**
     * The available glyphs and their character codes in the icon font.
     */
    public enum Glyphicons {
        /**
         * Declaration order does not follow character order, so neither ordinal() nor position in
         * values() tells a glyph's character; always read it through getCode.
         */
        ANALYZE('\uE658'),
        CATEGORY_SELECT('\uE659'),
        DATE_PICKER('\uE65A'),
        GALLERY('\uE65B'),
        LOCKED('\uE65C'),
        UNLOCKED('\uE66D'),
        PREFS('\uE65D'),
        PREVIEW('\uE65E'),
        CIRCLE('\uE660'),
        CIRCLE_EMPTY('\uE661'),
        DIAMOND('\uE662'),
        DIAMOND_EMPTY('\uE663'),
        PENTAGON('\uE664'),
        PENTAGON_EMPTY('\uE665'),
        SQUARE('\uE666'),
        SQUARE_EMPTY('\uE667'),
        TRIANGLE('\uE668'),
        TRIANGLE_EMPTY('\uE669'),
        SHAPES('\uE66A'),
        SNAPSHOT_SELECT('\uE66B'),
        SUB_SELECT('\uE66C'),
        VIEW_FULL('\uE66E'),
        VIEW_SPLIT('\uE66F'),
        VIEW_THUMB('\uE670'),
        ZOOM_IN('\uE671'),
        ZOOM_OUT('\uE674'),
        ZOOM_MORE('\uE673'),
        ZOOM_LESS('\uE672'),
        VIEW_TREE('\uE900'),
        VIEW_LIST('\uE901'),
        FORUM('\uE902'),
        PAYMENT_CREDITCARD('\uE903'),
        CHEVRON_DOWN_DOUBLE('\uE800'),
        CHEVRON_UP_DOUBLE('\uE801'),
        AND('\uE65F'),
        OR('\uE675'),
        BLANK('\uE69A'),
        GEAR('\uE69B'),
        STAR_EMPTY('\uE656'),
        STAR('\uE657'),
        WORLD('\uE653'),
        PEOPLE_ONE_ADD('\uE654'),
        PEOPLE_GROUP('\uE655'),
        PEOPLE_TWO('\uE652'),
        HISTORY('\uE64F'),
        ARROW_RIGHT('\uE64B'),
        ARROW_LEFT('\uE64C'),
        ARROW_UP('\uE64D'),
        ARROW_DOWN('\uE64E'),
        IMPORT('\uE650'),
        ERROR_SIGN('\uE651'),
        FAST_FORWARD('\uE603'),
        FAST_BACKWARD('\uE646'),
        TRIANGLE_RIGHT('\uE647'),
        TRIANGLE_LEFT('\uE648'),
        CHEVRON_LEFT_DOUBLE('\uE649'),
        CHEVRON_RIGHT_DOUBLE('\uE64A'),
        RESIZE('\uE645'),
        OPTION_HORIZONTAL('\uE643'),
        OPTION_VERTICAL('\uE644'),
        FILTER_CLEAR('\uE63D'),
        SHARE('\uE63E'),
        TRASH('\uE63F'),
        DOC_PROPERTIES('\uE640'),
        DOC_NEW('\uE641'),
        DOC_ADD('\uE642'),
        REFRESH('\uE63C'),
        GRIP_VERTICAL('\uE63B'),
        CALC_DIVIDE('\uE635'),
        CALC_EQUAL('\uE636'),
        CALC_MINUS('\uE637'),
        CALC_MULTIPLY('\uE638'),
        CALC_DELETE('\uE639'),
        CALC_PLUS('\uE63A'),
        FILE_CSV('\uE62F'),
        FILE_EXCEL('\uE630'),
        EXPORT('\uE631'),
        FILE_PDF('\uE632'),
        FILE_PNG('\uE633'),
        LIGHTBULB('\uE61A'),
        TOOLS_FILL('\uE61B'),
        TOOLS('\uE61C'),
        GEARS_FILL('\uE61D'),
        GEARS('\uE61E'),
        RESIZE_FULL('\uE61F'),
        RESIZE_SMALL('\uE620'),
        MENU_HAMBURGER('\uE600'),
        PLUS('\uE605'),
        CALENDAR('\uE601'),
        CALENDAR_SCHEDULE('\uE60A'),
        REMOVE('\uE604'),
        ENVELOPE('\uE608'),
        ENVELOPE_FILL('\uE60B'),
        FILE('\uE602'),
        CHEVRON_UP('\uE60D'),
        CHEVRON_RIGHT('\uE60E'),
        CHEVRON_LEFT('\uE60F'),
        CHEVRON_DOWN('\uE610'),
        STATS('\uE611'),
        COPY('\uE613'),
        PROPERTY('\uE609'),
        PASTE('\uE614'),
        PUSHPIN('\uE616'),
        USER('\uE612'),
        SAVE('\uE607'),
        SAVE_AS('\uE606'),
        SEARCH('\uE619'),
        INFO_CIRCLE('\uE621'),
        INFO_FILL('\uE625'),
        QUESTION_CIRCLE('\uE626'),
        QUESTION_SIGN('\uE627'),
        OK_CIRCLE('\uE615'),
        WARNING_SIGN('\uE617'),
        ERROR_CIRCLE('\uE618'),
        FILTER('\uE628'),
        FILTER_FILL('\uE629'),
        CHEVRON_UP_DOWN('\uE62A'),
        TAG('\uE62B'),
        FOLDER_OPEN('\uE60C'),
        FOLDER_CLOSE('\uE62C'),
        FOLDER_OPEN_FILL('\uE62D'),
        OK('\uE62E'),
        EDIT('\uE634'),
        COMPONENTS('\uE622'), CONTRIBUTION('\uE623'), VERSIONING('\uE624');

        /**
         * Set once per constant by the enum constructor, so a glyph's character never changes at
         * run time.
         */
        private final char _code;

        Glyphicons(char value) {
            _code = value;
        }

        public char getCode() {
            return _code;
        }
    }

    /**
     * The only state; Java serializes an enum field by its constant name, so renaming a constant
     * prevents reading streams written under the old name.
     */
    private Glyphicons _glyphicon;

    /**
     * Creates a glyphicon
     * 
     * @param glyphicon
     *            the glyph which should be displayed.
     */
    public Glyphicon(Glyphicons glyphicon) {
        // There is no null check, so a null argument is stored and later makes getCode and getName
        // throw NullPointerException.
        _glyphicon = glyphicon;
    }

    /***
     * Get char representing the glyphicon
     */
    public char getCode() {
        return _glyphicon.getCode();
    }

    public String getName() {
        // Returns the enum identifier, e.g. SAVE_AS for Glyphicons.SAVE_AS, not a display label.
        return _glyphicon.name();
    }

    @Override
    public Glyphicon clone() {
        // Builds a fresh wrapper instead of calling Object.clone, so the class needs no Cloneable;
        // both objects share the same enum constant.
        return new Glyphicon(_glyphicon);
    }

}
