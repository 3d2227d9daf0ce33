package com.ibm.tenx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.simple.SimpleUser;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ui.download.DownloadManager;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.filter.compress.CompressionFilter;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BigDecimalField;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.NumberField.EditorType;
import com.ibm.tenx.ui.form.field.RequiredFieldException;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.registry.PageRegistry;
import com.ibm.tenx.ui.servlet.PageServlet;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A PageServlet subclass serving a page over HTTP through the JSON protocol the browser client
 * speaks.
 */
public class ServletPageTest
{
  /**
   * Started once before all tests and stopped after them; every test that posts shares it.
   */
  private static Server s_server;
  /**
   * Ends in /app. The port is known only after the server starts, so this is set at the end of
   * startServer.
   */
  private static String s_base;

  /** The page: a required name field, a button whose listener greets the name and queues a download. */
  public static class GreetingPage extends Page
  {
    /**
     * Overwritten by each init, so it holds the page the servlet created for the latest getPage;
     * the helpers and assertions read the server-side objects through it.
     */
    static GreetingPage s_last;
    StringField _name;
    /**
     * Holds the exception of the last refused click, so a test can check its type and message
     * against the reply.
     */
    ValidationException _refusal;
    Button _go;
    Label _result;

    public GreetingPage()
    {
      super("Greeting");
    }

    @Override
    public void init()
    {
      // Set first in init, so the page is reachable even if building its components fails.
      s_last = this;
      VerticalPanel panel = new VerticalPanel();
      _name = new StringField("Name", true, 20, StringField.EditorType.TEXT_BOX);
      // Fields start in VIEW mode (a read-only viewer, nothing to type into); a form puts them in
      // EDIT mode.
      _name.setMode(FormMode.EDIT);
      _result = new Label("");
      _go = new Button("Go");
      _go.addActionListener(new ActionListener()
      {
        public void onActionPerformed(ActionEvent e)
        {
          // "later" takes the task path, and any other value goes through validation.
          if ("later".equals(_name.getValue()))
          {
            // the change is made by a task on a thread of its own, and reaches the browser with
            // the next GET_UPDATES poll
            schedule(new Task(_result)
            {
              public void run()
              {
                // Runs on the task's own thread. The label's parent is the panel built in init, so
                // the cast holds.
                _result.setText("done later");
                ((VerticalPanel)_result.getParent()).add(new Label("added later"));
              }
            });
            // Returns here, so a "later" click neither validates nor queues a download.
            return;
          }
          try
          {
            // For the required field, an empty value throws here, which skips both the greeting
            // and the download.
            _name.validate();
            _result.setText("Hello " + _name.getValue());
            // The queued download shows up in the reply as a url containing "download", which the
            // first test fetches.
            DownloadManager.queue("greeting.txt", "Hello " + _name.getValue());
          }
          catch (ValidationException ex)
          {
            _refusal = ex;
            _result.setText("refused");
          }
        }
      });
      panel.add(_name);
      panel.add(_go);
      panel.add(_result);
      setContent(panel);
    }
  }

  /**
   * The name "greeting" is the last path segment of the /app/greeting URL and of the client info
   * url.
   */
  public static class GreetingServlet extends PageServlet
  {
    public GreetingServlet()
    {
      // With no login URL, and getUser and getTenant returning null, pages are served with no user
      // and no tenant.
      setLoginURL(null);
    }

    @Override
    protected void registerPages(PageRegistry pageRegistry)
    {
      pageRegistry.register("greeting", GreetingPage.class);
    }

    @Override
    protected User getUser(HttpServletRequest request)
    {
      return null;
    }

    @Override
    protected Tenant getTenant(HttpServletRequest request)
    {
      return null;
    }
  }

