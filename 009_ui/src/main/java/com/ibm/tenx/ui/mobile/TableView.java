/*
 * Presents a mobile view that lists either a Table's own root panel or a vertical panel of rows,
 * each opening a HasContent item when tapped. With a table, a valid create action is shown as an
 * add button on the right of the navigation bar. A tapped row resolves a MobileView for its item,
 * copies the item's stateful flag where needed, and pushes the view onto the current
 * MobileApplication. clearActive resets the highlighted state of the rows.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.table.Table;

import java.util.List;

public class TableView extends MobileView
{
  private Panel _content;

  public TableView(Object title, Table table)
  {
    super(title, true);

    // Subclasses keep the TableView style as well as the style for their own class name that
    // MobileView adds.
    if (getClass() != TableView.class)
    {
      addStyle(TableView.class.getSimpleName());
    }

    _content = (Panel)table.getCompositeRoot();
    setContent(_content);

    if (table.getCreateAction() != null && table.getCreateAction().isValid())
    {
      IconButton add = new IconButton(MobileIcon.add(), null, UIMessages.ADD);
      add.addActionListener(table.getCreateAction());
      getNavigationBar().setRightComponent(add);
    }
  }

  public TableView(Object title)
  {
    super(title, true);

    if (getClass() != TableView.class)
    {
      addStyle(TableView.class.getSimpleName());
    }

    _content = new VerticalPanel();
    _content.addStyle(Style.CONTENT);
    _content.setRequiresMargin(false);
    setContent(_content);
  }

  /**
   * Appends a row to whichever panel is the content; in the title-only form, that panel is the
   * vertical list.
   */
  public void add(HasContent content)
  {
    add(content, null);
  }

  public void add(HasContent content, Icon icon)
  {
    _content.add(new HasContentRow(icon, content));
  }

  public void clearActive()
  {
    if (_content instanceof MobileTableContent)
    {
      ((MobileTableContent)_content).clearActive();
    }
    else
    {
      List<Component> rows = _content.getComponents();

      if (rows != null)
      {
        for (Component row : rows)
        {
          if (row instanceof HasContentRow)
          {
            ((HasContentRow)row).setActive(false);
          }
        }
      }
    }
  }

  /**
   * A row showing an optional icon, a title and a disclosure icon; it listens for actions on the
   * title and its components and opens its item.
   */
  private static final class HasContentRow extends FlowPanel implements ActionListener
  {
    private HasContent _hasContent;
    private boolean _active;

    private HasContentRow(Icon icon, HasContent hasContent)
    {
      _hasContent = hasContent;
      setStyle(Style.ROW);

      if (icon != null)
      {
        add(icon);
        addStyle(Style.WITH_ICON);
      }

      Component title = hasContent.getTitleComponent();

      if (title == null)
      {
        title = new Label(hasContent.getTitle());
      }

      if (title instanceof HasActionListeners)
      {
        ((HasActionListeners)title).addActionListener(this);
      }

      // Actions on the components returned by getComponents(true) also open the item, so a
      // composite title reacts wherever it is tapped.
      List<Component> children = title.getComponents(true);

      if (children != null)
      {
        for (Component child : children)
        {
          if (child instanceof HasActionListeners)
          {
            ((HasActionListeners)child).addActionListener(this);
          }
        }
      }

      title.addStyle(Style.TEXT);
      add(title);

      add(MobileIcon.disclosure());
    }

    private void setActive(boolean active)
    {
      if (active != _active)
      {
        _active = active;

        if (!active)
        {
          addStyle(Style.ACTIVE, 500L);
        }
      }
    }

    /**
     * @see ActionListener#onActionPerformed(ActionEvent)
     */
    @Override
    public void onActionPerformed(ActionEvent e)
    {
      setActive(true);

      // Get the content component
      Component content = null;

      // An item that is itself a MobileView is used directly, without calling getContent.
      if (_hasContent instanceof MobileView)
      {
        content = (Component)_hasContent;
      }
      else
      {
        content = _hasContent.getContent();
      }

      // Get the containing view of the content
      MobileView view = null;

      if (content instanceof MobileView)
      {
        view = (MobileView)content;

        // Only a view returned as separate content takes the item's stateful flag; an item that is
        // itself the view keeps its own.
        if (content != _hasContent)
        {
          view.setStateful(_hasContent.isStateful());
        }
      }
      else
      {
        // It is not a mobile view. Walk the parents; the outermost mobile view found is used.
        for (Component parent = content.getParent(); parent != null; parent = parent.getParent())
        {
          if (parent instanceof MobileView)
          {
            view = (MobileView)parent;
          }
        }

        // With no enclosing view, the content is wrapped in a DefaultMobileView titled after the
        // item.
        if (view == null)
        {
          view = new DefaultMobileView(_hasContent.getTitle(), content);
          view.setStateful(_hasContent.isStateful());
        }
      }

      ((MobileApplication)Page.currentPage()).push(view);
    }
  }
}
