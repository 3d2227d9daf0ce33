/*
 * Runs workbench jobs against a project folder that is built once for the class in a temp
 * directory. The folder holds property, table and entity metadata for one table, ITEMS, and one
 * entity, Item, in com.example.model, and WorkbenchProperties is pointed at its src and META-INF
 * folders. Each test gets a fresh HostPage from PageTest, and the session is cleared afterwards.
 * Files on disk persist between tests, so roles, phrases and services saved by one test stay for
 * the others, which run in whatever order JUnit picks. Jobs are started by calling actions and
 * dialogs directly, or by sending ComponentUpdates with a ComponentEvent to the page as the
 * browser would. Results are checked by reading the written files back as UTF-8.
 */
package com.ibm.tenx.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tenx.app.schema.ReverseEngineeringUtility;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.FileManager;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HeadlessSession;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.test.PageTest;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.Window;
import com.ibm.tenx.workbench.codegen.GenerateEntitiesAction;
import com.ibm.tenx.workbench.datamodel.TableDefinitionTable;
import com.ibm.tenx.workbench.dridoc.details.FieldGroupDesignerDetails;
import com.ibm.tenx.workbench.i18n.PhraseDefinitionTable;
import com.ibm.tenx.workbench.objectmodel.operation.ServiceDefinitionTable;
import com.ibm.tenx.workbench.role.RoleDefinitionTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workbench's jobs on a new project folder (src + META-INF under a temp folder, set as the
 * setup panel sets them): generate entity code, generate DDL for Derby, add a phrase, save a role.
 * Each runs on a page holding the workbench component the job starts from.
 */
public class WorkbenchJobsTest extends PageTest {

  /**
   * These are set in createProject and used by every test. The whole s_project tree is deleted
   * after the last test.
   */
  private static File s_project;
  private static File s_src;
  private static File s_metaInf;

  /**
   * init adds nothing, so a page holds only the content each test sets on it.
   */
  public static class HostPage extends Page {
    public HostPage() {
      super("Workbench test");
    }

    @Override
    public void init() {
    }
  }

  public WorkbenchJobsTest() {
    // PageTest is given the page class to build for each test.
    super(HostPage.class);
  }

