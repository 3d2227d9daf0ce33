/*
 * Servlet entry point. It registers Application with the framework's registry, clears the login
 * URL after the base setup, and resolves no tenant for any request.
 */
package com.ibm.tenx.app.changehistory;

import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.ui.registry.ApplicationRegistry;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class ApplicationServlet extends com.ibm.tenx.app.ApplicationServlet
{
	@Override
	public void init() throws ServletException
	{
		super.init();
		setLoginURL(null);
	}

	@Override
	protected void registerApplications(ApplicationRegistry appReg)
	{
		appReg.register(Application.class);
	}

	@Override
	protected Tenant getTenant(HttpServletRequest request)
	{
		return null;
	}
}
