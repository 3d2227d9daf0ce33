package com.ibm.tenx.ui.app;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Menu;
import com.ibm.tenx.ui.MenuBar;
import com.ibm.tenx.ui.MenuComponent;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.ModuleDrawerPanel;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.notification.BannerContainer;
import com.ibm.tenx.ui.notification.SimpleBannerContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base page for modular applications that include top banners, modules menus, help menus, settings
 * menus, and user specific modules.
 */
public abstract class Application extends AbstractApplication {
	protected DockPanel _dock;
	protected MenuBar _modulesMenuBar;
	protected MenuBar _userMenuBar;
	protected MenuBar _settingsMenuBar;
	protected MenuBar _helpMenuBar;
	protected TopBanner.Style _topBannerStyle;
	protected Integer _topBannerHeight;
	protected BannerContainer _bannerContainer;
	private Component _centerContent;
	private ModuleDrawerPanel _drawerPanel;
	private Menu.OpenMode _menuOpenMode = Menu.OpenMode.HOVER;

	protected Application(Object title) {
		this(title, false);
	}

	protected Application(Object title, boolean singleton) {
		super(title, singleton);
	}

	/**
	 * Adds a separator over the top of the given content
	 * @param content
	 * @return
	 */
	protected Component addSeparatorLine(Component content) {
		DockPanel wrapper = new DockPanel();
		FlowPanel separatorLine = new FlowPanel();
		separatorLine.setStyle(Style.THIN_BLUE_LINE);

		wrapper.setNorth(separatorLine, 3);
		wrapper.setCenter(content);
		return wrapper;
	}

	/**
	 * Inserts the bannerContainer into the component passed in. This method is particularly
	 * meaningful when the top banner's style is being set using the drawer panel because the banner
	 * container does not reside inside the dock panel on the same level as the top banner.
	 * 
	 * @param content
	 */
	protected Component insertBannerContainer(Component content) {
		DockPanel contentContainer = new DockPanel();
		contentContainer.setFullWidth();
		contentContainer.setFullHeight();
		contentContainer.setRequiresMargin(false);

		// The same banner container instance is moved into each new wrapper; removeFromParent
		// detaches it from the previous center first so it is never in two parents.
		Component bannerContainer = (Component) getBannerContainer();
		if (bannerContainer != null) {
			bannerContainer.removeFromParent();
			contentContainer.setNorth(bannerContainer, 0);
		}

		if (content != null) {
			contentContainer.setCenter(content);
		}

		return contentContainer;
	}

	@Override
	protected Component createContent() throws BaseException {
		_dock = createDockPanel();
		// A banner container must exist before any center content is set, because
		// insertBannerContainer places it above every new center component.
		if (getBannerContainer() == null) {
			setBannerContainer(new SimpleBannerContainer());
		}

		Component component = null;

		// In DRAWER style the dock is wrapped by the drawer panel, so the drawer becomes the root
		// content while _dock still receives center content.
		if (getTopBannerStyle() == TopBanner.Style.DRAWER) {
			_drawerPanel = createDrawerPanel(_dock);
			component = _drawerPanel;
		} else {
			component = _dock;
		}

		return component;
	}

	/**
	 * Creates and returns dockPanel.
	 * 
	 * @return DockPanel
	 * @throws BaseException
	 */
	protected DockPanel createDockPanel() throws BaseException {
		DockPanel dock = new DockPanel();
		dock.setNorth(createTopBanner(), getTopBannerHeight());
		return dock;
	}

	/**
	 * Creates and returns the ModuleDrawerPanel.
	 * 
	 * @param dockPanel
	 * @return ModuleDrawerPanel
	 * @throws BaseException
	 */

	protected ModuleDrawerPanel createDrawerPanel(DockPanel dockPanel) throws BaseException {
		return new ModuleDrawerPanel(getModules(), dockPanel);
	}

