package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.field.HeaderlessFieldGroup;

import java.util.List;

/**
 * A clickable button that collapses all of the collapsable {@link CollapsablePanel} instances
 * found among the components of the given parent (headerless field groups are left alone).
 */
public class CollapseAll extends HyperlinkButton implements ActionListener
{
  private Component _parent;

  public CollapseAll(Component parent)
  {
    super(UIMessages.COLLAPSE_ALL);
    _parent = parent;
    addActionListener(this);
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // The components are requested with true, and every returned component is checked, not only
    // direct children. A null result is treated the same as having no components.
    List<Component> children = _parent.getComponents(true);
    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof CollapsablePanel)
        {
          CollapsablePanel panel = (CollapsablePanel)child;
          // Panels that are not collapsable are skipped, and so are headerless field groups, so
          // only panels with a header get collapsed.
          if (panel.isCollapsable() && !(panel instanceof HeaderlessFieldGroup))
          {
            // Only ever collapses; panels that are already collapsed simply get the same call
            // again.
            panel.setExpanded(false, false);
          }
        }
      }
    }
  }
}
