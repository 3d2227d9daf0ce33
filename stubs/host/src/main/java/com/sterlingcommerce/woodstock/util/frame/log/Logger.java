/*
 * Stand-in for the integration server's logger (host API). Lines go to <LOG_DIR>/<name>.log
 * (LOG_DIR from the si_config group); debug lines only when the group's "<name>.debug" or the
 * system property host.log.debug is true. Without a LOG_DIR, errors go to standard error.
 */
package com.sterlingcommerce.woodstock.util.frame.log;

import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	private final String name;
	private final boolean debug;

	Logger(String name) {
		this.name = name;
		this.debug = Boolean.getBoolean("host.log.debug")
				|| Boolean.parseBoolean(Manager.getStringProperty("si_config", name + ".debug", "false"));
	}

	public void log(String s) {
		write("INFO", s);
	}

	public void logDebug(String s) {
		if (debug) {
			write("DEBUG", s);
		}
	}

	public void logError(String s) {
		write("ERROR", s);
	}

	private synchronized void write(String level, String s) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " [" + name + "] " + s;
		String dir = Manager.getProperty("si_config", "LOG_DIR");
		if (dir != null) {
			File d = new File(dir);
			d.mkdirs();
			try {
				PrintWriter w = new PrintWriter(new FileWriter(new File(d, name + ".log"), true));
				try {
					w.println(line);
				} finally {
					w.close();
				}
				return;
			} catch (IOException e) {
				// fall through to standard error
			}
		}
		if (!"DEBUG".equals(level) && !"INFO".equals(level)) {
			System.err.println(line);
		}
	}
}
