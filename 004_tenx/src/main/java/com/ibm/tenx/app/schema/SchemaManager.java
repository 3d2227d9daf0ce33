/*
 * Compares a set of table definitions with what a JDBC connection reports and produces, and
 * optionally runs, the DDL to close the gap. Three public entry points share one private
 * synchronizeSchema. Create mode never reads the database, so every table gets full create DDL.
 * Upgrade mode reverse-engineers the existing tables and sequences and returns only create,
 * add-column and modify-column statements. Synchronize mode does the same, executes each statement
 * as it is generated, and then commits. A map from JDBC type codes to database type names, built
 * from driver metadata, is passed to every DDL generator. Helpers resolve the schema name and list
 * existing sequences per dialect.
 */
package com.ibm.tenx.app.schema;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.FileManager;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.jdbc.Row;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.DDLStatement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for synchronizing the database schema with a set of
 * table definitions. Tables and columns that are not present in the database are
 * created, and columns whose definitions differ are modified. Tables and columns
 * that exist only in the database are left untouched.
 */
public class SchemaManager {

    // ----- Static Members ----------------------------------------------------------------
    
    private static final Logger s_log = Logger.getLogger(SchemaManager.class);
    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way to reach
     * it, and the synchronized instance methods serialize work on it.
     */
    private static final SchemaManager s_instance = new SchemaManager();
    
    public static SchemaManager getInstance() {
        return s_instance;
    }
    
    // ----- Instance Members --------------------------------------------------------------
    
    private boolean _schemaSynchronized;
    
    private SchemaManager() {
        super();
    }
    
    public synchronized List<DDLStatement> getCreateSchemaDDL(Collection<TableDefinition> tables, 
            Connection con) throws BaseException {
        // forCreate is true, so reverse engineering is skipped and every given table is treated as
        // missing; execute is false, so statements are only collected.
        return synchronizeSchema(tables, JDBCUtil.guessDialect(con), con, true, false);
    }
    
    public synchronized List<DDLStatement> getUpgradeSchemaDDL(Collection<TableDefinition> tables, 
            Connection con) throws BaseException {
        DatabaseDialect dialect = JDBCUtil.guessDialect(con);
        // Reads the existing schema but runs nothing, so the returned list is what
        // synchronizeSchema would execute.
        return synchronizeSchema(tables, dialect, con, false, false);
    }
    
    public synchronized void synchronizeSchema(Collection<TableDefinition> tables, Connection con) 
            throws BaseException {
        DatabaseDialect dialect = JDBCUtil.guessDialect(con);
        // Statements are executed during generation and the connection is committed afterwards;
        // the flag is set only when both succeed, so any failure leaves it unchanged.
        synchronizeSchema(tables, dialect, con, false, true);
        try {
            con.commit();
        }
        catch (SQLException t) {
            throw new BaseException(t);
        }
        _schemaSynchronized = true;
    }
    
    public synchronized boolean isSchemaSynchronized() {
        return _schemaSynchronized;
    }
    
