package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ComponentExpandedEvent;
import com.ibm.tenx.ui.event.ComponentExpandedListener;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.page.Page;

/**
 * A Collapsable Panel is a panel with a clickable title and expandable content area. Clicking on
 * the title will expand/collapse the content area.
 * 
 * You can provide the panel's content upon creation or set it later via {@link #setContent(Component)}
 * or you can override the {@link #createContent()} method if you want to generate content lazily 
 * (for example, maybe the content is very complicated, takes a while to generate, and users will 
 * likely not want to expand the panel to get access to the content very often).
 * 
 * DEFAULT STYLES:
 * <ul>
 * <li>CollapsablePanel</li>
 * <li>CollapsablePanel_EXPANDED</li>
 * <li>CollapsablePanel_TITLE</li>
 * <li>CollapsablePanel_ICON</li>
 * <li>CollapsablePanel_TEXT</li>
 * <li>CollapsablePanel_MIDDLE</li>
 * <li>CollapsablePanel_RIGHT</li>
 * <li>CollapsablePanel_CONTENT</li>
 * </ul>
 * 
 * @see #addStyle(String) for more information about styling.
 */
public class CollapsablePanel extends Composite implements HasText
{
	protected HorizontalPanel _titlePanel;
	protected Icon _expandCollapseIcon;
	protected FocusPanel _clickableTitleRegion;
	private FlowPanel _iconTitleAndMiddle;
	protected Component _title;
	protected Component _titleMiddle;
	protected Component _titleRight;

	protected Component _content;
	protected FlowPanel _contentPanel;

	protected boolean _expanded;
	protected boolean _collapsable = true;
	
	private ActionListener _titleWrapperActionListener;
	
	private Icon _expandedIcon;
	private Icon _collapsedIcon;
	
	/**
	 * Creates a new collapsed CollapsablePanel
	 */
	public CollapsablePanel(Object title)
	{
		this(title, null, false);
	}

	/**
	 * Create a new CollapsablePanel with the given title and content.
	 */
	public CollapsablePanel(Object title, Component content)
	{
		this(title, content, content != null);
	}

	/**
	 * Create a new CollapsablePanel with the given content and necessary title.
	 */
	public CollapsablePanel(Object title, Component content, boolean initiallyExpanded)
	{
		this(title, content, initiallyExpanded, true);
	}	
	
	protected CollapsablePanel(Object title, Component content, boolean initiallyExpanded, boolean hasTitle)
	{
		// The root is a VerticalPanel; later code casts getCompositeRoot() to it to stack the
		// title bar above the content panel.
		super(new VerticalPanel());
		
		// Rejected early because an expanded panel with no content would show an empty content
		// area and never call createContent.
		if (content == null && initiallyExpanded)
		{
			throw new BaseRuntimeException("If you want the CollapsablePanel to start off expanded, then you need to provide the content to display.");
		}
		
		_expanded = initiallyExpanded;

		// Setup styles
		setStyle(getBaseStyleName());
		// Subclasses also get their own simple class name as a style, so CSS can target them
		// without overriding getBaseStyleName.
		if (getClass() != CollapsablePanel.class)
		{
			addStyle(getClass().getSimpleName());
		}
		if (_expanded)
		{
			addStyle(Style.EXPANDED);
		}
		else
		{
			removeStyle(Style.EXPANDED);
		}

		// Setup the title bar
		_titlePanel = new HorizontalPanel();
		_titlePanel.setFullWidth();
		_titlePanel.addStyle(getBaseStyleName() + "_" + Style.TITLE.name());

		// Make the title panel clickable.
		_iconTitleAndMiddle = new FlowPanel();
		_clickableTitleRegion = new FocusPanel(_iconTitleAndMiddle);
		_titleWrapperActionListener = new ActionListener()
		{
			public void onActionPerformed(ActionEvent e)
			{
				doTitleClicked();
			}
		};
		_clickableTitleRegion.addActionListener(_titleWrapperActionListener);
		_titlePanel.add(_clickableTitleRegion);

		// Add expand/collapse icon to title bar
		StyleDefaults defaults = Page.currentPage().getStyleDefaults();

		// Page defaults are cloned so that styling or reparenting this panel's icon never touches
		// the shared default icon.
		if (defaults.getCollapsablePanelCollapsedIcon() != null)
		{
			_collapsedIcon = defaults.getCollapsablePanelCollapsedIcon().clone();
		}
		else
		{
			_collapsedIcon = Icon.arrowRight();
		}
		
		if (defaults.getCollapsablePanelExpandedIcon() != null)
		{
			_expandedIcon = defaults.getCollapsablePanelExpandedIcon().clone();
		}
		else
		{
			_expandedIcon = Icon.arrowDown();
		}
		
		_collapsedIcon.addStyle(getBaseStyleName() + "_" + Style.ICON.name());
		_expandedIcon.addStyle(getBaseStyleName() + "_" + Style.ICON.name());
		// updateIcon must run after both icons exist and before any title is added, so the icon
		// takes index 0 and the title can be inserted at index 1.
		updateIcon();

		// Without a title bar the panel cannot be clicked open, so only setExpanded can change its
		// state.
		if (hasTitle)
		{
			((VerticalPanel) getCompositeRoot()).add(_titlePanel);
		}

		// Initialize the content pane
		_contentPanel = new CollapsableContentPanel(getBaseStyleName());
		_contentPanel.setVisible(initiallyExpanded);		
		((VerticalPanel) getCompositeRoot()).add(_contentPanel);

		// setTitle runs before setContent, so that setContent can label the content from the title
		// that is already in place.
		setTitle(title);
		setContent(content);
	}

