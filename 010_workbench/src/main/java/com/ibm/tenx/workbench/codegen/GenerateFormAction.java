package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GenerateFormAction
  extends Action
{

  private File _srcDir;

  /**
   * The single-entity constructor wraps its entity in a new one-element list, and the list
   * constructor stores the caller's list itself.
   */
  private List<EntityDefinition> _entityDefinitions;

  public GenerateFormAction(File srcDir, EntityDefinition entityDefn)
  {
    super(WorkbenchMessages.DEFAULT_FORM);

    _srcDir = srcDir;

    _entityDefinitions = new ArrayList<EntityDefinition>();
    _entityDefinitions.add(entityDefn);
  }

  public GenerateFormAction(File srcDir, List<EntityDefinition> entityDefinitions)
  {
    super(WorkbenchMessages.DEFAULT_FORMS);

    _srcDir = srcDir;
    _entityDefinitions = entityDefinitions;
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    StringBuffer errors = new StringBuffer();

    for (EntityDefinition entityDefn : _entityDefinitions)
    {
      // An entity is processed only if it has no source and either does not override or overrides
      // DEFAULT_FORM. For example, an entity that overrides but leaves DEFAULT_FORM alone is
      // skipped, while a plain non-overriding entity is generated.
      if (entityDefn.getSource() == null && //
          (!entityDefn.overrides() || entityDefn.isOverridden((MetadataProperty)EntityDefinition.DEFAULT_FORM)))
      {
        if (!entityDefn.isInterface())
        {
          String formClassName = entityDefn.getDefaultForm();
          // A null or blank default form name, such as "  " which trims to empty, produces no file
          // for that entity.
          if (formClassName == null || formClassName.trim().length() == 0)
          {
            continue;
          }

          StringBuffer sb = new StringBuffer();
          sb.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
          sb.append("package " + ClassUtil.getPackageName(formClassName) + ";\n");
          sb.append("\n");

          // extendsWhat stays "EntityForm" unless DEFAULT_FORM is overridden, and later loops
          // compare against that simple name to tell subclass mode apart.
          String extendsWhat = EntityForm.class.getSimpleName();
          if (entityDefn.overrides() && entityDefn.isOverridden((MetadataProperty)EntityDefinition.DEFAULT_FORM))
          {
            // In subclass mode the EntityForm and CoreMessages imports are not written, since the
            // generated body then calls only super() and addField/addTab.
            extendsWhat = (String)entityDefn.getOverriddenValue((MetadataProperty)EntityDefinition.DEFAULT_FORM);
          }
          else
          {
            sb.append("import " + EntityForm.class.getName() + ";\n");
            sb.append("import " + CoreMessages.class.getName() + ";\n");
          }
          sb.append("import " + entityDefn.getClassName() + ";\n");

          sb.append("\n");
          sb.append("/**\n");
          sb.append(" * " + ClassUtil.getSimpleName(formClassName) + "\n");
          sb.append(" * \n");
          sb.append(" * @author " + Workbench.getCodeGenerationAuthor() + "\n");
          sb.append(" */\n");
          sb.append("public class " + ClassUtil.getSimpleName(formClassName) + " extends " + extendsWhat + "\n");
          sb.append("{\n");
          sb.append("    public " + ClassUtil.getSimpleName(formClassName) + "()\n");
          sb.append("    {\n");

          if (entityDefn.overrides() && entityDefn.isOverridden((MetadataProperty)EntityDefinition.DEFAULT_FORM))
          {
            sb.append("        super();\n");
            sb.append("\n");
          }
          else
          {
            // A new base form is bound to the entity's DEFINITION constant and opens a general
            // group before any fields are added.
            sb.append("        super(" + entityDefn.getSimpleClassName() + ".DEFINITION);\n");
            sb.append("\n");
            sb.append("        addGroup(CoreMessages.GENERAL);\n");
          }

          for (AttributeDefinition attribute : entityDefn.getAttributes())
          {
            if (!extendsWhat.equals(EntityForm.class.getSimpleName()) && attribute.getSource() != null)
            {
              // subclassed form, the inherited attributes are already on the parent form
              continue;
            }
            // Key attributes never get a field, and collection attributes are left out here
            // because the second loop turns them into tabs.
            if (attribute.isPartOfKey() || attribute.isCollection())
            {
              continue;
            }
            switch (attribute.getRole())
            {
            // These audit roles fall through to break, so no addField line is written for them.
            case CREATED_BY:
            case CREATION_DATE:
            case LOGICALLY_DELETED:
            case MODIFICATION_DATE:
            case MODIFIED_BY:
              // don't add these automatically by default
              break;
            default:
              // The constant name comes from StringUtil.createConstant on the attribute name, so
              // the generated code refers to a constant on the entity class rather than to a
              // string.
              String attributeSpec = entityDefn.getSimpleClassName() + "." + StringUtil.createConstant(attribute.getName());
              sb.append("        addField(" + attributeSpec + ");\n");
              break;
            }
          }

          // This flag makes sure the "// tabs" comment is written at most once, and only if at
          // least one collection attribute exists.
          boolean addedComment = false;

          for (AttributeDefinition attribute : entityDefn.getAttributes())
          {
            if (!extendsWhat.equals(EntityForm.class.getSimpleName()) && attribute.getSource() != null)
            {
              // subclassed form, the inherited attributes are already on the parent form
              continue;
            }
            if (attribute.isCollection())
            {
              if (!addedComment)
              {
                sb.append("\n");
                sb.append("        // tabs\n");
                addedComment = true;
              }
              String attributeSpec = entityDefn.getSimpleClassName() + "." + StringUtil.createConstant(attribute.getName());
              sb.append("        addTab(" + attributeSpec + ");\n");
            }
          }

          sb.append("    }\n");
          sb.append("}\n");
          // Dots in the class name become directories, so a.b.CustomerForm is written to
          // srcDir/a/b/CustomerForm.java.
          File f = new File(_srcDir, formClassName.replace('.', '/') + ".java");
          try
          {
            FileUtil.write(f, sb.toString(), false);
          }
          catch (BaseException e2)
          {
            // Rethrowing unchecked ends the whole loop, so entities after the failing one are not
            // written; GenerateDialog catches this per action.
            throw new BaseRuntimeException(e2);
          }
        }
      }
    }

    if (errors.length() > 0)
    {
      throw new BaseRuntimeException(errors.toString());
    }
  }
}
