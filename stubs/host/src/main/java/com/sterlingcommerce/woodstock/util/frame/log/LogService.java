/*
 * Stand-in for the integration server's log service (host API): one Logger per name, each
 * writing to <LOG_DIR>/<name>.log, LOG_DIR being the si_config property.
 */
package com.sterlingcommerce.woodstock.util.frame.log;

import java.util.HashMap;
import java.util.Map;

public class LogService {

	private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

	public static synchronized Logger getLogger(String name) {
		Logger l = loggers.get(name);
		if (l == null) {
			l = new Logger(name);
			loggers.put(name, l);
		}
		return l;
	}
}
