/*
 * Builds an icon gallery screen: a keyword filter, a color picker with a matching text box, a size
 * choice, a read-only sample-code editor, and two tabs of icon tiles. Every input widget registers
 * the module as its value listener, and onValueChanged routes each event by its source. A search
 * change rebuilds the selected tab's tiles. A color or size change updates the existing tiles in
 * place, and then the sample code is regenerated. The inner tab classes read _size, _search and
 * _customColor directly and write _codeEditor, so those controls must exist before any tab builds
 * its content.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.AceCodeEditor;
import com.ibm.tenx.ui.Border;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.ColorPicker;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Glyphicon.Glyphicons;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Icon.Size;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.RadioButtonPanel;
import com.ibm.tenx.ui.RadioButtonPanel.RadioButtonLayout;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;

/**
 * Module showing the available icons, which can be colored and sized at runtime.
 */
public class IconModule extends Module implements ValueListener
{
  /**
   * The keyword filter; each tab lowercases it and keeps only icons whose name contains it, and a
   * null value means no filter.
   */
  private TextBox _search;
  private ColorPicker _picker;
  /**
   * Holds the color string that is actually applied; picker changes are copied in here, so both
   * color inputs end up in this one field.
   */
  private TextBox _customColor;
  private RadioButtonGroup<Size> _size;
  /**
   * Shared by both tabs; its text comes from whichever tab last called updateSampleCode.
   */
  private AceCodeEditor _codeEditor;

  private TabPanel _tabPanel;
  /**
   * Reassigned to the selected tab on every value event, so it is not fixed to the first tab.
   */
  private IconTab _iconTab;

  public IconModule()
  {
    this("Icons");
  }

  public IconModule(Object title)
  {
    super(title);
    setIcon(IconDefinition.BEE);
    setStateful(true);
  }

  @Override
  protected Component createContent()
  {
    VerticalPanel content = new VerticalPanel();
    content.setSimple();

    HorizontalPanel hp = new HorizontalPanel();
    hp.setSimple();
    hp.setFullWidth();

    String explanation = "10x includes the complete portfolio of <strong>IBM Design Language</strong> icons based on Scalable Vector " +
        "Graphics (SVG).  By using SVG, icons can be dynamically colorized and sized at runtime!  You can also configure the default color" +
        " used for all icons via <code>Page.getStyleDefaults().setPrimaryIconColor(someColor)</code>.";
    HTML h = new HTML(explanation);
    h.setPaddingRight(50);
    hp.add(h, CellLayoutData.northwest());
    hp.setWidth(h, Extent.pct(80));

    _search = new TextBox();
    _search.setLabel("Search by keyword");
    _search.setPlaceholder("Search by keyword");
    _search.addValueListener(this);
    hp.add(_search, CellLayoutData.northeast());
    hp.setWidth(_search, Extent.pct(20));

    content.add(hp);

    hp = new HorizontalPanel();
    hp.setSimple();
    hp.setFullWidth();
    hp.setPadding(20);

    VerticalPanel vp = new VerticalPanel();
    vp.add(new Heading("1. Choose a Color", 1));

    _picker = new ColorPicker(10, true);
    _picker.setMarginTop(10);
    // Starting from the page's primary icon color makes the picker's default match the icons'
    // default color.
    _picker.setValue(Page.currentPage().getStyleDefaults().getPrimaryIconColor());
    _picker.addValueListener(this);
    vp.add(_picker);

    _customColor = new TextBox();
    _customColor.setLabel(vp.getId());
    // Seeding the text box gives refresh a color string to parse the first time the tiles are
    // built.
    _customColor.setValue(_picker.getValue().getColor());
    _customColor.setPlaceholder(_picker.getValue().getColor());
    _customColor.addValueListener(this);
    vp.add(_customColor);
    hp.add(vp, CellLayoutData.northwest());
    hp.setWidth(vp, Extent.PCT25);

    vp = new VerticalPanel();
    vp.add(new Heading("2. Choose a Size", 1));
    _size = new RadioButtonGroup<Size>();
    // The tabs call name() on this value when they write sample code, so the group needs a
    // non-null default.
    _size.setValue(Size.SMALL);
    _size.addValueListener(this);
    RadioButtonPanel sizes = new RadioButtonPanel(RadioButtonLayout.VERTICAL, "Icon Size");
    sizes.setMarginTop(10);
    sizes.add(new RadioButton<Size>(_size, Size.SMALL, "Small"));
    sizes.add(new RadioButton<Size>(_size, Size.MEDIUM, "Medium"));
    sizes.add(new RadioButton<Size>(_size, Size.LARGE, "Large"));
    sizes.add(new RadioButton<Size>(_size, Size.EXTRA_LARGE, "Extra Large"));
    for (RadioButton<?> rb : sizes.getRadioButtons())
    {
      rb.removeStyle(Style.TEXT_ONLY);
    }
    vp.add(sizes);
    hp.add(vp, CellLayoutData.north());
    hp.setWidth(vp, Extent.PCT25);

    vp = new VerticalPanel();
    vp.add(new Heading("3. Enjoy", 1));
    _codeEditor = new AceCodeEditor();
    _codeEditor.setMarginTop(10);
    _codeEditor.setHeight(150);
    _codeEditor.setWidth(520);
    vp.add(_codeEditor);
    hp.add(vp, CellLayoutData.northeast());
    hp.setWidth(vp, Extent.PCT50);

    content.add(hp);

    // The tabs are created after the controls because their refresh and updateSampleCode read
    // _size, _search and _customColor.
    _tabPanel = new TabPanel();
    _tabPanel.setFullWidth();
    _tabPanel.setHeight(500);
    // Only the first tab is kept in the field; the second is reached through getSelectedTab.
    _iconTab = new IdlIconTab();
    _tabPanel.add(_iconTab);
    IconTab iconTab = new PeretzIconTab();
    _tabPanel.add(iconTab);

    content.add(_tabPanel);

    return content;
  }

