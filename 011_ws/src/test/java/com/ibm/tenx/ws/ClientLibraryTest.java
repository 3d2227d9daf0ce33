/*
 * Drives the client request classes against the running service: a create returns the new widget's
 * URL, a filtered read finds that widget by name and link, an action changes it, and then an XML
 * update and a failed login are checked. The service is started once for the class before any test
 * runs, and both tests use the credentials from TestWebService.
 */
package com.ibm.tenx.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tenx.ws.client.ActionRequest;
import com.ibm.tenx.ws.client.Attribute;
import com.ibm.tenx.ws.client.CreateRequest;
import com.ibm.tenx.ws.client.Entity;
import com.ibm.tenx.ws.client.ReadRequest;
import com.ibm.tenx.ws.client.UpdateRequest;
import com.ibm.tenx.ws.client.WebServiceException;
import com.ibm.tenx.ws.client.http.MediaType;
import com.ibm.tenx.ws.test.TestWebService;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client library (012_client) against WebServiceServlet, as the README's example uses it.
 */
public class ClientLibraryTest {

	private static final Attribute NAME = new Attribute("name");

	@BeforeClass
	public static void start() throws Exception {
		WebServiceTestSupport.start();
	}

	/**
	 * Both newInstance overloads return a plain Entity, so results come back as generic attribute
	 * holders; the request is returned with the valid credentials already set.
	 */
	private static ReadRequest<Entity> read(String path) {
		ReadRequest<Entity> read = new ReadRequest<Entity>(WebServiceTestSupport.url(path)) {
			protected Entity newInstance() {
				return new Entity();
			}

			protected Entity newInstance(String attribute) {
				return new Entity();
			}
		};
		read.setCredentials(TestWebService.USERNAME, TestWebService.PASSWORD);
		return read;
	}

	@Test
	public void createsReadsAndRunsAnAction() throws Exception {
		CreateRequest create = new CreateRequest(WebServiceTestSupport.url("widgets/"));
		create.setValue("name", "Client");
		create.setValue("quantity", 2);
		String location = create.executeRequest(TestWebService.USERNAME, TestWebService.PASSWORD);
		assertTrue(location, location.startsWith(WebServiceTestSupport.url("widgets/")));

		ReadRequest<Entity> read = read("widgets/");
		read.setWhere(NAME.isEqualTo("Client"));
		List<Entity> widgets = read.executeRequest();
		assertEquals(1, widgets.size());
		assertEquals("Client", widgets.get(0).get("name"));
		// The link read back equals the Location the create returned, so a single URL names the
		// widget in both places.
		assertEquals(location, widgets.get(0).getLink());

		ActionRequest restock = new ActionRequest(location + "/actions/restock");
		restock.executeRequest(TestWebService.USERNAME, TestWebService.PASSWORD);
		// The path is cut back to begin at "widgets/" because read() puts the service URL in front
		// again; the restock takes the quantity from 2 to 12.
		assertEquals("12", String.valueOf(read(location.substring(location.indexOf("widgets/"))).executeRequest().get(0).get("quantity")));
	}

	@Test
	public void updatesInXmlAndReportsErrors() throws Exception {
		CreateRequest create = new CreateRequest(WebServiceTestSupport.url("widgets/"));
		create.setValue("name", "Xml");
		String location = create.executeRequest(TestWebService.USERNAME, TestWebService.PASSWORD);

		// the XML body's root is <execute>, which the service accepts
		UpdateRequest update = new UpdateRequest(location);
		update.setMediaType(MediaType.XML);
		update.setValue("quantity", 4);
		// One affected row shows that the XML-encoded update reached the widget.
		assertEquals(1, update.executeRequest(TestWebService.USERNAME, TestWebService.PASSWORD));

		ReadRequest<Entity> wrong = read("widgets/");
		// Replacing the credentials on a prebuilt request makes the read fail with a
		// WebServiceException, and the status is then taken from the request's last response.
		wrong.setCredentials(TestWebService.USERNAME, "wrong");
		try {
			wrong.executeRequest();
			fail();
		} catch (WebServiceException e) {
			assertEquals(401, wrong.getLastResponse().getStatus());
		}
	}
}
