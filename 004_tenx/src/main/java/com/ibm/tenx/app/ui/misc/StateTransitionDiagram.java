/*
 * Draws an entity's state machine on a fixed, non-interactive canvas, with one image element per
 * state at the position stored in its definition and one labeled connection per transition. States
 * the entity is currently in get a green image and dark text, and transitions leaving them are
 * drawn dark; all other states and lines are gray. When no diagram definition is passed in and the
 * entity's definition has none, an error message replaces the canvas as the composite root.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.canvas.Canvas;
import com.ibm.tenx.ui.canvas.CanvasConnection;
import com.ibm.tenx.ui.canvas.CanvasElement;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Font;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays the state transition diagram for the specified entity according to its current state.
 * 
 */
public class StateTransitionDiagram extends Composite {
    public StateTransitionDiagram(Entity entity) {
        this(entity, 700, 500);
    }

    public StateTransitionDiagram(Entity entity, int width, int height) {
        this(entity, null, width, height);
    }

    public StateTransitionDiagram(Entity entity, StateTransitionDiagramDefinition diagramDefn, int width, int height) {
        // The canvas becomes the composite root before the diagram definition is checked, and it
        // is replaced only on the error path below.
        super(new Canvas(width, height));

        if (diagramDefn == null) {
            diagramDefn = entity.getDefinition().getStateTransitionDiagram();
            if (diagramDefn == null) {
                setCompositeRoot(new ErrorMessage("No state transition diagrams have been defined for " +
                        entity.getDefinition().getName() + "!"));
                return;
            }
        }

        Canvas canvas = (Canvas) getCompositeRoot();
        canvas.setEnabled(false); // Non-interactive canvas

        // Create state elements
        String baseImageURL = WebAppContext.currentWebAppContext().getServletURL().toExternalForm() + "resources/images/tenx";
        // Kept so that the second pass can look up the drawn element for both ends of each
        // transition.
        Map<StateDefinition, CanvasElement> elementsByState = new HashMap<StateDefinition, CanvasElement>();
        Collection<StateDefinition> currentStates = entity.getCurrentStates();
        for (StateDefinition stateDefn : diagramDefn.getStates()) {
            // Default gray state
            String image = baseImageURL + "/state-gray.png";
            String text = stateDefn.getName();
            Color backgroundColor = null;
            Color textColor = new Color("#999999");
            int left = stateDefn.getLeft();
            int top = stateDefn.getTop();
            // This reassigns the width and height parameters after the canvas has already been
            // sized, so every state element is drawn at 123 by 67 pixels whatever canvas size was
            // requested.
            width = 123;
            height = 67;

            // Flag current states with green
            if (currentStates.contains(stateDefn)) {
                image = baseImageURL + "/state-green.png";
                // The highlight depends on the current-states collection's contains check, so it
                // relies on how StateDefinition instances compare as equal.
                textColor = new Color("#222222");
            }

            CanvasElement element =
                    new CanvasElement(image, text, backgroundColor, textColor, left, top, width, height);
            element.setDrawShadows(false);
            element.setFont(new Font(Font.FontFamily.VERDANA, 1, 12));
            element.setMode(CanvasElement.Mode.FIXED);
            element.setTextLocation(CanvasElement.TextLocation.INSIDE);
            // Each element carries its state definition as its value, and each connection later
            // carries its transition definition in the same way.
            element.setValue(stateDefn);
            canvas.add(element);

            elementsByState.put(stateDefn, element);
        }

        // Add lines
        for (StateDefinition fromState : diagramDefn.getStates()) {
            // Default gray color for connection
            Color color = new Color("#999999");
            
            // Darker highlighted color if this is a state that is current for the entity
            if (currentStates.contains(fromState)) {
                color = new Color("#222222");
            }
            
            for (StateTransitionDefinition transitionDefn : fromState.getTransitions()) {
                StateDefinition toState = transitionDefn.getTransitionsTo();
                // A transition with no target state draws no line.
                if (toState == null) {
                    continue;
                }

                CanvasElement fromElement = elementsByState.get(fromState);
                CanvasElement toElement = elementsByState.get(toState);

                CanvasConnection connection = fromElement.addConnection(toElement);
                connection.setColor(color);
                // The label position comes from the connection coordinates stored on the
                // transition, not from the positions of the two elements.
                connection.setLeft(transitionDefn.getConnectionLeft());
                connection.setMode(CanvasElement.Mode.FIXED);
                // The label is the action's name when the transition has an action, and otherwise
                // the transition's own name.
                if (transitionDefn.getAction() != null) {
                    connection.setText(transitionDefn.getAction().getName());
                }
                else {
                    connection.setText(transitionDefn.getName());
                }
                connection.setTop(transitionDefn.getConnectionTop());
                connection.setValue(transitionDefn);
            }
        }
    }
}
