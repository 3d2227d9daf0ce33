/*
 * Declares what a database-type check class must offer so DatabaseScanner can load it by
 * reflection: receive the manager and parent scanner, report properties and progress, run checks
 * with a timeout, and return results and tool errors.
 */
package com.ibm.si.healthcheck.scanner.database;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface DatabaseInterface {
	public ArrayList<Health> executeChecks(String timeOut);
	public void setHealthCheckManager(HealthCheckManager healthCheckManager);
	public HashMap<String, String> getProps();
	public void updateProgress(String msg);
	public List<Health> toolErrors();
	public void setParent(DatabaseScanner dbScanner);
}