	public void setTitleStyle(Style style)
	{
		_titlePanel.setStyle(style);
	}

	public void setTitleStyle(String style)
	{
		_titlePanel.setStyle(style);
	}

	public void addTitleStyle(Style style)
	{
		_titlePanel.addStyle(style);
	}

	public void addTitleStyle(String style)
	{
		_titlePanel.addStyle(style);
	}

	/**
	 * Returns true if the panel is expanded, else false.
	 */
	public boolean isExpanded()
	{
		return _expanded;
	}

	protected void doTitleClicked()
	{
		setExpanded(!isExpanded());
	}
	
	/**
	 * Returns whether or not this CollapsablePanel's content has actually been created yet.
	 * If this is false, then the first time this panel is expanded, it's createContent method
	 * will be called. If you override createContent in order to lazily create content, then
	 * this method will return false until the created content has been retrieved from
	 * that method.
	 */
	public boolean isInitialized()
	{
		return _content != null;
	}
	
	/**
	 * Returns the panel's content. If the content doesn't already exist, then this will call
	 * createContent() (which should be overridden to do actual creation of the content for this
	 * panel).
	 */
	public Component getContent()
	{
		// Calls createContent on first access, so subclasses that do not override it throw
		// UnsupportedOperationException here.
		if (_content == null)
		{
			//content hasn't been created yet, so create it and add it to the collapsable panel
			Component content = createContent();
			setContent(content);
		}
		return _content;
	}
	
	protected Component createContent()
	{
		throw new UnsupportedOperationException("Subclasses must override createContent in order to lazily create CollapsablePanel's content!");
	}

	public void setTitle(Object title)
	{
		// A Label title is reused only when the new title is text (or null); a Component title
		// always replaces the old one.
		if (_title != null && _title instanceof Label && !(title instanceof Component))
		{
			//reuse the existing title component
			((Label)_title).setText(title);
			_clickableTitleRegion.setAttribute(AriaAttribute.LABELLEDBY, _title.getId());
			// A null title on a reused Label hides the title bar but keeps the Label for later
			// text.
			_titlePanel.setVisible(title != null);
		}
		else
		{
			if (_title != null)
			{
				//remove the old title component
				_title.removeFromParent();
				_title = null;
			}
			if (title == null)
			{
				_titlePanel.setVisible(false);
				if (_content != null)
				{
					_content.setLabel(null);
					_content.setLabeledBy(null);
				}
				
			}
			else
			{
				if (title instanceof Component)
				{
					_title = (Component)title;
				}
				else
				{
					_title = new Label(title);
				}
				
				_title.addStyle(getBaseStyleName() + "_" + Style.TEXT.name());
				
				//now, associate the title with the collapsable panel's content (which has role GROUP)
				_clickableTitleRegion.setAttribute(AriaAttribute.LABELLEDBY, _title.getId());
				// Index 1 places the title right after the expand/collapse icon and before any
				// middle component.
				_iconTitleAndMiddle.add(_title, 1);
				_titlePanel.setVisible(true);
				
				if (_content != null)
				{
					_content.setRole(AriaRole.GROUP);
					
					//this is also modifying the collapsable panel's content
					if (title instanceof Component)
					{					
						//also, associate the title with the content area (to give the content area a textual label)
						_content.setLabel(null);
						_content.setLabeledBy((Component) title);
					}
					else
					{
						//if the panel has textual content, then set that as the content's label
						_content.setLabel(title);
						_content.setLabeledBy(null);
					}
				}
			}
		}
	}

