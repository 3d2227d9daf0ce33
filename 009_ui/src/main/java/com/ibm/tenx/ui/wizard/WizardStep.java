package com.ibm.tenx.ui.wizard;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.VerticalPanel;

import java.util.List;

/**
 * A single step in a {@code Wizard}.
 */
public abstract class WizardStep
  extends VerticalPanel
{
  private String _title;
  
  /**
   * Creates a step.
   * 
   * @param title the title of the step
   */
  public WizardStep(Object title)
  {
    setTitle(title);
    setFullWidth();
  }
  
  public void setTitle(Object title)
  {
    _title = StringUtil.toString(title);
  }
  
  public String getTitle()
  {
    return _title;
  }
  
  /**
   * Called by the wizard when the step is shown.
   * 
   * @param wizard the wizard
   */
  public abstract void init(Wizard wizard);
  
  /**
   * Called when the next button is clicked. Typically this moves the step's inputs to the
   * wizard and does validation.
   * 
   * @param wizard the wizard
   * @return any sub steps that should be displayed before moving to the next
   *   step; the steps are displayed in the order returned
   * @throws ValidationException if the data is not valid
   */
  public abstract List<WizardStep> next(Wizard wizard)
    throws ValidationException;
  
  /**
   * Called when the skip button is clicked. Typically this does nothing.
   * 
   * @param wizard the wizard
   * @return sub steps that should be displayed before moving to the next
   *   step; the steps are displayed in the order returned
   * @throws ValidationException if the data is not valid
   */
  public List<WizardStep> skip(Wizard wizard)
    throws ValidationException
  {
    // Skipping adds no sub steps by default; the wizard then moves on or finishes when this is the
    // last step.
    return null;
  }
}
