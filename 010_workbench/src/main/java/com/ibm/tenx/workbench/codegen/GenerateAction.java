/*
 * Opens a dialog of checkboxes listing code-generation actions, either for every entity in the
 * repository or for the one entity given, and runs the checked actions when the user presses the
 * OK button. The dialog builds form, table, entity and services generators, then appends any extra
 * generators that a PersistenceSession returns. All of them write under the configured source
 * directory, and the session's own generators also get the META-INF directory. On OK, each
 * selected action runs on its own, so one failure does not stop the others.
 */
package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenerateAction
  extends Action
{

  private MetadataRepository _repository;
  /**
   * Null means the dialog offers generators covering all entities in the repository rather than a
   * single entity.
   */
  private EntityDefinition _entityDefn;

  public GenerateAction(MetadataRepository repository)
  {
    // Passing null here selects the all-entities branch in GenerateDialog.
    this(repository, null);
  }

  public GenerateAction(MetadataRepository repository, EntityDefinition entityDefn)
  {
    super(WorkbenchMessages.GENERATE.ellipsis());
    _repository = repository;
    _entityDefn = entityDefn;
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // A fresh dialog is built on every invocation, so the list of artifacts reflects the
    // repository as it is at click time.
    new GenerateDialog(_repository, _entityDefn).setVisible(true);
  }

  private static final class GenerateDialog
    extends Dialog
  {

    /**
     * Each checkbox item is an Action, and the checked set becomes the value that doOkay iterates
     * and runs.
     */
    private MultiSelectField<Action> _actions;

    private GenerateDialog(MetadataRepository repository, EntityDefinition entityDefn)
    {
      super(WorkbenchMessages.GENERATE_CODE, 500, 375, true, Buttons.OK_CANCEL);

      setOkayText(WorkbenchMessages.GENERATE);

      VerticalPanel panel = new VerticalPanel();

      // Both paths are read from WorkbenchProperties once and shared by the generators and the
      // destination label at the bottom.
      File srcDir = new File(WorkbenchProperties.getSourceDirectory());
      File metaInfDir = new File(WorkbenchProperties.getMetaInfDirectory());

      Label l = new Label(WorkbenchMessages.ARTIFACTS_TO_GENERATE.append(":"));
      l.setStrong(true);
      panel.add(l);
      _actions = new MultiSelectField<Action>(null, true, MultiSelectField.EditorType.CHECKBOX);
      // The session is needed only to ask for extra generation actions, and clearLast in the
      // finally block runs even if building a generator throws.
      PersistenceSession ps = PersistenceSession.newInstance();
      try
      {
        if (entityDefn == null)
        {
          // The repository's entities are copied into a List because the multi-entity generator
          // constructors take a List.
          List<EntityDefinition> entityDefinitions = new ArrayList<EntityDefinition>();

          for (EntityDefinition anEntityDefn : repository.getEntities())
          {
            entityDefinitions.add(anEntityDefn);
          }

          GenerateFormAction genForms = new GenerateFormAction(srcDir, entityDefinitions);
          _actions.addItem(genForms, genForms.getText());

          GenerateTableAction genTables = new GenerateTableAction(srcDir, entityDefinitions);
          _actions.addItem(genTables, genTables.getText());

          GenerateEntitiesAction genEntities = new GenerateEntitiesAction(srcDir, entityDefinitions);
          _actions.addItem(genEntities, genEntities.getText());

          GenerateServicesAction genServices = new GenerateServicesAction(srcDir, entityDefinitions);
          _actions.addItem(genServices, genServices.getText());

          // Generators supplied by the persistence session are appended after the four built-in
          // ones, so they appear last in the checkbox list.
          for (Action action : ps.getCodeGenerationActions(srcDir, metaInfDir, entityDefinitions))
          {
            _actions.addItem(action, action.getText());
          }
        }
        else
        {
          // Interface entities get no form or table generator, only the entity and services ones.
          if (!entityDefn.isInterface())
          {
            GenerateFormAction genForm = new GenerateFormAction(srcDir, entityDefn);
            _actions.addItem(genForm, genForm.getText());

            GenerateTableAction genTable = new GenerateTableAction(srcDir, entityDefn);
            _actions.addItem(genTable, genTable.getText());
          }

          GenerateEntitiesAction genEntity = new GenerateEntitiesAction(srcDir, entityDefn);
          _actions.addItem(genEntity, genEntity.getText());

          GenerateServicesAction genServices = new GenerateServicesAction(srcDir, entityDefn);
          _actions.addItem(genServices, genServices.getText());

          for (Action action : ps.getCodeGenerationActions(srcDir, metaInfDir, entityDefn))
          {
            _actions.addItem(action, action.getText());
          }
        }
      }
      finally
      {
        PersistenceSession.clearLast();
      }

      Form form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
      form.addGroup((String)null, 1);
      form.addField(_actions);
      form.setMode(FormMode.EDIT);
      panel.add(form);

      // The label mixes translated text and paths with HTML tags, so setContainsHTML is needed for
      // the bold text and line breaks to render.
      l = new Label("<b>" + WorkbenchMessages.ARTIFACTS_WILL_BE_WRITTEN_TO.translate() + "</b><BR/>" + srcDir.getAbsolutePath() + "<BR/>" + metaInfDir.getAbsolutePath());
      l.setContainsHTML(true);
      panel.add(l);

      setContent(panel);
    }

    @Override
    protected void doOkay()
    {
      // Returning here skips super.doOkay, so the dialog stays open and no action runs.
      if (Workbench.isReadOnly())
      {
        new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
        return;
      }

      boolean error = false;

      // The double cast through the raw Collection lets the selected values be iterated as
      // Actions.
      for (Action action : (Collection<Action>)(Collection)_actions.getValue())
      {
        // Catching Throwable per action means a failing generator shows its own error dialog while
        // later checked actions still run.
        try
        {
          action.onActionPerformed(new ActionEvent(this));
        }
        catch (Throwable t)
        {
          ErrorDialog dialog = new ErrorDialog(t);
          dialog.setInterpretNewlines(true);
          dialog.setVisible(true);
          error = true;
        }
      }

      // The dialog closes whether or not any action failed.
      super.doOkay();

      // "Done" appears only when no action threw; with nothing checked the loop is empty and
      // "Done" still shows.
      if (!error)
      {
        new MessageDialog(WorkbenchMessages.GENERATE_CODE, WorkbenchMessages.DONE).setVisible(true);
      }
    }
  }
}
