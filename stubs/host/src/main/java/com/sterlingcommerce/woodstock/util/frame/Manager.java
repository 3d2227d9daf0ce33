/*
 * Stand-in for the integration server's property manager (host API, not rebuilt here).
 * Property groups are read from <group>.properties: first the copy shipped on the class path
 * (a product's own settings, e.g. healthCheck.properties in the health-check jar), then the file
 * of the same name in the host config folder, whose entries win. The folder is named by the
 * system property "host.config.dir" (or the environment variable HOST_CONFIG_DIR).
 * Values may use ${name}, replaced by the Java system property of that name.
 */
package com.sterlingcommerce.woodstock.util.frame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Manager {

	private static final Map<String, Properties> groups = new HashMap<String, Properties>();
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
	/** The host-wide groups that make up the global namespace of getProperties(). */
	private static final String[] GLOBAL_GROUPS = { "si_config", "noapp", "jdbcService" };

	public static File getConfigDir() {
		String dir = System.getProperty("host.config.dir");
		if (dir == null) {
			dir = System.getenv("HOST_CONFIG_DIR");
		}
		return dir == null ? null : new File(dir);
	}

	private static synchronized Properties group(String name) {
		Properties p = groups.get(name);
		if (p == null) {
			p = new Properties();
			InputStream in = Manager.class.getResourceAsStream("/" + name + ".properties");
			try {
				if (in != null) {
					p.load(in);
					in.close();
				}
				File dir = getConfigDir();
				File f = dir == null ? null : new File(dir, name + ".properties");
				if (f != null && f.isFile()) {
					in = new FileInputStream(f);
					try {
						p.load(in);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				System.err.println("Manager: cannot read property group " + name + ": " + e);
			}
			for (String key : p.stringPropertyNames()) {
				p.setProperty(key, expand(p.getProperty(key)));
			}
			groups.put(name, p);
		}
		return p;
	}

	private static String expand(String value) {
		Matcher m = PLACEHOLDER.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = System.getProperty(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String getProperty(String group, String name) {
		return group(group).getProperty(name);
	}

	public static String getStringProperty(String group, String name, String def) {
		return group(group).getProperty(name, def);
	}

	public static int getIntProperty(String group, String name, int def) {
		String v = getProperty(group, name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The global namespace: a merged copy of the host-wide groups (si_config, noapp, jdbcService). */
	public static Properties getProperties() {
		Properties all = new Properties();
		for (String g : GLOBAL_GROUPS) {
			all.putAll(group(g));
		}
		return all;
	}

	/** The live group; an unknown group is empty. */
	public static Properties getProperties(String group) {
		return group(group);
	}

	public static void setProperty(String group, String name, String value) {
		group(group).setProperty(name, value);
	}
}
