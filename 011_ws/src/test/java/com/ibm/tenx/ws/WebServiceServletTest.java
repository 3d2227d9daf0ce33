/*
 * Exercises the servlet over plain HTTP: filters, where-expressions, sorting and paging, content
 * negotiation, ETags, create, update and delete, nested collections, actions, CSRF checks, login
 * and the Swagger description. The three widgets made before the tests all have quantity 5, while
 * tests that create more use quantity 1, so list assertions filter on quantity=5 to see only the
 * shared three, whatever order the tests run in. The helpers put the Authorization and Accept
 * headers first, and for writes Content-Type and X-CSRF-Protection as well, then pass name-value
 * pairs to WebServiceTestSupport.call.
 */
package com.ibm.tenx.ws;

import static com.ibm.tenx.ws.WebServiceTestSupport.AUTH;
import static com.ibm.tenx.ws.WebServiceTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.tenx.ws.WebServiceTestSupport.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST jobs of WebServiceServlet at /svc over the test entity "widget" (/svc/widgets/).
 */
public class WebServiceServletTest {

	private static final String JSON = "application/json";
	private static final String XML = "application/xml";

	/**
	 * Keys of Acme and Bolt, taken from their Location headers; Acme is created first, and the id
	 * comparisons below expect Bolt's key to be the greater one.
	 */
	private static long s_acme;
	private static long s_bolt;

	@BeforeClass
	public static void start() throws Exception {
		WebServiceTestSupport.start();
		s_acme = create("Acme", 5);
		s_bolt = create("Bolt", 5);
		create("Cog", 5);
	}

	/** POST creates: 201 and the new entity's URL in Location. */
	static long create(String name, int quantity) throws Exception {
		Response r = call("POST", "widgets/", "{\"name\":\"" + name + "\",\"quantity\":" + quantity + "}",
				"Authorization", AUTH, "Content-Type", JSON, "Accept", JSON, "X-CSRF-Protection", "1");
		assertEquals(r.toString(), 201, r._status);
		String location = r.header("Location");
		assertTrue(location, location.startsWith(WebServiceTestSupport.url("widgets/")));
		// The key is the last path segment, so a Location ending in "/widgets/7" yields 7.
		return Long.parseLong(location.substring(location.lastIndexOf('/') + 1));
	}

	private static Response get(String path, String accept, String... headers) throws Exception {
		// The first four slots hold the Authorization and Accept pairs, and any extra headers are
		// copied after them unchanged as name-value pairs.
		String[] all = new String[headers.length + 4];
		all[0] = "Authorization";
		all[1] = AUTH;
		all[2] = "Accept";
		all[3] = accept;
		System.arraycopy(headers, 0, all, 4, headers.length);
		return call("GET", path, null, all);
	}

	private static Response write(String method, String path, String body, String contentType) throws Exception {
		return call(method, path, body, "Authorization", AUTH, "Content-Type", contentType, "Accept", contentType, "X-CSRF-Protection", "1");
	}

	private static List<String> names(Response r) {
		// Any status but 200 fails the test; otherwise the body is read as a JSON array and each
		// element's "name" is kept in the server's order.
		assertEquals(r.toString(), 200, r._status);
		List<String> names = new ArrayList<String>();
		for (JsonElement e : (JsonArray) JsonParser.parseString(r._body)) {
			names.add(e.getAsJsonObject().get("name").getAsString());
		}
		return names;
	}

	private static JsonObject json(Response r) {
		return JsonParser.parseString(r._body).getAsJsonObject();
	}

	@Test
	public void listsByQueryParameterFilters() throws Exception {
		assertEquals("[Acme]", names(get("widgets/?name=Acme", JSON)).toString());
		// The asterisks act as wildcards, and only Acme contains "cm".
		assertEquals("[Acme]", names(get("widgets/?name=*cm*", JSON)).toString());
		// %3E encodes '>', so the parameter reads "id>N" and keeps widgets with keys above Acme's;
		// quantity=5 leaves out widgets that other tests create.
		List<String> above = names(get("widgets/?id%3E" + s_acme + "&quantity=5", JSON));
		assertEquals("[Bolt, Cog]", above.toString());
	}