	/**
	 * Creates and returns the top banner.
	 * 
	 * @return TopBanner
	 * @throws BaseException
	 */
	protected TopBanner createTopBanner() throws BaseException {
		// Order matters: the settings bar is built before assertAccessGranted, and the modules bar
		// after it, so only an accessible module list is turned into menus.
		List<Module> modules = getModules();

		_settingsMenuBar = createSettingsMenuBar();

		assertAccessGranted(modules);

		_modulesMenuBar = createModulesMenuBar(modules);

		_userMenuBar = createUserMenuBar();

		List<MenuBar> menuBars = new ArrayList<MenuBar>();
		// In DRAWER style modules are shown by the drawer panel, so an empty bar holds the first
		// slot instead of the modules bar; _modulesMenuBar is still built for lookups.
		if (getTopBannerStyle() == TopBanner.Style.DRAWER) {
			menuBars.add(new MenuBar());
		} else {
			menuBars.add(_modulesMenuBar);
		}
		if (_userMenuBar != null) {
			menuBars.add(_userMenuBar);
		}
		if (_settingsMenuBar != null) {
			menuBars.add(_settingsMenuBar);
		}

		_helpMenuBar = createHelpMenuBar();

		if (_helpMenuBar != null) {
			menuBars.add(_helpMenuBar);
		}

		// Menu bars end up in the fixed order modules (or empty), user, settings, help; null bars
		// are skipped.
		MenuBar[] menuBarArray = new MenuBar[menuBars.size()];
		menuBars.toArray(menuBarArray);
		return new TopBanner(getTitle(), getTopBannerStyle(), menuBarArray);
	}

	/**
	 * Sets the modules menu bar open mode to either hover or click. Default is hover.
	 * 
	 * @param menuOpenMode
	 *            The mode in which all of the submenu bars open
	 * 
	 * @see Menu.OpenMode
	 */
	protected void setTopBannerOpenMode(Menu.OpenMode menuOpenMode) {
		_menuOpenMode = menuOpenMode;
	}

	/**
	 * Sets the style for the top banner of the application.
	 * 
	 * @param topBannerStyle
	 *            - top banner style
	 * 
	 * @see TopBanner.Style
	 */
	protected void setTopBannerStyle(TopBanner.Style topBannerStyle) {
		_topBannerStyle = topBannerStyle;
	}

	/**
	 * Returns the style of the top banner.
	 * 
	 * @return topBannerStyle
	 * 
	 * @see TopBanner.Style
	 */
	protected TopBanner.Style getTopBannerStyle() {
		// A null style falls back to the style defaults on every call, so a later change to the
		// defaults still takes effect until a style is set explicitly.
		if (_topBannerStyle == null) {
			return getStyleDefaults().getTopBannerStyle();
		}

		return _topBannerStyle;
	}

	/**
	 * Sets the top banner height to the given integer (in pixels).
	 * 
	 * @param topBannerHeight
	 */
	protected void setTopBannerHeight(int topBannerHeight) {
		_topBannerHeight = topBannerHeight;
	}

	/**
	 * Returns the pixel height of the top banner.
	 * 
	 * @return topBannerHeight
	 */
	protected int getTopBannerHeight() {
		// When unset, the default height depends on the current banner style, e.g. DRAWER may get
		// a different height than other styles.
		if (_topBannerHeight == null) {
			return getStyleDefaults().getTopBannerHeight(getTopBannerStyle());
		}

		return _topBannerHeight;
	}

	/**
	 * Creates and returns the modules menu bar. A menu item is created for each module and added to
	 * the menu bar.
	 */
	protected MenuBar createModulesMenuBar(List<Module> modules) {
		MenuBar mb = new MenuBar(Style.TOP_BANNER_MENU_BAR);
		mb.addStyle(Style.MODULES_MENU_BAR);

		for (Module module : modules) {
			if (module.isGranted()) {
				mb.add(module.createMenuComponent());
			}
		}

		// Returns null when no module is granted, so callers and lookups must handle a missing
		// modules bar.
		if (mb.getChildCount() == 0) {
			return null;
		}

		// Only top-level child menus get the open mode here; nested menus keep whatever mode their
		// module gave them.
		for (MenuComponent mc : mb.getChildren()) {
			if (mc instanceof Menu) {
				((Menu) mc).setOpenMode(_menuOpenMode);
			}
		}

		return mb;
	}

