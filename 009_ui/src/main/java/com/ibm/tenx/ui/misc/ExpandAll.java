package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

import java.util.List;

/**
 * A link that expands all collapsable panels in a parent component.
 */
public class ExpandAll extends HyperlinkButton implements ActionListener {

  private Component _parent;

  /**
   * Creates a new expand all component with the specified components as parent.
   * 
   * @param parent
   */
  public ExpandAll(Component parent) {
    super(UIMessages.EXPAND_ALL);
    _parent = parent;
    addActionListener(this);
  }

  @Override
  public void onActionPerformed(ActionEvent e) {
    // Passing true asks for nested components as well, so panels below direct children are
    // expanded too.
    List<Component> children = _parent.getComponents(true);
    if (children != null) {
      for (Component child : children) {
        if (child instanceof CollapsablePanel) {
          CollapsablePanel panel = (CollapsablePanel) child;
          // Panels that cannot collapse are skipped; only collapsable ones are expanded.
          if (panel.isCollapsable()) {
            // The second argument is passed as false on every call from this link.
            panel.setExpanded(true, false);
          }
        }
      }
    }
  }
}
