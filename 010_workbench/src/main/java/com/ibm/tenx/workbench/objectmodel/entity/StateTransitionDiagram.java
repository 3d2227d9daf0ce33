/*
 * Shows one entity's state transition diagram as a heading, instructions and a canvas beside a
 * tool panel, and turns canvas events into metadata changes. refresh discards the old canvas and
 * rebuilds it from the definition. It adds one element per state, then one connection per
 * transition that has a target state. Each element or connection carries its definition as its
 * value and has its own context menu. Dropping something on the canvas opens a dialog to create a
 * state at the drop point. Dragging a connection between states opens a transition dialog. Moving
 * an element or a connection commits its new coordinates unless the workbench is read-only.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.canvas.Canvas;
import com.ibm.tenx.ui.canvas.CanvasConnection;
import com.ibm.tenx.ui.canvas.CanvasElement;
import com.ibm.tenx.ui.event.CanvasEvent;
import com.ibm.tenx.ui.event.CanvasListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.misc.VerticalAlignment;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateTransitionDiagram extends VerticalPanel implements DropListener, CanvasListener
{

  private StateTransitionDiagramDefinition _diagramDefn;
  private Canvas _canvas;
  private HorizontalPanel _canvasPanel;

  public StateTransitionDiagram(StateTransitionDiagramDefinition diagramDefn)
  {
    super(0);

    _diagramDefn = diagramDefn;

    setFullWidth();

    add(new Heading(diagramDefn.getName(), 1));

    Label l = new Label(WorkbenchMessages.STATE_TRANSITION_DIAGRAM_INSTRUCTIONS.args(diagramDefn.getEntityDefinition().getName()));
    l.addStyle(Style.EMPHASIZED);
    add(l);

    add(new Spacer(0, 10));

    _canvasPanel = new HorizontalPanel(10);
    add(_canvasPanel);

    // Must come after _canvasPanel is created, because refresh empties that panel and fills it
    // again.
    refresh();
  }

  @Override
  public void onComponentDropped(DropEvent e)
  {
    int left = e.getDroppedLeft();
    int top = e.getDroppedTop();
    new StateDialog(this, _diagramDefn, left, top).setVisible(true);
  }

  /**
   * Package-private so the dialogs and context menus can redraw the diagram after a commit. The
   * old canvas's listeners are removed first, so the discarded canvas no longer reports drops or
   * moves to this diagram.
   */
  void refresh()
  {
    if (_canvas != null)
    {
      _canvas.removeDropListener(this);
      _canvas.removeListener(this);
      _canvas = null;
    }

    _canvasPanel.removeAll();

    _canvas = new Canvas(700, 500);
    _canvas.addDropListener(this);
    _canvas.addListener(this);

    ToolPanel tools = new ToolPanel(_canvas);
    _canvasPanel.add(tools);
    _canvasPanel.add(_canvas);
    setVerticalAlignment(tools, VerticalAlignment.TOP);
    setVerticalAlignment(_canvas, VerticalAlignment.TOP);

    // Image URLs are built from the servlet URL, so the state images resolve under the running web
    // application.
    String imagePath = WebAppContext.currentWebAppContext().getServletURL().toExternalForm() + "resources/images/tenx";

    // Maps each state to its element so the second loop can find both ends of a transition; this
    // is why every state is added before any connection.
    Map<StateDefinition, CanvasElement> elementsByState = new HashMap<StateDefinition, CanvasElement>();
    for (StateDefinition stateDefn : _diagramDefn.getStates())
    {
      String image = imagePath + "/state-blue.png";
      String text = stateDefn.getName();
      Color backgroundColor = null;
      Color textColor = new Color("#222222");
      int left = stateDefn.getLeft();
      int top = stateDefn.getTop();
      // Every state is drawn in the same 123-by-67 box; only the image differs, green for the
      // initial state and blue for all others.
      int width = 123;
      int height = 67;

      if (stateDefn.isInitialState())
      {
        image = imagePath + "/state-green.png";
      }

      CanvasElement element = new CanvasElement(image, text, backgroundColor, textColor, left, top, width, height);
      element.setContextMenu(new StateContextMenu(this, stateDefn));
      element.setDrawShadows(false);
      element.setFont(new Font(Font.FontFamily.VERDANA, 1, 12));
      element.setTextLocation(CanvasElement.TextLocation.INSIDE);
      // The StateDefinition stored as the element's value is what the canvas listener methods cast
      // back from event sources.
      element.setValue(stateDefn);
      _canvas.add(element);

      elementsByState.put(stateDefn, element);
    }

    for (StateDefinition fromState : _diagramDefn.getStates())
    {
      for (StateTransitionDefinition transitionDefn : fromState.getTransitions())
      {
        StateDefinition toState = transitionDefn.getTransitionsTo();
        // A transition with no target state is not drawn.
        if (toState == null)
          continue;
        
        CanvasElement fromElement = elementsByState.get(fromState);
        CanvasElement toElement = elementsByState.get(toState);
        
        CanvasConnection connection = fromElement.addConnection(toElement);
        connection.setContextMenu(new StateTransitionContextMenu(this, transitionDefn));
        // Restores the stored bend point; onConnectionRepositioned saves it, and the context
        // menu's straighten item clears it.
        connection.setLeft(transitionDefn.getConnectionLeft());
        connection.setTop(transitionDefn.getConnectionTop());
        connection.setValue(transitionDefn);
        
        // The label is the action's name when an action is set, and otherwise the transition's own
        // name.
        if (transitionDefn.getAction() != null)
        {
          connection.setText(transitionDefn.getAction().getName());
        }
        else
        {
          connection.setText(transitionDefn.getName());
        }
      }
    }
  }

  @Override
  public void onConnectionStarted(CanvasEvent e)
  {
    // no operation
  }

  @Override
  public void onConnectionAttempted(CanvasEvent e)
  {
    StateDefinition fromState = (StateDefinition) e.getSource().getValue();
    StateDefinition toState = (StateDefinition) e.getTarget().getValue();

    List<ActionDefinition> candidates = new ArrayList<ActionDefinition>();
    // If the entity has no actions, the user goes straight to defining a new transition; otherwise
    // they may pick an existing action or create a new one.
    candidates.addAll(fromState.getStateTransitionDiagramDefinition().getEntityDefinition().getActions());

    if (candidates.isEmpty())
    {
      new StateTransitionDialog(this, fromState, toState).setVisible(true);
    }
    else
    {
      new SelectExistingActionOrCreateNewDialog(this, fromState, toState, candidates).setVisible(true);
    }
  }

  /**
   * Saves the new position of a moved state at once; like connection moves, nothing is saved in
   * read-only mode.
   */
  @Override
  public void onElementRepositioned(CanvasEvent e)
  {
    if (Workbench.isReadOnly())
    {
      return;
    }

    StateDefinition state = (StateDefinition) e.getSource().getValue();
    state.setValue((MetadataProperty) StateDefinition.LEFT, e.getSource().getLeft());
    state.setValue((MetadataProperty) StateDefinition.TOP, e.getSource().getTop());

    try
    {
      // A failed commit shows an error, but the canvas keeps showing the element at its moved
      // position.
      state.commit();
    }
    catch (BaseException e2)
    {
      new ErrorDialog(e2).setVisible(true);
    }
  }

  @Override
  public void onConnectionRepositioned(CanvasEvent e)
  {
    if (Workbench.isReadOnly())
    {
      return;
    }

    // The connection's value is the StateTransitionDefinition set in refresh; its left and top are
    // the bend point that refresh restores next time.
    StateTransitionDefinition transition = (StateTransitionDefinition) e.getConnection().getValue();
    transition.setValue((MetadataProperty) StateTransitionDefinition.CONNECTION_LEFT, e.getConnection().getLeft());
    transition.setValue((MetadataProperty) StateTransitionDefinition.CONNECTION_TOP, e.getConnection().getTop());

    try
    {
      transition.commit();
    }
    catch (BaseException e2)
    {
      new ErrorDialog(e2).setVisible(true);
    }
  }

}
