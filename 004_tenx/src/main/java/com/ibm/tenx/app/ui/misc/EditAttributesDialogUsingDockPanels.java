/*
 * Builds a two-pane chooser: an AttributeTree of the attributes the filter lets through on the
 * left, and a multi-select list of chosen attributes on the right, with '>' and '<' buttons
 * between them. A selection change in either pane runs doSelectionChanged, which enables '>' only
 * when every selected tree node passes the filter's validate, and enables '<' only when list
 * entries are selected. doAdd copies the selected tree nodes into the list and clears the tree
 * selection, and doRemove deletes the selected list entries. After the dialog closes,
 * getAttributes returns the list's current items.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.tree.TreeNode;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.Collection;
import java.util.List;

/**
 * Window for selecting/deselecting attributes.
 * 
 */
public class EditAttributesDialogUsingDockPanels extends Dialog {
    /**
     * The tree uses this filter to decide which attributes appear, and doSelectionChanged uses it
     * to validate each pick.
     */
    private AttributeFilter _filter;
    private Tree _tree;
    private ListBox<Attribute> _selected;
    private Button _add;
    private Button _remove;
    
    /**
     * Constructor
     * 
     * @param entityDefn entity definition
     * @param filter attribute filter
     * @param attributes the selected attributes
     */
    public EditAttributesDialogUsingDockPanels(EntityDefinition entityDefn, AttributeFilter filter, Collection<Attribute> attributes) {
        super(AppMessages.SELECT_ATTRIBUTES, 500, 400, true, Buttons.OK_CANCEL);

        _filter = filter;

        DockPanel content = new DockPanel();

        // Left panel
        DockPanel left = new DockPanel();
        left.setNorth(new Label(AppMessages.AVAILABLE_ATTRIBUTES.append(":"), Style.FIELD_GROUP_TITLE), 30);

        _tree = new AttributeTree(entityDefn, _filter);
        _tree.setMultipleSelect(true);
        _tree.addSelectionListener(new SelectionListener() {
            public void onSelectionChanged(SelectionEvent e) {
                doSelectionChanged();
            }
        });
        left.setCenter(_tree);
        content.setCenter(left);

        // Right panel
        DockPanel right = new DockPanel();
        DockPanel rightInner = new DockPanel();
        rightInner.setNorth(new Label(AppMessages.SELECTED_ATTRIBUTES.append(":"), Style.FIELD_GROUP_TITLE), 30);

        _selected = new ListBox<Attribute>(true);
        _selected.setFullWidth();
        _selected.setFullHeight();
        // Seeds the right-hand list with the attributes passed to the constructor.
        _selected.setItems(attributes);
        _selected.addValueListener(new ValueListener() {
            public void onValueChanged(ValueEvent e) {
                doSelectionChanged();
            }
        });

        rightInner.setPadCenter(false);
        rightInner.setCenter(_selected);
        right.setPadCenter(false);
        right.setCenter(rightInner);

        // Right buttons
        VerticalPanel buttons = new VerticalPanel(10);
        buttons.setWidth(50);

        _add = new Button(">");
        // Both buttons start disabled; only doSelectionChanged enables them, while doAdd and
        // doRemove disable them again.
        _add.setEnabled(false);
        _add.addActionListener(new ActionListener() {
            public void onActionPerformed(ActionEvent e) {
                doAdd();
            }
        });
        buttons.add(_add, CellLayoutData.centered());

        _remove = new Button("<");
        _remove.setEnabled(false);
        _remove.addActionListener(new ActionListener() {
            public void onActionPerformed(ActionEvent e) {
                doRemove();
            }
        });
        buttons.add(_remove, CellLayoutData.centered());

        right.setWest(buttons, 50);
        content.setEast(right, 250);

        setContent(content);
    }

    private void doAdd() {
        // Each selected node's value is cast to Attribute, so every selectable node in the tree
        // must hold an Attribute.
        for (TreeNode node : _tree.getSelectedNodes()) {
            _selected.addItem((Attribute)node.getValue());
        }

        _add.setEnabled(false);
        // Clearing the tree selection after adding stops a second '>' click from adding the same
        // nodes again.
        _tree.clearSelection();
    }

    private void doRemove() {
        _selected.removeSelectedItems();

        _remove.setEnabled(false);
        // Dropping the list selection keeps it in line with '<' having just been disabled.
        _selected.setSelectedItem(null);
    }

    private void doSelectionChanged() {
        List<TreeNode> selectedNodes = _tree.getSelectedNodes();
        if (selectedNodes.isEmpty()) {
            _add.setEnabled(false);
        }
        else {
            // Validate each selected attribute against the filter
            for (TreeNode node : selectedNodes) {
                Attribute attribute = (Attribute) node.getValue();
                try {
                    // The first attribute that fails validation disables '>', shows the error and
                    // returns early, so the remove button state is not refreshed on that path.
                    _filter.validate(attribute);
                }
                catch (ValidationException e) {
                    _add.setEnabled(false);
                    new ErrorDialog(e).setVisible(true);
                    return;
                }
            }

            _add.setEnabled(true);
        }

        // Update remove button based on whether or not there are any selected attributes
        Collection<Attribute> attributes = _selected.getValues();
        if (attributes != null && !attributes.isEmpty()) {
            _remove.setEnabled(true);
        }
        else {
            _remove.setEnabled(false);
        }
    }

    /**
     * @return the selected attributes
     */
    public Collection<Attribute> getAttributes() {
        return _selected.getItems();
    }
}
