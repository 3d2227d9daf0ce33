package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.MenuComponent;

/**
 * A MenuModule that contains an instance of a menu component directly rather
 * than being constructed during method calls.
 */
public class MenuModule extends Module {

  private MenuComponent _menuComponent;

  /**
   * Takes its title from the menu component's text, so menuComponent must not be null.
   */
  public MenuModule(MenuComponent menuComponent) {
    super(menuComponent.getText());
    _menuComponent = menuComponent;
  }

  protected MenuComponent getMenuComponent() {
    return _menuComponent;
  }

  /**
   * Has no tab content of its own; ModuleWithSubmodulesContent skips MenuModules, so this is not
   * reached there.
   */
  protected Component createContent() {
    throw new UnsupportedOperationException();
  }

  @Override
  public MenuComponent createMenuComponent() {
    return _menuComponent;
  }
}