	/**
	 * Returns the CollapsablePanel's <code>String</code> title value, or null if there is no title.
	 * If the title is not a <code>Component</code> with HasText, its string form is returned.
	 */
	public String getTitle()
	{
		if (_title == null)
		{
			return null;
		}
		if (_title instanceof HasText)
		{
			return ((HasText)_title).getText();
		}
		return StringUtil.toString(_title);
	}
	
	/**
	 * Returns the CollapsablePanel's title <code>Component</code>. If the title was given as
	 * text, this is the <code>Label</code> created for it; it is null if there is no title.
	 */
	public Component getTitleComponent()
	{
		return _title;
	}
	
	@Deprecated
	public void setTitleWidths(Extent titleWidth, Extent middleWidth, Extent rightWidth)
	{
		//no-op
	}

	public void setContent(Component content)
	{
		// Setting the same instance again is a no-op, which avoids removing and re-adding the
		// content.
		if (content == _content)
		{
			return;
		}

		_contentPanel.removeAll();
		_content = content;

		if (_content != null)
		{	
			//this is also modifying the collapsable panel's content
			if (_title != null && _title instanceof HasText)
			{
				//if the title has textual content, then set that as the content's label
				_content.setLabel(((HasText)_title).getText());
				_content.setLabeledBy(_title);
			}
			
			// A content that needs no scroll panel gets a fixed height when it has none or a
			// percent height, since a percent of a collapsing parent has no stable size.
			if (!_content.requiresScrollPanel())
			{
				if (_content.getHeight() == null || _content.getHeight().getType() == ExtentType.PERCENT)
				{
					// Default to a height of 400px if not set or if set to a percent
					_content.setHeight(400);
				}
			}
						
			_contentPanel.add(_content);
		}
	}

	public void setExpanded(boolean expanded)
	{
		setExpanded(expanded, true);
	}
	
	public void setExpanded(boolean expanded, boolean fireEvents)
	{
		// Repeated calls with the current state change nothing and fire no events.
		if (_expanded == expanded)
		{
			return;
		}
		
		boolean wasExpanded = _expanded;

		if (_expanded)
		{
			// Collapse
			_contentPanel.setVisible(false);
		}
		else
		{
			// Expand

			// If we haven't fetched and set the content for this collapsable panel yet (which happens
			// lazily if a subclass overrides createContent()), then do so before we make the panel visible
			if (_content == null)
			{
				// getContent already adds the content through setContent; removeAll clears the
				// panel first so that adding it again here leaves a single copy.
				_contentPanel.removeAll();
				_contentPanel.add(getContent());
			}
			_contentPanel.setVisible(true);
		}

		// Toggling is safe here because the early return guarantees expanded differs from the old
		// state.
		_expanded = !_expanded;
		updateIcon();
		if (_expanded)
		{
			addStyle(Style.EXPANDED);
		}
		else
		{
			removeStyle(Style.EXPANDED);
		}	

		if (fireEvents)
		{
			// wasExpanded is captured before the toggle so the event matches the direction of the
			// change.
			if (wasExpanded)
			{
				fireComponentCollapsed();
			}
			else
			{
				fireComponentExpanded();
			}
		}
	}

	public void setTitleRight(Component right)
	{
		if (_titleRight != null)
		{
			_titleRight.removeFromParent();
			_titleRight = null;
		}

		if (right != null)
		{
			// if there was no text, set a temporary text title
			// so the title panel will be visible
			if (!_titlePanel.isVisible())
			{
				// An empty-string title makes the title bar visible so that a right or middle
				// component alone can still be shown.
				setTitle("");
			}

			right.addStyle(Style.RIGHT);
			_titlePanel.add(right, CellLayoutData.east());
			_titleRight = right;
		}
	}

	public Component getTitleRight()
	{
		return _titleRight;
	}

	/**
	 * Sets the CollapsablePanel's title middle Component.  This will place the middle component after the
	 * collapse/expand icon and the title text.
	 */
	public void setTitleMiddle(Component middle)
	{
		if (_titleMiddle != null)
		{
			_titleMiddle.removeFromParent();
			_titleMiddle = null;
		}

		if (middle != null)
		{
			// If there was no text, set a temporary text title
			// so the title panel will be visible
			if (!_titlePanel.isVisible())
			{
				setTitle("");
			}

			middle.addStyle(Style.MIDDLE);
			_iconTitleAndMiddle.add(middle);
			_titleMiddle = middle;
		}
	}
	
	/**
	 * Returns the CollapsablePanel's title middle Component.
	 */
	public Component getTitleMiddle()
	{
		return _titleMiddle;
	}

	/**
	 * Sets the title of the collapsable panel. If there currently exists
	 * title content and it is a Label, and the new title is not a Component,
	 * then the title Label's text will be updated instead of replacing the
	 * Label with the new title.
	 */
	public void setText(Object text)
	{
		setTitle(text);
	}