  @BeforeClass
  public static void createProject() throws Exception {
    // A new uniquely named temp directory is used each run, so earlier runs leave nothing behind
    // in it.
    File project = Files.createTempDirectory("wb-project").toFile();
    s_project = project;
    // Derby reads this property when it boots, so its log goes into the project folder and is
    // deleted with it.
    System.setProperty("derby.stream.error.file", new File(project, "derby.log").getPath());
    s_src = new File(project, "src");
    s_metaInf = new File(project, "META-INF");
    s_src.mkdirs();
    s_metaInf.mkdirs();
    // The default entity package com.example.model decides where entity code is generated, under
    // src/com/example/model.
    FileUtil.write(new File(s_metaInf, "10x-properties.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<properties>\n  <properties name=\"default\" default-entity-package=\"com.example.model\"/>\n</properties>\n", false);
    // The DDL test expects these two columns back as "ID BIGINT" and "NAME VARCHAR(40)".
    FileUtil.write(new File(s_metaInf, "10x-tables.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tables>\n"
        + "  <table name=\"ITEMS\">\n    <columns>\n"
        + "      <column name=\"ID\" type=\"BIGINT\" part-of-key=\"true\" part-of-key-sequence=\"1\" allows-null=\"false\"/>\n"
        + "      <column name=\"NAME\" type=\"VARCHAR\" length=\"40\" allows-null=\"false\"/>\n"
        + "    </columns>\n  </table>\n</tables>\n", false);
    // Item is the only entity; the reload test checks that the repository still has exactly one
    // entity.
    FileUtil.write(new File(s_metaInf, "10x-entities.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entities>\n"
        + "  <entity id=\"item\" name=\"Item\" plural=\"Items\" class-name=\"com.example.model.Item\" table=\"ITEMS\""
        + " identifying-attribute=\"name\">\n    <attributes>\n"
        + "      <attribute name=\"id\" type=\"java.lang.Long\" mapping=\"ID\" mapping-type=\"BASIC\" part-of-key=\"true\" required=\"true\"/>\n"
        + "      <attribute name=\"name\" type=\"java.lang.String\" mapping=\"NAME\" mapping-type=\"BASIC\" length=\"40\" required=\"true\"/>\n"
        + "    </attributes>\n  </entity>\n</entities>\n", false);
    // what the setup panel stores (WorkbenchProperties also reads them from ~/10x.preferences)
    WorkbenchProperties.setSourceDirectory(s_src.getAbsolutePath());
    // From here on the workbench's repository reads and writes the metadata in this META-INF
    // folder.
    WorkbenchProperties.setMetaInfDirectory(s_metaInf.getAbsolutePath());
  }

  @AfterClass
  public static void deleteProject() throws Exception {
    FileUtil.delete(new DiskFile(s_project));
  }

  @Before
  public void before() {
    setUp();
  }

  @After
  public void after() {
    // The session is cleared before PageTest's tearDown runs, so the session a test set up does
    // not carry over to the next test.
    Session.clear();
    tearDown();
  }

  private static MetadataRepository repository() {
    return Workbench.getMetadataRepository();
  }

  private static String read(File f) throws Exception {
    // Decoding as UTF-8 lets the translation test compare a non-ASCII character exactly.
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  /**
   * Takes the last open window as the prompt just opened; the cast fails if that window is not a
   * PromptDialog.
   */
  private static PromptDialog openPrompt() {
    List<Window> windows = Page.currentPage().getOpenWindows();
    return (PromptDialog)windows.get(windows.size() - 1);
  }

  @Test
  public void generateEntityWritesTheGeneratedClassAndKeepsAHandEditedSubclass() throws Exception {
    List<EntityDefinition> entities = new ArrayList<EntityDefinition>(repository().getEntities());
    // A copy of the entity list is passed, and the same list is reused for the second run.
    new GenerateEntitiesAction(s_src, entities).onActionPerformed(new ActionEvent(getPage()));

    // The base class goes into a "generated" subpackage, and the subclass in the model package
    // extends it.
    String generated = read(new File(s_src, "com/example/model/generated/Item.java"));
    assertTrue(generated, generated.contains("package com.example.model.generated;"));
    assertTrue(generated, generated.contains("getName()"));
    assertTrue(generated, generated.contains("setName(java.lang.String name)"));
    File subclass = new File(s_src, "com/example/model/Item.java");
    assertTrue(read(subclass), read(subclass).contains("extends com.example.model.generated.Item"));

    // the subclass is the hand-written part: generating again leaves it alone
    FileUtil.write(subclass, "// edited by hand", true);
    new GenerateEntitiesAction(s_src, entities).onActionPerformed(new ActionEvent(getPage()));
    // The second run wrote the base class again but left the existing subclass file as it was.
    assertEquals("// edited by hand", read(subclass));
  }

  @Test
  public void generateDdlForDerbyDownloadsCreateTableWithTheColumns() throws Exception {
    // An in-memory Derby database is created on first connect because of create=true. Saving the
    // profile writes the connection-profile file checked below.
    ConnectionProfile derby = new ConnectionProfile(repository(), "org.apache.derby.jdbc.EmbeddedDriver",
        "jdbc:derby:memory:wbddl;create=true", "app", "app");
    derby.setValue(ConnectionProfile.NAME, "derby");
    repository().save(derby);
    assertTrue(new File(s_metaInf, "10x-connection-profiles.xml").isFile());

    // the download is queued on the session of the request that clicked
    Session.set(new HeadlessSession());
    Context.clear();
    Context.setCurrentContext(new WebAppContext(null, null, new WorkbenchServlet(), request(), null));

    TableDefinitionTable table = new TableDefinitionTable();
    getPage().setContent(table);
    // Actions are found by their visible label with the ellipsis, and every action with that label
    // is run.
    String label = StringUtil.toString(WorkbenchMessages.GENERATE_DDL.ellipsis());
    for (Component c : table.getActions()) {
      if (c instanceof Action && label.equals(((Action)c).getText())) {
        ((Action)c).onActionPerformed(new ActionEvent(c));
      }
    }
    // The first field of the prompt takes the connection profile. The download is read right after
    // close(false), so the DDL must be queued by the time the prompt closes.
    PromptDialog prompt = openPrompt();
    ((com.ibm.tenx.ui.form.field.Field)prompt.getForm().getFields().get(0)).setValue(derby);
    prompt.close(false);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The session is new, so its first queued download is fetched by the id "0".
    Session.currentSession().getDownloadManager().doDownload("0", response(out));
    String ddl = out.toString("UTF-8");
    assertTrue(ddl, ddl.contains("CREATE TABLE ITEMS"));
    assertTrue(ddl, ddl.contains("ID BIGINT"));
    assertTrue(ddl, ddl.contains("NAME VARCHAR(40)"));
  }

  @Test
  public void addingAPhraseWritesItToTheBundle() throws Exception {
    // create opens a prompt whose first field is the phrase text; the phrase lands in the English
    // bundle.
    PhraseDefinitionTable phrases = new PhraseDefinitionTable(Collections.<String>emptyList());
    getPage().setContent(phrases);
    phrases.create();
    PromptDialog prompt = openPrompt();
    ((com.ibm.tenx.ui.form.field.Field)prompt.getForm().getFields().get(0)).setValue("Items are sold out");
    prompt.close(false);

    String bundle = read(new File(s_metaInf, "ResourceBundle_en.properties"));
    // Only the text after "=" is checked, because the key the workbench gives the phrase is not
    // fixed here.
    assertTrue(bundle, bundle.contains("=Items are sold out"));
  }

  /** The browser asks the page's table for its rows. */
  private static void askForRows(Page page) throws Exception {
    // Keeps the last table engine found on the page. If there is none, grid stays null and the
    // request below throws.
    Component grid = null;
    for (Component c : page.getComponents(true)) {
      if (c instanceof com.ibm.tenx.ui.table.InternalTable) {
        grid = c;
      }
    }
    // The default data request for that grid is what the browser sends when it first shows the
    // table, and it loads the rows.
    page.getData(DataRequest.createDefaultRequest(page.getId(), 0, grid.getId(), null));
  }

  @Test
  public void aTranslationTypedIntoTheTableIsSavedToItsBundle() throws Exception {
    // The no-argument constructor is reached by reflection with setAccessible, so the test does
    // not depend on its access modifier.
    java.lang.reflect.Constructor<?> ctor = Class.forName("com.ibm.tenx.workbench.i18n.TranslationTable")
        .getDeclaredConstructor();
    ctor.setAccessible(true);
    Table table = (Table)ctor.newInstance();
    Page page = getPage();
    page.setContent(table);
    // the browser asks for the rows, then types into a German cell and clicks Save
    askForRows(page);
    TableRow row = table.getRows().get(0);
    // The "de" column holds a TextBox in each row; it exists only after askForRows has loaded the
    // rows.
    TextBox german = (TextBox)row.getValue("de");
    Button save = null;
    for (Component c : table.getActions()) {
      if (c instanceof Button && "Save".equals(((Button)c).getText())) {
        save = (Button)c;
      }
    }
    List<ComponentUpdate> typed = new ArrayList<ComponentUpdate>();
    typed.add(new ComponentUpdate(german.getId(), Property.VALUE, Property.VALUE.toValue("Straße")));
    // The typed value and the Save click go in one call, the update before the event, as the
    // browser sends them.
    page.fireEvent(typed, new ComponentEvent(save.getId(), EventType.ACTION_PERFORMED, null, 0, 0, 0, 0, null));

    String bundle = read(new File(s_metaInf, "ResourceBundle_de.properties"));
    // The translation is stored under the row's key in the German bundle.
    assertTrue(bundle, bundle.contains(row.getKey() + "=Straße"));
    // the table opened again shows the saved translation as it was typed
    Table reopened = (Table)ctor.newInstance();
    page.setContent(reopened);
    askForRows(page);
    assertEquals("Straße", ((TextBox)reopened.getRows().get(0).getValue("de")).getValue());
  }

  @Test
  public void untickingEnabledOnAServiceSavesIt() throws Exception {
    ServiceDefinitionTable services = new ServiceDefinitionTable(repository());
    // Item, the first entity, is the owner whose services the table lists.
    services.setParent(repository().getEntities().get(0));
    Page page = getPage();
    page.setContent(services);
    // the browser asks for the rows, then unticks the Enabled box of a service's row
    askForRows(page);
    Component enabled = null;
    for (Component c : page.getComponents(true)) {
      // The check box is found by its class's simple name; the last one found is used.
      if (c.getClass().getSimpleName().equals("EnabledCheckBox")) {
        enabled = c;
      }
    }
    List<ComponentUpdate> unticked = new ArrayList<ComponentUpdate>();
    unticked.add(new ComponentUpdate(enabled.getId(), Property.VALUE, Property.VALUE.toValue(Boolean.FALSE)));
    page.fireEvent(unticked, new ComponentEvent(enabled.getId(), EventType.VALUE_CHANGED, null, 0, 0, 0, 0, null));

    String entities = read(new File(s_metaInf, "10x-entities.xml"));
    // Splitting on a marker gives one more piece than the number of times it occurs, because the
    // file ends with other text. Three services still enabled leave 3.
    assertEquals(entities, 3, entities.split("enabled=\"true\"").length - 1);
  }

  @Test
  public void savingARoleWritesTheRolesFileAndTheIdentifierClass() throws Exception {
    RoleDefinitionTable roles = new RoleDefinitionTable();
    getPage().setContent(roles);
    // create returns the form for the new role; the field is looked up by the name of the NAME
    // attribute.
    Form form = (Form)roles.create();
    form.setValue(RoleDefinition.NAME.getName(), "Auditor");
    form.save();

    assertTrue(read(new File(s_metaInf, "10x-roles.xml")).contains("Auditor"));
    String identifiers = read(new File(s_src, "com/example/ui/RoleIdentifier.java"));
    // The identifier constant is the role name upper-cased, and its id is the name after "role.".
    assertTrue(identifiers, identifiers.contains("AUDITOR = new Identifier(\"role.Auditor\")"));
  }

  @Test
  public void reloadingAfterReverseEngineeringKeepsWhatWasSavedSince() throws Exception {
    RoleDefinitionTable roles = new RoleDefinitionTable();
    getPage().setContent(roles);
    Form form = (Form)roles.create();
    form.setValue(RoleDefinition.NAME.getName(), "Reviewer");
    form.save();

    // what the reverse-engineering Save As does once the files are copied
    repository().reset();
    List<String> names = new ArrayList<String>();
    for (RoleDefinition role : repository().getRoles()) {
      names.add(role.getName());
    }
    assertTrue(names.toString(), names.contains("Reviewer"));
    assertEquals(1, repository().getEntities().size());
  }

  @Test
  public void reverseEngineeringADecimalColumnKeepsItsPrecisionAndScale() throws Exception {
    // A separate in-memory database; with no user given, Derby creates PRICES in the APP schema
    // read below.
    java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:derby:memory:wbrevenge;create=true");
    con.createStatement().execute("CREATE TABLE PRICES (ID BIGINT NOT NULL PRIMARY KEY, AMOUNT DECIMAL(10,2))");
    // what the Reverse Engineer button does, into an in-memory repository
    MetadataRepository temp = new MetadataRepository(FileManager.getInstance().newMemoryDirectory("wb-revenge"));
    new ReverseEngineeringUtility(temp, con, "APP", false).execute(temp, "com.example.model");
    con.close();

    // Column AMOUNT becomes attribute "amount", and DECIMAL(10,2) must give precision 10 and scale
    // 2.
    Attribute amount = temp.getEntities().get(0).getAttribute("amount");
    assertEquals(10, amount.getPrecision());
    assertEquals(2, amount.getScale());
  }

  /**
   * The proxy answers only getContextPath and getServletPath and returns null for every other
   * method. A method with a primitive return type would then throw a NullPointerException from the
   * proxy.
   */
  private static HttpServletRequest request() {
    return (HttpServletRequest)Proxy.newProxyInstance(WorkbenchJobsTest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method m, Object[] args) {
            if (m.getName().equals("getContextPath")) {
              return "/workbench";
            }
            if (m.getName().equals("getServletPath")) {
              return "/app";
            }
            return null;
          }
        });
  }

  private static HttpServletResponse response(final ByteArrayOutputStream out) {
    // Every byte written is copied into the caller's buffer; isReady always says true and the
    // write listener is ignored.
    final ServletOutputStream sos = new ServletOutputStream() {
      public void write(int b) {
        out.write(b);
      }

      public boolean isReady() {
        return true;
      }

      public void setWriteListener(WriteListener l) {
      }
    };
    return (HttpServletResponse)Proxy.newProxyInstance(WorkbenchJobsTest.class.getClassLoader(),
        new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method m, Object[] args) {
            // Only getOutputStream returns something; header and status calls do nothing.
            return m.getName().equals("getOutputStream") ? sos : null;
          }
        });
  }

