/*
 * Stand-in for the integration server's UI resource helper (host API).
 */
package com.sterlingcommerce.woodstock.ui;

import java.util.ArrayList;
import java.util.List;

public class Bundle {

	/** A comma-separated value as an array (entries trimmed, empty ones dropped when b); def for null or empty. */
	public static String[] getAsStringArray(String v, String[] def, boolean b) {
		if (v == null || v.trim().length() == 0) {
			return def;
		}
		List<String> out = new ArrayList<String>();
		for (String s : v.split(",")) {
			if (!b || s.trim().length() > 0) {
				out.add(b ? s.trim() : s);
			}
		}
		return out.toArray(new String[out.size()]);
	}
}
