/*
 * Contract for a scan: run Execute, read progress strings from a blocking queue, then collect the
 * results, tool errors and properties.
 */
package com.ibm.si.healthcheck;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;

public interface ScanInterface {

	void Execute();

    BlockingQueue<String> Progress();

    List<Health> Results();

	List<Health> toolErrors();

	String TestName();

	Properties retrieveProperties();

	void setUserInfo( boolean userInfo );

	void setHealthCheckManager( HealthCheckManager HCM );
}
