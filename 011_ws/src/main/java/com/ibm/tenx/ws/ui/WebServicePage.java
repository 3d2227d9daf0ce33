/*
 * Base class for the web service documentation pages. The constructor only sets page defaults and
 * styles; init() later assembles a dock with the banner on top and the subclass's
 * getCenterContent() in the center. The banner holds two menu bars: a modules bar with an optional
 * interactive console link and an API reference link, and a help bar with the help module link and
 * an About item. Subclasses supply the center content and the message that marks their own banner
 * item selected.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.HyperlinkMenuItem;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Menu;
import com.ibm.tenx.ui.MenuBar;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.app.BannerSeparator;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.app.TopBanner;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

import java.util.ArrayList;
import java.util.List;

public abstract class WebServicePage extends Page
{
	public WebServicePage()
	{
		super(AppMessages.WEB_SERVICE_BROWSER, false);
		
		// Tables on these pages keep a fixed column order.
		getBehaviorDefaults().setTableColumnsDraggable(false);
		
		// Adds the concrete subclass's simple name, such as "WebServiceHelpPage", as a style so
		// each page can be targeted by the style sheet.
		this.addStyle(getClass().getSimpleName());
        this.addStyleSheet(StyleSheet.WEB_SERVICES_DOCUMENTATION);
	}
	
	/**
	 * Call this after construction and after any title is set: the banner reads getTitle() and the
	 * subclass builds its center content here, not in the constructor.
	 */
	public void init()
	{
		DockPanel dock = new DockPanel();
		// The banner gets a fixed north region whose height comes from getBannerHeight(), 60 by
		// default, which subclasses may override.
		dock.setNorth(getBanner(), getBannerHeight());
		dock.setCenter(getCenterContent());
		
		setContent(dock);
	}
	
	protected Panel getBanner()
	{
		// Wraps the banner and a separator in a full-width vertical panel so both sit in the
		// dock's north region.
		VerticalPanel north = new VerticalPanel();
		north.addStyle(Style.CONTENT);
		north.setFullWidth();
		// the banner's parts float, so it clears them to take their height, as a toolbar does
		TopBanner banner = new TopBanner(getTitle(), TopBanner.Style.SHORT, getMenuBars());
		banner.addStyle(Style.CLEAR_FIX);
		north.add(banner);
		north.add(new BannerSeparator());
		return north;
	}
	
	protected int getBannerHeight()
	{
		return 60;
	}

	protected abstract Component getCenterContent();
	
	/**
	 * Returns the modules bar first and the help bar second, in the order the banner receives
	 * them.
	 */
	protected MenuBar[] getMenuBars()
	{
		List<MenuBar> menuBars = new ArrayList<>();
		
		MenuBar mb = new MenuBar(Style.TOP_BANNER_MENU_BAR);
		mb.addStyle(Style.MODULES_MENU_BAR);
		
		// Only show the Interactive Console if it is enabled
		if (SystemProperties.getInstance().isInteractiveConsoleEnabled())
		{
			// The servlet URL's trailing slash is removed for the console link.
			mb.add(createMenuItem(UIMessages.INTERACTIVE_CONSOLE, StringUtil.removeTrailingSlash(WebAppContext.currentWebAppContext().getServletURL().toExternalForm())));
		}
		
		// Show the API Reference
		mb.add(createMenuItem(WebServiceMessages.API_REFERENCE, WebAppContext.currentWebAppContext().getServletURL() + "doc"));
		
		menuBars.add(mb);
		menuBars.add(createHelpMenuBar());
		
		// Passing a correctly sized array lets toArray fill it rather than allocate another.
		MenuBar[] menuBarArray = new MenuBar[menuBars.size()];
		return menuBars.toArray(menuBarArray);
	}
	
	/**
	 * Builds a link item and marks it selected when its message equals the subclass's
	 * getMenuItemMessage(), highlighting the page being shown.
	 */
	private HyperlinkMenuItem createMenuItem(Message message, String url)
	{
		HyperlinkMenuItem menuItem = new HyperlinkMenuItem(message, url);
		
		if (message.equals(getMenuItemMessage()))
		{
			menuItem.addStyle(Style.SELECTED);
		}
		
		return menuItem;
	}
	
	protected abstract Message getMenuItemMessage();
	
    /**
     * Builds the right-hand help bar: a question-mark Help menu holding the help module's link, a
     * separator and an About item.
     */
    protected MenuBar createHelpMenuBar()
    {
        // Create menu bar
        MenuBar mb = new MenuBar(Style.HELP_MENU_BAR);
        mb.addStyle(Style.TOP_BANNER_MENU_BAR);

        // Create help menu
        Menu helpMenu = new Menu(UIMessages.HELP);
        helpMenu.setIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.QUESTION_CIRCLE)));
        helpMenu.setText(UIMessages.HELP);

        // Create the web service help module
        Module helpModule = new WebServiceHelpModule();
    	// Add the help module's menu component
        helpMenu.add(helpModule.createMenuComponent());
        
        // Create the "About" option
        helpMenu.addSeparator();
        // The About label takes the product title as its argument.
        MenuItem about = new MenuItem(UIMessages.ABOUT_X.args(getProductTitle()));
        about.addActionListener(new ActionListener()
        {
            public void onActionPerformed(ActionEvent e)
            {
                // A new About dialog is created and shown on each click.
                createAboutDialog().setVisible(true);
            }
        });
        helpMenu.add(about);

        mb.add(helpMenu);
        return mb;
    }
}
