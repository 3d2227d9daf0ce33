/*
 * Builds the body of the web service help page as three expanded collapsible sections stacked
 * vertically: a query parameters table, a relation support table and a find-by-key description.
 * The find-by-key text embeds an example URL derived from the current page URL. The page reports
 * HELP_TITLE as its menu message, which WebServicePage compares against its banner items.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.page.Page;

public class WebServiceHelpPage extends WebServicePage
{
	/**
	 * The path segment identifying this page, used below to trim the page URL back to its parent
	 * path.
	 */
	public static String URL_SUFFIX = "help";
	
	/**
	 * The title is set before init() builds the banner, which reads it through getTitle().
	 */
	public WebServiceHelpPage(Object title)
	{
		setTitle(title);
	}
	
	public WebServiceHelpPage()
	{
		super();
	}
	
	@Override
	protected Component getCenterContent()
	{
		VerticalPanel panel = new VerticalPanel();
		
		// Add the Query Parameters table
		CollapsablePanel queryParamsPanel = new CollapsablePanel(WebServiceMessages.QUERY_PARAMETERS);
        queryParamsPanel.setContent(new QueryParameterTable());
        queryParamsPanel.setExpanded(true);
        panel.add(queryParamsPanel);
        
        // Add the Relation Support table
        CollapsablePanel relationSupportPanel = new CollapsablePanel(WebServiceMessages.RELATION_SUPPORT);
        relationSupportPanel.setContent(new RelationSupportTable());
        relationSupportPanel.setExpanded(true);
        panel.add(relationSupportPanel);
        
        // Add the Find By Key panel
        CollapsablePanel findByKeyPanel = new CollapsablePanel(WebServiceMessages.FIND_BY_KEY);
        // Example: ".../svc/help" contains "/help", is cut at the last "help" to ".../svc/", then
        // becomes ".../svc/tickets/". A URL without "/help" is kept whole and "tickets/" is
        // appended directly.
        String url = Page.currentPage().getURL();
        if (url.contains("/" + URL_SUFFIX))
        {
        	url = url.substring(0, url.lastIndexOf(URL_SUFFIX));
        }
        url += "tickets/";
		// The ":id" placeholder is added to the derived URL and passed as the argument of the
		// translated description.
		findByKeyPanel.setContent(new Label(WebServiceMessages.FIND_BY_KEY_DESCRIPTION.args(url + ":id").translate(), Style.DESCRIPTION));
        findByKeyPanel.setExpanded(true);
        panel.add(findByKeyPanel);
		
		return panel;
	}

	/**
	 * Lets the shared banner mark a menu item as selected when its message equals this one.
	 */
	@Override
	protected Message getMenuItemMessage()
	{
		return WebServiceMessages.HELP_TITLE;
	}
}
