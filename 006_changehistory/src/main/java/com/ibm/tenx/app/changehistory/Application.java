/*
 * Defines the change-history web application. Any username and password signs in as one fixed
 * User, and the application offers a single module, ChangeHistoryModule.
 */
package com.ibm.tenx.app.changehistory;

import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.ui.LoginCookie;
import com.ibm.tenx.ui.app.AuthenticatedApplication;
import com.ibm.tenx.ui.app.Module;

import java.util.ArrayList;
import java.util.List;

public class Application extends AuthenticatedApplication
{
	public Application()
	{
		super("change-history", "change-history");
	}

	@Override
	protected com.ibm.tenx.core.User authenticate(LoginCookie loginCookie) throws AuthenticationException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	protected com.ibm.tenx.core.User authenticate(String username, String password, boolean rememberMe) throws AuthenticationException
	{
		// The credentials are not checked. Every username and password yields a new User, which
		// reports itself as system administrator.
		return new com.ibm.tenx.app.changehistory.User();
	}

	@Override
	protected List<Module> createUserModules()
	{
		// Users get no modules of their own. The module list comes from createModules instead.
		return new ArrayList<>();
	}

	public List<Module> createModules()
	{
		List<Module> modules = new ArrayList<Module>();

		modules.add(new ChangeHistoryModule());

		return modules;
	}

	public Module createSettingsModule()
	{
		return null;
	}
}
