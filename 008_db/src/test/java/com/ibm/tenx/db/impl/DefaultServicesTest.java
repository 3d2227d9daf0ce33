/*
 * Checks an Item's default create and read services and the role permissions they apply, on the
 * test database started once for the class. Each test logs in as the role it needs and tearDown
 * logs out, so no login leaks into the next test. The services take plain maps of attribute names
 * to values, built here by values.
 */
package com.ibm.tenx.db.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.impl.model.Item;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.db.svc.ReadService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default create and read services of an entity, the attributes a service exposes, and the
 * role permissions the services check, as the test roles (10x-roles.xml) grant them: Clerk reads
 * and creates items, Viewer only reads them.
 */
public class DefaultServicesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
	}

	@After
	public void tearDown() {
		TestDatabase.logout();
	}

	/**
	 * A null name leaves the key out entirely, so the map lacks the name rather than holding null;
	 * quantity is always put.
	 */
	private static Map<String, Object> values(String name, Object quantity) {
		Map<String, Object> values = new HashMap<String, Object>();
		if (name != null) {
			values.put("name", name);
		}
		values.put("quantity", quantity);
		return values;
	}

	@Test
	public void createServiceValidatesAndRefusesBadValues() throws Exception {
		TestDatabase.login("Clerk");
		CreateService<? extends Entity> create = Item.DEFINITION.getDefaultCreateService(false, true);
		Item item = (Item) create.create(values("washer", 3), true);
		assertNotNull(item.getId());

		// The first map has no name and the second a name over forty characters; each must throw
		// ValidationException, and an accepted map reaches fail, whose error the catch does not
		// take.
		for (Map<String, Object> bad : new Map[] { values(null, 3), values("a name longer than forty characters, far too long", 3) }) {
			try {
				create.create(bad, true);
				fail("accepted " + bad);
			} catch (ValidationException e) {
				// refused
			}
		}
	}

	@Test
	public void readServiceFindsByInputAndRefusesUnknownAttribute() throws Exception {
		TestDatabase.login("Clerk");
		Item.DEFINITION.getDefaultCreateService(false, true).create(values("hinge", 9), true);
		ReadService<? extends Entity> read = Item.DEFINITION.getDefaultReadService(false, true);
		Map<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("name", "hinge");
		// Only the hinge created above matches, and it reads back with quantity 9.
		List<? extends Entity> found = read.read(criteria, null, 0, 10).list();
		assertEquals(1, found.size());
		assertEquals(Integer.valueOf(9), ((Item) found.get(0)).getQuantity());

		// undeclared inputs are ignored by default, but a name the entity lacks is refused
		criteria.put("colour", "red");
		try {
			read.read(criteria, null, 0, 10);
			fail("read by an attribute the entity lacks");
		} catch (BaseRuntimeException e) {
			// The message names the unknown attribute.
			assertTrue(e.getMessage().contains("colour"));
		}
	}

	@Test
	public void rolePermissionsAllowAndDeny() throws Exception {
		// A Viewer may read but not create, and the create service itself throws
		// AuthorizationException.
		TestDatabase.login("Viewer");
		EntityPermission viewer = EntitySecurityManager.getPermission(Item.DEFINITION);
		assertTrue(viewer.canRead());
		assertFalse(viewer.canCreate());
		try {
			Item.DEFINITION.getDefaultCreateService(false, true).create(values("bracket", 1), true);
			fail("a viewer created an item");
		} catch (AuthorizationException e) {
			// denied
		}

		TestDatabase.login("Clerk");
		assertTrue(EntitySecurityManager.getPermission(Item.DEFINITION).canCreate());

		// With no role, even reading is denied.
		TestDatabase.login();
		assertFalse(EntitySecurityManager.getPermission(Item.DEFINITION).canRead());
	}

	@Test
	public void exposingAnAttributeKeepsAnUnrestrictedServiceExposingAll() {
		// A null repository is enough here, since the definition is only given its parent and one
		// attribute.
		ServiceDefinition read = new ServiceDefinition((MetadataRepository) null);
		read.setParent(Item.DEFINITION);
		read.setExposed(Item.QUANTITY, true);
		// an empty list exposes every attribute, the name included
		assertTrue(read.getExposedAttributes().isEmpty());
	}
}
