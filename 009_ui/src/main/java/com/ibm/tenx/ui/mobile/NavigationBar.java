package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.misc.HasText;

/**
 * Navigation bar shown at the top of a mobile view, holding a left component
 * (usually a back button), a title label and a right component/menu button.
 */
public class NavigationBar extends Composite
{
  /**
   * Titles longer than this many characters are cut and given "...", so a 14-character title shows
   * as its first 11 characters plus "...".
   */
  private static final int s_titleLengthThreshold = 11;

  private String _title;
  private Component _left;
  private Label _titleComponent;
  private Component _right;

  /**
   * Once either flag is set, setBack no longer installs or renames the back button.
   */
  private boolean _backButtonTextExplicitlySet;
  private boolean _leftComponentExplicitlySet;

  public NavigationBar(Object title)
  {
    super(new FlowPanel());

    setStyle(NavigationBar.class.getSimpleName());

    _titleComponent = new Label();
    _titleComponent.addStyle(Style.TITLE);
    ((FlowPanel)getCompositeRoot()).add(_titleComponent);

    setTitle(title);
  }

  /**
   * Remove the left component from the navigation bar.
   */
  public void removeLeftComponent()
  {
    setLeftComponent(null);
  }

  /**
   * Sets the left component for the navigation bar. If a component is already present, it will be removed in favor
   * of the new component that is provided.
   * <p>
   * This method will also prevent the {@link NavigationBar#setBack(MobileView)} method from automatically adding a
   * back button, even if a mobile view is pushed onto the application stack. It is therefore up to the left component
   * to provide any back view logic.
   * </p>
   *
   * @param left the new left component
   */
  public void setLeftComponent(Component left)
  {
    FlowPanel root = (FlowPanel)getCompositeRoot();

    if (_left != null)
    {
      root.remove(_left);
    }

    _left = left;

    if (_left != null)
    {
      _left.addStyle(Style.LEFT);
      root.add(_left);
    }

    // Set even when left is null, so removing the left component also stops setBack from adding
    // one.
    _leftComponentExplicitlySet = true;
  }

  public void removeRightComponent()
  {
    setRightComponent(null);
  }

  public void setRightComponent(Component right)
  {
    if (_right != null)
    {
      _right.removeFromParent();
    }

    _right = right;

    if (_right != null)
    {
      _right.addStyle(Style.RIGHT);
      ((Panel)getCompositeRoot()).add(_right);
    }
  }

  public Component getLeftComponent()
  {
    return _left;
  }

  public Component getRightComponent()
  {
    return _right;
  }

  public void setTitle(Object title)
  {
    // The full title is kept for getTitle; only the displayed label is shortened.
    _title = StringUtil.toString(title, true, false, true);

    String text = _title;

    if (text.length() > s_titleLengthThreshold)
    {
      text = text.substring(0, s_titleLengthThreshold) + "...";
    }

    _titleComponent.setText(text);
  }

  public String getTitle()
  {
    return _title;
  }

  /**
   * Automatic back button from the previous view's title; skipped when the left component or back
   * text was set by hand.
   */
  public void setBack(MobileView view)
  {
    if (_leftComponentExplicitlySet || _backButtonTextExplicitlySet)
    {
      return;
    }

    setBackButtonText(view.getTitle());
    // Resets the flag setBackButtonText just set, so a later automatic call can still replace this
    // text.
    _backButtonTextExplicitlySet = false;
  }

  public void setBackButtonText(Object text)
  {
    if (getLeftComponent() instanceof HasText)
    {
      ((HasText)getLeftComponent()).setText(text);
    }
    else if (!_leftComponentExplicitlySet)
    {
      // A new BackButton is created only if nothing was set by hand; a non-text component set by
      // hand is left alone.
      setLeftComponent(new BackButton(text));
    }

    // Keeps setBack from replacing the explicitly given text.
    _backButtonTextExplicitlySet = true;
  }

  public void setBackButtonVisible(boolean visible)
  {
    BackButton back = null;

    // A non-BackButton left component is replaced, which also marks the left side as explicitly
    // set.
    if (getLeftComponent() instanceof BackButton)
    {
      back = (BackButton)getLeftComponent();
    }
    else
    {
      back = new BackButton(UIMessages.BACK);
      setLeftComponent(back);
    }

    back.setVisible(visible);
  }

  public void addAction(Component c)
  {
    getMenuButton().add(c);
  }

  public MenuButton getMenuButton()
  {
    return getMenuButton(true);
  }

  /**
   * When the right component is not a menu button it is moved into a new MenuButton, so existing
   * actions are kept, not lost.
   */
  public MenuButton getMenuButton(boolean replaceRightComponentIfNecessary)
  {
    MenuButton mb = null;

    if (_right instanceof MenuButton)
    {
      mb = (MenuButton)_right;
    }
    else if (replaceRightComponentIfNecessary)
    {
      mb = new MenuButton();
      Component old = _right;

      setRightComponent(mb);

      if (old != null)
      {
        mb.add(old);
      }
    }

    return mb;
  }
}
