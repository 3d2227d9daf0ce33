/*
 * Runs the data layer on embedded Derby through OpenJPAEntityManager, with the test metadata
 * loaded from the class path and the database started once for the class. Tests commit through
 * entities, read back with queries after PersistenceSession.clearAll so the session cache cannot
 * answer, and check the rows. Rows committed by one test stay for the others, so queries filter on
 * names each test created itself. The last two tests cover DefaultIdentityGenerator, one of them
 * swapping in a ConnectionManager that fails once.
 */
package com.ibm.tenx.db.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.db.AttributeQuery;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectUpdate;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.identity.DefaultIdentityGenerator;
import com.ibm.tenx.db.impl.model.Item;
import com.ibm.tenx.db.impl.model.Ticket;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.test.TestConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data layer on embedded Derby through OpenJPAEntityManager, with the test metadata.
 */
public class OpenJPAEntityManagerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.start();
	}

	@After
	public void tearDown() {
		TestDatabase.logout();
	}

	@Test
	public void metadataLoadsFromTheClassPath() {
		assertEquals("ITEMS", Item.DEFINITION.getTable().getName());
		assertEquals("id", Item.DEFINITION.getKeyAttributes().get(0).getName());
		// ITEMS has three columns in the loaded metadata.
		assertEquals(3, MetadataManager.getInstance().getTable("ITEMS").getColumns().size());
		assertEquals(OpenJPAEntityManager.class, PersistenceSession.currentSession().getEntityManager(Item.DEFINITION).getClass());
	}

	@Test
	public void schemaIsCreatedOnStartAndNotAgain() throws Exception {
		Collection<TableDefinition> tables = MetadataManager.getInstance().getTables();
		Connection con = ConnectionManager.getInstance().getConnection();
		try {
			assertTrue(con.getMetaData().getTables(null, null, "ITEMS", null).next());
			// An empty upgrade DDL list means the tables already match the metadata, so
			// synchronizing again must not fail.
			assertTrue(SchemaManager.getInstance().getUpgradeSchemaDDL(tables, con).isEmpty());
			// a second start finds everything in place and creates nothing
			SchemaManager.getInstance().synchronizeSchema(tables, con);
		} finally {
			con.close();
		}
	}

	@Test
	public void entityIsCommittedQueriedUpdatedAndDeleted() {
		Item item = (Item) Item.DEFINITION.newInstance();
		item.setName("bolt");
		item.setQuantity(5);
		item.commit();
		Long id = item.getId();
		assertNotNull(id);
		// Dropping cached entities makes the next query read from the database, not from the
		// session.
		PersistenceSession.clearAll();

		// bolt starts with "bo" and 5 > 4, so it matches; the second query asks for more than 5,
		// which 5 fails.
		List<Item> found = Item.select().where(Item.NAME.startsWith("bo").and(Item.QUANTITY.isGreaterThan(4))).execute();
		assertEquals(1, found.size());
		assertEquals(id, found.get(0).getId());
		assertTrue(Item.select().where(Item.NAME.isEqualTo("bolt").and(Item.QUANTITY.isGreaterThan(5))).execute().isEmpty());

		found.get(0).setQuantity(7);
		found.get(0).commit();
		PersistenceSession.clearAll();
		// After the cache is cleared, findByKey reads the committed quantity of 7.
		Item loaded = PersistenceSession.currentSession().findByKey(Item.class, id);
		assertEquals(Integer.valueOf(7), loaded.getQuantity());

		loaded.delete();
		PersistenceSession.currentSession().commit();
		PersistenceSession.clearAll();
		assertTrue(Item.select().where(Item.ID.isEqualTo(id)).execute().isEmpty());
	}

	@Test
	public void subQueryIsAValueOfTheWhere() {
		for (String name : new String[] { "nut 1", "nut 2", "nutcracker" }) {
			Item item = (Item) Item.DEFINITION.newInstance();
			item.setName(name);
			item.setQuantity(1);
			item.commit();
		}
		// nut 2 is committed after nut 1 and gets the larger id, so the largest id among names
		// starting "nut " is nut 2's.
		AttributeQuery<?> newestNut = Item.selectMax(Item.ID).where(Item.NAME.startsWith("nut "));
		assertEquals(Collections.singletonList("nut 2"), Item.select(Item.NAME).where(Item.ID.isEqualTo(newestNut)).execute());
		AttributeQuery<?> nuts = Item.select(Item.ID).where(Item.NAME.startsWith("nut "));
		assertEquals(2, Item.select().where(Item.ID.isIn(nuts)).execute().size());
		// nutcracker starts with "nut" but not "nut ", so it is the only row outside the nuts
		// subquery.
		assertEquals(Collections.singletonList("nutcracker"), Item.select(Item.NAME).where(Item.ID.isNotIn(nuts).and(Item.NAME.startsWith("nut"))).execute());
	}

	@Test
	public void bulkUpdateNarrowedByWhereKeepsItsOwnValues() {
		Item item = (Item) Item.DEFINITION.newInstance();
		item.setName("pin");
		item.setQuantity(1);
		item.commit();
		// The update's where narrows it by name and then by id; execute reports one row, and the
		// name read back afterwards is still pin.
		ObjectUpdate<? extends Entity> update = Item.DEFINITION.bulkUpdate(Item.QUANTITY, 2).where(Item.NAME.isEqualTo("pin"));
		update.where(Item.ID.isEqualTo(item.getId())).set(Item.NAME, "peg");
		assertEquals(1, update.execute());
		PersistenceSession.currentSession().commit();
		PersistenceSession.clearAll();
		assertEquals(Collections.singletonList("pin"), Item.select(Item.NAME).where(Item.ID.isEqualTo(item.getId())).execute());
	}

	@Test
	public void attributeOnTheRightOfASubQueryIsTheSubQuerysOwn() {
		Item first = (Item) Item.DEFINITION.newInstance();
		first.setName("twin");
		first.setQuantity(0);
		first.commit();
		// first's quantity becomes its id plus one, say id 5 and quantity 6, so only first has
		// QUANTITY above ID; second keeps 0. The subquery compares each row's own columns, so
		// names yields "twin", and both twins match it: 2 rows.
		first.setQuantity(first.getId().intValue() + 1);
		first.commit();
		Item second = (Item) Item.DEFINITION.newInstance();
		second.setName("twin");
		second.setQuantity(0);
		second.commit();
		AttributeQuery<?> names = Item.select(Item.NAME).where(Item.QUANTITY.isGreaterThan(Item.ID));
		assertEquals(2, Item.select().where(Item.NAME.isEqualTo("twin").and(Item.NAME.isIn(names))).execute().size());
	}

	@Test
	public void identityGeneratorHandsOutOneTwoThree() {
		// Ticket ids come out 1, 2 and 3 in commit order; no Ticket is committed anywhere else in
		// this class.
		for (long expected = 1; expected <= 3; expected++) {
			Ticket ticket = (Ticket) Ticket.DEFINITION.newInstance();
			ticket.setTitle("ticket " + expected);
			ticket.commit();
			assertEquals(Long.valueOf(expected), ticket.getId());
		}
	}

	@Test
	public void identityGeneratorReportsALostConnectionAndThenUsesTheDatabaseSequence() throws Exception {
		Item committed = (Item) Item.DEFINITION.newInstance();
		committed.setName("washer");
		committed.setQuantity(1);
		committed.commit();
		// A one-element array lets the anonymous class flip the flag, so only the first
		// getConnection fails.
		final boolean[] failed = { false };
		ConnectionManager.getInstance().setConnectionManager(new TestConnectionManager("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:tenx;create=true", "tenx", "tenx") {
			@Override
			public Connection getConnection() throws SQLException {
				if (!failed[0]) {
					failed[0] = true;
					throw new SQLException("connection lost");
				}
				return super.getConnection();
			}
		});
		DefaultIdentityGenerator generator = new DefaultIdentityGenerator();
		Item item = (Item) Item.DEFINITION.newInstance();
		try {
			try {
				generator.assignIdentity(item);
				fail("lost connection not reported");
			} catch (BaseRuntimeException e) {
				// the next call asks the database again
			}
			generator.assignIdentity(item);
		} finally {
			// The normal connection manager comes back in finally, so later tests get connections
			// even if this one fails.
			ConnectionManager.getInstance().setConnectionManager(new TestConnectionManager("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:tenx;create=true", "tenx", "tenx"));
		}
		// the next value of ITEM_SEQ, not a count started over at 1
		assertTrue(item.getId() > committed.getId());
	}
}
