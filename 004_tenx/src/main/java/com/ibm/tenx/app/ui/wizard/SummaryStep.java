package com.ibm.tenx.app.ui.wizard;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.wizard.Wizard;
import com.ibm.tenx.ui.wizard.WizardStep;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class SummaryStep extends WizardStep
{
  public SummaryStep()
  {
    super(AppMessages.SUMMARY);
  }

  public void init(Wizard wizard)
  {
    // Any other wizard fails here because the summary reads forms and entity from a FormWizard.
    if (!(wizard instanceof FormWizard))
      throw new BaseRuntimeException("SummaryStep should only be used in conjunction with FormWizard!");

    @SuppressWarnings("unchecked")
    FormWizard<Entity> fw = (FormWizard<Entity>)wizard;

    // Cleared first so running init again, say after going back, doesn't stack a second copy of
    // the summary.
    removeAll();
    add(new Heading(AppMessages.SUMMARY, 1));
    add(new Spacer(0, 20));

    Entity entity = fw.getEntity();

    // update the passed parameters.
    for (Form form : fw.getForms())
    {
      for (String name : form.nameSet())
      {
        Object value = form.getValue(name);
        entity.setValue(name, value);
      }
    }

    // creates new forms to display information
    for (Form form : fw.getForms())
    {
      Form clone = null;

      try
      {
        // Each summary form is a fresh instance of the same class; setAccessible lets private
        // no-arg constructors be used too.
        Constructor<?> constructor = form.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        clone = (Form)constructor.newInstance();
      }
      catch (NoSuchMethodException e)
      {
        // there is no zero arg constructor for a form, can't use this form!
        continue;
      }
      catch (InstantiationException e)
      {
        // weird, shouldn't happen, the form isn't abstract,right?
        throw new BaseRuntimeException(e);
      }
      catch (IllegalAccessException e)
      {
        // weird, shouldn't happen, we've got this set to accessible.
        throw new BaseRuntimeException(e);
      }
      catch (IllegalArgumentException e)
      {
        // weird, shouldn't happen, it's got no args.
        throw new BaseRuntimeException(e);
      }
      catch (InvocationTargetException e)
      {
        // weird, no exceptions coming out of the form's constructor, should be rare.
        throw new BaseRuntimeException(e);
      }

      clone.setData(entity);
      add(clone);
    }
  }

  public List<WizardStep> next(Wizard wizard) throws ValidationException
  {
    return null;
  }
}
