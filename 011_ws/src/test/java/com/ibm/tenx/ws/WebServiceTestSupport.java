package com.ibm.tenx.ws;

import com.ibm.tenx.db.test.TestUtil;
import com.ibm.tenx.ws.test.TestWebService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts WebServiceServlet once per JVM at /svc/* in Jetty on localhost, as web.xml maps it, over
 * the test metadata (the "widget" entity) and an embedded in-memory Derby database; the test web
 * service (default-web-service) logs in "tester"/"secret". call sends one HTTP request.
 */
final class WebServiceTestSupport {

	/**
	 * Value for the Authorization header: "username:password" in UTF-8, Base64-encoded after
	 * "Basic ", using the same constants that TestWebService accepts.
	 */
	static final String AUTH = "Basic " + Base64.getEncoder().encodeToString(
			(TestWebService.USERNAME + ":" + TestWebService.PASSWORD).getBytes(StandardCharsets.UTF_8));

	private static Server s_server;
	private static int s_port;

	private WebServiceTestSupport() {
	}

	/**
	 * Because the method is synchronized and returns early once s_server is set, the database
	 * setup and server start run only on the first call.
	 */
	static synchronized void start() throws Exception {
		if (s_server != null) {
			return;
		}
		// Derby's system home is set before the database is first used, so Derby's own files go
		// under target/derby instead of the working directory.
		System.setProperty("derby.system.home", new java.io.File("target/derby").getAbsolutePath());
		TestUtil.setConnectionParameters("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:ws;create=true", "tenx", "tenx");
		TestUtil.setUp(false);

		s_server = new Server();
		// No port is set on the connector, so the port is chosen when the server starts and is
		// read back afterwards.
		ServerConnector connector = new ServerConnector(s_server);
		connector.setHost("localhost");
		s_server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		ServletHolder holder = new ServletHolder(new WebServiceServlet());
		// A positive init order makes the servlet initialize when the server starts rather than on
		// the first request.
		holder.setInitOrder(1);
		context.addServlet(holder, "/svc/*");
		s_server.setHandler(context);
		s_server.start();
		// The actual port is known only after start, and url depends on it; calling url before
		// start gives port 0.
		s_port = connector.getLocalPort();
	}

	static String url(String path) {
		return "http://localhost:" + s_port + "/svc/" + path;
	}

	/**
	 * Sends a request; headers are given as name, value pairs. Returns its response.
	 */
	static Response call(String method, String path, String body, String... headers) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
		con.setRequestMethod(method);
		// Redirects are not followed, so tests see the 3xx status and its Location header as the
		// servlet sent them.
		con.setInstanceFollowRedirects(false);
		// Headers must come in name, value pairs; an odd count fails on the last name with an
		// index out of bounds.
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		// A null body sends no request body, but an empty string still opens the output stream and
		// sends zero bytes.
		if (body != null) {
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes(StandardCharsets.UTF_8));
			os.close();
		}
		return new Response(con);
	}

	static final class Response {
		final HttpURLConnection _con;
		final int _status;
		final String _body;

		Response(HttpURLConnection con) throws Exception {
			_con = con;
			_status = con.getResponseCode();
			// HttpURLConnection throws from getInputStream for error statuses, so the error stream
			// is read instead; it can be null.
			InputStream is = _status >= 400 ? con.getErrorStream() : con.getInputStream();
			// A gzip-encoded response is decompressed, so _body holds the text rather than
			// compressed bytes.
			if ("gzip".equals(con.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// When there is no stream, the body is read as an empty string.
			if (is != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = is.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				is.close();
			}
			// The body is always decoded as UTF-8, whatever charset the Content-Type names.
			_body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}

		String header(String name) {
			return _con.getHeaderField(name);
		}

		@Override
		public String toString() {
			return _status + " " + _body;
		}
	}
}