  @BeforeClass
  public static void startServer() throws Exception
  {
    // HttpURLConnection keeps the session cookie only through a default CookieHandler. Without it,
    // each post would open a new HTTP session, so fireEvent would not find the page that getPage
    // created.
    CookieHandler.setDefault(new CookieManager());
    s_server = new Server();
    // No port is set here; the real one is read through getLocalPort once the server has started.
    ServerConnector connector = new ServerConnector(s_server);
    connector.setHost("localhost");
    s_server.addConnector(connector);
    // SESSIONS gives the context HTTP sessions, which Session needs because it calls
    // request.getSession(true).
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/");
    context.addServlet(new ServletHolder(new GreetingServlet()), "/app/*");
    // a short JSON reply written through the writer, behind the compression filter
    context.addServlet(new ServletHolder(new HttpServlet()
    {
      @Override
      protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
      {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print("{\"name\":\"\u00e9t\u00e9\"}");
      }
    }), "/json");
    // The filter is mapped to /json only, so replies under /app are not passed through it.
    context.addFilter(CompressionFilter.class, "/json", EnumSet.of(DispatcherType.REQUEST));
    s_server.setHandler(context);
    s_server.start();
    // getLocalPort returns the bound port only after start, which is why this comes last.
    s_base = "http://localhost:" + connector.getLocalPort() + "/app";
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    s_server.stop();
  }

  private static String getPage() throws Exception
  {
    // Client info as the browser sends it. The url names the registered page, and clientWidth and
    // clientHeight match the viewport update that fireClick sends.
    String clientInfo = "{\"url\":\"" + s_base + "/greeting\",\"screenWidth\":1280,\"screenHeight\":800,"
      + "\"clientWidth\":1200,\"clientHeight\":700,\"timezoneOffset\":0,\"dstOffset\":0,\"dstInEffect\":false,"
      + "\"dayOfYearDstBegins\":0,\"dayOfYearDstEnds\":0,\"engine\":\"NATIVE\",\"parameters\":{}}";
    return post("getPage", clientInfo);
  }

  /**
   * Sends what the browser client (WidgetUtil.fireEvent, JSONUtil.toJSON) posts for a click: each
   * changed component as {"property","type":"NVC","values":{"cid",...}} (the id travels inside
   * "values"), the page's viewport update, and the event with its geometry and focus id.
   */
  private static String fireClick(String nameTyped) throws Exception
  {
    // Reads the page from the latest getPage, so fireClick fails with a null page if no getPage
    // ran.
    GreetingPage page = GreetingPage.s_last;
    String updates = "";
    // Null sends no value update, so the field keeps its initial value;
    // requiredFieldLeftEmptyIsRefused relies on this.
    if (nameTyped != null)
    {
      updates = "{\"property\":\"value\",\"type\":\"NVC\",\"values\":{\"cid\":\""
        + page._name.getEditor().getComponent().getId() + "\",\"value\":\"" + nameTyped + "\"}},";
    }
    // Always sent as the last update. With no typed name it is the only element, so the list never
    // ends in a stray comma.
    updates += "{\"property\":\"width\",\"type\":\"NVC\",\"values\":{\"cid\":\"" + page.getId()
      + "\",\"width\":1200,\"height\":700,\"top\":0}}";
    String event = "{\"client-updates\":[" + updates + "],\"event\":{\"cid\":\"" + page._go.getId()
      + "\",\"ctrl\":false,\"focus-id\":\"" + page._go.getId() + "\",\"height\":24,\"left\":8,\"top\":40,"
      + "\"shift\":false,\"type\":\"ACTION_PERFORMED\",\"width\":40},\"page-id\":\"" + page.getId()
      + "\",\"serial-number\":" + page.getSerialNumber() + "}";
    return post("fireEvent", event);
  }

  private static String pollUpdates() throws Exception
  {
    GreetingPage page = GreetingPage.s_last;
    // A GET_UPDATES event aimed at the page itself. It changes nothing and only collects updates
    // that were recorded since the last reply.
    return post("fireEvent", "{\"client-updates\":[],\"event\":{\"cid\":\"" + page.getId()
      + "\",\"ctrl\":false,\"height\":0,\"left\":0,\"top\":0,\"shift\":false,\"type\":\"GET_UPDATES\","
      + "\"width\":0},\"page-id\":\"" + page.getId() + "\",\"serial-number\":" + page.getSerialNumber() + "}");
  }

