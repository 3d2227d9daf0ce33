/*
 * Tests deleting and renaming tenants. setUp makes a DefaultUserManagementApplication, set to the
 * default tenant, the current Page. TenantTable.validateDelete throws ValidationException for the
 * default tenant, a tenant that has users, and the tenant of that application, and the message
 * must equal the translated UserMessages text. A tenant rename must leave one change-history entry
 * of type U with the field label and the old and new names.
 */
package com.ibm.tenx.app.admin.user.ui.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.tenx.app.admin.user.AdminTestSupport;
import com.ibm.tenx.app.admin.user.DefaultUserManagementApplication;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.ChangeHistory;
import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.page.Page;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tenants: deleting is refused for the default tenant, the current one and one with users, and a
 * rename is recorded in the change history.
 */
public class TenantTest {

	/**
	 * Replaced in setUp before every test; the delete test changes its tenant to check the
	 * current-tenant rule.
	 */
	private static DefaultUserManagementApplication s_app;

	@BeforeClass
	public static void start() throws Exception {
		AdminTestSupport.start();
	}

	@Before
	public void setUp() {
		AdminTestSupport.login(null);
		AdminTestSupport.login(User.getSystemAdministrator());
		// validateDelete judges "current tenant" by this application, which becomes the current
		// page.
		s_app = new DefaultUserManagementApplication();
		s_app.setTenant(Tenant.getDefault());
		Page.setCurrentPage(s_app);
	}

	@After
	public void tearDown() {
		// Clears the current page set in setUp before logging out.
		Page.clear();
		AdminTestSupport.logout();
	}

	@Test
	public void deleteIsRefusedForTheDefaultTheCurrentAndAnOccupiedTenant() throws Exception {
		TenantTable table = new TenantTable();
		assertRefused(table, Tenant.getDefault(), UserMessages.SORRY_YOU_CANT_DELETE_THE_DEFAULT_TENANT);

		Tenant other = newTenant("Other");
		User user = (User) User.DEFINITION.newInstance();
		user.setUsername("olga");
		user.setFirstName("Olga");
		user.setLastName("Other");
		user.setTenant(other);
		user.commit();
		// The tenant is refused because the committed user olga belongs to it.
		assertRefused(table, other, UserMessages.USERS_EXIST_FOR_THIS_TENANT);

		Tenant empty = newTenant("Empty");
		// An empty tenant that is not current passes without an exception.
		table.validateDelete(empty);
		// Making the same empty tenant current is enough to have it refused.
		s_app.setTenant(empty);
		assertRefused(table, empty, UserMessages.SORRY_YOU_CANT_DELETE_THE_CURRENT_TENANT);
	}

	@Test
	public void renamingATenantRecordsOneUpdateInTheChangeHistory() throws Exception {
		Tenant acme = newTenant("Acme");
		// as the tenant form sets it
		acme.setValue(Tenant.NAME, "Acme Corp");
		acme.commit();

		// ENTITY_ID is matched as the string form of the id, and only entries of type U are read.
		List<? extends com.ibm.tenx.app.changehistory.model.ChangeHistory> changes = ChangeHistory.select().where(ChangeHistory.ENTITY_ID.isEqualTo(String.valueOf(acme.getId()))
				.and(ChangeHistory.TYPE.isEqualTo("U"))).execute();
		assertEquals(1, changes.size());
		com.ibm.tenx.app.changehistory.model.ChangeHistory change = changes.get(0);
		// The field is recorded under the attribute's label, not its name.
		assertEquals(Tenant.NAME.getLabel(), change.getField());
		assertEquals("Acme", change.getOldValue());
		assertEquals("Acme Corp", change.getNewValue());
	}

	/**
	 * Commits the tenant at once, so the rename in the test is an update of a stored row.
	 */
	private static Tenant newTenant(String name) {
		Tenant tenant = (Tenant) Tenant.DEFINITION.newInstance();
		tenant.setName(name);
		tenant.commit();
		return tenant;
	}

	private static void assertRefused(TenantTable table, Tenant tenant, Message reason) {
		try {
			table.validateDelete(tenant);
			fail(tenant.getName() + " may be deleted");
		} catch (ValidationException e) {
			// The exception message must equal the translated message exactly, so a wrong reason
			// fails too.
			assertEquals(reason.translate(), e.getMessage());
		}
	}
}
