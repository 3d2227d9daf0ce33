/*
 * Offers a required or optional single choice among time zones, one item per zone from TimeZones,
 * labelled by display name in the current context's locale with the zone ID appended; values not
 * in the list are added, through InvalidItemMode.ADD.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.TimeZones;
import com.ibm.tenx.ui.misc.InvalidItemMode;

import java.util.Locale;

/**
 * Provides a <code>SingleSelectField</code> with <code>com.ibm.icu.util.TimeZone</code> values
 */
public class TimeZoneField extends SingleSelectField<TimeZone>
{
  public TimeZoneField(Object label, boolean required)
  {
    super(label, required);

    setInvalidItemMode(InvalidItemMode.ADD);

    Locale currentUsersLocale = Context.currentContext().getLocale();

    for (TimeZone timeZone : TimeZones.getTimeZones())
    {
      addItem(timeZone, timeZone.getDisplayName(false, 0, currentUsersLocale) + " (" + timeZone.getID() + ")");
    }
  }
}
