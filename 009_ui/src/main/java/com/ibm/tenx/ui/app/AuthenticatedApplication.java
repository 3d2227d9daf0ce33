package com.ibm.tenx.ui.app;

import java.util.List;

/**
 * <p>
 * Base page for modular applications that require a user to login prior to access.
 * </p>
 * <p>
 * Note: {@link #createUserModules()} <b>must</b> be overridden.
 * </p>
 */
public abstract class AuthenticatedApplication extends Application {
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The unique name of the page.
	 * @param title
	 *            The title of the page.
	 */
	protected AuthenticatedApplication(String name, Object title) {
		this(name, title, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The unique name of the page.
	 * @param title
	 *            The title of the page.
	 * @param singleton
	 *            If true, then only a single instance of this page per session.
	 */
	protected AuthenticatedApplication(String name, Object title, boolean singleton) {
		super(title, singleton);
		// Calls super directly because this class's override only rejects false and would not
		// store the flag.
		super.setAuthenticationRequired(true);
		setName(name);
	}

	/**
	 * Final so subclasses cannot turn authentication off.
	 */
	@Override
	public final boolean isAuthenticationRequired() {
		return true;
	}

	@Override
	public final void setAuthenticationRequired(boolean required) {
		if (!required) {
			throw new IllegalArgumentException(
					"AuthenticatedApplication class does not support disabling authentication.");
		}
	}

	/**
	 * Redeclared abstract so every subclass must supply the user modules.
	 */
	@Override
	protected abstract List<Module> createUserModules();
}
