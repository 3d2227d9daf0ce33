package com.ibm.tenx.app.schema;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.IdentityGeneratorType;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.svc.ServiceUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reverse engineers a database schema into Ten-X metadata.
 * 
 */
public class ReverseEngineeringUtility
{
   private final static Logger s_log = Logger.getLogger(ReverseEngineeringUtility.class);

   private MetadataRepository _repository;

   private Map<String, List<String>> _pkColumnNamesByTable = new HashMap<String, List<String>>();
   private Map<String, List<String>> _fkColumnNamesByTable = new HashMap<String, List<String>>();

   private Map<String, List<OneToManyMapping>> _oneToManyMappingsByTableName = new HashMap<String, List<OneToManyMapping>>();

   private Map<String, List<ManyToOneMapping>> _manyToOneMappingsByTable = new HashMap<String, List<ManyToOneMapping>>();

   private List<String> _tablePatternsToIgnore = new ArrayList<String>();

   private Map<String, List<String>> _proposedAttributeNamesByTable = new HashMap<String, List<String>>();

   private Map<TableDefinition, String> _classNamesByTable = new HashMap<TableDefinition, String>();

   private Map<String, TableDefinition> _tablesByName = new HashMap<String, TableDefinition>();

   private List<EntityDefinition> _entities = new ArrayList<EntityDefinition>();

   private List<TableDefinition> _tables = new ArrayList<TableDefinition>();

   private Map<String, Integer> _sequenceIncrementByName = new HashMap<String, Integer>();

   private List<ColumnDefinition> _columnsToGenerateAttributesFor;

   private boolean _clearEntitiesOnExecute;

   /**
    * Constructor.
    * 
    * @param repository the metadata repository to use
    * @param con the database connection to use
    * @param schemaPattern a pattern used to limit the schemas to be used in order to identify tables, or null if all
    *           schemas should be used
    * @param reverseRelationships true if relationships between tables should be determined
    * @throws SQLException when a database access issue occurs
    * @throws BaseException when a general problem occurs
    */
   public ReverseEngineeringUtility(MetadataRepository repository, Connection con, String schemaPattern,
      boolean reverseRelationships) throws SQLException, BaseException
   {
      _repository = repository;
      DatabaseDialect dialect = JDBCUtil.guessDialect(con);

      // The schema pattern is dropped for SQL Server, so every schema is read there.
      if (dialect == DatabaseDialect.SQLSERVER)
         schemaPattern = null;

      s_log.debug("Fetching native sequences...");
      // Sequences must be loaded before initTables, which matches them to tables by name.
      initSequences(con);

      DatabaseMetaData dmd = con.getMetaData();
      // A null catalog places no restriction on catalog in the metadata calls.
      String catalog = null;

      s_log.debug("Fetching tables...");
      initTables(dialect, dmd, catalog, schemaPattern);

      // Relationship mappings are read only after every table is known, because both passes
      // iterate over the loaded table names.
      if (reverseRelationships)
      {
         initOneToManyMappings(dialect, dmd, catalog, schemaPattern);
         initManyToOneMappings(dialect, dmd, catalog, schemaPattern);
      }

      // A schema-read utility rebuilds the entity list on each execute. The list-based
      // constructors keep and update the given entities instead.
      _clearEntitiesOnExecute = true;
   }

   /**
    * Constructor.
    * 
    * @param tables the list of tables
    * @param entities the list of entities to update
    */
   public ReverseEngineeringUtility(List<TableDefinition> tables, List<EntityDefinition> entities)
   {
      // Entities built this way have no relationship mappings, since no foreign keys are read.
      // Their attributes come from the tables' columns alone.
      this(tables, entities, null);
   }

   /**
    * Constructor.
    * 
    * @param tables the list of tables
    * @param entities the list of entities to update
    * @param columnsToGenerateAttributesFor only generate attributes for these columns, or null to add all attributes
    */
   public ReverseEngineeringUtility(List<TableDefinition> tables, List<EntityDefinition> entities,
      List<ColumnDefinition> columnsToGenerateAttributesFor)
   {
      _tables = tables;
      _entities = entities;
      _columnsToGenerateAttributesFor = columnsToGenerateAttributesFor;
   }

   /**
    * Adds a table pattern to ignore when reverse engineering.
    * 
    * @param tablePatternToIgnore the table pattern to ignore
    */
   public void addTablePatternToIgnore(String tablePatternToIgnore)
   {
      _tablePatternsToIgnore.add(tablePatternToIgnore);
   }

   /**
    * Executes the reverse engineering and outputs the metadata to the given metadata repository.
    * 
    * @param repository the metadata repository to save to
    * @param rootPackage the root package to assign entities
    * @throws BaseException when a general problem occurs
    */
   public void execute(MetadataRepository repository, String rootPackage) throws BaseException
   {
      _repository = repository;

      // Class names are recomputed on each run, with existing entities keeping their class for
      // their table. Only tables without an entity get a derived name, for example ORDER_ITEMS in
      // com.acme gives com.acme.OrderItem.
      _classNamesByTable.clear();

      if (_clearEntitiesOnExecute)
      {
         _entities.clear();
      }
      else
      {
         for (EntityDefinition entityDefn : _entities)
         {
            TableDefinition tableDefn = entityDefn.getTable();
            if (tableDefn != null)
               _classNamesByTable.put(tableDefn, entityDefn.getClassName());
         }
      }

      for (TableDefinition tableDefn : _tables)
      {
         if (!_classNamesByTable.containsKey(tableDefn))
         {
            String simpleClassName = StringUtil.getSingular(StringUtil.createJavaIdentifier(tableDefn.getName(), true));
            String className = rootPackage + "." + simpleClassName;
            _classNamesByTable.put(tableDefn, className);
         }
      }

      Map<String, EntityDefinition> entityDefinitionsByClassName = new HashMap<String, EntityDefinition>();
      for (EntityDefinition entityDefn : _entities)
         entityDefinitionsByClassName.put(entityDefn.getClassName(), entityDefn);

      List<TableDefinition> tablesToProcess = null;

      if (_columnsToGenerateAttributesFor != null)
      {
         tablesToProcess = new ArrayList<TableDefinition>();
         for (ColumnDefinition columnDefn : _columnsToGenerateAttributesFor)
         {
            // The tables owning the filter columns are collected once, without duplicates.
            if (!tablesToProcess.contains(columnDefn.getTable()))
               tablesToProcess.add(columnDefn.getTable());
         }
      }

      for (TableDefinition tableDefn : _tables)
      {
         String className = _classNamesByTable.get(tableDefn);
         s_log.debug("Generating metadata for " + className + " -> " + tableDefn.getName());

         EntityDefinition existing = entityDefinitionsByClassName.get(className);
         // The generated definition is built even when it ends up unused, because updateExisting
         // takes its attributes from it.
         EntityDefinition generated = createEntityDefinition(tableDefn, className);

         // With no column filter, every table is merged or added. With a filter, only entities
         // that already exist and whose table owns a listed column are updated; generated entities
         // for new tables are discarded, so a column filter never creates entities.
         if (tablesToProcess == null || (existing != null && tablesToProcess.contains(existing.getTable())))
         {
            if (existing != null)
            {
               updateExisting(existing, generated);
            }
            else
            {
               entityDefinitionsByClassName.put(generated.getClassName(), generated);
               _entities.add(generated);
            }
         }
      }

      for (EntityDefinition entityDefn : _entities)
      {
         for (AttributeDefinition attributeDefn : entityDefn.getAttributes())
         {
            if (attributeDefn.getType() != null)
            {
               if (attributeDefn.getType() instanceof SurrogateType)
               {
                  SurrogateType surrogateType = (SurrogateType)attributeDefn.getType();
                  // Attribute types built from relationships are SurrogateType placeholders
                  // holding only a class name, because the target entity may not exist yet while
                  // tables are processed one by one. This pass swaps each placeholder for the real
                  // EntityDefinition once every entity is registered under its class name; an
                  // unmatched name is fatal, since leaving a SurrogateType in place would throw
                  // UnsupportedOperationException as soon as its class name or Java class is read.
                  Type realType = entityDefinitionsByClassName.get(surrogateType._className);
                  if (realType == null)
                     throw new BaseRuntimeException("Could not find an EntityDefinition for \""
                        + surrogateType._className + "\"!");
                  attributeDefn.setType(realType);
               }
            }

            if (attributeDefn.getElementType() != null)
            {
               if (attributeDefn.getElementType() instanceof SurrogateType)
               {
                  SurrogateType surrogateType = (SurrogateType)attributeDefn.getElementType();
                  EntityDefinition realType = entityDefinitionsByClassName.get(surrogateType._className);
                  if (realType == null)
                     throw new BaseRuntimeException("Could not find an EntityDefinition for \""
                        + surrogateType._className + "\"!");
                  attributeDefn.setElementType(realType);
               }
            }
         }
      }

      s_log.debug("Saving metadata to a temporary repository (" + _repository + ")...");

      repository.save(MetadataType.ENTITY, _entities);
   }

