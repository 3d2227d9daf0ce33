/*
 * Holds string key constants in one place, each valued with its camel-case key text; the private
 * constructor stops other classes from creating instances, so callers use only the static fields.
 */
package com.ibm.tenx.ui.gwt.shared.property;

/**
 * Miscellaneous properties identified by string constants.
 */
@SuppressWarnings("javadoc")
public class MiscellaneousProperties
{
  public static final String AUTO_CAPITALIZE = "autoCapitalize";

  public static final String AUTO_COMPLETE = "autoComplete";

  public static final String AUTO_CORRECT = "autoCorrect";

  public static final String AUTO_RUN = "autoRun";

  public static final String DISPLAY_INDENT_GUIDES = "displayIndentGuides";

  public static final String DRAW_SHADOWS = "drawShadows";

  public static final String DRAW_SOURCE_TERMINAL = "drawSourceTerminal";

  public static final String DRAW_TARGET_TERMINAL = "drawTargetTerminal";

  /**
   * The stored key is the full camel-case phrase, so any code that looks this setting up must
   * match the string exactly.
   */
  public static final String FIRE_VALUE_CHANGED_ON_FOCUS_LOST_IF_NULL = "fireValueChangedOnFocusLostIfNull";

  public static final String IS_DIALOG = "isDialog";

  public static final String MODE = "mode";

  /**
   * The value is shortened to "monthNavEnabled" and does not follow the constant name word for
   * word, so match the string, not the name.
   */
  public static final String MONTH_NAVIGATION_ENABLED = "monthNavEnabled";

  public static final String POPUP_RELATIVE_TO = "popupRelativeTo";

  public static final String REPLACE_TABS_WITH_SPACES = "replaceTabsWithSpaces";

  public static final String RIGHT_ANGLE_TERMINALS = "rightAngleTerminals";

  public static final String ROOT = "root";

  public static final String SCALE = "scale";

  public static final String SELECTED_TEXT = "selectedText";

  public static final String SELECTION_SENSITIVITY = "selectionSensitivity";

  public static final String SHOW_PRINT_MARGIN = "showPrintMargin";

  public static final String SOURCE_TERMINAL_OVERLAP = "sourceTerminalOverlap";

  public static final String SOURCE_TERMINAL_SIDE = "sourceTerminalSide";

  public static final String TAB_SIZE = "tabSize";

  public static final String TARGET_TERMINAL_OVERLAP = "targetTerminalOverlap";

  public static final String TARGET_TERMINAL_SIDE = "targetTerminalSide";

  public static final String THEME = "theme";

  public static final String TIME_ZONE_OFFSET = "timeZoneOffset";

  public static final String TRANSLATE_X = "translateX";

  public static final String TRANSLATE_Y = "translateY";

  public static final String WINDOW_PARTNER = "windowPartner";

  /**
   * The value is shortened to "yearNavEnabled", in the same way as the month constant, so code
   * must use this exact text.
   */
  public static final String YEAR_NAVIGATION_ENABLED = "yearNavEnabled";

  /* Don't instantiate */
  private MiscellaneousProperties()
  {
    // The body is an empty statement; all that matters is that the constructor is private.
    ;
  }
}
