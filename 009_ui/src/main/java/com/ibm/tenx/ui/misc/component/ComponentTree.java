/*
 * Mirrors a component hierarchy as a single-select tree that is fully expanded on creation.
 * ComponentNode builds the nodes by recursing through each component's children, and each node
 * keeps its component as its value. Selecting a node opens a ComponentDialog listing that
 * component's properties. Each node is labelled with its class name and id, plus its text when the
 * component has any.
 */
package com.ibm.tenx.ui.misc.component;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.InlineStyle;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.tree.StaticTreeNode;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.List;

public class ComponentTree extends Tree
{
   public ComponentTree(Component root)
   {
      super(new ComponentNode(root));
      setMultipleSelect(false);

      addSelectionListener(new SelectionListener()
      {
         public void onSelectionChanged(SelectionEvent e)
         {
            // The node's value is the component it was built from, so the cast holds for every
            // node this tree creates.
            TreeNode node = ((Tree)e.getSource()).getSelectedNode();
            if (node != null)
            {
               new ComponentDialog((Component)node.getValue()).setVisible(true);
            }
         }
      });

      expandAll();
   }

   private static final class ComponentNode extends StaticTreeNode
   {
      /**
       * The id is passed as the node key, while the shown label is built below.
       */
      private ComponentNode(Component component)
      {
         super(component, component.getId());

         // The label reads "SimpleName(id)" or "SimpleName(id, text)", so a Label with id x1 and
         // text Hi shows as "Label(x1, Hi)".
         StringBuffer sb = new StringBuffer();
         sb.append(component.getClass().getSimpleName());
         sb.append("(");
         sb.append(component.getId());
         String text = null;
         if (component instanceof HasText)
         {
            text = StringUtil.toString(((HasText)component).getText());
            if (text != null)
            {
               sb.append(", ");
               sb.append(text);
            }
         }
         sb.append(")");

         setText(sb.toString());
         
         // Nodes whose component has text are drawn in bold, so text-bearing components stand out
         // in the tree.
         if (text != null)
         {
            getComponent().setStyle(new InlineStyle("font-weight: bold;"));
         }

         List<Component> children = component.getComponents();
         // Both a null and an empty child list make the node a leaf; otherwise one child node is
         // built per child, recursively.
         if (children != null && !children.isEmpty())
         {
            setLeaf(false);
            for (Component child : children)
            {
               add(new ComponentNode(child));
            }
         }
         else
         {
            setLeaf(true);
         }

      }
   }
}
