/*
 * Builds a date picker that holds two inner pickers as child components and turns its selected
 * dates into a sorted list of strings for the SELECTED_VALUES property. The inner pickers are
 * created when the fields initialize, are added to COMPONENTS in the constructor, and report their
 * own component type.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompositeDatePicker extends DatePicker
{
  /**
   * Field initializers run before the constructor body, so both inner pickers exist when the
   * constructor adds them, first then second.
   */
  DatePicker _picker1 = new SynchronizedDatePicker();
  DatePicker _picker2 = new SynchronizedDatePicker();
  
  public CompositeDatePicker()
  {
    this(false);
  }

  public CompositeDatePicker(boolean multipleSelect)
  {
    super(multipleSelect);
    addStyle(CompositeDatePicker.class.getSimpleName());
    addElement(Property.COMPONENTS, _picker1);
    addElement(Property.COMPONENTS, _picker2);
  }

  /**
   * Not supported in the new design guides.
   */
  @Override
  public void setTodayButtonEnabled(boolean datePickerTodayEnabled)
  {
    // Every call throws, so the today button cannot be turned on for this picker.
    throw new UnsupportedOperationException("Not supported in the new Calloway guides");
  }

  @Override
  public void setValue(Collection<Date> value)
  {
    super.setValue(value);
    if (value == null)
    {
      // Null clears the property, while an empty collection goes through the else branch and
      // stores an empty list.
      this.set(Property.SELECTED_VALUES, null);
    }
    else
    {
      List<String> selectedValues = new ArrayList(value.size());
      // Sorting a copy leaves the caller's collection in its own order; a later date passed before
      // an earlier one still comes out with the earlier date's string first.
      List<Date> values = new ArrayList(value);
      Collections.sort(values);
      for (int i = 0; i < values.size(); i++)
      {
        Date d = values.get(i);
        selectedValues.add(toString(d));
      }
      set(Property.SELECTED_VALUES, selectedValues);
    }
  }

  @Override
  public ComponentType getType()
  {
    return ComponentType.COMPOSITE_DATE_PICKER;
  }
  
  private class SynchronizedDatePicker extends DatePicker
  {
    public SynchronizedDatePicker()
    {
    }

    @Override
    public ComponentType getType()
    {
      // The inner pickers report a type of their own, distinct from the composite's type.
      return ComponentType.SYNCHRONIZED_DATE_PICKER;
    }
    
  }
}
