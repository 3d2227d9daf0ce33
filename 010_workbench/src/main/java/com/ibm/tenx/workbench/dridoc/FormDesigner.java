/*
 * Builds the form editor screen in three columns: a palette tree of draggable component templates
 * on the left, a bordered form canvas in the middle, and a tool column holding the details panel,
 * the form size and class name boxes, and a Generate Code button. Each palette node carries its
 * component class, its details class and its constructor arguments. Drops onto the canvas go to
 * one FormDesignerDropListener, which is handed the canvas, the details panel, the
 * component-to-details map and the root child list. The Generate Code action passes that same map
 * and list to the code generator, together with this designer, whose getters expose the size and
 * class name text.
 */
package com.ibm.tenx.workbench.dridoc;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.PasswordTextBox;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextArea;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.DateField;
import com.ibm.tenx.ui.form.field.DoubleField;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.form.field.NumberField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.tree.TreeNode;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.dridoc.details.BooleanFieldDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.ComponentsWithGenericsDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.DateFieldDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.DoubleFieldDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.FormDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.GridDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.IntegerFieldDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.PanelDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.RadioButtonDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.StringFieldDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.TenXFormDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.WidgetsWithLabelsDesignerDetails;
import com.ibm.tenx.workbench.dridoc.dialogs.FormDesignerBaseClassDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Core for the form editor module. This creates the initial GUI for the form designer.
 * The menu on the left side contains a tree with three roots, one for forms ({@link Form} and its
 * fields), panels layouts (VerticalPanel, ScrollPanel, etc.) and widgets (buttons, labels, etc.).
 * The tree holds nodes with specific information on each node (component, details window, etc.).
 * The GUI is then populated with these nodes when dragged onto the form designer frame. 
 */

public class FormDesigner implements Serializable {

  /** The width and height are specific for the form in general. **/
  private TextBox height, width, className;

  /** This is the entire module area, we put {@link #tree}, the tool panel, etc. in this one.**/
  private HorizontalPanel framework = new HorizontalPanel(5);
  
  /** This is the arrangement of widgets that a developer will work with. **/
  private VerticalPanel formContents;
  
  /** This is the panel on the right side, it should be a box containing details of the widget. **/
  private ScrollPanel detailsPanel;
  
  /**
   * Palette tree; it stays null until setToolPalette assigns it, so the constructor must call that
   * method before handing the tree to its scroll panel.
   */
  private FormDesignerTree tree;
  
  /** Relation between components and their details windows. **/
  private HashMap<String, FormDesignerDetails> componentsAndDetails;
  
  /** This is the children of the form, alone for the entire module, so it is stored here.
   */
  private ArrayList<String> rootChildren;
  
  /**
   * Built once in the constructor and attached to formContents; it holds the same map and list
   * instances that the Generate Code action later passes to the code generator, so both work on
   * one shared state.
   */
  private FormDesignerDropListener dropListener;
  /**
   * Reference to this designer kept for the nested Generate Code listener, where a bare this would
   * name the anonymous listener instead.
   */
  private FormDesigner thisDialog;

