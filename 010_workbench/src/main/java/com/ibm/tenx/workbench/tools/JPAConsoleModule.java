/*
 * Workbench module that runs typed JPQL against a JPA EntityManager and shows up to 100 results in
 * a table. The content is a split panel: the top half holds an Execute button and a text area, and
 * the bottom half is replaced after each run by a no-records label, a results table or an inline
 * error message. The EntityManager is obtained anew on each click by loading an entity manager
 * class by name and calling its getEntityManager method reflectively. The results table takes its
 * columns from the definition of the first result and expects every result to be an Entity.
 */
package com.ibm.tenx.workbench.tools;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.SplitPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextArea;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Allows developers to enter raw JPQL and see the raw results.
 */
public class JPAConsoleModule extends Module {

	public JPAConsoleModule() {
		super(WorkbenchMessages.JPA_CONSOLE);
		setIcon(IconDefinition.COMMANDLINE_TERMINAL);
	}

	@Override
	protected Component createContent() {
		return new JPAConsole();
	}

	private static final class JPAConsole extends SplitPanel implements ActionListener {

		private TextArea _textArea = new TextArea();

		private JPAConsole() {
			// The divider starts at a third of the current page height; for a height of 900 it
			// sits at 300.
			super(SplitPanel.SplitOrientation.TOP_BOTTOM, Page.currentPage().getHeight().getValue() / 3);

			_textArea.setFullWidth();
			_textArea.setHeight(null);
			_textArea.setPlaceholder("Enter raw JPQL and click \"Execute\"...");

			Button execute = new Button(WorkbenchMessages.EXECUTE);
			execute.addActionListener(this);

			DockPanel top = new DockPanel();

			Toolbar toolbar = new Toolbar(Toolbar.ToolbarStyle.PLAIN);
			toolbar.setPadding(10);
			toolbar.addLeft(execute);
			top.setNorth(toolbar, 50);

			top.setCenter(_textArea);

			setTop(top);

			// Until the first query runs, the bottom pane shows the same no-records label used for
			// empty results.
			setBottom(new Label(UIMessages.NO_RECORDS_FOUND, Style.NO_RECORDS_FOUND));
		}

		@Override
		public void onActionPerformed(ActionEvent e) {
			String jpql = _textArea.getValue();

			EntityManager jpaEntityMgr = null;
			try {
				// Obtaining the EntityManager goes through Class.forName and reflection; any
				// failure is shown in an error dialog and the query is not run.
				com.ibm.tenx.db.EntityManager entityMgr = (com.ibm.tenx.db.EntityManager) Class
						.forName("com.ibm.tenx.db.impl.OpenJPAEntityManager").newInstance();

				Method m = entityMgr.getClass().getMethod("getEntityManager");

				jpaEntityMgr = (EntityManager) m.invoke(entityMgr);
			} catch (Throwable t) {
				new ErrorDialog(t).setVisible(true);
				return;
			}

			try {
				Query query = jpaEntityMgr.createQuery(jpql);
				// Results are limited to the first 100 rows, starting from row 0.
				query.setFirstResult(0);
				query.setMaxResults(100);
				List<?> results = query.getResultList();

				// An empty list gets the label rather than a table, because JPAConsoleResultsTable
				// reads results.get(0).
				if (results.isEmpty()) {
					setBottom(new Label(UIMessages.NO_RECORDS_FOUND, Style.NO_RECORDS_FOUND));
				} else {
					setBottom(new JPAConsoleResultsTable(results));
				}
			} catch (Throwable t) {
				// Errors from parsing or running the query appear inline in the bottom pane
				// instead of in a dialog, so the text can be edited and executed again.
				setBottom(new ErrorMessage(t));
			}
		}
	}

	private final static class JPAConsoleResultsTable extends Table {

		private JPAConsoleResultsTable(List<?> results) {
			super(Actions.NONE, false);

			setSortable(false);
			setSelectable(false);

			// Columns come from the first result's entity definition; each result is cast to
			// Entity, so a query returning other values fails here and is reported by the caller's
			// catch.
			EntityDefinition entityDefn = ((Entity) results.get(0)).getDefinition();

			Iterable<? extends Attribute> attributes = entityDefn.getAttributes();

			for (Attribute attribute : attributes) {
				// Collection attributes get no column; each remaining attribute's name is the
				// column key and its column label is the heading.
				if (!attribute.isCollection()) {
					addColumn(attribute.getName(), attribute.getColumnLabel());
				}
			}

			List<TableRow> rows = new ArrayList<TableRow>();

			for (Object result : results) {
				// Each Entity is added directly as a table row.
				Entity entity = (Entity) result;
				rows.add(entity);
			}

			setRows(rows);
		}

	}

}
