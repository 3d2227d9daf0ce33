package com.ibm.tenx.ws.client.http;

import com.ibm.tenx.ws.client.util.StreamUtil;
import com.ibm.tenx.ws.client.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpUtil {
  private static final int s_maxNumberOfRedirectsToFollow = 5;
  
  private static int    s_readTimeOut = -1; // in milliseconds
  private static String s_protocol = "TLS";
  private static KeyManager[] s_keyManager = null;
  // null selects the platform's default trust managers
  private static TrustManager[] s_trustManager = null;

  private static HostnameVerifier s_hostVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
  
  public static void setReadTimeOut(int readTimeOut) {
    s_readTimeOut = readTimeOut;
  }

  public static void setProtocol(String protocol) {
    s_protocol = protocol;
  }

  public static void setKeyManager(KeyManager[] keyManager) {
    s_keyManager = keyManager;
  }

  public static void setTrustManager(TrustManager[] trustManager) {
    s_trustManager = trustManager;
  }

  public static void setHostVerifier(HostnameVerifier hostVerifier) {
    s_hostVerifier = hostVerifier;
  }
  
  public static ServiceResponse doDelete(String url, String contentType, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.DELETE, null, contentType, 0, cookies);
  }

  public static ServiceResponse doDelete(String url, String payload, String contentType, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.DELETE, payload, contentType, 0, cookies);
  }

  public static ServiceResponse doGet(String url, String contentType, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.GET, null, contentType, 0, cookies);
  }

  public static ServiceResponse doGet(String url, String payload, String contentType, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.GET, payload, contentType, 0, cookies);
  }

  public static ServiceResponse doPatch(String url, String payload, String contentType, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.PATCH, payload, contentType, 0, cookies);
  }

  public static ServiceResponse doPost(String url, String payload, String contentType, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.POST, payload, contentType, 0, cookies);
  }

  public static ServiceResponse doPost(String url, String payload, String contentType, String accept, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.POST, payload, contentType, accept, null, 0, cookies);
  }

  public static ServiceResponse doPut(String url, String payload, String contentType, Cookie ... cookies) throws Exception {
    return sendRequest(url, RequestMethod.PUT, payload, contentType, 0, cookies);
  }
  
  /**
   * Send an HTTP request, optionally following redirects.
   * @param url The URL to connect to.
   * @param method The HTTP method to invoke.
   * @param payload The content to send (optional).
   * @param contentType The MIME type of the content (optional: defaults based on method).
   * @param redirectCount The number of redirects followed already.
   * @param cookies The cookies to use in the request (optional).
   * @return The response status, cookies and content.
   * @throws Exception If an HTTP connection error occurs.
   */
  public static ServiceResponse sendRequest(
      String url,
      RequestMethod method, 
      String payload,
      String contentType,
      int redirectCount,
      Cookie ... cookies) throws Exception {
    return sendRequest(url, method, payload, contentType, "*/*", null, redirectCount, cookies);
  }

  /**
   * Send an HTTP request, optionally updating the Accept header.
   * Redirects are always followed.
   * @param url The URL to connect to.
   * @param method The HTTP method to invoke.
   * @param payload The content to send (optional).
   * @param contentType The MIME type of the content (optional: defaults based on method).
   * @param accept The MIME type of the responses accepted by the client (optional: defaults to any type).
   * @param cookies The cookies to use in the request (optional).
   * @return The response status, cookies and content.
   * @throws Exception If an HTTP connection error occurs.
   */
  public static ServiceResponse sendRequest(
      String url,
      RequestMethod method, 
      String payload,
      String contentType,
      String accept,
      HttpHeaderValue[] headerValues,
      Cookie ... cookies) throws Exception {
    return sendRequest(url, method, payload, contentType, accept, headerValues, 0, cookies);
  }

  /**
   * Allow the user to set the read time out of the HTTPURLConnection
   * @param timeout in msec
   */ 
  public static void setConnectionReadTimeout(int timeout){
    s_readTimeOut = timeout;
  }


  /**
   * Send an HTTP request, optionally following redirects.
   * @param url The URL to connect to.
   * @param method The HTTP method to invoke.
   * @param payload The content to send (optional).
   * @param contentType The MIME type of the content (optional: defaults based on method).
   * @param accept The MIME type of the responses accepted by the client (optional: defaults to any type).
   * @param headerValues The HTTP headers to use in the request (optional).
   * @param redirectCount The number of redirects followed already.
   * @param cookies The cookies to use in the request (optional).
   * @return The response status, cookies and content.
   * @throws Exception If an HTTP connection error occurs.
   */
  private static ServiceResponse sendRequest(
      String url,
      RequestMethod method, 
      String payload,
      String contentType,
      String accept,
      HttpHeaderValue[] headerValues,
      int redirectCount,
      Cookie ... cookies) throws Exception {
    // This is a JVM-wide static setting, so it also affects every other HttpURLConnection in the
    // process.
    HttpURLConnection.setFollowRedirects(true);
    
    HttpURLConnection con = null;
    BufferedReader br = null;
    try {
      con = getURLConnection(url);
  
      con.setDoInput(true);
      if (method == RequestMethod.PATCH) {
        // HttpURLConnection refuses PATCH, so it is sent as a POST carrying the method override
        // header the server honours.
        con.setRequestMethod(RequestMethod.POST.name());
        con.setRequestProperty(HttpHeader.X_HTTP_METHOD_OVERRIDE.getName(), method.name());
      } else {
        con.setRequestMethod(method.name());
      }
      
      if (payload != null) {
        con.setDoOutput(true);
      } else {
        con.setDoOutput(false);
      }

      // Each setHeader call lets a matching entry in headerValues override the default; a null
      // default with no override leaves the header unset.
      setHeader(con, HttpHeader.ACCEPT, headerValues, accept);

      if (payload != null) {
        String defaultContentType = contentType;
        if (defaultContentType == null) {
          // Only used when a payload is present; GET bodies default to form encoding, every other
          // method to XML.
          defaultContentType = 
              (method == RequestMethod.GET) ?
                "application/x-www-form-urlencoded" :
                "text/xml; charset=UTF-8";
        }
        setHeader(con, HttpHeader.CONTENT_TYPE, headerValues, defaultContentType);
      }

      String defaultUserAgent = "10x";
      if (method == RequestMethod.GET) {
        defaultUserAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.1.4322))";
      }
      
      setHeader(con, HttpHeader.USER_AGENT, headerValues, defaultUserAgent);
      setHeader(con, HttpHeader.ACCEPT_ENCODING, headerValues, "gzip, deflate");
      
      if (payload != null) {
        // The length is computed from StringUtil.getBytes while the body is written as UTF-8, so
        // the two must use the same encoding or the declared length will be wrong.
        con.setRequestProperty(HttpHeader.CONTENT_LENGTH.getName(), "" + Integer.toString(StringUtil.getBytes(payload).length));
      }

      if (headerValues != null) {
        for (HttpHeaderValue headerValue : headerValues) {
          String name = headerValue.getName();
          // Header names are matched case-sensitively here, while setHeader matches
          // case-insensitively, so a differently cased Accept, Content-Type or User-Agent is both
          // applied by setHeader and set again here.
          if (!name.equals(HttpHeader.ACCEPT.getName())
              && !name.equals(HttpHeader.ACCEPT_ENCODING.getName())
              && !name.equals(HttpHeader.CONTENT_LENGTH.getName())
              && !name.equals(HttpHeader.CONTENT_TYPE.getName())
              && !name.equals(HttpHeader.USER_AGENT.getName())) {
            con.setRequestProperty(name, headerValue.getValue());
          }
        }
      }
    
      con.setUseCaches(false);
      
      // Cookies are joined as "a=1; b=2"; an empty cookie array still sends an empty Cookie
      // header.
      if (cookies != null) {
        StringBuffer cookieString = new StringBuffer();
        for (Cookie cookie : cookies) {
          if (cookieString.length() > 0) {
            cookieString.append("; ");
          }

          cookieString.append(cookie.getName());
          cookieString.append('=');
          cookieString.append(cookie.getValue()); 
        }
        con.setRequestProperty(HttpHeader.COOKIE.getName(), cookieString.toString());
      }
    
      if (payload != null) {
        // Closing the writer closes the request stream, which must happen before getResponseCode
        // sends the request.
        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
        wr.write(payload.toString());
        wr.flush();
        wr.close();
      }
      StringBuffer content = new StringBuffer();
      
      int status = con.getResponseCode();
      
      // Only 302 is followed by hand; other redirect codes are left to the connection's own
      // redirect handling or returned as-is.
      if (status == HttpURLConnection.HTTP_MOVED_TEMP) {
        // Follow the redirect ourselves, up to a fixed limit.
        String redirectTo = StringUtil.toString(con.getHeaderField(HttpHeader.LOCATION.getName()));
        if (redirectTo != null && redirectCount < s_maxNumberOfRedirectsToFollow) {
          return sendRequest(redirectTo, method, payload, contentType, accept, headerValues, redirectCount + 1, cookies);
        }
      }
      
      List<HttpHeaderValue> responseHeaderValues = new ArrayList<HttpHeaderValue>();

      Map<String, List<String>> headerFields = con.getHeaderFields();
      for (String name : headerFields.keySet()) {
        // The status line is reported under a null key; StringUtil.toString is used here so that
        // entry is skipped.
        name = StringUtil.toString(name);
        if (name == null) {
          continue;
        }
        
        StringBuffer value = new StringBuffer();
        // Multiple values for one header are joined with ", ", so several Set-Cookie lines arrive
        // as one value.
        for (String aValue : headerFields.get(name)) {
          if (value.length() > 0) {
            value.append(", ");
          }
          value.append(aValue);
        }
        
        HttpHeader header = HttpHeader.parse(name);
        if (header == null) {
          responseHeaderValues.add(new HttpHeaderValue(name, value.toString()));
        } else {
          responseHeaderValues.add(new HttpHeaderValue(header, value.toString()));
        }
      }

      // Parse the input stream.
      String contentBody = null;
      InputStream is = null;
      // For error statuses getInputStream throws, so the body is read from the error stream
      // instead; that can be null, leaving contentBody null.
      try {
        is = con.getInputStream();
      } catch (IOException e) {
        is = con.getErrorStream();        
      }
      
      if (is != null) {
        // Decompress the body if the server reports it as gzipped.
        String contentEncoding = con.getContentEncoding();
        if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) {
          BufferedInputStream bis = new BufferedInputStream(is);
          GZIPInputStream gzipInput = new GZIPInputStream(bis);
          ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
          for (int b = gzipInput.read(); b != -1; b = gzipInput.read()) 
          {
            baos.write(b);
          }
          // Decompressed bytes are decoded as UTF-8, matching the encoding used for the request
          // body.
          content.append(new String(baos.toByteArray(), "UTF-8"));
          contentBody = content.toString();
        } else {
          contentBody = StringUtil.toString(StreamUtil.getString(is));
        }
        is.close();
      }

      return new ServiceResponse(status, responseHeaderValues, contentBody);
    } catch (IOException e) {
      // Only IOExceptions are wrapped here; other exceptions propagate unchanged.
      throw new Exception(e);
    } finally {
      if (br != null) {
        StreamUtil.close(br);
      }
      // Disconnecting runs on every path, including the early return from a followed redirect.
      if (con != null) {
        con.disconnect();
      }
    }
  }

  private static void setHeader(
      HttpURLConnection con, 
      HttpHeader header, 
      HttpHeaderValue[] headerValues,
      String defaultValue) {
    String value = defaultValue;
    if (headerValues != null) {
      for (HttpHeaderValue headerValue : headerValues) {
        if (headerValue.getName().equalsIgnoreCase(header.getName())) {
          value = headerValue.getValue();
          break;
        }
      }
    }
    
    if (value != null) {
      con.setRequestProperty(header.getName(), value);
    }
  }
  
  private static HttpURLConnection getURLConnection(String urlToOpen) throws Exception {
    URL url = new URL(urlToOpen);
    HttpURLConnection con = null;
    
    
    if (urlToOpen.startsWith("http:")) {
      con = (HttpURLConnection) url.openConnection();
    } else if (urlToOpen.startsWith("https:")) {
                        
      // Set up the SSL context with the configured key and trust managers
      try {
        // A new SSL context is built for every HTTPS request and installed as the process-wide
        // default socket factory, so changes to the protocol, key or trust managers take effect on
        // the next request.
        SSLContext sc = SSLContext.getInstance(s_protocol);
        sc.init(s_keyManager, s_trustManager, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());  
      } catch (NoSuchAlgorithmException e) {      
        throw new Exception(e);
      }
      
      // Install the configured host name verifier
      System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");     
      // The verifier is installed process-wide, not just on this connection.
      HttpsURLConnection.setDefaultHostnameVerifier(s_hostVerifier);
      
      con = (HttpsURLConnection) url.openConnection();  
    } else {
      throw new Exception("Unrecognized URL: " + urlToOpen);
    }
    
    // 60 second connection timeout; the read timeout only if configured.
    con.setConnectTimeout(60 * 1000);
    // A negative value, the initial -1, leaves the connection's default read timeout in place; 0
    // means wait indefinitely.
    if (s_readTimeOut >= 0){
      con.setReadTimeout(s_readTimeOut);
    }    
    return con;
  }
}
