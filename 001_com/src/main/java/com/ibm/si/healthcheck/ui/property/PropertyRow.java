/*
 * Shows one Node of the property tree as a table row with a formatted name and, for initialized
 * nodes, an editor: a checkbox for true or false values and a text box for anything else. Each row
 * stores itself as its node's content, which lets rows reach the rows and editors of their parents
 * and children. Edits are written to the node and to the HealthCheckManager under the node's
 * vendor tag and ID. Checking a box turns on boolean ancestors and re-enables children, unchecking
 * disables the rows below, and a text box whose value becomes true or false is swapped for a
 * checkbox.
 */
package com.ibm.si.healthcheck.ui.property;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ui.core.SIUser;
import com.ibm.si.healthcheck.ui.util.Node;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.table.DefaultTreeTableRow;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************
 * Property Row
 */

public class PropertyRow extends DefaultTreeTableRow
{
  private static final String ENABLED = HealthCheckManager.getString("UI_ENABLED", "Enabled");
  private static final String DISABLED = HealthCheckManager.getString("UI_DISABLED", "Disabled");
  private static final String TRUE = HealthCheckManager.getString("UI_TRUE", "true");
  private static final String FALSE = HealthCheckManager.getString("UI_FALSE", "false");
  
  private Node node;
  private Component valueComponent;
  private ValueListener listener;
  
  /**
   * Static, so every row shares the column keys last passed to any constructor; createChildren
   * hands these on to each child.
   */
  private static String NAME;
  private static String VALUE;
  
  HealthCheckManager healthCheckManager = ((SIUser) Application.currentApplication().getUser()).getHealthCheckManager();

  public PropertyRow(Node n, String nameColumn, String valueColumn)
  {
    super(n.getID());
    
    NAME = nameColumn;
    VALUE = valueColumn;
    
    node = n;

    // Links the node back to this row; setParents, disableChildren and enableChildren reach other
    // rows through this link.
    node.setContent(this);

    setValue(NAME, formatName(node.getName()));

    // An uninitialized node gets an empty cell and no editor, so valueComponent stays null and the
    // disable check below and setComponentValue skip it. A value of true or false in any letter
    // case gets a checkbox and sets the node's enabled state from it; any other value gets a text
    // box.
    String value = node.getValue();

    // handles rows with no data.
    if (!node.isInitialized()){
      setValue(VALUE, "");
    }
    else if (value.toLowerCase().equals("true") || value.toLowerCase().equals("false"))
    {
      valueComponent = new CheckBox(value.equalsIgnoreCase("true") ? ENABLED : DISABLED, value.equalsIgnoreCase("true"));
      listener = new CheckBoxRowListener();
      ((CheckBox) valueComponent).addValueListener(listener);
      setValue(VALUE, valueComponent);
      node.setEnabled(value.toLowerCase().equals("true"));
    }
    else
    {
      valueComponent = new TextBox(value);
      ((TextBox) valueComponent).setValueChangedMode(ValueChangedMode.AFTER_DELAY);
      listener = new TextRowListener();
      ((TextBox) valueComponent).addValueListener(listener);
      setValue(VALUE, valueComponent);
    }
    // Disable row if parent is disabled.
    // handles updates when new rows are added to table.
    if (valueComponent != null && node.hasParent() && !node.getParent().isEnabled()){
      node.setEnabled(false);
      valueComponent.setEnabled(false);
      disableChildren();
    }
  }

  /**
   * Builds a new row for each child node; each new row links itself into its node and disables
   * itself when this node is disabled.
   */
  public List<TableRow> createChildren()
  {
    List<TableRow> children = new ArrayList<TableRow>();
    for (Node child : node.getChildren())
    {
      children.add(new PropertyRow(child, NAME, VALUE));
    }
    
    return children;
  }

  public Node getNode()
  {
    return node;
  }
  
  public String getNameColumn()
  {
    return NAME;
  }
  
  public String getValueColumn()
  {
    return VALUE;
  }
  
  public Component getValueComponent()
  {
    return valueComponent;
  }
  
  /**
   * Pushes a value into the editor from code. A text box is set and its change event fired, so
   * TextRowListener can store the value. A checkbox given a non-boolean value is replaced by a
   * text box without firing, so the node and the manager are not updated here. A checkbox given
   * true or false is set and fired for CheckBoxRowListener.
   */
  public void setComponentValue(String value)
  {
    if(valueComponent == null)
      return;

    if(valueComponent instanceof TextBox)
    {
      TextBox textBox = (TextBox) valueComponent;
      textBox.setValue(value);
      textBox.fireValueChanged();
    }
    else
    {
      if(!value.equalsIgnoreCase(TRUE) && !value.equalsIgnoreCase(FALSE))
      {
        ((CheckBox)valueComponent).removeValueListener(listener);
        valueComponent = new TextBox(value);
        listener = new TextRowListener();
        ((TextBox) valueComponent).addValueListener(listener);
        setValue(VALUE, valueComponent);
      }
      else
      {
        CheckBox checkBox = (CheckBox) valueComponent;
        checkBox.setValue(value.equals(TRUE));
        checkBox.fireValueChanged();
      }
    }
  }

