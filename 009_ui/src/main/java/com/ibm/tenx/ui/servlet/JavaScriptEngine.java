package com.ibm.tenx.ui.servlet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import com.ibm.tenx.core.exception.BaseRuntimeException;

/**
 * Produces 10x.js, the script the page shell links. It loads the compiled browser client,
 * tenx/tenx.nocache.js, from the folder 10x.js itself was served from (the GWT module output lies in
 * the classpath folder com/ibm/tenx/ui/resources/js/tenx/). With the system property
 * 10x.chartScript set to true it first loads the stand-in chart script js/chart/jsapi.js in place of
 * the chart loader on the internet.
 */
public class JavaScriptEngine
{
  private static final String MODULE_SCRIPT = "tenx/tenx.nocache.js";

  /**
   * Searches the scripts from the last one back for a src whose file name is exactly 10x.js or
   * 10x-min.js, optionally followed by a query, and keeps everything up to and including the last
   * slash: "lib/10x.js?v=2" gives "lib/". A src without a slash gives "", so the scripts load
   * relative to the page. The closing tags are split so that the browser does not end the running
   * script block at them. CHART is the placeholder getScript fills in.
   */
  private static final String SCRIPT =
    "(function() {\n" +
    "  var base = '';\n" +
    "  var scripts = document.getElementsByTagName('script');\n" +
    "  for (var i = scripts.length - 1; i >= 0; i--) {\n" +
    "    var src = scripts[i].getAttribute('src');\n" +
    "    if (src && /(^|\\/)10x(-min)?\\.js(\\?|$)/.test(src)) {\n" +
    "      base = src.substring(0, src.lastIndexOf('/') + 1);\n" +
    "      break;\n" +
    "    }\n" +
    "  }\n" +
    "  if (CHART) document.write('<script type=\"text/javascript\" src=\"' + base + 'chart/jsapi.js\"></scr' + 'ipt>');\n" +
    "  document.write('<script type=\"text/javascript\" language=\"javascript\" src=\"' + base + '" + MODULE_SCRIPT + "\"></scr' + 'ipt>');\n" +
    "})();\n";

  private JavaScriptEngine()
  {
  }

  /**
   * @return the text of 10x.js.
   */
  public static String getScript()
  {
    // Read on every call, so a change to the property applies to the next script served; only
    // "true", in any case, turns the chart script on.
    return SCRIPT.replace("CHART", String.valueOf(Boolean.getBoolean("10x.chartScript")));
  }

  /**
   * @return a stream over the UTF-8 text of 10x.js.
   */
  public static InputStream get()
  {
    try
    {
      return new ByteArrayInputStream(getScript().getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform supports UTF-8, so this branch cannot be reached.
      throw new BaseRuntimeException(e);
    }
  }
}
