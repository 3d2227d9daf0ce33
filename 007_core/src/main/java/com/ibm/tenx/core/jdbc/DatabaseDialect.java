package com.ibm.tenx.core.jdbc;

/**
 * The kinds of database the platform generates SQL for. NOSQL stands for "no relational database"
 * (e.g. when no connection can be had).
 */
public enum DatabaseDialect {
    DB2,
    DERBY,
    MYSQL,
    NOSQL,
    ORACLE,
    SQLSERVER
}