  /**
   * Constructor only sets up the initial framework, the menu on the left with panel layouts,
   * widgets, and form stuff, the box for the details of each selected widget. The initial form
   * size is set here.
   */
  public FormDesigner() {
    thisDialog = this;
    VerticalPanel toolPanel = new VerticalPanel(10);
    ScrollPanel treePanel = new ScrollPanel();
    
    Button generate = new Button("Generate Code");
    formContents = new VerticalPanel();
    detailsPanel = new ScrollPanel();
    componentsAndDetails = new HashMap<String, FormDesignerDetails>();
    rootChildren = new ArrayList<String>();
    // componentsAndDetails and rootChildren must already exist because they are passed in here;
    // the listener is only attached to the canvas further down, at addDropListener.
    dropListener = new FormDesignerDropListener(formContents, componentsAndDetails, rootChildren,
        detailsPanel, true);
    height = new TextBox();
    width = new TextBox();
    className = new TextBox();
    Label heightLabel = new Label("Form Height");
    Label widthLabel = new Label("Form Width");
    Label classNameLabel = new Label("Class Name");
    height.setWidth(75);
    width.setWidth(75);
    className.setWidth(75);
    heightLabel.setMarginLeft(5);
    widthLabel.setMarginLeft(5);
    classNameLabel.setMarginLeft(5);
    
    // Resizes the canvas whenever the height text changes; null is skipped, but non-numeric text
    // makes Integer.parseInt throw NumberFormatException, which is not caught here. Example:
    // entering 800 sets formContents to 800 high.
    height.addValueListener(new ValueListener(){
      private static final long serialVersionUID = -5110987998230770717L;

      @Override
      public void onValueChanged(ValueEvent e) {
        String value = height.getValue();
        if(value != null) {formContents.setHeight(Integer.parseInt(value));}
      }
    });
    
    // Same rule for width: entering 1000 sets the canvas 1000 wide, and text that is not an
    // integer throws NumberFormatException.
    width.addValueListener(new ValueListener(){
      private static final long serialVersionUID = -6605455345068662450L;

      @Override
      public void onValueChanged(ValueEvent e) {
        String value = width.getValue();
        if(value != null) {formContents.setWidth(Integer.parseInt(value));}
      }
    });
    
    // Two columns, the label column 100 wide and the box column 75, so the six adds below fill
    // three label-and-box rows: width, height and class name.
    Grid heightWidth = new Grid(2);
    heightWidth.setColumnWidth(0, 100);
    heightWidth.setColumnWidth(1, 75);
    heightWidth.add(widthLabel);
    heightWidth.add(width);
    heightWidth.add(heightLabel);
    heightWidth.add(height);
    heightWidth.add(classNameLabel);
    heightWidth.add(className);
    
    toolPanel.setWidth(250);
    toolPanel.setHeight(825);
    treePanel.setWidth(250);
    treePanel.setHeight(790);
    toolPanel.setStyle(Style.THIN_BORDER);
    // Must come before setContent on the next line, because tree is only created inside
    // setToolPalette.
    setToolPalette();
    treePanel.setContent(tree);
    
    generate.setMargin(5);
    // Clicking Generate Code only creates the base-class dialog and hooks its okay button; code
    // generation runs only when that button fires.
    generate.addActionListener(new ActionListener() {

      private static final long serialVersionUID = -7642519961845793031L;

      @Override
      public void onActionPerformed(ActionEvent e) {
        // Declared final so the inner okay listener can read the user's choice from it.
        final FormDesignerBaseClassDialog baseClass = new FormDesignerBaseClassDialog();
        baseClass.getOkayButton().addActionListener(new ActionListener() {
          private static final long serialVersionUID = 3163982501704820630L;

          @Override
          public void onActionPerformed(ActionEvent e) {
            // Passes the shared map, this designer and the root child list along with the base
            // class chosen in the dialog; the done message appears only after generateCode returns
            // without throwing.
            new FormDesignerCodeGenerator(componentsAndDetails, thisDialog, rootChildren,
                baseClass.getChoice()).generateCode();
            new MessageDialog(WorkbenchMessages.GENERATE_CODE, WorkbenchMessages.DONE)
            .setVisible(true);
          }
        });
      }
    });
    // Initial canvas size is 900 wide by 700 high, with a thin border.
    formContents.setHeight(700);
    formContents.setWidth(900);
    formContents.setStyle(Style.THIN_BORDER);
    // Attaches the shared drop listener so palette nodes dropped on the canvas reach it.
    formContents.addDropListener(dropListener);
    detailsPanel.setStyle(Style.THIN_BORDER_BOTTOM);
    ScrollPanel formFrame = new ScrollPanel();
    // Wraps the canvas in a fixed frame 1400 wide by 790 high.
    formFrame.add(formContents);
    formFrame.setHeight(790);
    formFrame.setWidth(1400);
    detailsPanel.setHeight(500);
    
    toolPanel.add(detailsPanel);
    toolPanel.add(heightWidth);
    toolPanel.add(generate);
    // Replaces the 825 height set earlier, so the tool column matches the tree panel's 790.
    toolPanel.setHeight(790);
    
    // Seeds the size boxes as strings; getHeight and getWidth return exactly this text until the
    // user edits it.
    height.setValue("700");
    width.setValue("700");
    
    framework.add(treePanel);
    framework.add(formFrame);
    framework.add(toolPanel);
    framework.setHeight(Extent.FULL);
    framework.setWidth(Extent.FULL);
  }

  public Component getContent() {
    return framework;
  }
  
  /**
   * Returns the live list shared with the drop listener, not a copy, so callers see later changes
   * and can alter it.
   */
  public List<String> getChildren() {
    return rootChildren;
  }
  