	@Override
	protected void setDefaultContent() {
		// A URL fragment naming a granted module wins; otherwise the first item of the modules,
		// then settings, then user bar is activated.
		String url = getURL(true, true);
		String fragment = null;
		int index = url.indexOf("#");
		Module module = null;

		if (index != -1) {
			// Everything after the first '#' is treated as the module name, e.g. "app#Reports"
			// selects module "Reports".
			fragment = StringUtil.toString(url.substring(index + 1));
			module = getModule(fragment);
		}

		if (module != null && module.isGranted()) {
			selectModule(fragment);
		} else {
			MenuItem first = getFirstMenuItem(_modulesMenuBar);
			if (first == null) {
				first = getFirstMenuItem(_settingsMenuBar);
			}
			if (first == null) {
				first = getFirstMenuItem(_userMenuBar);
				// Skipped when the user menu has just one entry, which is the logout item when no
				// user modules are listed, so login does not trigger it.
				if (first != null && _userMenuBar != null && _userMenuBar.getChildCount() > 0
						&& _userMenuBar.getComponents().get(0) instanceof Menu
						&& ((Menu) _userMenuBar.getComponents().get(0)).getChildCount() == 1) {
					// If the user menu holds a single item, don't open it by default
					first = null;
				}
			}

			if (first != null) {
				first.fireActionPerformed();
			}
		}

		// Runs whether or not any menu item was fired.
		setDefaultFocus();
	}

	/**
	 * Only the first top-level component is inspected; if it is neither a MenuItem nor a Menu,
	 * null is returned.
	 */
	private static MenuItem getFirstMenuItem(MenuBar menuBar) {
		if (menuBar != null && menuBar.getChildCount() > 0) {
			if (menuBar.getComponents().get(0) instanceof MenuItem) {
				return (MenuItem) menuBar.getComponents().get(0);
			} else if (menuBar.getComponents().get(0) instanceof Menu) {
				Menu menu = (Menu) menuBar.getComponents().get(0);
				return getFirstMenuItem(menu);
			}
		}

		return null;
	}

	/**
	 * Depth-first: returns the first MenuItem in child order, descending into submenus that may be
	 * empty.
	 */
	private static MenuItem getFirstMenuItem(Menu parent) {
		for (Component c : parent.getComponents()) {
			if (c instanceof MenuItem) {
				return (MenuItem) c;
			} else if (c instanceof Menu) {
				MenuItem mi = getFirstMenuItem((Menu) c);
				if (mi != null) {
					return mi;
				}
			}
		}

		return null;
	}

	/**
	 * Creates and returns the settings menu bar. Adds settings module's submodules to settings menu.
	 */
	protected MenuBar createSettingsMenuBar() {
		MenuBar mb = null;

		Module settingsModule = getSettingsModule();
		if (settingsModule != null) {
			Menu settingsMenu = new Menu(UIMessages.SETTINGS, _menuOpenMode);
			settingsMenu.setIcon(new Icon(IconDefinition.SETTINGS_MANAGE, Icon.Size.SMALL));
			settingsMenu.setText(UIMessages.SETTINGS);
			boolean addedSomething = false;

			List<Module> subModules = settingsModule.getSubmodules();
			// A settings module without submodules becomes the single menu entry and is added
			// without checking isGranted; submodules are filtered by isGranted.
			if (subModules.isEmpty()) {
				settingsMenu.add(settingsModule.createMenuComponent());
				addedSomething = true;
			} else {
				for (Module submodule : subModules) {
					if (submodule.isGranted()) {
						settingsMenu.add(submodule.createMenuComponent());
						addedSomething = true;
					}
				}
			}

			// No settings bar is created when no granted submodule was added, so the bar stays
			// null.
			if (addedSomething) {
				mb = new MenuBar(Style.SETTINGS_MENU_BAR);
				mb.addStyle(Style.TOP_BANNER_MENU_BAR);
				mb.add(settingsMenu);
			}
		}

		return mb;
	}