    private synchronized List<DDLStatement> synchronizeSchema(Collection<TableDefinition> tables, 
            DatabaseDialect dialect, Connection con, boolean forCreate, boolean execute) throws BaseException {
        // Reverse-engineered tables go into a fresh in-memory repository named with the current
        // time, kept apart from the definitions passed in.
        IFile tempRepository = FileManager.getInstance().newMemoryDirectory("10x-sync-schema-" + System.currentTimeMillis());
        MetadataRepository temp = new MetadataRepository(tempRepository);
        // Built before the try block, so a metadata failure surfaces as the BaseRuntimeException
        // thrown by getTypeNamesByType, not as the BaseException wrapped below.
        Map<Integer, String> typeNamesByType = getTypeNamesByType(con, dialect);
        List<DDLStatement> ddl = new ArrayList<DDLStatement>();
        
        try {
            long t0 = System.currentTimeMillis();
            Map<String, TableDefinition> existingTablesByName = new HashMap<String, TableDefinition>();
            List<String> existingSequences = new ArrayList<String>();
            // Only the upgrade and synchronize modes inspect the database; in create mode both the
            // table map and the sequence list stay empty.
            if (!forCreate) {
                String schema = getSchemaName(con);
                s_log.debug("Schema name = " + schema);
                ReverseEngineeringUtility util = new ReverseEngineeringUtility(temp, con, schema, false);
                util.execute(temp, "ignore");
                for (TableDefinition existingTable : temp.getTables()) {
                    // Keys are upper-cased so matching ignores case; for example, a definition
                    // named Customer finds a table the database reports as CUSTOMER.
                    existingTablesByName.put(existingTable.getName().toUpperCase(), existingTable);
                }
                existingSequences = getSequenceNames(con);
            }
            
            // Builds a sorted, comma-separated list of the existing table names; it is used only
            // in the debug log.
            StringBuffer sb = new StringBuffer();
            List<String> existingNames = new ArrayList<String>(existingTablesByName.keySet());
            Collections.sort(existingNames);
            for (String existingName : existingNames) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(existingName);
            }
            s_log.debug("Existing tables: " + sb);
            
            for (TableDefinition table : tables) {
                TableDefinition existingTable = existingTablesByName.get(table.getName().toUpperCase());
                if (existingTable == null) {
                    // The table does not exist
                    ddl.addAll(createTable(dialect, con, table, typeNamesByType, execute));
                }
                else {
                    // Check the table for missing or changed columns
                    ddl.addAll(alterTable(dialect, con, table, existingTable, typeNamesByType, execute));
                }
            }
            
            
            // Sequence DDL is produced only when sequences are enabled, key columns are not
            // auto-increment, and the dialect is not MySQL; otherwise no sequence statement
            // reaches the result.
            boolean createSequences = com.ibm.tenx.core.System.shouldCreateSequences() 
                    && !com.ibm.tenx.core.System.shouldTreatKeyColumnsAsAutoIncrement() 
                    && dialect != DatabaseDialect.MYSQL;
            if (createSequences) {
                for (TableDefinition table : tables) {
                    String sequenceName = table.getSequenceName();
                    // A null or blank sequence name means the table needs no sequence.
                    if (sequenceName != null && sequenceName.trim().length() > 0) {
                        // getSequenceNames returns upper-cased names, so the comparison ignores
                        // case; in create mode the list is empty and every named sequence is
                        // generated.
                        if (!existingSequences.contains(sequenceName.toUpperCase())) {
                            List<DDLStatement> list = table.getCreateSequenceDdl(dialect);
                            ddl.addAll(list);
                            if (execute) {
                                for (DDLStatement stmt : list) {
                                    // Unlike the table and column helpers, these statements are
                                    // not checked with shouldIgnoreErrors, so any failure goes to
                                    // the catch blocks below.
                                    JDBCUtil.executePreparedStatementUpdate(con, stmt.getDDL(), true);
                                }
                            }
                        }
                    }
                }
            }
            long t1 = System.currentTimeMillis();
            s_log.debug("Synchronized schema in " + (t1 - t0) + " ms");
        }
        catch (SQLException e) {
            throw new BaseException("An error occurred while attempting to synchronize the database schema with metadata: " + e.getMessage(), e);
        }
        catch (Throwable t) {
            // Any other failure, including runtime exceptions from the DDL helpers, is wrapped in
            // a BaseException that keeps the original message.
            throw new BaseException("An error occurred while attempting to synchronize the database schema with metadata: " + t.getMessage(), t);
        }
        return ddl;
    }
    
    public void createTable(Connection con, TableDefinition table) throws SQLException {
        // The public form always executes and discards the generated statement list.
        createTable(JDBCUtil.guessDialect(con), con, table, true);
    }
    
    private List<DDLStatement> createTable(DatabaseDialect dialect, Connection con, TableDefinition table, 
            boolean execute) throws SQLException {
        return createTable(dialect, con, table, getTypeNamesByType(con, dialect), execute);
    }
    
    public Map<Integer, String> getTypeNamesByType(Connection con) {
        return getTypeNamesByType(con, JDBCUtil.guessDialect(con));
    }
    
    private Map<Integer, String> getTypeNamesByType(Connection con, DatabaseDialect dialect) {
        Map<Integer, String> typeNamesByType = new HashMap<Integer, String>();
        // With a null connection the map stays empty, so DDL generators get no type names.
        if (con != null) {
            try {
                DatabaseMetaData dmd = con.getMetaData();
                ResultSet rs = new ResultSet(dmd.getTypeInfo());
                for (Row typeInfo : rs) {
                    int dataType = typeInfo.getInt("DATA_TYPE");
                    if (!typeNamesByType.containsKey(dataType)) {
                        // Prefer the first type found for the data type (first type seems to be default type in some databases)
                        typeNamesByType.put(dataType, typeInfo.getString("TYPE_NAME"));
                    }
                }
                
                // Some databases have types that are not returned by the driver
                if (!typeNamesByType.containsKey(Types.DECIMAL)) {
                    typeNamesByType.put(Types.DECIMAL, "NUMBER");
                }
                if (!typeNamesByType.containsKey(Types.NUMERIC)) {
                    typeNamesByType.put(Types.NUMERIC, "DECIMAL");
                }
                
                // If a type is missing try to make up a name for it based on the name of the type constant
                // This isn't reliable but should help for missing types.
                try {
                    for (Field field : Types.class.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                            // Only static int fields qualify; for example, if the driver reported
                            // nothing for Types.BIGINT, the map gets the constant's own name,
                            // BIGINT.
                            int typeInt = field.getInt(null);
                            if (!typeNamesByType.containsKey(typeInt)) {
                                typeNamesByType.put(typeInt, field.getName());
                            }
                        }
                    }
                }
                catch (IllegalArgumentException e) {
                    throw new BaseRuntimeException(e);
                }
                catch (IllegalAccessException e) {
                    throw new BaseRuntimeException(e);
                }
                
                // Applied last, so it overrides whatever the driver or the fallbacks above put in
                // for CLOB.
                if (dialect == DatabaseDialect.MYSQL) {
                    // Map CLOB to the TEXT type in MySQL
                    typeNamesByType.put(Types.CLOB, "TEXT");
                }
            }
            catch (SQLException e) {
                throw new BaseRuntimeException(e);
            }
        }
        return typeNamesByType;
    }
    
    private List<DDLStatement> createTable(DatabaseDialect dialect, Connection con, TableDefinition table, 
            Map<Integer, String> typeNamesByType, boolean execute) {
        // When executing, a failing statement marked shouldIgnoreErrors is skipped and the loop
        // moves on; any other failure is rethrown, so the statements after it are not run.
        List<DDLStatement> list = table.getCreateDdl(dialect, typeNamesByType);
        if (execute) {
            for (DDLStatement ddl : list) {
                try {
                    JDBCUtil.executePreparedStatementUpdate(con, ddl.getDDL(), true);
                }
                catch (Throwable t) {
                    if (ddl.shouldIgnoreErrors()) {
                        continue;
                    }
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException)t;
                    }
                    throw new BaseRuntimeException(t);
                }
            }
        }
        return list;
    } 
    
    private static List<DDLStatement> alterTable(DatabaseDialect dialect, Connection con, TableDefinition localTable, 
            TableDefinition remoteTable, Map<Integer, String> typeNamesByType, boolean execute) {
        List<DDLStatement> list = new ArrayList<DDLStatement>();
        // Modify existing columns first, then add the missing ones
        for (ColumnDefinition localColumn : localTable.getColumns()) {
            // Columns are matched by name; localColumn.different uses the same type-name map as
            // generation, so a type spelled differently but mapped alike need not count as a
            // change.
            if (remoteTable.definesColumn(localColumn.getName())) {
                ColumnDefinition remoteColumn = remoteTable.getColumn(localColumn.getName());
                if (localColumn.different(remoteColumn, typeNamesByType)) {
                    list.addAll(modifyColumn(con, dialect, localColumn, remoteColumn, typeNamesByType, execute));
                }
            }
        }
        for (ColumnDefinition localColumn : localTable.getColumns()) {
            if (!remoteTable.definesColumn(localColumn.getName())) {
                list.addAll(addColumn(con, dialect, localColumn, typeNamesByType, execute));
            }
        }
        return list;
    }
        
    public static void addColumn(Connection con, ColumnDefinition column, Map<Integer, String> typeNamesByType) {
        // The public form guesses the dialect from the connection, always executes, and discards
        // the returned statements.
        addColumn(con, JDBCUtil.guessDialect(con), column, typeNamesByType, true);
    }
    
    private static List<DDLStatement> addColumn(Connection con, DatabaseDialect dialect, ColumnDefinition column,
            Map<Integer, String> typeNamesByType, boolean execute) {
        // Execution follows the same rule as createTable: errors are skipped only for statements
        // marked shouldIgnoreErrors.
        List<DDLStatement> list = column.getAddDDL(dialect, typeNamesByType);
        if (execute) {
            for (DDLStatement ddl : list) {
                try {
                    JDBCUtil.executePreparedStatementUpdate(con, ddl.getDDL(), true);
                }
                catch (Throwable t) {
                    if (ddl.shouldIgnoreErrors()) {
                        continue;
                    }
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException)t;
                    }
                    throw new BaseRuntimeException(t);
                }
            }
        }
        return list;
    } 
    
    public static void modifyColumn(Connection con, ColumnDefinition localColumn, 
            ColumnDefinition remoteColumn, Map<Integer, String> typeNamesByType) {
        modifyColumn(con, JDBCUtil.guessDialect(con), localColumn, remoteColumn, typeNamesByType, true);
    }
    
    private static List<DDLStatement> modifyColumn(Connection con, DatabaseDialect dialect, ColumnDefinition localColumn,
            ColumnDefinition remoteColumn, Map<Integer, String> typeNamesByType, boolean execute) {
        // The database column's current type, nullability, length, precision and scale go to
        // getModifyDDL, which builds statements relative to that existing definition.
        int existingType = remoteColumn.getSqlType();
        boolean existingAllowsNull = remoteColumn.allowsNull();
        int existingLength = remoteColumn.getLength();
        int existingPrecision = remoteColumn.getPrecision();
        int existingScale = remoteColumn.getScale();
        List<DDLStatement> list = localColumn.getModifyDDL(dialect, typeNamesByType, existingType, existingAllowsNull, 
                existingLength, existingPrecision, existingScale);
        if (execute) {
            for (DDLStatement ddl : list) {
                try {
                    JDBCUtil.executePreparedStatementUpdate(con, ddl.getDDL(), true);
                }
                catch (Throwable t) {
                    if (ddl.shouldIgnoreErrors()) {
                        continue;
                    }
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException)t;
                    }
                    throw new BaseRuntimeException(t);
                }
            }
        }
        return list;
    }
    
    public static List<String> getSequenceNames(Connection con) {
        // With auto-increment keys no sequences are used, so an empty list is returned without any
        // query.
        if (com.ibm.tenx.core.System.shouldTreatKeyColumnsAsAutoIncrement()) {
            return new ArrayList<String>();
        }
        
        List<String> sequenceNames = new ArrayList<String>();
        String sql = null;
        
        DatabaseDialect dialect = JDBCUtil.guessDialect(con);
        // Each supported dialect has its own catalog query; any other dialect throws before a
        // query runs.
        switch (dialect) {
            case DERBY:
                sql = "SELECT SEQUENCENAME FROM SYS.SYSSEQUENCES";
                break;
            case DB2:
                // Of these queries, only the DB2 one filters by schema, using the name resolved by
                // getSchemaName.
                sql = "SELECT SEQNAME FROM SYSCAT.SEQUENCES WHERE SEQSCHEMA = '" 
                        + getSchemaName(con) + "'";
                break;
            case MYSQL:
                sql = "SELECT NAME FROM SEQUENCE";
                break;
            case ORACLE:
                sql = "SELECT SEQUENCE_NAME FROM USER_SEQUENCES";
                break;
            case SQLSERVER:
                sql = "SELECT CONVERT(VARCHAR(128),seq.name) FROM sys.sequences AS seq";
                break;
            default:
                throw new BaseRuntimeException();
        }
        
        try {
            ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, sql);
            
            int numSequences = rs.getRowCount();
            for (int i = 0; i < numSequences; i++) {
                // Upper-cased so callers such as synchronizeSchema can compare names without
                // regard to case.
                sequenceNames.add(rs.getRow(i).getString(0).toUpperCase());
            }
        }
        catch (Throwable t) {
            // On Derby and SQL Server the names read before the failure are returned, possibly
            // none; other dialects rethrow, wrapping checked exceptions.
            if (dialect == DatabaseDialect.DERBY 
                    || dialect == DatabaseDialect.SQLSERVER) {
                // On Derby and SQL Server the error is only logged
                s_log.warn(t);
            }
            else {
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }
                throw new BaseRuntimeException(t);
            }
        }
        
        return sequenceNames;
    }
    
    public static String getSchemaName(Connection con) {
        String schemaName = null;
        // DB2 and SQL Server are asked by query, for the current schema and the current database
        // name; the other dialects use the connection's user name.
        switch (JDBCUtil.guessDialect(con)) {
            case DB2:
                schemaName = JDBCUtil.executePreparedStatementQuery(con, 
                        "SELECT CURRENT_SCHEMA FROM SYSIBM.SYSDUMMY1").getRow(0).getString(0);
                break;
            case SQLSERVER:
                schemaName = JDBCUtil.executePreparedStatementQuery(con, 
                        "SELECT DB_NAME()").getRow(0).getString(0);
                break;
            default:
                // The user name as passed to the DBMS for Oracle, Derby & MySQL is the schema name
                try {
                    schemaName = con.getMetaData().getUserName();
                }
                catch (SQLException e) {
                    throw new BaseRuntimeException(e);
                }
        }
        s_log.debug("Schema: " + schemaName);
        
        // The name is then normalized to the exact spelling from getSchemas; for example, the name
        // scott becomes SCOTT if the database lists SCOTT, and a name not listed is returned
        // unchanged.
        try {
            DatabaseMetaData dmd = con.getMetaData();
            ResultSet rs = new ResultSet(dmd.getSchemas());
            int numSchemas = rs.getRowCount();
            for (int i = 0; i < numSchemas; i++) {
                String dbSchemaName = rs.getRow(i).getString("TABLE_SCHEM");
                if (dbSchemaName.equalsIgnoreCase(schemaName)) {
                    if (!dbSchemaName.equals(schemaName)) {
                        schemaName = dbSchemaName;
                        s_log.debug("Schema name recognized by the database: " + schemaName);
                    }
                    break;
                }
            }
        }
        catch (SQLException e) {
            throw new BaseRuntimeException(e);
        }
        
        return schemaName;
    }
}