  /** Sends what WidgetUtil.invokeMethod posts: the method name, then its arguments. */
  private static String invoke(Component c, String methodName, String argument) throws Exception
  {
    GreetingPage page = GreetingPage.s_last;
    // event-data is an array: the method name first, then its single argument.
    return post("fireEvent", "{\"client-updates\":[],\"event\":{\"cid\":\"" + c.getId()
      + "\",\"event-data\":[\"" + methodName + "\",\"" + argument + "\"],\"type\":\"INVOKE_METHOD\"},"
      + "\"page-id\":\"" + page.getId() + "\",\"serial-number\":" + page.getSerialNumber() + "}");
  }

  private static String post(String action, String json) throws Exception
  {
    // The action query parameter chooses the service call, which is either getPage or fireEvent.
    HttpURLConnection c = (HttpURLConnection)new URL(s_base + "/svc?action=" + action).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/x-10x-rpc; charset=UTF-8");
    // Every post carries this header with the value "1", as the client's posts do.
    c.setRequestProperty(HttpHeader.X_CSRF_PROTECTION.getName(), "1");
    OutputStream os = c.getOutputStream();
    os.write(json.getBytes("UTF-8"));
    os.close();
    // Checked before reading, so a failed call shows its status code rather than an exception
    // thrown while reading.
    assertEquals(200, c.getResponseCode());
    return read(c);
  }

  private static String read(HttpURLConnection c) throws Exception
  {
    InputStream in = c.getInputStream();
    // Only a reply whose Content-Encoding is gzip is unwrapped; the /json test is the only one
    // that asks for gzip.
    if ("gzip".equals(c.getContentEncoding()))
    {
      in = new GZIPInputStream(in);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // Reads until read returns -1 at end of stream, copying up to 4096 bytes at a time.
    for (int n; (n = in.read(buf)) != -1;)
    {
      out.write(buf, 0, n);
    }
    in.close();
    // Decoded as UTF-8, so a string such as "été" compares equal to the Java literal.
    return out.toString("UTF-8");
  }

  @Test
  public void pageIsServedAndButtonRunsItsListenerAndQueuesADownloadServedOnce() throws Exception
  {
    String page = getPage();
    assertTrue(page, Pattern.compile("\"type\"\\s*:\\s*\"PAGE\"").matcher(page).find());
    assertTrue(page, page.contains("Go"));
    assertNotNull(GreetingPage.s_last);

    String reply = fireClick("Bob");
    assertEquals("Hello Bob", GreetingPage.s_last._result.getText());
    assertTrue(reply, reply.contains("Hello Bob"));

    // The JSON reply escapes slashes as \/, so the captured url is unescaped next and then
    // resolved against s_base.
    Matcher m = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]*download[^\"]*)\"").matcher(reply);
    assertTrue(reply, m.find());
    URL download = new URL(new URL(s_base), m.group(1).replace("\\/", "/"));
    HttpURLConnection first = (HttpURLConnection)download.openConnection();
    assertEquals("Hello Bob", read(first));
    HttpURLConnection second = (HttpURLConnection)download.openConnection();
    // The second fetch returns an empty body, which shows the download is served only once.
    assertEquals("", read(second));
  }

  @Test
  public void shellPageClosesEveryScriptAndCarriesTheRequestParameters() throws Exception
  {
    // %2B decodes to "+". The hidden field value "a+b" shows the parameter was decoded once, and
    // that "+" was not turned into a space.
    HttpURLConnection c = (HttpURLConnection)new URL(s_base + "/greeting?token=a%2Bb").openConnection();
    assertEquals(200, c.getResponseCode());
    String html = read(c);
    // a self-closed script would make the browser read the rest of the page, parameters included,
    // as script text
    assertFalse(html, Pattern.compile("<script[^>]*/>").matcher(html).find());
    assertTrue(html, html.contains("name=\"token\" type=\"hidden\" value=\"a+b\""));
  }

