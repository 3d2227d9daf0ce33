package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;

/**
 * A class that represents a script. The script can be provided either as a string or a URL.
 */
public class Script implements ComponentProperty {
	/**
	 * Only one of the two fields is set, depending on which factory method made the instance.
	 */
	private String _url;
	private String _script;

	private Script() {
	}

	private Script(String script, String url) {
		_script = script;
		_url = url;
	}

	/**
	 * Specifies the script to execute as a string
	 * 
	 * @param script
	 *            The script
	 * @return The Script instance
	 */
	public static Script fromString(String script) {
		return new Script(script, null);
	}

	/**
	 * Specifies the script to execute as a URL
	 * 
	 * @param url
	 *            The URL
	 * @return The Script instance
	 */
	public static Script fromURL(String url) {
		return new Script(null, url);
	}

	/**
	 * Returns the URL
	 * 
	 * @return The URL
	 */
	public String getURL() {
		return _url;
	}

	/**
	 * Returns the script as a string
	 * 
	 * @return The script
	 */
	public String getScript() {
		return _script;
	}

	/**
	 * The inline script takes priority. An instance from fromURL sends only "url", and that URL
	 * can be null.
	 */
	@Override
	public Value toValue() {
		HashMap<String, Value> map = new HashMap<String, Value>();
		if (_script != null) {
			map.put("script", new StringValue(_script));
		} else {
			map.put("url", new StringValue(_url));
		}
		return new HashMapValue(map);
	}
}
