package com.ibm.tenx.ui;

import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.List;

/**
 * A ModuleDrawerPanel lets users navigate to different views of an application
 * via a collapsible tree of {@link Module}s within a side drawer.
 * 
 * @see Module
 */
public class ModuleDrawerPanel
    extends DrawerPanel
    implements com.ibm.tenx.core.util.AutoCloseable
{
    private ModuleTree _moduleTree;

    /**
     * Constructs a ModuleDrawerPanel from the specified list of {@link Module}s with the
     * specified main content.
     * 
     * @param mainContent The main content of this panel
     * 
     * @see ModuleTree
     */
    public ModuleDrawerPanel(List<Module> modules, DockPanel mainContent)
    {
        // Layout settings and main content are applied before the tree is built; the tree is then
        // installed as drawer content once its top-level nodes are styled.
        setCornerMargin(10);
        setDrawerWidth(300);
        setMainContent(mainContent);
        
        _moduleTree = new ModuleTree(modules);
        
        // top level nodes with children get collapse/expand icons
        for (TreeNode tn : _moduleTree.getItems())
        {
            // Only top-level nodes are styled here; deeper nodes keep the tree's own defaults.
            tn.addStyle(Style.TOP_LEVEL);
            tn.setCollapseExpandIconPosition(Direction.TRAILING);
            
            List<TreeNode> tnList = tn.getChildren();
            // Chevron icons are set only on nodes that have children, so leaf modules show no
            // collapse or expand icon.
            if (tnList.size() != 0)
            {
                tn.setCollapsedIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_DOWN), null, Icon.Size.SMALL));
                tn.setExpandedIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_UP), null, Icon.Size.SMALL));
            }
        }
        setDrawerContent(_moduleTree);
        
        setDrawerTransition(DrawerTransition.SLIDE);
    }
    
    /**
     * Sets whether clicking on a module (a top-level TreeNode) automatically collapses all other modules.
     * 
     * @param autoModuleCollapse
     * 
     * @see #setAutoDrawerCollapse(boolean)
     */
    public void setAutoModuleCollapse(boolean autoModuleCollapse)
    {
        _moduleTree.setAutoModuleCollapse(autoModuleCollapse);
    }
    
    /**
     * Sets whether the module tree collapses automatically.
     * 
     * @see #setAutoModuleCollapse(boolean)
     */
    public void setAutoDrawerCollapse(boolean autoDrawerCollapse)
    {
        _moduleTree.setAutoTreeCollapse(autoDrawerCollapse);
    }
    
    /**
     * Sets whether selecting a fragment and navigating to its view should automatically
     * close the drawer panel.
     * 
     * @param autoDrawerClose
     */
    public void setAutoDrawerClose(boolean autoDrawerClose)
    {
        // Passing this panel as the wrapper lets the tree call close on it, which closes the
        // drawer; null turns that off.
        if (autoDrawerClose)
        {
            _moduleTree.setAutoCloseWrapper(this);
        }
        else
        {
            _moduleTree.setAutoCloseWrapper(null);
        }
    }
    
    /**
     * Selects the specified module in the module tree.
     */
    public void setSelectedModule(Module selectedModule)
    {
        _moduleTree.selectInitialModule(selectedModule);
    }
    
    /**
     * Collapses all {@link TreeNode}s in this {@link ModuleDrawerPanel}.
     * @see TreeNode#collapse
     */
    public void collapseDrawer()
    {
        _moduleTree.collapseAll();
    }

    /**
     * Expands all {@link TreeNode}s in this {@link ModuleDrawerPanel}.
     */
    public void expandDrawer()
    {
        _moduleTree.expandAll();
    }

    /**
     * The AutoCloseable close only closes the drawer; the panel and its tree stay usable.
     */
    @Override
    public void close()
    {
        closeDrawer();
    }
}
