/*
 * Stand-in for the integration server's utility class (host API).
 */
package com.sterlingcommerce.woodstock.util;

import java.io.File;

public class Util {

	/** The path with a trailing file separator (null stays null). */
	public static String ensureDirectoryPath(String p) {
		if (p == null || p.endsWith("/") || p.endsWith(File.separator)) {
			return p;
		}
		return p + File.separator;
	}
}
