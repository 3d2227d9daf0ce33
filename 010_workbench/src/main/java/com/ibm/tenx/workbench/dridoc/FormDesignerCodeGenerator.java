package com.ibm.tenx.workbench.dridoc;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.workbench.dridoc.details.DetailsWithChildren;
import com.ibm.tenx.workbench.dridoc.details.DetailsWithExtraInput;
import com.ibm.tenx.workbench.dridoc.details.DetailsWithGenerics;
import com.ibm.tenx.workbench.dridoc.details.FieldGroupDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.FormDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.GridDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.TenXFormDesignerDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Writes a Java source file for the designed panel from the component map, in a fixed order:
 * imports, class header and constructor start, variable declarations, add and styling calls, then
 * the closing size calls and braces.
 */
public class FormDesignerCodeGenerator {

	String _codeString;
	String _baseClass;
	File _codeFile;

	// File output of the code
	PrintWriter _fileOutput;
	// Count to keep track of the indentation
	int _indentCount;

	// Flags for whether components exist in the class
	boolean _hasPassword = false;
	boolean _hasTextBox = false;
	boolean _hasLabel = false;
	boolean _hasTextArea = false;
	boolean _hasListBox = false;
	boolean _hasCheckBox = false;
	boolean _hasButton = false;

	// Flags for whether panels need to be imported
	boolean _hasHorizontal = false;
	boolean _hasVertical = false;
	boolean _hasScroll = false;
	boolean _hasGrid = false;
	boolean _hasForm = false;

	// Flags for whether fields need to be imported
	boolean _hasStringField = false;
	boolean _hasIntegerField = false;
	boolean _hasDoubleField = false;
	boolean _hasDateField = false;
	boolean _hasBooleanField = false;

	// Counter for generated names of variables without a given variable name
	int _newVarNum;

	// Keeps the ids in the order that they were added to the root panel
	ArrayList<String> _rootChildren;
	// The HashMap containing all of the children components with their details
	// keyed by their ids
	HashMap<String, FormDesignerDetails> _map;
	// Maps a component id to its variable name
	HashMap<String, String> _idAndVariableName;
	HashMap<String, String> _variableAndParentId;
	ArrayList<String> _groupNames;
	// This is the "root" panel of the FormDesigner Dialog
	FormDesigner _dialogInfo;

	public FormDesignerCodeGenerator(
			HashMap<String, FormDesignerDetails> allComponents,
			FormDesigner dialog, ArrayList<String> rootChildren, Object rootClass) {
		// Initialize variables
		_indentCount = 0;
		_dialogInfo = dialog;
		_rootChildren = rootChildren;
		_map = allComponents;
		_idAndVariableName = new HashMap<String, String>();
		_groupNames = new ArrayList<String>();
		_baseClass = (String) rootClass;
		_newVarNum = 0;
	}