  @Test
  public void rebuildingABundleKeepsItsOwnCommentAndTheInstructionsOnce() throws Exception {
    File bundle = new File(s_project, "ResourceBundle_fr.properties");
    // The bundle starts with a single comment line of its own, and is then organized twice.
    FileUtil.write(bundle, "# checked by Anne\n", "UTF-8", true);
    PhraseDefinitionTable.augmentAndOrganize(bundle);
    PhraseDefinitionTable.augmentAndOrganize(bundle);
    String text = read(bundle);
    assertTrue(text, text.contains("# checked by Anne"));
    // Two pieces means the instructions header occurs exactly once after both runs, so a second
    // run does not add it again.
    assertEquals(text, 2, text.split("# List of 10x Gender sensitive Messages:").length);
  }

  @Test
  public void aFieldLabelTypedInTheFormDesignerIsQuotedInTheConstructorCall() throws Exception {
    // Each designer details object wraps a field with its own label: a boolean, a date and a
    // double field.
    com.ibm.tenx.workbench.dridoc.details.FormDesignerDetails[] all = {
        new com.ibm.tenx.workbench.dridoc.details.BooleanFieldDesignerDetails(new com.ibm.tenx.ui.form.field.BooleanField("B")),
        new com.ibm.tenx.workbench.dridoc.details.DateFieldDesignerDetails(new com.ibm.tenx.ui.form.field.DateField("D", true)),
        new com.ibm.tenx.workbench.dridoc.details.DoubleFieldDesignerDetails(new com.ibm.tenx.ui.form.field.DoubleField("N", true)) };
    for (com.ibm.tenx.workbench.dridoc.details.FormDesignerDetails details : all) {
      Page page = getPage();
      page.setContent(details.getContents());
      // the user types a label into the details' label box
      for (Component c : page.getComponents(true)) {
        // The label box is the TextBox whose value starts with "New"; String.valueOf turns a null
        // value into "null", so it cannot match.
        if (c instanceof TextBox && String.valueOf(((TextBox)c).getValue()).startsWith("New")) {
          List<ComponentUpdate> typed = new ArrayList<ComponentUpdate>();
          typed.add(new ComponentUpdate(c.getId(), Property.VALUE, Property.VALUE.toValue("Price")));
          page.fireEvent(typed, new ComponentEvent(c.getId(), EventType.VALUE_CHANGED, null, 0, 0, 0, 0, null));
        }
      }
      // The label comes back quoted, as a Java string literal for the generated constructor call.
      assertEquals("\"Price\"", details.getConstructorValues().get(0));
    }
  }