  @Override
  public void onValueChanged(ValueEvent e)
  {
    // The cast expects every tab added to _tabPanel to be an IconTab.
    _iconTab = (IconTab) _tabPanel.getSelectedTab();
    if (e.getSource() == _search)
    {
      // refresh filters, rebuilds the tiles and regenerates the sample code itself, so the method
      // returns early here.
      _iconTab.refresh();
      return;
    }
    if (e.getSource() == _picker)
    {
      // The picker value is mirrored into _customColor so that the next branch reads the color
      // from one place for both sources.
      _customColor.setValue(_picker.getValue().getColor());
    }

    // When nothing matches the search, the grid is empty and there are no tiles to update.
    if (_iconTab.getIcons().getComponentCount() > 0)
    {
      if ((e.getSource() == _picker) || (e.getSource() == _customColor))
      {
        // Tiles are recolored in place rather than rebuilt: picking a color writes its string into
        // _customColor, and that string is parsed once here and applied to each tile's icon.
        Color color = new Color(_customColor.getValue());
        for (Component c : _iconTab.getIcons().getComponents())
        {
          ((IconPanel) c).getIcon().setColor(color);
        }
      }
      else if (e.getSource() == _size)
      {
        // As with color, the new size is applied to each existing tile without rebuilding the
        // grid.
        Size size = _size.getValue();
        for (Component c : _iconTab.getIcons().getComponents())
        {
          ((IconPanel) c).getIcon().setSize(size);
        }
      }
    }
    // Reached for every source except search, which already updated the sample code inside
    // refresh.
    _iconTab.updateSampleCode();
  }

  /**
   * A bordered tile with the icon at component index 0 and its name label below it. getIcon
   * depends on the icon being added first.
   */
  private static final class IconPanel extends VerticalPanel
  {
    private IconPanel(IconDefinition iconDefn, Color color, Size size)
    {
      super(5);
      setSimple();
      setMargin(10);
      setPadding(10);
      setBorder(new Border(BorderStyle.SOLID, 1, new Color("#ccc")));

      Icon icon = new Icon(iconDefn, color, size);
      add(icon, CellLayoutData.centered());
      add(new Label(iconDefn.getName()), CellLayoutData.centered());
    }

    private IconPanel(Glyphicon glyphicon, Color color, Size size)
    {
      super(5);
      setSimple();
      setMargin(10);
      setPadding(10);
      setBorder(new Border(BorderStyle.SOLID, 1, new Color("#ccc")));

      Icon icon = new Icon(glyphicon, color, size);
      add(icon, CellLayoutData.centered());
      add(new Label(glyphicon.getName()), CellLayoutData.centered());
    }

    private Icon getIcon()
    {
      return (Icon) getComponent(0);
    }
  }

  /**
   * Common shell for a tab of tiles. Subclasses fill _icons in refresh and write their own sample
   * code into the shared editor.
   */
  private abstract class IconTab extends Tab
  {
    private FlowPanel _icons;

    public FlowPanel getIcons()
    {
      return _icons;
    }

    protected IconTab(Object title)
    {
      super(title);
    }

    @Override
    protected Component createContent()
    {
      VerticalPanel content = new VerticalPanel();

      // allow the icons panel to fill its parent
      _icons = new FlowPanel();
      _icons.setFullHeight();
      content.add(_icons);

      // This call must come after _icons is created, because refresh clears and fills that panel.
      refresh();
      return content;
    }

    protected abstract void refresh();

    protected abstract void updateSampleCode();
  }
  
  private class IdlIconTab extends IconTab
  {
    protected IdlIconTab()
    {
      super("IDL Icons");
    }