  @Test
  public void aButtonWhoseListenerWasRemovedAndAddedAgainStillSendsItsClicks()
  {
    Button b = new Button("Again");
    ActionListener l = new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
      }
    };
    b.addActionListener(l);
    b.removeActionListener(l);
    b.addActionListener(l);
    // the browser sends only the events a component lists as enabled
    assertTrue(b.isEnabled(EventType.ACTION_PERFORMED));
  }

  @Test
  public void shellPageWithNonAsciiParameterDeclaresItsLengthInBytes() throws Exception
  {
    // "été" is 3 characters but 5 UTF-8 bytes (each é takes 2). A Content-Length counted in
    // characters would be 3, and the browser would cut the page short.
    HttpURLConnection c = (HttpURLConnection)new URL(s_base + "/greeting?token=%C3%A9t%C3%A9").openConnection();
    assertEquals(200, c.getResponseCode());
    String html = read(c);
    assertTrue(html, html.contains("value=\"\u00e9t\u00e9\""));
    // a browser reads no more than the declared length
    assertEquals(html.getBytes("UTF-8").length, c.getContentLength());
  }

  @Test
  public void requiredFieldLeftEmptyIsRefused() throws Exception
  {
    getPage();
    // No value update is sent, so the required field is still empty when the button's listener
    // validates it.
    String reply = fireClick(null);
    GreetingPage page = GreetingPage.s_last;
    assertEquals("refused", page._result.getText());
    // Field.validate refuses with a RequiredFieldException, marks the field FIELD_ERROR and sends
    // an error icon carrying the exception's message; nothing is queued for download.
    assertTrue(String.valueOf(page._refusal), page._refusal instanceof RequiredFieldException);
    assertTrue(reply, reply.contains("FIELD_ERROR"));
    assertTrue(reply, reply.contains(page._refusal.getLocalizedMessage()));
    assertFalse(reply, reply.contains("download"));
  }

  @Test
  public void aDecimalLeftUnchangedInASpinnerKeepsItsFraction() throws Exception
  {
    FieldEditor<BigDecimal> spinner = new BigDecimalField("Amount", false, EditorType.SPINNER).createEditor();
    spinner.setValue(new BigDecimal("12.75"));
    assertEquals(new BigDecimal("12.75"), spinner.getValue());
  }

  @Test
  public void changesMadeByATaskReachTheBrowserWithTheNextPolls() throws Exception
  {
    getPage();
    String replies = fireClick("later");
    // Polls up to 100 times, 50 ms apart (about 5 seconds), and stops as soon as the added label
    // appears. The loop appends every reply so that no update is missed.
    for (int i = 0; i < 100 && !replies.contains("added later"); i++)
    {
      Thread.sleep(50);
      replies += pollUpdates();
    }
    assertEquals("done later", GreetingPage.s_last._result.getText());
    // the task's text change and the label it added were recorded as updates for the browser
    assertTrue(replies.contains("done later"));
    // "ComponentAdd" is the update that records the label the task added to the panel.
    assertTrue(replies.contains("ComponentAdd"));
  }

  @Test
  public void theBrowserInvokesOnlyTheMethodsAComponentExports() throws Exception
  {
    getPage();
    GreetingPage page = GreetingPage.s_last;
    String text = page._result.getText();
    // Before setText is exported, the call is refused with "No such method" and the text stays as
    // it was.
    String reply = invoke(page._result, "setText", "set by the browser");
    assertEquals(text, page._result.getText());
    assertTrue(reply, reply.contains("No such method: setText"));

    page._result.set(Property.EXPORTED_METHODS, Arrays.asList("setText"));
    invoke(page._result, "setText", "set by the browser");
    assertEquals("set by the browser", page._result.getText());
  }

  @Test
  public void aUserWhoseSecurityManagerCannotBeLoadedIsGrantedNothing() throws Exception
  {
    Grantable grantable = new Grantable()
    {
      public Identifier getIdentifier()
      {
        return null;
      }
    };
    // Built directly, without the server, so init never runs.
    GreetingPage page = new GreetingPage();
    // without the data layer there is no security manager, and everything is granted
    page.setUser(new SimpleUser("ann"));
    assertTrue(page.isGranted(grantable));

    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // Any class whose name ends in ".DefaultApplicationSecurityManager" fails with
    // NoClassDefFoundError; every other class loads through the parent loader.
    Thread.currentThread().setContextClassLoader(new ClassLoader(loader)
    {
      @Override
      public Class<?> loadClass(String name) throws ClassNotFoundException
      {
        if (name.endsWith(".DefaultApplicationSecurityManager"))
        {
          throw new NoClassDefFoundError(name);
        }
        return super.loadClass(name);
      }
    });
    try
    {
      page.setUser(new SimpleUser("bob"));
    }
    finally
    {
      // Restored in finally, so the failing loader never reaches the tests that run after this
      // one.
      Thread.currentThread().setContextClassLoader(loader);
    }
    assertFalse(page.isGranted(grantable));
  }

  @Test
  public void aDrawerOffersToCollapseWhileOpenAndToExpandWhileClosed()
  {
    DrawerPanel drawer = new DrawerPanel();
    drawer.openDrawer();
    assertEquals(UIMessages.COLLAPSE.translate(), drawer.getAlternativeText());
    drawer.closeDrawer();
    assertEquals(UIMessages.EXPAND.translate(), drawer.getAlternativeText());
  }

  @Test
  public void aShortNonAsciiJsonReplyThroughTheCompressionFilterDeclaresItsLengthInBytes() throws Exception
  {
    // Swapping "/app" for "/json" in s_base gives the URL of the filtered JSON servlet.
    HttpURLConnection c = (HttpURLConnection)new URL(s_base.replace("/app", "/json")).openConnection();
    c.setRequestProperty("Accept", "application/json");
    c.setRequestProperty("Accept-Encoding", "gzip");
    assertEquals(200, c.getResponseCode());
    String json = read(c);
    // A 5-character reply of which 2 characters are é, so its UTF-8 length is 2 bytes more than
    // its character count.
    assertEquals("{\"name\":\"\u00e9t\u00e9\"}", json);
    // a browser reads no more than the declared length
    assertEquals(json.getBytes("UTF-8").length, c.getContentLength());
  }

  @Test
  public void removingSeveralStylesRemovesEachOfThem()
  {
    Label label = new Label("styled");
    // The argument holds space-separated names: three are added here, and two of them are removed
    // next.
    label.addStyle("first second third");
    label.removeStyle("first second");
    assertFalse(label.getStyle(), label.getStyleBuffer().contains("first"));
    assertFalse(label.getStyle(), label.getStyleBuffer().contains("second"));
    assertTrue(label.getStyle(), label.getStyleBuffer().contains("third"));
  }

  @Test
  public void aSessionRestoresASavedPageButNoPageItCouldNotHaveSaved() throws Exception
  {
    // Creates a fresh page, so s_last holds a page whose PAGE_STATE the servlet has already set.
    getPage();
    GreetingPage page = GreetingPage.s_last;
    // a session that no longer has the page restores it from the state the client sends back
    assertNotNull(new Session().getPage(page.getId(), (String)page.get(Property.PAGE_STATE)));

    // no state is saved for a page with a logged-in user, and no page holds a class from outside the
    // program and the JDK's values and collections
    GreetingPage loggedIn = new GreetingPage();
    // The state is built here with ObjectUtil.toBytes, because Page.save would never save a page
    // that has a logged-in user.
    loggedIn.setUser(new SimpleUser("ann"));
    // A new headless Session has no pages, so getPage goes on to the state. It rejects the
    // restored page because isLoggedIn is true, and returns null.
    assertNull(new Session().getPage(loggedIn.getId(), Base64.encodeBase64String(ObjectUtil.toBytes(loggedIn))));
    GreetingPage foreign = new GreetingPage();
    // QName lies outside the allowed packages, so fromBytes throws InvalidClassException. getPage
    // catches that exception and returns null.
    foreign.set(Property.VALUE, new QName("greeting"));
    assertNull(new Session().getPage(foreign.getId(), Base64.encodeBase64String(ObjectUtil.toBytes(foreign))));
  }
}
