/*
 * Draws a diagram definition as a canvas: each diagram element whose id matches a repository
 * entity becomes a box, and each attribute pointing to another boxed entity becomes a connection
 * unless its connection definition marks it hidden. Dragging a box or connection writes the new
 * left and top back into the metadata and commits it, except when the workbench is read-only.
 * Creating, updating or deleting an entity or attribute rebuilds the whole canvas through refresh.
 * Box values hold a DiagramElementDefinition, and connection values hold either the attribute name
 * or a DiagramConnectionDefinition, which the reposition handler depends on.
 */
package com.ibm.tenx.workbench.objectmodel.diagram;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.DiagramConnectionDefinition;
import com.ibm.tenx.db.metadata.DiagramDefinition;
import com.ibm.tenx.db.metadata.DiagramElementDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataListener;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.canvas.Canvas;
import com.ibm.tenx.ui.canvas.CanvasConnection;
import com.ibm.tenx.ui.canvas.CanvasElement;
import com.ibm.tenx.ui.event.CanvasEvent;
import com.ibm.tenx.ui.event.CanvasListener;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.Workbench;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User interface to visually explore and edit the object model for a DiagramDefinition.
 */
public class EntityRelationshipDiagram extends VerticalPanel implements CanvasListener, MetadataListener {
  /**
   * Source of the boxes and saved connection layout; its repository supplies the entity
   * definitions.
   */
  private DiagramDefinition _diagramDefn;
  /**
   * Replaced on every refresh and null only before the first one.
   */
  private Canvas _canvas;

  /**
   * Constructor.
   * 
   * @param diagramDefn The entities to diagram.
   */
  public EntityRelationshipDiagram(DiagramDefinition diagramDefn) {
    _diagramDefn = diagramDefn;
    setFullWidth();
    // Builds the canvas at once, so diagramDefn must not be null because refresh reads its
    // repository.
    refresh();
  }

  void refresh() {
    // Unregister from the old canvas so its events no longer reach this panel once it is
    // discarded.
    if (_canvas != null) {
      _canvas.removeListener(this);
      _canvas = null;
    }
    removeAll();

    // Diagram elements refer to entities by id, so this index links each element to its entity;
    // with duplicate ids the last entity wins.
    Map<String, EntityDefinition> entityDefinitionsById = new HashMap<String, EntityDefinition>();
    for (EntityDefinition entityDefn : _diagramDefn.getRepository().getEntities()) {
      entityDefinitionsById.put(entityDefn.getId(), entityDefn);
    }

    _canvas = new Canvas(900, 700);
    _canvas.addListener(this);
    _canvas.setRightAngleTerminals(true);
    String imagePath = WebAppContext.currentWebAppContext()
        .getServletURL().toExternalForm()
        + "resources/images/tenx";
    String image = imagePath + "/entity2.png";

    // add all the entity elements, and populate the map
    Map<EntityDefinition, CanvasElement> elementsByEntityDefinition = new HashMap<EntityDefinition, CanvasElement>();
    Map<CanvasElement, List<DiagramConnectionDefinition>> connectionsByElement = new HashMap<CanvasElement, List<DiagramConnectionDefinition>>();
    for (DiagramElementDefinition elementDefn : _diagramDefn.getElements()) {
      // Elements with no matching entity are skipped, so neither their box nor their saved
      // connections are drawn.
      EntityDefinition entityDefn = entityDefinitionsById.get(elementDefn.getId());
      if(entityDefn == null) {
        continue;
      }
      
      String text = entityDefn.getName();
      Color backgroundColor = null;
      Color textColor = new Color("#222222");
      int left = elementDefn.getLeft();
      int top = elementDefn.getTop();
      int width = 95;
      int height = 44;
      CanvasElement element = new CanvasElement(image, text, backgroundColor, textColor, left, top,
          width, height);
      element.setContextMenu(new EntityContextMenu(
          this, 
          elementDefn,
          entityDefn));
      // Read back by onElementRepositioned and used as the parent of connections from this box.
      element.setValue(elementDefn);
      element.setTextLocation(CanvasElement.TextLocation.INSIDE);
      elementsByEntityDefinition.put(entityDefn, element);
      _canvas.add(element);
      // Kept per box so the attribute loop below can find saved positions and hidden flags.
      connectionsByElement.put(element, elementDefn.getConnections());
    }

    // run through all of the entities and drawn connections
    String contextPath = ((WebAppContext) Context.currentContext()).getServletURL().toExternalForm();
    // HashMap iteration order is unspecified, so the order in which connections are added can vary
    // between refreshes.
    for (EntityDefinition entityDefn : elementsByEntityDefinition.keySet()) {
      CanvasElement sourceElement = elementsByEntityDefinition.get(entityDefn);
      for (AttributeDefinition attributeDefn : entityDefn.getAttributes()) {
        // only connect relationships that are defined on entities in this diagram
        EntityDefinition references = null;
        // Collections link to their element type, single values only when their type is an entity,
        // and every other attribute draws nothing.
        if (attributeDefn.isCollection()) {
          references = attributeDefn.getElementType();
        } else if (attributeDefn.getType() instanceof EntityDefinition) {
          references = (EntityDefinition) attributeDefn.getType();
        }

        if (references != null) {
          // Null when the referenced entity has no box on this diagram.
          CanvasElement targetElement = elementsByEntityDefinition.get(references);
          
          // don't connect relationships to self
          if(targetElement != null && targetElement != sourceElement)
          {
            // see if there's a connection definition
            List<DiagramConnectionDefinition> connectionsFromSource = connectionsByElement
                .get(sourceElement);
            DiagramConnectionDefinition conDefn = null;
            boolean hidden = false;
            if (connectionsFromSource != null) {
              for (DiagramConnectionDefinition aConDefn : connectionsFromSource) {
                // A connection definition is matched by an id equal to the attribute name, and the
                // first match wins.
                if (aConDefn.getId().equals(attributeDefn.getName())) {
                  conDefn = aConDefn;
                  hidden = conDefn.isHidden();
                  break;
                }
              }
            }
  
            // connect 'em if ya got 'em
            if (!hidden) {
              // With no matching definition the connection is shown at its default placement.
              CanvasConnection connection = sourceElement.addConnection(targetElement);
              DiagramElementDefinition parentElement = (DiagramElementDefinition) sourceElement.getValue();
              connection.setContextMenu(new EntityRelationContextMenu(
                  this,
                  parentElement,
                  conDefn,
                  attributeDefn));
              connection.setText(attributeDefn.getLabel());
              
              // set the value to be the id of the attribute
              connection.setValue(attributeDefn.getName());

              // For example, MANY_TO_ONE puts a crow's foot at the source and a simple line at the
              // target, while ONE_TO_MANY changes only the target end.
              switch (attributeDefn.getMappingType()) {
                case MANY_TO_MANY:
                  connection.setSourceTerminal(contextPath
                      + "/resources/images/tenx/crows-foot-left.png");
                  connection.setTargetTerminal(contextPath
                      + "/resources/images/tenx/crows-foot-right.png");
                  break;
  
                case MANY_TO_ONE:
                  connection.setSourceTerminal(contextPath
                      + "/resources/images/tenx/crows-foot-left.png");
                  connection.setTargetTerminal(contextPath + "/resources/images/tenx/simple-line.png");
                  break;
  
                case ONE_TO_MANY:
                  connection.setTargetTerminal(contextPath
                      + "/resources/images/tenx/crows-foot-right.png");
                  break;
  
                // don't change the default terminals for the other mapping types
                default:
                  break;
              }
  
              // The saved position overrides the default, and storing the definition lets a later
              // drag update it rather than create a new one.
              if (conDefn != null) {
                connection.setLeft(conDefn.getLeft());
                connection.setTop(conDefn.getTop());
                connection.setValue(conDefn);
              }
            }
          }
        }
      }
    }

    // finish it up
    _canvas.setMode(CanvasElement.Mode.NORMAL);
    // Added only after every box and connection is in place.
    add(_canvas);
  }

