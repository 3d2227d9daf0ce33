package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.util.ComponentUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A <code>VerticalPanel</code> designed to display summary information about the fields contained by the
 * {@link FieldGroup} which is the parent of this panel.
 */
public class FieldGroupSummary extends VerticalPanel implements ValueListener
{
  /**
   * Shared by every summary, so setDisplayLabelsByDefault changes the output of all instances.
   */
  private static final DefaultFieldSummarizer s_defaultFieldSummarizer = new DefaultFieldSummarizer(
      false);

  private FormData _data;
  
  private Map<Field<?>, Component> _summariesByField = new HashMap<Field<?>, Component>();
  private Map<Field<?>, FieldSummarizer> _summarizersByField = new HashMap<Field<?>, FieldSummarizer>();
  private Map<Field<?>, Object> _nullTextByField = new HashMap<Field<?>, Object>();
  private Map<Field<?>, Object> _trueTextByField = new HashMap<Field<?>, Object>();
  private Map<Field<?>, Object> _falseTextByField = new HashMap<Field<?>, Object>();

  private Map<String, Component> _summariesByName = new HashMap<String, Component>();

  private Component _overallSummary;

  private Summarizer _overallSummarizer;

  /**
   * Constructs a FieldGroupSummary
   */
  public FieldGroupSummary()
  {
    addStyle(FieldGroupSummary.class.getSimpleName());
  }

  /**
   * Sets the overall summarizer used by this FieldGroupSummary. Note that if a Summarizer is specified
   * here, it will be used over any FieldSummarizer assigned to an owned field in this FieldGroupSummary.
   * 
   * @param summarizer The Summarizer used by this FieldGroupSummary
   */
  public void setSummarizer(Summarizer summarizer)
  {
    // Drops the existing per-field and named summaries before switching to one overall summary.
    removeAll();
    
    _overallSummarizer = summarizer;
    
    if (_data != null)
    {
      setData(_data);
    }
  }

  /**
   * Sets the {@link FieldSummarizer} used to generate the summary for the specified field.
   * 
   * @param field The field which should use the given summarizer
   * @param summarizer The FieldSummarizer
   */
  public void setSummarizer(Field<?> field, FieldSummarizer summarizer)
  {
    _summarizersByField.put(field, summarizer);
  }

  /**
   * Brings a field into the summary scope.
   * @param field the field that should be included in the summary
   */
  public void include(Field<?> field)
  {
    // Calling this again for the same field does nothing, so no second listener or label is added.
    // The hidden label takes the field's place until its summary has text.
    if (!_summariesByField.containsKey(field))
    {
      Label l = new Label();
      l.setVisible(false);
      add(l);

      _summariesByField.put(field, l);
      
      if (_data != null)
      {
        // Skipped until data arrives, because summarizing needs the form and group found through
        // the parents.
        updateSummary((Field<Object>)field);
      }
      
      field.addValueListener(this);
    }    
  }
  
  /**
   * Removes a field from the summary scope.
   * 
   * @param field the field that should be excluded from the summary
   */
  public void exclude(Field<?> field)
  {
    // The listener is removed even when the field was never included.
    field.removeValueListener(this);
        
    Component c = _summariesByField.remove(field);
    if (c != null)
    {
      remove(c);
    }
  }
  
  /**
   * Adds a Label to this summary with the given style and no text
   * 
   * @param name the style name of the label
   */
  public void add(String name)
  {
    add(name, null);
  }

  /**
   * Adds a summary with the given style, replacing any existing summary of that name. If summary is a
   * component, it is added in place of the existing one; otherwise a Label with the given text is added.
   * 
   * @param name the style name of the label
   * @param summary the text of the label
   */
  public void add(String name, Object summary)
  {
    Component existing = _summariesByName.remove(name);
    // With -1, the new component is added without a fixed position. A Label added in place of an
    // old one also goes to the end.
    int index = -1;
    if (existing != null)
    {
      index = this.indexOf(existing);
      remove(existing);
    }
    
    if (summary instanceof Component)
    {
      ((Component)summary).addStyle(name);
      add((Component)summary, index);
    }
    else
    {
      Label l = new Label(summary);
      l.addStyle(name);
      add(l);
      summary = l;
    }
    
    _summariesByName.put(name, (Component)summary);
  }

  @Override
  public void onValueChanged(ValueEvent e)
  {
    // Without an overall summary, only the changed field is updated; otherwise the whole group
    // summary is rebuilt.
    if (_overallSummarizer == null && _overallSummary == null)
    {
      updateSummary((Field<Object>)e.getSource());
    }
    else
    {
      updateSummary();
    }
  }

  /**
   * Climbs up the parents, so this throws if called before the summary is inside a FieldGroup.
   */
  protected Form getForm()
  {
    Component parent = getParent();

    while (parent != null)
    {
      if (parent instanceof FieldGroup)
      {
        return ((FieldGroup)parent).getForm();
      }

      parent = parent.getParent();
    }

    throw new BaseRuntimeException("Could not locate parent Form!");
  }
  
