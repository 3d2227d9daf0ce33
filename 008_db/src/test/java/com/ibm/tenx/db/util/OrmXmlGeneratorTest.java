/*
 * Both tests copy the test metadata into a fresh TemporaryFolder and read back the orm.xml written
 * there. The first runs the command-line entry point on the folder and checks the table and id
 * mapping of Item. The second builds a repository over the folder and runs the first
 * code-generation action for Item alone, then checks that Ticket is still mapped.
 */
package com.ibm.tenx.db.util;

import static org.junit.Assert.assertTrue;

import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.db.impl.OpenJPAEntityManager;
import com.ibm.tenx.db.metadata.CompositeMetadataRepository;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.action.Action;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OrmXmlGenerator run as from the command line on a folder of metadata.
 */
public class OrmXmlGeneratorTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Copies a test metadata file into the folder, with the items table renamed to PARTS so the
	 * result can only come from the folder.
	 */
	private void copy(String fileName) throws Exception {
		InputStream is = getClass().getResourceAsStream("/META-INF/" + fileName);
		// The \A delimiter makes the whole stream one token; every ITEMS in the file, table and
		// entity metadata alike, becomes PARTS.
		String xml = new Scanner(is, "UTF-8").useDelimiter("\\A").next().replace("ITEMS", "PARTS");
		is.close();
		Files.write(new File(_folder.getRoot(), fileName).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void writesOrmXmlWithTheEntitysTableAndId() throws Exception {
		copy("10x-tables.xml");
		copy("10x-entities.xml");

		OrmXmlGenerator.main(new String[] { _folder.getRoot().getPath() });

		String orm = new String(Files.readAllBytes(new File(_folder.getRoot(), "orm.xml").toPath()), StandardCharsets.UTF_8);
		// Cut at the first </entity> after Item's class attribute, so the table check cannot match
		// another entity's element.
		String item = orm.substring(orm.indexOf("class=\"com.ibm.tenx.db.impl.model.Item\""));
		assertTrue(orm, item.substring(0, item.indexOf("</entity>")).contains("<table name=\"PARTS\"/>"));
		String superclass = orm.substring(orm.indexOf("class=\"com.ibm.tenx.db.impl.model.generated.Item\""));
		// Whitespace is removed first so the check does not depend on how the id element is
		// indented or split across lines.
		assertTrue(orm, superclass.substring(0, superclass.indexOf("</mapped-superclass>")).replaceAll("\\s+", "")
				.contains("<idname=\"_id\"><columnname=\"ID\"/></id>"));
	}

	@Test
	public void generatingForOneEntityKeepsTheOthersInOrmXml() throws Exception {
		copy("10x-tables.xml");
		copy("10x-entities.xml");
		DiskFile dir = new DiskFile(_folder.getRoot());
		CompositeMetadataRepository repository = new CompositeMetadataRepository(dir, null, null, dir);

		// Relies on the entities coming back with Item first; the next assertion fails the test if
		// they do not.
		EntityDefinition item = repository.getEntities().get(0);
		assertTrue(item.getClassName().endsWith(".Item"));
		// what the workbench's Generate offers from one entity's window
		Action orm = new OpenJPAEntityManager().getCodeGenerationActions(_folder.getRoot(), _folder.getRoot(), item)
				.get(0);
		// Runs the action directly with a null event.
		orm.onActionPerformed(null);

		String xml = new String(Files.readAllBytes(new File(_folder.getRoot(), "orm.xml").toPath()), StandardCharsets.UTF_8);
		// A Ticket mapping still present shows that generating for Item alone did not rewrite
		// orm.xml with only Item in it.
		assertTrue(xml, xml.contains("class=\"com.ibm.tenx.db.impl.model.Ticket\""));
	}
}
