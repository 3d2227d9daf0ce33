package com.ibm.si.healthcheck.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.si.healthcheck.ui.property.CreateDialog;
import com.ibm.si.healthcheck.ui.property.PropertyTable;
import com.ibm.si.healthcheck.ui.results.HealthResultsTable;
import com.ibm.si.healthcheck.ui.results.ResultsModule;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.ModuleTabPanel;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.table.InternalTable;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Window;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web UI as the browser reaches it: Serv mapped as in web.xml (/healthcheck/app/*) in Jetty,
 * logins posted by the login page, the page fetched and its Run button clicked through the JSON
 * protocol of the browser client, against a copy of the sample host (stubs/host/sample).
 */
public class WebUiTest {

	/**
	 * Shared by every test in the class; started once in start and stopped once in stop.
	 */
	private static Server s_server;
	private static String s_base;

	@BeforeClass
	public static void start() throws Exception {
		// The sample.host system property overrides the default, which is relative to the module's
		// working directory.
		Path sample = new File(System.getProperty("sample.host", "../stubs/host/sample")).toPath();
		// Runs work on a copy, so anything the server writes leaves the checked-in sample
		// untouched.
		Path home = Files.createTempDirectory("sample-host");
		// Files.walk visits a directory before its contents, so each target directory exists
		// before files are copied into it; try-with-resources closes the walk.
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// The root relativizes to an empty path and resolves to home itself, which
				// createDirectories accepts because it already exists.
				Path to = home.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// These are set before the server starts; the passphrase matches the one SampleHost.run
		// passes by default.
		System.setProperty("host.home", home.toString());
		System.setProperty("host.config.dir", home.resolve("properties").toString());
		System.setProperty("host.passphrase", "sample");

		s_server = new Server();
		// No port is set, so the connector binds a free port, which getLocalPort reports after
		// start.
		ServerConnector connector = new ServerConnector(s_server);
		connector.setHost("localhost");
		s_server.addConnector(connector);
		// SESSIONS turns on HTTP sessions, which carry the login from one request to the next
		// through the session cookie.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/healthcheck");
		context.addServlet(Serv.class, "/app/*");
		s_server.setHandler(context);
		s_server.start();
		s_base = "http://localhost:" + connector.getLocalPort() + "/healthcheck/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		s_server.stop();
	}

	/** Each test is a browser of its own. */
	@Before
	public void newBrowser() {
		// HttpURLConnection uses the default cookie handler, so a new CookieManager drops the
		// previous test's session cookie and each test starts logged out.
		CookieHandler.setDefault(new CookieManager());
	}

	/** Posts the login form; returns where the servlet sends the browser next. */
	private static String login(String username, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(s_base).openConnection();
		// Without this the 302 would be followed, and the Location header that tells success from
		// failure would be lost.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(("_username=" + URLEncoder.encode(username, "UTF-8") + "&_password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		os.close();
		// Success and failure both answer 302; only the Location differs, so callers check it for
		// login.jsp.
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/**
	 * Sends one RPC call to /svc with the given action and returns the reply body as text, failing
	 * the test on any status other than 200.
	 */
	private static String post(String action, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(s_base + "/svc?action=" + action).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/x-10x-rpc; charset=UTF-8");
		// The CSRF protection header the browser client sends with each call.
		c.setRequestProperty(HttpHeader.X_CSRF_PROTECTION.getName(), "1");
		OutputStream os = c.getOutputStream();
		os.write(json.getBytes("UTF-8"));
		os.close();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		// Decompresses the reply only when the server says it is gzipped.
		if ("gzip".equals(c.getContentEncoding())) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Fetches the page as the browser client does after the login, and finds it in the session. */
	private static App getPage() throws Exception {
		// Describes the browser's screen and time zone as the client does; the url is the servlet
		// root the login redirected to.
		String page = post("getPage", "{\"url\":\"" + s_base + "\",\"screenWidth\":1280,\"screenHeight\":800,"
				+ "\"clientWidth\":1200,\"clientHeight\":700,\"timezoneOffset\":0,\"dstOffset\":0,\"dstInEffect\":false,"
				+ "\"dayOfYearDstBegins\":0,\"dayOfYearDstEnds\":0,\"engine\":\"NATIVE\",\"parameters\":{}}");
		String start = page.substring(0, Math.min(page.length(), 400));
		// Group 1 is the component id of the PAGE entry in the reply, which is the page's id in
		// the session.
		Matcher id = Pattern.compile("\"cid\":\"([^\"]+)\",\"type\":\"PAGE\"").matcher(page);
		assertTrue(start, id.find());
		App app = null;
		// Only works because the server runs in this JVM; if several pages matched, the last one
		// found would be kept.
		for (Session session : Session.getSessions()) {
			for (Page p : session.getPages()) {
				if (p instanceof App && p.getId().equals(id.group(1))) {
					app = (App) p;
				}
			}
		}
		assertNotNull(start, app);
		return app;
	}

	private static String click(Page page, Button button) throws Exception {
		// Carries the page's id and current serial number and no client updates; a null button
		// fails here with a NullPointerException.
		return post("fireEvent", "{\"page-id\":\"" + page.getId() + "\",\"serial-number\":" + page.getSerialNumber()
				+ ",\"client-updates\":[],\"event\":{\"cid\":\"" + button.getId() + "\",\"type\":\"ACTION_PERFORMED\"}}");
	}

	/** The button whose text starts with the given text. */
	private static Button button(Component root, String text) {
		// The first match in the order getComponents(true) returns wins, so a shorter prefix such
		// as "Run" can match any later button that also starts with it.
		for (Component c : root.getComponents(true)) {
			if (c instanceof Button && ((Button) c).getText() != null && ((Button) c).getText().startsWith(text)) {
				return (Button) c;
			}
		}
		return null;
	}

	@Test
	public void wrongPasswordIsRefusedWithTheLoginError() throws Exception {
		// A wrong password and an unknown user get the same redirect, so the reply does not reveal
		// which was wrong.
		String next = login("admin", "wrong");
		assertTrue(next, next.contains("login.jsp") && next.contains("error=true"));
		next = login("nobody", "password");
		assertTrue(next, next.contains("login.jsp") && next.contains("error=true"));
	}

	@Test
	public void hostUserLogsInAndOnlyTheSuperUserIsAdministrator() throws Exception {
		String next = login("operator", "password");
		assertFalse(next, next.contains("login.jsp"));
		App app = getPage();
		assertEquals("operator", app.getUser().getId());
		assertFalse(app.getUser().isSystemAdministrator());
		assertNotNull(button(app, "Run"));
		// the properties tree: one root row holding the scanners of the host's properties
		PropertyTable tree = null;
		for (Component c : app.getComponents(true)) {
			if (c instanceof PropertyTable) {
				tree = (PropertyTable) c;
			}
		}
		// If no PropertyTable was found, tree is null and this throws instead of failing the
		// assertion.
		assertEquals(1, ((InternalTable) tree.getInternalTable()).fetch().getTotalRows());
		assertTrue(tree.getRoot().getChildren().size() > 5);
	}

	@Test
	public void addPropertyWithEmptyFieldsShowsTheRequiredFieldsAndStaysOpen() throws Exception {
		assertFalse(login("admin", "password").contains("login.jsp"));
		App app = getPage();
		// Selects the root row of each property table before the Add Property click.
		for (Component c : app.getComponents(true)) {
			if (c instanceof PropertyTable) {
				((PropertyTable) c).setSelectedKey(((PropertyTable) c).getRoot().getID());
			}
		}
		click(app, button(app, "Add Property"));
		// Takes the first open window to be the dialog the click opened.
		Window create = app.getOpenWindows().get(0);
		assertTrue(create instanceof CreateDialog);
		// OK is clicked with every field left empty.
		String reply = click(app, button(create, "OK"));
		// the required-field message, not a system error, over the dialog that stays open
		assertTrue(reply.substring(0, Math.min(reply.length(), 400)), reply.contains("The following fields are required"));
		assertTrue(app.getOpenWindows().contains(create));
	}

	@Test
	public void runOfTheChecksReachesTheResultsModule() throws Exception {
		assertFalse(login("admin", "password").contains("login.jsp"));
		App app = getPage();
		assertTrue(app.getUser().isSystemAdministrator());
		// Before the run there must be no results module, so the one found later comes from this
		// run.
		for (Module m : app.getModules()) {
			assertFalse(m instanceof ResultsModule);
		}

		// A snapshot of the threads alive now, so that only threads started by the run are counted
		// afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		click(app, button(app, "Run"));

		// the run dialog ends with "View Summary" once the results have gone to the results module
		Button summary = null;
		// Polls for up to 240 × 500 ms = 120 s.
		for (int i = 0; i < 240 && summary == null; i++) {
			Thread.sleep(500);
			// Reads the component tree while holding the page's monitor.
			synchronized (app) {
				summary = button(app, "View Summary");
			}
		}
		assertNotNull("the run did not end", summary);
		click(app, summary);
		// the run's thread pools are shut down once their tests have been waited on
		List<String> pools = null;
		// Up to 20 × 250 ms = 5 s; pools starts as null to force the first pass, and the loop
		// stops as soon as no new pool threads remain.
		for (int i = 0; i < 20 && (pools == null || !pools.isEmpty()); i++) {
			Thread.sleep(250);
			pools = new ArrayList<String>();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Names in the form the default thread factory of java.util.concurrent.Executors
				// gives, such as pool-3-thread-1, limited to threads created after the snapshot.
				if (!before.contains(t) && t.getName().matches("pool-\\d+-thread-\\d+")) {
					pools.add(t.getName());
				}
			}
		}
		assertTrue(pools.toString(), pools.isEmpty());

		ResultsModule results = null;
		for (Module m : app.getModules()) {
			if (m instanceof ResultsModule) {
				results = (ResultsModule) m;
			}
		}
		assertNotNull(results);
		assertTrue(app.getOpenWindows().isEmpty());
		// "All" and one tab per scanner that reported
		List<String> tabs = new ArrayList<String>();
		// Tab titles in display order, so index 0 is the first tab.
		for (HasContent tab : ((ModuleTabPanel) results.getContent()).getTabs()) {
			tabs.add(tab.getTitle());
		}
		assertEquals("All", tabs.get(0));
		assertTrue(tabs.toString(), tabs.contains("Log Scanner"));

		// the System Process Scanner's results: a past-completion row's detail shows no message key
		// as a help or fix link (the tables are made and selected as in the server's request thread)
		Page.setCurrentPage(app);
		// If the scanner's tab is missing, sps stays null and the lookup below throws; each
		// findFirst().get() throws NoSuchElementException when nothing matches.
		TabPanel sps = null;
		for (HasContent tab : ((ModuleTabPanel) results.getContent()).getTabs()) {
			if (tab.getTitle().equals("System Process Scanner")) {
				sps = (TabPanel) tab.getContent().getComponents(true).stream().filter(c -> c instanceof TabPanel).findFirst().get();
			}
		}
		// The Results tab's content holds both the results table and the HTML pane that shows the
		// selected row's detail.
		Component split = sps.getTabs().stream().filter(t -> t.getTitle().equals("Results")).findFirst().get().getContent();
		HealthResultsTable table = (HealthResultsTable) split.getComponents(true).stream().filter(c -> c instanceof HealthResultsTable).findFirst().get();
		HTML info = (HTML) split.getComponents(true).stream().filter(c -> c instanceof HTML).findFirst().get();
		int pastCompletion = 0;
		for (TableRow row : ((InternalTable) table.getInternalTable()).fetch().getRows()) {
			// The test depends on selection updating the detail pane before the check below reads
			// it.
			table.setSelectedKey(row.getKey());
			if (info.getHTML().contains("Past Completion Time")) {
				pastCompletion++;
				assertFalse(info.getHTML(), info.getHTML().contains("SPSCANNER_") || info.getHTML().contains("<a "));
			}
		}
		// Undoes setCurrentPage, so no later code on this thread sees this page as current.
		Page.clear();
		assertTrue(pastCompletion > 0);

		// Download Report lists the run's reports; a click on one downloads the PDF
		click(app, button(app, "Download Report"));
		// Opens the first button whose text starts with Report_, one of the reports the Download
		// Report click listed.
		String reply = click(app, button(app, "Report_"));
		// Group 1 is the first url value in the reply that contains download.
		Matcher m = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]*download[^\"]*)\"").matcher(reply);
		assertTrue(reply.substring(0, Math.min(reply.length(), 400)), m.find());
		// JSON escapes slashes as \/, so they are restored before the URL is resolved against the
		// servlet root.
		InputStream in = new URL(new URL(s_base), m.group(1).replace("\\/", "/")).openStream();
		// The four header bytes are read first; SequenceInputStream then puts them back in front
		// of the rest, so PdfReader reads the whole file.
		byte[] head = new byte[4];
		assertEquals(4, in.read(head));
		PdfReader pdf = new PdfReader(new SequenceInputStream(new ByteArrayInputStream(head), in));
		in.close();
		// %PDF is the signature every PDF file starts with.
		assertEquals("%PDF", new String(head, "US-ASCII"));
		// the texts of the health check's language bundle, which the host holds under the UI
		String text = "";
		// PDF pages are numbered from 1.
		for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
			text += new PdfTextExtractor(pdf).getTextFromPage(i);
		}
		assertTrue(text.contains("Lengthen the schedule interval") && !text.contains("SPSCANNER_"));
	}
}