   /**
    * Adds non-mapped attributes from the generated entity definition to the existing one. For an attribute to be added,
    * it cannot map a column already mapped by an existing entity attribute.
    * 
    * @param existing the existing entity definition
    * @param generated the generated entity definition
    */
   private void updateExisting(EntityDefinition existing, EntityDefinition generated)
   {
      for (Iterator i = generated.getAttributes().iterator(); i.hasNext();)
      {
         Attribute generatedAttribute = (AttributeDefinition)i.next();

         List<String> generatedMappedColumns = generatedAttribute.getMappedColumns();
         boolean mappedAlready = isMappedAlready(existing, generatedMappedColumns);
         if (!mappedAlready)
         {
            boolean addAttribute = false;

            if (_columnsToGenerateAttributesFor != null)
            {
               for (Iterator j = _columnsToGenerateAttributesFor.iterator(); j.hasNext();)
               {
                  ColumnDefinition columnDefn = (ColumnDefinition)j.next();
                  // Mapped column names are compared in upper case, so a filter column matches
                  // regardless of the case it was given in.
                  if (generatedAttribute.getMappedColumns().contains(columnDefn.getName().toUpperCase()))
                  {
                     addAttribute = true;
                     break;
                  }
               }
            }
            else
            {
               addAttribute = true;
            }

            // verify that an attribute of the same name does not already exist
            if (addAttribute && !existing.declaresAttribute(generatedAttribute.getName()))
            {
               // The attribute is cloned into the existing entity's repository rather than shared
               // with the generated definition.
               AttributeDefinition attributeToAdd = (AttributeDefinition)((AttributeDefinition)generatedAttribute)
                  .clone(existing.getRepository());
               existing.addAttribute(attributeToAdd);
            }
         }
      }
   }

   /**
    * Returns whether the list of mapped columns are totally contained by an attribute in the entity definition.
    * 
    * @param existing the existing entity definition
    * @param generatedMappedColumns the list of mapped columns
    * @return true if all of the mapped columns are mapped by another attribute on the entity definition
    */
   private boolean isMappedAlready(EntityDefinition existing, List<String> generatedMappedColumns)
   {
      // Every generated attribute is expected to map at least one column, so an empty list is
      // treated as an error.
      if (generatedMappedColumns.isEmpty())
         throw new BaseRuntimeException();

      for (Iterator i = existing.getAttributes().iterator(); i.hasNext();)
      {
         Attribute existingAttribute = (AttributeDefinition)i.next();

         List<String> existingMappedColumns = existingAttribute.getMappedColumns();
         // An existing attribute counts only if it maps every generated column. Partial overlap
         // does not block the new attribute.
         if (!existingMappedColumns.isEmpty())
         {
            boolean attributeMapsColumns = true;

            for (String generatedMappedColumn : generatedMappedColumns)
            {
               if (!existingMappedColumns.contains(generatedMappedColumn))
               {
                  attributeMapsColumns = false;
                  break;
               }
            }

            if (attributeMapsColumns)
               return true;
         }
      }

      return false;
   }