  @Override
  public void onConnectionStarted(CanvasEvent e) {
  }

  @Override
  public void onConnectionAttempted(CanvasEvent e) {
  }

  @Override
  public void onConnectionRepositioned(CanvasEvent e) {
    // In read-only mode the move stays on screen but nothing is saved.
    if (Workbench.isReadOnly())
      return;
    Object value = e.getConnection().getValue();
    DiagramConnectionDefinition connection = null;
    // The first drag of an unsaved connection creates a definition whose id is the attribute name
    // and whose parent is the source element's definition.
    if (value instanceof String) {
      connection = (DiagramConnectionDefinition) MetadataType.DIAGRAM_CONNECTION.newInstance(_diagramDefn.getRepository());
      connection.setValue((MetadataProperty) DiagramConnectionDefinition.ID, value);
      DiagramElementDefinition source = (DiagramElementDefinition) e.getConnection()
          .getSource().getValue();
      connection.setParent(source);
      // Replacing the string means later drags of this connection update the same definition.
      e.getConnection().setValue(connection);
    } else {
      connection = (DiagramConnectionDefinition) value;
    }
    connection
        .setValue((MetadataProperty) DiagramConnectionDefinition.LEFT, e.getConnection().getLeft());
    connection.setValue((MetadataProperty) DiagramConnectionDefinition.TOP, e.getConnection().getTop());
    
    try {
      // If the commit fails an error dialog is shown, but the canvas keeps the new position.
      connection.commit();
    } catch (BaseException ex) {
      new ErrorDialog(ex).setVisible(true);
    }
  }

  @Override
  public void onElementRepositioned(CanvasEvent e) {
    if (Workbench.isReadOnly())
      return;
    // The value is always the DiagramElementDefinition set during refresh.
    DiagramElementDefinition elementDefn = (DiagramElementDefinition) e.getSource()
        .getValue();
    elementDefn.setValue((MetadataProperty) DiagramElementDefinition.LEFT, e.getSource().getLeft());
    elementDefn.setValue((MetadataProperty) DiagramElementDefinition.TOP, e.getSource().getTop());
    try {
      elementDefn.commit();
    } catch (BaseException ex) {
      new ErrorDialog(ex).setVisible(true);
    }
  }

  @Override
  public void metadataCreated(MetadataElement created) {
    // Only entity and attribute changes rebuild the canvas; other metadata types, including
    // diagram elements, leave it as drawn.
    if (created instanceof EntityDefinition || created instanceof AttributeDefinition) {
      refresh();
    }
  }

  @Override
  public void metadataUpdated(MetadataElement updated) {
    if (updated instanceof EntityDefinition || updated instanceof AttributeDefinition) {
      refresh();
    }
  }

  @Override
  public void metadataDeleted(MetadataElement deleted) {
    if (deleted instanceof EntityDefinition || deleted instanceof AttributeDefinition) {
      refresh();
    }
  }
}
