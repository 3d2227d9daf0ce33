/*
 * Runs independent checks of the web-service client, each building its own objects, so no state
 * passes between tests and order does not matter. The first test starts a real HTTP server that
 * writes the request's Cookie header back inside an XML attribute. The round trip checks how
 * HttpUtil.doGet sends cookies and how XMLDocument reads attributes. The rest check Set-Cookie
 * parsing, XML rejection, header lookup, JSON building and Entity equality.
 */
package com.ibm.tenx.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.tenx.ws.client.http.Cookie;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ws.client.http.HttpUtil;
import com.ibm.tenx.ws.client.http.ServiceResponse;
import com.ibm.tenx.ws.client.json.JSONObject;
import com.ibm.tenx.ws.client.xml.InvalidXMLException;
import com.ibm.tenx.ws.client.xml.XMLDocument;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ClientTest {

    @Test
    public void getsAResponseWithCookiesAndReadsItsXML() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back through
        // getAddress().getPort() to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/svc", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst(HttpHeader.COOKIE.getName());
            // Writing the received Cookie header into the body lets the assertion below check that
            // two cookies reach the server joined as "a=1; b=2".
            byte[] body = ("<result rowsAffected=\"2\" cookie=\"" + cookie + "\"/>").getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the UTF-8 body, and headers must be sent
            // before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        try {
            ServiceResponse response = HttpUtil.doGet("http://localhost:" + server.getAddress().getPort() + "/svc/users",
                "application/xml", new Cookie("a", "1"), new Cookie("b", "2"));
            assertEquals(200, response.getStatus());
            XMLDocument document = new XMLDocument(response.getContent());
            // getValue returns Object, so the value is compared as text.
            assertEquals("2", document.getValue("rowsAffected").toString());
            assertEquals("a=1; b=2", document.getValue("cookie"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void readsCookiesFromSetCookieHeaders() {
        ServiceResponse response = new ServiceResponse(200, Arrays.asList(
            new HttpHeaderValue(HttpHeader.CONTENT_TYPE, "application/xml"),
            new HttpHeaderValue("Set-Cookie", "JSESSIONID=abc; Path=/; HttpOnly")), "<ok/>");
        // Only the name and value are expected; the Path and HttpOnly attributes must not become
        // cookies.
        List<Cookie> cookies = response.getCookies();
        assertEquals(1, cookies.size());
        assertEquals("JSESSIONID", cookies.get(0).getName());
        assertEquals("abc", cookies.get(0).getValue());
    }

    @Test(expected = InvalidXMLException.class)
    public void rejectsMalformedXML() throws Exception {
        // An unclosed root element is not well-formed, so the parser's SAXException surfaces as
        // InvalidXMLException.
        new XMLDocument("<result>");
    }

    @Test
    public void headersParseByNameIgnoringCase() {
        assertEquals(HttpHeader.X_CSRF_PROTECTION, HttpHeader.parse("x-csrf-protection"));
        // An unknown name gives null rather than an exception.
        assertNull(HttpHeader.parse("X-Unknown"));
    }

    @Test
    public void jsonObjectNestsDottedNamesAndCollectsAddedValues() {
        JSONObject object = new JSONObject();
        object.setValue("name", "Smith \"Jr\"");
        // The dotted name nests, giving {"address":{"city":"Paris"}}.
        object.setValue("address.city", "Paris");
        object.setValue("tags", Arrays.asList("x", "y"));
        // Two add calls on one key collect into the array [1, 2], so index 1 holds 2.
        object.add("ids", 1);
        object.add("ids", 2);

        JsonObject parsed = JsonParser.parseString(object.toString()).getAsJsonObject();
        assertEquals("Smith \"Jr\"", parsed.get("name").getAsString());
        assertEquals("Paris", parsed.getAsJsonObject("address").get("city").getAsString());
        assertEquals(2, parsed.getAsJsonArray("tags").size());
        assertEquals(2, parsed.getAsJsonArray("ids").get(1).getAsInt());
        assertTrue(object.toString(1).endsWith("\n  }"));
    }

    @Test
    public void entitiesCompareAlikeBothWaysWithNullValues() {
        Entity a = new Entity();
        a.set("id", "1");
        a.set("name", null);
        Entity b = new Entity();
        b.set("id", "1");
        b.set("name", null);
        Entity c = new Entity();
        c.set("id", "1");
        assertTrue(a.equals(b));
        // c lacks the key "name" that a holds as null, so a null value still counts as present and
        // equality must fail in both directions.
        assertFalse(c.equals(a));
        assertFalse(a.equals(c));
    }

    @Test
    public void keepsEqualsSignsInCookieValues() {
        ServiceResponse response = new ServiceResponse(200, Arrays.asList(
            new HttpHeaderValue("Set-Cookie", "token=YWJjZA==; Path=/")), "<ok/>");
        // The value must be split only at the first '=', so trailing "==" stays part of it.
        assertEquals("YWJjZA==", response.getCookies().get(0).getValue());
    }
}
