/*
 * Models an application function as a node with a title, an optional identifier, one parent and an
 * ordered list of submodules. Tree nodes, menus and tab panels are built from modules, and
 * isGranted filters them against the current Context. getContent either creates content through
 * createContent or, for a content root with submodules, builds a tab panel of those submodules;
 * only stateful modules keep that content. setSecondaryContent and removeSecondaryContent swap the
 * displayed view and refresh the nearest ModuleTabPanel or Application ancestor. The constructor
 * reads Page.currentPage(), so a page must be current when a module is created.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.MenuComponent;
import com.ibm.tenx.ui.ModuleTabPanel;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.tree.TreeNode;
import com.ibm.tenx.ui.window.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an application function. Displayed as a tree item, menu item, and
 * tab item.
 */
public abstract class Module extends NonVisualComponent implements HasContent, Grantable {

  private Identifier _id;
  private List<Module> _submodules = new ArrayList<Module>();
  private Component _content;
  private Component _secondaryContent;
  private boolean _stateful;
  private boolean _contentRoot;
  private Module _parent;
  private boolean _showSubMenus = true;
  private boolean _displayTitleInSecondLevelBanner = true;
  private boolean _secondaryContentEnabled;
  private Component _selector;

  public Module(Object title) {
    this(title, null);
  }

  public Module(Object title, Identifier id) {
    _id = id;
    setTitle(title);

    // Turning on secondary content also makes the module stateful; see setSecondaryContentEnabled.
    if (Page.currentPage().getBehaviorDefaults().isSecondaryContentEnabled()) {
      setSecondaryContentEnabled(true);
    }

    // setTitle has already set a name from the title, and this step overwrites it with a name
    // built from the class name. Example: OrdersSubmodule becomes "orderssubmodule" and then
    // "orders", and ReportModule becomes "report". A class name with neither word keeps its full
    // lowercase simple name.
    String fragmentName = getClass().getSimpleName().toLowerCase();
    int index = fragmentName.indexOf("submodule");
    if (index != -1) {
      fragmentName = fragmentName.substring(0, index);
    } else {
      index = fragmentName.indexOf("module");
      if (index != -1) {
        fragmentName = fragmentName.substring(0, index);
      }
    }

    setName(fragmentName);

    // When the application uses the DRAWER top banner, module titles are hidden from the
    // second-level banner by default.
    if ((Page.currentPage() instanceof Application) && (Application.currentApplication().getTopBannerStyle() == TopBanner.Style.DRAWER)) {
      _displayTitleInSecondLevelBanner = false;
    }
  }

  /**
   * The name becomes the title turned into a lowercase Java identifier. A null title leaves the
   * name unchanged.
   */
  public void setTitle(Object title) {
    set(Property.TITLE, StringUtil.toString(title));
    if (getTitle() != null) {
      setName(StringUtil.createJavaIdentifier(getTitle(), false).toLowerCase());
    }
  }

  @Override
  public String getTitle() {
    return getString(Property.TITLE);
  }

  @Override
  public Component getTitleComponent() {
    return null;
  }

  public void setContentRoot(boolean contentRoot) {
    _contentRoot = contentRoot;
  }

  public boolean isContentRoot() {
    return _contentRoot;
  }

  public Identifier getIdentifier() {
    return _id;
  }

  /**
   * Clears the submodule list and the selector's tree children but leaves each submodule's _parent
   * set, so re-adding one of them later makes setParent throw.
   */
  @Override
  protected void removeAll() {
    _submodules.clear();

    if (getSelector() != null && getSelector() instanceof TreeNode) {
      ((TreeNode) getSelector()).removeAllNodes();
    }
  }

  /**
   * A module that is not granted is still stored as a submodule, but it gets no tree node. A tree
   * node is added only when this module's selector is a TreeNode.
   */
  public void add(Module module) {
    module.setParent(this);
    _submodules.add(module);

    if (getSelector() != null && getSelector() instanceof TreeNode) {
      if (module.isGranted()) {
        TreeNode tn = module.createTreeNodeComponent();
        ((TreeNode) getSelector()).add(tn);
      }
    }
  }

  /**
   * A module can be attached to a parent only once; a second add throws, even when the parent is
   * the same.
   */
  private void setParent(Module parent) {
    if (_parent != null) {
      throw new BaseRuntimeException("Attempt to set parent (" + parent + ") on a module that already has a parent (" + _parent + ")!");
    }
    _parent = parent;
  }

  @Override
  public Module getParent() {
    return _parent;
  }

  public List<Module> getSubmodules() {
    return _submodules;
  }

  public void setStateful(boolean stateful) {
    _stateful = stateful;
  }

  @Override
  public boolean isStateful() {
    return _stateful;
  }

  protected abstract Component createContent();

  /**
   * With lazilyCreate false, this returns only the cached primary content, which may be null, and
   * never the secondary content.
   */
  protected Component getContent(boolean lazilyCreate) {
    if (_content == null && lazilyCreate) {
      return getContent();
    }
    return _content;
  }