  /**
   * Returns the raw text of the box, unvalidated, so it may not be numeric.
   */
  public String getHeight() {
    return height.getValue();
  }
  
  public String getWidth() {
    return width.getValue();
  }
  
  public String getClassName() {
    return className.getValue();
  }
  /**
   * This is the tree that resides in the left side of the menu. Each {@link FormDesignerNode}
   * is draggable and can be dropped onto the form.
   */
  private class FormDesignerTree extends Tree {
    private static final long serialVersionUID = 1L;

    public FormDesignerTree() {
    }
  }

  /**
   * This is the custom nodes defined for the left tree, each one corresponds to a widget or panel
   * and carries its details class and the arguments used to construct the component.
   *
   */
  public class FormDesignerNode extends TreeNode {
    private static final long serialVersionUID = 1L;
    private String name;
    private Class<? extends Component> componentClass;
    private Class<? extends FormDesignerDetails> detailClass;
    /**
     * Parallel to constructorArgsClasses: index i of each array describes one constructor
     * parameter. Values are boxed, such as Boolean.valueOf(true), while the matching class entry
     * can be primitive, such as boolean.class.
     */
    private Object[] constructorArgs;
    private Class<?>[] constructorArgsClasses;
    /**
     * In the palette built here, this is true only for the Grid and RadioButton templates.
     */
    private boolean hasExtraDialog;

    /**
     * Category-only constructor, used for Widgets, Panels, Forms and Fields: the class and
     * argument fields stay null, and this constructor marks the node neither leaf nor draggable.
     */
    public FormDesignerNode(String name){
      super(name);
      this.name = name;
    }

    public FormDesignerNode(String name, boolean leaf, Class<?> comClass, Class<?> details,
        boolean extraDialog) {
      super(name);
      this.name = name;
      // Unchecked casts: generics are erased at runtime, so a class that is not a Component or
      // FormDesignerDetails subtype is not rejected at this point.
      componentClass = (Class<? extends Component>)comClass;
      detailClass = (Class<? extends FormDesignerDetails>)details;
      // Empty rather than null arrays, so templates built this way, such as ListBox and TextBox,
      // return zero-length arrays from both argument getters.
      constructorArgs = new Object[0];
      constructorArgsClasses = new Class[0];
      setLeaf(leaf);
      setDraggable(true);
      hasExtraDialog = extraDialog;
    }

    public FormDesignerNode(String name, boolean leaf, Class<?> comClass, Class<?> details,
        boolean extraDialog, Object[] args, Class<?>[] argsClasses) {
      super(name);
      this.name = name;
      componentClass = (Class<? extends Component>)comClass;
      detailClass = (Class<? extends FormDesignerDetails>)details;
      // Both arrays are kept by reference, not copied; they are expected to have matching lengths,
      // one class per value.
      constructorArgs = args;
      constructorArgsClasses = argsClasses;
      setLeaf(leaf);
      setDraggable(true);
      hasExtraDialog = extraDialog;
    }
    
    public List<TreeNode> createChildren() {
      return null;
    }
    
    public String getName() {
      return name;
    }

    public Class<?> getComponentClass() {
      return componentClass;
    }

    public Class<?> getDesignerDetailsClass() {
      return detailClass;
    }

    public boolean hasExtraDialog() {
      return hasExtraDialog;
    }

    public Object[] getConstructorArgs() {
      return constructorArgs;
    }

    public Class<?>[] getConstructorArgsClasses() {
      return constructorArgsClasses;
    }
  }

