/*
 * Serves static resources and download requests for a PageServlet. doGet sends any URI containing
 * "download/" to the session's download manager and everything else to doGetResources.
 * doGetResources loads the bytes from one of three places: the servlet context, a base URL given
 * by the "10x.resources" system property, or the classpath under com/ibm/tenx/ui/resources. It
 * then sets the content type and caching headers from the file extension, and gzips JavaScript and
 * .cache.html output when the client accepts it. The creation time in _started is the one piece of
 * shared state: it is sent as Last-Modified and checked against If-Modified-Since.
 */
package com.ibm.tenx.ui.servlet;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.core.http.HttpUtil;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.CompressionUtil;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Responsible for serving static resources and handling downloads for the
 * PageServlet.
 * 
 * 
 */
public class ResourceManager
{
  private static final Logger s_log = Logger.getLogger(ResourceManager.class);

  private static final String RESOURCES_PREFIX = "resources/";
  private static final String DOWNLOAD_PREFIX = "download/";

  private PageServlet _servlet;
  /**
   * Time this manager was created. Every resource reports it as its Last-Modified value, and
   * classpath requests compare it with If-Modified-Since.
   */
  private Date _started = new Date();

  public ResourceManager(PageServlet servlet)
  {
    _servlet = servlet;
  }

  public boolean handlesURI(String uri)
  {
    //NOTE: If "" or "/" is ever passed in as the uri, that implicitly implies that the root directory
    //is being requested.  This root directory is intended to be handled by the PageServlet, but not
    //the ResourceManager.
    if (uri.equals("") || uri.equals("/"))
    {
      return false;
    }

    // Matches on a substring anywhere in the URI, so "/app/resources/x.css" and "/app/download/42"
    // are both handled.
    if (uri.indexOf(RESOURCES_PREFIX) != -1 || uri.indexOf(DOWNLOAD_PREFIX) != -1)
    {
      return true;
    }

    return false;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException
  {
    String uri = request.getRequestURI();

    if (uri.indexOf(DOWNLOAD_PREFIX) != -1)
    {
      processDownload(request, response);
    }
    else
    {
      doGetResources(request, response);
    }
  }

  protected void doGetResources(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    String uri = request.getRequestURI();

    //the "10x.resources" system property can point to a URL from which 10x resources are
    //retrieved instead of the classpath.
    String resourcesURL = StringUtil.toString(System.getProperty("10x.resources"));
    boolean fromClassPath = resourcesURL == null;

    if (fromClassPath)
    {
      //classpath resources don't change after startup, so honour If-Modified-Since
      String modifiedSince = request.getHeader(HttpHeader.IF_MODIFIED_SINCE.getName());
      if (modifiedSince != null)
      {
        try
        {
          // Answers 304 unless startup came after the client's date. If the client sends 10:05 and
          // startup was 10:00, the body is skipped. If it sends 09:00, the full resource is
          // served. An unparseable date is logged and the full resource is served.
          if (!_started.after(DateUtil.parseDate(modifiedSince)))
          {
            response.setStatus(304);
            return;
          }
        }
        catch (ParseException e)
        {
          s_log.error(e);
        }
      }
    }

    String resourceName = uri;
    // The last "resources/" occurrence marks where the name starts, so "/app/resources/js/10x.js"
    // gives "js/10x.js".
    int index = uri.lastIndexOf(RESOURCES_PREFIX);
    InputStream is = null;

    // With no "resources/" in the URI, the whole URI is looked up in the servlet context. A
    // failure there is logged and the method returns without writing a body.
    if (index == -1)
    {
      try
      {
        is = _servlet.getServletContext().getResourceAsStream(uri);
      }
      catch (Throwable t)
      {
        //if an exception happens now, log it and stop bubbling up the exception
        s_log.error(t);
        return;
      }
    }
    else if (!fromClassPath)
    {
      StringBuffer url = new StringBuffer();
      url.append(resourcesURL);

      if (!url.toString().endsWith("/"))
      {
        url.append('/');
      }

      // The stripped name is rejected before it is appended to the remote base URL, so a ".."
      // segment cannot climb above that base.
      resourceName = uri.substring(index + RESOURCES_PREFIX.length());
      if (hasParentSegment(resourceName))
      {
        throw new FileNotFoundException(uri + " not found!");
      }
      url.append(resourceName);
      try
      {
        // Fetches the whole remote resource into memory. A BaseException is rethrown unchecked.
        byte[] content = HttpUtil.doGet(url.toString(), MediaType.ANYTHING.getType(), new Cookie[0]).getData();
        is = new ByteArrayInputStream(content);
      }
      catch (BaseException e)
      {
        throw new BaseRuntimeException(e);
      }
    }
    else
    {
      resourceName = uri.substring(index + RESOURCES_PREFIX.length());
      if (hasParentSegment(resourceName))
      {
        throw new FileNotFoundException(uri + " not found!");
      }
      String resource = "com/ibm/tenx/ui/resources/" + resourceName;

      try
      {
        // This one name is served from JavaScriptEngine.get() rather than from a classpath file.
        if (resourceName.equals("js/10x.js"))
        {
          is = JavaScriptEngine.get();
        }
        else
        {
          is = StreamUtil.getStream(resource);
        }
      }
      catch (Throwable t)
      {
        t.printStackTrace();
        // Any failure while opening a classpath resource becomes FileNotFoundException. The same
        // exception follows below when no stream was found.
        throw new FileNotFoundException(resource + " not found!");
      }
    }

    if (is == null)
    {
      throw new FileNotFoundException(uri + " not found!");
    }

    // The ".cache.html" test must come before ".html" because both suffixes match such names. This
    // code sets no content type for .cache.html. Unknown extensions get neither a content type nor
    // a charset.
    String lc = resourceName.toLowerCase();
    String charsetName = null;
    boolean shouldCompress = false;

    if (lc.endsWith(".cache.html"))
    {
      charsetName = "UTF-8";
      shouldCompress = true;
    }
    else if (lc.endsWith(".html"))
    {
      response.setContentType(MediaType.HTML.getType());
      charsetName = "UTF-8";
    }
    else if (lc.endsWith(".css"))
    {
      response.setContentType(MediaType.CSS.getType());
      charsetName = "UTF-8";
    }
    else if (lc.endsWith(".js"))
    {
      response.setContentType(MediaType.JAVASCRIPT.getType());
      charsetName = "UTF-8";
      shouldCompress = true;
    }
    else if (lc.endsWith(".png"))
    {
      response.setContentType(MediaType.PNG.getType());
    }
    else if (lc.endsWith(".jpeg") || lc.endsWith(".jpg"))
    {
      response.setContentType(MediaType.JPEG.getType());
    }
    else if (lc.endsWith(".gif"))
    {
      response.setContentType(MediaType.GIF.getType());
    }

    if (charsetName != null)
    {
      response.setCharacterEncoding(charsetName);
    }

    // Headers are set here, before any body bytes are written, so they go out with the response.
    setHeaders(resourceName, response);

    boolean acceptsCompressed = false;

    if (shouldCompress)
    {
      String acceptedEncodings =
          StringUtil.toString(request.getHeader(HttpHeader.ACCEPT_ENCODING.getName()));
      if (acceptedEncodings != null)
      {
        // Each comma-separated entry is trimmed and compared whole with "gzip". "deflate, gzip"
        // enables compression, but "gzip;q=1.0" does not match and the body goes out uncompressed.
        for (String acceptedEncoding : acceptedEncodings.split(","))
        {
          if (acceptedEncoding.trim().equalsIgnoreCase("gzip"))
          {
            acceptsCompressed = true;
            break;
          }
        }
      }
    }

    try
    {
      if (shouldCompress && acceptsCompressed)
      {
        long t0 = System.currentTimeMillis();
        // The whole resource is buffered so the compressed length is known for Content-Length
        // before writing.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(128 * 1024);
        StreamUtil.copy(is, baos);
        byte[] data = baos.toByteArray();
        int contentLength = data.length;
        data = CompressionUtil.compress(data);
        int compressedLength = data.length;
        // Example: 40,000 bytes compressing to 10,000 gives 25. An empty resource reports 0.
        int pct = contentLength == 0 ? 0 : 100 * compressedLength / contentLength;
        long t1 = System.currentTimeMillis();
        s_log.debug("compressed response (" + compressedLength + " bytes, " + pct + "% of original size) in " + (t1 - t0) + " ms");
        response.setHeader(HttpHeader.CONTENT_ENCODING.getName(), "gzip");
        response.setContentLength(compressedLength);

        ServletOutputStream os = response.getOutputStream();
        os.write(data);
        os.flush();
      }
      else
      {
        StreamUtil.copy(is, response.getOutputStream(), false);
      }
    }
    catch (Throwable t)
    {
      // Any failure while copying or compressing is rethrown as IOException. The finally block
      // still closes the input stream.
      throw new IOException(t);
    }
    finally
    {
      StreamUtil.close(is);
    }
  }

  /**
   * Lowercases the name and turns the encoded forms %2e, %2f and %5c into '.', '/' and '/'. It
   * then splits on either slash. For example, "css/%2E%2E/x" becomes "css/../x" and returns true,
   * while "a..b/c" returns false.
   */
  private static boolean hasParentSegment(String resourceName)
  {
    String name = resourceName.toLowerCase().replace("%2e", ".").replace("%2f", "/").replace("%5c", "/");
    for (String segment : name.split("[/\\\\]"))
    {
      if (segment.equals(".."))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * .cache.html files may be cached publicly for 31556926 seconds, roughly one year. Every other
   * resource is marked no-cache and no-store. Last-Modified is always the startup time, formatted
   * in GMT.
   */
  protected void setHeaders(String resourceName, HttpServletResponse response)
  {
    String lc = resourceName.toLowerCase();
    if (lc.endsWith(".cache.html"))
    {
      response
          .setHeader(HttpHeader.CACHE_CONTROL.getName(), "public, max-age=31556926");
    }
    else
    {
      response.setHeader(HttpHeader.CACHE_CONTROL.getName(),
          "private, no-cache, no-store, must-revalidate");
    }

    boolean setLastModifiedHeader = true;
    if (lc.endsWith(".css")) {
    }

    if (setLastModifiedHeader)
    {
      SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
      format.setTimeZone(TimeZone.GMT_ZONE);
      response.setHeader(HttpHeader.LAST_MODIFIED.getName(), format.format(_started));
    }
  }

  /**
   * The id is everything after the first "download/", so "/app/download/abc" gives "abc".
   * Session.set runs before the download manager is called.
   */
  protected void processDownload(HttpServletRequest request, HttpServletResponse response)
  {
    String uri = request.getRequestURI();

    int index = uri.indexOf(DOWNLOAD_PREFIX);
    String id = uri.substring(index + DOWNLOAD_PREFIX.length());

    Session session = _servlet.getSession(request, true);
    Session.set(session);
    session.getDownloadManager().doDownload(id, response);
  }
}
