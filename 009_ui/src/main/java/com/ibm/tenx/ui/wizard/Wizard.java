package com.ibm.tenx.ui.wizard;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.action.ButtonBar;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;
import com.ibm.tenx.ui.window.Dialog;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A panel to guide the user through a multi-step process.
 */
public abstract class Wizard
    extends Composite
    implements HasNamedValues
{
  /**
   * The steps in the wizard.
   */
  private List<WizardStep> _steps = new ArrayList<WizardStep>();

  /**
   * Sub steps keyed by parent step.
   */
  private Map<WizardStep, List<WizardStep>> _subStepsByStep =
    new HashMap<WizardStep, List<WizardStep>>();
  
  /**
   * The current step in the wizard.
   */
  private WizardStep _currentStep;
  
  /**
   * Panel showing the step titles.
   */
  private Panel _stepTitlesPanel;
  
  /**
   * The panel where the step content is displayed.
   */
  private FlowPanel _content;
  
  /**
   * The error message from validating the data.
   */
  private Label _errorMessage;
  
  /**
   * The titles keyed by step.
   */
  private Map<WizardStep, StepTitle> _titlesByStep =
    new HashMap<WizardStep, StepTitle>();
  
  /**
   * The back button.
   */
  private Button _back;
  
  /**
   * The skip button.
   */
  private Button _skip;
  
  /**
   * The next button.
   */
  private Button _next;
  
  /**
   * The values set for wizard steps.
   */
  private Map<String, Object> _values = new HashMap<String, Object>();
  
  /**
   * Navigation and action bar
   */
  private Toolbar _buttonsBar;
  
  /**
   * If steps (and sub steps) are numbered.
   */
  private boolean _numberSteps = true;
  
  /**
   * The title of the wizard.
   */
  private String _title;

  /**
   * If the skip button is disabled by a <CODE>WizardStep</CODE>.
   */
  private boolean _skipDisabledByStep;
  
  /**
   * If the next button is disabled by a <CODE>WizardStep</CODE>.
   */
  private boolean _nextDisabledByStep;
  
  /**
   * The preferred width of the wizard.
   */
  private int _preferredWidth = 600;
  
  /**
   * The preferred height of the wizard.
   */
  private int _preferredHeight = 400;
  
  /**
   * The text for the next button.
   */
  private String _nextText = UIMessages.NEXT.translate() + " >";
  
  /**
   * The text for the finish button.
   */
  private String _finishText = UIMessages.FINISH.translate();
  
  /**
   * If the wizard is automatically closed when the user clicks finish.
   */
  private boolean _autoCloseOnFinish;

  /**
   * Creates a wizard. If the wizard is in a dialog then the buttons will
   * normally not be displayed and instead dialog action buttons should perform
   * the back and next actions.
   *
   * @param title the title of the wizard
   * @param displayButtons if the back, skip and next buttons should be displayed
   */
  public Wizard(Object title, boolean displayButtons)
  {
    // Under the PERETZ style sheet the grid has one column and titles sit above the content;
    // otherwise titles and content are two side-by-side columns.
    super(new Grid(Page.currentPage().getStyleSheets().contains(StyleSheet.PERETZ) ? 1 : 2));
    
    Grid grid = (Grid) getCompositeRoot();
    
    setTitle(title);
    setStyle(Style.WIZARD);
    
    boolean isPeretz = Page.currentPage().getStyleSheets().contains(StyleSheet.PERETZ);
    if (isPeretz)
    {
      _stepTitlesPanel = new HorizontalPanel();
      grid.add(_stepTitlesPanel);
    }
    else
    {
      // left panel with the titles of each step
      _stepTitlesPanel = new VerticalPanel();
      grid.add(_stepTitlesPanel, CellLayoutData.northwest());
      // A 1% title column beside a 99% content column lets the titles shrink to their natural
      // width.
      grid.setColumnWidth(0, new Extent(1, ExtentType.PERCENT));
    }
    _stepTitlesPanel.setStyle(Style.WIZARD_STEP_TITLES);
    
    // right panel to display the step title, error message, etc
    VerticalPanel contentWrapper = new VerticalPanel();
    contentWrapper.setFullWidth();
    
    _errorMessage = new Label();
    _errorMessage.setStyle(Style.ERROR_MESSAGE);
    _errorMessage.setVisible(false);
    contentWrapper.add(_errorMessage);
    
    _content = new FlowPanel();
    _content.setStyle(Style.WIZARD_CONTENT);
    contentWrapper.add(_content);
    
    if (isPeretz)
    {
      grid.add(contentWrapper);
    }
    else
    {
      grid.add(contentWrapper, CellLayoutData.northwest());
      grid.setColumnWidth(1, new Extent(99, ExtentType.PERCENT));
    }
    
    _back = new Button("< " + UIMessages.BACK.translate());
    _back.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        back();
        
        // Focus returns to the wizard after each navigation button, because the clicked button may
        // now be disabled or renamed.
        focus();
      }
    });
    
    _skip = new Button(UIMessages.SKIP);
    _skip.setVisible(false);
    _skip.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        skip();
        
        focus();
      }
    });
    
    _next = new Button(UIMessages.NEXT.translate()  + " >");
    _next.setPrimary(true);
    _next.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        next();
        
        focus();
      }
    });
    
    _buttonsBar = new ButtonBar(Toolbar.ToolbarStyle.BORDER_TOP);
    _buttonsBar.addStyle(Style.PADDING);
    _buttonsBar.addStyle(Style.MARGIN);
    _buttonsBar.addLeft(_skip);
    _buttonsBar.addLeft(_back);
    _buttonsBar.addLeft(_next);
    
    // With no steps yet this disables back, next and skip until the first step is added.
    updateButtonsAndTitles();
    
    if (!displayButtons)
    {
      _buttonsBar.setVisible(false);
    }
    
    if (isPeretz)
    {
      grid.add(_buttonsBar);
    }
    else
    {
      // The button bar goes in row 1, column 0, spanning both columns under titles and content.
      CellLayoutData cld = new CellLayoutData(1, 0, 0, 2);
      grid.add(_buttonsBar, cld);
    }
  }
  
  protected void setSkipVisible(boolean visible)
  {
    _skip.setVisible(visible);
  }
  
  public void setButtonsVisible(boolean visible)
  {
    _buttonsBar.setVisible(visible);
  }
  
  public void setNumberSteps(boolean numberSteps)
  {
    // Titles exist only for steps in _steps, so every step looked up here must have been added.
    if (_numberSteps != numberSteps)
    {
      _numberSteps = numberSteps;
      
      // update each title
      for (WizardStep step : _steps)
      {
        StepTitle title = _titlesByStep.get(step);
        title.setNumberSteps(numberSteps);
      }
    }
  }
  
  /**
   * Returns the back button.
   *
   * @return the button
   */
  public Button getBackButton()
  {
    return _back;
  }
  
  /**
   * Returns the skip button.
   *
   * @return the button
   */
  public Button getSkipButton()
  {
    return _skip;
  }
  
  /**
   * Returns the next button.
   *
   * @return the button
   */
  public Button getNextButton()
  {
    return _next;
  }
  
  /**
   * Returns the dialog that contains the wizard.
   * 
   * @return the dialog or null if the wizard is not in a dialog
   */
  public Dialog getDialog()
  {
    Component parent = getParent();
    while (parent != null && !(parent instanceof Dialog))
    {
      parent = parent.getParent();
    }
    
    if (parent instanceof Dialog)
    {
      return (Dialog) parent;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Returns the cancel button.
   *
   * @return the button or null if the wizard is not in a dialog
   */
  public Button getCancelButton()
  {
    if (getDialog() != null)
    {
      return getDialog().getCancelButton();
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Sets the text of the next button. This is used instead of the finish button for wizard steps
   * except the last one.
   *
   * @param nextText the text of the next button
   */
  public void setNextText(Object nextText)
  {
    _nextText = StringUtil.toString(nextText);
    
    int numSteps = _steps.size();
    int index = _steps.indexOf(_currentStep);
    // On the last step the button reads the finish text, so only the stored text changes there;
    // with no current step the index is -1 and the text is applied.
    if (index != numSteps - 1)
    {
      _next.setText(_nextText);
    }
  }
  
  /**
   * Returns the text of the next button. This is used instead of the finish button for wizard steps
   * except the last one.
   *
   * @return the text of the next button
   */
  public String getNextText()
  {
    return _nextText;
  }
  
  /**
   * Returns the finish button which is the next button for steps except the last one.
   * 
   * @return the button
   */
  public Button getFinishButton()
  {
    return _next;
  }
  
  /**
   * Sets the text of the finish button shown in the last wizard step.
   * 
   * @param finishText the text of the finish button
   */
  public void setFinishText(Object finishText)
  {
    _finishText = StringUtil.toString(finishText);
    
    int numSteps = _steps.size();
    int index = _steps.indexOf(_currentStep);
    // The size check stops an empty wizard (index -1, last index -1) from being taken as the last
    // step.
    if (numSteps > 0 && index == numSteps - 1)
    {
      _next.setText(_finishText);
    }
  }
  
  /**
   * Returns the text of the finish button shown in the last wizard step.
   * 
   * @return the text of the finish button
   */
  public String getFinishText()
  {
    return _finishText;
  }
  
  private void updateButtonsAndTitles()
  {
    int numSteps = _steps.size();
    int index = _steps.indexOf(_currentStep);
    
    // Back is disabled on the first step and when there are no steps; a current step of null
    // (index -1) still enables it.
    if (index == 0 || numSteps == 0)
    {
      _back.setEnabled(false);
    }
    else
    {
      _back.setEnabled(true);
    }
    
    if (numSteps == 0)
    {
      _next.setEnabled(false);
      _skip.setEnabled(false);
    }
    else if (index == numSteps - 1)
    {
      // A step that disabled next or skip in its init keeps it disabled; only this code re-enables
      // the others.
      if (!_nextDisabledByStep)
      {
        _next.setEnabled(true);
      }
      _skip.setEnabled(false);
      // The next button doubles as finish, so its text switches whenever the last step is reached.
      _next.setText(_finishText);
    }
    else
    {
      if (!_nextDisabledByStep)
      {
        _next.setEnabled(true);
      }
      if (!_skipDisabledByStep)
      {
        _skip.setEnabled(true);
      }
      _next.setText(_nextText);
    }
    
    for (WizardStep step : _steps)
    {
      StepTitle title = _titlesByStep.get(step);
      
      title.removeStyle(Style.SELECTED);
      
      List<WizardStep> subSteps = _subStepsByStep.get(step);
      
      // With PERETZ the parent of the current sub step is also highlighted, but keeps its VISITED
      // style.
      boolean shouldSelectAsParent = 
        Page.currentPage().getStyleSheets().contains(StyleSheet.PERETZ) && 
        subSteps != null && subSteps.contains(_currentStep);
      
      if (step == _currentStep || shouldSelectAsParent)
      {
        if(!shouldSelectAsParent)
        {
          title.removeStyle(Style.VISITED);
        }
        title.addStyle(Style.SELECTED);
      }
    }
  }
  
  private void renumberSteps()
  {
    // Only top-level steps get whole numbers; sub steps are numbered under their parent, e.g. the
    // second sub step of step 3 becomes "3.2".
    int stepNum = 1;
    for (WizardStep step : _steps)
    {
      if (!isSubstep(step))
      {
        renumberSteps(step, "" + stepNum);
        stepNum++;
      }
    }
  }

  private boolean isSubstep(WizardStep step)
  {
    for (List<WizardStep> substeps : _subStepsByStep.values())
    {
      if (substeps.contains(step))
      {
        return true;
      }
    }
    return false;
  }
  
  private void renumberSteps(WizardStep step, String stepNum)
  {
    StepTitle title = _titlesByStep.get(step);
    if (title != null)
    {
      title.setStepNum(stepNum);
    }
    
    Collection<WizardStep> substeps = _subStepsByStep.get(step);
    if (substeps != null)
    {
      int substepNum = 1;
      for (WizardStep substep : substeps)
      {
        renumberSteps(substep, stepNum + "." + substepNum);
        substepNum++;
      }
    }
  }
  
  public void add(WizardStep step)
  {
    // The number is provisional: it counts all current steps, sub steps included, and
    // renumberSteps later rewrites it.
    String stepNum = "" + Context.currentContext().getIntegerFormat().format(_steps.size() + 1);
    StepTitle title = new StepTitle(step, stepNum, _numberSteps);
    
    _titlesByStep.put(step, title);
    _stepTitlesPanel.add(title);
    
    _steps.add(step);
    
    // The first step added becomes the current one at once; later additions do not change the
    // current step.
    if (_currentStep == null)
    {
      show(step);
    }
    
    updateButtonsAndTitles();
  }
  
  /**
   * Returns the number of steps in the wizard.
   * 
   * @return the number of steps
   */
  public int getStepCount()
  {
    return _steps.size();
  }
  
  /**
   * Returns the step at the specified index.
   * 
   * @param index the zero-based index
   * @return the step
   */
  public WizardStep getStep(int index)
  {
    return _steps.get(index);
  }
  
  private void show(WizardStep step)
  {
    _errorMessage.setText("");
    _errorMessage.setVisible(false);
    
    // Both buttons are enabled before init so the step can disable them; the flags recorded
    // afterwards remember that choice.
    _skip.setEnabled(true);
    _next.setEnabled(true);
    
    if (step != null)
    {
      step.init(this);
    }
    
    _skipDisabledByStep = !_skip.isEnabled();
    _nextDisabledByStep = !_next.isEnabled();
    
    _content.removeAll();
    if (step != null)
    {
      _content.add(step, CellLayoutData.northwest());
    }
    
    // The current step is set after init and content swap, so updateButtonsAndTitles sees the new
    // step.
    _currentStep = step;
    
    updateButtonsAndTitles();
  }
  
  public void back()
  {
    if (_currentStep != null)
    {
      int index = _steps.indexOf(_currentStep);
      if (index > 0)
      {
        // Going back discards the sub steps this step produced; sub steps of the step returned to
        // stay until it is next or skipped again.
        removeSubSteps(_currentStep);
        
        StepTitle currentStepTitle = _titlesByStep.get(_currentStep);
        currentStepTitle.removeStyle(Style.VISITED);

        show(_steps.get(index - 1));
      }
    }
  }
  
  private void removeSubSteps(WizardStep step)
  {
    StepTitle title = _titlesByStep.get(step);
    if (title != null)
    {
      title.removeSubSteps();
    }
    
    // Only the direct sub steps are removed from _steps; their titles go with the parent title's
    // extra children.
    List<WizardStep> subSteps = _subStepsByStep.get(step);
    if (subSteps != null)
    {
      for (WizardStep subStep : subSteps)
      {
        _steps.remove(subStep);
      }
    }
    
    _subStepsByStep.remove(step);
  }
  
  public void skip()
  {
    next(true);
  }
  
  public void next()
  {
    next(false);
  }
  
  public void next(boolean skip)
  {
    if (_currentStep != null)
    {
      List<WizardStep> subSteps = null;
      try
      {
        // A ValidationException from the step leaves the wizard on the same step and only shows
        // the message.
        if (skip)
        {
          subSteps = _currentStep.skip(this);
        }
        else
        {
          subSteps = _currentStep.next(this);
        }
      }
      catch (ValidationException e)
      {
        _errorMessage.setText(e.getMessage());
        _errorMessage.setVisible(true);
        return;
      }
      
      _errorMessage.setText("");
      _errorMessage.setVisible(false);
      
      // remove any existing substeps
      removeSubSteps(_currentStep);
      
      // The index is read after removing old sub steps, because removal can shift positions only
      // after this step.
      int index = _steps.indexOf(_currentStep);
      if (subSteps != null)
      {
        _subStepsByStep.put(_currentStep, subSteps);
      }

      StepTitle currentStepTitle = _titlesByStep.get(_currentStep);
      currentStepTitle.addStyle(Style.VISITED);
      
      if (subSteps != null && !subSteps.isEmpty())
      {
        if (Page.currentPage().getStyleSheets().contains(StyleSheet.PERETZ))
        {
          currentStepTitle.addStyle(Style.SELECTED);
        }
        
        List<StepTitle> subStepTitles = currentStepTitle.addSubSteps(subSteps);
        
        int numSubSteps = subSteps.size();
        int addAtIndex = index + 1;
        for (int i = 0; i < numSubSteps; i++)
        {
          WizardStep subStep = subSteps.get(i);
          StepTitle subStepTitle = subStepTitles.get(i);
          
          _titlesByStep.put(subStep, subStepTitle);
          // Sub steps are inserted right after the current step in returned order, so next shows
          // the first of them.
          _steps.add(addAtIndex, subStep);
          
          addAtIndex++;
        }
      }
      
      // When no step follows, next acts as finish; a BaseException from finish keeps the wizard
      // open and shows the message.
      if (index < _steps.size() - 1)
      {
        show(_steps.get(index + 1));
      }
      else
      {
        try
        {
          finish();
          
          if (_autoCloseOnFinish)
          {
            close();
          }
        }
        catch (BaseException e)
        {
          _errorMessage.setText(e.getMessage());
          _errorMessage.setVisible(true);
          return;
        }
      }
    }
  }
  
  /**
   * Closes the wizard if it is in a dialog.
   */
  public void close()
  {
    if (getDialog() != null)
    {
      getDialog().close(false, false);
    }
  }
  
  /**
   * Called when the wizard is finished, i.e. the last step's next method has succeeded.
   */
  public abstract void finish()
    throws BaseException;
  
  /**
   * Set a value in the wizard.
   * 
   * @param name the name of the value
   * @param value the value
   */
  public void set(String name, Object value)
  {
    _values.put(name, value);
  }
  
  /**
   * Returns a value in the wizard.
   * 
   * @param name the name of the value
   * @return the value
   */
  public Object get(String name)
  {
    return _values.get(name);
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
   * Returns the preferred height of the wizard.
   *
   * @return the height
   */
  public int getPreferredHeight()
  {
    return _preferredHeight;
  }
  
  /**
   * Returns the preferred width of the wizard.
   *
   * @return the width
   */
  public int getPreferredWidth()
  {
    return _preferredWidth;
  }

  /**
   * Sets the preferred height of the wizard.
   *
   * @param preferredHeight the height
   */
  public void setPreferredHeight(int preferredHeight)
  {
    _preferredHeight = preferredHeight;
  }
  
  /**
   * Sets the preferred width of the wizard.
   *
   * @param preferredWidth the width
   */
  public void setPreferredWidth(int preferredWidth)
  {
    _preferredWidth = preferredWidth;
  }
  
  /**
   * Returns the label that displays the error message from the {@code ValidationException} thrown
   * from the {@code next} or {@code skip} method of a step.
   * 
   * @return the label
   */
  public Label getErrorMessageLabel()
  {
    return _errorMessage;
  }
  
  /**
   * {@inheritDoc}
   * @see com.ibm.tenx.core.util.HasNamedValues#nameSet()
   */
  public Set<String> nameSet()
  {
    return _values.keySet();
  }
  
  /**
   * {@inheritDoc}
   * @see com.ibm.tenx.core.util.HasNamedValues#getValue(java.lang.String)
   */
  public Object getValue(String name)
  {
    return get(name);
  }
  
  /**
   * Removes the step at the given index.
   * 
   * @param index the index
   */
  public void removeStep(int index)
  {
    removeStep(getStep(index));
  }
  
  /**
   * Removes the given step.
   * 
   * @param step the step
   */
  public void removeStep(WizardStep step)
  {
    if (stepExists(step))
    {
      removeSubSteps(step);
      
      StepTitle title = _titlesByStep.remove(step);
      if (title != null)
      {
        title.removeFromParent();
      }
      
      _steps.remove(step);
  
      if (_currentStep == step)
      {
        show(null);
      }
      
      renumberSteps();
    }
  }
  
  /**
   * Returns whether the given step exists in this wizard.
   * 
   * @param step the step
   * @return True if it exists.
   */
  public boolean stepExists(WizardStep step)
  {
    return _steps.contains(step);
  }
  
  /**
   * Sets whether the wizard is automatically closed when the user clicks finish. By default it is
   * not closed.
   * 
   * @param autoCloseOnFinish if the wizard should auto close
   */
  protected void setAutoCloseOnFinish(boolean autoCloseOnFinish)
  {
    _autoCloseOnFinish = autoCloseOnFinish;
  }
  
  /**
   * Component 0 is always the step's own panel; any further children are sub step titles.
   */
  private static final class StepTitle
    extends VerticalPanel
  {
    private WizardStep _step;
    private String _stepNum;
    private boolean _numberSteps;
    
    public StepTitle(WizardStep step, String stepNum, boolean numberSteps)
    {
      this(step, stepNum, numberSteps, false);
    }
    
    public StepTitle(WizardStep step, String stepNum, boolean numberSteps, boolean isSubStep)
    {
      _step = step;
      _stepNum = stepNum;
      _numberSteps = numberSteps;
      
      WizardStepPanel p = new WizardStepPanel(getStepNumber(), step.getTitle(), isSubStep);
      
      add(p);
    }
    
    private void setStepNum(String stepNum)
    {
      _stepNum = stepNum;
      
      updateText();
    }
    
    private void setNumberSteps(boolean numberSteps)
    {
      _numberSteps = numberSteps;
      
      updateText();
    }
    
    private void updateText()
    {
      WizardStepPanel p = (WizardStepPanel)getComponent(0);
      p.setText(getStepNumber(), _step.getTitle());
    }
    
    private String getStepNumber()
    {
      String stepNum = null;
      if (_numberSteps)
      {
        // Without PERETZ the number carries its ". " separator because the label joins number and
        // title directly; when numbering is off the number is null.
        stepNum = Page.currentPage().getStyleSheets().contains(StyleSheet.PERETZ) ? _stepNum : _stepNum + ". ";
      }
      return stepNum;
    }
    
    /**
     * Styles go to the inner step panel so a parent's SELECTED or VISITED style does not spread to
     * its sub step titles.
     */
    @Override
    public void addStyle(String style)
    {
      if (getComponentCount() > 0)
      {
        WizardStepPanel p = (WizardStepPanel)getComponent(0);
        p.addStyle(style);
      }
    }
    
    @Override
    public void removeStyle(String style)
    {
      if (getComponentCount() > 0)
      {
        WizardStepPanel p = (WizardStepPanel)getComponent(0);
        p.removeStyle(style);
      }
    }
    
    private List<StepTitle> addSubSteps(List<WizardStep> steps)
    {
      int subStepNum = 1;
      List<StepTitle> titles = new ArrayList<StepTitle>();
      
      Format format = Context.currentContext().getIntegerFormat();
      for (WizardStep step : steps)
      {
        StepTitle title = new StepTitle(step, _stepNum + "." + format.format(subStepNum), _numberSteps, true);
        add(title);
        subStepNum++;
        titles.add(title);
      }
      
      return titles;
    }
    
    private void removeSubSteps()
    {
      // Everything after the first child is a sub step title; the step's own panel is kept.
      while (getComponentCount() > 1)
      {
        remove(getComponent(getComponentCount() - 1));
      }
    }
  }
  
  private static final class WizardStepPanel extends FlowPanel
  {
    Icon _icon = null;
    Label _indexLabel = null;
    FlowPanel _linePanel = null;
    Label _label = null;
    
    public WizardStepPanel(String stepNum, String title, boolean isSubStep)
    {
      setFullWidth();
      
      setStyle(Style.WIZARD_STEP_TITLE.name());
      if (isSubStep)
      {
        addStyle("SubStep");
      }
      
      if(Page.currentPage().getStyleSheets().contains(StyleSheet.PERETZ))
      {
        if(isSubStep)
        {
          _label = new Label((stepNum != null ? stepNum + " " : "") + title);
          add(_label);
        }
        else
        {
          VerticalPanel containerPanel = new VerticalPanel();
          containerPanel.setFullWidth();
          
          FlowPanel indexPanel = new FlowPanel();
          indexPanel.setFullWidth();

          _indexLabel = new Label(stepNum);
          _indexLabel.addStyle("IndexLabel");
          indexPanel.add(_indexLabel);
          
          _linePanel = new FlowPanel();
          _linePanel.addStyle("LinePanel");
          indexPanel.add(_linePanel);
          containerPanel.add(indexPanel);
          
          _label = new Label(title);
          _label.addStyle("StepLabel");
          containerPanel.add(_label);
          
          add(containerPanel);
        }
      }
      else
      {
        _icon = new Icon(Style.WIZARD_STEP_ICON);
        add(_icon);
        
        _label = new Label((stepNum != null ? stepNum : "") + title);
        add(_label);
      }
    }
    
    private void setText(String stepNum, String title)
    {
      if(Page.currentPage().getStyleSheets().contains(StyleSheet.PERETZ))
      {
        if (_indexLabel != null)
        {
          _indexLabel.setText(stepNum);
          _label.setText(title);
        }
        else
        {
          // sub steps have a single label with number and title
          _label.setText((stepNum != null ? stepNum + " " : "") + title);
        }
      }
      else
      {
        _label.setText((stepNum != null ? stepNum : "") + title);
      }
    }
  }
}