  /**
   * Sets the auxiliary tree menu.
   */
  private void setToolPalette() {
    // The tree's roots appear as panels, widgets, forms, following these addRoot calls rather than
    // the order of the declarations above.
    tree = new FormDesignerTree();
    FormDesignerNode widgets = new FormDesignerNode("Widgets");
    FormDesignerNode panels = new FormDesignerNode("Panels");
    FormDesignerNode forms = new FormDesignerNode("Forms");
    tree.addRoot(panels);
    tree.addRoot(widgets);
    tree.addRoot(forms);
    
    try {
      widgets.add(new FormDesignerNode("Button", true, Button.class,
          WidgetsWithLabelsDesignerDetails.class, false, 
          new Object[] {"NewButton"}, new Class[] {Object.class}));

      widgets.add(new FormDesignerNode("CheckBox", true, CheckBox.class,
          WidgetsWithLabelsDesignerDetails.class, false, 
          new Object[] {"NewCheckBox"}, new Class[] {Object.class}));

      widgets.add(new FormDesignerNode("Label", true, Label.class,
          WidgetsWithLabelsDesignerDetails.class, false, 
          new Object[] {"NewLabel"}, new Class[] {Object.class}));

      widgets.add(new FormDesignerNode("ListBox", true, ListBox.class,
          ComponentsWithGenericsDesignerDetails.class, false));

      widgets.add(new FormDesignerNode("PasswordTextBox", true, PasswordTextBox.class,
          FormDesignerDetails.class, false));

      // This RadioButtonGroup is created once, here, and held in the node's argument array, so
      // every read of this node's arguments returns that same group instance.
      widgets.add(new FormDesignerNode("RadioButton", true, RadioButton.class,
          RadioButtonDesignerDetails.class, true, 
          new Object[] {new RadioButtonGroup(), "NewRadioButton"}, 
          new Class[] {RadioButtonGroup.class, Object.class}));

      widgets.add(new FormDesignerNode("TextArea", true, TextArea.class,
          FormDesignerDetails.class, false));

      widgets.add(new FormDesignerNode("TextBox", true, TextBox.class,
          FormDesignerDetails.class, false));
      
      panels.add(new FormDesignerNode("Grid", true, Grid.class,
          GridDesignerDetails.class, true));

      panels.add(new FormDesignerNode("HorizontalPanel", true, HorizontalPanel.class,
          PanelDesignerDetails.class, false));

      panels.add(new FormDesignerNode("ScrollPanel", true, ScrollPanel.class,
          PanelDesignerDetails.class, false));

      panels.add(new FormDesignerNode("VerticalPanel", true, VerticalPanel.class,
          PanelDesignerDetails.class, false));

      // The Form template takes two enum arguments, FormStyle.PLAIN and Actions.NONE, declared
      // with their enum classes.
      forms.add(new FormDesignerNode("Form", true, Form.class, TenXFormDesignerDetails.class, 
          false, new Object[] {Form.FormStyle.PLAIN, Form.Actions.NONE}, 
          new Class[] {Form.FormStyle.class, Form.Actions.class}));

      // Fields is a second-level category under Forms, built with the single-argument constructor
      // like the roots.
      FormDesignerNode fields = new FormDesignerNode("Fields");
      forms.add(fields);

      // The StringField arguments are a string, true, 30 and TEXT_BOX, matched one-to-one with
      // Object, boolean, int and StringField.EditorType.
      fields.add(new FormDesignerNode("StringField", true, StringField.class, 
          StringFieldDesignerDetails.class, false, 
          new Object[] {"NewStringField", Boolean.valueOf(true), Integer.valueOf(30), 
              StringField.EditorType.TEXT_BOX}, 
          new Class[] {Object.class, boolean.class, int.class, StringField.EditorType.class}));

      // IntegerField and DoubleField share the same three-argument shape, ending in
      // NumberField.EditorType.TEXT_BOX.
      fields.add(new FormDesignerNode("IntegerField", true, IntegerField.class, 
          IntegerFieldDesignerDetails.class, false, 
          new Object[] {"NewIntegerField", Boolean.valueOf(true), 
              NumberField.EditorType.TEXT_BOX}, 
          new Class[] {Object.class, boolean.class, NumberField.EditorType.class}));

      fields.add(new FormDesignerNode("DoubleField", true, DoubleField.class, 
          DoubleFieldDesignerDetails.class, false, 
          new Object[] {"NewDoubleField", Boolean.valueOf(true), 
              NumberField.EditorType.TEXT_BOX}, 
          new Class[] {Object.class, boolean.class, NumberField.EditorType.class}));

      fields.add(new FormDesignerNode("DateField", true, DateField.class, 
          DateFieldDesignerDetails.class, false, 
          new Object[] {"NewDateField", Boolean.valueOf(true)}, 
          new Class[] {Object.class, boolean.class}));

      fields.add(new FormDesignerNode("BooleanField", true, BooleanField.class, 
          BooleanFieldDesignerDetails.class, false, 
          new Object[] {"NewBooleanField"},
          new Class[] {Object.class}));
    }
    catch (SecurityException e) {
      // A SecurityException is only printed: nodes added before it stay in the tree, and the ones
      // after it are never added.
      e.printStackTrace();
    }
  }
  
}
