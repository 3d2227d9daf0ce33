/*
 * Lets a form field hold a collection of entities for a one-to-many attribute and edit it in a
 * dialog through an entity table. When the style is POPUP_DIALOG, createCustomEditor builds that
 * table through createTable. The table removes rows without prompting, applies form changes only,
 * and can get a reduced Add/Remove toolbar and a custom form factory. The add/remove flag and the
 * form factory are read each time a table is built, so a change affects only tables created
 * afterwards. In view mode, fixed text can replace the formatted value, and setDrillable swaps the
 * viewer for a link that pops up the current rows in a new table.
 */
package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.app.ui.form.FormFactory;
import com.ibm.tenx.app.ui.form.SaveMode;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.CreateAction;
import com.ibm.tenx.ui.action.DeleteAction;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.FieldViewer;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.table.TableToolbar;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.util.ArrayList;
import java.util.Collection;

public class OneToManyField extends MultiSelectField<Entity>
{
  public enum EditorStyle
  {
    SPLIT_TOP_BOTTOM, SPLIT_LEFT_RIGHT, POPUP_DIALOG
  };

  private Attribute _attribute;
  private EditorStyle _style;
  private boolean _displayAddRemoveOnly;
  private String _viewModeText;
  private boolean _drillable;
  private FormFactory _formFactory;

  /**
   * Defaults to the popup-dialog style.
   */
  public OneToManyField(Attribute attribute)
  {
    this(attribute, EditorStyle.POPUP_DIALOG);
  }

  public OneToManyField(Attribute attribute, EditorStyle style)
  {
    // The label and required flag are taken from the attribute, and a custom editor is requested,
    // which this class supplies through createCustomEditor.
    super(attribute.getLabel(), attribute.isRequired(), EditorType.CUSTOM);
    _attribute = attribute;
    _style = style;
    // The reduced Add/Remove toolbar is on by default and stays on unless
    // setDiplayAddRemoveOnly(false) is called before a table is built.
    _displayAddRemoveOnly = true;
    setLaunchEditorInDialog(true);
  }

  @SuppressWarnings("unchecked")
  protected FieldEditor<Collection<Entity>> createCustomEditor()
  {
    switch (_style)
    {
      case SPLIT_TOP_BOTTOM:
      {
        throw new UnsupportedOperationException();
      }
      case SPLIT_LEFT_RIGHT:
      {
        throw new UnsupportedOperationException();
      }
      case POPUP_DIALOG:
      {
        return createTable();
      }
    }

    throw new BaseRuntimeException();
  }

  private EntityTable createTable()
  {
    // The table comes from the element type's default table, and the cast requires that table to
    // be an EntityTable.
    EntityTable table = (EntityTable)_attribute.getElementType().createDefaultTable();
    table.setPromptOnDelete(false);
    table.setDialogsOpenModal(true);
    table.setDialogButtons(Buttons.OK_CANCEL);
    // With JUST_REMOVE_ROWS, a delete only drops rows from the table, and with JUST_APPLY_CHANGES
    // a form save only applies changes; the delete prompt is already off.
    table.setDeleteMode(EntityTable.DeleteMode.JUST_REMOVE_ROWS);
    table.setSaveMode(SaveMode.JUST_APPLY_CHANGES);
    table.setPlainForms();
    // The table starts with an empty row list, and callers such as LinkViewer load the field value
    // into it afterwards.
    table.setRows(new ArrayList<Entity>());

    if (_displayAddRemoveOnly)
    {
      TableToolbar toolbar = table.getToolbar();
      // The default toolbar is cleared first, so only Add and then Remove remain, both on the
      // left.
      toolbar.removeAll();

      CreateAction add = new CreateAction();
      add.setTable(table);
      add.setText(UIMessages.ADD.ellipsis());
      toolbar.addLeft(add);

      DeleteAction remove = new DeleteAction();
      remove.setTable(table);
      remove.setText(UIMessages.REMOVE.ellipsis());
      toolbar.addLeft(remove);
    }

    // A null factory leaves the table's own form factory in place.
    if (_formFactory != null)
    {
      table.setFormFactory(_formFactory);
    }

    return table;
  }

  public void setDiplayAddRemoveOnly(boolean addRemoveOnly)
  {
    _displayAddRemoveOnly = addRemoveOnly;
  }

  public void setViewModeText(String text)
  {
    _viewModeText = text;
  }

  @Override
  public String getFormattedValue(Collection<Entity> value)
  {
    // Any non-null text, even an empty one, replaces the formatted collection.
    if (_viewModeText != null)
    {
      return _viewModeText;
    }

    return super.getFormattedValue(value);
  }

  public void setEditModeText(String text)
  {
    setLinkText(text);
  }

  public void setDrillable(boolean drillable)
  {
    // The viewer is rebuilt only when the flag actually changes, so repeating the same value keeps
    // the current viewer.
    if (_drillable != drillable)
    {
      _drillable = drillable;
      setViewer(createViewer());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected FieldViewer createViewer()
  {
    FieldViewer viewer;

    if (_drillable)
    {
      viewer = new LinkViewer(this);
    }
    else
    {
      viewer = super.createViewer();
    }

    return viewer;
  }

  /**
   * Set the form factory used by the {@link EntityTable} in this field.
   * 
   * @param factory
   *          Form factory
   */
  public void setFormFactory(FormFactory factory)
  {
    _formFactory = factory;
  }

  /**
   * A view-mode link that opens a dialog listing the field's current entities, with adding and
   * removing hidden.
   */
  private static class LinkViewer extends PopupLink<String> implements FieldViewer
  {
    private OneToManyField _field;

    public LinkViewer(OneToManyField field)
    {
      _field = field;
    }

    @Override
    protected void doPopup()
    {
      // The title is the placeholder if StringUtil.toString gives it a non-null string. Otherwise
      // it is "select" with the label when there is a label, or a generic "select..." when there
      // is none.
      Object title = _field.getPlaceholder();
      if (StringUtil.toString(title) == null)
      {
        title = _field.getLabel();
        if (title != null)
        {
          title = UIMessages.SELECT_X.args(title);
        }
        else
        {
          title = UIMessages.SELECT.ellipsis();
        }
      }

      Dialog dialog = new Dialog(title, 800, 500, true, Buttons.OK_CANCEL);
      dialog.setWindowPartner(this);

      // A fresh table is built on each popup, so it picks up the current toolbar and form-factory
      // settings; the cast requires the POPUP_DIALOG style.
      EntityTable table = (EntityTable)_field.createCustomEditor();
      CreateAction add = table.getCreateAction();
      DeleteAction delete = table.getDeleteAction();

      // Either action may be absent; any that exists is made invalid and invisible so the popup
      // cannot add or remove rows.
      if (add != null)
      {
        add.setInvalidMode(Action.InvalidMode.INVISIBLE);
        add.setInvalid();
      }

      if (delete != null)
      {
        delete.setInvalidMode(Action.InvalidMode.INVISIBLE);
        delete.setInvalid();
      }

      // Close replaces OK/Cancel on the dialogs this table opens.
      table.setDialogButtons(Buttons.CLOSE);

      table.setValue(_field.getValue());
      dialog.setContent(table);
      dialog.setVisible(true);
    }
  }
}
