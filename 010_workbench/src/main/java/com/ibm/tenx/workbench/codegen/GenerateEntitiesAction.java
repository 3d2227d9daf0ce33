/*
 * Turns entity metadata into Java source. When the action fires, each EntityDefinition in the list
 * goes to generate, which fills a ClassSource with enum, field, constant and method fragments
 * built by the static create* helpers. It writes that text as <package>.generated.<SimpleName>
 * and, if none exists yet, a thin subclass in the original package. The helpers only build text;
 * apart from the logger, the only state passed between them is the adder and remover name lists
 * that generate creates for each definition. Generated members depend on the DEFINITION constant,
 * the per-attribute Attribute constants and the getter names from getGetterName, so those helpers
 * must agree on naming.
 */
package com.ibm.tenx.workbench.codegen;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectDelete;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.ObjectUpdate;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A <code>GenerateEntitiesAction</code> is an Action that generates Java
 * sources for the given entity definitions.
 */
public class GenerateEntitiesAction extends Action
{
  /**
   * Logger instance.
   */
  private static final Logger s_log = 
    Logger.getLogger(GenerateEntitiesAction.class);
  
  /**
   * Definitions processed in order by onActionPerformed; with the list constructor this is the
   * caller's own list object, so changes the caller makes to it before the action fires are seen
   * here.
   */
  private List<EntityDefinition> _entityDefinitions;
  /**
   * Root of the source tree; package dots become directories beneath it, so com.acme.Order is
   * written to <srcDir>/com/acme/generated/Order.java and, when missing,
   * <srcDir>/com/acme/Order.java.
   */
  private File _srcDir;
  
  /**
   * Constructs a new <code>GenerateEntitiesAction</code>.
   *
   * @param srcDir the root directory to place generated Java sources
   * into
   * @param entityDefn the EntityDefinition to generate
   */
  public GenerateEntitiesAction(File srcDir, EntityDefinition entityDefn)
  {
    super("Entity");
    
    _srcDir = srcDir;
    // Wraps the single definition in a fresh one-element list so onActionPerformed treats both
    // constructors alike.
    _entityDefinitions = new ArrayList<EntityDefinition>();
    _entityDefinitions.add(entityDefn);
  }
  
  /**
   * Constructs a new <code>GenerateEntitiesAction</code>.
   *
   * @param srcDir the root directory to place generated Java sources
   * into
   * @param entityDefns the EntityDefinitions to generate
   */
  public GenerateEntitiesAction(File srcDir, List<EntityDefinition> entityDefns)
  {
    super("Entities");
    
    _srcDir = srcDir;
    _entityDefinitions = entityDefns;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // Each definition is generated on its own; a failed write surfaces as a BaseRuntimeException
    // from generate and ends the loop, so files for earlier definitions stay written and later
    // ones are not produced.
    for (EntityDefinition entityDefn : _entityDefinitions)
    {
      generate(entityDefn);
    }
  }
  
  /**
   * Builds the whole generated class for one definition in a fixed order: enums, the DEFINITION
   * constant, attribute constants, instance fields and constructor, accessors and collection
   * helpers, static query and lookup helpers, identity and copy helpers, enum helpers, toDisplay
   * and an optional composite Id class, then writes both files. Interfaces get only bodiless
   * signatures for accessors. Attributes declared by the superclass, or having their own source,
   * or overriding another attribute are left out of constants, fields and accessors.
   */
  private void generate(EntityDefinition entityDefn)
  {
    String className = entityDefn.getClassName();
    
    if (className.startsWith("java."))
    {
      // java.* types are never generated
      return;
    }
    
    // Stops early for a definition that has its own source, or that overrides another definition
    // while keeping its class name (CLASS_NAME not overridden); an overriding definition therefore
    // only gets files when it gives itself a different class name.
    if (entityDefn.getSource() != null ||
        (entityDefn.overrides() &&
         !entityDefn.isOverridden((MetadataProperty) EntityDefinition.CLASS_NAME)))
    {
      return;
    }
    
    int index = className.lastIndexOf(".");
    
    // Collects every generated fragment; nothing reaches disk until its toString is written near
    // the end of this method.
    ClassSource generatedSource = new ClassSource(entityDefn);
    
    // Create enumerations
    List<AttributeDefinition> attributes = entityDefn.getAttributes(false);
    // The same attribute list drives every loop below, so enums, constants, fields and accessors
    // all see one attribute set.
    for (AttributeDefinition ad : attributes)
    {
      // Boolean attributes get no enum even with constrained values; those values only supply the
      // true and false codes that createSetterMethod and createGetterMethod use.
      if (ad.isBoolean())
      {
        continue;
      }

      // An enum is emitted only for a constrained attribute with at least one value, no source of
      // its own and no override; this also means createEnumeration never sees an empty value list.
      if (ad.getConstrainedValues().isEmpty() ||
          ad.getSource() != null ||
          ad.overrides())
      {
        continue;
      }
      
      if (ad.getConstrainedBy() != null)
      {
        // Attributes constrained by another attribute get no enumeration of their own
        continue;
      }

      generatedSource.addContent(createEnumeration(ad));
    }
    
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides())
    {
      // Add a constant that points to the entity definition
      generatedSource.updateVariable(createDefinitionVariable(entityDefn));
    }
    
    ArrayList<String> columnsMappedDirectly = new ArrayList<String>();
    // Collect the columns that attributes are mapped to directly
    for (AttributeDefinition ad : attributes)
    {
      String mapping = ad.getMapping();
      // A mapping without '=' counts as a direct column and one with '=' as a join; the same test
      // picks the 'mapped to' or 'mapped via / by joining' wording in the generated Javadoc.
      if ((mapping != null) &&
          (mapping.indexOf("=") == -1))
      {
        String column = mapping.toUpperCase();
        int index2 = mapping.lastIndexOf(".");
        if (index != -1)
        {
          column = mapping.substring(index2 + 1);
        }
        // Duplicates are dropped, so two attributes on the same column add it only once.
        if (!columnsMappedDirectly.contains(column))
        {
          columnsMappedDirectly.add(column);
        }
      }
    }
    // Add constants for each attribute
    for (AttributeDefinition ad : attributes)
    {
      // Attributes the superclass definition declares are skipped here; the same check repeats in
      // the field and accessor loops so all three stay consistent.
      if (entityDefn.getSuperDefinition() != null &&
          entityDefn.getSuperDefinition().declaresAttribute(ad.getName()))
      {
        continue;
      }
      
      // Attributes with their own source or that override another attribute get no constant,
      // matching the field and accessor loops below.
      if (ad.getSource() != null ||
          ad.overrides())
      {
        continue;
      }
      
      // Add the entityDefn so we can get the table
      generatedSource.updateVariable(createAttributeConstantAttribute(entityDefn, ad));
    }
    
    // Interfaces get no fields, constructor or static helpers; their accessors are still emitted,
    // as signatures ending in a semicolon.
    boolean isNotAnInterface = !entityDefn.isInterface();
    if (isNotAnInterface)
    {
      for (AttributeDefinition ad : attributes)
      {
        // A field needs a resolved type, and a collection also needs a resolved element type,
        // because createInstanceVariable reads both to spell the declaration.
        if ((ad.isCollection() && (ad.getElementType() == null)) ||
            ad.getType() == null)
        {
          continue;
        }
        
        if (entityDefn.getSuperDefinition() != null &&
            entityDefn.getSuperDefinition().declaresAttribute(ad.getName()))
        {
          continue;
        }
        
        // Derived attributes have no field: their generated getter and setter go through getValue
        // and setValue with the mapping path instead.
        if (ad.getSource() != null ||
            ad.overrides() ||
            ad.isDerived())
        {
          continue;
        }
        
        generatedSource.updateVariable(createInstanceVariable(ad));
      }
      
      // The generated constructor is protected; the public no-argument constructor lives in the
      // subclass from createSubclassSource.
      generatedSource.updateMethod(createConstructor(entityDefn));
    }
    
