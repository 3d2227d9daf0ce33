/*
 * Keeps one drag-and-drop drop controller per component ID and keeps its registration with the
 * page's drag controller in step with the component's attach state. The enable methods and
 * setDropTargetFeedback create controllers lazily through getDropController, and the manager,
 * added as attach handler to each target, registers a controller on attach and unregisters it on
 * detach. Each controller applies a highlight style and drag proxy text while a draggable is over
 * its target, and reports drops with coordinates relative to the target. When drag-over is on, it
 * fires a drag-over event once the draggable has stayed over the target for 300 ms.
 */
package com.ibm.tenx.ui.gwt.client;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.VetoDragException;
import com.allen_sauer.gwt.dnd.client.drop.DropController;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.HashMap;
import java.util.Map;

/**
 * manages drop targets
 */
class DropManager implements AttachEvent.Handler {

    /**
     * Single shared instance, so every component's controller lives in the one map below.
     */
    private static final DropManager s_instance = new DropManager();

    /**
     * Keyed by component ID; an entry's drop target is compared with the caller's component to
     * detect a different widget using an ID already in the map.
     */
    private Map<String, MyDropController> _dropControllersById;

    private DropManager() {
        _dropControllersById = new HashMap<String, MyDropController>();
    }

    static DropManager getInstance() {
        return s_instance;
    }

    /**
     * Enabling only ensures a controller exists; disabling drops the map entry and unregisters it,
     * so a later enable builds a fresh controller with default feedback and drag-over off.
     */
    void setComponentDroppedEnabled(IComponent c, boolean enabled) {
        if (enabled) {
            getDropController(c);
        } else {
            MyDropController dropController = _dropControllersById.remove(c.getID());
            if (dropController != null) {
                Page.getInstance().getDragController().unregisterDropController(dropController);
            }
        }
    }

    void setDragOverEnabled(IComponent c, boolean enabled) {
        if (enabled) {
            getDropController(c).setDragOverEnabled(true);
        } else {
            // This keeps the controller registered and only turns off drag-over.
            MyDropController dropController = _dropControllersById.get(c.getID());
            if (dropController != null) {
                dropController.setDragOverEnabled(false);
            }
        }
    }

    void setDropTargetFeedback(IComponent c, ComponentValues feedback) {
        // Goes through getDropController, so setting feedback also makes the component a drop
        // target if it was not one yet.
        getDropController(c).setDropTargetFeedback(feedback);
    }

    /**
     * Creates the controller lazily. It is registered right away only if the widget is already
     * attached; otherwise onAttachOrDetach registers it on attach. A controller kept for an earlier
     * widget with the same ID is replaced.
     */
    private MyDropController getDropController(IComponent c) {
        MyDropController dropController = _dropControllersById.get(c.getID());
        if (dropController == null || dropController.getDropTarget() != c) {
            dropController = new MyDropController(c);
            _dropControllersById.put(c.getID(), dropController);
            if (((Widget) c).isAttached()) {
                Page.getInstance().getDragController().registerDropController(dropController);
                dropController.setRegistered(true);
            }

            ((Widget) c).addAttachHandler(this);
        }

        return dropController;
    }

    @Override
    public void onAttachOrDetach(AttachEvent e) {
        IComponent source = (IComponent) e.getSource();
        // Ignores attach events for components whose controller has already been removed or
        // replaced.
        MyDropController dropController = _dropControllersById.get(source.getID());
        if (dropController == null || dropController.getDropTarget() != source) {
            return;
        }

        // The registered flag prevents a second registration when getDropController already
        // registered the controller because the widget was attached.
        if (e.isAttached()) {
            if (!dropController.isRegistered()) {
                Page.getInstance().getDragController().registerDropController(dropController);
                dropController.setRegistered(true);
            }
        } else {
            // On detach the controller is unregistered but kept, so it is registered again on
            // attach with its feedback settings.
            Page.getInstance().getDragController().unregisterDropController(dropController);
            dropController.setRegistered(false);
        }
    }

    /**
     * Drop behaviour for one target component; fields start as enabled, style DROP_TARGET, no
     * proxy text and drag-over off.
     */
    private static final class MyDropController implements DropController {

        private IComponent _dropTarget;
        private boolean _enabled = true;
        private String _style = "DROP_TARGET";
        private String _text;
        private boolean _registered;
        private boolean _dragOverEnabled;
        private DragOverTimer _dragOverTimer;
        /**
         * True between onEnter and onLeave; lets a feedback change restyle the target while it is
         * hovered.
         */
        private boolean _over;

        private MyDropController(IComponent dropTarget) {
            _dropTarget = dropTarget;
        }

        private void setRegistered(boolean registered) {
            _registered = registered;
        }

