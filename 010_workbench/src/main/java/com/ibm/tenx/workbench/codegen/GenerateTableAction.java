package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Action used to generate table class
 * 
 */
public class GenerateTableAction
    extends Action
{
  private File _srcDir;
  /**
   * Holds the entities to generate for. The list constructor keeps the caller's list itself rather
   * than a copy, so later changes to that list affect later runs.
   */
  private List<EntityDefinition> _entityDefinitions;

  public GenerateTableAction(File srcDir, EntityDefinition entityDefn)
  {
    super(WorkbenchMessages.DEFAULT_TABLE);

    _srcDir = srcDir;
    // Wraps the single entity in a list so onActionPerformed loops over both constructor forms
    // alike.
    _entityDefinitions = new ArrayList<EntityDefinition>();
    _entityDefinitions.add(entityDefn);
  }

  public GenerateTableAction(File srcDir, List<EntityDefinition> entityDefinitions)
  {
    super(WorkbenchMessages.DEFAULT_TABLES);

    _srcDir = srcDir;
    _entityDefinitions = entityDefinitions;
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    StringBuffer errors = new StringBuffer();

    for (EntityDefinition entityDefn : _entityDefinitions)
    {
      // Entities with a source get no table, and the loop moves on to the next entity instead of
      // failing.
      if (entityDefn.getSource() != null)
      {
        // not generating table for entities that have a source
        continue;
      }

      // An entity that overrides settings but not the default table has nothing to generate. When
      // it does override the table, that value later becomes the superclass.
      if (entityDefn.overrides() && !entityDefn.isOverridden(EntityDefinition.DEFAULT_TABLE))
      {
        // no table to code gen
        continue;
      }

      if (entityDefn.isInterface())
      {
        // no code gen for interface
        continue;
      }

      // A null or blank table class name means nothing is written for this entity.
      String tableClassName = entityDefn.getDefaultTable();
      if (tableClassName == null || tableClassName.trim().length() == 0)
      {
        continue;
      }

      StringBuffer sb = new StringBuffer();

      sb.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");

      // Example: a table name of a.b.ui.CustomerTable yields package a.b.ui and simple name
      // CustomerTable.
      sb.append("package " + ClassUtil.getPackageName(tableClassName) + ";\n");
      sb.append("\n");

      // An overridden value is written as given into the extends clause, and EntityTable is
      // imported only when it remains the superclass.
      String extendsWhat = EntityTable.class.getSimpleName();
      if (entityDefn.overrides() && entityDefn.isOverridden(EntityDefinition.DEFAULT_TABLE))
      {
        // need to get what to extend from
        extendsWhat = (String)entityDefn.getOverriddenValue(EntityDefinition.DEFAULT_TABLE);
      }
      else
      {
        sb.append("import " + EntityTable.class.getName() + ";\n");
      }

      sb.append("import " + entityDefn.getClassName() + ";\n");
      sb.append("\n");

      sb.append("/**\n");
      sb.append(" * " + ClassUtil.getSimpleName(tableClassName) + "\n");
      sb.append(" * \n");
      sb.append(" * @author " + Workbench.getCodeGenerationAuthor() + "\n");
      sb.append(" */\n");

      sb.append("public class " + ClassUtil.getSimpleName(tableClassName) + " extends " +
          extendsWhat + "\n");
      sb.append("{\n");

      sb.append("    public " + ClassUtil.getSimpleName(tableClassName) + "()\n");
      sb.append("    {\n");

      // An overriding superclass is called with no arguments, while EntityTable receives the
      // entity class's DEFINITION constant.
      if (entityDefn.overrides() && entityDefn.isOverridden(EntityDefinition.DEFAULT_TABLE))
      {
        sb.append("        super();\n");
      }
      else
      {
        sb.append("        super(" + entityDefn.getSimpleClassName() + ".DEFINITION);\n");
      }

      sb.append("\n");

      // Tracks whether a column flagged true has been written, so at most one column gets the
      // flag.
      boolean addedHyperlinkColumn = false;

      Attribute identifyingAttribute = entityDefn.getIdentifyingAttribute();

      // only add a hyperlink column if extending EntityTable
      if (extendsWhat.equals(EntityTable.class.getSimpleName()))
      {
        if (identifyingAttribute != null)
        {
          // A chained identifying attribute is referenced by looking it up by name on DEFINITION.
          // A plain one is referenced through the constant name produced by
          // StringUtil.createConstant.
          if (identifyingAttribute instanceof AttributeChain)
          {
            String attributeSpec = 
                entityDefn.getSimpleClassName() + ".DEFINITION.getAttribute(\"" +
                    identifyingAttribute.getName() + "\")";
            sb.append("        addColumn(" + attributeSpec + ", true);\n"); 
          }
          else
          {
            String attributeSpec = entityDefn.getSimpleClassName() + "." + 
                StringUtil.createConstant(identifyingAttribute.getName());
            sb.append("        addColumn(" + attributeSpec + ", true);\n");
          }
          
          addedHyperlinkColumn = true;
        }
      }
      else
      {
        // Setting the flag here means no column of a custom-table subclass is written with true.
        addedHyperlinkColumn = true;
      }

      for (AttributeDefinition attribute : entityDefn.getAttributes())
      {
        // When extending a custom table, attributes with a source are left out; with EntityTable
        // they are kept.
        if (!extendsWhat.equals(EntityTable.class.getSimpleName()))
        {
          if (attribute.getSource() != null)
          {
            // no code gen for basic attribute in this case
            continue;
          }
        }

        if (attribute.isPartOfKey() == true)
        {
          // skip the key attribute
          continue;
        }

        if (attribute.isCollection())
        {
          // collection attributes are skipped
          continue;
        }

        // Avoids a second column for the identifying attribute already added above.
        if (identifyingAttribute != null && attribute.equals(identifyingAttribute))
        {
          // just add one entry for identifyingAttribute
          continue;
        }

        // Attributes in the creation, modification and logical-deletion roles never become
        // columns.
        switch (attribute.getRole())
        {
        case CREATED_BY:
        case CREATION_DATE:
        case LOGICALLY_DELETED:
        case MODIFICATION_DATE:
        case MODIFIED_BY:
          // skip here
          continue;
        default:
        }

        String attributeSpec = entityDefn.getSimpleClassName() + "." +
            StringUtil.createConstant(attribute.getName());

        // When no identifying attribute was added, the first attribute that passes every filter
        // becomes the hyperlink column.
        if (!addedHyperlinkColumn)
        {
          sb.append("        addColumn(" + attributeSpec + ", true);\n");
          addedHyperlinkColumn = true;
        }
        else
        {
          sb.append("        addColumn(" + attributeSpec + ");\n");
        }
      }

      sb.append("    }\n");

      sb.append("}\n");

      // Example: source dir src and table a.b.ui.CustomerTable give src/a/b/ui/CustomerTable.java.
      File f = new File(_srcDir, tableClassName.replace('.', '/') + ".java");

      try
      {
        FileUtil.write(f, sb.toString(), false);
      }
      catch (BaseException e1)
      {
        // A write failure is rethrown unchecked, which ends the loop, so later entities in the
        // list are not generated.
        throw new BaseRuntimeException(e1);
      }
    }

    if (errors.length() > 0)
    {
      throw new BaseRuntimeException(errors.toString());
    }
  }
}
