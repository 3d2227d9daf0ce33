/*
 * Edits an action definition, adding a presentation group whose form-label and table-label fields
 * become editable only while the matching display flag is set. When an unsaved action is renamed,
 * both labels and an initiator class name are defaulted from the new name and the default entity
 * package. Saving clears the stored XML of the transitions on the action's from- and to-states,
 * then runs the parent save, then writes a skeleton initiator Java source file. The file is not
 * written when no source directory is configured, the action is a default implementation, it is
 * inherited without an overridden class name, it has no initiator, or the file already exists.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This is the form for editing action definitions.
 * 
 * @see {@link ActionDefinition}
 */
public class ActionDefinitionForm
    extends OperationDefinitionForm
{
    /**
     * Created in addOtherGroups and read in setData to expand or collapse the group, so setData
     * relies on addOtherGroups having run first.
     */
    private FieldGroup _presentationGroup;

    public ActionDefinitionForm(
        MetadataRepository repository)
    {
        // Uses the default style and the non-state-transition setup, so no extra instructions are
        // set.
        this(repository, FormStyle.DEFAULT, false);
    }

    public ActionDefinitionForm(
        MetadataRepository repository,
        FormStyle formStyle,
        boolean forStateTransition)
    {
        // The third parent argument is false in both cases; forStateTransition only changes the
        // instruction texts set below.
        super(repository, formStyle, false);
        if (forStateTransition)
        {
            setGeneralInstructions(WorkbenchMessages.STATE_TRANSITION_DESCRIPTION);
            setPreconditionInstructions(WorkbenchMessages.PRECONDITION_DISCLAIMER);
        }
    }

    /**
     * Builds the presentation group and wires the two display flags to the editability of their
     * label fields; the initiator field starts on a new line and stretches.
     */
    @Override
    protected void addOtherGroups()
    {
        //
        // presentation, to display the action in forms/tables
        //
        _presentationGroup = addGroup(UIMessages.PRESENTATION);
        addField(ActionDefinition.DISPLAY_ON_FORMS);
        addField(ActionDefinition.DISPLAY_ON_TABLES);
        addField(ActionDefinition.FORM_LABEL);
        addField(ActionDefinition.TABLE_LABEL);
        addField(ActionDefinition.PRIMARY);
        addField(ActionDefinition.INITIATOR, FieldLayout.START_NEWLINE_AND_STRETCH);

        // add listeners
        getField(ActionDefinition.DISPLAY_ON_FORMS).addValueListener(new ValueListener()
        {
            @Override
            public void onValueChanged(ValueEvent e)
            {
                doDisplayOnFormsChanged();
            }
        });
        getField(ActionDefinition.DISPLAY_ON_TABLES).addValueListener(new ValueListener()
        {
            @Override
            public void onValueChanged(ValueEvent e)
            {
                doDisplayOnTablesChanged();
            }
        });
    }

    /**
     * Makes the table label editable exactly when the display-on-tables value is set; called from
     * the listener and from setData, so loaded data gets the same state as user edits.
     */
    private void doDisplayOnTablesChanged()
    {
        getField(ActionDefinition.TABLE_LABEL).
            setEditable(getValue(ActionDefinition.DISPLAY_ON_TABLES));
    }

    /**
     * Same rule as the table label, applied to the form label and the display-on-forms value.
     */
    private void doDisplayOnFormsChanged()
    {
        getField(ActionDefinition.FORM_LABEL).
            setEditable(getValue(ActionDefinition.DISPLAY_ON_FORMS));
    }

    /**
     * Only unsaved definitions get defaults, so renaming a saved action keeps its existing labels
     * and initiator.
     */
    @Override
    protected void doNameChanged()
    {
        super.doNameChanged();
        if (! isSaved())
        {
            String name = (String) getValue(ActionDefinition.NAME);
            if (name != null)
            {
                // default the form and table labels
                setValue(ActionDefinition.FORM_LABEL,
                    StringUtil.createLabel(name).translate() + "...");
                setValue(ActionDefinition.TABLE_LABEL,
                    StringUtil.createLabel(name).translate() + "...");

                // default the initiator
                String packageName = WorkbenchProperties.getDefaultEntityPackage();
                int index = packageName.lastIndexOf(".");
                // A package name with no dot leaves the initiator unchanged.
                if (index != -1)
                {
                    // The form's data must be an ActionDefinition; its entity supplies the
                    // lower-cased package segment.
                    ActionDefinition actionDefn = (ActionDefinition) getData();
                    EntityDefinition entityDefn = actionDefn.getEntityDefinition();
                    String simpleEntityClassName = StringUtil.createJavaIdentifier(entityDefn.getName(), true);
                    String simpleClassName = StringUtil.createJavaIdentifier(name, true);
                    String uiPkg = packageName.substring(0, index) + ".ui";
                    String entityPkg = uiPkg + "." + simpleEntityClassName.toLowerCase();
                    setValue(ActionDefinition.INITIATOR, entityPkg + "." + simpleClassName + "Initiator");
                }
            }
        }
    }

    /**
     * After the parent loads the data, label editability is re-synced with the loaded display
     * flags.
     */
    @Override
    public void setData(FormData data)
    {
        super.setData(data);

        doDisplayOnFormsChanged();
        doDisplayOnTablesChanged();

        ActionDefinition actionDefn = (ActionDefinition) getData();
        // For default implementations the version flags and the output field are locked.
        if (actionDefn.isDefaultImplementation())
        {
            // default implementations have a forced value for version
            getField(OperationDefinition.INCLUDE_VERSION).setEditable(false);
            getField(OperationDefinition.REQUIRE_VERSION).setEditable(false);
            _output.setEditable(false);
        }

        // only collapse fields if saved
        _presentationGroup.setExpanded(data.getFormDataState() != FormDataState.SAVED);
    }

    /**
     * Clears the transition XML before the parent save and generates the initiator only after it,
     * so a save that throws produces no source file.
     */
    @Override
    public void save()
        throws BaseException, ValidationException
    {
        ActionDefinition ad = (ActionDefinition) getData();
        clearStateTransitionDefinitionXml(ad);
        super.save();
        generateInitiatorClass((ActionDefinition) getData());
    }

    /**
     * Clears the xml of the transitions of the action's from- and to-states so that the metadata will be
     * regenerated from the changes made to these properties.
     * @param ad
     */
    private void clearStateTransitionDefinitionXml(ActionDefinition ad)
    {
        // Null state entries are skipped; transitions of every from-state and then every to-state
        // are cleared.
        for (StateDefinition d : ad.getTransitionsFromStates())
        {
            if (d != null)
            {
                for (StateTransitionDefinition transitionDefn : d.getTransitions())
                {
                    transitionDefn.clearXml();
                }
            }
        }
        for (StateDefinition d : ad.getTransitionsToStates())
        {
            if (d != null)
            {
                for (StateTransitionDefinition transitionDefn : d.getTransitions())
                {
                    transitionDefn.clearXml();
                }
            }
        }
    }

    /**
     * Generates the initiator class into the configured source directory, if any.
     */
    private static void generateInitiatorClass(ActionDefinition actionDefn)
    {
        // Returns without writing when no source directory is configured, or when the action is a
        // default implementation.
        if (WorkbenchProperties.getSourceDirectory() == null || actionDefn.isDefaultImplementation())
        {
            // no initiator classes for default implementations
            return;
        }
        generateInitiatorClass(new File(WorkbenchProperties.getSourceDirectory()), actionDefn);
    }
    /**
     * Generates a skeleton <code>ActionInitiator</code> class.  If the class already exists it will not be overwritten.
     * 
     * @param srcDir
     * @param actionDefn
     */
    public static void generateInitiatorClass(File srcDir, ActionDefinition actionDefn)
    {
        // Inherited actions produce a file only when their class name is overridden on this
        // entity.
        if (actionDefn.isInherited() && !actionDefn.isOverridden(ActionDefinition.CLASS_NAME))
        {
            // only generate classes for actions defined on the current entity
            return;
        }

        String className = actionDefn.getInitiator();
        if (className == null)
        {
            return;
        }

        // Dots in the initiator name become directories, e.g. com.x.ui.order.ApproveInitiator
        // becomes srcDir/com/x/ui/order/ApproveInitiator.java.
        File f = new File(srcDir, className.replace('.', '/') + ".java");
        if (f.exists())
        {
            // do not overwrite
            return;
        }

        EntityDefinition entityDefn = actionDefn.getEntityDefinition();
        String methodName = actionDefn.getMethodName();
        String simpleInterfaceClassName = ClassUtil.getSimpleName(actionDefn.getInterface());

        // The ordered inputs decide both the helper method's parameters and which
        // onActionPerformed template is emitted.
        List<Attribute> inputs = actionDefn.getInputsInOrder(true);
        int numInputs = inputs.size();

        StringBuffer sb = new StringBuffer();
        sb.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
        sb.append("package " + ClassUtil.getPackageName(className) + ";\n");
        sb.append("\n");
        // The linked set drops duplicate imports, for example an input whose type is the entity
        // class; the list is sorted before printing.
        Set<String> imports = new LinkedHashSet<String>();
        imports.add(actionDefn.getInterface());
        imports.add(entityDefn.getClassName());
        imports.add(Acknowledgement.class.getName());
        imports.add(ActionEvent.class.getName());
        imports.add(ActionInitiator.class.getName());
        imports.add(BaseException.class.getName());
        imports.add(CoreMessages.class.getName());
        imports.add(ErrorDialog.class.getName());
        imports.add(PersistenceSession.class.getName());
        // These imports are needed only by the confirmation-dialog template emitted for actions
        // without inputs.
        if (numInputs == 0)
        {
            imports.add(ConfirmationDialog.class.getName());
            imports.add(UIMessages.class.getName());
            imports.add(WindowListener.class.getName());
            imports.add(WindowEvent.class.getName());
        }
        for (Attribute input : actionDefn.getInputsInOrder(true))
        {
            // Type names without a dot are treated as primitives and not imported.
            if (input.getType().getClassName().indexOf(".") != -1)
            {
                // not a primitive type
                imports.add(input.getType().getClassName());
            }
        }
        // The output type follows the same rule as the inputs.
        if (actionDefn.getOutput() != null
                && actionDefn.getOutput().getClassName().indexOf(".") != -1)
        {
            // not a primitive type
            imports.add(actionDefn.getOutput().getClassName());
        }
        List<String> importList = new ArrayList<String>(imports);
        Collections.sort(importList);
        for (String importedClassName : importList)
        {
            sb.append("import " + importedClassName + ";\n");
        }
        sb.append("\n");
        sb.append("/**\n");
        sb.append(" * This is the {@link ActionInitiator} for invoking the {@link " + simpleInterfaceClassName + "}.\n");
        sb.append(" * \n");
        sb.append(" * @author " + Workbench.getCodeGenerationAuthor() + "\n");
        sb.append(" */\n");
        // The generated class extends ActionInitiator, typed with the entity's simple class name.
        sb.append("public class " + ClassUtil.getSimpleName(className) + " extends " + ActionInitiator.class.getSimpleName() + "<" + ClassUtil.getSimpleName(entityDefn.getClassName()) + ">\n");
        sb.append("{\n");
        sb.append("    public " + ClassUtil.getSimpleName(className) + "()\n");
        sb.append("    {\n");
        sb.append("        super();\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    @Override\n");
        sb.append("    public void onActionPerformed(ActionEvent e)\n");
        sb.append("    {\n");
        if (numInputs == 0)
        {
            sb.append("        " + ConfirmationDialog.class.getSimpleName() + " dialog = new " + ConfirmationDialog.class.getSimpleName() + "(" + simpleInterfaceClassName + ".FACTORY.getDefinition().getFormLabel(), " + UIMessages.class.getSimpleName() + ".ARE_YOU_SURE);\n");
            sb.append("        dialog.addListener(new " + WindowListener.class.getSimpleName() + "()\n");
            sb.append("        {\n");
            sb.append("            @Override\n");
            sb.append("            public void windowClosed(" + WindowEvent.class.getSimpleName() + " e)\n");
            sb.append("            {\n");
            sb.append("                if (! e.isCancelled())\n");
            sb.append("                {\n");
            sb.append("                    " + methodName + "();\n");
            sb.append("                }\n");
            sb.append("            }\n");
            sb.append("        });\n");
            sb.append("        dialog.setVisible(true);\n");
        }
        else
        {
            sb.append("        // todo collect the required inputs (" + inputs + ") and then invoke the action\n");
            sb.append("        throw new " + UnsupportedOperationException.class.getSimpleName() + "();\n");
        }
        sb.append("    }\n");
        String simpleEntityName = ClassUtil.getSimpleName(actionDefn.getEntityDefinition().getClassName());
        // Lower-cases the first letter for the loop variable, e.g. Order becomes order.
        String entityVariableName = Character.toLowerCase(simpleEntityName.charAt(0)) + simpleEntityName.substring(1);
        // The "void" value is checked below to decide whether a result variable and return
        // statements are emitted.
        String simpleOutputClassName = "void";
        if (actionDefn.getOutput() != null)
        {
            String outputClassName = actionDefn.getOutput().getClassName();
            simpleOutputClassName = ClassUtil.getSimpleName(outputClassName);
        }
        sb.append("\n");
        sb.append("    /**\n");
        sb.append("     * This method has been generated as a convenience for invoking the action associated with this initiator.\n");
        sb.append("     * You are free to modify this code or remove this method as you see fit.\n");
        // A blank javadoc line is added only when parameter or return lines follow.
        if (! inputs.isEmpty() || actionDefn.getOutput() != null)
        {
            sb.append("     *\n");
        }
        for (Attribute input : inputs)
        {
            sb.append("     * " + input.getJavadoc() + "\n");
        }
        if (actionDefn.getOutput() != null)
        {
            sb.append("     * @return\n");
        }
        sb.append("     */\n");
        // The helper is private and takes the inputs in order, declared with their simple type
        // names.
        sb.append("    private " + simpleOutputClassName + " " + methodName + "(");
        for (int i=0; i<numInputs; i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            Attribute input = inputs.get(i);
            sb.append(ClassUtil.getSimpleName(input.getType().getClassName()) + " " + input.getName());
        }
        sb.append(")\n");
        sb.append("    {\n");
        sb.append("        " + simpleInterfaceClassName + " action = " + simpleInterfaceClassName + ".FACTORY.newInstance();\n");
        sb.append("\n");
        sb.append("        try\n");
        sb.append("        {\n");
        if (! simpleOutputClassName.equals("void"))
        {
            sb.append("            " + simpleOutputClassName + " result = null;\n");
        }
        // The action runs once per selected entity; with an output, result keeps the value from
        // the last entity.
        sb.append("            for (" + simpleEntityName + " " + entityVariableName + " : getSelectedEntities())\n");
        sb.append("            {\n");
        if (simpleOutputClassName.equals("void"))
        {
            sb.append("                action." + methodName + "(" + entityVariableName);
        }
        else
        {
            sb.append("                result = action." + methodName + "(" + entityVariableName);
        }
        // Call arguments are the entity, then its version if the action includes it, then each
        // input by name, then a literal false.
        if (actionDefn.includesVersion())
        {
            sb.append(", ");
            sb.append(entityVariableName + ".getVersion(true)");
        }
        for (Attribute input : inputs)
        {
            sb.append(", ");
            sb.append(input.getName());
        }
        sb.append(", false);\n");
        sb.append("            }\n");
        sb.append("\n");
        // The session is committed once after all entities, followed by an acknowledgement with a
        // 1000 delay.
        sb.append("            " + PersistenceSession.class.getSimpleName() + ".currentSession().commit();\n");
        sb.append("            " + Acknowledgement.class.getSimpleName() + ".show(" + CoreMessages.class.getSimpleName() + ".DONE, 1000, false);\n");
        if (! simpleOutputClassName.equals("void"))
        {
            sb.append("            return result;\n");
        }
        sb.append("        }\n");
        // The generated catch shows the error in a dialog and, for non-void outputs, returns null.
        sb.append("        catch (" + BaseException.class.getSimpleName() + " e)\n");
        sb.append("        {\n");
        sb.append("            new " + ErrorDialog.class.getSimpleName() + "(e).setVisible(true);\n");
        if (! simpleOutputClassName.equals("void"))
        {
            sb.append("            return null;\n");
        }
        sb.append("        }\n");
        sb.append("    }\n");
        sb.append("}");
        // A write failure is shown in an error dialog and not rethrown, so the metadata save has
        // already happened.
        try
        {
            FileUtil.write(f, sb.toString(), true);
        }
        catch (BaseException e)
        {
            new ErrorDialog(e).setVisible(true);
        }
    }
}