  @Test
  public void theGeneratedInitiatorPassesEachEntitysVersionAndReturnsFromTheCatch() throws Exception {
    // An action on Item that includes the entity's version and returns a string. The initiator
    // class is written under src at the path of its class name.
    com.ibm.tenx.db.metadata.ActionDefinition action = new com.ibm.tenx.db.metadata.ActionDefinition(repository());
    action.setParent(repository().getEntities().get(0));
    action.setValue(com.ibm.tenx.db.metadata.ActionDefinition.NAME, "Restock");
    action.setValue(com.ibm.tenx.db.metadata.ActionDefinition.INTERFACE, "com.example.model.RestockAction");
    action.setValue(com.ibm.tenx.db.metadata.ActionDefinition.INITIATOR, "com.example.ui.RestockInitiator");
    action.setValue(com.ibm.tenx.db.metadata.ActionDefinition.INCLUDE_VERSION, true);
    action.setValue(com.ibm.tenx.db.metadata.ActionDefinition.OUTPUT, com.ibm.tenx.db.metadata.SimpleType.STRING);
    com.ibm.tenx.workbench.objectmodel.operation.ActionDefinitionForm.generateInitiatorClass(s_src, action);

    String initiator = read(new File(s_src, "com/example/ui/RestockInitiator.java"));
    assertTrue(initiator, initiator.contains("action.restock(item, item.getVersion(true), false);"));
    // The exact line breaks and indentation of the generated catch block are checked.
    assertTrue(initiator, initiator.contains("setVisible(true);\n            return null;\n        }"));
  }

