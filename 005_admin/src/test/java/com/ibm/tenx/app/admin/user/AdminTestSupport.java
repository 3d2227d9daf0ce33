package com.ibm.tenx.app.admin.user;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.security.DefaultApplicationSecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.test.TestUtil;
import com.ibm.tenx.ui.WebAppContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts the user management web app once per JVM the way web.xml does: DefaultUserManagementServlet
 * at /app/* in Jetty (its init loads the metadata, creates the schema, applies the stored settings,
 * starts the mail service and installs the password policy), an embedded in-memory Derby database
 * behind the ConnectionManager, and a GreenMail SMTP server on localhost for the mail.
 */
public final class AdminTestSupport {

	static GreenMail s_mail;
	static Server s_server;
	static DefaultUserManagementServlet s_servlet;
	static int s_port;

	private AdminTestSupport() {
	}

	public static synchronized void start() throws Exception {
		// Every test class calls start, so the first call sets everything up and later calls in
		// the same JVM reuse the running servers and database.
		if (s_server != null) {
			return;
		}
		// The port is free only at this moment, because the probing socket is closed before
		// GreenMail binds it.
		int smtpPort = freePort();
		s_mail = new GreenMail(new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP));
		s_mail.start();
		// The mail properties must be set before the server starts, since the servlet init starts
		// the mail service and it must send to GreenMail.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(smtpPort));

		// Derby writes its log files under target/derby.
		System.setProperty("derby.system.home", new java.io.File("target/derby").getAbsolutePath());
		// The in-memory database lives as long as the JVM, so rows committed by one test are seen
		// by all later tests.
		TestUtil.setConnectionParameters("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:admin;create=true", "tenx", "tenx");
		TestUtil.setUp(false);

		s_server = new Server();
		ServerConnector connector = new ServerConnector(s_server);
		// No port is set, so the connector picks a free one, which is readable only after start.
		connector.setHost("localhost");
		s_server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		s_servlet = new DefaultUserManagementServlet();
		ServletHolder holder = new ServletHolder(s_servlet);
		// Init order 1 runs the servlet init at server start rather than on the first request, so
		// the schema exists before any test runs.
		holder.setInitOrder(1);
		context.addServlet(holder, "/app/*");
		s_server.setHandler(context);
		s_server.start();
		s_port = connector.getLocalPort();
	}

	/**
	 * Installs a context for the given user (null: nobody logged in yet) in the default tenant.
	 */
	public static void login(User user) {
		install(new Context(null, user), user);
		Context.currentContext().setTenant(user == null ? Tenant.getDefault() : user.getTenant());
	}

	/**
	 * Makes the current thread act as a request of the given user to http://localhost:port/app/.
	 */
	public static void loginToServlet(User user) {
		// The user must not be null here, because the context takes the user's tenant.
		install(new WebAppContext(user.getTenant(), user, s_servlet, request(), null), user);
	}

	/**
	 * Like a page: the user's roles decide what may be done, and with nobody logged in there is no
	 * security manager.
	 */
	private static void install(Context ctx, User user) {
		if (user != null) {
			DefaultApplicationSecurityManager secMgr = new DefaultApplicationSecurityManager();
			secMgr.init(user);
			ctx.setSecurityManager(secMgr);
		}
		// Clears any context left on this thread before the new one is set.
		Context.clear();
		Context.setCurrentContext(ctx);
	}

	public static void logout() {
		// Drops the persistence sessions so objects left uncommitted by one test do not carry into
		// the next.
		PersistenceSession.clearAll();
		Context.clear();
	}

	/**
	 * A GET of http://localhost:port/app/ as the servlet container hands it over.
	 */
	private static HttpServletRequest request() {
		// Any method not listed returns null, and a listed method returning a primitive would
		// throw NullPointerException on unboxing.
		return (HttpServletRequest) Proxy.newProxyInstance(AdminTestSupport.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getScheme")) return "http";
						if (name.equals("getServerName")) return "localhost";
						// Read at call time, so the value is valid only after start.
						if (name.equals("getServerPort")) return s_port;
						if (name.equals("getServletPath")) return "/app";
						if (name.equals("getContextPath")) return "";
						if (name.equals("getRequestURI")) return "/app/";
						if (name.equals("getMethod")) return "GET";
						if (name.equals("getSession")) return session();
						return null;
					}
				});
	}

	private static HttpSession session() {
		return (HttpSession) Proxy.newProxyInstance(AdminTestSupport.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getId")) return "test-session";
						// 1800 seconds is 30 minutes.
						if (name.equals("getMaxInactiveInterval")) return 1800;
						return null;
					}
				});
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}
}
