/*
 * A wizard that builds one new entity from a series of forms, each shown as its own step and bound
 * to the same entity instance created from the definition. finish collects the attribute names of
 * every form and maps each name to the form that supplied it. It then passes the wizard itself, as
 * the name/value source, to the definition's default create service, and shows an acknowledgement
 * afterwards. nameSet and getValue read only that index, so they report nothing until finish has
 * run.
 */
package com.ibm.tenx.app.ui.wizard;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.wizard.Wizard;
import com.ibm.tenx.ui.wizard.WizardStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FormWizard<E extends Entity> extends Wizard implements HasNamedValues
{
  private E _entity;
  private List<Form> _forms = new ArrayList<Form>();
  private transient Set<String> _names = new LinkedHashSet<String>();
  /**
   * When two forms expose the same name, the later form in _forms wins here, because put
   * overwrites the earlier entry.
   */
  private transient Map<String, Form> _formsByAttributeName = new HashMap<String, Form>();

  protected FormWizard(EntityDefinition entityDefn)
  {
    this(entityDefn, UIMessages.CREATE_OBJECT.args(entityDefn.getName()));
  }

  protected FormWizard(EntityDefinition entityDefn, Object title)
  {
    super(title, false);
    _entity = (E)entityDefn.newInstance();
  }

  public E getEntity()
  {
    return _entity;
  }

  public void add(Form form)
  {
    add(form.getTitle(), form);
  }

  /**
   * Each form is bound to the shared entity and switched to edit mode before it is wrapped in a
   * step, so every step edits the same object. add(Form) passes the form's title, so a form
   * without a title also ends up in this null check.
   */
  public void add(Object heading, Form form)
  {
    if (heading == null)
      throw new NullPointerException("Step heading cannot be null!");
    
    _forms.add(form);
    form.setData(_entity);
    form.setMode(FormMode.EDIT);

    add(new FormStep(heading, form));
  }

  public Collection<Form> getForms()
  {
    return Collections.unmodifiableCollection(_forms);
  }

  public void finish() throws BaseException
  {
    // Clearing first stops a repeated finish from mixing in names left over from an earlier pass.
    _names.clear();
    _formsByAttributeName.clear();

    for (Form form : _forms)
    {
      for (String name : form.nameSet())
      {
        _names.add(name);
        _formsByAttributeName.put(name, form);
      }
    }

    CreateService<Entity> svc = (CreateService<Entity>)_entity.getDefinition().getDefaultCreateService(false, true);
    // The wizard, not the entity, is handed to the service, so the values come through
    // nameSet/getValue, meaning from the forms as they stand now.
    svc.create(this, true);

    Acknowledgement.show(AppMessages.NEW_X_CREATED.args(_entity.getDefinition().getName().toLowerCase()));
  }

  @Override
  public Set<String> nameSet()
  {
    return _names;
  }

  @Override
  public Object getValue(String name)
  {
    // A name that no form supplied yields null instead of an exception.
    Form form = _formsByAttributeName.get(name);

    if (form == null)
      return null;
    return form.getValue(name);
  }

  /**
   * One wizard step holding a level-1 heading, a 20-pixel vertical spacer and the form, with the
   * form's first group title removed when it repeats the heading.
   */
  private static final class FormStep extends WizardStep
  {
    private Form _form;

    private FormStep(Object heading, Form form)
    {
      super(heading);

      add(new Heading(heading, 1));
      add(new Spacer(0, 20));

      _form = form;

      // if the group title is the same as the wizard step title,
      //  then we can leave out the group title
      if (!form.getGroups().isEmpty() && ObjectUtil.equalsIgnoreCase(
          StringUtil.toString(heading), ((FieldGroup)form.getGroups().get(0)).getTitle()))
      {
        ((FieldGroup)form.getGroups().get(0)).setTitle(null); 
      }

      add(_form);
    }

    public void init(Wizard wizard)
    {
      // don't do anything
    }

    /**
     * _form.validate() throws ValidationException for invalid input, so next only returns normally
     * when the form is valid.
     */
    public List<WizardStep> next(Wizard wizard) throws ValidationException
    {
      _form.validate();
      return null;
    }
  }
}
