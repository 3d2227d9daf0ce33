/*
 * Stand-in for the integration server's business process definition (host API). Definitions
 * are rows of WFD in the host database: WFD_ID, WFD_VERSION, NAME, STATUS (1 = activated),
 * PERSISTENCE_LEVEL and the BPML text. The default version of a definition is its highest one.
 */
package com.sterlingcommerce.woodstock.workflow;

import com.sterlingcommerce.woodstock.util.frame.jdbc.HostDB;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WorkFlowDef {

	private static final String COLUMNS = "SELECT WFD_ID, WFD_VERSION, NAME, STATUS, BPML FROM WFD ";

	private final int id;
	private final int version;
	private String name;
	private String xml;
	private boolean activated;

	private WorkFlowDef(Hashtable<String, Object> row) {
		id = ((Number) row.get("WFD_ID")).intValue();
		version = ((Number) row.get("WFD_VERSION")).intValue();
		set(row);
	}

	private void set(Hashtable<String, Object> row) {
		name = (String) row.get("NAME");
		xml = (String) row.get("BPML");
		activated = ((Number) row.get("STATUS")).intValue() == 1;
	}

	/** The default version of every definition, by name. */
	public static Vector<WorkFlowDef> listWorkFlowDefs() throws SQLException {
		Vector<WorkFlowDef> v = new Vector<WorkFlowDef>();
		for (Hashtable<String, Object> row : HostDB.query(COLUMNS
				+ "W WHERE WFD_VERSION = (SELECT MAX(WFD_VERSION) FROM WFD D WHERE D.WFD_ID = W.WFD_ID) ORDER BY NAME")) {
			v.add(new WorkFlowDef(row));
		}
		return v;
	}

	/** The default version, or null. */
	public static WorkFlowDef get(int id) throws SQLException {
		List<Hashtable<String, Object>> rows = HostDB.query(COLUMNS + "WHERE WFD_ID = ? ORDER BY WFD_VERSION DESC", id);
		return rows.isEmpty() ? null : new WorkFlowDef(rows.get(0));
	}

	/** The given version, or null. */
	public static WorkFlowDef get(int id, int version) throws SQLException {
		List<Hashtable<String, Object>> rows = HostDB.query(COLUMNS + "WHERE WFD_ID = ? AND WFD_VERSION = ?", id, version);
		return rows.isEmpty() ? null : new WorkFlowDef(rows.get(0));
	}

	/** The id of the definition with this name, or -1. */
	public static int getIDForName(String n) throws SQLException {
		List<Hashtable<String, Object>> rows = HostDB.query("SELECT DISTINCT WFD_ID FROM WFD WHERE NAME = ?", n);
		return rows.isEmpty() ? -1 : ((Number) rows.get(0).get("WFD_ID")).intValue();
	}

	/** The name of the definition, or null. */
	public static String getNameForID(int id) throws SQLException {
		WorkFlowDef w = get(id);
		return w == null ? null : w.getName();
	}

	public String getName() {
		return name;
	}

	public String getXML() {
		return xml;
	}

	public boolean isActivated() {
		return activated;
	}

	/** Reads this version again from the database. */
	public void load() throws SQLException, InvalidWorkFlowDefException {
		List<Hashtable<String, Object>> rows = HostDB.query(COLUMNS + "WHERE WFD_ID = ? AND WFD_VERSION = ?", id, version);
		if (rows.isEmpty()) {
			throw new InvalidWorkFlowDefException("No version " + version + " of business process " + name);
		}
		set(rows.get(0));
	}

	public int getPersistenceLevelFromTable() throws SQLException {
		List<Hashtable<String, Object>> rows = HostDB.query("SELECT PERSISTENCE_LEVEL FROM WFD WHERE WFD_ID = ? AND WFD_VERSION = ?", id, version);
		if (rows.isEmpty()) {
			throw new SQLException("No version " + version + " of business process " + name);
		}
		return ((Number) rows.get(0).get("PERSISTENCE_LEVEL")).intValue();
	}

	/**
	 * Checks the BPML and returns its validation messages, each "ValidationVisitorError: ...":
	 * text that is not XML, an operation without a participant, and an input or output (the
	 * messages passed to and from a service or child process) without a message name.
	 */
	public Enumeration compile() throws Exception {
		Vector<String> errors = new Vector<String>();
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "" : xml)));
		} catch (Exception e) {
			errors.add("ValidationVisitorError: " + name + " is not well-formed BPML: " + e.getMessage());
			return errors.elements();
		}
		NodeList ops = doc.getElementsByTagName("operation");
		for (int i = 0; i < ops.getLength(); i++) {
			Element op = (Element) ops.item(i);
			if (op.getElementsByTagName("participant").getLength() == 0) {
				errors.add("ValidationVisitorError: operation " + op.getAttribute("name") + " has no participant");
			}
			for (String tag : new String[] { "input", "output" }) {
				NodeList msgs = op.getElementsByTagName(tag);
				for (int j = 0; j < msgs.getLength(); j++) {
					if (((Element) msgs.item(j)).getAttribute("message").length() == 0) {
						errors.add("ValidationVisitorError: " + tag + " of operation " + op.getAttribute("name") + " has no message");
					}
				}
			}
		}
		return errors.elements();
	}
}
