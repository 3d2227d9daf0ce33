/*
 * Describes an applet embed. Code, codebase, archive, name, id and alt text are stored as string
 * attributes, and parameters as name/value entries under PARAMETERS. Width and height accept only
 * pixel extents.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;

public class Applet extends Component {
  public Applet(String code, int width, int height) {
    setCode(code);
    setWidth(width);
    setHeight(height);
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.APPLET;
  }

  @Override
  public void setName(String name) {
    // Name is kept as the "name" attribute, like the other applet settings, instead of using the
    // base component's name.
    setAttribute("name", name);
  }

  @Override
  public String getName() {
    return getAttribute("name");
  }

  public void setAppletId(String id) {
    setAttribute("id", id);
  }

  public String getAppletId() {
    return getAttribute("id");
  }

  public void setCode(String code) {
    setAttribute("code", code);
  }

  public String getCode() {
    return getAttribute("code");
  }

  public void setCodeBase(String codebase) {
    setAttribute("codebase", codebase);
  }

  public String getCodeBase() {
    return getAttribute("codebase");
  }

  public void setArchive(String archive) {
    setAttribute("archive", archive);
  }

  public void setAlternativeText(Object alt) {
    // The alternative text is converted to a string before it is stored.
    setAttribute("alt", StringUtil.toString(alt));
  }

  public String getAlternativeText() {
    return getAttribute("alt");
  }

  @Override
  public void setWidth(Extent width) {
    // Widths of any other type, such as percent, are dropped without error and the current width
    // stays.
    if (width.getType() == ExtentType.PIXELS) {
      super.setWidth(width);
    }
  }

  @Override
  public void setHeight(Extent height) {
    // Height follows the same pixel-only rule as width.
    if (height.getType() == ExtentType.PIXELS) {
      super.setHeight(height);
    }
  }

  public void addParameter(String name, String value) {
    // Each call adds one name/value entry to the PARAMETERS property.
    putElement(Property.PARAMETERS, name, value);
  }
}
