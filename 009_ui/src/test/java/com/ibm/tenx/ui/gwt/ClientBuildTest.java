/*
 * Checks that the compiled browser client sits on the classpath: its loader script names a
 * permutation file, and that file contains the page request. Also checks that a date sent as text,
 * with or without JSON quotes, reads back as the right instant.
 */
package com.ibm.tenx.ui.gwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The browser client as the build leaves it on the classpath, and a date as the wire carries it.
 */
public class ClientBuildTest
{
  private static final String BASE = "com/ibm/tenx/ui/resources/js/tenx/";

  @Test
  public void compiledClientIsOnTheClasspathWithTheScriptItLoads() throws Exception
  {
    String nocache = read(BASE + "tenx.nocache.js");
    // The loader names its permutation by a 32-character uppercase hex name; the first match found
    // is the one loaded.
    Matcher m = Pattern.compile("([0-9A-F]{32})").matcher(nocache);
    assertTrue("no permutation named in tenx.nocache.js", m.find());
    String permutation = read(BASE + m.group(1) + ".cache.js");
    // the entry point is compiled in
    assertTrue(permutation.contains("svc?action=getPage"));
  }

  @Test
  public void aDateSentAsTextIsReadBack()
  {
    ComponentValues row = new ComponentValues("ROW1", null);
    // the server reads the text as a JSON string, quotes included
    row.set("when", new StringValue("\"2020-01-31T13:45:00.000-0500\""));
    // 13:45 at -0500 is 18:45 UTC on 2020-01-31, which is 1580496300000 ms since the epoch.
    assertEquals(1580496300000L, row.getDate("when").getTime());
  }

  @Test
  public void aDateSentAsBareTextIsReadBack()
  {
    ComponentValues row = new ComponentValues("ROW1", null);
    // Without the quotes, the text gives the same instant.
    row.set("when", new StringValue("2020-01-31T13:45:00.000-0500"));
    assertEquals(1580496300000L, row.getDate("when").getTime());
  }

  private static String read(String resource) throws Exception
  {
    InputStream in = ClientBuildTest.class.getClassLoader().getResourceAsStream(resource);
    // A missing resource fails the test with its path instead of a NullPointerException.
    assertNotNull(resource + " is missing", in);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // The stream is read whole in 8 KB chunks and decoded as UTF-8.
    for (int n; (n = in.read(buf)) != -1;)
    {
      out.write(buf, 0, n);
    }
    in.close();
    return out.toString("UTF-8");
  }
}