    @Override
    protected void refresh()
    {
      FlowPanel icons = getIcons();
      // Each refresh starts from an empty panel, so tiles never pile up across searches.
      icons.removeAll();

      Size size = _size.getValue();
      String search = _search.getValue();
      // An empty search string keeps every icon, since indexOf of an empty string returns 0.
      if (search != null)
      {
        search = search.toLowerCase();
      }
      // One Color instance is parsed from the text box and shared by all tiles built in this pass.
      Color color = new Color(_customColor.getValue());

      for (IconDefinition iconDefn : IconDefinition.getDefinitions())
      {
        if (search != null)
        {
          // Case-insensitive substring match: a search for "key" keeps any definition whose name
          // contains KEY.
          if (iconDefn.getName().toLowerCase().indexOf(search) == -1)
          {
            continue;
          }
        }
        icons.add(new IconPanel(iconDefn, color, size));
      }

      updateSampleCode();
    }

    @Override
    protected void updateSampleCode()
    {
      // The sample always shows one fixed icon, whatever the grid currently shows.
      String iconName = "ACCESS_PASSWORD_KEY";
      
      String color = _customColor.getValue();
      if (color == null)
      {
        // With no color text, the sample falls back to the desktop style sheet's primary icon
        // color.
        color = StyleSheet.ResourceStyleSheet.desktop().getDefaults().getPrimaryIconColor().getColor();
      }
      String size = "Size." + _size.getValue().name();
      StringBuffer code = new StringBuffer();
      code.append("// configure a module's icon (in the primary color)\n");
      code.append("module.setIcon(IconDefinition." + iconName + ");\n");
      code.append("\n");
      code.append("// add an icon with a specific size\n");
      code.append("add(new Icon(IconDefinition." + iconName + ",\n    " + size + "));\n");
      code.append("\n");
      code.append("// add an icon with a specific size & color\n");
      
      // A color string equal to a named Color constant becomes "Color.<name>". Any other value,
      // for example "#123456", falls through to the new Color("...") form below.
      for (Color c : Color.getColors())
      {
        if (c.getColor().equals(color))
        {
          color = "Color." + c.getName();
          break;
        }
      }
      // The "Color" prefix is how a substituted constant is told apart from a raw color string.
      if (!color.startsWith("Color"))
      {
        color ="new Color(\"" + color + "\")";
      }
      
      code.append("new Icon(IconDefinition." + iconName + ",\n    " + color + ", " + size + ");");
      
      _codeEditor.setValue(code.toString());
      // The editor is made read-only so the generated sample cannot be edited.
      _codeEditor.setReadOnly(true);
    }
  }
  
  private class PeretzIconTab extends IconTab
  {
    protected PeretzIconTab()
    {
      super("Marlow Icons");
    }

    @Override
    protected void refresh()
    {
      FlowPanel icons = getIcons();
      icons.removeAll();

      Size size = _size.getValue();
      String search = _search.getValue();
      if (search != null)
      {
        search = search.toLowerCase();
      }
      Color color = new Color(_customColor.getValue());

      // The filter matches the enum constant's name, not any display label.
      for (Glyphicons g : Glyphicons.values())
      {
        if (search != null)
        {
          if (g.name().toLowerCase().indexOf(search) == -1)
          {
            continue;
          }
        }
        icons.add(new IconPanel(new Glyphicon(g), color, size));
      }

      updateSampleCode();
    }
    
    @Override
    protected void updateSampleCode()
    {
      String iconName = null;
      
      // As in the other tab, the sample uses one fixed icon name.
      iconName = "ANALYZE";
      
      String color = _customColor.getValue();
      if (color == null)
      {
        color = StyleSheet.ResourceStyleSheet.desktop().getDefaults().getPrimaryIconColor().getColor();
      }
      String size = "Size." + _size.getValue().name();
      StringBuffer code = new StringBuffer();
      code.append("// configure a module's icon (in the primary color)\n");
      code.append("module.setIcon(new Icon(new Glyphicon(Glyphicons." + iconName + ")));\n");
      code.append("\n");
      code.append("// add an icon with a specific size\n");
      // This sample passes null for the color so only the size is explicit, matching the comment
      // written above it.
      code.append("add(new Icon(new Glyphicon(Glyphicons." + iconName + "),\n    null, " + size + "));\n");
      code.append("\n");
      code.append("// add an icon with a specific size & color\n");
      
      for (Color c : Color.getColors())
      {
        if (c.getColor().equals(color))
        {
          color = "Color." + c.getName();
          break;
        }
      }
      // Same constant-or-literal choice as in the other tab's sample code.
      if (!color.startsWith("Color"))
      {
        color ="new Color(\"" + color + "\")";
      }
      
      code.append("new Icon(new Glyphicon(Glyphicons." + iconName + "),\n    " + color + ", " + size + ");");
      
      _codeEditor.setValue(code.toString());
      _codeEditor.setReadOnly(true);
    }
  }
}
