package com.ibm.tenx.ui.misc;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.app.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This module displays all {@link Color} definitions that 10X provides by name and shows the 
 * swatches in the UI.
 * 
 * @see Color
 */
public class ColorModule extends Module
{
  /**
   * Constructs the module.
   */
  public ColorModule()
  {
    this("Colors");
  }

  /**
   * Constructs the module.
   * 
   * @param title the title to display
   */
  public ColorModule(Object title)
  {
    super(title);
    // The module uses the edit icon.
    setIcon(IconDefinition.EDIT);
  }

  @Override
  protected Component createContent()
  {
    VerticalPanel content = new VerticalPanel(20);
    content.setFullWidth();
    
    HTML explanation = new HTML("10x includes color definitions for every color defined by "
        + "<strong>IBM Design Language</strong>.  Just reference them by name! (e.g. "
        + "<code>Color.BLUE6</code>, <code>Color.ORANGE1</code>, etc.)");
    content.add(explanation);

    // lookup and parse the color names
    Map<String, List<Color>> colorsByFamily = new HashMap<String, List<Color>>();
    List<String> familyNames = new ArrayList<String>();
    for (Color c : Color.getColors())
    {
      // These are compared by reference. The rgb-defined base colors are left out so that only the
      // numbered palette constants are grouped.
      if (c == Color.BLACK || c == Color.BLUE || c == Color.GREEN || c == Color.GRAY 
          || c == Color.DARK_GRAY || c == Color.RED || c == Color.YELLOW || c == Color.ORANGE 
          || c == Color.MAGENTA || c == Color.LIGHT_GRAY || c == Color.WHITE || c == Color.CYAN 
          || c == Color.PINK)
      {
        // skip the base definitions
        continue;
      }
      String family = c.getName();
      int numChars = family.length();
      // The family is the name up to its first digit. For example, "COOLGRAY10" gives "COOLGRAY",
      // which the label helper turns into "Coolgray" before it is renamed below.
      for (int i=0; i<numChars; i++)
      {
        if (Character.isDigit(family.charAt(i)))
        {
          family = family.substring(0, i);
          break;
        }
      }
      // The merge checks below depend on the exact label text produced here, such as "Coolgray"
      // and "Pink".
      family = StringUtil.createLabel(family).translate();
      // fix up the gray labels and merge related families into a single column
      if (family.equals("Coolgray"))
      {
        family = "Cool Gray";
      }
      else if (family.equals("Warmgray"))
      {
        family = "Warm Gray";
      }
      else if (family.equals("Pink") || family.equals("Purple"))
      {
        family = "Pink & Purple";
      }
      else if (family.equals("Red") || family.equals("Orange"))
      {
        family = "Red & Orange";
      }
      else if (family.equals("Blue") || family.equals("Teal"))
      {
        family = "Blue & Teal";
      }
      else if (family.equals("Green") || family.equals("Olive"))
      {
        family = "Green & Olive";
      }
      List<Color> colors = colorsByFamily.get(family);
      if (colors == null)
      {
        colors = new ArrayList<Color>();
        colorsByFamily.put(family, colors);
        // Each family is recorded once, the first time it is seen, so that it can be ordered
        // later.
        familyNames.add(family);
      }
      colors.add(c);
    }
    
    HorizontalPanel colorSwatches = new HorizontalPanel(10);
    colorSwatches.setWidth(Extent.AUTO);
    // this reorders the family names so that they will
    // be displayed in a specific order
    Collections.sort(familyNames);
    familyNames.remove("Blue & Teal");
    familyNames.remove("Warm Gray");
    int index = familyNames.indexOf("Cool Gray");
    familyNames.add(index + 1, "Warm Gray");
    familyNames.add(index + 2, "Blue & Teal");
    for (String family : familyNames)
    {
      VerticalPanel vp = new VerticalPanel(5);
      vp.setMinWidth(new Extent(135, ExtentType.PIXELS));
      
      Label heading = new Label(family);
      heading.setFont(new Font(Font.FontFamily.SANS_SERIF, 1, 20));
      heading.setWordWrap(false);
      vp.add(heading, CellLayoutData.north());

      // move the "10" colors to the end, so that they don't display in the middle of a graduated 
      // set of colors
      List<Color> colors = colorsByFamily.get(family);
      // Sorting by name places "10" right after "1" (BLACK1, BLACK10, BLACK2), so the 10 shade is
      // moved to the end of its list.
      if (colors.remove(Color.BLACK10))
      {
        colors.add(Color.BLACK10);
      }
      if (colors.remove(Color.COOLGRAY10))
      {
        colors.add(Color.COOLGRAY10);
      }
      if (colors.remove(Color.WARMGRAY10))
      {
        colors.add(Color.WARMGRAY10);
      }

      for (Color c : colorsByFamily.get(family))
      {
        vp.add(new ColorSwatch(c));
      }
      colorSwatches.add(vp, CellLayoutData.north());
    }
    content.add(colorSwatches, CellLayoutData.north());

    return content;
  }
  
  /**
   * A component that shows a color box with the name of the color and the text of the color 
   * superimposed over the box/background.
   */
  private static final class ColorSwatch extends VerticalPanel
  {
    private ColorSwatch(Color color)
    {
      setSimple();
      add(new Label(color.getColor()), CellLayoutData.centered());
      add(new Label(color.getName()), CellLayoutData.centered());
      setBackgroundColor(color);
      setWidth(Extent.FULL);
      setPadding(5, 0, 5, 0);
      // These are the lightest shades, which get black text. All other swatches use white text.
      if (color == Color.BLACK0 
          || color == Color.BLACK1 
          || color == Color.BLACK2
          || color == Color.COOLGRAY0 
          || color == Color.COOLGRAY1 
          || color == Color.COOLGRAY2
          || color == Color.WARMGRAY0 
          || color == Color.WARMGRAY1 
          || color == Color.WARMGRAY2)
      {
        setColor(Color.BLACK);
      }
      else
      {
        setColor(Color.WHITE);
      }
    }
  }
}
