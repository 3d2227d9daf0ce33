package com.ibm.tenx.ui.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the frames of a stack trace written as text (as the browser client reports it).
 */
public class StackTraceUtil
{
  /**
   * Matches "at class.method(location)".
   */
  private static final Pattern FRAME = Pattern.compile("^\\s*at\\s+(\\S+)\\.([^.\\s(]+)\\s*\\((.*)\\)\\s*$");

  private StackTraceUtil()
  {
  }

  /**
   * @return the frames of the "at ..." lines in the text, in order; lines that are not frames are
   *         skipped.
   */
  public static StackTraceElement[] extractStackTrace(String text)
    throws IOException
  {
    List<StackTraceElement> frames = new ArrayList<StackTraceElement>();
    BufferedReader reader = new BufferedReader(new StringReader(text));
    String line;
    while ((line = reader.readLine()) != null)
    {
      // "at com.x.Foo.bar(Foo.java:12)" gives class "com.x.Foo", method "bar" (after the last dot)
      // and location "Foo.java:12".
      Matcher m = FRAME.matcher(line);
      if (!m.matches())
      {
        continue;
      }

      String location = m.group(3).trim();
      String fileName = null;
      // -1 is StackTraceElement's "line unknown". "Unknown Source" and an empty location keep it,
      // with no file name.
      int lineNumber = -1;
      if (location.equals("Native Method"))
      {
        // -2 is how StackTraceElement marks a native method.
        lineNumber = -2;
      }
      else if (!location.equals("Unknown Source") && !location.isEmpty())
      {
        // The last colon splits off the line: "Foo.java:12" gives "Foo.java" and 12. With
        // "Foo.java:x" the whole location is the file name and the line stays -1.
        int colon = location.lastIndexOf(':');
        fileName = location;
        if (colon != -1)
        {
          try
          {
            lineNumber = Integer.parseInt(location.substring(colon + 1).trim());
            fileName = location.substring(0, colon);
          }
          catch (NumberFormatException e)
          {
            // not a line number
          }
        }
      }
      frames.add(new StackTraceElement(m.group(1), m.group(2), fileName, lineNumber));
    }
    return frames.toArray(new StackTraceElement[frames.size()]);
  }
}
