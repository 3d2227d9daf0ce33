/*
 * Dialog details that name a group, report whether it is new, and build using the group map.
 */
package com.ibm.tenx.workbench.dridoc.details;

import java.util.HashMap;

public interface DetailsWithExtraInput extends DetailsWithDialog {

	public String getGroupName();

	public boolean getIsNewGroup();
	
	public void constructComponent(HashMap<String, Object> buttonGroups);

}
