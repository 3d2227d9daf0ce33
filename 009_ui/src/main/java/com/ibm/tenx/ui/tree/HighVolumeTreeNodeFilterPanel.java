/*
 * Wraps a tree node's display component together with an optional filter icon button. Pressing the
 * icon opens a popup whose text box refreshes the owning HighVolumeTreeNode with the entered
 * search text. setNode must be called before the popup is shown, because showFilterPopupPanel uses
 * the node. Text calls are forwarded to the wrapped component, and drag settings are stored on the
 * panel, so the panel can act as the node's component.
 */
package com.ibm.tenx.ui.tree;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.ValueChangedMode;

/**
 * Allows filtering nodes of a high volume tree node
 *
 */
public class HighVolumeTreeNodeFilterPanel extends FlowPanel implements ActionListener, HasText, Draggable {

    private static final long serialVersionUID = 1L;

    /**
     * Added as the first child; getText and setText forward to it when it implements HasText.
     */
    private Component _c;

    /**
     * Set after construction, because the node is built around this panel.
     */
    private HighVolumeTreeNode _node;

    /**
     * Non-null exactly when filtering is enabled; isFilterEnabled checks only this.
     */
    private IconButton _searchIcon;

    /**
     * Created on first show and then reused, so the typed filter text stays between openings.
     */
    private HighVolumeTreeNodePopupPanel _search;

    public HighVolumeTreeNodeFilterPanel(Component c) {
        addStyle(HighVolumeTreeNodeFilterPanel.class.getSimpleName());
        _c = c;
        add(c);
        // Adds the icon after the wrapped component, which keeps the component at index 0 for
        // setDraggable.
        setFilterEnabled(true);
    }

    void setNode(HighVolumeTreeNode node) {
        _node = node;
    }

    @Override
    public void onActionPerformed(ActionEvent e) {
        showFilterPopupPanel();
    }

    /**
     * Does nothing when the filter is disabled. Otherwise it selects and expands the node first,
     * so the refreshed children are visible, then anchors the popup to the icon.
     */
    public void showFilterPopupPanel() {
        if (isFilterEnabled()) {
            if (_search == null) {
                _search = new HighVolumeTreeNodePopupPanel(_node);
            }
            _node.getTree().setSelectedNode(_node);
            _node.setExpanded(true);
            _search.showRelativeTo(_searchIcon);
        }
    }

    @Override
    public void setText(Object text) {
        if (_c instanceof HasText) {
            ((HasText) _c).setText(text);
        }
    }

    @Override
    public String getText() {
        if (_c instanceof HasText) {
            return ((HasText) _c).getText();
        }
        // Falls back to toString when the wrapped component has no text.
        return toString();
    }

    /**
     * Repeated calls are harmless: enabling adds the icon only once, and disabling detaches the
     * listener before removing the icon.
     */
    public void setFilterEnabled(boolean enabled) {
        if (enabled) {
            if (_searchIcon == null) {
                _searchIcon = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.FILTER)), null, UIMessages.FILTER);
                _searchIcon.addActionListener(this);
                add(_searchIcon);
            }
        } else {
            if (_searchIcon != null) {
                _searchIcon.removeActionListener(this);
                _searchIcon.removeFromParent();
                _searchIcon = null;
            }
        }
    }

    public boolean isFilterEnabled() {
        return _searchIcon != null;
    }

    /**
     * Filter popup: Enter in the text box always applies the filter, and whether typing or an
     * Apply button also applies it depends on the node's ValueChangedMode.
     */
    private static final class HighVolumeTreeNodePopupPanel extends PopupPanel {

        private static final long serialVersionUID = 1L;

        private HighVolumeTreeNode _node;

        private TextBox _filter;

        private HighVolumeTreeNodePopupPanel(HighVolumeTreeNode node) {
            addStyle(HighVolumeTreeNodePopupPanel.class.getSimpleName());

            _node = node;

            VerticalPanel content = new VerticalPanel();
            content.setFullWidth();
            
            _filter = new TextBox();
            _filter.addActionListener(new ActionListener() {
                @Override
                public void onActionPerformed(ActionEvent e) {
                    apply();
                }
            });
            _filter.setPlaceholder(UIMessages.FILTER);
            // For any mode other than OFF (the node defaults to AFTER_DELAY), value changes apply
            // the filter as the user types.
            if (node.getFilterValueChangedMode() != ValueChangedMode.OFF) {
                _filter.setValueChangedMode(node.getFilterValueChangedMode());
                _filter.addValueListener(new ValueListener() {
                    @Override
                    public void onValueChanged(ValueEvent e) {
                        apply();
                    }
                });
            }
            content.add(_filter);
            
            IconButton clear = new IconButton(Icon.clear(), null, UIMessages.CLEAR);
            clear.addActionListener(new ActionListener() {
                @Override
                public void onActionPerformed(ActionEvent e) {
                    clear();
                }
            });
            content.add(clear);
            clear.addStyle(Style.CLEAR);

            Toolbar footer = new Toolbar(Toolbar.ToolbarStyle.PLAIN);

            // With OFF, typing does nothing until Apply or Enter is used.
            if (node.getFilterValueChangedMode() == ValueChangedMode.OFF) {
                Button apply = new Button(UIMessages.APPLY);
                apply.setPrimary(true);
                apply.addActionListener(new ActionListener() {
                    @Override
                    public void onActionPerformed(ActionEvent e) {
                        apply();
                    }
                });
                footer.addRight(apply);
            }

            Button close = new Button(UIMessages.CLOSE);
            close.addActionListener(new ActionListener() {
                @Override
                public void onActionPerformed(ActionEvent e) {
                    dismiss();
                }
            });
            footer.addRight(close);
            content.add(footer, CellLayoutData.east());

            setContent(content);
        }

        private void dismiss() {
            hide();
        }

        private void apply() {
            // refresh resets paging and reloads the children with this text as the search.
            _node.refresh(_filter.getValue());
        }
        
        /**
         * In OFF mode the tree keeps showing the old filter until Apply is pressed; focus returns
         * to the box in both modes.
         */
        protected void clear() {
            _filter.setValue(null);
            if (_node.getFilterValueChangedMode() != ValueChangedMode.OFF) {
                apply();
            }
            _filter.focus();
        }

    }

    @Override
    public void setDraggable(boolean draggable) {
        // Index 0 is the wrapped component; if it is Draggable, it becomes the drag handle.
        Component c = (Component) getComponents().get(0);
        if (c instanceof Draggable) {
            setDragHandle(c);
        }
        set(Property.DRAGGABLE, draggable);
    }

    @Override
    public boolean isDraggable() {
        return getBoolean(Property.DRAGGABLE);
    }

    @Override
    public void addDragListener(DragListener l) {
        // One listener gets both start and stop events.
        addListener(EventType.DRAG_STARTED, l);
        addListener(EventType.DRAG_STOPPED, l);
    }

    @Override
    public void removeDragListener(DragListener l) {
        removeListener(EventType.DRAG_STARTED, l);
        removeListener(EventType.DRAG_STOPPED, l);
    }

    @Override
    public void setDragText(Object text) {
        set(Property.DRAG_TEXT, StringUtil.toString(text));
    }
}