	@Test
	public void listsByWhereExpression() throws Exception {
		assertEquals("[Bolt]", names(get("widgets/?_where=and(eq(name,Bolt),gt(id," + s_acme + "))", JSON)).toString());
		// gt is strict, so Bolt's own key excludes Bolt and the list is empty.
		assertEquals("[]", names(get("widgets/?_where=and(eq(name,Bolt),gt(id," + s_bolt + "))", JSON)).toString());
		// Plain parameters and _where are combined, so both quantity=5 and the or-expression must
		// hold.
		assertEquals("[Acme, Cog]", names(get("widgets/?quantity=5&_where=or(eq(name,Acme),eq(name,Cog))", JSON)).toString());

		// eq given one argument is malformed; the 400 appears both as the status and as errorCode
		// in the JSON body.
		Response bad = get("widgets/?_where=eq(name)", JSON);
		assertEquals(400, bad._status);
		assertEquals(400, json(bad).get("errorCode").getAsInt());
		assertNotNull(json(bad).get("errorDescription"));
	}

	@Test
	public void sortsAndPagesWithContentRange() throws Exception {
		// Acme, Bolt and Cog sorted by -name run Cog, Bolt, Acme; the range 1-2 counts from zero
		// and includes both ends, giving Bolt and Acme, and the total after the slash is 3.
		Response r = get("widgets/?quantity=5&_sort=-name&_range=1-2", JSON);
		assertEquals("[Bolt, Acme]", names(r).toString());
		assertEquals("items 1-2/3", r.header("Content-Range"));
	}

	/** The page a browser gets for the URL, as its script asks for it. */
	private static Response page(String path, String parameters) throws Exception {
		// The body describes the browser's URL, screen size and time zone, along with the page
		// parameters, and it is posted as an RPC call to the getPage action.
		String info = "{\"url\":\"" + WebServiceTestSupport.url(path) + "\",\"screenWidth\":800,\"screenHeight\":600,\"clientWidth\":800,"
				+ "\"clientHeight\":600,\"timezoneOffset\":0,\"dstOffset\":0,\"dstInEffect\":false,\"dayOfYearDstBegins\":0,\"dayOfYearDstEnds\":0,"
				+ "\"engine\":\"NATIVE\",\"parameters\":{" + parameters + "}}";
		return call("POST", "resources/js/tenx/svc?action=getPage", info, "Authorization", AUTH, "Content-Type", "text/x-10x-rpc", "X-CSRF-Protection", "1");
	}

	/** The entity browser keeps its parameters, so its response frame asks for them. */
	@Test
	public void browserPageKeepsSortAndRange() throws Exception {
		// The sort and range appear both in the URL and in the parameters map, and the returned
		// page must carry both again.
		Response r = page("widgets/?_sort=-name&_range=0-1", "\"_sort\":\"-name\",\"_range\":\"0-1\"");
		assertTrue(r.toString(), r._body.contains("_sort=-name") && r._body.contains("_range=0-1"));
	}

	/** The banner's parts float: it clears them, or it draws with no height. */
	@Test
	public void pageBannerTakesTheHeightOfItsParts() throws Exception {
		Response r = page("help", "");
		assertTrue(r._body.contains("TOP_BANNER SHORT CLEAR_FIX"));
	}

	/** Shown as HTML, the JSON's links are anchors that open the URL they show. */
	@Test
	public void htmlLinksOpenTheUrlTheyShow() throws Exception {
		// _accept asks for JSON while the Accept header asks for HTML, so the JSON is shown inside
		// an HTML page; Acme's link must be an anchor whose text is its own URL.
		Response r = get("widgets/?_accept=" + JSON, "text/html,*/*");
		String url = WebServiceTestSupport.url("widgets/" + s_acme);
		assertTrue(r._body, r._body.contains("<a href=\"" + url + "\" target=\"_top\">" + url + "</a>"));
	}