	/**
	 * Creates and returns the help menu bar. Adds help module's submodules to help menu.
	 */
	protected MenuBar createHelpMenuBar() {
		MenuBar mb = new MenuBar(Style.HELP_MENU_BAR);
		mb.addStyle(Style.TOP_BANNER_MENU_BAR);

		Menu helpMenu = new Menu(UIMessages.HELP, _menuOpenMode);
		helpMenu.setIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.QUESTION_CIRCLE)));
		helpMenu.setText(UIMessages.HELP);

		Module helpModule = getHelpModule();
		// Help submodules are added without an isGranted check, and a separator divides them from
		// the About item.
		if (helpModule != null) {
			List<Module> subModules = helpModule.getSubmodules();
			if (subModules.isEmpty()) {
				helpMenu.add(helpModule.createMenuComponent());
			} else {
				for (Module submodule : subModules) {
					helpMenu.add(submodule.createMenuComponent());
				}
			}
			helpMenu.addSeparator();
		}

		// The About item is always present, so the help bar is never null from this method.
		MenuItem about = new MenuItem(UIMessages.ABOUT_X.args(new Object[] { getProductTitle() }));
		about.addActionListener(new ActionListener() {
			@Override
			public void onActionPerformed(ActionEvent e) {
				createAboutDialog().setVisible(true);
			}
		});
		helpMenu.add(about);

		mb.add(helpMenu);

		return mb;
	}

	/**
	 * Returns the dock panel for this application. All content replacement related methods for this
	 * application use this dock panel. Dock.setCenter is called on updates. Attention should be made
	 * if using this method to call dock.remove which will remove this components vital methods. Use
	 * with caution.
	 * 
	 * @return DockPanel
	 */
	public DockPanel getDock() {
		return _dock;
	}

	/**
	 * Sets the given content into the center of the application's dock panel.
	 * 
	 * @param content
	 */
	public void setCenterContent(Component content) {
		setCenterContent(content, null);
	}

	/**
	 * Sets the given content into the center of the application's dock panel. The given fragment name
	 * is used as the history fragment.
	 * 
	 * @param content
	 * @param fragmentName
	 */
	public void setCenterContent(Component content, String fragmentName) {
		// The unwrapped content is kept so getCenterContent returns what the caller passed, not
		// the wrapper holding the banner container.
		_centerContent = content;
		// wraps the content so the bannerContainer sits above it in the center of the DockPanel
		content = insertBannerContainer(content);

		_dock.setCenter(content);

		// With a null fragment name the history fragment is left unchanged.
		if (fragmentName != null) {
			setFragment(fragmentName);
		}
	}

	public Component getCenterContent() {
		return _centerContent;
	}

	protected MenuBar getModulesMenuBar() {
		return _modulesMenuBar;
	}

	protected MenuBar getUserMenuBar() {
		return _userMenuBar;
	}

	protected MenuBar getSettingsMenuBar() {
		return _settingsMenuBar;
	}

	protected MenuBar getHelpMenuBar() {
		return _helpMenuBar;
	}

	/**
	 * Returns the application that is currently running for this page.
	 * 
	 * @return Application
	 */
	public static Application currentApplication() {
		return (Application) currentPage();
	}

	/**
	 * Creates and returns the user menu bar. If authentication is not required, this method
	 * returns null.
	 * 
	 * @return MenuBar
	 */
	protected MenuBar createUserMenuBar() {
		if (!isAuthenticationRequired()) {
			return null;
		}

		MenuBar userMenuBar = new MenuBar(Style.TOP_BANNER_MENU_BAR);

		userMenuBar.addStyle(Style.USER_MENU_BAR);

		Menu userMenu = new Menu(getUser().getName(), _menuOpenMode);
		userMenu.setIcon(new Icon(IconDefinition.USER_PROFILE, Icon.Size.SMALL));
		userMenu.setText(getUser().getName());

		List<Module> userModules = getUserModules();
		if (userModules != null) {
			for (Module module : userModules) {
				userMenu.add(module.createMenuComponent());
			}
		}

		for (MenuComponent mc : userMenu.getChildren()) {
			if (mc instanceof Menu) {
				((Menu) mc).setOpenMode(_menuOpenMode);
			}
		}

		MenuItem logout = createLogoutMenuItem();
		userMenu.add(logout);

		userMenuBar.add(userMenu);

		return userMenuBar;
	}

	/**
	 * Opens the specified module. If the module is not displayed in the menu, its content is set
	 * directly as the center content.
	 * 
	 * @param moduleClass
	 */
	@Override
	public void open(Class<? extends Module> moduleClass) {
		MenuItem mi = getModuleMenuItem(moduleClass);
		if (mi == null) {
			// Modules without a menu item are created and shown directly, bypassing the menu's
			// action handling.
			setCenterContent(getOrCreateModule(moduleClass).createContent());
		} else {
			mi.fireActionPerformed();
		}
	}

	@Override
	public void selectModule(Module module) {
		// With a plain menu bar, selection goes through the menu item so its action handles
		// content; if no item matches, nothing happens.
		if (_drawerPanel == null && _modulesMenuBar != null && module.getName() != null) {
			MenuItem mi = getModuleMenuItem(module.getName());
			if (mi != null) {
				mi.fireActionPerformed();
			}
		} else if (module.isGranted()) {
			Component content = module.getContent();
			setCenterContent(content, module.getName());
			setSelectedModule(module);
			if (_drawerPanel != null) {
				_drawerPanel.setSelectedModule(module);
			}
		} else {
			setCenterContent(new ErrorMessage(UIMessages.UNAUTHORIZED));
		}
	}

	@Override
	public void selectModule(String name) {
		selectModule(getModule(name));
	}

	@Override
	public void selectTopLevelMenu(MenuItem menuItem) {
		super.selectTopLevelMenu(menuItem);

		if (menuItem instanceof ModuleMenuItem && _drawerPanel != null) {
			_drawerPanel.setSelectedModule(((ModuleMenuItem) menuItem).getModule());
		}
	}

	/**
	 * Gets the menu item bound to the specified module. This method checks in the modules, settings
	 * & user menu bars. If you want to check only one menu bar, you can call
	 * {@link #getMenuItemForModule(MenuBar, Class)} or {@link #getMenuItemForModule(Menu, Class)}.
	 * 
	 * @param moduleClass
	 */
	public MenuItem getModuleMenuItem(Class<? extends Module> moduleClass) {
		MenuItem mi = getMenuItemForModule(_modulesMenuBar, moduleClass);
		if (mi == null) {
			mi = getMenuItemForModule(_settingsMenuBar, moduleClass);
		}
		if (mi == null) {
			mi = getMenuItemForModule(_userMenuBar, moduleClass);
		}

		return mi;
	}

	/**
	 * Gets the menu item bound to the module with the specified name. This method checks in the
	 * modules, settings & user menu bars. If you want to check only one menu bar, you can call
	 * {@link #getMenuItemForModule(MenuBar, String)} or {@link #getMenuItemForModule(Menu, String)}.
	 * 
	 * @param name
	 */
	public MenuItem getModuleMenuItem(String name) {
		MenuItem mi = getMenuItemForModule(_modulesMenuBar, name);
		if (mi == null && _settingsMenuBar != null) {
			mi = getMenuItemForModule(_settingsMenuBar, name);
		}
		if (mi == null && _userMenuBar != null) {
			mi = getMenuItemForModule(_userMenuBar, name);
		}

		return mi;
	}

	/**
	 * Gets the module menu item bound to the specified module class in the provided menu bar. This
	 * method checks recursive.
	 * 
	 * @param mb
	 * @param moduleClass
	 */
	private MenuItem getMenuItemForModule(MenuBar mb, Class<? extends Module> moduleClass) {
		MenuItem mi = null;
		if (mb == null) {
			return mi;
		}
		for (MenuComponent mc : mb.getChildren()) {
			if (mc instanceof ModuleMenuItem) {
				ModuleMenuItem mmi = (ModuleMenuItem) mc;
				// Matches the exact runtime class only; subclasses of moduleClass are not matched.
				if (mmi.getModule().getClass() != moduleClass) {
					continue;
				}

				mi = mmi;
			} else if (mc instanceof Menu) {
				mi = getMenuItemForModule((Menu) mc, moduleClass);
				if (mi == null) {
					continue;
				}
			} else {
				continue;
			}

			// We have found our module, so break out.
			break;
		}

		return mi;
	}

	/**
	 * Gets the module menu item bound to the specified module class in the provided menu. This method
	 * checks recursive.
	 * 
	 * @param menu
	 * @param moduleClass
	 */
	private static MenuItem getMenuItemForModule(Menu menu, Class<? extends Module> moduleClass) {
		MenuItem mi = null;

		for (MenuComponent mc : menu.getChildren()) {
			if (mc instanceof ModuleMenuItem) {
				ModuleMenuItem mmi = (ModuleMenuItem) mc;
				if (mmi.getModule().getClass() != moduleClass) {
					continue;
				}

				mi = mmi;
			} else if (mc instanceof Menu) {
				mi = getMenuItemForModule((Menu) mc, moduleClass);
				if (mi == null) {
					continue;
				}
			} else {
				continue;
			}

			// We have found our module, so break out.
			break;
		}

		return mi;
	}

	/**
	 * Gets the module menu item bound to the module with the given name in the provided menu bar.
	 * This method checks recursive.
	 * 
	 * @param mb
	 * @param name
	 */
	private MenuItem getMenuItemForModule(MenuBar mb, String name) {
		MenuItem mi = null;
		if (mb != null) {
			for (MenuComponent mc : mb.getChildren()) {
				if (mc instanceof ModuleMenuItem) {
					ModuleMenuItem mmi = (ModuleMenuItem) mc;
					// Top-level items match names ignoring case, while nested menus use the
					// case-sensitive comparison below.
					if (ObjectUtil.equalsIgnoreCase(mmi.getModule().getName(), name)) {
						mi = mmi;
						break;
					}
				} else if (mc instanceof Menu) {
					mi = getMenuItemForModule((Menu) mc, name);
					if (mi != null) {
						break;
					}
				}
			}
		}

		return mi;
	}

	/**
	 * Gets the module menu item bound to the module with the given name in the provided menu. This
	 * method checks recursive.
	 * 
	 * @param menu
	 * @param name
	 */
	private static MenuItem getMenuItemForModule(Menu menu, String name) {
		MenuItem mi = null;

		for (MenuComponent mc : menu.getChildren()) {
			if (mc instanceof ModuleMenuItem) {
				ModuleMenuItem mmi = (ModuleMenuItem) mc;
				if (!ObjectUtil.equals(mmi.getModule().getName(), name)) {
					continue;
				}

				mi = mmi;
			} else if (mc instanceof Menu) {
				mi = getMenuItemForModule((Menu) mc, name);
				if (mi == null) {
					continue;
				}
			} else {
				continue;
			}

			// We have found our module, so break out.
			break;
		}

		return mi;
	}

	@Override
	protected List<MenuBar> getTopLevelMenuBars() {
		List<MenuBar> menuBars = new ArrayList<MenuBar>();
		if (_modulesMenuBar != null) {
			menuBars.add(_modulesMenuBar);
		}
		if (_userMenuBar != null) {
			menuBars.add(_userMenuBar);
		}
		if (_settingsMenuBar != null) {
			menuBars.add(_settingsMenuBar);
		}
		return menuBars;
	}

	/**
	 * Returns the top banner container's interface.
	 * 
	 * @return BannerContainer
	 */
	public BannerContainer getBannerContainer() {
		return _bannerContainer;
	}

	/**
	 * Sets bannerContainer to the passed in BannerContainer implementation and updates the
	 * container on the UI tree.
	 * 
	 * @param bannerContainer
	 */
	public void setBannerContainer(BannerContainer bannerContainer) {
		// Also rejects null, since null is not an instance of Component.
		if (!(bannerContainer instanceof Component)) {
			throw new BaseRuntimeException("Banner messages must extend from Component to be added to "
					+ "the UI correctly.");
		}

		Component oldBannerContainer = (Component) _bannerContainer;

		_bannerContainer = bannerContainer;

		// The new container takes the old one's place in the UI tree; the old one must have a
		// Panel parent at this point.
		if (oldBannerContainer != null) {
			((Panel) oldBannerContainer.getParent()).replace(oldBannerContainer,
					(Component) _bannerContainer);
		}
	}
}
