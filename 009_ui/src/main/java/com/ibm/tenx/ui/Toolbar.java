/*
 * Lays out tools in two flow panels, one on the left and one on the right, inside a root flow
 * panel. addTool wraps Action instances in a button, then picks a position that keeps "standard"
 * buttons apart from non-standard ones. When separator bars are enabled, it may also insert one
 * between the two groups. After each add or remove, updateVisibility shows, hides or drops the
 * separators. Unless visibility was set explicitly, it also shows the toolbar only while at least
 * one tracked tool is visible. The toolbar listens to each tool's property changes so that changes
 * to a tool's VISIBLE property rerun this logic.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;
import com.ibm.tenx.ui.action.ActionIconButton;
import com.ibm.tenx.ui.action.ToolbarSeparator;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HorizontalAlignment;

import java.util.ArrayList;
import java.util.List;

public class Toolbar extends Composite implements PropertyListener
{
    public enum ToolbarStyle
    {
        PLAIN, BORDER_BOTTOM, BORDER_BOTTOM_AND_SIDES, BORDER_TOP, BORDERS_ALL_AROUND
    };
    
    private FlowPanel _left;
    private FlowPanel _right;
    /**
     * Holds the components exactly as callers passed them, so an Action is stored here while its
     * wrapper button is what sits in a panel.
     */
    private List<Component> _tools = new ArrayList<>();
    private boolean _autoAddSeparatorBar;
    /**
     * Once set, updateVisibility stops deciding the toolbar's own visibility, although it still
     * manages the separators.
     */
    private boolean _visibilitySetExplicitly;
    
    /**
     * Separators splitting the standard and non-standard groups on each side; null means no
     * separator exists yet, or updateVisibility removed it.
     */
    private ToolbarSeparator _sepLeft;
    private ToolbarSeparator _sepRight;
    
    public Toolbar()
    {
        this(ToolbarStyle.BORDER_BOTTOM_AND_SIDES);
    }
    
    public Toolbar(ToolbarStyle style)
    {
        super(new FlowPanel());
        
        addStyle(Style.TOOLBAR);
        addStyle(style.name());
        addStyle(Style.CLEAR_FIX);
        
        if (getClass() != Toolbar.class)
        {
            addStyle(getClass().getSimpleName());
        }
        
        _left = new FlowPanel();
        _left.addStyle(Style.TOOLBAR_LEFT);
        ((FlowPanel)getCompositeRoot()).add(_left);
        
        _right = new FlowPanel();
        _right.addStyle(Style.TOOLBAR_RIGHT);
        ((FlowPanel)getCompositeRoot()).add(_right);
        
        // Starts hidden because there are no tools yet. It calls super so the explicit-visibility
        // flag stays false and updateVisibility can show the toolbar later.
        super.setVisible(false);
    }
    
    public void addLeft(Component c)
    {
        addTool(c, HorizontalAlignment.LEFT);
    }
    
    public void addRight(Component c)
    {
        addTool(c, HorizontalAlignment.RIGHT);
    }
    
    public ToolbarSeparator addSeparatorLeft()
    {
        return addSeparatorLeft(-1);
    }
    
    private ToolbarSeparator addSeparatorLeft(int index)
    {
        ToolbarSeparator sep = new ToolbarSeparator();
        // The public overload passes -1, the position addTool also uses when a tool goes after
        // everything already in the panel.
        _left.add(sep, index);
        return sep;
    }
    
    public ToolbarSeparator addSeparatorRight()
    {
        return addSeparatorRight(-1);
    }
    
    /**
     * @return components on the left hand side of this toolbar
     */
    public List<Component> getLeftComponents()
    {
        return _left.getComponents();
    }
    
    /**
     * @return components on the right hand side of this toolbar
     */
    public List<Component> getRightComponents()
    {
        return _right.getComponents();
    }
    
    private ToolbarSeparator addSeparatorRight(int index)
    {
        ToolbarSeparator sep = new ToolbarSeparator();
        _right.add(sep, index);
        return sep;
    }
    
    private void addTool(Component c, HorizontalAlignment alignment)
    {
        _tools.add(c);
        // Lets onPropertyChanged rerun updateVisibility when this tool is shown or hidden.
        c.addPropertyListener(this);
        
        // The tool is tracked as given, but componentToAdd may be replaced by a wrapper button,
        // and only that wrapper goes into a panel.
        Component componentToAdd = c;
        
        boolean standard = false;
        
        // check for actions that need to be wrapped in a button
        if (componentToAdd instanceof Action)
        {
            Action action = (Action)c;
            
            standard = action.isStandard();
            switch (action.getActionStyle())
            {
                case ICON_AND_TEXT:
                case TEXT_ONLY:
                {
                    // TEXT_ONLY places no further restrictions on which attributes
                    // can be displayed so just map it to icon and text
                    componentToAdd = createActionButton(action);
                    // pass the primary flag so the button will change styles
                    if (action.isPrimary())
                    {
                        ((ActionButton)componentToAdd).setPrimary(true);
                    }
                    break;
                }
                case ICON_ONLY:
                {
                    componentToAdd = createActionIcon(action);
                    break;
                }
                default:
                {
                    // Any action style other than the three handled above is rejected.
                    throw new BaseRuntimeException();
                }
            }
        }
        else if (c instanceof Button)
        {
            standard = ((Button)c).isStandard();
        }
        
        // Order rule on the left: standard buttons first, then the separator, then non-standard
        // ones. An index of -1 keeps the append position used elsewhere in this class.
        int index = -1;
        switch (alignment)
        {
            case LEFT:
            {
                if (_sepLeft == null)
                {
                    int firstNonStdIndex = firstNonStandardIndex(_left);
                    if (firstNonStdIndex == -1)
                    {
                        // no non-std's
                        if (!standard && _autoAddSeparatorBar && firstStandardIndex(_left) != -1)
                        {
                            // first non-standard component after existing standard ones
                            _sepLeft = addSeparatorLeft();
                        }
                    }
                    else
                    {
                        if (standard)
                        {
                            if (_autoAddSeparatorBar)
                            {
                                // The separator is inserted at the first non-standard position,
                                // and the standard tool then goes in at that same index. The
                                // result is standard, separator, non-standard.
                                _sepLeft = addSeparatorLeft(firstNonStdIndex);
                            }
                            index = firstNonStdIndex;
                        }
                    }
                }
                else
                {
                    if (standard)
                    {
                        // With a separator present, a new standard tool goes just before it; a
                        // non-standard one keeps -1 and is appended.
                        index = _left.indexOf(_sepLeft);
                    }
                }
                break;
            }
            // Order rule on the right is the reverse: non-standard tools go to the front, with the
            // newest first, followed by the separator and then the standard buttons.
            case RIGHT:
            {
                if (_sepRight == null)
                {
                    int firstStdIndex = firstStandardIndex(_right);
                    if (firstStdIndex == -1)
                    {
                        if (standard)
                        {
                            // no standard components yet and attempting
                            // to add standard
                            if (_autoAddSeparatorBar && firstNonStandardIndex(_right) != -1)
                            {
                                // only add a separator if there are
                                // previous non-standard components
                                _sepRight = addSeparatorRight();
                            }
                        }
                        else
                        {
                            // no standard components yet - add
                            // non-standard to front
                            index = 0;
                        }
                    }
                    else
                    {
                        if (standard)
                        {
                            // add standard in front of the
                            // first standard, don't need a separator
                            index = firstStdIndex;
                        }
                        else
                        {
                            // add the non-standard component to the front
                            // and auto-add the separator if requested
                            if (_autoAddSeparatorBar)
                            {
                                // The separator goes to position 0, then the tool is also inserted
                                // at 0. This gives the order non-standard, separator, standard.
                                _sepRight = addSeparatorRight(0);
                            }
                            index = 0;
                        }
                    }
                }
                else
                {
                    if (standard)
                    {
                        index = firstStandardIndex(_right);
                    }
                    else
                    {
                        index = 0;
                    }
                }
                break;
            }
            default:
            {
                throw new BaseRuntimeException("ActionBar does not support " + alignment + " alignment!");
            }
        }
        
        switch (alignment)
        {
            case LEFT:
            {
                _left.add(componentToAdd, index);
                break;
            }
            case RIGHT:
            {
                _right.add(componentToAdd, index);
                break;
            }
            default:
            {
                throw new BaseRuntimeException();
            }
        }
        
        // Runs after every add so a newly added visible tool can make the toolbar visible and the
        // separators are rechecked.
        updateVisibility();
    }
    
    /**
     * Only Button instances count. Other components are skipped, so they never decide where the
     * groups split.
     */
    private int firstStandardIndex(Panel panel)
    {
        List<Component> children = panel.getComponents();
        if (children != null)
        {
            int numChildren = children.size();
            for (int i = 0; i < numChildren; ++i)
            {
                if (children.get(i) instanceof Button && ((Button)children.get(i)).isStandard())
                {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    private int firstNonStandardIndex(Panel panel)
    {
        List<Component> children = panel.getComponents();
        if (children != null)
        {
            int numChildren = children.size();
            for (int i = 0; i < numChildren; ++i)
            {
                if (children.get(i) instanceof Button && !((Button)children.get(i)).isStandard())
                {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    @Override
    public void removeAll()
    {
        // The separator fields are cleared below because emptying the panels also discards the
        // separator components.
        _left.removeAll();
        _right.removeAll();
        _tools.clear();
        _sepLeft = null;
        _sepRight = null;
    }
    
    public void removeTool(Component c)
    {
        // The listener added in addTool is detached so later visibility changes of this component
        // no longer affect the toolbar.
        _tools.remove(c);
        c.removePropertyListener(this);
        
        // remove from left
        List<Component> children = _left.getComponents();
        if (children != null)
        {
            // Iterates over a copy so that removing the match does not change the list being
            // walked.
            for (Component child : new ArrayList<>(children))
            {
                if (child == c)
                {
                    _left.remove(child);
                    break;
                }
                else if (child instanceof ActionButton && ((ActionButton)child).getAction().equals(c))
                {
                    _left.remove(child);
                    break;
                }
            }
        }
        
        // remove from right
        children = _right.getComponents();
        if (children != null)
        {
            for (Component child : new ArrayList<>(children))
            {
                if (child == c)
                {
                    _right.remove(child);
                    break;
                }
                else if (child instanceof ActionButton && ((ActionButton)child).getAction().equals(c))
                {
                    _right.remove(child);
                }
            }
        }
        
        // Rechecks the separators, which may now have nothing on one side, and the toolbar's
        // visibility.
        updateVisibility();
    }
    
    public List<Component> getTools()
    {
        // Returns the same list that updateVisibility scans.
        return _tools;
    }
    
    /**
     * Protected factories so a subclass can supply its own wrappers for actions added with text or
     * icon styles.
     */
    protected ActionButton createActionButton(Action action)
    {
        return new ActionButton(action);
    }
    
    protected ActionIconButton createActionIcon(Action action)
    {
        return new ActionIconButton(action);
    }
    
    @Override
    public void onPropertyChanged(PropertyEvent e)
    {
        if (e.getProperty() == Property.VISIBLE)
        {
            updateVisibility();
        }
    }
    
    protected void updateVisibility()
    {
        // update the visibility of the separators
        boolean removed = updateSeparatorVisibilityOrRemoveIt(_left, _sepLeft);
        if (removed)
        {
            _sepLeft = null;
        }
        
        removed = updateSeparatorVisibilityOrRemoveIt(_right, _sepRight);
        if (removed)
        {
            _sepRight = null;
        }
        
        if (_visibilitySetExplicitly)
        {
            return;
        }
        
        // Visible as soon as any tracked tool is visible. For example, if two tools are both
        // hidden, the loop finishes and the toolbar is hidden.
        for (Component c : _tools)
        {
            if (c.isVisible())
            {
                super.setVisible(true);
                return;
            }
        }
        
        super.setVisible(false);
    }
    
    /**
     * Given a separator and the panel that contains it, either make it visible or
     * invisible depending on whether or not there are visible components on each side
     * of the separator or remove it if there is nothing on one side of the separator
     * 
     * @param panel
     * @param sep
     * @return true if this method removed the separator
     */
    private static boolean updateSeparatorVisibilityOrRemoveIt(Panel panel, ToolbarSeparator sep)
    {
        if (sep == null)
        {
            // nothing to do here
            return false;
        }
        // Counts the children before and after the separator, and how many of each are visible.
        List<Component> children = panel.getComponents();
        if (children == null)
        {
            // not valid
            return false;
        }
        
        int numToLeft = 0;
        int numToLeftVisible = 0;
        int numToRight = 0;
        int numToRightVisible = 0;
        
        boolean onLeft = true;
        for (Component c : children)
        {
            if (c == sep)
            {
                // Walks the panel's children in order; the separator itself is skipped.
                sep = (ToolbarSeparator)c;
                onLeft = false;
                continue;
            }
            
            if (onLeft)
            {
                ++numToLeft;
                if (c.isVisible())
                {
                    ++numToLeftVisible;
                }
            }
            else
            {
                ++numToRight;
                if (c.isVisible())
                {
                    ++numToRightVisible;
                }
            }
        }
        
        // For example, children [separator, B] give numToLeft 0, so the separator is removed and
        // true is returned.
        if (numToLeft == 0 || numToRight == 0)
        {
            // nothing on at least one side of the separator, go ahead
            // and remove it
            panel.remove(sep);
            return true;
        }
        
        // For example, [A visible, separator, B hidden] gives 1 and 1 total but 0 visible on the
        // right, so the separator is kept but hidden.
        if (numToLeftVisible == 0 || numToRightVisible == 0)
        {
            // no visible components on at least one side, hide it
            sep.setVisible(false);
        }
        else
        {
            // visible components on both sides, show it
            sep.setVisible(true);
        }
        
        return false;
    }
    
    @Override
    public void setVisible(boolean visible)
    {
        // It marks visibility as explicit, so updateVisibility stops deriving it from the tools.
        // The same is true of the two side setters below.
        super.setVisible(visible);
        // remember that visibility was explicitly set, so we don't mess with
        // it in updateVisibility()
        _visibilitySetExplicitly = true;
    }
    
    public void setLeftVisible(boolean visible)
    {
        _visibilitySetExplicitly = true;
        // This hides only the left panel. The toolbar itself keeps whatever visibility it has at
        // this moment.
        _left.setVisible(visible);
    }
    
    public void setRightVisible(boolean visible)
    {
        _visibilitySetExplicitly = true;
        _right.setVisible(visible);
    }
}