	@Test
	public void readsOneEntityInJsonAndXmlWithETagAnd304() throws Exception {
		// the suffix wins over the Accept header
		Response r = get("widgets/" + s_acme + ".json", XML);
		assertEquals(r.toString(), 200, r._status);
		assertEquals("Acme", json(r).get("name").getAsString());
		String eTag = r.header("ETag");
		assertNotNull(eTag);

		Response xml = get("widgets/" + s_acme, XML);
		assertEquals(xml.toString(), 200, xml._status);
		assertTrue(xml._body, xml._body.contains("<Widget ") && xml._body.contains("name=\"Acme\""));
		// One entity has the same ETag whether it is sent as JSON or as XML.
		assertEquals(eTag, xml.header("ETag"));

		// Sending the tag back yields 304; Bolt's tag differs, so the same header gets a full 200
		// for Bolt.
		assertEquals(304, get("widgets/" + s_acme, JSON, "If-None-Match", eTag)._status);
		assertEquals(200, get("widgets/" + s_bolt, JSON, "If-None-Match", eTag)._status);
		// a key that cannot be parsed names no widget
		assertEquals(404, get("widgets/abc", JSON)._status);
	}

	/** A POST to a collection of an entity creates the new entity in that collection. */
	@Test
	public void createUnderACollectionAddsToIt() throws Exception {
		long id = create("Gearbox", 1);
		// The collection URL is the widget's key followed by "/parts/", and listing it afterwards
		// shows only the new part.
		Response r = write("POST", "widgets/" + id + "/parts/", "{\"name\":\"Gear\"}", JSON);
		assertEquals(r.toString(), 201, r._status);
		assertEquals("[Gear]", names(get("widgets/" + id + "/parts/", JSON)).toString());
	}

	@Test
	public void updatesAndDeletesGiveRowsAffected() throws Exception {
		long id = create("Temp", 1);
		// The quantity becomes 7 by JSON, then 8 by XML, then 9 by PATCH; reading back 9 shows the
		// overridden method ran last.
		assertEquals(1, json(write("PUT", "widgets/" + id, "{\"quantity\":7}", JSON)).get("rowsAffected").getAsInt());

		Response xml = write("PUT", "widgets/" + id, "<update quantity=\"8\"/>", XML);
		assertTrue(xml.toString(), xml._body.contains("<success rowsAffected=\"1\"/>"));

		// PATCH travels as POST with the method override
		Response patch = call("POST", "widgets/" + id, "{\"quantity\":9}", "Authorization", AUTH, "Content-Type", JSON,
				"Accept", JSON, "X-CSRF-Protection", "1", "X-HTTP-Method-Override", "PATCH");
		assertEquals(patch.toString(), 1, json(patch).get("rowsAffected").getAsInt());
		assertEquals(9, json(get("widgets/" + id, JSON)).get("quantity").getAsInt());

		assertEquals(1, json(write("DELETE", "widgets/" + id, null, JSON)).get("rowsAffected").getAsInt());
		// After the delete the read gives 404, and because XML was asked for, the error body is
		// XML as well.
		Response gone = get("widgets/" + id, XML);
		assertEquals(404, gone._status);
		assertTrue(gone._body, gone._body.contains("<error errorCode=\"404\""));
	}

	/** A part listed in XML links no collection of its own to a URL it does not have. */
	@Test
	public void nestedCollectionInXmlHasNoNullLink() throws Exception {
		long id = create("Frame", 1);
		write("POST", "widgets/" + id + "/parts/", "{\"name\":\"Axle\"}", JSON);
		// _include=parts.parts expands the parts and their parts in turn; the Axle has none, so no
		// link may be built from a null URL.
		Response r = get("widgets/" + id + "?_include=parts.parts", XML);
		assertTrue(r._body, r._body.contains("<Widget _id=") && !r._body.contains("\"null/"));
	}

	/** A whole-number attribute refuses a fraction rather than storing it cut short. */
	@Test
	public void fractionForAWholeNumberIsRefused() throws Exception {
		long id = create("Spring", 1);
		assertEquals(400, write("PUT", "widgets/" + id, "{\"quantity\":2.5}", JSON)._status);
		// The refused write leaves the quantity at 1, its value from create.
		assertEquals(1, json(get("widgets/" + id, JSON)).get("quantity").getAsInt());
	}

