package com.ibm.tenx.core.http;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ws.client.http.Cookie;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Static helpers around HttpURLConnection. Each call opens one connection, reads the whole
 * response body into memory and disconnects before returning, so HttpResponse never holds a live
 * stream. The settings here are static and shared by every caller in the JVM.
 */
public class HttpUtil
{
  private static final Logger s_log = Logger.getLogger(HttpUtil.class);

  /**
   * The maximum number of times that we will allow a document redirect to go before we stop
   * following redirects.
   */
  private static final int s_maxNumberOfRedirectsToFollow = 5;

  /**
   * Read timeout in milliseconds for every later connection. -1 leaves the connection's own
   * default; 0 is passed through, which HttpURLConnection treats as no timeout.
   */
  private static int         _readTimeOut = -1;

  /**
   * Connect using an HTTP DELETE method.
   * 
   * @param url The URL to which to delete.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doDelete(String url, String contentType,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.DELETE, null, contentType, 0, cookies);
  }

  /**
   * Connect using an HTTP DELETE method.
   * 
   * @param url The URL to which to delete.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doDelete(String url, Object payload, String contentType,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.DELETE, payload, contentType, 0, cookies);
  }

  /**
   * Connect using an HTTP GET method.
   * 
   * @param url The URL from which to get.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doGet(String url, String contentType,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.GET, null, contentType, 0, cookies);
  }

  /**
   * Connect using an HTTP GET method.
   * 
   * @param url The URL from which to get.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doGet(String url, Object payload, String contentType,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.GET, payload, contentType, 0, cookies);
  }

  /**
   * Connect using an HTTP PATCH method.
   * 
   * @param url The URL.
   * @param payload The payload for the PATCH request.
   * @param contentType The contentType of the payload.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doPatch(String url, Object payload, String contentType,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.PATCH, payload, contentType, 0, cookies);
  }

  /**
   * Connect using an HTTP POST method.
   * 
   * @param url The URL.
   * @param payload The payload for the POST request.
   * @param contentType The contentType of the payload.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doPost(String url, Object payload, String contentType,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.POST, payload, contentType, 0, cookies);
  }

  /**
   * Connect using an HTTP POST method.
   * 
   * @param url The URL.
   * @param payload The payload for the POST request.
   * @param contentType The contentType of the payload.
   * @param accept A comma-delimited list of accepted response formats.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doPost(String url, Object payload, String contentType, String accept,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.POST, payload, contentType, accept, null, 0,
      toCookieList(cookies));
  }

  /**
   * Connect using an HTTP PUT method.
   * 
   * @param url The URL to which to put.
   * @param payload The payload for the PUT request.
   * @param contentType The contentType of the payload.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse doPut(String url, Object payload, String contentType,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, RequestMethod.PUT, payload, contentType, 0, cookies);
  }

  /**
   * Send an http request with the given method and payload.
   * 
   * @param url The url to send the request to.
   * @param method The method of the request.
   * @param payload The payload of the request if allowed.
   * @param contentType The contentType of the payload.
   * @param redirectCount Number of redirects already followed.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse sendRequest(String url, RequestMethod method, Object payload,
    String contentType, int redirectCount, javax.servlet.http.Cookie... cookies)
    throws BaseException
  {
    return sendRequest(url, method, payload, contentType, "*/*", null, redirectCount,
      toCookieList(cookies));
  }

  /**
   * Send an http request with the given method and payload.
   * 
   * @param url The url to send the request to.
   * @param method The method of the request.
   * @param payload The payload of the request if allowed.
   * @param contentType The contentType of the payload.
   * @param accept A comma-delimited list of accepted response formats.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse sendRequest(String url, RequestMethod method, Object payload,
    String contentType, String accept, HttpHeaderValue[] headerValues,
    javax.servlet.http.Cookie... cookies) throws BaseException
  {
    return sendRequest(url, method, payload, contentType, accept, headerValues,
      toCookieList(cookies));
  }

  /**
   * Keeps only the name and value of each servlet cookie; path, domain and expiry are dropped. A
   * null array gives an empty list, never null.
   */
  private static List<Cookie> toCookieList(javax.servlet.http.Cookie... cookies)
  {
    List<Cookie> cookieList = new ArrayList<Cookie>();
    if (cookies != null)
    {
      for (javax.servlet.http.Cookie cookie : cookies)
      {
        cookieList.add(new Cookie(cookie.getName(), cookie.getValue()));
      }
    }
    return cookieList;
  }

  /**
   * Send an http request with the given method and payload.
   * 
   * @param url The url to send the request to.
   * @param method The method of the request.
   * @param payload The payload of the request if allowed.
   * @param contentType The contentType of the payload.
   * @param accept A comma-delimited list of accepted response formats.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  public static HttpResponse sendRequest(String url, RequestMethod method, Object payload,
    String contentType, String accept, HttpHeaderValue[] headerValues, List<Cookie> cookies)
    throws BaseException
  {
    return sendRequest(url, method, payload, contentType, accept, headerValues, 0, cookies);
  }

  /**
   * This is global, not per request: it changes the read timeout for all later requests from all
   * threads. A negative value restores the default behaviour.
   */
  public static void setConnectionReadTimeout(int timeout)
  {
    _readTimeOut = timeout;
  }

  /**
   * Send an http request with the given method and payload.
   * 
   * @param url The url to send the request to.
   * @param method The method of the request.
   * @param payload The payload of the request if allowed.
   * @param contentType The contentType of the payload.
   * @param accept A comma-delimited list of accepted response formats.
   * @param redirectCount Number of redirects already followed.
   * @return The {@link HttpResponse}.
   * @throws BaseException When the request fails.
   */
  private static HttpResponse sendRequest(String url, RequestMethod method, Object payload,
    String contentType, String accept, HttpHeaderValue[] headerValues, int redirectCount,
    List<Cookie> cookies) throws BaseException
  {
    HttpURLConnection.setFollowRedirects(true);
    HttpURLConnection con = null;
    BufferedReader br = null;
    try
    {
      con = getURLConnection(url);
      con.setDoInput(true);
      // name() is sent as the method token, so RequestMethod constant names must match HTTP method
      // names exactly.
      con.setRequestMethod(method.name());

      if (payload != null)
      {
        con.setDoOutput(true);
      }
      else
      {
        con.setDoOutput(false);
      }

      // Caller headerValues override these defaults here, and the headerValues loop below sets
      // them again afterwards, so caller-supplied headers always win.
      setHeader(con, HttpHeader.ACCEPT, headerValues, accept);
      if (payload != null)
      {
        // Content-Type is sent only with a payload. Without an explicit type, a GET payload is
        // labelled as form data and any other method's payload as UTF-8 XML.
        String defaultContentType = contentType;
        if (defaultContentType == null)
        {
          if (method == RequestMethod.GET)
          {
            defaultContentType = MediaType.FORM_URLENCODED.getType();
          }
          else
          {
            defaultContentType = "text/xml; charset=UTF-8";
          }
        }

        setHeader(con, HttpHeader.CONTENT_TYPE, headerValues, defaultContentType);
      }

      String defaultUserAgent = "10x";
      // GET requests send a browser-style agent and other methods send "10x"; headerValues can
      // replace either.
      if (method == RequestMethod.GET)
      {
        defaultUserAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.1.4322))";
      }
      setHeader(con, HttpHeader.USER_AGENT, headerValues, defaultUserAgent);
      setHeader(con, HttpHeader.ACCEPT_ENCODING, headerValues, "gzip, deflate");

      // This is sent on every request, whatever the method or content type. A SOAPAction entry in
      // headerValues replaces it because that loop runs later.
      con.setRequestProperty("SOAPAction", "");

      // The length is counted from the same toString() text that is written below. Stream payloads
      // get no explicit length because their size is unknown before copying.
      if (payload != null && !(payload instanceof InputStream))
      {
        con.setRequestProperty(HttpHeader.CONTENT_LENGTH.getName(),
          "" + Integer.toString(StringUtil.getBytes(payload.toString()).length));
      }

      if (headerValues != null)
      {
        for (HttpHeaderValue headerValue : headerValues)
        {
          con.setRequestProperty(headerValue.getName(), headerValue.getValue());
        }
      }

      con.setUseCaches(false);

      // This runs after the headerValues loop, so a non-null cookie list, even an empty one,
      // replaces any Cookie header given in headerValues. Cookies are joined as "a=1; b=2" without
      // quoting.
      if (cookies != null)
      {
        StringBuffer cookieString = new StringBuffer();
        for (Cookie cookie : cookies)
        {
          if (cookieString.length() > 0)
          {
            cookieString.append("; ");
          }
          cookieString.append(cookie.getName());
          cookieString.append('=');
          cookieString.append(cookie.getValue());
        }
        con.setRequestProperty(HttpHeader.COOKIE.getName(), cookieString.toString());
      }

      if (payload != null)
      {
        // A stream is copied as raw bytes. Any other payload is written as its toString() text in
        // UTF-8.
        if (payload instanceof InputStream)
        {
          StreamUtil.copy((InputStream)payload, con.getOutputStream());
        }
        else
        {
          BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),
            "UTF-8"));
          wr.write(payload.toString());
          wr.flush();
          // Closing the writer also closes the connection's output stream, which ends the request
          // body before the status is read.
          wr.close();
        }
      }

      // This blocks until the status line arrives; the header and body reads below depend on it.
      int status = con.getResponseCode();

      // Follow 302 redirects ourselves, up to a limit
      if (status == 302)
      {
        String redirectTo = StringUtil
          .toString(con.getHeaderField(HttpHeader.LOCATION.getName()));
        // Each hop sends the same method, payload, headers and cookies to the Location URL. After
        // five followed redirects, or when there is no Location header, the 302 response itself is
        // returned.
        if (redirectTo != null && redirectCount < s_maxNumberOfRedirectsToFollow)
        {
          return sendRequest(redirectTo, method, payload, contentType, accept, headerValues,
            redirectCount + 1, cookies);
        }
      }

      List<HttpHeaderValue> responseHeaderValues = new ArrayList<HttpHeaderValue>();
      Map<String, List<String>> headerFields = con.getHeaderFields();
      for (String name : headerFields.keySet())
      {
        name = StringUtil.toString(name);
        // HttpURLConnection keys the status line under null, so entries without a name are
        // skipped.
        if (name == null)
        {
          continue;
        }

        // Repeated headers are folded into one value, e.g. values "a" and "b" become "a, b".
        StringBuffer value = new StringBuffer();
        for (String aValue : headerFields.get(name))
        {
          if (value.length() > 0)
          {
            value.append(", ");
          }
          value.append(aValue);
        }

        // Known headers are stored under their HttpHeader constant, others under the name as
        // received.
        HttpHeader header = HttpHeader.parse(name);
        if (header == null)
        {
          responseHeaderValues.add(new HttpHeaderValue(name, value.toString()));
        }
        else
        {
          responseHeaderValues.add(new HttpHeaderValue(header, value.toString()));
        }
      }

      InputStream is = null;
      // For status 400 and above getInputStream throws. The error stream then supplies the body,
      // so the caller still gets the real status.
      try
      {
        is = con.getInputStream();
      }
      catch (IOException e)
      {
        // Connection failure. Check to see if there is a detail page with info on the error, rather
        // than
        // just throwing an exception that would return only a 500 status code.
        is = con.getErrorStream();
        if (is == null)
        {
          // Okay, wasn't successful, no detail page with error info is available. Propagate the
          // original exception.
          throw new BaseException(e);
        }
      }

      String contentEncoding = con.getContentEncoding();

      byte[] data = null;
      // The match is case-insensitive and by substring, so "GZIP" and "x-gzip" are decompressed
      // too.
      if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1)
      {
        // Decompress the gzip-encoded response body
        BufferedInputStream bis = new BufferedInputStream(is);
        GZIPInputStream gzipInput = new GZIPInputStream(bis);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        for (int b = gzipInput.read(); b != -1; b = gzipInput.read())
        {
          baos.write(b);
        }
        data = baos.toByteArray();
      }
      else
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        StreamUtil.copy(is, baos);
        data = baos.toByteArray();
      }
      // Both branches hold the full body in memory before the stream is closed and the connection
      // is released in finally.
      is.close();
      return new HttpResponse(status, responseHeaderValues, data);
    }
    catch (IOException e)
    {
      // Every I/O failure, including timeouts and unknown hosts, surfaces as the checked
      // BaseException.
      throw new BaseException(e);
    }
    finally
    {
      StreamUtil.close(br);
      // This runs on success, error and redirect paths alike; each recursive redirect call
      // disconnects its own connection.
      if (con != null)
      {
        con.disconnect();
      }
    }
  }

  /**
   * The first entry whose name equals the header name, ignoring case, replaces the default. A null
   * default with no override leaves the header unset.
   */
  private static void setHeader(HttpURLConnection con, HttpHeader header,
    HttpHeaderValue[] headerValues, String defaultValue)
  {
    String value = defaultValue;
    if (headerValues != null)
    {
      for (HttpHeaderValue headerValue : headerValues)
      {
        if (headerValue.getName().equalsIgnoreCase(header.getName()))
        {
          value = headerValue.getValue();
          break;
        }
      }
    }
    if (value != null)
    {
      con.setRequestProperty(header.getName(), value);
    }
  }

  /**
   * Builds the platform default X509 trust manager from the JVM's default truststore (a null
   * KeyStore). A setup failure, or no X509 manager, becomes a CertificateException, which fails
   * the TLS handshake.
   */
  private static X509TrustManager getDefaultTrustManager() throws CertificateException
  {
    try
    {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
        .getDefaultAlgorithm());
      tmf.init((KeyStore)null);
      for (TrustManager tm : tmf.getTrustManagers())
      {
        if (tm instanceof X509TrustManager)
        {
          return (X509TrustManager)tm;
        }
      }
    }
    catch (GeneralSecurityException e)
    {
      throw new CertificateException(e);
    }
    throw new CertificateException("No default X509TrustManager available");
  }

  /**
   * Create a connection to any http (or https) URL.
   * 
   * @param urlToOpen The URL.
   * @return The {@link HttpURLConnection}.
   * @throws IOException When the request fails.
   */
  private static HttpURLConnection getURLConnection(String urlToOpen) throws IOException
  {
    URL url = new URL(urlToOpen);
    HttpURLConnection con = null;

    if (urlToOpen.startsWith("http:"))
    {
      con = (HttpURLConnection)url.openConnection();
    }
    else if (urlToOpen.startsWith("https:"))
    {
      TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager()
      {
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers()
        {
          return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType)
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType)
          throws CertificateException
        {
          // A new default trust manager is built on each handshake, so a server chain passes
          // exactly when the default truststore accepts it.
          getDefaultTrustManager().checkServerTrusted(certs, authType);
        }
      } };

      // Install the trust manager
      try
      {
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustManagers, new SecureRandom());
        // This replaces the default socket factory for every HttpsURLConnection in the JVM, not
        // only the ones opened here.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      }
      catch (Exception e)
      {
      }

      // Server certificates are validated against the default truststore
      System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
      // HttpsURLConnection asks this verifier only when the certificate does not match the host
      // name. Returning false rejects that connection after logging both names. The verifier is
      // also a JVM-wide default.
      HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
      {
        @Override
        public boolean verify(String urlHostName, SSLSession session)
        {
          s_log.warn("URL Host: " + urlHostName + " vs. " + session.getPeerHost());
          return false;
        }
      });

      con = (HttpsURLConnection)url.openConnection();
    }
    else
    {
      throw new BaseRuntimeException("Unrecognized URL: " + urlToOpen);
    }

    // set up a connection timeout
    con.setConnectTimeout(60000); // 1 minute
    // The connect timeout is always one minute. A read timeout is applied only after
    // setConnectionReadTimeout has set one.
    if (_readTimeOut >= 0)
    {
      con.setReadTimeout(_readTimeOut);
    }

    return con;
  }
}