    // Name lists shared by all collection attributes of this definition; getRemoveAllName checks
    // removers before claiming a remove-all name.
    List<String> adders = new ArrayList<String>();
    List<String> removers = new ArrayList<String>();
    for (AttributeDefinition ad : attributes)
    {
      if (ad.getType() == null)
      {
        continue;
      }
      
      if (entityDefn.getSuperDefinition() != null &&
          entityDefn.getSuperDefinition().declaresAttribute(ad.getName()))
      {
        continue;
      }

      if (ad.getSource() != null ||
          ad.overrides())
      {
        continue;
      }
      
      if (ad.isCollection())
      {
        // A collection with no resolved element type is skipped entirely, getter and setter
        // included, since both the helpers and the Set<...> type name need the element class.
        if (ad.getElementType() == null)
        {
          continue;
        }
        else
        {
          boolean countAttributeExists = false;
          // For a collection named orderItems this looks for an attribute named orderItemCount,
          // whose own getter would share the name getOrderItemCount that createGetCountMethod
          // would emit.
          String countAttributeName = getSingularName(ad.getName()) + "Count";
          for (AttributeDefinition otherAd : attributes)
          {
            if (otherAd != ad && otherAd.getName().equals(countAttributeName))
            {
              countAttributeExists = true;
              break;
            }
          }
          if (!countAttributeExists)
          {
            generatedSource.updateMethod(createGetCountMethod(entityDefn, ad));
          }
          // The adder and remover record their names in adders and removers; createRemoveAllMethod
          // then checks removers before settling on its own name.
          generatedSource.updateMethod(createAdderMethod(entityDefn, adders, ad));
          generatedSource.updateMethod(createRemoverMethod(entityDefn, removers, ad));
          generatedSource.updateMethod(createRemoveAllMethod(entityDefn, removers, ad));
        }
      }
      
      // Every caller of the accessor builders passes public, including the enum setter from
      // createEnumerationMethods.
      String visibility = "public";
      String typeName = ad.getType().getClassName();
      if (ad.isCollection())
      {
        // Collections are exposed as java.util.Set of the element class, e.g.
        // java.util.Set<com.acme.OrderItem>, while the backing field from createInstanceVariable
        // is a LinkedHashSet.
        typeName = Set.class.getName() + "<" + ad.getElementType().getClassName() + ">";
      }
      
      generatedSource.updateMethod(createGetterMethod(entityDefn, ad, visibility, typeName));
      generatedSource.updateMethod(createSetterMethod(entityDefn, ad, visibility, typeName));
    }
    
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        isNotAnInterface)
    {
      if (entityDefn.getSuperDefinition() == null)
      {
        // Add the select method only if this class is not a subclass
        generatedSource.updateMethod(createSelectMethod(entityDefn));
        // bulkUpdate and bulkDelete follow the same rule as select: only the root of a hierarchy
        // gets these static factories.
        generatedSource.updateMethod(createBulkUpdateMethod(entityDefn));
        generatedSource.updateMethod(createBulkDeleteMethod(entityDefn));
      }
      // Add the findByKey method
      List<AttributeDefinition> keyAttributes = entityDefn.getKeyAttributes();
      if (!keyAttributes.isEmpty())
      {
        // The typed findByKey takes one parameter per key attribute, in key order, each typed by
        // that key's class.
        generatedSource.updateMethod(createFindByKeyMethod(entityDefn, false));
        
        if ((keyAttributes.size() == 1 && keyAttributes.get(0).getType() != SimpleType.STRING) ||
            (keyAttributes.size() > 1))
        {
          // A single String key already takes a String, so only other keys get a String version
          generatedSource.updateMethod(createFindByKeyMethod(entityDefn, true));
        }
      }
    }
    
    if (entityDefn.getSource() == null
        && !entityDefn.overrides() && isNotAnInterface)
    {
      // Add the getDefinition method
      generatedSource.updateMethod(createGetDefinitionMethod(entityDefn));
    }
    
    // getIdentity is emitted only on root classes; subclasses inherit it and the key fields it
    // reads.
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        entityDefn.getSuperDefinition() == null &&
        isNotAnInterface)
    {
      generatedSource.updateMethod(createGetIdentityMethod(entityDefn));
    }
    
    // parseIdentity is static, so unlike getIdentity it is emitted for subclasses too; the String
    // form of findByKey calls it unqualified.
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        isNotAnInterface)
    {
      // Add the parseIdentity method
      generatedSource.updateMethod(createParseIdentityMethod(entityDefn));
    }
    
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        isNotAnInterface)
    {
      // Add the newInstance method
      generatedSource.updateMethod(createNewInstanceMethod(entityDefn));
    }
    
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        isNotAnInterface)
    {
      // Add a refetch() method
      generatedSource.updateMethod(createRefetchMethod(entityDefn));
    }
    
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        isNotAnInterface)
    {
      // Add a clone() method
      generatedSource.updateMethod(createCloneMethod(entityDefn));
    }
    
    // Add enumeration methods
    for (AttributeDefinition ad : attributes)
    {
      // Booleans and attributes without constrained values get no enum helpers; every
      // MethodContent returned by createEnumerationMethods is added in turn.
      if (ad.isBoolean())
      {
        continue;
      }

      if (ad.getConstrainedValues().isEmpty())
      {
        continue;
      }
      
      if (ad.getSource() != null ||
          ad.overrides())
      {
        continue;
      }
      
      for (MethodContent method : createEnumerationMethods(entityDefn, ad))
      {
        generatedSource.updateMethod(method);
      }
    }
    
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        isNotAnInterface)
    {
      // Add the toDisplay method
      generatedSource.updateMethod(createToDisplayMethod(entityDefn));
    }
    
    // Generate Id object here
    if (entityDefn.getSource() == null &&
        !entityDefn.overrides() &&
        entityDefn.getKeyAttributes().size() > 1)
    {
      // Composite keys (more than one key attribute) get a nested Id class; getIdentity,
      // parseIdentity and the typed findByKey all build <SimpleName>Id instances in that case.
      generatedSource.setIncludeIdClass(entityDefn.getKeyAttributes());
    }

    // E.g. com.acme.Order yields com.acme.generated.Order: the generated class keeps the simple
    // name but moves into a generated subpackage.
    String generatedClassName =
      ClassUtil.getPackageName(entityDefn.getClassName()) +
      ".generated." + entityDefn.getSimpleClassName();
    
    File f = new File(_srcDir, generatedClassName.replace('.', '/') + ".java");
    
    try
    {
      // The generated file is rebuilt from the ClassSource text on every run; a write failure is
      // rethrown unchecked, which aborts the action.
      FileUtil.write(f, generatedSource.toString(), true);
    }
    catch (BaseException e)
    {
      throw new BaseRuntimeException(e);
    }
    
    f = new File(_srcDir, entityDefn.getClassName().replace('.', '/') + ".java");
    
    // The subclass in the original package is only created when missing, so an existing file, with
    // any hand edits, is never overwritten by this code.
    if (!f.exists())
    {
      // Write a subclass
      try
      {
        FileUtil.write(f, createSubclassSource(entityDefn), false);
      }
      catch (BaseException e)
      {
        throw new BaseRuntimeException(e);
      }
    }
  }
  
  private static String createSubclassSource(EntityDefinition entityDefn)
  {
    StringBuffer sb = new StringBuffer();
    
    String pkgName = ClassUtil.getPackageName(entityDefn.getClassName());
    
    sb.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
    sb.append("package " + pkgName + ";\n");
    sb.append("\n");
    sb.append("/**\n");
    sb.append(" * " + entityDefn.getSimpleClassName() + "\n");
    sb.append(" */\n");
    sb.append("public class " + entityDefn.getSimpleClassName() +
              " extends " + pkgName + ".generated." + entityDefn.getSimpleClassName() + "\n");
    sb.append("{\n");
    sb.append("    public " + entityDefn.getSimpleClassName() + "()\n");
    sb.append("    {\n");
    sb.append("        super();\n");
    sb.append("    }\n");
    sb.append("}");
    
    return sb.toString();
  }
  
  /**
   * Emits getDefinition returning the static DEFINITION constant, so every instance exposes the
   * metadata object that createDefinitionVariable looks up at class load.
   */
  private static MethodContent createGetDefinitionMethod(
    EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("getDefinition");
    method.setReturnType(String.class.getSimpleName());
    method.addLine("    /**");
    method.addLine("     * Returns a reference to the metadata that describes this " +
                   entityDefn.getSimpleClassName());
    method.addLine("     */");
    method.addLine("    @Override");
    method.addLine("    public " + EntityDefinition.class.getSimpleName() + " getDefinition()");
    method.addLine("    {");
    method.addLine("        return DEFINITION;");
    method.addLine("    }");
    return method;
  }
  
  /**
   * Emits getIdentity in three shapes by key count: zero keys throw UnsupportedOperationException
   * at call time, one key returns its field directly (key id gives 'return _id;'), and several
   * keys copy each key into a new <SimpleName>Id object.
   */
  private static MethodContent createGetIdentityMethod(
    EntityDefinition entityDefn)
  {
    List<AttributeDefinition> keyAttributes = entityDefn.getKeyAttributes();
    
    MethodContent method = new MethodContent("getIdentity");
    method.setReturnType(Object.class.getSimpleName());
    
    method.addLine("    /**");
    method.addLine("     * Returns this " +
                   entityDefn.getSimpleClassName() +
                   "'s identity (primary key).");
    method.addLine("     */");
    method.addLine("    @Override");
    method.addLine("    public " + Object.class.getSimpleName() + " getIdentity()");
    method.addLine("    {");

    int numKeyAttributes = keyAttributes.size();
    if (numKeyAttributes == 0)
    {
      method.addLine("        throw new " + UnsupportedOperationException.class.getSimpleName() + "(\"" +
                     entityDefn.getClassName() + " doesn't declare any key attributes!\");");
    }
    else if (numKeyAttributes > 1)
    {
      String idClassName = entityDefn.getSimpleClassName() + "Id";
      method.addLine("        " + idClassName + " id = new " + idClassName + "();");
      for (int i = 0; i < numKeyAttributes; i++)
      {
        AttributeDefinition keyAttribute = keyAttributes.get(i);
        method.addLine("        id." + keyAttribute.getName(true) + " = " + keyAttribute.getName(true) + ";");
      }
      method.addLine("        return id;");
    }
    else
    {
      method.addLine("        return _" + keyAttributes.get(0).getName() + ";");
    }
    
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits a static parseIdentity(String) that turns a key string back into an identity: one key is
   * converted through its Attribute constant's type, several keys are split on ':' and loaded into
   * a <SimpleName>Id, and no keys throw UnsupportedOperationException.
   */
  private static MethodContent createParseIdentityMethod(
    EntityDefinition entityDefn)
  {
    List<AttributeDefinition> keyAttributes = entityDefn.getKeyAttributes();

    MethodContent method = new MethodContent("parseIdentity");
    method.setReturnType(Object.class.getSimpleName());
    
    method.addLine("    /**");
    method.addLine("     * Parses the given String into this " +
                   entityDefn.getSimpleClassName() + "'s identity (primary key).");
    method.addLine("     * NOTE:  Composite key Strings must concatenate key values with a colon (e.g. \"John:3:16\").");
    method.addLine("     *");
    method.addLine("     * @param key");
    method.addLine("     * @return");
    method.addLine("     */");
    method.addLine("    public static " + Object.class.getSimpleName() +
                   " parseIdentity(String key)");
    method.addLine("    {");
    
    int numKeyAttributes = keyAttributes.size();
    if (numKeyAttributes == 0)
    {
      method.addLine("        throw new " + UnsupportedOperationException.class.getSimpleName() +
                     "(\"" + entityDefn.getClassName() +
                     " doesn't declare any key attributes!\");");
    }
    else
    {
      method.addLine("        if (key == null)");
      method.addLine("        {");
      method.addLine("            throw new " + NullPointerException.class.getSimpleName() +
                     "(\"parseIdentity passed a null key to parse!\");");
      method.addLine("        }");
      method.addLine("        else");
      method.addLine("        {");
      if (numKeyAttributes == 1)
      {
        // The single-key case hands the whole string to the key's Attribute constant, named via
        // StringUtil.createConstant, and returns getType().toValue(key) without splitting.
        method.addLine("            return " +
                       StringUtil.createConstant(keyAttributes.get(0).getName()) + 
                       ".getType().toValue(key);");
      }
      else
      {
        method.addLine("            String[] keyValues = key.split(\":\");");
        method.addLine("");

        // Counts extra tokens: a date-time or time value contains two colons of its own, so
        // splitting turns it into three tokens. Example: keys name (String) and start (TIME)
        // expect 2 + 2 = 4 tokens, as from "John:10:30:00".
        int extraSplit = 0;
        for (Attribute att : keyAttributes)
        {
          if (((att.isDate() && (att.getType() != SimpleType.SIMPLE_DATE))) || (att.getType() == SimpleType.TIME))
          {
            // such a value spans three colon-separated tokens
            extraSplit += 2;
          }
        }
        
        // The expected token count is computed here and written into the generated code as a
        // literal.
        method.addLine("            if (keyValues.length != " + (numKeyAttributes + extraSplit) + ")");
        method.addLine("            {");
        method.addLine("                throw new " + BaseRuntimeException.class.getName() +
                       "(\"Expected " + numKeyAttributes +
                       " key values from \\\"\" + key + \"\\\" but only parsed \" + keyValues.length + \"!\");");
        method.addLine("            }");
        method.addLine("");
        String idClassName = entityDefn.getSimpleClassName() + "Id";
        method.addLine("            " + idClassName + " id = new " + idClassName + "();");
        // tokenIndex moves by one for an ordinary key and by three for a date-time or time key; in
        // the example above name reads keyValues[0] and start is rejoined as keyValues[1] + ":" +
        // keyValues[2] + ":" + keyValues[3].
        int tokenIndex = 0;
        for (int i = 0; i < numKeyAttributes; i++)
        {
          AttributeDefinition keyAttribute = keyAttributes.get(i);
          String value = null;
          if ((keyAttribute.isDate() && (keyAttribute.getType() != SimpleType.SIMPLE_DATE)) || (keyAttribute.getType() == SimpleType.TIME))
          {
            String colon = "\":\"";
            value = "keyValues[" + tokenIndex++ + "] + " +
                    colon + " + keyValues[" + tokenIndex++ + "] + " +
                    colon + " + keyValues[" + tokenIndex++ + "]";
          }
          else
          {
            value = "keyValues[" + tokenIndex++ + "]";
          }
          // Non-String keys are converted through their Attribute constant's type and cast to the
          // key's Java class; String keys take the raw token.
          if (keyAttribute.getType() != SimpleType.STRING)
          {
            // Convert to proper type
            value = "(" + keyAttribute.getType().getClassName() + ") " +
                    StringUtil.createConstant(keyAttribute.getName()) + ".getType().toValue(" +
                    value + ")";
          }
          method.addLine("            id." + keyAttribute.getName(true) + " = " + value + ";");
        }
        method.addLine("            return id;");
      }
      method.addLine("        }");
    }
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits a refetch override that calls the inherited refetch and casts the result to this
   * entity's class, giving callers a narrower return type.
   */
  private static MethodContent createRefetchMethod(
    EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("refetch");
    method.setReturnType(entityDefn.getClassName());
    
    method.addLine("    /**");
    method.addLine("     * Returns a newly-fetched, and optionally refreshed, copy of this " +
                   entityDefn.getName() + ".");
    method.addLine("     *");
    method.addLine("     * @param refresh true to force a refresh from the database (slower performing), false to just return the entity from memory (if it's already loaded)");
    method.addLine("     *");
    method.addLine("     * @return a newly-fetched, and optionally refreshed, copy of this entity");
    method.addLine("     */");
    method.addLine("    @Override");
    method.addLine("    public " + entityDefn.getClassName() + " refetch(boolean refresh)");
    method.addLine("    {");
    method.addLine("        return (" + entityDefn.getClassName() + ") super.refetch(refresh);");
    method.addLine("    }");
    
    return method;
  }

  /**
   * Emits a clone override declared with the entity's simple class name and cast from
   * super.clone(), for the same narrowing.
   */
  private static MethodContent createCloneMethod(EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("clone");
    method.setReturnType(Object.class.getName());

    method.addLine("    /**");
    method.addLine("     * Creates a clone of this " + entityDefn.getName() + ".");
    method.addLine("     *");
    method.addLine("     * @return");
    method.addLine("     */");
    method.addLine("    @Override");
    method.addLine("    public " + ClassUtil.getSimpleName(entityDefn.getClassName()) + " clone()");
    method.addLine("    {");
    method.addLine("        return (" + ClassUtil.getSimpleName(entityDefn.getClassName()) + ") super.clone();");
    method.addLine("    }");

    return method;
  }
  
  /**
   * Emits a static newInstance factory that delegates to DEFINITION.newInstance() and casts the
   * result to the entity class.
   */
  private static MethodContent createNewInstanceMethod(
    EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("newInstance");
    method.setReturnType(entityDefn.getClassName());
    
    method.addLine("    /**");
    method.addLine("     * Creates a new instance of this " +
                   entityDefn.getName() + ".  Constructing " +
                   entityDefn.getPlural());
    method.addLine("     * in this manner ensures all defaults defined in metadata are applied.");
    method.addLine("     *");
    method.addLine("     * @return");
    method.addLine("     */");
    method.addLine("    public static " + entityDefn.getClassName() + " newInstance()");
    method.addLine("    {");
    method.addLine("        return (" + entityDefn.getClassName() + ") DEFINITION.newInstance();");
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits toDisplay: at run time a non-null value of the identifying attribute wins (Strings
   * returned as is, others via toString); otherwise it builds SimpleName(key1, key2, ...) from the
   * key getters. E.g. an Order with key id 7 and no identifying value shows as Order(7); with no
   * keys it shows Order().
   */
  private static MethodContent createToDisplayMethod(
    EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("toDisplay");
    method.setReturnType(String.class.getSimpleName());
    
    method.addLine("    /**");
    method.addLine("     * Default toDisplay() implementation");
    method.addLine("     */");
    method.addLine("    @Override");
    method.addLine("    public " + String.class.getSimpleName() + " toDisplay()");
    method.addLine("    {");
    method.addLine("        if (DEFINITION.getIdentifyingAttribute() != null)");
    method.addLine("        {");
    method.addLine("            Object displayValue = getValue(DEFINITION.getIdentifyingAttribute());");
    method.addLine("");
    method.addLine("            if (displayValue != null)");
    method.addLine("            {");
    method.addLine("                if (displayValue instanceof String)");
    method.addLine("                {");
    method.addLine("                    return (String) displayValue;");
    method.addLine("                }");
    method.addLine("                else");
    method.addLine("                {");
    method.addLine("                    return displayValue.toString();");
    method.addLine("                }");
    method.addLine("            }");
    method.addLine("        }");
    method.addLine("");
    method.addLine("        " + StringBuffer.class.getName() + " sb = new " + StringBuffer.class.getName() + "();");
    method.addLine("");
    method.addLine("        sb.append(\"" + entityDefn.getSimpleClassName() + "(\");");

    List<AttributeDefinition> keyAttributes = entityDefn.getKeyAttributes();
    int numAttributes = keyAttributes.size();
    AttributeDefinition ad;
    for (int i = 0; i < numAttributes; i++)
    {
      ad = keyAttributes.get(i);
      if (i > 0)
      {
        method.addLine("        sb.append(\", \");");
      }
      // SIMPLE_DATE keys are printed through a yyyy-MM-dd format; every other key appends its
      // getter's value to the StringBuffer directly.
      if (ad.getType() == SimpleType.SIMPLE_DATE)
      {
        method.addLine("        sb.append(new "+ SimpleDateFormat.class.getSimpleName()+"(\"yyyy-MM-dd\").format(" + getGetterName(ad) + "()));");
      }
      else
      {
        method.addLine("        sb.append(" + getGetterName(ad) + "());");
      }
    }
    method.addLine("        sb.append(\")\");");
    method.addLine("");
    method.addLine("        return sb.toString();");
    method.addLine("    }");

    return method;
  }

  /**
   * Emits the private field _<name>: collections get a LinkedHashSet created empty, so the
   * generated adder, remover and count code can call the getter without a null check; BOOLEAN
   * attributes are stored as String codes that the accessors translate; everything else uses the
   * type's class. UNMAPPED attributes are marked transient.
   */
  private static VariableContent createInstanceVariable(AttributeDefinition ad)
  {
    VariableContent variable = new VariableContent("_" + ad.getName());
    
    String modifier = "";
    switch (ad.getMappingType())
    {
      case UNMAPPED:
        modifier = "transient ";
        break;
      default:
        break;
    }
    
    if (ad.isCollection())
    {
      variable.addLine("    private " + modifier +
                       LinkedHashSet.class.getName() + "<" +
                       ad.getElementType().getClassName() + "> " +
                       variable.getName() + " = new " + 
                       LinkedHashSet.class.getName() + "<" +
                       ad.getElementType().getClassName() + ">();");
    }
    else
    {
      if (ad.getType() == SimpleType.BOOLEAN)
      {
        variable.addLine("    private " + modifier + String.class.getSimpleName() + " " + variable.getName() + ";");
      }
      else
      {
        variable.addLine("    private " + modifier + ad.getType().getClassName() + " " + variable.getName() + ";");
      }
    }
    
    return variable;
  }

  /**
   * Emits the public static Attribute constant, looked up from DEFINITION by attribute name, with
   * a Javadoc sentence built in pieces: the first fragment uses add so the mapping clause
   * continues the same line. E.g. total on Order with table ORDERS and mapping TOTAL reads 'The
   * Order's <B>total</B> is a ..., mapped to <I>ORDERS.TOTAL</I>.'
   */
  private static VariableContent createAttributeConstantAttribute(EntityDefinition entityDefn,
                                                                  AttributeDefinition ad)
  {
    VariableContent variable = new VariableContent(StringUtil.createConstant(ad.getName()));
    
    variable.addLine("    /**");
    if (ad.isCollection())
    {
      // An unresolved element type is written as '?' in the Javadoc.
      String elementTypeName = "?";
      if (ad.getElementType() != null)
      {
        elementTypeName = ad.getElementType().getName();
      }

      variable.add("     * Each <B>" + getSingularName(ad.getName()) + "</B> is a " + elementTypeName);
    }
    else if (ad.isDerived())
    {
      variable.addLine("     * The " + getPossessiveName(entityDefn.getSimpleClassName()) + 
                       " <B>" + ad.getName() + "</B> is a derived attribute based on " +
                       ad.getMapping() + ".");
    }
    else
    {
      String typeName = "?";
      if (ad.getType() != null)
      {
        typeName = ad.getType().getName();
      }
      variable.add("     * The " + getPossessiveName(entityDefn.getSimpleClassName()) +
                   " <B>" + ad.getName() + "</B> is a " + typeName);
    }
    
    // Derived attributes already name their mapping in the sentence above, so the mapping clause
    // is only appended for non-derived ones; a blank or null mapping reads as not mapped.
    if (!ad.isDerived())
    {
      if ((ad.getMapping() != null) && (ad.getMapping().trim().length() != 0))
      {
        if (ad.getMapping().indexOf("=") == -1)
        {
          variable.addLine(", mapped to <I>" + entityDefn.getTable() + "." + ad.getMapping() + "</I>.");
        }
        else
        {
          variable.addLine(", mapped by joining <I>" + ad.getMapping() + "</I>.");
        }
      }
      else
      {
        variable.addLine(", not mapped to anything.");
      }
    }
    
    if (ad.getDescription(false) != null)
    {
      variable.addLine("     * " + ad.getDescription(false));
    }

    // Only types outside java.* get an @see reference, so entity and custom types are cross-linked
    // while JDK types are not.
    if (ad.getType() != null && !ad.getType().getClassName().startsWith("java."))
    {
      variable.addLine("     * @see " + ad.getType().getClassName());
    }

    variable.addLine("     */");
    variable.addLine("    public static final " + Attribute.class.getSimpleName() + " " +
                     variable.getName() + " = " + "DEFINITION.getAttribute(\"" + ad.getName() + "\");");
    
    return variable;
  }
  
  /**
   * Emits the DEFINITION constant the other generated members depend on; at class initialisation
   * it asks MetadataManager for the type registered under the entity's fully qualified class name
   * and casts it to EntityDefinition.
   */
  private static VariableContent createDefinitionVariable(EntityDefinition entityDefn)
  {
    VariableContent variable = new VariableContent("DEFINITION");
    
    variable.addLine("    /**");
    variable.addLine("     * A reference to the metadata describing a " + entityDefn.getSimpleClassName());
    variable.addLine("     */");
    variable.addLine("    public static final " + EntityDefinition.class.getSimpleName() + " " + variable.getName() +
                     " = (" + EntityDefinition.class.getSimpleName() + ") " +
                     MetadataManager.class.getSimpleName() + ".getInstance().getType(\"" + entityDefn.getClassName() + "\");");
    
    return variable;
  }
  
  /**
   * The plain setter used for the main accessor; the enum setter uses the five-argument form with
   * isEnum set to true.
   */
  private static MethodContent createSetterMethod(EntityDefinition entityDefn, AttributeDefinition ad, String visibility, String typeName)
  {
    return createSetterMethod(entityDefn, ad, visibility, typeName, false);
  }
  
  /**
   * Builds a setter named by ad.getSetterName() whose body depends on the attribute: derived ones
   * write through setValue with the mapping path, BOOLEAN stores the matching code string, the
   * enum form stores the constant's code, collections go through setValue with the Attribute
   * constant, and the rest assign the field. Interfaces get only the signature plus ';'.
   */
  private static MethodContent createSetterMethod(EntityDefinition entityDefn, AttributeDefinition ad, String visibility, String typeName, boolean isEnum)
  {
    String parameterName = ad.getName();
    // The parameter is turned into a valid Java identifier, while the Javadoc @param line still
    // shows the raw attribute name.
    parameterName = StringUtil.createJavaIdentifier(parameterName, false);
    MethodContent method = new MethodContent(ad.getSetterName());
    method.setReturnType("void");
    method.addArgType(typeName);

    method.addLine("    /**");
    method.addLine("     * Sets the " + ad.getName() + ".");
    if ((ad.getDescription(false) != null) && (ad.getDescription(false).trim().length() > 0))
    {
      method.addLine("     * " + ad.getDescription(false));
    }
    if ((ad.getMapping() != null) && (ad.getMapping().trim().length() != 0))
    {
      if (ad.isDerived())
      {
        method.addLine("     * This attribute is a derived attribute mapped by following " + ad.getMapping() + ".");
      }
      else
      {
        if (ad.getMapping().indexOf("=") == -1)
        {
          method.addLine("     * This attribute is mapped to " + ad.getMapping() + ".");
        }
        else
        {
          method.addLine("     * This attribute is mapped via " + ad.getMapping() + ".");
        }
      }
    }
    else
    {
      method.addLine("     * This attribute is UNMAPPED.");
    }
    method.addLine("     *");
    method.addLine("     * @param " + ad.getName() + " the " + ad.getName() + " to set");
    method.addLine("     */");
    // add leaves the line open so either ';' for an interface or a newline and body can follow the
    // signature.
    method.add("    " + visibility + " void " + method.getName() + "(" + typeName + " " + parameterName + ")");
    
    if (entityDefn.isInterface())
    {
      method.addLine(";");
      return method;
    }
    
    method.addLine("");
    method.addLine("    {");
    if (ad.isDerived())
    {
      method.addLine("        setValue(\"" + ad.getMapping() + "\", " + parameterName + ");");
    }
    else
    {
      if (ad.getType() == SimpleType.BOOLEAN)
      {
        // Codes come from the constrained values: a value flagged true gives the true code and any
        // other gives the false code, the last one seen winning. With values Y (true) and N the
        // setter stores "Y" or "N"; with none it stores "true" or "false" via Boolean.toString().
        String trueValue = null;
        String falseValue = null;
        for (ConstrainedValue constrainedValue : ad.getConstrainedValues())
        {
          if (constrainedValue.isTrueValue())
          {
            trueValue = "\"" + constrainedValue.getCode() + "\"";
          }
          else
          {
            falseValue = "\"" + constrainedValue.getCode() + "\"";
          }
        }
        if (trueValue == null)
        {
          trueValue = "Boolean.TRUE.toString()";
        }
        if (falseValue == null)
        {
          falseValue = "Boolean.FALSE.toString()";
        }
        
        // A null Boolean clears the field before the generated code would unbox it in the if test.
        method.addLine("        if (" + parameterName + " == null)");
        method.addLine("        {");
        method.addLine("            _" + ad.getName() + " = null;");
        method.addLine("        }");
        method.addLine("        else");
        method.addLine("        {");
        method.addLine("            if (" + parameterName + ")");
        method.addLine("            {");
        method.addLine("                _" + ad.getName() + " = " + trueValue + ";");
        method.addLine("            }");
        method.addLine("            else");
        method.addLine("            {");
        method.addLine("                _" + ad.getName() + " = " + falseValue + ";");
        method.addLine("            }");
        method.addLine("        }");
      }
      else if (isEnum)
      {
        method.addLine("        if (" + parameterName + " == null)");
        method.addLine("        {");
        method.addLine("            _" + ad.getName() + " = null;");
        method.addLine("        }");
        method.addLine("        else");
        method.addLine("        {");
        method.addLine("            _" + ad.getName() + " = " + parameterName + ".getCode();");
        method.addLine("        }");
      }
      else
      {
        if (ad.isCollection())
        {
          method.addLine("        // delegate this to the superclass to provide more \"management\" around updating this collection");
          method.addLine("        //_" + ad.getName() + " = " + parameterName + ";");
          // Collections are not assigned directly but passed to setValue with the Attribute
          // constant; the generated adder and remover Javadoc sends callers to this setter to
          // record change history.
          method.addLine("        setValue(" + StringUtil.createConstant(ad.getName()) + ", " + parameterName + ");");
        }
        else
        {
          method.addLine("        _" + ad.getName() + " = " + parameterName + ";");
        }
      }
    }
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Builds the getter named by getGetterName and returning typeName. Derived attributes read
   * getValue with the mapping path and cast, BOOLEAN attributes decode the stored String code, and
   * the rest return the field; interfaces get only the signature.
   */
  private static MethodContent createGetterMethod(EntityDefinition entityDefn, AttributeDefinition ad, String visibility, String typeName)
  {
    MethodContent method = new MethodContent(getGetterName(ad));
    method.setReturnType(typeName);

    method.addLine("    /**");
    method.addLine("     * Returns the " + getPossessiveName(entityDefn.getSimpleClassName()) + " \"" + ad.getName() + "\".");
    if ((ad.getDescription(false) !=null) && (ad.getDescription(false).trim().length() > 0))
    {
      method.addLine("     * " + ad.getDescription(false));
    }
    if ((ad.getMapping() != null) && (ad.getMapping().trim().length() != 0))
    {
      if (ad.isDerived())
      {
        method.addLine("     * This attribute is a derived attribute mapped by following " + ad.getMapping() + ".");
      }
      else
      {
        if (ad.getMapping().indexOf("=") == -1)
        {
          method.addLine("     * This attribute is mapped to " + ad.getMapping() + ".");
        }
        else
        {
          method.addLine("     * This attribute is mapped via " + ad.getMapping() + ".");
        }
      }
    }
    else
    {
      method.addLine("     * This attribute is UNMAPPED.");
    }
    method.addLine("     *");
    method.addLine("     * @return the " + getPossessiveName(entityDefn.getSimpleClassName()) + " " + ad.getName());
    method.addLine("     */");
    method.add("    " + visibility + " " + typeName + " " + method.getName() + "()");
    
    if (entityDefn.isInterface())
    {
      method.addLine(";");
      return method;
    }

    method.addLine("");
    method.addLine("    {");
    if (ad.isDerived())
    {
      method.addLine("        return (" + typeName + ") getValue(\"" + ad.getMapping() + "\");");
    }
    else
    {
      if (ad.getType() == SimpleType.BOOLEAN)
      {
        method.addLine("        if (_" + ad.getName() + " == null)");
        method.addLine("        {");
        method.addLine("            return null;");
        method.addLine("        }");
        // Without constrained values only the string "true" reads as true. With them, the
        // generated chain after the null check returns true when the stored code equals any
        // true-flagged code ignoring case, e.g. "y" or "Y" for code Y, and false otherwise.
        if (ad.getConstrainedValues().isEmpty())
        {
          method.addLine("        return Boolean.TRUE.toString().equals(_" + ad.getName() + ");");
        }
        else
        {
          for (ConstrainedValue constrainedValue : ad.getConstrainedValues())
          {
            String code = constrainedValue.getCode();
            if (code != null && constrainedValue.isTrueValue())
            {
              method.addLine("        else if (_" + ad.getName() + ".equalsIgnoreCase(\"" + code + "\"))");
              method.addLine("        {");
              method.addLine("            return true;");
              method.addLine("        }");
            }
          }
          method.addLine("        else");
          method.addLine("        {");
          method.addLine("            return false;");
          method.addLine("        }");
        }
      }
      else
      {
        method.addLine("        return _" + ad.getName() + ";");
      }
    }
    method.addLine("    }");
    
    return method;
  }

  /**
   * Emits removeFrom<Name>(element): derived collections call removeElement with the mapping path,
   * others remove from the set the getter returns. The parameter takes the singular name, e.g.
   * items gives item.
   */
  private static MethodContent createRemoverMethod(EntityDefinition entityDefn, List<String> removers, AttributeDefinition ad)
  {
    MethodContent method = new MethodContent(getRemoverName(ad, removers));
    method.setReturnType("void");
    method.addArgType(ad.getElementType().getClassName());

    method.addLine("    /**");
    method.addLine("     * Removes the given " + getSingularName(ad.getName()) + " from this " +
                   getPossessiveName(entityDefn.getSimpleClassName()) + " " + ad.getName() + ".");
    method.addLine("     * This method does not support change history. To record changes, call the setter for this collection instead.");
    if ((ad.getDescription(false) != null) && (ad.getDescription(false).trim().length() > 0))
    {
      method.addLine("     * " + ad.getDescription(false));
    }
    if ((ad.getMapping() != null) && (ad.getMapping().trim().length() != 0))
    {
      if (ad.isDerived())
      {
        method.addLine("     * This attribute is a derived attribute mapped by following " + ad.getMapping() + ".");
      }
      else
      {
        method.addLine("     * This attribute is mapped via " + ad.getMapping() + ".");
      }
    }
    else
    {
      method.addLine("     * This attribute is UNMAPPED.");
    }
    method.addLine("     *");
    method.addLine("     * @param " + getSingularName(ad.getName()) + " the " + getSingularName(ad.getName()) + " to remove");
    method.addLine("     */");
    method.add("    public void " + method.getName() + "(" + ad.getElementType().getClassName() + " " + getSingularName(ad.getName()) + ")");
    
    if (entityDefn.isInterface())
    {
      method.addLine(";");
      return method;
    }

    method.addLine("");
    method.addLine("    {");
    if (ad.isDerived())
    {
      method.addLine("        removeElement(\"" + ad.getMapping() + "\", " + getSingularName(ad.getName()) + ");");
    }
    else
    {
      method.addLine("         " + getGetterName(ad) + "().remove(" + getSingularName(ad.getName()) + ");");
    }
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits the no-argument remove-all method named by getRemoveAllName: derived collections call
   * removeAllElements with the mapping path, others clear the set the getter returns.
   */
  private static MethodContent createRemoveAllMethod(EntityDefinition entityDefn, List<String> removers, AttributeDefinition ad)
  {
    MethodContent method = new MethodContent(getRemoveAllName(ad, removers));
    method.setReturnType("void");
    method.addArgType(ad.getElementType().getClassName());

    method.addLine("    /**");
    method.addLine("     * Removes all " + ad.getName() + " from this " + entityDefn.getSimpleClassName() + ".");
    method.addLine("     * This method does not support change history. To record changes, call the setter for this collection instead.");
    method.addLine("     */");
    method.add("    public void " + method.getName() + "()");
    
    if (entityDefn.isInterface())
    {
      method.addLine(";");
      return method;
    }

    method.addLine("");
    method.addLine("    {");
    if (ad.isDerived())
    {
      method.addLine("        removeAllElements(\"" + ad.getMapping() + "\");");
    }
    else
    {
      method.addLine("         " + getGetterName(ad) + "().clear();");
    }
    method.addLine("    }");
    
    return method;
  }

  /**
   * Emits addTo<Name>(element). For a non-derived collection whose element type has an inverse
   * attribute, the generated code first sets the element's back-reference to this entity, then
   * adds the element only if the set lacks it; derived collections call addElement with the
   * mapping path.
   */
  private static MethodContent createAdderMethod(EntityDefinition entityDefn, List<String> adders, AttributeDefinition ad)
  {
    MethodContent method = new MethodContent(getAdderName(ad, adders));
    method.setReturnType("void");
    method.addArgType(ad.getElementType().getClassName());

    method.addLine("    /**");
    method.addLine("     * Adds the given " + getSingularName(ad.getName()) + " to this " +
                   getPossessiveName(entityDefn.getSimpleClassName()) + " " + ad.getName() + ".");
    method.addLine("     * This method does not support change history. To record changes, call the setter for this collection instead.");
    if ((ad.getDescription(false) != null) && (ad.getDescription(false).trim().length() > 0))
    {
      method.addLine("     * " + ad.getDescription(false));
    }
    if ((ad.getMapping() != null) && (ad.getMapping().trim().length() != 0))
    {
      if (ad.isDerived())
      {
        method.addLine("     * This attribute is a derived attribute mapped by following " + ad.getMapping() + ".");
      }
      else
      {
        method.addLine("     * This attribute is mapped via " + ad.getMapping() + ".");
      }
    }
    else
    {
      method.addLine("     * This attribute is UNMAPPED.");
    }
    method.addLine("     *");
    method.addLine("     * @param " + getSingularName(ad.getName()) + " the " + getSingularName(ad.getName()) + " to add");
    method.addLine("     */");
    method.add("    public void " + method.getName() + "(" + ad.getElementType().getClassName() + " " + getSingularName(ad.getName()) + ")");
    
    if (entityDefn.isInterface())
    {
      method.addLine(";");
      return method;
    }

    method.addLine("");
    method.addLine("    {");
    if (ad.isDerived())
    {
      method.addLine("        addElement(\"" + ad.getMapping() + "\", " + getSingularName(ad.getName()) + ");");
    }
    else
    {
      AttributeDefinition inverse = getInverse(ad);
      if (inverse != null)
      {
        // The cast to the entity class lets the inverse setter, typed with the public subclass,
        // accept this from inside the generated superclass.
        method.addLine("        " + getSingularName(ad.getName()) + "." + inverse.getSetterName() + "((" + entityDefn.getClassName() + ") this);");
      }
      method.addLine("        if (! " + getGetterName(ad) + "().contains(" + getSingularName(ad.getName())  + "))");
      method.addLine("        {");
      method.addLine("             " + getGetterName(ad) + "().add(" + getSingularName(ad.getName()) + ");");
      method.addLine("        }");
    }
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Looks on the collection's element type for the attribute pointing back at the declaring
   * entity: its type's class must equal the declaring entity's class and its mapping must equal
   * the collection's mapping ignoring case. The first match wins; the search stops with a warning
   * and null at the first attribute whose type is unresolved, and returns null when nothing
   * matches.
   */
  private static AttributeDefinition getInverse(AttributeDefinition attribute)
  {
    EntityDefinition declaredBy = attribute.getDeclaredBy();
    String mapping = attribute.getMapping();
    
    EntityDefinition type = attribute.getElementType();
    List<?> attributes = type.getAttributes();
    
    int numAttributes = attributes.size();
    for (int i = 0; i < numAttributes; i++)
    {
      AttributeDefinition anAttribute = (AttributeDefinition) attributes.get(i);
      Type anAttributeType = anAttribute.getType();
      if (anAttributeType == null)
      {
        s_log.warn(anAttribute + " type is not resolved");
        return null;
      }
      
      if ((anAttributeType.getClassName().equals(declaredBy.getClassName())) &&
           (anAttribute.getMapping() != null) &&
          (anAttribute.getMapping().equalsIgnoreCase(mapping)))
      {
        return anAttribute;
      }
    }
    
    return null;
  }
  
  /**
   * Emits get<Singular>Count returning the size of the getter's set, e.g. orderItems gives
   * getOrderItemCount(); generate skips it when an attribute already has that name.
   */
  private static MethodContent createGetCountMethod(EntityDefinition entityDefn, AttributeDefinition ad)
  {
    MethodContent method = new MethodContent(getGetCountName(ad) + "Count");
    method.setReturnType("int");

    method.addLine("    /**");
    method.addLine("     * Returns the number of " + ad.getName() + ".");
    if ((ad.getDescription(false) != null) && (ad.getDescription(false).trim().length() > 0))
    {
      method.addLine("     * " + ad.getDescription(false));
    }
    if ((ad.getMapping() != null) && (ad.getMapping().trim().length() != 0))
    {
      if (ad.isDerived())
      {
        method.addLine("     * This attribute is a derived attribute mapped by following " + ad.getMapping() + ".");
      }
      else
      {
        method.addLine("     * This attribute is mapped via " + ad.getMapping() + ".");
      }
    }
    else
    {
      method.addLine("     * This attribute is UNMAPPED.");
    }
    method.addLine("     *");
    method.addLine("     * @return the number of " + ad.getName());
    method.addLine("     */");
    method.add("    public int " + method.getName() + "()");
    
    if (entityDefn.isInterface())
    {
      method.addLine(";");
      return method;
    }

    method.addLine("");
    method.addLine("    {");
    method.addLine("        return " + getGetterName(ad) + "().size();");
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits the generated class's protected no-argument constructor, which only calls super().
   */
  private static MethodContent createConstructor(EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent(entityDefn.getSimpleClassName());
    
    method.addLine("    /**");
    method.addLine("     * Constructs a new " + entityDefn.getSimpleClassName());
    method.addLine("     */");
    method.addLine("    protected " + entityDefn.getSimpleClassName() + "()");
    method.addLine("    {");
    method.addLine("        super();");
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits a static findByKey in one of two forms: typed, with one parameter per key attribute, or
   * stringVersion, with one String parsed by parseIdentity. The body prefers the read service from
   * DEFINITION.getDefaultReadService(true, false), then (false, false), and only when both are
   * null asks PersistenceSession.currentSession() directly; zero keys throw
   * UnsupportedOperationException.
   */
  private static MethodContent createFindByKeyMethod(EntityDefinition entityDefn, boolean stringVersion)
  {
    MethodContent method = new MethodContent("findByKey");
    method.setReturnType(entityDefn.getClassName());
    
    method.addLine("    /**");
    method.addLine("     * Returns the " + entityDefn.getSimpleClassName() + " matching the given key");
    method.addLine("     *");
    List<AttributeDefinition> keyAttributes = entityDefn.getKeyAttributes();
    if (stringVersion)
    {
      method.addLine("     * @param key");
    }
    else
    {
      for (AttributeDefinition keyAttribute : keyAttributes)
      {
        method.addLine("     * @param " + keyAttribute.getName());
      }
    }
    method.addLine("     *");
    method.addLine("     * @return the " + entityDefn.getSimpleClassName() + " matching the given key");
    method.addLine("     */");
    
    method.add("    public static " + entityDefn.getClassName() + " " + method.getName() + "(");
    
    int numKeyAttributes = keyAttributes.size();
    if (stringVersion)
    {
      method.add(String.class.getSimpleName() + " key");
      // Argument types are recorded with addArgType alongside the text, so the typed and String
      // overloads carry different signatures in their MethodContent.
      method.addArgType(String.class.getName());
    }
    else
    {
      for (int i = 0; i < numKeyAttributes; i++)
      {
        AttributeDefinition keyAttribute = keyAttributes.get(i);
        
        if (i > 0)
        {
          method.add(", ");
        }
        
        method.add(keyAttribute.getType().getClassName() + " " +
                   keyAttribute.getName());
        method.addArgType(keyAttribute.getType().getClassName());
      }
    }
    
    method.addLine(")");
    method.addLine("        throws " + NoSuchObjectException.class.getName());
    method.addLine("    {");
    if (numKeyAttributes == 0)
    {
      method.addLine("        throw new " + UnsupportedOperationException.class.getSimpleName() + "(\"" +
                     entityDefn.getClassName() + " doesn't declare any key attributes!\");");
    }
    else if ((numKeyAttributes != 1) && !stringVersion)
    {
        // Typed form with a composite key: the parameters are copied into a new <SimpleName>Id,
        // which is the identity passed to the lookup.
        String idClassName = entityDefn.getSimpleClassName() + "Id";
        method.addLine("        " + idClassName + " identifier = new " + idClassName + "();");
        for (int i = 0; i < numKeyAttributes; i++)
        {
          AttributeDefinition keyAttribute = keyAttributes.get(i);
          method.addLine("        identifier." + keyAttribute.getName(true) + " = " + keyAttribute.getName() + ";");
        }
        method.addLine("        ReadService<? extends Entity> read = DEFINITION.getDefaultReadService(true, false);");
        method.addLine("        if (read == null)");
        method.addLine("        {");
        method.addLine("            read = DEFINITION.getDefaultReadService(false, false);");
        method.addLine("        }");

        method.addLine("        if (read == null)");
        method.addLine("        {");
        method.add("            return (" + entityDefn.getClassName() + ") " + PersistenceSession.class.getSimpleName() +
                       ".currentSession().findByKey(");
        method.add("DEFINITION.getJavaClass()");
        method.addLine(", identifier);");
        method.addLine("        }");
        method.addLine("        return (" + entityDefn.getClassName() + ") read.findByKey(identifier, false);");
    }
    else
    {
      if (stringVersion)
      {
        // For a composite key parseIdentity returns the Id object, so the String form uses the
        // same lookup code for single and composite keys.
        method.addLine("        Object identity = parseIdentity(key);");
      }
      method.addLine("        ReadService<? extends Entity> read = DEFINITION.getDefaultReadService(true, false);");
      method.addLine("        if (read == null)");
      method.addLine("        {");
      method.addLine("            read = DEFINITION.getDefaultReadService(false, false);");
      method.addLine("        }");

      method.addLine("        if (read == null)");
      method.addLine("        {");
      method.add("            return (" + entityDefn.getClassName() + ") " + PersistenceSession.class.getSimpleName() +
                 ".currentSession().findByKey(");
      method.add("DEFINITION.getJavaClass()");
      if (stringVersion)
      {
        method.add(", identity");
      }
      else
      {
        method.add(", " + keyAttributes.get(0).getName());
      }
      method.addLine(");");
      method.addLine("        }");
      if (stringVersion)
      {
        method.addLine("        return (" + entityDefn.getClassName() + ") read.findByKey(identity, false);");
      }
      else
      {
        method.addLine("        return (" + entityDefn.getClassName() + ") read.findByKey(" + keyAttributes.get(0).getName() + ", false);");
      }
    }
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits a static select() that returns a new ObjectQuery bound to DEFINITION; the MethodContent
   * label differs from the emitted Java method name select.
   */
  private static MethodContent createSelectMethod(
    EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("select (objects)");
    method.setReturnType(ObjectQuery.class.getSimpleName() + "<" +
                         entityDefn.getClassName() + ">");
    
    method.addLine("    /**");
    method.addLine("     * Creates an ObjectQuery to retrieve " +
                   entityDefn.getSimpleClassName() + " objects.");
    method.addLine("     *");
    method.addLine("     * @return an ObjectQuery to retrieve " +
                   entityDefn.getSimpleClassName() + " objects");
    method.addLine("     */");
    method.addLine("    public static " + ObjectQuery.class.getSimpleName() +
                   "<" + entityDefn.getClassName() + "> select()");
    method.addLine("    {");
    method.addLine("        return new " + ObjectQuery.class.getSimpleName() +
                   "<" + entityDefn.getClassName() +
                   ">(DEFINITION);");
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits a static bulkUpdate() factory returning an ObjectUpdate bound to DEFINITION; generate
   * adds it only for root classes.
   */
  private static MethodContent createBulkUpdateMethod(
    EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("bulkUpdate");
    method.setReturnType(ObjectUpdate.class.getSimpleName() + "<" +
                         entityDefn.getClassName() + ">");
    
    method.addLine("    /**");
    method.addLine("     * Creates an ObjectUpdate suitable for updating " +
                   entityDefn.getSimpleClassName() + " objects in bulk.");
    method.addLine("     *");
    method.addLine("     * @return an ObjectUpdate suitable for updating " +
                   entityDefn.getSimpleClassName() + " objects in bulk");
    method.addLine("     */");
    method.addLine("    public static " + ObjectUpdate.class.getSimpleName() +
                   "<" + entityDefn.getClassName() + "> bulkUpdate()");
    method.addLine("    {");
    method.addLine("        return new " + ObjectUpdate.class.getSimpleName() +
                   "<" + entityDefn.getClassName() +
                   ">(DEFINITION);");
    method.addLine("    }");
    
    return method;
  }
  
  /**
   * Emits a static bulkDelete() factory returning an ObjectDelete bound to DEFINITION, under the
   * same root-class rule as select and bulkUpdate.
   */
  private static MethodContent createBulkDeleteMethod(
    EntityDefinition entityDefn)
  {
    MethodContent method = new MethodContent("bulkDelete");
    method.setReturnType(ObjectDelete.class.getSimpleName() + "<" +
                         entityDefn.getClassName() + ">");
    
    method.addLine("    /**");
    method.addLine("     * Creates an ObjectDelete suitable for deleting " +
                   entityDefn.getSimpleClassName() + " objects in bulk.");
    method.addLine("     *");
    method.addLine("     * @return an ObjectDelete suitable for deleting " +
                   entityDefn.getSimpleClassName() + " objects in bulk");
    method.addLine("     */");
    method.addLine("    public static " + ObjectDelete.class.getSimpleName() +
                   "<" + entityDefn.getClassName() + "> bulkDelete()");
    method.addLine("    {");
    method.addLine("        return new " + ObjectDelete.class.getSimpleName() +
                   "<" + entityDefn.getClassName() +
                   ">(DEFINITION);");
    method.addLine("    }");
    
    return method;
  }

  /**
   * Appends an apostrophe after a trailing s and 's otherwise: Address becomes Address', Order
   * becomes Order's.
   */
  private static String getPossessiveName(String s)
  {
    if (s.endsWith("s"))
    {
      return s + "'";
    }
    else
    {
      return s + "'s";
    }
  }
  
  /**
   * Uses the is prefix only when the type's class is exactly java.lang.Boolean, e.g. active gives
   * isActive and name gives getName; the attribute's type must be resolved.
   */
  private static String getGetterName(AttributeDefinition ad)
  {
    String prefix = "get";
    if (ad.getType().getClassName().equals(Boolean.class.getName()))
    {
      prefix = "is";
    }
    return prefix + StringUtil.getCapitalizedName(ad.getName());
  }
  
  /**
   * Singularises before capitalising, so categories gives getCategory, to which
   * createGetCountMethod appends Count.
   */
  private static String getGetCountName(AttributeDefinition ad)
  {
    return "get" + StringUtil.getCapitalizedName(getSingularName(ad.getName()));
  }
  
  /**
   * Records the name in adders for the current definition; e.g. items gives addToItems.
   */
  private static String getAdderName(AttributeDefinition ad, List<String> adders)
  {
    String adder = "addTo" + StringUtil.getCapitalizedName(ad.getName());
    adders.add(adder);
    return adder;
  }

  /**
   * Records the name in removers so getRemoveAllName can see it; e.g. items gives removeFromItems.
   */
  private static String getRemoverName(AttributeDefinition ad, List<String> removers)
  {
    String remover = "removeFrom" + StringUtil.getCapitalizedName(ad.getName());
    removers.add(remover);
    return remover;
  }
  
  /**
   * Falls back to removeAll<Name>From<Name> when an earlier collection of this definition already
   * took removeAll<Name>; e.g. items gives removeAllItems, or removeAllItemsFromItems on a clash.
   */
  private static String getRemoveAllName(AttributeDefinition ad, List<String> removers)
  {
    String candidate = "removeAll" + StringUtil.getCapitalizedName(ad.getName());
    String remover = candidate;
    if (removers.contains(candidate))
    {
      remover =
        "removeAll" + StringUtil.getCapitalizedName(ad.getName()) + "From" + StringUtil.getCapitalizedName(ad.getName());
    }
    removers.add(remover);
    return remover;
  }
  /**
   * Simple English singular: a trailing ies becomes y, otherwise one trailing s is dropped; e.g.
   * categories gives category, items gives item, and child stays child.
   */
  private static String getSingularName(String plural)
  {
    String singularName = plural;
    if (singularName.endsWith("ies"))
    {
      singularName =
        singularName.substring(0, singularName.length() - 3) + "y";
    }
    else if (singularName.endsWith("s"))
    {
      singularName =
        singularName.substring(0, singularName.length() - 1);
    }
    return singularName;
  }
  
  /**
   * Builds a nested public static enum for a constrained attribute: one constant per constrained
   * value carrying its code and display text, a _code field of the attribute's type, a _display
   * message, and getCode/getDisplay accessors. Constant names come from the display text; entries
   * are separated by commas and the last ends with ';'.
   */
  private static String createEnumeration(AttributeDefinition ad)
  {
    StringBuffer sb = new StringBuffer();
    String enumName = StringUtil.createJavaIdentifier(ad.getName(), true);
    sb.append("    public static enum " + enumName + "\n");
    sb.append("    {\n");
    List<ConstrainedValue> constrainedValues = ad.getConstrainedValues();
    int numConstrained = constrainedValues.size();
    for (int i = 0; i < numConstrained; i++)
    {
      ConstrainedValue cv = constrainedValues.get(i);
      String constant = StringUtil.createConstant(cv.getDisplay(false));
      // The code literal is spelled by type: quoted for STRING and both date types, D and L
      // suffixes for DOUBLE and LONG, valueOf calls for TIME, TIMESTAMP and BIG_DECIMAL, and the
      // raw code otherwise. E.g. a LONG code 3 with display High produces <constant>(3L, "High").
      if ((ad.getType() == SimpleType.STRING) ||
          (ad.getType() == SimpleType.DATE) ||
          (ad.getType() == SimpleType.SIMPLE_DATE))
      {
        sb.append("        " + constant + "(\"" + cv.getCode() + "\", \"" + cv.getDisplay(false) + "\")");
      }
      else if (ad.getType() == SimpleType.DOUBLE)
      {
        sb.append("        " + constant + "(" + cv.getCode() + "D, \"" + cv.getDisplay(false) + "\")");
      }
      else if (ad.getType() == SimpleType.LONG)
      {
        sb.append("        " + constant + "(" + cv.getCode() + "L, \"" + cv.getDisplay(false) + "\")");
      }
      else if (ad.getType() == SimpleType.TIME)
      {
        sb.append("        " + constant + "(" + Time.class.getCanonicalName() + ".valueOf(\"" + cv.getCode() + "\"), \"" + cv.getDisplay(false) + "\")");
      }
      else if (ad.getType() == SimpleType.TIMESTAMP)
      {
        sb.append("        " + constant + "(" + Timestamp.class.getCanonicalName() + ".valueOf(\"" + cv.getCode() + "\"), \"" + cv.getDisplay(false) + "\")");
      }
      else if (ad.getType() == SimpleType.BIG_DECIMAL)
      {
        sb.append("        " + constant + "(" + BigDecimal.class.getCanonicalName() + ".valueOf(" + cv.getCode() + "D), \"" + cv.getDisplay(false) + "\")");
      }
      else
      {
        sb.append("        " + constant + "(" + cv.getCode() + ", \"" + cv.getDisplay(false) + "\")");
      }
      if (i == numConstrained - 1)
      {
        sb.append(";\n");
      }
      else
      {
        sb.append(",\n");
      }
    }
    
    String typeName = ad.getType().getClassName();
    // DATE and SIMPLE_DATE enums take a String in the constructor and store the parsed value as their code.
    String constructorType = (ad.getType() == SimpleType.DATE || ad.getType() == SimpleType.SIMPLE_DATE) ? "String" : typeName;
    // Message keys take the form <definition id>.attributes.<attribute>.<display>, with the
    // English display text as the default.
    String keyPrefix = ad.getEntityDefinition().getIdentifier().getId() + ".attributes." + ad.getName() + ".";
    sb.append("\n");
    sb.append("        private " + typeName + " _code;\n");
    sb.append("        private " + Message.class.getCanonicalName() + " _display;\n");
    sb.append("\n");
    sb.append("        " + enumName + "(" + constructorType + " code, String display)\n");
    sb.append("        {\n");
    if (ad.getType() == SimpleType.DATE || ad.getType() == SimpleType.SIMPLE_DATE)
    {
      // SIMPLE_DATE codes are parsed as yyyy-MM-dd and rewrapped in the attribute's class via
      // getTime(); DATE codes use the default DateFormat instance. A parse failure becomes a
      // BaseRuntimeException when the enum class is initialised.
      String parsed = (ad.getType() == SimpleType.SIMPLE_DATE) ?
        "new " + typeName + "(new " + SimpleDateFormat.class.getCanonicalName() + "(\"yyyy-MM-dd\").parse(code).getTime())" :
        DateFormat.class.getCanonicalName() + ".getDateInstance().parse(code)";
      sb.append("            try\n");
      sb.append("            {\n");
      sb.append("                _code = " + parsed + ";\n");
      sb.append("            }\n");
      sb.append("            catch (" + ParseException.class.getCanonicalName() + " e)\n");
      sb.append("            {\n");
      sb.append("                throw new " + BaseRuntimeException.class.getCanonicalName() + "(\"Date cannot be parsed: \" + _code);\n");
      sb.append("            }\n");
    }
    else
    {
      sb.append("            _code = code;\n");
    }
    sb.append("            _display = new " + EnglishMessage.class.getCanonicalName() + "(\"" + keyPrefix+ "\" + display, display);\n");
    sb.append("        }\n");
    sb.append("\n");
    sb.append("        public " + typeName + " getCode()\n");
    sb.append("        {\n");
    sb.append("            return _code;\n");
    sb.append("        }\n");
    sb.append("\n");
    sb.append("        public String getDisplay()\n");
    sb.append("        {\n");
    sb.append("            return _display.translate();\n");
    sb.append("        }\n");
    sb.append("    }\n");
    
    return sb.toString();
  }

  /**
   * Builds the helper methods for a constrained attribute: one is<Name><Value>() test per
   * constrained value, then, for non-interfaces only, a static parse<Name>(code) and a
   * get<Name>Enum() accessor, and finally the enum-typed setter.
   */
  private static List<MethodContent> createEnumerationMethods(EntityDefinition entityDefn, AttributeDefinition ad)
  {
    List<MethodContent> methods = new ArrayList<MethodContent>();
    
    if (ad.getConstrainedValues().isEmpty())
    {
      // Nothing to generate without constrained values
      return methods;
    }
    
    String enumClassName = StringUtil.createJavaIdentifier(ad.getName(), true);
    
    for (ConstrainedValue constrainedValue : ad.getConstrainedValues())
    {
      // E.g. attribute status with display Open gives isStatusOpen(); the Javadoc lowercases the
      // display text.
      String methodName = "is" + StringUtil.getCapitalizedName(ad.getName()) + StringUtil.createJavaIdentifier(constrainedValue.getDisplay(false), true, false);
      String getter = getGetterName(ad);
      MethodContent method = new MethodContent(methodName);
      method.setReturnType("boolean");
      method.addLine("    /**");
      method.addLine("     * Returns true if this " + ad.getDeclaredBy().getSimpleClassName() + " is " + constrainedValue.getDisplay(false).toLowerCase() + ", false otherwise.");
      method.addLine("     *");
      method.addLine("     * @return");
      method.addLine("     */");
      method.add("    public boolean " + methodName + "()");
    
      if (entityDefn.isInterface())
      {
        method.addLine(";");
      }
      else
      {
        method.addLine("");
        method.addLine("    {");
        // The comparison calls equals on the enum constant's code, so a null from the getter
        // yields false rather than an exception.
        method.addLine("        return " + enumClassName + "." + StringUtil.createConstant(constrainedValue.getDisplay(false)) + ".getCode().equals(" + getter + "());");
        method.addLine("    }");
      }
      
      methods.add(method);
    }
    
    String typeName = ad.getType().getClassName();
    
    if (!entityDefn.isInterface())
    {
      String parseMethodName = "parse" + StringUtil.getCapitalizedName(ad.getName());
      MethodContent parse = new MethodContent(parseMethodName);
      parse.setReturnType(enumClassName);
      parse.addLine("    /**");
      parse.addLine("     * Parses the given code value into the appropriate enumeration constant.");
      parse.addLine("     *");
      parse.addLine("     * @param code");
      parse.addLine("     * @return");
      parse.addLine("     */");
      parse.addLine("    public static " + enumClassName + " " + parseMethodName + "(" + typeName + " code)");
      parse.addLine("    {");
      String indent = "";
      // Only DATE and SIMPLE_DATE parsing can throw ParseException, so only those cases are
      // wrapped in try and indented one level deeper.
      if (ad.getType() == SimpleType.DATE || ad.getType() == SimpleType.SIMPLE_DATE)
      {
        indent = "    ";
        parse.addLine("        try");
        parse.addLine("        {");
      }
      parse.addLine(indent + "        if (code == null)");
      parse.addLine(indent + "        {");
      parse.addLine(indent + "            return null;");
      parse.addLine(indent + "        }");

      // Each constrained value adds an else-if after the null check: equals for STRING,
      // BigDecimal, Time, Timestamp and both date types, reference comparison for OBJECT, and ==
      // for other codes. An unmatched code throws RuntimeException naming the attribute.
      for (ConstrainedValue constrainedValue : ad.getConstrainedValues())
      {
        if (ad.getType() == SimpleType.STRING)
        {
          parse.addLine(indent + "        else if (code.equals(\"" + constrainedValue.getCode() + "\"))");
        }
        else if (ad.getType() == SimpleType.OBJECT)
        {
          parse.addLine(indent + "        else if (code == (Object) " + constrainedValue.getCode() + ")");
        }
        else if (ad.getType() == SimpleType.BIG_DECIMAL)
        {
          parse.addLine(indent + "        else if (" + BigDecimal.class.getCanonicalName() + ".valueOf(" + constrainedValue.getCode() + "D).equals(code))");
        }
        else if (ad.getType() == SimpleType.TIME)
        {
          parse.addLine(indent + "        else if (" + Time.class.getCanonicalName() + ".valueOf(\"" + constrainedValue.getCode() + "\").equals(code))");
        }
        else if (ad.getType() == SimpleType.TIMESTAMP)
        {
          parse.addLine(indent + "        else if (" + Timestamp.class.getCanonicalName() + ".valueOf(\"" + constrainedValue.getCode() + "\").equals(code))");
        }
        else if (ad.getType() == SimpleType.SIMPLE_DATE)
        {
          parse.addLine(indent + "        else if(new " + SimpleDateFormat.class.getCanonicalName()+"(\"yyyy-MM-dd\").parse(\"" + constrainedValue.getCode() + "\").equals(code))");
        }  
        else if (ad.getType() == SimpleType.DATE)
        {
          parse.addLine(indent + "        else if (" + DateFormat.class.getCanonicalName() + ".getDateInstance().parse(\"" + constrainedValue.getCode() + "\").equals(code))");
        }
        else
        {
          parse.addLine(indent + "        else if (code == " + constrainedValue.getCode() + ")");
        }
        parse.addLine(indent + "        {");
        parse.addLine(indent + "            return " + enumClassName + "." + StringUtil.createConstant(constrainedValue.getDisplay(false)) + ";");
        parse.addLine(indent + "        }");
      }
      parse.addLine(indent + "        else");
      parse.addLine(indent + "        {");
      parse.addLine(indent + "            throw new RuntimeException(\"Unrecognized code value for " + ad.getName() + ": \" + code);");
      parse.addLine(indent + "        }");
      if (ad.getType() == SimpleType.DATE || ad.getType() == SimpleType.SIMPLE_DATE)
      {
        parse.addLine("        }");
        parse.addLine("        catch (" + ParseException.class.getCanonicalName() + " e)");
        parse.addLine("        {");
        parse.addLine("            throw new " + BaseRuntimeException.class.getCanonicalName() + "(\"Date value cannot be parsed\");");
        parse.addLine("        }");
      }
      parse.addLine("    }");
      methods.add(parse);
    
      String methodName = "get" + StringUtil.getCapitalizedName(ad.getName()) + "Enum";
      MethodContent getEnum = new MethodContent(methodName);
      getEnum.setReturnType(enumClassName);
      getEnum.addLine("    /**");
      getEnum.addLine("     * Returns the " + getPossessiveName(ad.getDeclaredBy().getSimpleClassName()) + " \"" + ad.getName() + "\" as an enumeration.");
      getEnum.addLine("     *");
      getEnum.addLine("     * @return");
      getEnum.addLine("     */");
      getEnum.addLine("    public " + enumClassName + " " + methodName + "()");
      getEnum.addLine("    {");
      // A null getter value maps to null without calling the parse method.
      getEnum.addLine("        if (" + getGetterName(ad) + "() == null)");
      getEnum.addLine("        {");
      getEnum.addLine("            return null;");
      getEnum.addLine("        }");
      getEnum.addLine("        else");
      getEnum.addLine("        {");
      getEnum.addLine("            return " + parseMethodName + "(" + getGetterName(ad) + "());");
      getEnum.addLine("        }");
      getEnum.addLine("    }");
      methods.add(getEnum);
    }
    
    // The enum setter is added even for interfaces, where createSetterMethod emits only its
    // signature.
    methods.add(createSetterMethod(entityDefn, ad, "public", enumClassName, true));
    
    return methods;
  }
}
