package com.ibm.si.healthcheck.ui.results.tabs;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.planning.PathChooser;
import com.ibm.si.healthcheck.planning.PathNode;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab to display solutions to resolve the issues that are found, if they are
 * found.
 *
 */
public class PlanTab extends Tab {

	private static final String PLAN = HealthCheckManager.getString("UI_PLAN","Plan");

	private List<Health> reports;

	public PlanTab(List<Health> reports) {
		super(PLAN);
		this.setStateful(true);
		this.reports = reports;
	}

	@Override
	protected Component createContent() {
		// This always returns null, so the tab has no content of its own.
		return null;
	}


	/**
	 * Returns the chosen path's reports in path order, then the chosen node's own report last,
	 * if it is not null.
	 * Returns null when there are no reports or no path is chosen.
	 */
	private List<Health> getSuggestion() {
		if(reports == null)
			return null;
		PathChooser pc = new PathChooser(reports);
		if(pc == null)
			return null;
		PathNode pn = pc.choose();
		if(pn == null)
			return null;
		List<Health> path = new ArrayList<Health>();
		for(PathNode p: pn.getPath())
		{
			// Path nodes that carry no report are skipped.
			if(p.getReport() == null)
				continue;
			path.add(p.getReport());
		}
		if(pn.getReport() != null)
			path.add(pn.getReport());
		return path;
	}
}
