/*
 * Formatting helpers for dates and timestamps. The general formatter patches timestamps whose
 * precision is only below the millisecond, and the ISO 8601 helper writes timestamps to
 * millisecond precision in the context's time zone.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.tenx.core.Context;

import java.sql.Timestamp;
import java.text.Format;

public class FormatUtil
{

  public static String format(Format format, Object value) throws IllegalArgumentException
  {
    String result = format.format(value);

    // Applies only when nanos lie between 1 and 999,999, so the millisecond part is zero.
    if (format instanceof SimpleDateFormat
        && value instanceof Timestamp
        && ((Timestamp)value).getNanos() > 0
        && ((Timestamp)value).getNanos() < (1000 * 1000))
    {
      // a timestamp with only sub-millisecond precision is formatted as
      // .000000000; replace that with the actual nanoseconds.
      String pattern = ((SimpleDateFormat)format).toPattern();
      int nano = ((Timestamp)value).getNanos();
      // Output from patterns without nine S digits, or without that run of zeros, is returned
      // unchanged. When the run appears more than once, only the last one is replaced.
      if (pattern.indexOf(".SSSSSSSSS") != -1
          && result.lastIndexOf(".000000000") != -1)
      {
        int index = result.lastIndexOf(".000000000");
        int indexForRest = (index + 11) > result.length() ? result.length() : index + 11;
        // Example: ".000000000" with nanos of 1234 becomes ".000001234".
        result = result.substring(0, index)
            + String.format(".%09d", nano)
            + result.substring(indexForRest);
      }
    }

    return result;
  }

  public static String formatTimestampWithoutNanoSecondsPrecisionForISO8601(Timestamp stamp)
  {

    // Produces millisecond digits and a numeric zone offset such as -0500, so sub-millisecond
    // nanos are dropped.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    format.setLenient(false);
    // Output depends on the current context's zone, so the same stamp can print differently for
    // different contexts.
    format.setTimeZone(Context.currentContext().getTimeZone());

    return format.format(stamp);
  }
}
