/*
 * Keeps the downloads queued in one session and serves each one once. The static queue methods
 * find the current session's manager, store the download under a new numeric id and tell the
 * current page to fetch a URL ending in /download/ and that id. A later request calls doDownload
 * with the id, which takes the download out of the map, writes headers and body to the response,
 * then destroys it. Queueing needs a current session, web app context and page.
 */
package com.ibm.tenx.ui.download;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.ui.LogMessages;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.gwt.shared.command.DownloadCommand;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.servlet.PageServlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class DownloadManager
{
   private static final Logger s_log = Logger.getLogger(DownloadManager.class);

   /**
    * Maps the id text, such as "0", to downloads waiting to be fetched; an entry is removed when
    * it is served.
    */
   private Map<String, Download> _downloadsById;
   /**
    * Counter for the next id, starting at zero and rising by one per queued download within this
    * manager.
    */
   private long _nextId;

   public DownloadManager()
   {
      _downloadsById = new HashMap<String, Download>();
   }

   public static void queue(String name, String contents)
   {
      queue(new StringDownload(name, contents));
   }

   public static void queue(String name, String contents, String contentType)
   {
      queue(new StringDownload(name, contents, contentType));
   }

   public static void queue(String name, String contents, String contentType, String characterEncoding)
   {
      queue(new StringDownload(name, contents, contentType, characterEncoding));
   }

   /**
    * Uses the manager of whichever session is current on this thread.
    */
   public static void queue(Download download)
   {
      Session.currentSession().getDownloadManager().queueInternal(download);
   }

   private void queueInternal(Download handler)
   {
      // The first download gets id 0 and the URL prefix plus "/download/0"; the next gets 1.
      long id = _nextId++;
      _downloadsById.put(id + "", handler);

      StringBuffer url = new StringBuffer();
      WebAppContext ctx = WebAppContext.currentWebAppContext();
      PageServlet servlet = (PageServlet) ctx.getServlet();
      url.append(servlet.getUrlPrefix(ctx.getRequest()));
      url.append("/download/");
      url.append(id);

      // The browser gets only the URL; the content is sent when it requests that URL.
      Page.currentPage().queue(new DownloadCommand(url.toString()));
   }

   public void doDownload(String id)
   {
      WebAppContext ctx = WebAppContext.currentWebAppContext();
      HttpServletResponse response = ctx.getResponse();
      doDownload(id, response);
   }

   public void doDownload(String id, HttpServletResponse response)
   {
      // Removing rather than reading makes each id single-use: a second request for the same id
      // logs not found and writes nothing.
      Download download = _downloadsById.remove(id);
      if (download == null)
      {
         s_log.error(LogMessages.DOWNLOAD_NOT_FOUND.args(id));
         return;
      }

      InputStream in = null;
      try
      {
         // The name is escaped so that quotes or line breaks in it cannot end the header value
         // early.
         response.setHeader("Content-Disposition", "attachment; filename=\"" + toQuotedFilename(download.getName()) + "\"");

         String contentType = download.getContentType();
         if (contentType != null)
         {
            response.setContentType(contentType);
         }

         Integer length = download.getContentLength();
         // A null or zero length leaves Content-Length unset, and the body is still streamed.
         if (length != null && length > 0)
         {
            response.setContentLength(length);
         }

         String encoding = download.getCharacterEncoding();
         if (encoding != null)
         {
            response.setCharacterEncoding(encoding);
         }

         in = download.getInputStream();
         // Stream and I/O failures are logged and not thrown, so the caller sees a normal return.
         StreamUtil.copy(in, response.getOutputStream(), false);
      }
      catch (BaseException e)
      {
         s_log.error(e);
      }
      catch (IOException e)
      {
         s_log.error(e);
      }
      finally
      {
         // Runs on success and failure alike, so the stream is closed and the download destroyed
         // once it has been taken from the map.
         StreamUtil.close(in);
         download.destroy();
      }
   }

   /**
    * Escapes a file name for use inside a quoted header value, dropping line breaks.
    */
   private static String toQuotedFilename(String name)
   {
      if (name == null)
      {
         return "null";
      }
      // Backslashes are doubled first so that the backslashes added before quotes are not doubled
      // again: a"b\c becomes a\"b\\c. A null name becomes the literal text null.
      return name.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "");
   }
}