  @Test
  public void savingACustomValidatorKeepsItsHandWrittenClass() throws Exception {
    // The hand-written class is put first at the path the custom validator's class name maps to.
    File impl = new File(s_src, "com/example/validator/ZipValidator.java");
    FileUtil.write(impl, "// written by hand", false);
    com.ibm.tenx.workbench.objectmodel.validator.ValidatorDefinitionTable validators =
        new com.ibm.tenx.workbench.objectmodel.validator.ValidatorDefinitionTable(repository());
    getPage().setContent(validators);
    Form form = (Form)validators.create();
    // the user types the name and picks Custom, as the form's listeners see it
    ((com.ibm.tenx.ui.form.field.Field)form.getField("name")).setValue("Zip", true);
    ((com.ibm.tenx.ui.form.field.Field)form.getField("type")).setValue(com.ibm.tenx.db.metadata.ValidatorType.CUSTOM, true);
    // The class name is built from the name as <name>Validator in com.example.validator, so "Zip"
    // gives ZipValidator.
    assertEquals("com.example.validator.ZipValidator", form.getValue("class-name"));
    // a test context validates hidden fields too
    form.setValue(com.ibm.tenx.db.metadata.ValidatorDefinition.REGULAR_EXPRESSION.getName(), ".*");
    form.save();

    // Saving the validator left the existing class file unchanged.
    assertEquals("// written by hand", read(impl));
  }

  @Test
  public void theModulesTabOfANewRoleOpensBeforeItIsNamed() throws Exception {
    RoleDefinitionTable roles = new RoleDefinitionTable();
    getPage().setContent(roles);
    Form form = (Form)roles.create();
    // The last tab of a new role holds a Form even though the role has no name yet.
    assertTrue(form.getTabs().get(form.getTabs().size() - 1).getContent() instanceof Form);
  }

  @Test
  public void aFieldGroupsDetailsOfferItsOptionsDialogWithItsNameAndColumns() throws Exception {
    Form form = new Form();
    // A group named "Address" with 2 columns; the constructor values give both back as strings.
    form.addGroup("Address", 2);
    getPage().setContent(form);
    FieldGroupDesignerDetails details = new FieldGroupDesignerDetails(form.getGroups().get(0));
    assertTrue(details.getOkayButton() != null);
    details.constructComponent();
    assertEquals(Arrays.asList("Address", "2"), details.getConstructorValues());
  }
}
