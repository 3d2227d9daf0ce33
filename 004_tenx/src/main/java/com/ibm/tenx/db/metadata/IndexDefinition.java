/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.ibm.tenx.db.metadata;

public class IndexDefinition {
}
