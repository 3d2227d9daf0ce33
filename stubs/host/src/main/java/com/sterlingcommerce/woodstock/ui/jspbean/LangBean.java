/*
 * Stand-in for the integration server's language bean (host API): texts of the chosen bundle;
 * a key without text (or with no bundle) gives the key itself.
 */
package com.sterlingcommerce.woodstock.ui.jspbean;

import com.sterlingcommerce.woodstock.ui.LangBundle;

public class LangBean {

	private LangBundle lang;

	public void setLang(LangBundle b) {
		lang = b;
	}

	public String getValue(String k) {
		String v = lang == null ? null : lang.getText(k);
		return v == null ? k : v;
	}
}