  protected FieldGroup getGroup()
  {
    Component parent = getParent();

    while (parent != null)
    {
      if (parent instanceof FieldGroup)
      {
        return (FieldGroup)parent;
      }

      parent = parent.getParent();
    }

    throw new BaseRuntimeException("Could not locate parent FieldGrouip!");
  }

  protected void updateSummary()
  {
    if (_overallSummarizer != null)
    {
      setSummary(_overallSummarizer.getSummary(getForm(), getGroup()));
    }
  }

  protected void updateSummary(Field<Object> field)
  {
    setSummary(field, getSummary(getForm(), getGroup(), field));
  }

  protected Object getSummary(Form form, FieldGroup group, Field<Object> field)
  {
    FieldSummarizer summarizer = _summarizersByField.get(field);

    if (summarizer == null)
    {
      summarizer = s_defaultFieldSummarizer;
    }

    return summarizer.getSummary(form, group, field);
  }

  /**
   * Sets the given text as the summary with the given style. The style is set on the existing Label
   * corresponding to the style name.  If an existing label cannot be found, nothing is done.
   * 
   * @param name the summary style
   * @param summary the text or component, if the existing Label is a {@link HasText}, that label will
   *          display the text and have its visibility set based on if the string representation of the text
   *          object exists.
   */
  public void setSummary(String name, Object summary)
  {
    Component existing = _summariesByName.get(name);
    if (existing != null)
    {
      if (summary instanceof Component)
      {
        ((Component)summary).addStyle(name);
        ComponentUtil.replace(existing, (Component)summary);
        _summariesByName.put(name, (Component)summary);
      }
      else if (existing instanceof HasText)
      {
        ((HasText)existing).setText(summary);
        // A null text hides the label so it takes no space.
        existing.setVisible(StringUtil.toString(summary) != null);
      }
    }
  }

  /**
   * Sets the given text as the summary for a given field. The field must have already been include()'d In
   * the case of text summary, the text is assigned to an existing Label, and the existing label will be
   * hidden if the string representation of the object is null
   * 
   * @param field the field to set the summary for
   * @param summary the text or component
   */
  public void setSummary(Field<?> field, Object summary)
  {
    Component existing = _summariesByField.get(field);
    if (existing != null)
    {
      if (summary instanceof Component)
      {
        if (field.getName() != null)
        {
          ((Component)summary).addStyle(field.getName());
        }
        ComponentUtil.replace(existing, (Component)summary);
        _summariesByField.put(field, (Component)summary);
      }
      else if (existing instanceof HasText)
      {
        ((HasText)existing).setText(summary);
        existing.setVisible(StringUtil.toString(summary) != null);
      }
    }
  }

  @Override
  public void removeAll()
  {
    _summariesByField.clear();
    _summariesByName.clear();
    super.removeAll();
  }

  /**
   * Sets the summary panel's overall summary. This is used only if there are no included fields or nested
   * panels
   * 
   * @param text the text or component to place this summary
   */
  public void setSummary(Object text)
  {
    // A component always replaces the current overall summary. Text updates an existing
    // text-holding summary in place.
    if (text instanceof Component)
    {
      removeAll();
      _overallSummary = null;
    }
    
    if (_overallSummary == null)
    {
      removeAll();
      if (text instanceof Component)
      {
        _overallSummary = (Component)text;
      }
      else
      {
        _overallSummary = new Label(text);
      }
      _overallSummary.addStyle("overall");
      add(_overallSummary);
    }
    else
    {
      if (_overallSummary instanceof HasText)
      {
        ((HasText)_overallSummary).setText(text);
      }
      else
      {
        // A component summary cannot take text; pass a component to replace it.
        throw new BaseRuntimeException("Don't know how to update " + _overallSummary + " with " + text
            + "!");
      }
    }
  }

  /**
   * Sets the data for which this summary represents
   * 
   * @param data the data for this summary
   */
  public void setData(FormData data)
  {
    _data = data;
    updateSummary(data);
  }
  
  /**
   * Returns the current data for this summary
   * 
   * @return the current data for this summary
   */
  public FormData getData()
  {
    // Refetches on every call; this throws when no data has been set.
    _data = _data.refetch(false);
    return _data;
  }

  protected void updateSummary(FormData data)
  {
    if ((_overallSummary == null) && (_overallSummarizer == null))
    {
      for (Field<?> field : _summariesByField.keySet())
      {
        updateSummary((Field<Object>)field);
      }

      for (String name : _summariesByName.keySet())
      {
        // Only names that appear as keys in the data are updated; other named summaries keep their
        // last value.
        if (data.getKeys().contains(name))
        {
          setSummary(name, data.getValue(name));
        }
      }
    }
    else if (_overallSummarizer != null)
    {
      setSummary(_overallSummarizer.getSummary(getForm(), getGroup()));
    }
  }

