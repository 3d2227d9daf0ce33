/*
 * A lookup of possibly reserved SQL words, used to check names before they are used as
 * identifiers. The word list is built once when the class is initialised. includes is the only
 * entry point; it normalises the name and asks the set. A true answer only flags a name as
 * possibly reserved; it does not say which database reserves it. The class is final with a private
 * constructor, so it is neither extended nor instantiated.
 */
package com.ibm.tenx.db;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * SQL words that should not be used as table, column or sequence names: the reserved words of
 * standard SQL plus the common reserved words of the supported dialects (DB2, Derby, MySQL, SQL
 * Server and Oracle). A name on the list is only possibly a problem, since not every database
 * reserves every word.
 */
public final class ReservedWords {

  /**
   * Every entry is an upper-case single word, some with underscores, so a name must be upper-cased
   * to match, and a name containing a space, such as ORDER BY, never matches. The set is filled
   * only here and only read afterwards, so concurrent calls to includes share it without locking.
   */
  private static final Set<String> s_words = new HashSet<String>(Arrays.asList(
      "ABSOLUTE", "ACCESS", "ACTION", "ADD", "ALL", "ALLOCATE", "ALTER", "AND", "ANY", "ARE",
      "ARRAY", "AS", "ASC", "ASENSITIVE", "ASSERTION", "ASYMMETRIC", "AT", "ATOMIC",
      "AUTHORIZATION", "AUTO_INCREMENT", "AVG", "BACKUP", "BEFORE", "BEGIN", "BETWEEN", "BIGINT",
      "BINARY", "BIT", "BLOB", "BOOLEAN", "BOTH", "BREAK", "BROWSE", "BULK", "BY", "CALL",
      "CALLED", "CASCADE", "CASCADED", "CASE", "CAST", "CATALOG", "CHAR", "CHARACTER", "CHECK",
      "CHECKPOINT", "CLOB", "CLOSE", "CLUSTER", "CLUSTERED", "COALESCE", "COLLATE", "COLLATION",
      "COLUMN", "COMMENT", "COMMIT", "COMPRESS", "COMPUTE", "CONDITION", "CONNECT", "CONNECTION",
      "CONSTRAINT", "CONSTRAINTS", "CONTAINS", "CONTINUE", "CONVERT", "CORRESPONDING", "COUNT",
      "CREATE", "CROSS", "CUBE", "CURRENT", "CURRENT_DATE", "CURRENT_ROLE", "CURRENT_TIME",
      "CURRENT_TIMESTAMP", "CURRENT_USER", "CURSOR", "CYCLE", "DATABASE", "DATABASES", "DATE",
      "DAY", "DBCC", "DEALLOCATE", "DEC", "DECIMAL", "DECLARE", "DEFAULT", "DEFERRABLE",
      "DEFERRED", "DELAYED", "DELETE", "DENY", "DEREF", "DESC", "DESCRIBE", "DESCRIPTOR",
      "DETERMINISTIC", "DIAGNOSTICS", "DISCONNECT", "DISK", "DISTINCT", "DISTRIBUTED", "DO",
      "DOUBLE", "DROP", "DUMP", "DYNAMIC", "EACH", "ELEMENT", "ELSE", "ELSEIF", "END", "ERRLVL",
      "ESCAPE", "EXCEPT", "EXCEPTION", "EXCLUSIVE", "EXEC", "EXECUTE", "EXISTS", "EXIT",
      "EXPLAIN", "EXTERNAL", "EXTRACT", "FALSE", "FETCH", "FILE", "FILLFACTOR", "FILTER",
      "FIRST", "FLOAT", "FOR", "FORCE", "FOREIGN", "FOUND", "FREE", "FREETEXT", "FROM", "FULL",
      "FULLTEXT", "FUNCTION", "GET", "GLOBAL", "GO", "GOTO", "GRANT", "GROUP", "GROUPING",
      "HANDLER", "HAVING", "HOLD", "HOLDLOCK", "HOUR", "IDENTIFIED", "IDENTITY",
      "IDENTITY_INSERT", "IF", "IGNORE", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INDICATOR",
      "INITIAL", "INITIALLY", "INNER", "INOUT", "INPUT", "INSENSITIVE", "INSERT", "INT",
      "INTEGER", "INTERSECT", "INTERVAL", "INTO", "IS", "ISOLATION", "ITERATE", "JOIN", "KEY",
      "KEYS", "KILL", "LANGUAGE", "LARGE", "LAST", "LATERAL", "LEADING", "LEAVE", "LEFT",
      "LEVEL", "LIKE", "LIMIT", "LINENO", "LOAD", "LOCAL", "LOCALTIME", "LOCALTIMESTAMP",
      "LOCK", "LONG", "LOOP", "LOWER", "MATCH", "MAX", "MAXEXTENTS", "MERGE", "METHOD", "MIN",
      "MINUS", "MINUTE", "MOD", "MODE", "MODIFIES", "MODIFY", "MODULE", "MONTH", "NAMES",
      "NATIONAL", "NATURAL", "NCHAR", "NCLOB", "NEW", "NEXT", "NO", "NOAUDIT", "NOCHECK",
      "NOCOMPRESS", "NONCLUSTERED", "NONE", "NOT", "NOWAIT", "NULL", "NULLIF", "NUMBER",
      "NUMERIC", "OCTET_LENGTH", "OF", "OFF", "OFFLINE", "OFFSET", "OFFSETS", "OLD", "ON",
      "ONLINE", "ONLY", "OPEN", "OPENDATASOURCE", "OPENQUERY", "OPENROWSET", "OPENXML",
      "OPTIMIZE", "OPTION", "OR", "ORDER", "OUT", "OUTER", "OUTPUT", "OVER", "OVERLAPS",
      "PAD", "PARAMETER", "PARTIAL", "PARTITION", "PCTFREE", "PERCENT", "PLAN", "POSITION",
      "PRECISION", "PREPARE", "PRESERVE", "PRIMARY", "PRINT", "PRIOR", "PRIVILEGES", "PROC",
      "PROCEDURE", "PUBLIC", "RAISERROR", "RANGE", "RAW", "READ", "READS", "READTEXT", "REAL",
      "RECONFIGURE", "RECURSIVE", "REF", "REFERENCES", "REFERENCING", "RELATIVE", "RELEASE",
      "RENAME", "REPEAT", "REPLACE", "REPLICATION", "REQUIRE", "RESOURCE", "RESTORE",
      "RESTRICT", "RESULT", "RETURN", "RETURNS", "REVOKE", "RIGHT", "ROLE", "ROLLBACK",
      "ROLLUP", "ROUTINE", "ROW", "ROWCOUNT", "ROWGUIDCOL", "ROWID", "ROWNUM", "ROWS", "RTRIM",
      "RULE", "SAVE", "SAVEPOINT", "SCHEMA", "SCOPE", "SCROLL", "SEARCH", "SECOND", "SECTION",
      "SELECT", "SENSITIVE", "SEQUENCE", "SESSION", "SESSION_USER", "SET", "SETUSER", "SHARE",
      "SHOW", "SHUTDOWN", "SIGNAL", "SIMILAR", "SIZE", "SMALLINT", "SOME", "SPACE", "SPECIFIC",
      "SQL", "SQLCODE", "SQLERROR", "SQLEXCEPTION", "SQLSTATE", "SQLWARNING", "START", "STATIC",
      "STATISTICS", "SUBSTRING", "SUCCESSFUL", "SUM", "SYMMETRIC", "SYNONYM", "SYSDATE",
      "SYSTEM", "SYSTEM_USER", "TABLE", "TABLESAMPLE", "TEMPORARY", "TEXTSIZE", "THEN", "TIME",
      "TIMESTAMP", "TIMEZONE_HOUR", "TIMEZONE_MINUTE", "TO", "TOP", "TRAILING", "TRAN",
      "TRANSACTION", "TRANSLATE", "TRANSLATION", "TREAT", "TRIGGER", "TRIM", "TRUE", "TRUNCATE",
      "TSEQUAL", "UID", "UNDO", "UNION", "UNIQUE", "UNKNOWN", "UNNEST", "UNTIL", "UPDATE",
      "UPDATETEXT", "UPPER", "USAGE", "USE", "USER", "USING", "VALIDATE", "VALUE", "VALUES",
      "VARCHAR", "VARCHAR2", "VARYING", "VIEW", "WAITFOR", "WHEN", "WHENEVER", "WHERE",
      "WHILE", "WINDOW", "WITH", "WITHIN", "WITHOUT", "WORK", "WRITE", "WRITETEXT", "XML",
      "YEAR", "ZONE"));

  /**
   * Private so the class is used only through its static method.
   */
  private ReservedWords() {
  }

  /**
   * @param word a name, in any case
   * @return true if the name is possibly a reserved word in one of the supported databases
   */
  public static boolean includes(String word) {
    // A null name is never reported as reserved.
    if (word == null) {
      return false;
    }
    // Surrounding whitespace is removed, then the name is upper-cased with the English locale so
    // the result does not depend on the default locale, for example the Turkish dotless i.
    // Example: " current_date " becomes CURRENT_DATE and returns true, while "customer" becomes
    // CUSTOMER and returns false.
    return s_words.contains(word.trim().toUpperCase(Locale.ENGLISH));
  }
}