  /**
   * Secondary content comes first, then cached primary content, then newly created content. A
   * content root with submodules gets a tab panel that opens on its first submodule. Stateless
   * modules create new content on every call, and only the primary content is ever cached.
   */
  @Override
  public Component getContent() {
    Component content = _secondaryContent;
    if (content == null) {
      content = _content;
    }

    if (content == null) {
      if (!_submodules.isEmpty() && _contentRoot) {
        content = new ModuleWithSubmodulesContent(this, _submodules.get(0));
      } else {
        content = createContent();

        if (content instanceof Window) {
          throw new BaseRuntimeException("Content should not be a Window or Dialog.");
        }
      }

      content.setCreator(this);
    }

    if (_stateful && content != _secondaryContent) {
      _content = content;
    }

    return content;
  }

  public boolean isGranted() {
    return Context.currentContext().isGranted(this);
  }

  public TreeNode createTreeNodeComponent() {
    ModuleTreeNode node = new ModuleTreeNode(this);
    setSelector(node);
    return node;
  }

  public MenuComponent createMenuComponent() {
    if (_showSubMenus && getSubmodules().size() > 0) {
      return new ModuleMenu(this);
    } else {
      return new ModuleMenuItem(this);
    }
  }

  protected void setShowSubMenus(boolean showSubMenus) {
    _showSubMenus = showSubMenus;
  }

  protected void setDisplayTitleInSecondLevelBanner(boolean displayTitleInSecondLevelBanner) {
    _displayTitleInSecondLevelBanner = displayTitleInSecondLevelBanner;
  }

  public boolean shouldDisplayTitleInSecondLevelBanner() {
    return _displayTitleInSecondLevelBanner;
  }

  public SecondLevelBanner createSecondLevelBanner() {
    return new SecondLevelBanner(getTitle());
  }

  @Override
  public void setName(String name) {
    super.setName(name);
  }

  @Override
  public String getName() {
    return super.getName();
  }

  /**
   * Enabling forces the module to be stateful, while disabling leaves stateful as it was.
   */
  public void setSecondaryContentEnabled(boolean secondaryContentEnabled) {
    _secondaryContentEnabled = secondaryContentEnabled;

    if (secondaryContentEnabled) {
      setStateful(true);
    }
  }

  public boolean isSecondaryContentEnabled() {
    return _secondaryContentEnabled;
  }

  public Component getSecondaryContent() {
    return _secondaryContent;
  }

  public boolean isSecondaryContentActive() {
    return isSecondaryContentEnabled() && getSecondaryContent() != null;
  }

  /**
   * The parent is read from the primary content before the switch, so the refresh replaces the
   * view inside the container that shows it now.
   */
  public void setSecondaryContent(Component secondaryContent) {
    if (!_secondaryContentEnabled) {
      throw new BaseRuntimeException("Secondary content has not been enabled!");
    }
    if (!_stateful) {
      throw new BaseRuntimeException("Secondary content cannot be assigned to a stateless module!");
    }
    if (_content == null) {
      throw new BaseRuntimeException("Secondary content cannot be assigned to a module that has not yet been initialized!");
    }
    Component parent = _content.getParent();
    _secondaryContent = secondaryContent;
    _secondaryContent.setCreator(this);
    refreshContent(parent);
  }

  /**
   * Walks up the ancestors, and the first ModuleTabPanel or Application found wins. If neither is
   * found, nothing is refreshed.
   */
  protected void refreshContent(Component parent) {
    while (parent != null) {
      if (parent instanceof ModuleTabPanel) {
        ((ModuleTabPanel) parent).refreshContent(this);
        break;
      } else if (parent instanceof Application) {
        ((Application) parent).setCenterContent(getContent(), getName());
        break;
      }
      parent = parent.getParent();
    }
  }

  public void removeSecondaryContent() {
    if (_secondaryContent == null) {
      throw new BaseRuntimeException("No secondary content to remove!");
    }
    if (_content == null) {
      throw new BaseRuntimeException("Content is null!");
    }

    // The parent is taken from the secondary content because that is the view currently shown.
    Component parent = _secondaryContent.getParent();
    _secondaryContent = null;
    refreshContent(parent);
  }

  public void setSelector(Component c) {
    _selector = c;
  }

  public Component getSelector() {
    return _selector;
  }

  public void setIcon(Icon icon) {
    set(Property.ICON, icon);
  }

  public Icon getIcon() {
    return (Icon) get(Property.ICON);
  }

  public void setSelectedIcon(Icon icon) {
    set(Property.ALTERNATE_ICON, icon);
  }

  public Icon getSelectedIcon() {
    return (Icon) get(Property.ALTERNATE_ICON);
  }

  public void setActiveIcon(Icon icon) {
    set(Property.ALTERNATE_ICON2, icon);
  }

  public Icon getActiveIcon() {
    return (Icon) get(Property.ALTERNATE_ICON2);
  }

  /**
   * Creates three medium variants: a plain icon, an active icon in the style defaults' secondary
   * colour, and a white icon for the selected state.
   */
  public void setIcon(IconDefinition iconDefn) {
    setIcon(new Icon(iconDefn, Icon.Size.MEDIUM));
    setActiveIcon(new Icon(iconDefn, Page.currentPage().getStyleDefaults().getSecondaryIconColor(), Icon.Size.MEDIUM));
    setSelectedIcon(new Icon(iconDefn, Color.WHITE, Icon.Size.MEDIUM));
  }

  public void select() {
    Application.currentApplication().selectModule(this);
  }

  public String toString() {
    return getTitle();
  }
}
