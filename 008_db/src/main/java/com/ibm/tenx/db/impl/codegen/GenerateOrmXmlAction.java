/*
 * Builds a JPA entity-mappings XML document from the entity definitions and writes it to a file in
 * the given directory when the action fires. The private generate walks every definition. It skips
 * those without keys or a table, and stops the whole run on an unmapped key. It then groups each
 * remaining entity's attributes by the generated class that declares them and emits one
 * mapped-superclass per group that is not itself a listed entity. One entity element per accepted
 * definition is appended only after all mapped superclasses. addMappings orders the relationship
 * builders, which share scrubString, scrubColumn and isAttributeNullable to parse "fk=pk" mapping
 * strings and decide join-column nullability.
 */
package com.ibm.tenx.db.impl.codegen;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.CopyrightUtil;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI action whose only work is writing the mapping file; both fields are set once in the
 * constructor and only read afterwards.
 */
public class GenerateOrmXmlAction extends Action
  {
  private static final Logger s_log = Logger.getLogger(GenerateOrmXmlAction.class);

  /**
   * Runs once at class load, so the empty marker elements emitted by the cascade blocks and
   * addBasicMapping are registered before any document is serialized.
   */
  static
    {
    // Ensure that these marker elements are serialized even though they are empty
    Element.setIncludeEvenWhenEmpty("cascade-persist");
    Element.setIncludeEvenWhenEmpty("cascade-merge");
    Element.setIncludeEvenWhenEmpty("cascade-remove");
    Element.setIncludeEvenWhenEmpty("cascade-refresh");
    Element.setIncludeEvenWhenEmpty("lob");
    }

  /**
   * Directory that receives the output file; generate resolves the file name against it.
   */
  private File                   _metaInfDir;
  /**
   * Full list of definitions; generate iterates it to build the mappings, and isDeclaredLocally
   * scans it again to decide which declaring classes already appear as separate entities.
   */
  private List<EntityDefinition> _entityDefinitions;

  public GenerateOrmXmlAction(File metaInfDir, List<EntityDefinition> entityDefinitions)
    {
    // The string passed to the superclass is the label of this action.
    super("OpenJPA orm.xml");
    _metaInfDir = metaInfDir;
    _entityDefinitions = entityDefinitions;
    }

  @Override
  public void onActionPerformed(ActionEvent e)
    {
    generate();
    }

  /**
   * Always writes "orm.xml" and lets addIdMappings decide identity generation from each key
   * column's auto-increment flag instead of forcing it.
   */
  public void generate()
    {
    generate("orm.xml", false);
    }

  /**
   * The flag is passed through to addIdMappings as forceIdentity; when true, every numeric key
   * gets an IDENTITY generated value whatever its column says.
   */
  private void generate(String fileName, boolean treatAllKeyColumnsAsAutoIncrement)
    {
    XMLDocument doc = new XMLDocument();
    doc.setComment(CopyrightUtil.getXmlDefaultCopyright());
    Element root = doc.getRoot();
    // The root element and its attributes declare the JPA 2.0 orm namespace and schema location.
    root.setName("entity-mappings");
    root.setAttribute("version", "2.0");
    root.setAttribute("xmlns", "http://java.sun.com/xml/ns/persistence/orm");
    root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    root.setAttribute("xsi:schemaLocation", "http://java.sun.com/xml/ns/persistence/orm orm_2_0.xsd");

    // Accepted definitions are collected here so that their entity elements can be added in a
    // second loop, after every mapped-superclass element.
    List<EntityDefinition> entitiesToProcess = new ArrayList<EntityDefinition>();

    for (EntityDefinition entityDefn : _entityDefinitions)
      {
      List<AttributeDefinition> keyAttributes = entityDefn.getKeyAttributes();
      if (keyAttributes.isEmpty())
        {
        s_log.warn("Skipping " + entityDefn.getClassName() + " because it doesn't define any key attributes!");
        continue;
        }
      // Skipped without a warning; the second loop reads the table name of every accepted
      // definition, so a definition without a table must not be added.
      if (entityDefn.getTable() == null)
        {
        continue;
        }

      // Ensure that the class doesn't have any unmapped key attributes
      for (AttributeDefinition keyAttribute : keyAttributes)
        {
        // A key passes only if its mapping type is not UNMAPPED and its mapping string is
        // non-null. The first failing key shows a dialog and returns from generate, so nothing is
        // written for any entity, including those already processed.
        if (keyAttribute.getMappingType() != MappingType.UNMAPPED && keyAttribute.getMapping() != null)
          continue;

        new ErrorDialog(UIMessages.ERROR, "Key attribute for " + entityDefn + " is unmapped: " + keyAttribute).setVisible(true);
        return;
        }

      // HashMap keys are iterated in no defined order, so the order of mapped-superclass elements
      // in the output is not fixed.
      Map<String, List<AttributeDefinition>> attributesByDeclaredClassName = new HashMap<String, List<AttributeDefinition>>();

      // Group the attributes by the generated class that declares them; each group becomes a mapped superclass.
      String classNameDeclaringKeyAttributes = null;
      for (AttributeDefinition attributeDefn : entityDefn.getAttributes())
        {
        String declaredByClassName = attributeDefn.getDeclaredByClass();
        String packageName = ClassUtil.getPackageName(declaredByClassName);
        String generatedPackageName = packageName + ".generated";
        // The declaring class name is rewritten to the package name, then ".generated.", then the
        // simple name, both parts taken from ClassUtil; grouping and all later lookups use this
        // rewritten name.
        declaredByClassName = generatedPackageName + "." + ClassUtil.getSimpleName(declaredByClassName);
        List<AttributeDefinition> declaredAttributes = attributesByDeclaredClassName.get(declaredByClassName);
        if (declaredAttributes == null)
          {
          declaredAttributes = new ArrayList<AttributeDefinition>();
          attributesByDeclaredClassName.put(declaredByClassName, declaredAttributes);
          }
        declaredAttributes.add(attributeDefn);

        // Every key attribute must come from the same rewritten class. A second, different class
        // throws a runtime exception, unlike an unmapped key, which shows a dialog.
        if (keyAttributes.contains(attributeDefn))
          {
          if (classNameDeclaringKeyAttributes != null && !classNameDeclaringKeyAttributes.equals(declaredByClassName))
            {
            throw new BaseRuntimeException("Found key attributes (" + keyAttributes + ") declared in more than one class in the class hierarchy: " + classNameDeclaringKeyAttributes + " and " + declaredByClassName);
            }
          classNameDeclaringKeyAttributes = declaredByClassName;
          }
        }

      for (String declaredClassName : attributesByDeclaredClassName.keySet())
        {
        // Groups whose class (mapped back from the generated package) is a separately listed
        // entity get no mapped-superclass here.
        if (isDeclaredLocally(declaredClassName, entityDefn))
          {
          // A separate entity will be defined for this class so skip it here.
          continue;
          }

        Element mappedSuperclass = root.addChild("mapped-superclass");
        mappedSuperclass.setAttribute("class", declaredClassName);
        mappedSuperclass.setAttribute("access", "FIELD");
        // If this is the class that declares the keys and has multiple keys then define the
        // id class in the mapped superclass as well.
        if (declaredClassName.equals(classNameDeclaringKeyAttributes) && keyAttributes.size() > 1)
          {
          // For "a.b.generated.Order" this yields "a.b.generated.Order$OrderId", the binary name
          // of a class nested in the declaring class. It is added only for composite keys of more
          // than one attribute.
          String idClassName = declaredClassName + "$" + ClassUtil.getSimpleName(declaredClassName) + "Id";
          mappedSuperclass.addChild("id-class").setAttribute("class", idClassName);
          }
        Element attributes = mappedSuperclass.addChild("attributes");
        // Id elements are added before the other mappings of the key-declaring class; addMappings
        // leaves out attributes that are part of the key, so the keys are not mapped twice.
        if (declaredClassName.equals(classNameDeclaringKeyAttributes))
          {
          // If the mapped superclass is the one that declares the keys then add them
          addIdMappings(keyAttributes, attributes, treatAllKeyColumnsAsAutoIncrement);
          }
        addMappings(attributesByDeclaredClassName.get(declaredClassName), attributes);
        }

      entitiesToProcess.add(entityDefn);
      }

    for (EntityDefinition entityDefn : entitiesToProcess)
      {
      // The class and name attributes both get the entity's full class name, and the table name
      // comes from the definition, which the first loop required to be non-null.
      Element entity = root.addChild("entity");
      entity.setAttribute("class", entityDefn.getClassName());
      entity.setAttribute("name", entityDefn.getClassName());
      entity.setAttribute("access", "FIELD");
      Element table = entity.addChild("table");
      table.setAttribute("name", entityDefn.getTable().getName());
      // Call JPA lifecycle methods
      entity.addChild("pre-persist").setAttribute("method-name", "prePersist");
      entity.addChild("post-persist").setAttribute("method-name", "postPersist");
      entity.addChild("pre-remove").setAttribute("method-name", "preRemove");
      entity.addChild("post-remove").setAttribute("method-name", "postRemove");
      entity.addChild("pre-update").setAttribute("method-name", "preUpdate");
      entity.addChild("post-update").setAttribute("method-name", "postUpdate");
      entity.addChild("post-load").setAttribute("method-name", "postLoad");
      }

    // A write failure is shown in an error dialog rather than rethrown, so callers of generate do
    // not see it.
    File f = new File(_metaInfDir, fileName);
    try
      {
      FileUtil.write(f, doc.toXML(), true);
      }
    catch (BaseException e)
      {
      new ErrorDialog(e).setVisible(true);
      }
    }

  /**
   * Maps a generated class name back to its plain name with replace, e.g. "a.b.generated.Order"
   * becomes "a.b.Order", then looks for another definition with that class name and a null source.
   * butNot is compared by identity, so the entity being processed never matches itself.
   */
  private boolean isDeclaredLocally(String className, EntityDefinition butNot)
    {
    className = className.replace(".generated.", ".");
    for (EntityDefinition entityDefn : _entityDefinitions)
      {
      if (entityDefn != butNot && entityDefn.getSource() == null)
        if (entityDefn.getClassName().equals(className))
          return true;
      }
    return false;
    }

  /**
   * Adds one id element per key attribute, in list order. For a non-BASIC mapping the column name
   * is the text between the first '.' and the first '='. For example, "ORDERS.CUST_ID=CUSTOMER.ID"
   * gives "CUST_ID". Such a mapping must have a '.' before an '=', or substring throws.
   */
  private static void addIdMappings(List<AttributeDefinition> keyAttributes, Element e, boolean forceIdentity)
    {
    for (AttributeDefinition keyAttribute : keyAttributes)
      {
      Element id = e.addChild("id");
      id.setAttribute("name", keyAttribute.getName(true));
      Element column = id.addChild("column");
      String columnName = keyAttribute.getMapping();
      if (keyAttribute.getMappingType() != MappingType.BASIC)
        {
        int firstDot = columnName.indexOf(".");
        int equalSign = columnName.indexOf("=");
        columnName = columnName.substring(firstDot + 1, equalSign);
        }
      column.setAttribute("name", columnName);
      EntityDefinition declaredBy = keyAttribute.getDeclaredBy();
      TableDefinition tableDefn = declaredBy.getTable();
      // The column is looked up on the table of the entity that declares the key, not on the
      // entity being generated.
      ColumnDefinition colDefn = tableDefn.getColumn(columnName);
      // IDENTITY is emitted only for numeric keys. With forceIdentity true, the auto-increment
      // flag is not consulted because the condition short-circuits.
      if (keyAttribute.isNumeric() && (forceIdentity || colDefn.isAutoIncrement()))
        {
        Element generatedValue = id.addChild("generated-value");
        generatedValue.setAttribute("strategy", "IDENTITY");
        }
      }
    }

  /**
   * Makes six passes over the same list, one per mapping kind, so that the children of the
   * attributes element come out grouped in that order whatever the order of the list.
   */
  private static void addMappings(List<AttributeDefinition> attributes, Element e)
    {
    // Add the mappings in these groups:
    // Basic, Version, Many-To-One, One-To-Many, One-To-One, and Many-To-Many
    for (AttributeDefinition attribute : attributes)
      {
      if (attribute.getMappingType() == MappingType.BASIC)
        {
        // Both BASIC passes test the type, so a BASIC attribute with an unresolved type is warned
        // about twice.
        if (attribute.getType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " type is unresolved");
          continue;
          }
        // Key attributes are left out because addIdMappings writes them, and version attributes
        // are held back for the next pass so that they follow all basic mappings.
        if (!attribute.isPartOfKey() && attribute.getRole() != AttributeRole.VERSION_IDENTIFIER)
          addBasicMapping(attribute, e);
        }
      }

    for (AttributeDefinition attribute : attributes)
      {
      if (attribute.getMappingType() == MappingType.BASIC)
        {
        if (attribute.getType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " type is unresolved");
          continue;
          }
        if (!attribute.isPartOfKey() && attribute.getRole() == AttributeRole.VERSION_IDENTIFIER)
          addBasicMapping(attribute, e);
        }
      }

    for (AttributeDefinition attribute : attributes)
      {
      if (attribute.getMappingType() == MappingType.MANY_TO_ONE)
        {
        if (attribute.getType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " type is unresolved");
          continue;
          }
        addManyToOneMapping(attribute, e);
        }
      }

    for (AttributeDefinition attribute : attributes)
      {
      if (attribute.getMappingType() == MappingType.ONE_TO_MANY)
        {
        if (attribute.getType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " type is unresolved");
          continue;
          }
        // One-to-many also needs a resolved element type, because addOneToManyMapping takes its
        // target entity and its nullability lookups from it.
        if (attribute.getElementType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " element type is unresolved");
          continue;
          }
        addOneToManyMapping(attribute, e);
        }
      }

    for (AttributeDefinition attribute : attributes)
      {
      if (attribute.getMappingType() == MappingType.ONE_TO_ONE)
        {
        if (attribute.getType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " type is unresolved");
          continue;
          }
        addOneToOneMapping(attribute, e);
        }
      }

    for (AttributeDefinition attribute : attributes)
      {
      if (attribute.getMappingType() == MappingType.MANY_TO_MANY)
        {
        if (attribute.getType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " type is unresolved");
          continue;
          }
        if (attribute.getElementType() == null)
          {
          // Log a warning
          s_log.warn(attribute + " element type is unresolved");
          continue;
          }
        addManyToManyMapping(attribute, e);
        }
      }
    }

  /**
   * Writes a version element for the version identifier role and a basic element otherwise, with
   * the column named by the raw mapping string.
   */
  private static void addBasicMapping(AttributeDefinition attribute, Element e)
    {
    Element basic = null;
    if (attribute.getRole() == AttributeRole.VERSION_IDENTIFIER)
      {
      basic = e.addChild("version");
      }
    else
      {
      basic = e.addChild("basic");
      }

    basic.setAttribute("name", attribute.getName(true));
    Element column = basic.addChild("column");
    column.setAttribute("name", attribute.getMapping());

    boolean blob = false;
    // BYTE_ARRAY is always a lob. A type whose class is java.lang.Object is never one. Any other
    // type is a lob only when its column's SQL type is BLOB or CLOB.
    if (attribute.getType() != SimpleType.BYTE_ARRAY)
      {
      if (!attribute.getType().getClassName().equals("java.lang.Object"))
        {
        // Mark the attribute as a lob if its column is a BLOB or CLOB
        try
          {
          // Any failure in this lookup chain, such as a missing table or column, is logged and
          // leaves the attribute without a lob marker.
          int sqlType = attribute.getDeclaredBy().getTable().getColumn(attribute.getMapping()).getSqlType();
          switch (sqlType)
            {
            case Types.BLOB:
            case Types.CLOB:
              blob = true;
            }
          }
        catch (Throwable t)
          {
          s_log.warn(t);
          }
        }
      }
    else
      {
      blob = true;
      }
    if (blob)
      basic.addChild("lob");
    }

  /**
   * Expects segments "joinTable.fk=referencedTable.pk" separated by ',' or ';'. For example, with
   * declaring table USERS and element table ROLES, "UR.USER_ID=USERS.ID;UR.ROLE_ID=ROLES.ID" gives
   * join table UR, join column USER_ID referencing ID, and inverse join column ROLE_ID referencing
   * ID.
   */
  private static void addManyToManyMapping(AttributeDefinition attribute, Element e)
    {
    String mapping = scrubString(attribute.getMapping());
    if (mapping == null)
      {
      s_log.warn("Skipping many-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because it doesn't define a mapping!");
      return;
      }

    EntityDefinition declaredBy = attribute.getDeclaredBy();
    TableDefinition declaredByTable = declaredBy.getTable();
    if (declaredByTable == null)
      {
      s_log.warn("Skipping many-to-many for " + declaredBy + "." + attribute + " because the declared by's table is missing!");
      return;
      }
    String declaredByTableName = declaredByTable.getName();

    EntityDefinition elementType = attribute.getElementType();
    if (elementType == null)
      {
      s_log.warn("Skipping many-to-many for " + declaredBy + "." + attribute + " because the element type is missing!");
      return;
      }
    TableDefinition elementTable = elementType.getTable();
    if (elementTable == null)
      {
      s_log.warn("Skipping many-to-many for " + declaredBy + "." + attribute + " because the element type's table is missing!");
      return;
      }
    String elementTableName = elementTable.getName();

    // Built detached and attached to e only at the end, so each early return leaves the parent
    // without a partial many-to-many element.
    Element manyToMany = new Element("many-to-many");
    manyToMany.setAttribute("name", attribute.getName(true));
    manyToMany.setAttribute("target-entity", elementType.getClassName());
    if (attribute.shouldEagerFetch())
      manyToMany.setAttribute("fetch", "EAGER");
    else
      manyToMany.setAttribute("fetch", "LAZY");

    String joinTableName = null;
    Element joinTable = null;
    List<Element> joinColumns = new ArrayList<Element>();
    List<Element> inverseJoinColumns = new ArrayList<Element>();
    for (String mappingElement : mapping.split("[,;]"))
      {
      int index = mappingElement.indexOf("=");
      if (index == -1)
        {
        s_log.warn("Skipping many-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because the mapping is not properly formatted.  Should be [joinTable.fk=referencedTable.pk] but got this, instead: " + mappingElement);
        return;
        }
      String fk = mappingElement.substring(0, index);
      String pk = mappingElement.substring(index + 1);
      int fkIndex = fk.indexOf(".");
      if (fkIndex == -1)
        {
        s_log.warn("Skipping many-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because the mapping is not properly formatted.  Should be [joinTable.fk=referencedTable.pk] but got this, instead: " + mappingElement);
        return;
        }
      int pkIndex = pk.indexOf(".");
      if (pkIndex == -1)
        {
        s_log.warn("Skipping many-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because the mapping is not properly formatted.  Should be [joinTable.fk=referencedTable.pk] but got this, instead: " + mappingElement);
        return;
        }
      String fkTable = fk.substring(0, fkIndex);
      String pkTable = pk.substring(0, pkIndex);

      // The first segment's left-hand table becomes the join table. A later segment naming another
      // table only logs a warning, and that segment is still turned into a column.
      if (joinTableName == null)
        {
        joinTableName = fkTable;
        joinTable = manyToMany.addChild("join-table");
        joinTable.setAttribute("name", joinTableName);
        }
      else if (!joinTableName.equalsIgnoreCase(fkTable))
        {
        // Only a single join table is supported
        s_log.warn("Skipping many-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because multiple join tables were encountered: " + mapping);
        }
      // Table names are compared case-insensitively. For a self-reference such as
      // "L.PARENT=NODE.ID;L.CHILD=NODE.ID", PARENT becomes the join column and CHILD the inverse
      // join column.
      boolean isJoinColumn = pkTable.equalsIgnoreCase(declaredByTableName);
      boolean isInverseJoinColumn = pkTable.equalsIgnoreCase(elementTableName);
      if (isJoinColumn && isInverseJoinColumn && !joinColumns.isEmpty())
        {
        // Both sides of the relationship reference the same table: treat the first
        // column as the join column and the following ones as inverse join columns.
        isJoinColumn = false;
        }

      if (isJoinColumn)
        {
        Element joinColumn = new Element("join-column");
        joinColumn.setAttribute("name", scrubColumn(fk));
        joinColumn.setAttribute("referenced-column-name", scrubColumn(pk));
        joinColumn.setAttribute("nullable", "false");
        joinColumns.add(joinColumn);
        }
      else if (isInverseJoinColumn)
        {
        Element inverseJoinColumn = new Element("inverse-join-column");
        inverseJoinColumn.setAttribute("name", scrubColumn(fk));
        inverseJoinColumn.setAttribute("referenced-column-name", scrubColumn(pk));
        inverseJoinColumn.setAttribute("nullable", "false");
        inverseJoinColumns.add(inverseJoinColumn);
        }
      else
        {
        // A segment that references neither table is dropped with a warning, and the remaining
        // segments are still processed.
        s_log.warn("Skipping many-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because the right-hand side of mapping should reference a column in " + declaredByTableName + " or " + elementTableName + " but found it referencing " + pkTable + ", instead: " + mappingElement);
        }
      }
    // Reached only when the loop handled no segment at all, since the first well-formed segment
    // always creates the join table.
    if (joinTable == null)
      {
      s_log.warn("Skipping many-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because no join table was found: " + mapping);
      return;
      }

    // Join columns are always added before inverse join columns, whatever the segment order,
    // matching the order the orm schema requires inside join-table.
    for (Element joinColumn : joinColumns)
      {
      joinTable.addChild(joinColumn);
      }
    for (Element inverseJoinColumn : inverseJoinColumns)
      {
      joinTable.addChild(inverseJoinColumn);
      }

    // A cascade element is added only when at least one flag is set, and its markers always appear
    // in persist, merge, remove, refresh order.
    if (attribute.shouldCascadeMerge() || attribute.shouldCascadePersist() || attribute.shouldCascadeRefresh()
        || attribute.shouldCascadeRemove())
      {
      Element cascade = manyToMany.addChild("cascade");
      if (attribute.shouldCascadePersist())
        cascade.addChild("cascade-persist");
      if (attribute.shouldCascadeMerge())
        cascade.addChild("cascade-merge");
      if (attribute.shouldCascadeRemove())
        cascade.addChild("cascade-remove");
      if (attribute.shouldCascadeRefresh())
        cascade.addChild("cascade-refresh");
      }

    e.addChild(manyToMany);
    }

  /**
   * Parses "fk=pk" segments separated by ',' or ';', one join column each. Nullability is looked
   * up among the element entity's attributes, unlike the to-one builders, which use the attribute
   * itself. A malformed segment returns before the element is attached, so any join columns
   * already built are dropped.
   */
  private static void addOneToManyMapping(AttributeDefinition attribute, Element e)
    {
    String mapping = scrubString(attribute.getMapping());
    if (mapping == null)
      {
      s_log.warn("Skipping one-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because it doesn't define a mapping!");
      return;
      }

    EntityDefinition declaredBy = attribute.getDeclaredBy();

    EntityDefinition elementType = attribute.getElementType();
    if (elementType == null)
      {
      s_log.warn("Skipping one-to-many for " + declaredBy + "." + attribute + " because the element type is missing!");
      return;
      }

    Element oneToMany = new Element("one-to-many");
    oneToMany.setAttribute("name", attribute.getName(true));
    oneToMany.setAttribute("target-entity", elementType.getClassName());
    if (attribute.shouldEagerFetch())
      oneToMany.setAttribute("fetch", "EAGER");
    else
      oneToMany.setAttribute("fetch", "LAZY");

    // orphan-removal is written only when true; otherwise the attribute is left out.
    if (attribute.shouldDeleteOrphans())
      oneToMany.setAttribute("orphan-removal", "true");

    for (String mappingElement : mapping.split("[,;]"))
      {
      int index = mappingElement.indexOf("=");
      if (index == -1)
        {
        s_log.warn("Skipping one-to-many for " + attribute.getDeclaredBy() + "." + attribute + " because the mapping is not properly formatted.  Should be [fk=pk] but got this, instead: " + mappingElement);
        return;
        }
      String fk = mappingElement.substring(0, index);
      String pk = mappingElement.substring(index + 1);

      Element joinColumn = oneToMany.addChild("join-column");
      joinColumn.setAttribute("name", scrubColumn(fk));
      joinColumn.setAttribute("referenced-column-name", scrubColumn(pk));
      joinColumn.setAttribute("nullable", Boolean.toString(isAttributeNullable(elementType, scrubColumn(fk))));
      }

    if (attribute.shouldCascadeMerge() || attribute.shouldCascadePersist() || attribute.shouldCascadeRefresh()
        || attribute.shouldCascadeRemove())
      {
      Element cascade = oneToMany.addChild("cascade");
      if (attribute.shouldCascadePersist())
        cascade.addChild("cascade-persist");
      if (attribute.shouldCascadeMerge())
        cascade.addChild("cascade-merge");
      if (attribute.shouldCascadeRemove())
        cascade.addChild("cascade-remove");
      if (attribute.shouldCascadeRefresh())
        cascade.addChild("cascade-refresh");
      }

    e.addChild(oneToMany);
    }

  /**
   * Returns the nullability of the first attribute of the entity whose mapping matches the column.
   * For a join mapping such as "ORDERS.CUST_ID=CUSTOMER.ID" on table ORDERS, the compared value is
   * "CUST_ID". If the left side lacks that table prefix, the whole mapping string is compared and
   * will not match a bare column name.
   */
  private static boolean isAttributeNullable(EntityDefinition entity, String columnName)
    {
    for (AttributeDefinition attribute : entity.getAttributes())
      {
      String mapping = attribute.getMapping();

      // For join mappings (fk=pk), compare against the left-hand column
      if (mapping != null && mapping.contains("="))
        {
        String[] keys = mapping.split("=");
        if (entity.getTable() != null && keys[0].startsWith(entity.getTable().getName() + "."))
          {
          // In case the mapping is prefixed by the table name
          mapping = keys[0].substring(entity.getTable().getName().length() + 1);
          }
        }
      if (columnName.equals(mapping))
        {
        return isAttributeNullable(attribute, columnName);
        }
      }
    // When no attribute matches, the column is reported as not nullable.
    s_log.warn(String.format("No attribute is mapped to column '%1$s' in entity '%2$s'", columnName, entity.getName()));
    return false;
    }

  /**
   * Prefers the column's own allowsNull on the declaring entity's table. Otherwise it uses the
   * negation of isRequired: when the entity or table is missing, when getColumn returns null, or
   * when getColumn throws BaseRuntimeException.
   */
  private static boolean isAttributeNullable(Attribute attribute, String columnName)
    {
    Boolean columnNullable = null;
    EntityDefinition entity = attribute.getDeclaredBy();
    if (entity != null)
      {
      TableDefinition table = entity.getTable();
      if (table != null)
        {
        try
          {
          ColumnDefinition column = table.getColumn(columnName);
          if (column != null)
            {
            columnNullable = column.allowsNull();
            }
          }
        catch (BaseRuntimeException ex)
          {
          s_log.warn(String.format("Column '%1$s' not found in table '%2$s'", columnName, table.getName()));
          }
        }
      }
    if (columnNullable == null)
      {
      // The column isn't part of the declaring entity's table, so assign nullability based
      // upon the attribute's required/optional status.
      s_log.warn(String.format("Column '%1$s' not found, falling back to attribute's required/optional status", columnName));
      return !attribute.isRequired();
      }
    return columnNullable;
    } // end private method isAttributeNullable

  /**
   * Same "fk=pk" parsing as the other builders. The target entity comes from the attribute's own
   * type, and nullability is resolved through the attribute overload, so columns are looked up on
   * the declaring entity's table.
   */
  private static void addOneToOneMapping(AttributeDefinition attribute, Element e)
    {
    String mapping = scrubString(attribute.getMapping());
    if (mapping == null)
      {
      s_log.warn("Skipping one-to-one for " + attribute.getDeclaredBy() + "." + attribute + " because it doesn't define a mapping!");
      return;
      }

    Element oneToOne = new Element("one-to-one");
    oneToOne.setAttribute("name", attribute.getName(true));
    oneToOne.setAttribute("target-entity", attribute.getType().getClassName());
    if (attribute.shouldEagerFetch())
      oneToOne.setAttribute("fetch", "EAGER");
    else
      oneToOne.setAttribute("fetch", "LAZY");

    for (String mappingElement : mapping.split("[,;]"))
      {
      int index = mappingElement.indexOf("=");
      if (index == -1)
        {
        s_log.warn("Skipping one-to-one for " + attribute.getDeclaredBy() + "." + attribute + " because the mapping is not properly formatted.  Should be [fk=pk] but got this, instead: " + mappingElement);
        return;
        }
      String fk = mappingElement.substring(0, index);
      String pk = mappingElement.substring(index + 1);

      Element joinColumn = oneToOne.addChild("join-column");
      joinColumn.setAttribute("name", scrubColumn(fk));
      joinColumn.setAttribute("referenced-column-name", scrubColumn(pk));
      joinColumn.setAttribute("nullable", Boolean.toString(isAttributeNullable(attribute, scrubColumn(fk))));
      }

    if (attribute.shouldCascadeMerge() || attribute.shouldCascadePersist() || attribute.shouldCascadeRefresh()
        || attribute.shouldCascadeRemove())
      {
      Element cascade = oneToOne.addChild("cascade");
      if (attribute.shouldCascadePersist())
        cascade.addChild("cascade-persist");
      if (attribute.shouldCascadeMerge())
        cascade.addChild("cascade-merge");
      if (attribute.shouldCascadeRemove())
        cascade.addChild("cascade-remove");
      if (attribute.shouldCascadeRefresh())
        cascade.addChild("cascade-refresh");
      }

    e.addChild(oneToOne);
    }

  /**
   * Same as addOneToOneMapping apart from the element name: target from the attribute type, one
   * join column per "fk=pk" segment, and the element attached only after every segment has parsed.
   */
  private static void addManyToOneMapping(AttributeDefinition attribute, Element e)
    {
    String mapping = scrubString(attribute.getMapping());
    if (mapping == null)
      {
      s_log.warn("Skipping many-to-one for " + attribute.getDeclaredBy() + "." + attribute + " because it doesn't define a mapping!");
      return;
      }

    Element manyToOne = new Element("many-to-one");
    manyToOne.setAttribute("name", attribute.getName(true));
    manyToOne.setAttribute("target-entity", attribute.getType().getClassName());
    if (attribute.shouldEagerFetch())
      manyToOne.setAttribute("fetch", "EAGER");
    else
      manyToOne.setAttribute("fetch", "LAZY");

    for (String mappingElement : mapping.split("[,;]"))
      {
      int index = mappingElement.indexOf("=");
      if (index == -1)
        {
        s_log.warn("Skipping many-to-one for " + attribute.getDeclaredBy() + "." + attribute + " because the mapping is not properly formatted.  Should be [fk=pk] but got this, instead: " + mappingElement);
        return;
        }
      String fk = mappingElement.substring(0, index);
      String pk = mappingElement.substring(index + 1);

      Element joinColumn = manyToOne.addChild("join-column");
      joinColumn.setAttribute("name", scrubColumn(fk));
      joinColumn.setAttribute("referenced-column-name", scrubColumn(pk));
      joinColumn.setAttribute("nullable", Boolean.toString(isAttributeNullable(attribute, scrubColumn(fk))));
      }

    if (attribute.shouldCascadeMerge() || attribute.shouldCascadePersist() || attribute.shouldCascadeRefresh()
        || attribute.shouldCascadeRemove())
      {
      Element cascade = manyToOne.addChild("cascade");
      if (attribute.shouldCascadePersist())
        cascade.addChild("cascade-persist");
      if (attribute.shouldCascadeMerge())
        cascade.addChild("cascade-merge");
      if (attribute.shouldCascadeRemove())
        cascade.addChild("cascade-remove");
      if (attribute.shouldCascadeRefresh())
        cascade.addChild("cascade-refresh");
      }

    e.addChild(manyToOne);
    }

  /**
   * Trims the input and turns blank input into null, e.g. "  " becomes null and " A=B " becomes
   * "A=B", so callers need only a null check to detect a missing mapping.
   */
  private static String scrubString(String s)
    {
    if (s != null)
      {
      s = s.trim();
      if (s.length() == 0)
        s = null;
      }
    return s;
    }

  /**
   * Keeps only the text after the first '.', then trims. For example, "ORDERS.CUST_ID " gives
   * "CUST_ID" and "S.T.C" gives "T.C". The input must be non-null; callers pass substrings of a
   * split mapping, which never are.
   */
  private static String scrubColumn(String s)
    {
    // If the tablename is provided (table.column) then remove it.
    int index = s.indexOf(".");
    if (index == -1)
      return s.trim();
    return s.substring(index + 1).trim();
    }
  }
