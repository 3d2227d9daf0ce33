/*
 * Exposes the web service help page as a navigation module, offered both as a hyperlink menu item
 * and as a tree node with an icon. Both point at the context path plus "/svc/help", read from the
 * current web app context each time they are built. The module supplies only these link forms, not
 * inline content.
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

public class WebServiceHelpModule extends Module {

	public WebServiceHelpModule()
	{
		super(WebServiceMessages.HELP_TITLE);
	}
	
	@Override
	public MenuComponent createMenuComponent()
	{
		// Computed per call from the current context, so it is only valid while a web app context
		// is active; "/svc/help" ends in the same "help" suffix that WebServiceHelpPage strips.
		String url = WebAppContext.currentWebAppContext().getContextPath() + "/svc/help";
		return new HyperlinkMenuItem(getTitle(), url);
	}
	
    public TreeNode createTreeNodeComponent()
    {
    	String url = WebAppContext.currentWebAppContext().getContextPath() + "/svc/help";
    	StaticTreeNode tn = new StaticTreeNode(getTitle(), new Hyperlink(getTitle(), url));
    	tn.setDescriptiveIcon(new Icon(IconDefinition.API, null, Icon.Size.SMALL));
    	// The style is the literal "ModuleTreeNode", so this node is styled like other module tree
    	// nodes.
    	tn.addStyle(ModuleTreeNode.class.getSimpleName());
        return tn;
    }
    
	/**
	 * The module is reached only through its links, so asking it for content throws.
	 */
	protected Component createContent()
	{
		throw new UnsupportedOperationException();
	}
}
