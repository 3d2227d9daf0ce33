/*
 * Serves as the base for a mobile screen built on a flow panel that stacks an optional navigation
 * bar, the content area and an optional tab bar. Content is either set directly or created lazily
 * on first access through createContent. It is then wrapped in a scroll panel or given padding,
 * according to its own requirements. The tab-bar helpers create the bar on demand, with tab 0
 * standing for this view. push and pop go through the current page, which must be a
 * MobileApplication.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.misc.HasContent;

public abstract class MobileView extends Composite implements HasContent
{
  private NavigationBar _navBar;
  private Icon _icon;
  private Component _defaultContent;
  private Component _content;
  private TabBar _tabBar;
  /**
   * Defaults to true; TableView copies an item's stateful flag onto the views it opens.
   */
  private boolean _stateful = true;
  private MobileView _logicalParent;
  private int _pageScroll;
  /**
   * The scroll wrapper made by setContent; it is non-null only while the current content needs
   * scrolling.
   */
  private Panel _contentPanel;

  public MobileView(Object title)
  {
    this(title, true);
  }

  public MobileView(Object title, boolean displayNavigationBar)
  {
    super(new FlowPanel());
    setStyle(MobileView.class.getSimpleName());
    addStyle(getClass().getSimpleName());

    if (displayNavigationBar)
    {
      _navBar = new NavigationBar(title);
      ((Panel)getCompositeRoot()).add(_navBar);
    }
  }

  public NavigationBar getNavigationBar()
  {
    return _navBar;
  }

  /**
   * Replacing a bar first removes the old one and its style; passing null only removes it.
   */
  public void setTabBar(TabBar tabBar)
  {
    if (_tabBar != null)
    {
      removeStyle(MobileStyle.WITH_TAB_BAR.name());
      _tabBar.removeFromParent();
    }

    _tabBar = tabBar;

    if (_tabBar != null)
    {
      ((Panel)getCompositeRoot()).add(_tabBar);
      addStyle(MobileStyle.WITH_TAB_BAR.name());
    }
  }

  /**
   * Returns null when no bar exists and lazilyCreate is false. A newly created bar receives any
   * icon already set through setTabIcon as tab 0.
   */
  public TabBar getTabBar(boolean lazilyCreate)
  {
    if (_tabBar == null && lazilyCreate)
    {
      _tabBar = new TabBar(this);

      if (_icon != null)
      {
        _tabBar.setIcon(0, _icon);
      }

      // by setting it, the newly-created tab bar is added to this view
      setTabBar(_tabBar);
    }

    return _tabBar;
  }

  public void setTitle(Object title)
  {
    if (getNavigationBar() != null)
    {
      getNavigationBar().setTitle(title);
    }
  }

  @Override
  public String getTitle()
  {
    if (getNavigationBar() != null)
    {
      return getNavigationBar().getTitle();
    }

    return null;
  }

  /**
   * Removes whatever the previous call added, the scroll wrapper if one was made and otherwise the
   * bare content, before adding the new content.
   */
  public void setContent(Component content)
  {
    if (_contentPanel != null)
    {
      _contentPanel.removeFromParent();
      _contentPanel = null;
    }
    else if (_content != null)
    {
      _content.removeFromParent();
    }

    _content = content;

    if (_content != null)
    {
      // Scrolled content never gets padding on the root; unscrolled content gets it only when it
      // requires a margin.
      if (_content.requiresScrollPanel())
      {
        _contentPanel = new ScrollPanel(_content);
        _contentPanel.addStyle(Style.CONTENT);
        ((Panel)getCompositeRoot()).removeStyle(Style.PADDING);
        ((Panel)getCompositeRoot()).add(_contentPanel);
      }
      else
      {
        if (_content.requiresMargin())
        {
          ((Panel)getCompositeRoot()).addStyle(Style.PADDING);
        }
        else
        {
          ((Panel)getCompositeRoot()).removeStyle(Style.PADDING);
        }

        ((Panel)getCompositeRoot()).add(_content);
      }
    }

    // The first non-null content becomes the default and is never replaced afterwards; a null
    // passed first leaves the default unset.
    if (_defaultContent == null)
    {
      _defaultContent = content;
    }
  }

  /**
   * @see HasContent#getContent()
   */
  @Override
  public Component getContent()
  {
    // The first call with no content runs createContent, which throws unless a subclass overrides
    // it.
    if (_content == null)
    {
      setContent(createContent());
    }

    return _content;
  }

  /**
   * Subclasses can override this method to supply content that is created
   * lazily if supplying the content in the constructor is undesirable.
   */
  public Component createContent()
  {
    throw new UnsupportedOperationException(
        "Subclasses must override in order to support lazily-created content.");
  }

  public Component getDefaultContent()
  {
    return _defaultContent;
  }

  public void push(MobileView view)
  {
    ((MobileApplication)getPage()).push(view);
  }

  public MobileView pop()
  {
    return ((MobileApplication)getPage()).pop();
  }

  /**
   * The icon is stored before the bar is fetched, so a bar created lazily also receives it.
   */
  public void setTabIcon(Icon icon)
  {
    _icon = icon;
    getTabBar(true).setIcon(0, icon);
  }

  public void setTabText(Object text)
  {
    getTabBar(true).setText(0, text);
  }

  public void addTab(HasContent hasContent)
  {
    addTab(hasContent, null);
  }

  public void addTab(HasContent hasContent, Icon icon)
  {
    getTabBar(true).add(hasContent, icon);
  }

  public void addAction(Component c)
  {
    if (getNavigationBar() != null)
    {
      getNavigationBar().addAction(c);
    }
  }

  @Override
  public Component getTitleComponent()
  {
    return null;
  }

  @Override
  public boolean isStateful()
  {
    return _stateful;
  }

  protected void setStateful(boolean stateful)
  {
    _stateful = stateful;
  }

  protected void setBackButtonText(Object text)
  {
    NavigationBar navBar = getNavigationBar();

    if (navBar != null)
    {
      navBar.setBackButtonText(text);
    }
  }

  protected void setBackButtonVisible(boolean visible)
  {
    NavigationBar navBar = getNavigationBar();

    if (navBar != null)
    {
      navBar.setBackButtonVisible(visible);
    }
  }

  public void setBack(MobileView back)
  {
    NavigationBar navBar = getNavigationBar();

    if (navBar != null)
    {
      navBar.setBack(back);
    }
  }

  public void setLogicalParent(MobileView view)
  {
    _logicalParent = view;
  }

  public MobileView getLogicalParent()
  {
    return _logicalParent;
  }

  public void setPageScroll(int pageScroll)
  {
    _pageScroll = pageScroll;
  }

  public int getPageScroll()
  {
    return _pageScroll;
  }
}