  private class TextRowListener implements ValueListener
  {
    public void onValueChanged(ValueEvent e)
    {
      // Stores each non-null text in the node and the manager. If the text reads true or false in
      // any case, for example TRUE, the old listener is removed and the text box is replaced by a
      // checkbox with that state and a new CheckBoxRowListener.
      String value = ((TextBox) valueComponent).getValue();
      if (value != null)
      {
        node.setValue(value);
        healthCheckManager.setProperty(node.getVendorTag(), node.getID(), node.getValue());
  
        if (value.equalsIgnoreCase(TRUE) || value.equalsIgnoreCase(FALSE))
        {
          ((TextBox)valueComponent).removeValueListener(listener);
          valueComponent = new CheckBox(value.equalsIgnoreCase(TRUE) ? ENABLED : DISABLED, value.equalsIgnoreCase(TRUE));
          listener = new CheckBoxRowListener();
          ((CheckBox) valueComponent).addValueListener(listener);
          if (value.equalsIgnoreCase(TRUE))
            ((CheckBox) valueComponent).setValue(true);
          setValue(VALUE, valueComponent);
        }
      }
    }
  }

  private class CheckBoxRowListener implements ValueListener
  {
    public void onValueChanged(ValueEvent e)
    {
      // Acts only on events from the current editor. Checking sets the node to true, relabels the
      // box and turns on boolean ancestors, then re-enables the children; unchecking disables
      // every row below.
      if (e.getSource() == valueComponent){
            node.setValue(Boolean.toString(((CheckBox) valueComponent).getValue()));
            healthCheckManager.setProperty(node.getVendorTag(), node.getID(), node.getValue());
            ((CheckBox) valueComponent).setText(((CheckBox) valueComponent).getValue() ? ENABLED : DISABLED);
            
            if (((CheckBox) valueComponent).getValue()){
              setParents(node, Boolean.toString(true));
              enableChildren();
            }  
            else{
              disableChildren();
            }
      }
    }
  }
  
  /**
   * Walks up from n to the root. Ancestors whose lowercased value already equals value, and
   * ancestors that are not boolean, are passed over; a boolean ancestor with the other value is
   * set to value in its node, its row's editor and the manager. Example: checking a row under a
   * parent holding abc, under a grandparent holding false, leaves abc as it is and sets the
   * grandparent to true.
   */
  private void setParents(Node n, String value){
    Node parent = n.getParent();
    if (parent != null){
      if (parent.getValue().toLowerCase().equals(value))
        setParents(parent, value);
      else if (parent.getValue().equalsIgnoreCase(Boolean.toString(true)) || parent.getValue().equalsIgnoreCase(Boolean.toString(false))){
        parent.setValue(value);
        ((PropertyRow) parent.getContent()).setComponentValue(value);
        healthCheckManager.setProperty(parent.getVendorTag(), parent.getID(), parent.getValue());
        setParents(parent, value);
      }
      else{
        setParents(parent, value);
      }  
      
    }
  }

  /**
   * Example: maxThreadCount becomes max Thread Count after the regex, then Max Thread Count. A run
   * of whitespace leaves empty words, which Capitalize turns into empty strings, so the original
   * spacing is kept.
   */
  public static String formatName(String name)
  {
    // Properly formatting naming convention
    String[] splitString = name.replaceAll("(\\p{javaLowerCase})(\\p{javaUpperCase})", "$1 $2").split("\\s");

    String newString = "";
    for(int i = 0; i < splitString.length; i++)
    {
      newString += Capitalize(splitString[i]);
      if(i+1 < splitString.length)
      {
        newString += " ";
      }
    }
    return newString;
  }

  /**
   * Returns an empty string for null or empty input; otherwise only the first character is
   * upper-cased.
   */
  private static String Capitalize(String name)
  {
    String capitalizedString = "";
    if(name != null)
    {
      if(name.length() == 1)
      {
        capitalizedString = name.toUpperCase();
      }
      else if (name.length() > 1)
      {
        capitalizedString = name.substring(0,1).toUpperCase() + name.substring(1); 
      }
    }
    return capitalizedString;
  }
  
  public void hide()
  {
    node.hide();
  }
  
  public void unhide()
  {
    node.unhide();
  }

  /**
   * Disables each child node and, where the child already has a row, its editor, then recurses
   * through that row. A child with no row yet is disabled only at the node level; its own rows
   * pick up the disabled state in the constructor when they are built.
   */
  public void disableChildren(){
      for (Node child:node.getChildren()){
        child.disable();
        if (child.getContent() != null){
          PropertyRow childRow = (PropertyRow) child.getContent();
          if (childRow.getValueComponent() != null)
            childRow.getValueComponent().setEnabled(false);
          childRow.disableChildren();
        }
      }
    
  }

  public void enableChildren(){
    for (Node child:node.getChildren()){
      child.enable();
      if (child.getContent() != null){

        PropertyRow childRow = (PropertyRow) child.getContent();
        if (childRow.getValueComponent() != null)
          childRow.getValueComponent().setEnabled(true);
        // Recursion stops under a child whose value is exactly false: that child becomes editable
        // again, but its own sub-tree stays disabled.
        if (!child.getValue().equals("false")){
          childRow.enableChildren();
        }
      }
    }
  }

}
