/*
 * Builds icons from a style name. Each static factory passes one MobileIconStyle constant, whose
 * name() becomes the icon's style. The String constructor accepts any other style name directly.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Icon;

public class MobileIcon extends Icon
{

  /**
   * Uses the enum constant's name() as the style string, so renaming a constant changes the style
   * the icon carries.
   */
  public MobileIcon(MobileIconStyle style)
  {
    this(style.name());
  }

  public MobileIcon(String style)
  {
    super(style);
  }

  public static MobileIcon add()
  {
    return new MobileIcon(MobileIconStyle.ADD);
  }

  public static MobileIcon downloads()
  {
    return new MobileIcon(MobileIconStyle.DOWNLOADS);
  }

  public static MobileIcon home()
  {
    return new MobileIcon(MobileIconStyle.HOME);
  }

  public static MobileIcon ibmLogoDark()
  {
    return new MobileIcon(MobileIconStyle.IBM_LOGO_DARK);
  }

  public static MobileIcon ibmLogoLight()
  {
    return new MobileIcon(MobileIconStyle.IBM_LOGO_LIGHT);
  }

  public static MobileIcon menu()
  {
    return new MobileIcon(MobileIconStyle.MENU);
  }

  public static MobileIcon more()
  {
    return new MobileIcon(MobileIconStyle.MORE);
  }

  public static MobileIcon search()
  {
    return new MobileIcon(MobileIconStyle.SEARCH);
  }

}
