package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.app.ui.form.FormFactory;
import com.ibm.tenx.app.ui.form.SaveMode;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.CreateAction;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.FieldViewer;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Field for 1:1 relationships
 *  
 */
public class OneToOneField extends Field<Entity>
{
  // The relationship attribute
  private Attribute _relationship;

  // Whether or not this field should be able to drill in to the related
  // entity or not
  private boolean _drillable;
  
  /**
   * Creates a new <code>OneToOneField</code>
   * 
   * @param relationship
   *          the OneToOne attribute
   * @param label
   *          the label
   * @param required
   *          whether or not the user must select a item
   */
  public OneToOneField(Attribute relationship, Object label, boolean required)
  {
    super(label, required);
    _relationship = relationship;
    _drillable = false;
  }
  
  /**
   * Gets the underlying relationship
   * 
   * @return the attribute
   */
  Attribute getAttribute()
  {
    return _relationship;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected FieldEditor<Entity> createEditor(EditMode editMode)
  {
    return new OneToOneFieldEditor(_relationship, this);
  }

  /**
   * Sets whether or not this field can be drilled into
   * 
   * @param drillable
   *          <code>true</code> to allow drilling, else <code>false</code>
   */
  public void setDrillable(boolean drillable)
  {
    // The viewer is rebuilt only when the flag actually changes, which swaps between the link
    // viewer and the default one.
    if (_drillable != drillable)
    {
      _drillable = drillable;
      setViewer(createViewer());
    }
  }

  /**
   * {@inheritDoc}
   */
  protected FieldViewer createViewer()
  {
    FieldViewer viewer;
    
    if (_drillable)
    {
      viewer = new LinkViewer(_relationship, this);
    }
    else
    {
      viewer = super.createViewer();
    }

    return viewer;
  }

  /**
   * Special viewer for drilling in to entity
   */
  @SuppressWarnings("serial")
  private class LinkViewer extends PopupLink<String> implements FieldViewer
  {
    private Attribute _relationship;
    private OneToOneField _field;
    
    public LinkViewer(Attribute relationship, OneToOneField field)
    {
      _relationship = relationship;
      _field = field;
    }
    
    protected void doPopup()
    {
      // Drilling in opens the related type's default form read-only in a dialog that can only be
      // closed.
      Form form = ((EntityDefinition)_relationship.getType()).createDefaultForm();
      form.setReadOnly(true);
      Entity entity = _field.getValue();
      if (entity != null)
      {
        // The entity is refetched so the popup shows current stored data. If the refetch returns
        // null, no dialog is shown.
        entity = entity.refetch(false);
      }
      
      if (entity != null)
      {
        form.setData(entity);
        Dialog dialog = new FormDialog(form, true, Buttons.CLOSE);
        dialog.show();
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(String value)
    {
      super.setValue(value);
      // The link style follows the field's entity, not the display string. An empty relationship
      // renders as disabled text rather than a clickable link.
      if (_field.getValue() == null)
      {
        addStyle(Style.DISABLED);
        removeStyle(Style.HYPERLINK_BUTTON);
      }
      else
      {
        removeStyle(Style.DISABLED);
        addStyle(Style.HYPERLINK_BUTTON);
      }
    }    
  }
  
  /**
   * Specialized field editor for 1:1 relationships
   */
  @SuppressWarnings("serial")
  protected class OneToOneFieldEditor extends HorizontalPanel implements FieldEditor<Entity>
  {
    private PopupLink<Entity> _linkEditor;
    private IconButton _clear;
    private OneToOneField _field;
    
    public OneToOneFieldEditor(Attribute relationship, OneToOneField field)
    {
      _field = field;
      
      _linkEditor = createLinkEditor(relationship);
      
      Glyphicon glyph = new Glyphicon(Glyphicon.Glyphicons.REMOVE);
      Icon icon = new Icon(glyph, new Color("#4178be"), Icon.Size.SMALL);
      _clear = new IconButton(icon, UIMessages.CLEAR, UIMessages.CLEAR);
      
      add(_linkEditor);
      add(_clear);

      _clear.addActionListener(new ActionListener()
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          // Clearing goes through the link editor, so value listeners registered on this editor
          // are notified.
          _linkEditor.setValue(null);
        }        
      });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(Entity value)
    {
      _linkEditor.setValue(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Entity getValue() throws ValidationException
    {
      return _linkEditor.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addValueListener(ValueListener l)
    {
      _linkEditor.addValueListener(l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeValueListener(ValueListener l)
    {
      _linkEditor.removeValueListener(l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlaceholder(Object placeholder)
    {
      _linkEditor.setPlaceholder(placeholder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequired(boolean required)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponent()
    {
      return this;
    }
    
    protected PopupLink<Entity> createLinkEditor(Attribute relationship)
    {
      return new OneToOneLinkEditor(relationship, _field);
    }
  }
  
  protected class OneToOneLinkEditor extends PopupLink<Entity>
  {
    private Attribute _relationship;
    private OneToOneField _field;

    public OneToOneLinkEditor(Attribute relationship, OneToOneField field)
    {
      _relationship = relationship;
      _field = field;
    }

    protected void doPopup()
    {
      // Create and display table in a dialog
      EntityTable table = (EntityTable)createTable();
      
      // Fetch all the rows
      ObjectQuery<? extends Entity> query = ((EntityDefinition)_relationship.getType()).select();
      query.setApplyDefaultExpression(true);
      query.setApplyMultitenancy(true);
      query.setApplyRowLevelSecurity(true);      
      List<Entity> rows = new ArrayList<Entity>();
      for (Entity e : query.execute())
      {
        rows.add(e);
      }
      
      // Check if the current value is non-null and not saved. That means that
      // it was "new", so this field is navigating in and out of an EntityForm.
      // In that case we set the rows to include the unsaved value as well, so
      // it stays selectable
      try
      {
        // The current selection is preselected in the table. An unsaved value is appended to the
        // fetched rows because the query cannot return it.
        Entity related = getValue();
        if (related != null && !related.isSaved())
        {
          rows.add(related);
        }
        if (related != null)
        {
          table.setSelectedKey(related.getKey());
        }
      }
      catch (ValidationException e1)
      {
        // A validation failure while reading the current value surfaces as an unchecked exception,
        // since the popup has no checked throws clause.
        throw new BaseRuntimeException(e1);
      }      
      table.setRows(rows);
        
      // Get the title
      Object title = _field.getPlaceholder();
      
      // A placeholder that is null or converts to null falls back to the label, then to a generic
      // "Select..." title.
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

      // Create a dialog for displaying the table
      Dialog dialog = new Dialog(title, 800, 500, true, Buttons.OK_CANCEL) {

        @Override
        public void doOkay()
        {
          // Transfer the selection from the table to this link, then run the
          // default doOkay to close the dialog
          EntityTable t = (EntityTable)getContent();
          // The selection is copied before the dialog closes. If nothing is selected, the value is
          // set to whatever the table returns for no selection, which may be null.
          OneToOneLinkEditor.this.setValue(t.getSelectedEntity());
          super.doOkay();
        }        
      };

      // Install the table into the dialog
      dialog.setContent(table);

      // Show the dialog
      dialog.show();
    }

    /**
     * Creates a table to display inside the dialog
     * 
     * @return the table
     */
    protected Table createTable()
    {
      final EntityTable table = (EntityTable)((EntityDefinition)_relationship.getType()).createDefaultTable();
      table.setSelectionMode(Table.SelectionMode.SINGLE);
      // Creating from the picker only applies changes to the entity. Persisting is left to the
      // enclosing save, which is why unsaved values must stay selectable.
      table.setSaveMode(SaveMode.JUST_APPLY_CHANGES);
      table.setDialogButtons(Buttons.OK_CANCEL);

      // Must allow creation of new entities
      table.getToolbar().removeAll();
      CreateAction action = new CreateAction(UIMessages.ADD.ellipsis());
      action.setTable(table);
      table.getToolbar().addLeft(action);
      
      // When the table is saved we need to make it selected
      table.setFormFactory(new FormFactory()
      {
        public Form createForm(Entity entity, boolean forCreate)
        {
          Form form = entity.createDefaultForm();
          // Every form built for this table selects the saved entity, so a newly created row
          // becomes the pick.
          form.addListener(new OneToOneFieldFormListener(table));
          return form;
        }        
      });

      return table;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDisplayValue(Entity value)
    {
      return _field.getFormattedValue(value);
    }
    
    private class OneToOneFieldFormListener implements FormListener
    {
      private EntityTable _table;
      public OneToOneFieldFormListener(EntityTable table)
      {
        _table = table;
      }
      
      /**
       * {@inheritDoc}
       */
      @Override
      public void onModeChanged(FormEvent e)
      {
      }
      
      /**
       * {@inheritDoc}
       */
      @Override
      public void onSave(FormEvent e)
      {
        EntityForm form = (EntityForm)e.getSource();
        // The key is set after saving, when the entity has its key.
        _table.setSelectedKey(form.getEntity().getKey());
      }
      
      /**
       * {@inheritDoc}
       */
      @Override
      public void onCancel(FormEvent e)
      {
      }
      
      /**
       * {@inheritDoc}
       */
      @Override
      public void onDataSet(FormEvent e)
      {
      }
    }    
  }
}
