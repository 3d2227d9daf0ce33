/*
 * Name-to-class registry for Table components, with no added behaviour.
 */
package com.ibm.tenx.ui.registry;

import com.ibm.tenx.ui.table.Table;

public class TableRegistry extends ComponentRegistry<Table>
{
}
