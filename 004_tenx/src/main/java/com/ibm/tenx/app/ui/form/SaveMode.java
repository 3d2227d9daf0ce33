/*
 * Names two save modes: committing the work or only applying the changes.
 */
package com.ibm.tenx.app.ui.form;

public enum SaveMode {
	COMMIT_WORK, JUST_APPLY_CHANGES;
}
