package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.action.Action;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Supplies additional code generation actions for one or more entity
 * definitions.
 */
public interface HasCodeGenerationActions extends Serializable {

	/**
	 * Returns the extra actions for generating code from one entity definition, given the base and
	 * output directories.
	 */
	public List<Action> getCodeGenerationActions(File baseDir, File outputDir, EntityDefinition entityDefn);

	/**
	 * Same as the single-entity form, but covers a whole list of entity definitions at once.
	 */
	public List<Action> getCodeGenerationActions(File baseDir, File outputDir, List<EntityDefinition> entityDefns);

}
