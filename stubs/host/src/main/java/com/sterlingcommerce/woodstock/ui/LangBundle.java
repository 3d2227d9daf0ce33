/*
 * Stand-in for the integration server's language bundles (host API): a bundle per language code,
 * holding the texts of the properties files added for it (a file missing from the host is
 * looked up by name on the class path). Like the server at its start, it sets up a bundle for each
 * locale of the ui group (locales, propertiesPath, langDir) holding the health check's language file
 * HealthCheck_<code>.properties, so a web UI run has its texts too.
 */
package com.sterlingcommerce.woodstock.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import com.sterlingcommerce.woodstock.util.frame.Manager;

public class LangBundle {

	private static final Map<String, LangBundle> bundles = new HashMap<String, LangBundle>();

	static {
		Properties ui = Manager.getProperties("ui");
		for (String locale : Bundle.getAsStringArray(ui.getProperty("locales"), new String[] { "English=en" }, true)) {
			int pos = locale.indexOf('=');
			String code = locale.substring(pos + 1);
			Vector<String> files = new Vector<String>();
			files.add("HealthCheck_" + code + ".properties");
			File dir = new File(new File(ui.getProperty("propertiesPath", "."), ui.getProperty("langDir", "lang")), code);
			addBundle(pos < 0 ? locale : locale.substring(0, pos), code, dir.getPath(), files);
		}
	}

	private final String name;
	private final Properties texts = new Properties();

	private LangBundle(String name) {
		this.name = name;
	}

	/** The bundle for the code, or null when none was added. */
	public static synchronized LangBundle getBundle(String code) {
		return bundles.get(code);
	}

	/** Adds the files (paths, or names inside dir) to the bundle of the code; unreadable files are skipped. */
	public static synchronized void addBundle(String name, String code, String dir, Vector<String> files) {
		LangBundle b = bundles.get(code);
		if (b == null) {
			b = new LangBundle(name);
			bundles.put(code, b);
		}
		for (String f : files) {
			File file = new File(f);
			if (!file.isFile() && dir != null) {
				file = new File(dir, f);
			}
			try {
				// A language file the product did not copy into the host is read from its jar
				InputStream in = file.isFile() ? new FileInputStream(file) : LangBundle.class.getResourceAsStream("/" + file.getName());
				if (in == null) {
					continue;
				}
				try {
					b.texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// a missing language file leaves the defaults in use
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getText(String key) {
		return texts.getProperty(key);
	}
}