	/**
	 * Main generation call. Generates all desired code blocks.
	 */
	public void generateCode() {
		// Check if the file was properly generated
		try {
			String className;
			if (_dialogInfo.getClassName() == null)
				className = "NewClass";
			else
				className = _dialogInfo.getClassName();
			_fileOutput = new PrintWriter(new File(new File(System.getProperty("user.home"), "Documents"),
					className + ".java"), "UTF-8");
			// Get the Set and Iterator to go through the children
			Set<String> keySet = _map.keySet();
			// createImports consumes this iterator, so a fresh one is taken from the same key set
			// before initializeVariables runs.
			Iterator<String> keyIterator = keySet.iterator();

			// Create the imports based on the components used
			createImports(keyIterator);

			// Create the outer class block
			initializeClass(className);

			// Reinitialize the Iterator
			keyIterator = keySet.iterator();
			// Initialize the variables and create them with their constructor
			// values
			initializeVariables(keyIterator);

			// Add the children to the parents and set properties for the
			// components
			for (String id : _rootChildren) {
				// Only root children are styled directly; their descendants are reached through
				// the recursion in panelStyling.
				applyStyling(id);
			}
			// This must run after initializeVariables, because it reuses the current _newVarNum as
			// the name of the wrapper panel, and no component has taken that number yet.
			basePanelStyling();
			closeClass();
			_fileOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the imports needed for components of the panel
	 * 
	 * @param ids
	 *            Iterator<String> of IDs of the panel
	 */
	private void createImports(Iterator<String> ids) {
		String importString = "";
		while (ids.hasNext()) {
			String componentId = ids.next();
			FormDesignerDetails details = _map.get(componentId);
			Component theComponent = details.getThisComponent();

			// Do not add imports that have already been added
			if (!importString.contains(theComponent.getClass().getName())) {
				importString += "import "
						+ theComponent.getClass().getName() + ";";
				// Record which panels and fields have been imported
				if (theComponent.getClass().getName().contains("VerticalPanel"))
					_hasVertical = true;
				else if (theComponent.getClass().getName()
						.contains("HorizontalPanel"))
					_hasHorizontal = true;
				else if (theComponent.getClass().getName()
						.contains("ScrollPanel"))
					_hasScroll = true;
				else if (theComponent.getClass().getName()
						.contains("RadioButton"))
					_fileOutput
							.println("import com.ibm.tenx.ui.RadioButtonGroup;");
				else if (theComponent.getClass().getName().contains("Form"))
					_hasForm = true;
				else if (theComponent.getClass().getName()
						.contains("StringField"))
					_hasStringField = true;
				else if (theComponent.getClass().getName()
						.contains("IntegerField"))
					_hasIntegerField = true;
				else if (theComponent.getClass().getName()
						.contains("DoubleField"))
					_hasDoubleField = true;
				else if (theComponent.getClass().getName()
						.contains("DateField"))
					_hasDateField = true;
				else if (theComponent.getClass().getName()
						.contains("BooleanField"))
					_hasBooleanField = true;

				// All get printed out
				_fileOutput.println("import "
						+ theComponent.getClass().getName() + ";");
			}
		}
		// Makes sure that the panel that the class extends is correctly
		// imported
		if (_baseClass == "VerticalPanel" && !_hasVertical)
			_fileOutput.println("import com.ibm.tenx.ui.VerticalPanel;");
		else if (_baseClass == "HorizontalPanel" && !_hasHorizontal)
			_fileOutput.println("import com.ibm.tenx.ui.HorizontalPanel;");
		else if (_baseClass == "ScrollPanel" && !_hasScroll)
			_fileOutput.println("import com.ibm.tenx.ui.ScrollPanel;");
		else if (_baseClass == "Dialog") {
			_fileOutput.println("import com.ibm.tenx.ui.window.Dialog;");
			_fileOutput.println("import com.ibm.tenx.ui.window.Buttons;");
			if (!_hasVertical) {
				_hasVertical = true;
				_fileOutput.println("import com.ibm.tenx.ui.VerticalPanel;");
			}
		} else if (_baseClass == "PromptDialog") {
			_fileOutput.println("import com.ibm.tenx.ui.window.PromptDialog;");
			if (!_hasVertical) {
				_hasVertical = true;
				_fileOutput.println("import com.ibm.tenx.ui.VerticalPanel;");
			}
		}
	}

	/**
	 * Writes the class declaration extending the base class, opens the
	 * constructor and writes the matching super call.
	 * 
	 * @param className
	 *            the name of the class that is being created
	 */
	private void initializeClass(String className) {
		_fileOutput.println();
		_fileOutput.println("public class " + className + " extends "
				+ _baseClass + " {");
		_fileOutput.println();
		// Indentation moves one level for the class body and one for the constructor body. It is
		// never decreased, and closeClass writes the closing braces with their own spacing.
		_indentCount++;
		_fileOutput.println(getIndentation("public " + className + "() {"));
		_fileOutput.println();
		_indentCount++;
		if (_baseClass != "VerticalPanel" && _baseClass != "HorizontalPanel"
				&& _baseClass != "ScrollPanel") {
			if (_baseClass == "PromptDialog") {
				// PromptDialog's super call gets only the base class name as its string argument.
				_fileOutput.println(getIndentation("super(\"" + _baseClass + "\");"));
				_fileOutput.println();
			} else if (_baseClass == "Dialog") {
				// Dialog's super call takes the designer's width and height strings as they are,
				// followed by fixed modal and button arguments.
				_fileOutput.println(getIndentation("super(\"" + _baseClass + "\", " + _dialogInfo.getWidth() + ", "
						+ _dialogInfo.getHeight() + ", false, Buttons.OK_CANCEL);"));
				_fileOutput.println();
			}
		} else {
			_fileOutput.println(getIndentation("super();"));
			_fileOutput.println();
		}
	}

	private void closeClass() {
		if(_baseClass == "Dialog" || _baseClass == "PromptDialog") {
			// Grabing the width and height of the form
			int width = Integer.parseInt(_dialogInfo.getWidth()) + 20;
			int height = Integer.parseInt(_dialogInfo.getHeight()) + 100;
	
			_fileOutput.println(getIndentation("this.setWidth(" + width + ");"));
			_fileOutput.println(getIndentation("this.setHeight(" + height +");"));
	
	
			_fileOutput.println(getIndentation("this.setVisible(true);"));
	
			_fileOutput.println("    }");
			_fileOutput.println("}");
		}
		else {
			// For panel base classes, the designer size is written out unchanged.
			_fileOutput.println(getIndentation("this.setWidth(" + _dialogInfo.getWidth() + ");"));
			_fileOutput.println(getIndentation("this.setHeight(" + _dialogInfo.getHeight() +");"));
			_fileOutput.println("    }");
			_fileOutput.println("}");
		}
	}
	
	/**
	 * Takes a string and returns the string with however many indents are
	 * necessary at the front.
	 * 
	 * @param stringToIndent
	 *            the string you need formatted
	 * @return the formatting for a string based on _indentCount
	 */
	private String getIndentation(String stringToIndent) {
		String indentation = stringToIndent;
		for (int count = 0; count < _indentCount; count++) {
			// Each level adds five spaces, so at _indentCount 2 a line gets ten leading spaces.
			indentation = "     " + indentation;
		}
		return indentation;
	}

	/**
	 * Initializes the variables for the TenX components and placing them in one
	 * line in the class.
	 * 
	 * @param ids
	 *            Iterator over the ids of the components in the children HashMap
	 */
	private void initializeVariables(Iterator<String> ids) {
		while (ids.hasNext()) {
			String componentId = ids.next();
			FormDesignerDetails componentDetails = _map.get(componentId);

			// RadioButtons need to be declared a RadioButtonGroup as well
			if (componentDetails instanceof DetailsWithExtraInput
					&& componentDetails.getClass().getSimpleName()
							.equals("RadioButtonDesignerDetails")) {
				// One RadioButtonGroup is declared per distinct group name, written just before
				// the first button of that group.
				if (!_groupNames.contains(((DetailsWithExtraInput) componentDetails)
						.getGroupName())) {
					_fileOutput
							.println(
									getIndentation("RadioButtonGroup<String> " 
											+ ((DetailsWithExtraInput)componentDetails).getGroupName()
											+ " = new RadioButtonGroup<String>();"));
					_groupNames
							.add(((DetailsWithExtraInput) componentDetails)
									.getGroupName());
				}
			}

			Class<? extends Component> variableClass = componentDetails
					.getThisComponent().getClass();
			String variableType = variableClass.getSimpleName();
			String outputLine = "";
			int count = 0;

			// If the variable is not declared in the parameters
			if (componentDetails.getVariableName() == null) {
				// Create the basic variable declaration with an assigned
				// variable of the type selected
				if (componentDetails instanceof DetailsWithGenerics)
					outputLine += variableType + "<String> ";
				else
					outputLine += variableType + " ";
				// Unnamed components get "newVariable" plus a counter. The counter goes up only
				// after use, so each generated name is unique.
				outputLine += "newVariable" + _newVarNum + " = new ";

				if (componentDetails instanceof DetailsWithGenerics)
					outputLine += variableType + "<String>(";
				else
					outputLine += variableType + "(";
				// Stick all of the constructor values on one line
				while (count < componentDetails.getConstructorValues().size()) {
					outputLine += componentDetails.getConstructorValues().get(
							count);
					count++;
					// Put a comma delimiter between values
					if (count < componentDetails.getConstructorValues().size())
						outputLine += ", ";
				}
				outputLine += ");";
				// The id-to-name mapping is recorded even for FieldGroups, whose declaration is
				// not printed.
				_idAndVariableName.put(componentId,
						("newVariable" + _newVarNum));
				_newVarNum++;
			} else {
				// Create the basic variable declaration with an assigned
				// variable of the type selected

				if (componentDetails instanceof DetailsWithGenerics)
					outputLine += variableType + "<String> ";
				else
					outputLine += variableType + " ";
				outputLine += componentDetails.getVariableName() + " = new ";

				if (componentDetails instanceof DetailsWithGenerics)
					outputLine += variableType + "<String>(";
				else
					outputLine += variableType + "(";
				// Stick all of the constructor values on one line
				while (count < componentDetails.getConstructorValues().size()) {
					outputLine += componentDetails.getConstructorValues().get(
							count);
					count++;
					// Put a comma delimiter between values
					if (count < componentDetails.getConstructorValues().size())
						outputLine += ", ";
				}
				outputLine += ");";
				_idAndVariableName.put(componentId,
						componentDetails.getVariableName());
			}
			// FieldGroups get no variable declaration, only put this if it is
			// not a fieldGroup
			if (!variableClass.equals(FieldGroup.class)) {
				_fileOutput.println(getIndentation(outputLine));
			}
		}
		_fileOutput.println();
	}

	/**
	 * Writes the setter calls for one component. If the component holds children, this also writes
	 * the add calls for those children and recurses into them.
	 */
	private void applyStyling(String componentId) {
		// Get the details and the component's variable name
		FormDesignerDetails componentDetails = _map.get(componentId);
		String variableName = _idAndVariableName.get(componentId);

		standardStyling(componentDetails, variableName);

		if (componentDetails instanceof DetailsWithChildren) {
			DetailsWithChildren panelDetails = (DetailsWithChildren) componentDetails;
			panelStyling(panelDetails, variableName);
		}
	}

	private void standardStyling(FormDesignerDetails details,
			String variableName) {
		// This holds whether we styled this item at all.
		boolean hasStyling = false;

		// Get all the fields for this object
		List<Field> fields = getStyledFields(details);
		for (Field f : fields) {
			try {
				// Get annotation from field
				StylingParameter p = f.getAnnotation(StylingParameter.class);
				String param = p.value();
				// All fields are TextBoxes
				TextBox box = (TextBox) f.get(details);
				// Write code if the box has a string value to write out
				if (box != null && box.getValue() != null) {
					hasStyling = true;
					// The annotation value supplies the setter suffix, and the box text is
					// inserted verbatim as its argument. For example, param "Width" with text 100
					// gives "x.setWidth(100);".
					_fileOutput.println(getIndentation(variableName + ".set"
							+ param + "(" + box.getValue() + ");"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For spacing
		if (hasStyling)
			_fileOutput.println();
	}

	private List<Field> getStyledFields(FormDesignerDetails details) {
		// Declare class
		Class<? extends FormDesignerDetails> c = details.getClass();
		List<Field> fields = new ArrayList<Field>();
		// Check all superclasses of the given details object
		while (c != null) {
			// getDeclaredFields returns only fields declared in that class, so the loop walks up
			// through every superclass until getSuperclass returns null.
			Field declared[] = c.getDeclaredFields();

			for (Field f : declared) {
				// If there is a StylingParameter, then add it to the list of
				// fields to check.
				StylingParameter p = f.getAnnotation(StylingParameter.class);
				if (p != null)
					fields.add(f);
			}
			c = (Class<? extends FormDesignerDetails>) c.getSuperclass();
		}
		return fields;
	}

	/**
	 * Writes one setColumnWidth call for each column box that holds a value. Columns are numbered
	 * from zero, and empty boxes are skipped.
	 */
	private void gridStyling(GridDesignerDetails details, String variableName) {
		// Go through number of columns(or number of textfields)
		for (int count = 0; count < details.getNumberOfColumns(); count++) {
			// If a value exists, then write it into a setColumnWidth call
			if (details.getGridColumnsBoxes().get(count).getValue() != null) {
				_fileOutput.println(getIndentation(variableName
						+ ".setColumnWidth(" + count + ", "
						+ details.getGridColumnsBoxes().get(count).getValue()
						+ ");"));
			}
		}
	}

	private void panelStyling(DetailsWithChildren details, String variableName) {
		// Add specific processing for a grid
		if (details instanceof GridDesignerDetails)
			gridStyling((GridDesignerDetails) details, variableName);

		// Get the children that were added to the panel
		ArrayList<String> children = (ArrayList<String>) details.getChildren();

		// Go through and add the children to the parent.
		for (int i = 0; i < children.size(); i++) {
			String childId = children.get(i);
			// If the component is a Form, then it must add a Form.Group to a
			// dialog.
			if (details instanceof TenXFormDesignerDetails) {
				// Get the details for the specific FieldGroup
				FieldGroupDesignerDetails fieldGroupDetails = (FieldGroupDesignerDetails) _map
						.get(childId);
				// Write out the .addGroup call with the necessary parameters
				// for this Form.Group
				_fileOutput.println(getIndentation(variableName + ".addGroup("
						+ fieldGroupDetails.getGroupName() + ", "
						+ fieldGroupDetails.getColumnCount() + ");"));
				// Fields are not added to a Form instead they must be added to
				// a Group
			} else if (details instanceof FieldGroupDesignerDetails) {
				// Fields inside a group are added to the group's parent form variable, not to the
				// group itself.
				String parentId = ((FieldGroupDesignerDetails) details)
						.getParentForm().getId();
				_fileOutput.println(getIndentation(_idAndVariableName
						.get(parentId)
						+ ".addField("
						+ _idAndVariableName.get(childId) + ");"));
			} else {
				// Adds child to the parent Component
				_fileOutput.println(getIndentation(variableName + ".add("
						+ _idAndVariableName.get(childId) + ");"));
			}
			// Continues to apply the styling recursively.
			applyStyling(childId);
		}
		_fileOutput.println();
	}

	private void basePanelStyling() {
		ArrayList<String> children = (ArrayList<String>) _dialogInfo
				.getChildren();
		// With no root children, nothing is added to the class.
		if(children.size() > 0) {
			// Any base class whose name contains "Dialog" takes the wrapper-panel branch. The
			// wrapper becomes the content through setContent, instead of adding each child to
			// this.
			if(_baseClass.contains("Dialog")) {
				String variableName = "newVariable" + _newVarNum;
				String variableDeclaration = "VerticalPanel " + variableName + " = new VerticalPanel();";
				_fileOutput.println(getIndentation(variableDeclaration));
				for(int count = 0; count < children.size(); count++) {
					String childId = children.get(count);
					// Adds child to the parent Component
					_fileOutput.println(getIndentation(variableName + ".add("
							+ _idAndVariableName.get(childId) + ");"));
				}
				_fileOutput.println();
				_fileOutput.println(getIndentation("this.setContent(" + variableName + ");"));
			}
			else {
				for(int count = 0; count < children.size(); count++) {
					String childId = children.get(count);
					// Adds child to the parent Component
					_fileOutput.println(getIndentation("this.add("
							+ _idAndVariableName.get(childId) + ");"));
				}
				_fileOutput.println();
			}
		}
	}
}