   /**
    * Initializes the list of sequences from the database.
    * 
    * @param con the database connection to use
    */
   private void initSequences(Connection con)
   {
      // The map is cleared, so repeated calls reflect only the current read.
      _sequenceIncrementByName.clear();

      String sql = null;
      DatabaseDialect dialect = JDBCUtil.guessDialect(con);
      switch (dialect)
      {
         case DB2:
            sql = "SELECT SEQNAME, INCREMENT FROM SYSCAT.SEQUENCES";
            break;
         case DERBY:
            sql = "SELECT SEQUENCENAME, INCREMENT FROM SYS.SYSSEQUENCES";
            break;
         case MYSQL:
            // MySQL reads no sequences, so no table gets native identity generation.
            return;
         case ORACLE:
            sql = "SELECT SEQUENCE_NAME, INCREMENT_BY FROM USER_SEQUENCES";
            break;
         case SQLSERVER:
            // sequences are not read for SQL Server
            sql = "SELECT CONVERT(VARCHAR(128),seq.name) FROM sys.sequences AS seq";
            return;
         default:
            // Any dialect not listed aborts construction.
            throw new BaseRuntimeException();
      }

      try
      {
         ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, sql, new Object[0]);
         int numSequences = rs.getRowCount();
         for (int i = 0; i < numSequences; i++)
         {
            // The first result column is the sequence name and the second its increment. A name
            // that appears again replaces the earlier entry.
            _sequenceIncrementByName.put(rs.getRow(i).getString(0), rs.getRow(i).getInt(1));
         }
      }
      catch (Throwable t)
      {
         // For Derby and SQL Server a failed sequence query is logged and generation goes on
         // without sequences. Other dialects rethrow, wrapping checked exceptions.
         if (dialect == DatabaseDialect.DERBY || dialect == DatabaseDialect.SQLSERVER)
         {
            // failures are only logged for these dialects
            s_log.warn(t);
         }
         else
         {
            if (t instanceof RuntimeException)
               throw (RuntimeException)t;

            throw new BaseRuntimeException(t);
         }
      }
   }

   /**
    * Creates an entity definition.
    * 
    * @param tableDefn the table definition
    * @param className the entity class name
    * @return the entity definition
    */
   private EntityDefinition createEntityDefinition(TableDefinition tableDefn, String className)
   {
      List<AbstractMapping> attributeMappings = new ArrayList<AbstractMapping>();

      List<ColumnDefinition> primaryKeyColumns = tableDefn.getPrimaryKeys();
      List<String> primaryKeyColumnNames = new ArrayList<String>();

      for (ColumnDefinition colDefn : primaryKeyColumns)
         primaryKeyColumnNames.add(colDefn.getName());

      List<OneToManyMapping> oneToManyMappings = _oneToManyMappingsByTableName.get(tableDefn.getName());
      if (oneToManyMappings != null)
         attributeMappings.addAll(oneToManyMappings);

      List<ManyToOneMapping> manyToOneMappings = _manyToOneMappingsByTable.get(tableDefn.getName());
      if (manyToOneMappings != null)
         attributeMappings.addAll(manyToOneMappings);

      List<String> foreignKeyColumnNames = _fkColumnNamesByTable.get(tableDefn.getName());
      s_log.debug("foreignKeyColumnNames = " + foreignKeyColumnNames);

      attributeMappings.addAll(createBasicMappings(tableDefn));

      // Sorting puts key attributes first, so the order attributes are added to the entity follows
      // the compareTo rule in AbstractMapping, not the order the database reports columns.
      Collections.sort(attributeMappings);
      int numAttributes = attributeMappings.size();

      EntityDefinition entityDefn = new EntityDefinition(_repository);
      String name = createLabel(tableDefn.getName(), true, false);
      String plural = StringUtil.getPlural(name);

      entityDefn.setClassName(className);
      entityDefn.setTable(tableDefn);
      // A table matched to a database sequence uses native identity generation named by that
      // sequence. Every other table uses custom generation.
      if (tableDefn.getSequenceName() != null)
      {
         entityDefn.setIdentityGeneratorType(IdentityGeneratorType.NATIVE);
         entityDefn.setIdentityGeneratorInfo(tableDefn.getSequenceName());
      }
      else
      {
         entityDefn.setIdentityGeneratorType(IdentityGeneratorType.CUSTOM);
      }
      entityDefn.setName(name);
      entityDefn.setPlural(plural);

      String packageName = ClassUtil.getPackageName(className);
      int index = packageName.lastIndexOf(".");
      // A package with at least two segments gets sibling ui forms and tables. For example,
      // com.acme.model.Order gives com.acme.ui.order.OrderForm and com.acme.ui.order.OrderTable. A
      // single-segment package gets neither.
      if (index != -1)
      {
         String uiPkg = packageName.substring(0, index) + ".ui";
         String entityPkg = uiPkg + "." + ClassUtil.getSimpleName(className).toLowerCase();
         entityDefn.setDefaultForm(entityPkg + "." + ClassUtil.getSimpleName(className) + "Form");
         entityDefn.setDefaultTable(entityPkg + "." + ClassUtil.getSimpleName(className) + "Table");
      }

      for (int i = 0; i < numAttributes; i++)
      {
         AbstractMapping am = attributeMappings.get(i);
         s_log.debug("Processing " + am._attributeName);

         String mapping = null;
         String attributeName = am._attributeName;
         String label = null;
         Integer length = null;
         Integer precision = null;
         Integer scale = null;
         Type type = null;
         boolean partOfKey = false;
         int partOfKeySequence = -1;
         boolean collection = false;
         boolean required = false;
         MappingType mappingType = null;
         List<ConstrainedValue> constrainedValues = null;

         if (am instanceof BasicMapping)
         {
            BasicMapping bm = (BasicMapping)am;
            mapping = bm._colDefn.getName();
            label = createLabel(bm._colDefn.getName(), false, false);
            length = bm._colDefn.getLength();
            precision = bm._colDefn.getPrecision();
            scale = bm._colDefn.getScale();
            partOfKey = bm._partOfKey;
            partOfKeySequence = primaryKeyColumns.indexOf(bm._colDefn);
            required = !bm._colDefn.allowsNull();
            mappingType = MappingType.BASIC;

            switch (bm._colDefn.getSqlType())
            {
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.NVARCHAR:
               case Types.LONGVARCHAR:
               case Types.NCHAR:
               case Types.LONGNVARCHAR:
                  // if the column length is one we assume that it is a boolean
                  // if not, we assume it is a string
                  if (bm._colDefn.getLength() == 1)
                     type = SimpleType.BOOLEAN;
                  else
                     type = SimpleType.STRING;
                  break;
               // might have to deal with the actual numeric value and convert
               // it to true or false
               case Types.BIT:
               case Types.BOOLEAN:
                  type = SimpleType.BOOLEAN;
                  constrainedValues = new ArrayList<ConstrainedValue>();
                  // add constrained values for proper setting of value check
                  constrainedValues.add(new ConstrainedValue(_repository, "0", "false"));
                  constrainedValues.add(new ConstrainedValue(_repository, "1", "true"));
                  break;
               case Types.TINYINT:
               case Types.SMALLINT:
               case Types.INTEGER:
                  type = SimpleType.INTEGER;
                  break;
               case Types.BIGINT:
                  type = SimpleType.LONG;
                  break;
               case Types.LONGVARBINARY:
               case Types.VARBINARY:
               case Types.BINARY:
               case Types.DATALINK:
               case Types.OTHER:
               case Types.ARRAY:
               case Types.BLOB:
               case Types.CLOB:
               case Types.SQLXML:
               case Types.NCLOB:
                  type = SimpleType.OBJECT;
                  break;
               case Types.NUMERIC:
               case Types.DECIMAL:
               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  // Decimal-like columns with a fractional scale stay BigDecimal. Whole-number
                  // columns become Integer or Long only when they are key columns or end in _ID,
                  // so ordinary amounts keep arbitrary precision. The 9 threshold follows from a
                  // 9-digit value always fitting in an int.
                  if (scale > 0)
                  {
                     type = SimpleType.BIG_DECIMAL;
                  }
                  else if (!partOfKey && !bm._colDefn.getName().toUpperCase().endsWith("_ID"))
                  {
                     type = SimpleType.BIG_DECIMAL;
                  }
                  else
                  {
                     if (precision != null && precision <= 9)
                        type = SimpleType.INTEGER;
                     else
                        type = SimpleType.LONG;
                  }
                  break;
               case Types.DATE:
               case Types.TIME:
               case Types.TIMESTAMP:
                  type = SimpleType.DATE;
                  break;
               default:
                  // An unmapped JDBC type aborts generation of the whole entity rather than
                  // skipping the column.
                  throw new RuntimeException("Unrecognized datatype for " + tableDefn.getName() + "."
                     + bm._colDefn.getName() + ": " + bm._colDefn.getType());
            }
         }
         else if (am instanceof ManyToOneMapping)
         {
            ManyToOneMapping mtom = (ManyToOneMapping)am;
            type = getTypeMappedToTable(mtom._referencedTable);

            // Relationships to tables that were not loaded, whether ignored or outside the schema
            // pattern, are dropped rather than failing.
            if (type == null)
               continue;

            // A many-to-one whose foreign key column is inside the primary key yields no
            // attribute. That column is instead kept as a basic key attribute by
            // createBasicMappings.
            if (mtom._partOfKey)
               continue;

            label = createLabel(mtom._referencedTable, true, false);
            mapping = mtom.toString();
            mappingType = MappingType.MANY_TO_ONE;

            int numJoins = mtom._joins.size();
            for (int j = 0; j < numJoins; j++)
            {
               Join join = mtom._joins.get(j);

               // A join whose local column is in the primary key marks the attribute as part of
               // the key. Its sequence is the position of the last such column among the key
               // columns.
               if (primaryKeyColumnNames.contains(join._leftColumn))
               {
                  partOfKey = true;
                  partOfKeySequence = primaryKeyColumnNames.indexOf(join._leftColumn);

                  if (numJoins > 1)
                  {
                     s_log
                        .debug("Encountered a many-to-one using a composite key where one of the foreign keys is part of the primary key: mtom = "
                           + mtom + ", join = " + join + ", left column = " + join._leftColumn);
                  }
               }
            }

            if (numJoins == 0)
            {
               s_log.debug("No joins defined for " + mtom + "!");
               // An empty mapping string is still saved, so the attribute exists but carries no
               // join.
               mapping = "";
            }
            else if (getPrimaryKeyColumns(mtom._referencedTable).isEmpty())
            {
               // blank the mapping when the referenced table has no key columns
               s_log.debug("blanking out mapping for " + mtom + " because the table it refers to "
                  + "has no key columns defined");
               mapping = "";
            }
         }
         else if (am instanceof OneToManyMapping)
         {
            OneToManyMapping otmm = (OneToManyMapping)am;
            type = getTypeMappedToTable(otmm._referencedTable);

            if (type == null)
               continue;

            label = createLabel(otmm._referencedTable, false, true);
            mapping = otmm.toString();
            mappingType = MappingType.ONE_TO_MANY;
            collection = true;

            if (getPrimaryKeyColumns(otmm._referencedTable).isEmpty())
            {
               // blank the mapping when the referenced table has no key columns
               s_log.debug("blanking out mapping for " + otmm + " because the table it refers to "
                  + "has no key columns defined");
               mapping = "";
            }
         }
         else
         {
            throw new RuntimeException("Unexpected mapping type: " + am.getClass().getName());
         }

         // Every mapping that reaches this point must have produced a type. Unresolved
         // relationships have already been skipped by the continue statements above.
         if (type == null)
            throw new RuntimeException("Could not determine datatype for " + am._attributeName + ": " + am);

         boolean cascadeMerge = false;
         boolean cascadePersist = true;
         boolean cascadeRefresh = false;
         boolean cascadeRemove = false;
         boolean eagerFetch = false;

         if (collection)
         {
            if (am instanceof OneToManyMapping)
            {
               cascadeRemove = true;
            }
         }
         else
         {
            cascadePersist = true;

            if (am instanceof BasicMapping)
            {
               cascadeRefresh = true;
            }
         }

         // handle null lengths
         if (length == null)
            length = 0;
         if (precision == null)
            precision = 0;
         if (scale == null)
            scale = 0;

         AttributeDefinition attributeDefn = new AttributeDefinition(_repository);
         attributeDefn.setCascadeMerge(cascadeMerge);
         attributeDefn.setCascadePersist(cascadePersist);
         attributeDefn.setCascadeRefresh(cascadeRefresh);
         attributeDefn.setCascadeRemove(cascadeRemove);
         attributeDefn.setEagerFetch(eagerFetch);
         attributeDefn.setColumnLabel(label.toString());
         attributeDefn.setDefaultFieldType(FieldType.DEFAULT);
         attributeDefn.setName(attributeName);
         attributeDefn.setType(type);
         attributeDefn.setRequired(required);
         attributeDefn.setLabel(label.toString());
         attributeDefn.setMappingType(mappingType);
         attributeDefn.setMapping(mapping);
         attributeDefn.setLength(length);
         attributeDefn.setPrecision(precision);
         attributeDefn.setScale(scale);
         attributeDefn.setPartOfKey(partOfKey);
         attributeDefn.setPartOfKeySequence(partOfKeySequence);

         // Collections are typed as SET, with the referenced entity placeholder moved to the
         // element type. Execute resolves both the type and the element type afterwards.
         if (collection)
         {
            attributeDefn.setType(SimpleType.SET);
            attributeDefn.setElementType((EntityDefinition)type);
         }

         if (constrainedValues != null)
            attributeDefn.setConstrainedValues(constrainedValues);

         entityDefn.addAttribute(attributeDefn);
      }

      ServiceDefinition svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.CREATE);
      entityDefn.addService(svcDefn);
      entityDefn.setValue(EntityDefinition.DEFAULT_CREATE_SERVICE, svcDefn);

      svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.READ);
      entityDefn.addService(svcDefn);
      entityDefn.setValue(EntityDefinition.DEFAULT_READ_SERVICE, svcDefn);

      svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.UPDATE);
      entityDefn.addService(svcDefn);
      entityDefn.setValue(EntityDefinition.DEFAULT_UPDATE_SERVICE, svcDefn);

      svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.DELETE);
      entityDefn.addService(svcDefn);
      entityDefn.setValue(EntityDefinition.DEFAULT_DELETE_SERVICE, svcDefn);

      return entityDefn;
   }

   /**
    * Returns the type defined by the specified Java class name.
    * 
    * @param className the Java class name
    * @return the type
    */
   private Type getType(String className)
   {
      // A placeholder is returned instead of a lookup, since the target entity may not have been
      // created yet.
      return new SurrogateType(className);
   }

   /**
    * Returns the entity definition for the class mapped to the specified table.
    * 
    * @param tableName the table name
    * @return the entity definition
    */
   public Type getTypeMappedToTable(String tableName)
   {
      TableDefinition tableDefn = getTable(tableName);
      if (tableDefn == null)
      {
         s_log.warn("Unrecognized table: " + tableName);
         return null;
      }

      String className = _classNamesByTable.get(tableDefn);
      // Every loaded table is expected to have a class name assigned by execute before entities
      // are created.
      if (className == null)
         throw new BaseRuntimeException("Could not determine what class is mapped to " + tableName + "!");

      return getType(className);
   }

   /**
    * Returns the primary key columns for the specified table.
    * 
    * @param tableName the table name
    * @return the primary key columns
    */
   private List<ColumnDefinition> getPrimaryKeyColumns(String tableName)
   {
      TableDefinition tableDefn = getTable(tableName);
      if (tableDefn == null)
      {
         s_log.warn("Unrecognized table: " + tableName);
         // An unknown table reports no key columns, which blanks the mapping for relationships
         // pointing at it.
         return new ArrayList<ColumnDefinition>();
      }

      return tableDefn.getPrimaryKeys();
   }

   /**
    * Returns the table definition with the specified name.
    * 
    * @param name the table name
    * @return the table definition
    */
   private TableDefinition getTable(String name)
   {
      return _tablesByName.get(name);
   }

   /**
    * Creates the basic mappings for the specified table.
    * 
    * @param tableDefn the table
    * @return the list of basic mappings
    */
   private List<BasicMapping> createBasicMappings(TableDefinition tableDefn)
   {
      List<BasicMapping> basicMappings = new ArrayList<BasicMapping>();
      // The key column count decides whether a lone _ID key column is renamed to "ID".
      int numKeyColumns = tableDefn.getPrimaryKeys().size();

      for (ColumnDefinition colDefn : tableDefn.getColumns())
      {
         List<String> foreignKeyColumnNames = _fkColumnNamesByTable.get(tableDefn.getName());

         // foreign key columns that are not part of the key are skipped here;
         // they are covered by the many-to-one mappings
         boolean partOfKey = colDefn.isPartOfKey();
         if (!partOfKey && (foreignKeyColumnNames != null && foreignKeyColumnNames.contains(colDefn.getName())))
         {
            continue;
         }

         // Basic attribute names share the per-table name registry with relationship names, so a
         // clash with a relationship name gets a numeric suffix.
         String attributeName = getAttributeName(tableDefn.getName(), colDefn.getName(), false, partOfKey, numKeyColumns);
         BasicMapping mapping = new BasicMapping(attributeName, colDefn);
         mapping._partOfKey = partOfKey;

         basicMappings.add(mapping);
      }

      return basicMappings;
   }

   /**
    * Initializes the list of one-to-many mappings from the database.
    * 
    * @param dmd the database meta-data
    * @param catalog the catalog qualifier, or null for all catalogs
    * @param schemaPattern the schema name pattern, or null for all schemas
    * @throws SQLException when a database access issue occurs
    */
   private void initOneToManyMappings(DatabaseDialect dialect, DatabaseMetaData dmd, String catalog,
      String schemaPattern) throws SQLException
   {
      for (String tableName : _tablesByName.keySet())
      {
         initOneToManyMappings(dmd, catalog, schemaPattern, tableName);
      }
   }

   /**
    * Initializes the list of one-to-many mappings from the database.
    * 
    * @param dmd the database meta-data
    * @param catalog the catalog qualifier, or null for all catalogs
    * @param schema the schema name, or null for all schemas
    * @param tableName the table name
    * @throws SQLException when a database access issue occurs
    */
   private void initOneToManyMappings(DatabaseMetaData dmd, String catalog, String schema, String tableName)
      throws SQLException
   {
      s_log.debug("Initializing one-to-many mappings for " + catalog + "." + schema + "." + tableName + "...");

      java.sql.ResultSet exportedKeys = dmd.getExportedKeys(catalog, schema, tableName);

      while (exportedKeys.next())
      {
         String pkTableName = exportedKeys.getString("PKTABLE_NAME");
         String pkColumnName = exportedKeys.getString("PKCOLUMN_NAME");
         String fkTableName = exportedKeys.getString("FKTABLE_NAME");
         String fkColumnName = exportedKeys.getString("FKCOLUMN_NAME");
         String fkName = exportedKeys.getString("FK_NAME");
         int keySeq = exportedKeys.getInt("KEY_SEQ");

         s_log.debug("Processing foreign key \"" + fkName + "\": " + fkTableName + "." + fkColumnName + " -> "
            + pkTableName + "." + pkColumnName + "...");

         // Here the patterns are compared as literal names, not regular expressions, so only a
         // pattern equal to a table name excludes its keys. Ignored tables are already absent from
         // the tables iterated.
         if (!_tablePatternsToIgnore.contains(pkTableName) && !_tablePatternsToIgnore.contains(fkTableName))
         {
            List<OneToManyMapping> oneToManyMappings = _oneToManyMappingsByTableName.get(pkTableName);
            if (oneToManyMappings == null)
            {
               oneToManyMappings = new ArrayList<OneToManyMapping>();
               _oneToManyMappingsByTableName.put(pkTableName, oneToManyMappings);
            }

            OneToManyMapping otmm = getExistingOneToManyMapping(oneToManyMappings, keySeq, fkName);

            if (otmm == null)
            {
               String nameToken = fkTableName;
               // The attribute is named after the referencing table, pluralized, with the owning
               // table's prefix stripped. For example, ORDER referenced by ORDER_LINE gives
               // "lines".
               String attributeName = getAttributeName(pkTableName, nameToken, true, false, 0);

               otmm = new OneToManyMapping(fkName, attributeName, fkTableName, fkColumnName, pkTableName, pkColumnName);
               oneToManyMappings.add(otmm);
            }
            else
            {
               otmm.addKey(fkColumnName, pkColumnName);
            }
         }
      }

      // Only the normal path closes the result set; an SQLException thrown in the loop leaves it
      // open.
      exportedKeys.close();
   }

   /**
    * Returns an attribute name for the specified name.
    * 
    * @param name the name
    * @param plural true if the name should be pluralized
    * @return the attribute name
    */
   private String getAttributeName(String parentTable, String name, boolean plural, boolean partOfKey, int numKeys)
   {
      String attributeBase = name;
      // A leading table name is stripped from the token, case-insensitively, followed by a single
      // underscore. For example, table ORDER with column ORDER_DATE gives "DATE". If stripping
      // leaves nothing, as with a column named exactly like the table, the full name is kept.
      if (name.toUpperCase().startsWith(parentTable.toUpperCase()))
         attributeBase = (name.substring(parentTable.length()));
      if (attributeBase.startsWith("_"))
         attributeBase = attributeBase.substring(1);
      if (attributeBase.length() == 0)
         attributeBase = name;

      // Only a single-column key ending in _ID collapses to "ID". Columns of a composite key keep
      // their own names so they stay distinct.
      if (attributeBase.toUpperCase().endsWith("_ID") && partOfKey && numKeys == 1)
         attributeBase = "ID";

      String proposedAttributeName = StringUtil.createJavaIdentifier(attributeBase, false);
      if (plural)
         proposedAttributeName = StringUtil.getPlural(proposedAttributeName);

      String attributeName = proposedAttributeName;

      // Names are tracked per table for the whole run, shared by basic, one-to-many and
      // many-to-one mappings, so a collision between any of them gets a numeric suffix. For
      // example, a third proposal of "order" on one table finds two earlier entries, count returns
      // 2, and the name becomes "order3". The second proposal becomes "order2" and the first keeps
      // the plain name.
      List<String> proposedAttributeNames = getProposedAttributeNames(parentTable);
      if (proposedAttributeNames.contains(proposedAttributeName))
      {
         int count = count(proposedAttributeNames, proposedAttributeName);
         attributeName = proposedAttributeName + (count + 1);
      }

      // The unsuffixed proposal is recorded, not the returned name, so later counts reflect how
      // often the base name was proposed.
      proposedAttributeNames.add(proposedAttributeName);

      return attributeName;
   }

   /**
    * Returns the list of proposed attribute names for the specified table name.
    * 
    * @param tableName the table name
    * @return the list of proposed attribute names
    */
   private List<String> getProposedAttributeNames(String tableName)
   {
      List<String> proposedAttributeNames = _proposedAttributeNamesByTable.get(tableName);

      if (proposedAttributeNames == null)
      {
         proposedAttributeNames = new ArrayList<String>();
         _proposedAttributeNamesByTable.put(tableName, proposedAttributeNames);
      }

      return proposedAttributeNames;
   }

   /**
    * Initializes the list of many-to-one mappings from the database.
    * 
    * @param dialect the database dialect
    * @param dmd the database meta-data
    * @param catalog the catalog qualifier, or null for all catalogs
    * @param schemaPattern the schema name pattern, or null for all schemas
    * @throws SQLException when a database access issue occurs
    */
   private void initManyToOneMappings(DatabaseDialect dialect, DatabaseMetaData dmd, String catalog,
      String schemaPattern) throws SQLException
   {
      for (String tableName : _tablesByName.keySet())
      {
         initManyToOneMappings(dmd, catalog, schemaPattern, tableName);
      }
   }

   /**
    * Initializes the list of many-to-one mappings from the database.
    * 
    * @param dmd the database meta-data
    * @param catalog the catalog qualifier, or null for all catalogs
    * @param schema the schema name, or null for all schemas
    * @param tableName the table name
    * @throws SQLException when a database access issue occurs
    */
   private void initManyToOneMappings(DatabaseMetaData dmd, String catalog, String schema, String tableName)
      throws SQLException
   {
      s_log.debug("Initializing many-to-one mappings for " + catalog + "." + schema + "." + tableName + "...");

      java.sql.ResultSet importedKeys = dmd.getImportedKeys(catalog, schema, tableName);

      while (importedKeys.next())
      {
         String pkTableName = importedKeys.getString("PKTABLE_NAME");
         String pkColumnName = importedKeys.getString("PKCOLUMN_NAME");
         String fkTableName = importedKeys.getString("FKTABLE_NAME");
         String fkColumnName = importedKeys.getString("FKCOLUMN_NAME");
         String fkName = importedKeys.getString("FK_NAME");
         int keySeq = importedKeys.getInt("KEY_SEQ");

         s_log.debug("Processing foreign key \"" + fkName + "\": " + fkTableName + "." + fkColumnName + " -> "
            + pkTableName + "." + pkColumnName + "...");

         List<ManyToOneMapping> manyToOneMappings = _manyToOneMappingsByTable.get(fkTableName);
         if (manyToOneMappings == null)
         {
            manyToOneMappings = new ArrayList<ManyToOneMapping>();
            _manyToOneMappingsByTable.put(fkTableName, manyToOneMappings);
         }

         ManyToOneMapping mtom = getExistingManyToOneMapping(manyToOneMappings, keySeq, fkName);

         if (mtom == null)
         {
            String nameToken = pkTableName;
            // When the foreign key column has the same name as the referenced key column, the
            // attribute is named after the referenced table. Otherwise it is named after the
            // column, minus a trailing _ID, so CUSTOMER_ID becomes "CUSTOMER". This keeps two keys
            // into the same table distinct.
            if (!pkColumnName.equals(fkColumnName))
            {
               nameToken = fkColumnName;

               if (nameToken.toUpperCase().endsWith("_ID"))
                  nameToken = nameToken.substring(0, nameToken.length() - 3);
            }

            String attributeName = getAttributeName(fkTableName, nameToken, false, false, 0);

            mtom = new ManyToOneMapping(fkName, attributeName, fkTableName, fkColumnName, pkTableName, pkColumnName);
            manyToOneMappings.add(mtom);
         }
         else
         {
            mtom.addKey(fkColumnName, pkColumnName);
         }

         // The key column lists filled in initTables must already exist here for a foreign key
         // column inside the primary key to mark the mapping as part of the key. That is why the
         // constructor calls initTables before this method.
         List<String> primaryKeyColumnNames = _pkColumnNamesByTable.get(fkTableName);
         if (primaryKeyColumnNames != null)
         {
            if (primaryKeyColumnNames.contains(fkColumnName))
               mtom._partOfKey = true;
         }

         // These recorded foreign key columns make createBasicMappings skip non-key FK columns, so
         // the many-to-one is the only attribute for them. The list only exists when relationships
         // are reversed; without it every column becomes a basic attribute.
         List<String> foreignKeyColumnNames = _fkColumnNamesByTable.get(fkTableName);
         if (foreignKeyColumnNames == null)
         {
            foreignKeyColumnNames = new ArrayList<String>();
            _fkColumnNamesByTable.put(fkTableName, foreignKeyColumnNames);
         }
         if (!foreignKeyColumnNames.contains(fkColumnName))
            foreignKeyColumnNames.add(fkColumnName);
      }

      importedKeys.close();
   }

   private static ManyToOneMapping getExistingManyToOneMapping(List<ManyToOneMapping> manyToOneMappings, int keySeq,
      String fkName)
   {
      // KEY_SEQ 1 always starts a new mapping, even when an earlier mapping has the same FK_NAME.
      // Only later key columns (sequence 2 and up) are appended as extra joins to the matching
      // foreign key, which relies on the driver returning the rows of one key in sequence order.
      if (keySeq != 1)
      {
         for (ManyToOneMapping mtom : manyToOneMappings)
         {
            if (ObjectUtil.equals(mtom._fkName, fkName))
            {
               return mtom;
            }
         }
      }
      return null;
   }

   private static OneToManyMapping getExistingOneToManyMapping(List<OneToManyMapping> oneToManyMappings, int keySeq,
      String fkName)
   {
      // Same rule as for many-to-one: sequence 1 opens a new mapping, and higher sequences extend
      // the mapping with the same FK_NAME.
      if (keySeq != 1)
      {
         for (OneToManyMapping otmm : oneToManyMappings)
         {
            if (ObjectUtil.equals(otmm._fkName, fkName))
            {
               return otmm;
            }
         }
      }
      return null;
   }

   /**
    * Returns the table names to be processed.
    * 
    * @param dmd the database meta-data
    * @param catalog the catalog qualifier, or null for all catalogs
    * @param schemaPattern the schema name pattern, or null for all schemas
    * @return the list of table names
    * @throws SQLException when a database access issue occurs
    */
   private List<String> getTableNamesToProcess(DatabaseDialect dialect, DatabaseMetaData dmd, String catalog,
      String schemaPattern) throws SQLException
   {
      java.sql.ResultSet rs = dmd.getTables(catalog, schemaPattern, null, new String[]
      {"TABLE"});

      int numTablePatternsToIgnore = _tablePatternsToIgnore.size();

      List<String> tableNames = new ArrayList<String>();
      while (rs.next())
      {
         String tableName = rs.getString("TABLE_NAME");
         s_log.debug("Table found: " + tableName);

         // Names with "$", names starting with "/", and names starting with trace_xe_ are always
         // skipped, regardless of the ignore patterns.
         if (tableName.indexOf("$") != -1)
            continue;

         if (tableName.startsWith("/"))
            continue;

         if (tableName.toLowerCase().startsWith("trace_xe_"))
            continue;

         // skip entries that are not advertised as plain tables
         String tableType = rs.getString("TABLE_TYPE");
         // A null TABLE_TYPE is accepted. Only an explicit type other than TABLE is skipped.
         if (tableType != null && !tableType.equalsIgnoreCase("table"))
         {
            s_log.debug("Skipping table because it is advertised as a " + tableType + " type of table");
            continue;
         }

         boolean ignore = false;
         if (numTablePatternsToIgnore > 0)
         {
            for (String tablePatternToIgnore : _tablePatternsToIgnore)
            {
               // The ignore patterns are Java regular expressions matched against the whole table
               // name.
               if (tableName.matches(tablePatternToIgnore))
               {
                  ignore = true;
                  break;
               }
            }
         }

         if (!ignore)
            tableNames.add(tableName);
      }
      rs.close();

      // The sorted names make table, class and entity generation follow alphabetical table order.
      Collections.sort(tableNames);

      return tableNames;
   }

   /**
    * Initializes the list of tables from the database dialect.
    * 
    * @param dialect the dialect
    * @param dmd the database meta-data
    * @param catalog the catalog qualifier, or null for all catalogs
    * @param schemaPattern the schema name pattern, or null for all schemas
    * @throws SQLException when a database access issue occurs
    */
   private void initTables(DatabaseDialect dialect, DatabaseMetaData dmd, String catalog, String schemaPattern)
      throws SQLException, BaseException
   {
      List<String> tableNamesToProcess = getTableNamesToProcess(dialect, dmd, catalog, schemaPattern);

      // Primary key columns are loaded for every table before columns are read, so each column can
      // be flagged as a key column with its sequence.
      for (String tableName : tableNamesToProcess)
      {
         List<String> keyNames = new ArrayList<String>();

         List<OrderedColumn> orderedColumns = getKeyColumns(dialect, dmd, catalog, schemaPattern, tableName);

         for (OrderedColumn orderedColumn : orderedColumns)
         {
            keyNames.add(orderedColumn._columnName);
         }

         _pkColumnNamesByTable.put(tableName, keyNames);
      }

      s_log.debug("Fetching columns...");
      java.sql.ResultSet rs = dmd.getColumns(catalog, schemaPattern, null, null);

      while (rs.next())
      {
         String tableName = rs.getString("TABLE_NAME");
         // getColumns is called for the whole schema, so rows for skipped or ignored tables are
         // filtered out here.
         if (!tableNamesToProcess.contains(tableName))
            continue;

         ColumnDefinition colDefn = new ColumnDefinition(_repository, rs);
         s_log.debug("Processing " + tableName + "." + colDefn.getName() + "...");

         List<String> keyColumnNames = _pkColumnNamesByTable.get(tableName);
         if (keyColumnNames != null)
         {
            if (keyColumnNames.contains(colDefn.getName()))
            {
               colDefn.setPartOfKey(true);
               colDefn.setPartOfKeySequence(keyColumnNames.indexOf(colDefn.getName()));
            }
         }

         // A TableDefinition is created only when its first column arrives, so a table that
         // reports no columns never gets one.
         TableDefinition tableDefn = _tablesByName.get(tableName);
         if (tableDefn == null)
         {
            tableDefn = new TableDefinition(_repository);
            tableDefn.setName(tableName);

            _tablesByName.put(tableName, tableDefn);
            _tables.add(tableDefn);

            // A sequence is linked to a table only when its name equals the table name plus
            // "_seq", ignoring case. Its increment becomes the batch size, for example ORDERS_SEQ
            // with INCREMENT 50 gives batch size 50.
            String possibleSequenceName = tableName + "_seq";

            // attempt to match the sequence with our tables
            for (String sequenceName : _sequenceIncrementByName.keySet())
            {
               if (sequenceName.equalsIgnoreCase(possibleSequenceName))
               {
                  // we found a match
                  tableDefn.setSequenceName(sequenceName);
                  tableDefn.setSequenceBatchSize(_sequenceIncrementByName.get(sequenceName));
                  break;
               }
            }
         }

         tableDefn.addColumn(colDefn);
      }

      rs.close();

      // Tables are saved to the repository given to the constructor. Entities are saved later by
      // execute.
      _repository.save(MetadataType.TABLE, _tables);
   }

   private static List<OrderedColumn> getKeyColumns(DatabaseDialect dialect, DatabaseMetaData dmd, String catalog,
      String schema, String tableName) throws SQLException
   {
      s_log.debug("Fetching key columns for " + tableName + "...");

      java.sql.ResultSet primaryKeys = dmd.getPrimaryKeys(catalog, schema, tableName);
      List<OrderedColumn> primaryKeyList = new ArrayList<OrderedColumn>();
      while (primaryKeys.next())
      {
         String keyColName = primaryKeys.getString("COLUMN_NAME");
         int keyColSeq = primaryKeys.getInt("KEY_SEQ");
         primaryKeyList.add(new OrderedColumn(keyColName, keyColSeq));
      }
      primaryKeys.close();

      // Key columns are ordered by KEY_SEQ, not by the order the driver returns them. Their index
      // in this list is therefore the key sequence.
      if (primaryKeyList.size() > 1)
         Collections.sort(primaryKeyList);

      return primaryKeyList;
   }

   /**
    * Returns the number of times the specified value appears in the list.
    * 
    * @param list the list
    * @param value the value
    * @return the number of times the specified value appears in the list
    */
   private static int count(List<String> list, String value)
   {
      int size = list.size();
      int count = 0;

      for (int i = 0; i < size; i++)
      {
         if (list.get(i).equals(value))
            count++;
      }

      return count;
   }

   /**
    * Creates a label for the specified text.
    * 
    * @param text the text
    * @param convertToSingular true if the text should be converted to singular form
    * @param convertToPlural true if the text should be converted to plural form
    * @return the label
    */
   private static String createLabel(String text, boolean convertToSingular, boolean convertToPlural)
   {
      int length = text.length();
      StringBuffer identifier = new StringBuffer();
      boolean nextShouldBeUpper = true;

      for (int i = 0; i < length; i++)
      {
         char c = text.charAt(i);

         // Underscores split words. The first letter of each word is upper-cased and the rest
         // lower-cased, so ORDER_LINE_ITEM gives "Order Line Item". Singular conversion takes
         // priority when both flags are set.
         if (c == '_')
         {
            nextShouldBeUpper = true;
         }
         else
         {
            if (nextShouldBeUpper)
            {
               if (identifier.length() > 0)
                  identifier.append(' ');

               c = Character.toUpperCase(c);
               nextShouldBeUpper = false;
            }
            else
            {
               c = Character.toLowerCase(c);
            }

            identifier.append(c);
         }
      }

      if (convertToSingular)
         return StringUtil.getSingular(identifier.toString());
      else if (convertToPlural)
         return StringUtil.getPlural(identifier.toString());
      else
         return identifier.toString();
   }

   private static abstract class AbstractMapping implements Comparable<AbstractMapping>
   {
      String _attributeName;
      boolean _partOfKey = false;

      AbstractMapping(String attributeName)
      {
         _attributeName = attributeName;
      }

      @Override
      public int compareTo(AbstractMapping that)
      {
         if (that == null)
            return 0;

         // Key mappings sort ahead of all others, and within each group attributes sort by name. A
         // null argument compares as equal rather than throwing.
         if (_partOfKey && !that._partOfKey)
            return -1;

         if (!_partOfKey && that._partOfKey)
            return 1;

         return SortUtil.compare(_attributeName, that._attributeName);
      }
   }

   private static class OrderedColumn implements Comparable<OrderedColumn>
   {
      String _columnName;
      int _sequence;

      OrderedColumn(String columnName, int sequence)
      {
         _columnName = columnName;
         _sequence = sequence;
      }

      @Override
      public int compareTo(OrderedColumn that)
      {
         if (that == null)
            return 0;

         // Columns are ordered by key sequence. A null argument compares as equal.
         return new Integer(_sequence).compareTo(new Integer(that._sequence));
      }
   }

   private static class BasicMapping extends AbstractMapping
   {
      ColumnDefinition _colDefn;

      BasicMapping(String attributeName, ColumnDefinition colDefn)
      {
         super(attributeName);
         _colDefn = colDefn;
      }

      @Override
      public String toString()
      {
         return _colDefn.getName();
      }
   }

   private static class ManyToOneMapping extends AbstractMapping
   {
      String _fkName;
      String _table;
      String _referencedTable;
      ArrayList<Join> _joins = new ArrayList<Join>();

      ManyToOneMapping(String fkName, String attributeName, String table, String foreignKeyColumn,
         String referencedTable, String referencedTablePrimaryKeyColumn)
      {
         super(attributeName);

         _fkName = fkName;
         _table = table;
         _joins.add(new Join(table, foreignKeyColumn, referencedTable, referencedTablePrimaryKeyColumn));
         _referencedTable = referencedTable;
      }

      void addKey(String foreignKeyColumn, String referencedTablePrimaryKeyColumn)
      {
         _joins.add(new Join(_table, foreignKeyColumn, _referencedTable, referencedTablePrimaryKeyColumn));
      }

      @Override
      public String toString()
      {
         // Multiple joins of a composite key are joined with ";". Each join is written as
         // table.column=table.column.
         StringBuffer mapping = new StringBuffer();

         int numJoins = _joins.size();
         for (int i = 0; i < numJoins; i++)
         {
            if (i > 0)
               mapping.append(";");
            mapping.append(_joins.get(i));
         }

         return mapping.toString();
      }
   }

   private static class OneToManyMapping extends AbstractMapping
   {
      String _fkName;
      String _referencedTable;
      String _table;
      ArrayList<Join> _joins = new ArrayList<Join>();

      OneToManyMapping(String fkName, String attributeName, String referencedTable,
         String referencedTableForeignKeyColumn, String table, String primaryKeyColumn)
      {
         super(attributeName);
         _fkName = fkName;
         _referencedTable = referencedTable;
         // Each join goes from the referencing table's foreign key column to this table's key
         // column, mirroring the many-to-one direction.
         _joins.add(new Join(referencedTable, referencedTableForeignKeyColumn, table, primaryKeyColumn));
         _table = table;
      }

      void addKey(String referencedTableForeignKeyColumn, String primaryKeyColumn)
      {
         _joins.add(new Join(_referencedTable, referencedTableForeignKeyColumn, _table, primaryKeyColumn));
      }

      @Override
      public String toString()
      {
         StringBuffer mapping = new StringBuffer();

         int numJoins = _joins.size();
         for (int i = 0; i < numJoins; i++)
         {
            if (i > 0)
               mapping.append(";");
            mapping.append(_joins.get(i));
         }

         return mapping.toString();
      }
   }

   private static class Join
   {
      String _leftTable;
      String _leftColumn;
      String _rightTable;
      String _rightColumn;

      Join(String leftTable, String leftColumn, String rightTable, String rightColumn)
      {
         _leftTable = leftTable;
         _leftColumn = leftColumn;
         _rightTable = rightTable;
         _rightColumn = rightColumn;
      }

      @Override
      public String toString()
      {
         StringBuffer sb = new StringBuffer();
         sb.append(_leftTable);
         sb.append(".");
         sb.append(_leftColumn);
         sb.append("=");
         sb.append(_rightTable);
         sb.append(".");
         sb.append(_rightColumn);
         return sb.toString();
      }
   }

   /**
    * A pseudo type carrying just the class name of the underlying type, which may not be loaded in this context.
    */
   private final static class SurrogateType extends EntityDefinition
   {
      private String _className;

      private SurrogateType(String className)
      {
         super(null);
         _className = className;
      }

      @Override
      public String getClassName()
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public String getName()
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public Class<? extends Entity> getJavaClass()
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public Object toValue(Object value)
      {
         throw new UnsupportedOperationException();
      }
   }
}
