/*
 * Exercises the admin user form, the user table's yes/no column filter and a blob field's HTML
 * viewer on the started admin test support. Before each test the session is logged in as the
 * system administrator under an empty current page, and both are cleared afterwards. Each test
 * builds its UI objects directly and reads the result back from the same objects, with no browser
 * involved.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.tenx.app.admin.user.AdminTestSupport;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.form.field.BlobField;
import com.ibm.tenx.app.ui.table.BooleanColumnFilter;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.table.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user form: a new user's display name follows first and last name, and "admin" is reserved
 * for the system administrator. Also the user table's yes/no column filter, and a blob field's HTML
 * viewer.
 */
public class UserFormTest {

	@BeforeClass
	public static void start() throws Exception {
		AdminTestSupport.start();
	}

	@Before
	public void setUp() {
		AdminTestSupport.login(null);
		AdminTestSupport.login(User.getSystemAdministrator());
		// The form and table are built while this page, whose init does nothing, is the current
		// one.
		Page.setCurrentPage(new Page("test") {
			public void init() {
			}
		});
	}

	@After
	public void tearDown() {
		Page.clear();
		AdminTestSupport.logout();
	}

	@Test
	public void displayNameFollowsFirstAndLastNameAndAdminIsReserved() throws Exception {
		UserForm form = new UserForm();
		User user = (User) User.DEFINITION.newInstance();
		form.setData(user);
		form.setMode(FormMode.EDIT);
		// Each value is set with true as its second argument, and once both are set the display
		// name reads first name, a space and last name: "Jane Doe".
		form.getField(User.FIRST_NAME).setValue("Jane", true);
		form.getField(User.LAST_NAME).setValue("Doe", true);
		assertEquals("Jane Doe", form.getValue(User.DISPLAY_NAME));

		// validate must throw a ValidationException with the translated reserved-name message; an
		// accepted name reaches fail instead.
		form.getField(User.USERNAME).setValue("admin", true);
		try {
			form.validate(user);
			fail("a new user took the name admin");
		} catch (ValidationException e) {
			assertEquals(UserMessages.ADMIN_IS_A_RESERVED_USERNAME.translate(), e.getMessage());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void yesInABooleanColumnFilterNarrowsTheTable() throws Exception {
		UserTable table = new UserTable();
		TableColumn column = table.addColumn(User.HIGH_CONTRAST);
		final List<Component> controls = new ArrayList<Component>();
		// The instance initializer of the anonymous subclass calls createContent while the filter
		// is built and collects its controls into the list.
		column.setCustomHeader(new BooleanColumnFilter(table, column, User.HIGH_CONTRAST) {
			{
				controls.addAll(createContent().getComponents(true));
			}
		});
		// as a click on Yes does
		for (Component c : controls) {
			// The Yes choice is the radio button whose value is TRUE; its group takes that value
			// and fires the change as a click would.
			if (c instanceof RadioButton && Boolean.TRUE.equals(((RadioButton<Boolean>) c).getValue())) {
				RadioButtonGroup<Boolean> group = ((RadioButton<Boolean>) c).getGroup();
				group.setValue(true);
				group.fireValueChanged();
			}
		}
		assertEquals(User.HIGH_CONTRAST.isEqualTo(true), table.getSearchCriteria());
	}

	@Test
	public void htmlViewerOfABlobKeepsSimpleFormattingAndShowsOtherTagsAsText() throws Exception {
		BlobField<Object> notes = new BlobField<Object>("Notes", false, BlobField.EditorType.TEXT_AREA, null, null);
		notes.setViewerType(BlobField.ViewerType.HTML);
		// The <b> tags pass through, while the <img> tag is escaped to &lt; and &gt; and so shows
		// as text.
		notes.getViewer().setValue("<b>Hello</b> <img src=\"photo.png\">");
		assertEquals("<b>Hello</b> &lt;img src=\"photo.png\"&gt;", notes.getViewer().getValue());
	}
}