	@Test
	public void writesNeedTheCsrfHeaderAndTheSameOrigin() throws Exception {
		// There is no X-CSRF-Protection header, so the write is refused with 400 and the error
		// names the missing header.
		Response r = call("PUT", "widgets/" + s_bolt, "{\"quantity\":1}", "Authorization", AUTH, "Content-Type", JSON, "Accept", JSON);
		assertEquals(400, r._status);
		assertTrue(r._body, json(r).get("errorDescription").getAsString().contains("X-CSRF-Protection"));

		r = call("PUT", "widgets/" + s_bolt, "{\"quantity\":1}", "Authorization", AUTH, "Content-Type", JSON, "Accept", JSON,
				"X-CSRF-Protection", "1", "Referer", "http://localhost:1/");
		assertEquals(r.toString(), 400, r._status);
		// A Referer on another port is refused too, and Bolt's quantity stays 5, which the filter
		// and sort tests depend on.
		assertEquals(5, json(get("widgets/" + s_bolt, JSON)).get("quantity").getAsInt());
	}

	@Test
	public void logsInByBasicHeaderOrParametersElse401() throws Exception {
		// With no Authorization header the reply is 401, with a BASIC challenge and a JSON error
		// body.
		Response r = call("GET", "widgets/", null, "Accept", JSON);
		assertEquals(401, r._status);
		assertTrue(r.header("WWW-Authenticate"), r.header("WWW-Authenticate").startsWith("BASIC"));
		assertEquals(401, json(r).get("errorCode").getAsInt());

		// Credentials can also arrive as _username and _password query parameters: a wrong
		// password gives 401, the right one 200 with no header.
		assertEquals(401, call("GET", "widgets/?_username=tester&_password=wrong", null, "Accept", JSON)._status);
		assertEquals(200, call("GET", "widgets/?name=Acme&_username=tester&_password=secret", null, "Accept", JSON)._status);
	}

	@Test
	public void refusesUnsupportedMethodsAndFormats() throws Exception {
		// A collection cannot be deleted, so the reply is 405, and its Allow header lists GET
		// among the methods it does accept.
		Response r = write("DELETE", "widgets/", null, JSON);
		assertEquals(r.toString(), 405, r._status);
		assertNotNull(r.header("Allow"));
		assertTrue(r.header("Allow"), r.header("Allow").contains("GET"));

		// No supported format matches, so the reply is 406, and the error is still written as
		// JSON.
		r = get("widgets/", "application/pdf");
		assertEquals(406, r._status);
		assertEquals(406, json(r).get("errorCode").getAsInt());
	}

	@Test
	public void listsAndRunsActions() throws Exception {
		long id = create("Spare", 1);
		Response list = get("widgets/" + id + "/actions", JSON);
		assertEquals(list.toString(), 200, list._status);
		// The first listed action carries a label and an href under the widget's own URL.
		JsonObject action = JsonParser.parseString(list._body).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("Restock", action.get("label").getAsString());
		assertEquals(WebServiceTestSupport.url("widgets/" + id + "/actions/restock"), action.get("href").getAsString());
		Response xml = get("widgets/" + id + "/actions", XML);
		assertTrue(xml._body, xml._body.contains("<actions xmlns:xlink=\"http://www.w3.org/1999/xlink\">"));

		// Running the restock action with no body raises the quantity from 1 to 11.
		Response run = write("POST", "widgets/" + id + "/actions/restock", null, JSON);
		assertEquals(run.toString(), 200, run._status);
		assertEquals(11, json(get("widgets/" + id, JSON)).get("quantity").getAsInt());
	}

	@Test
	public void describesTheApiInSwagger() throws Exception {
		// No headers are sent, so the description can be read without logging in, and its paths
		// are given relative to the base path /svc.
		Response r = call("GET", "swagger.json", null);
		assertEquals(200, r._status);
		JsonObject swagger = json(r);
		assertEquals("/svc", swagger.get("basePath").getAsString());
		assertTrue(r._body, swagger.getAsJsonObject("paths").has("/widgets/"));
	}
}
