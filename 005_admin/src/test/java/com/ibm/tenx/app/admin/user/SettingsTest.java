package com.ibm.tenx.app.admin.user;

import static org.junit.Assert.assertEquals;

import com.ibm.tenx.app.admin.config.model.Property;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.db.PersistenceSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Settings module stores a setting it has no row for yet the way SettingsModule.save does:
 * the new Property is registered with the session before its name (the key) is set.
 */
public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		AdminTestSupport.start();
	}

	@After
	public void tearDown() {
		AdminTestSupport.logout();
	}

	@Test
	public void aNewSettingRegisteredBeforeItIsNamedIsSaved() throws Exception {
		AdminTestSupport.login(null);
		AdminTestSupport.login(User.getSystemAdministrator());
		String name = PropertyDefinition.MAIL_PRODUCT_TITLE.getName();

		Property prop = (Property) Property.DEFINITION.newInstance();
		// The object is registered while its key (the name) is still unset, and the commit must
		// still store it under the name set afterwards.
		PersistenceSession.currentSession().saveOrUpdate(prop);
		prop.setName(name);
		prop.setValue("Acme Portal");
		PersistenceSession.currentSession().commit();

		// Reads the row back by its key to prove it was stored under the name set after
		// registration.
		assertEquals("Acme Portal", Property.findByKey(name).getValue());
	}
}
