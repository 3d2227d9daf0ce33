/*
 * Navigation module that adds an API reference hyperlink to the application's module tree and
 * menu, instead of contributing content of its own.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.HyperlinkMenuItem;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.MenuComponent;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.app.ModuleTreeNode;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.tree.StaticTreeNode;
import com.ibm.tenx.ui.tree.TreeNode;

/**
 * Links to the built-in Web Service API reference.
 */
public class ApiReferenceModule extends Module {

  private final String _url;

  public ApiReferenceModule(String url) {
    super(WebServiceMessages.API_REFERENCE);
    _url = url;
  }

  /**
   * The default target is the current servlet URL path followed by "doc", so a path of "/app/"
   * gives "/app/doc". A current web app context must exist when this constructor runs.
   */
  public ApiReferenceModule() {
    this(WebAppContext.currentWebAppContext().getServletURL().getPath() + "doc");
  }

  @Override
  public TreeNode createTreeNodeComponent() {
    // The tree node and the menu item both point at the same _url.
    StaticTreeNode tn = new StaticTreeNode(getTitle(), new Hyperlink(getTitle(), _url));
    tn.setDescriptiveIcon(new Icon(IconDefinition.API, null, Icon.Size.SMALL));
    tn.addStyle(ModuleTreeNode.class.getSimpleName());
    return tn;
  }

  @Override
  public MenuComponent createMenuComponent() {
    return new HyperlinkMenuItem(getTitle(), _url);
  }

  @Override
  protected Component createContent() {
    // The module is reached only through its hyperlink, so asking it for content throws.
    throw new UnsupportedOperationException();
  }
}