	public String getText()
	{
		return getTitle();
	}

	/**
	 * Sets whether or not this collapsable panel is collapsable.
	 * If this is false, then you will no longer be able to click on the panel's
	 * title bar to expand/collapse its content. If you set this value to false
	 * and the panel was collapsed with its content already created, then the
	 * panel will be expanded when you call setCollapsable(false).
	 */
	public void setCollapsable(boolean collapsable)
	{
		if (_collapsable != collapsable)
		{
			_collapsable = collapsable;
			
			if (!collapsable)
			{
				//can't be collapsed, and clicking on the title shouldn't expand/collapse.
				//these things might have been changed after client created the panel
				_clickableTitleRegion.removeActionListener(_titleWrapperActionListener);
			}
			else
			{
				_clickableTitleRegion.addActionListener(_titleWrapperActionListener);
			}
			
			// Only a panel whose content already exists is auto-expanded; a lazy panel stays
			// collapsed so createContent is not forced.
			if (!_collapsable && !_expanded && isInitialized())
			{
				//if you are setting the component to not be collapsable,
				//then if it's currently collapsed, expand it
				setExpanded(true);
			}
		}
	}

	/**
	 * Returns false if setCollapsable(false) has been called.
	 * Returns true unless collapsable is set to false.
	 */
	public boolean isCollapsable()
	{
		return _collapsable;
	}
	
	/**
	 Overriding this allows sub-classes to set their own styles, but setting it to a different base name. Note, when doing this you will also need to 
	 add style names to your CSS file.
	 */
	protected String getBaseStyleName()
	{
		return CollapsablePanel.class.getSimpleName();
	}
	
	/**
	* Adds a {@link ComponentExpandedListener}, which is notified when the panel is expanded or collapsed.
	 */
	@Override
	public void addComponentExpandedListener(ComponentExpandedListener l)
	{
		super.addComponentExpandedListener(l);
	}
	
	/**
	* Removes {@link ComponentExpandedListener}.
	 */
	@Override
	public void removeComponentExpandedListener(ComponentExpandedListener l)
	{
		super.removeComponentExpandedListener(l);
	}
	
	private void fireComponentExpanded()
	{
		if (hasListeners(EventType.COMPONENT_EXPANDED))
		{
			ComponentExpandedEvent e = new ComponentExpandedEvent(this);
			for (EventListener l : getListeners(EventType.COMPONENT_EXPANDED))
			{
				((ComponentExpandedListener)l).onExpanded(e);
			}
		}
	}
	
	private void fireComponentCollapsed()
	{
		// Collapse uses the same COMPONENT_EXPANDED listener list and calls onCollapsed instead of
		// onExpanded.
		if (hasListeners(EventType.COMPONENT_EXPANDED))
		{
			ComponentExpandedEvent e = new ComponentExpandedEvent(this);
			for (EventListener l : getListeners(EventType.COMPONENT_EXPANDED))
			{
				((ComponentExpandedListener)l).onCollapsed(e);
			}
		}
	}
	
	public void setExpandedIcon(Icon icon)
	{
		_expandedIcon = icon;
		// The icon is given the ICON style, and updateIcon swaps it in right away if it matches
		// the current state.
		_expandedIcon.addStyle(getBaseStyleName() + "_" + Style.ICON.name());
		updateIcon();
	}
	
	public void setCollapsedIcon(Icon icon)
	{
		_collapsedIcon = icon;
		_collapsedIcon.addStyle(getBaseStyleName() + "_" + Style.ICON.name());
		updateIcon();
	}
	
	private void updateIcon()
	{
		// The previous icon is detached first so the slot at index 0 only ever holds one icon.
		if (_expandCollapseIcon != null)
		{
			_expandCollapseIcon.removeFromParent();
		}
		
		if (_expanded)
		{
			_expandCollapseIcon = _expandedIcon;
		}
		else
		{
			_expandCollapseIcon = _collapsedIcon;
		}
		
		_iconTitleAndMiddle.add(_expandCollapseIcon, 0);
	}
	
	/**
	 * Wraps the contents of the CollapsablePanel. The wrapper reports itself as showing
	 * whenever its parent is showing, so that widgets relying on isShowing() (such as
	 * scroll panels) work inside a CollapsablePanel.
	 */
	private static final class CollapsableContentPanel extends FlowPanel
	{
		private CollapsableContentPanel(String baseStyleName)
		{
			setStyle(baseStyleName + "_" + Style.CONTENT.name());
		}
		
		@Override
		public boolean isShowing()
		{
			//always return true if the parent is showing
			return getParent() != null && getParent().isShowing();
		}
	}
}