        private boolean isRegistered() {
            return _registered;
        }

        private void setDragOverEnabled(boolean enabled) {
            _dragOverEnabled = enabled;
        }

        /**
         * While hovered, the old style is removed before the new values replace it and is then
         * applied again through onEnter(false), which does not restart the drag-over timer.
         * Example: hovering with DROP_TARGET and new feedback style X swaps DROP_TARGET for X at
         * once.
         */
        private void setDropTargetFeedback(ComponentValues feedback) {
            if (_style != null && _over) {
                ((Widget) _dropTarget).removeStyleName(_style);
            }

            _enabled = feedback.getBoolean(Property.ENABLED);
            _style = feedback.getString(Property.STYLE);
            _text = feedback.getString(Property.TEXT);
            if (_over) {
                onEnter(false);
            }
        }

        @Override
        public Widget getDropTarget() {
            return (Widget) _dropTarget;
        }

        @Override
        public void onDrop(DragContext context) {
            // A disabled target ignores the drop and sends no event.
            if (!_enabled) {
                return;
            }

            String draggedId;
            Widget dragged = context.draggable;
            if (dragged != null) {
                draggedId = null;
                // The reported ID depends on the dragged widget: a table row handle reports its
                // table's ID, an internal date box reports the owning DateBox's ID, and any other
                // widget reports its element id.
                if (dragged instanceof Table.RowDragHandle) {
                    draggedId = ((Table.RowDragHandle) dragged).getTableID();
                } else if (dragged instanceof DateBox.InternalDateBox) {
                    draggedId = ((DateBox.InternalDateBox) dragged).getDateBox().getID();
                } else {
                    draggedId = dragged.getElement().getId();
                }
                UIObject uiObj = (UIObject) _dropTarget;
                int mouseX = ValueUtil.getInt(context.desiredDraggableX);
                int mouseY = ValueUtil.getInt(context.desiredDraggableY);
                int absLeft = ValueUtil.getInt(uiObj.getAbsoluteLeft());
                int absTop = ValueUtil.getInt(uiObj.getAbsoluteTop());
                // Drop position relative to the target's top-left corner: a desired draggable
                // position of 250,140 over a target at 200,100 gives 50,40.
                int droppedX = mouseX - absLeft;
                int droppedY = mouseY - absTop;

                MyPickupDragController controller = Page.getInstance().getDragController();
                WidgetUtil.fireComponentDropped(_dropTarget, draggedId, controller.isShiftDrag(), controller.isCtrlDrag(),
                        droppedX, droppedY);
            }
        }

        @Override
        public void onEnter(DragContext context) {
            // _over is set before styling so setDropTargetFeedback sees the hover state.
            _over = true;
            onEnter(true);
        }

        private void onEnter(boolean scheduleDragOverTimer) {
            if (_enabled && _style != null) {
                ((Widget) _dropTarget).addStyleName(_style);
            }

            if (_text != null) {
                Page.getInstance().getDragController().setDragProxyText(_text);
            }

            // Scheduling the same timer on each enter restarts its 300 ms countdown, and onLeave
            // cancels it, so the drag-over event fires only if the draggable stays over the target
            // that long.
            if (_dragOverEnabled && scheduleDragOverTimer) {
                if (_dragOverTimer == null) {
                    _dragOverTimer = new DragOverTimer(_dropTarget);
                }
                _dragOverTimer.schedule(300);
            }
        }

        @Override
        public void onLeave(DragContext context) {
            _over = false;
            if (_enabled && _style != null) {
                ((Widget) _dropTarget).removeStyleName(_style);
            }

            if (_text != null) {
                // Paired with the text set in onEnter; nothing is reverted when no text is
                // configured.
                Page.getInstance().getDragController().revertDragProxyText();
            }

            if (_dragOverTimer != null) {
                _dragOverTimer.cancel();
            }
        }

        @Override
        public void onMove(DragContext context) {
            // nothing
        }

        @Override
        public void onPreviewDrop(DragContext context) throws VetoDragException {
            // nothing
        }
    }

    /**
     * One instance is kept per controller and reused across hovers.
     */
    private static final class DragOverTimer extends Timer {

        private IComponent _draggedOver;

        private DragOverTimer(IComponent draggedOver) {
            _draggedOver = draggedOver;
        }

        @Override
        public void run() {
            MyPickupDragController controller = Page.getInstance().getDragController();
            IComponent dragged = controller.getCurrentDraggable();
            // No event is sent when there is no current draggable at the moment the timer fires.
            if (dragged != null) {
                WidgetUtil.fireDragOver(_draggedOver, dragged, controller.isShiftDrag(), controller.isCtrlDrag());
            }
        }
    }

}