  /**
   * Sets the text to display for the given field when it has a null value
   * 
   * @param field the field
   * @param nullText the text to display when the field is null
   */
  public void setNullText(Field<?> field, Object nullText)
  {
    _nullTextByField.put(field, nullText);
  }

  /**
   * Set the text to display when the given boolean field is true and false.  By default, the true 
   * text is the field label and the false text is the empty string
   * 
   * @param field the boolean field
   * @param trueText the text to display when the boolean is true
   * @param falseText the text to display when the boolean is false
   */
  public void setBooleanText(Field<?> field, Object trueText, Object falseText)
  {
    _trueTextByField.put(field, trueText);
    _falseTextByField.put(field, falseText);
  }
  
  /**
   * Gets the text to display when the given field is null
   * 
   * @param field the field to display
   * @return the text to display when the field is null
   */
  public String getNullText(Field<?> field)
  {
    Object nullText = _nullTextByField.get(field);
    if (nullText == null)
    {
      return field.getNullText();
    }

    return StringUtil.toString(nullText);
  }

  /**
   * Gets the text to display when the given boolean field is true
   * 
   * @param field the field to display
   * @return the text to display when the boolean field
   */
  public String getTrueText(Field<?> field)
  {
    Object trueText = _trueTextByField.get(field);
    if (trueText == null)
    {
      return field.getLabel();
    }

    return StringUtil.toString(trueText);
  }
  
  /**
   * Gets the text to display when the given boolean field is false
   * 
   * @param field the field to display
   * @return the text to display when the boolean field
   */
  public String getFalseText(Field<?> field)
  {
    Object falseText = _falseTextByField.get(field);
    if (falseText == null)
    {
      // With no false text set, false values show as empty.
      return "";
    }

    return StringUtil.toString(falseText);
  }

  /**
   * Sets whether field labels should be included with the default field summary
   * 
   * @param displayLabelsByDefault whether the default field summarizer should include field labels
   */
  public static void setDisplayLabelsByDefault(boolean displayLabelsByDefault)
  {
    s_defaultFieldSummarizer.setDisplayLabel(displayLabelsByDefault);
  }
  
  /**
   * FieldSummarizer is used to generate the summary for one field contained by a
   * {@link FieldGroupSummary}.
   *
   */
  public interface FieldSummarizer extends Serializable
  {
    /**
     * Get the summary for a field
     * 
     * @param form the form that holds the field
     * @param field the field to summarize
     * @param group the field group that is getting summarized
     * 
     * @return a summary of the field (in a {@link Label} or {@link Component} )
     */
    public Object getSummary(Form form, FieldGroup group, Field<Object> field);
  }
  
  /**
   * Summarizer is used to generate the summary for the {@link FieldGroup}
   */
  public interface Summarizer extends Serializable
  {
    /**
     * Get the summary for a group
     * 
     * @param form the form that holds the field group
     * @param group the {@link FieldGroup} to summarize
     * 
     * @return a summary of the group as a {@link Component}
     */
    public Component getSummary(Form form, FieldGroup group);
  }

  /**
   * Default implementation of a FieldSummarizer. Null values use the null text, booleans use the true or
   * false text, and other values use the field's formatted value. Optionally the field label is shown
   * alongside the value.
   */
  public static class DefaultFieldSummarizer implements FieldSummarizer
  {
    private boolean _displayLabel;

    public DefaultFieldSummarizer(boolean displayLabel)
    {
      _displayLabel = displayLabel;
    }

    public void setDisplayLabel(boolean displayLabel)
    {
      _displayLabel = displayLabel;
    }

    @Override
    public Object getSummary(Form form, FieldGroup group, Field<Object> field)
    {
      Object value = field.getValue();

      // A null value uses the summary's null text, which falls back to the field's own null text.
      if (value == null)
      {
        if (group.getSummary() != null)
        {
          value = group.getSummary().getNullText(field);
        }
        else
        {
          value = field.getNullText();
        }
      }
      else if (value instanceof Boolean)
      {
        if (group.getSummary() != null)
        {
          if ((Boolean)value)
          {
            value = group.getSummary().getTrueText(field);
          }
          else
          {
            value = group.getSummary().getFalseText(field);
          }
        }
        else
        {
          // NOTE: There is no way to explicitly turn a summary off for a
          //       boolean field, unless a true text and false text are provided,
          //       so one of them should be an empty string.
          if ((Boolean)value)
          {
            value = field.getLabel();
          }
          else
          {
            value = "";
          }
        }
      }
      else
      {
        value = field.getFormattedValue(value);
      }

      if (_displayLabel)
      {
        FlowPanel fp = new FlowPanel();

        Label l = new Label(field.getLabel());
        l.addStyle(Style.LABEL);
        fp.add(l);
        
        l = new Label(value);
        l.addStyle(Style.SUMMARY);
        fp.add(l);
        return fp;
      }
      else
      {
        return value;
      }
    }
  }
}
