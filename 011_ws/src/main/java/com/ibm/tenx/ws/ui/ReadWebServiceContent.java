/*
 * Builds the read page for one web service request: a breadcrumb bar across the top, the
 * ReadServiceForm on the left, and on the right an iframe that loads the service URL, stacked
 * above a state-transition diagram when the form's entity defines one. The constructor works out
 * the media type, HTTP method and headers, taking them first from the session, then from the
 * request, then from defaults, and hands them to the form. It then calls getIframeURL, which uses
 * the same session values to build the query string and afterwards removes them, so each saved
 * choice applies to one page build only.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.ui.misc.StateTransitionDiagram;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.IFrame;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.SplitPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ws.WebServiceException;
import com.ibm.tenx.ws.WebServiceRequest;
import com.ibm.tenx.ws.WebServiceURL;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ReadWebServiceContent extends DockPanel {
  /**
   * Fallback media type, used when neither the session nor the request names one, or when the
   * request only asks for MediaType.ANYTHING; a non-null constructor argument replaces it.
   */
  private MediaType _defaultMediaType = MediaType.JSON;

  public ReadWebServiceContent(WebServiceBrowser webService) {
    this(webService, null);
  }

  public ReadWebServiceContent(WebServiceBrowser webService, MediaType defaultMediaType) {
    if (defaultMediaType != null) {
      _defaultMediaType = defaultMediaType;
    }

    WebServiceRequest request = webService.getRequest();
    WebServiceURL url = request.getWebServiceURL();
    URL context = WebAppContext.currentWebAppContext().getServletURL();

    FlowPanel breadcrumbs = new FlowPanel();
    breadcrumbs.setPadding(10);

    Hyperlink home = new Hyperlink(UIMessages.HOME, StringUtil.removeTrailingSlash(context
        .toExternalForm()));
    home.addStyle(Style.HEADING1);
    home.setTarget("_top");
    breadcrumbs.add(home);

    // Holds the previous crumb's href with a trailing slash, so each later crumb's href is that
    // prefix plus its own segment. Example: a root href of ".../orders" becomes ".../orders/", and
    // a following key 42 links to ".../orders/42".
    String previousUrl = null;

    // Walks the URL segment chain from the first segment to the last, adding a ">" separator and a
    // link for each; an unknown segment kind throws BaseRuntimeException.
    while (url != null) {
      Label l = new Label(">", Style.HEADING1);
      l.setMargin(0, 10, 0, 10);
      breadcrumbs.add(l);

      String title = null;
      String href = null;
      if (url.isRoot()) {
        title = url.getFirstEntityDefinition().getPlural();
        href = url.getFirstEntityDefinition().getURL(context).toExternalForm();
      } else if (url.isKey()) {
        try {
          // A failed key lookup of any kind shows "?" rather than stopping the whole page.
          title = url.getFirstEntityDefinition().findByKey(url.getKey()).toString();
        } catch (Throwable t) {
          title = "?";
        }
        href = previousUrl + url.getKey();
      } else if (url.isAttribute()) {
        title = url.getAttribute().getName();
        href = previousUrl + url.getAttribute().getName();
      } else if (url.isActionQuery(false)) {
        title = MetadataMessages.ACTIONS.translate();
        href = previousUrl + "actions";
      } else {
        throw new BaseRuntimeException();
      }

      String linkHref = null;
      linkHref = href;

      Hyperlink link = new Hyperlink(title, linkHref);
      link.addStyle(Style.HEADING1);
      link.setTarget("_top");
      breadcrumbs.add(link);

      previousUrl = href;
      if (!previousUrl.endsWith("/")) {
        previousUrl = previousUrl + "/";
      }

      url = url.getNext();
    }

    // Add a breadcrumb for the named query service
    if (webService.getOperation() instanceof ServiceDefinition
        && Page.currentPage().getParameter("_query") != null) {
      ServiceDefinition svcDefn = (ServiceDefinition) webService.getOperation();
      Label l = new Label(">", Style.HEADING1);
      l.setMargin(0, 10, 0, 10);
      breadcrumbs.add(l);

      String linkHref = svcDefn.getEntityDefinition().getURL(context).toExternalForm();
      linkHref = linkHref + "?" + "_query" + "=" + svcDefn.getUriName();
      Hyperlink link = new Hyperlink(webService.getOperation().getName(), linkHref);
      link.addStyle(Style.HEADING1);
      link.setTarget("_top");
      breadcrumbs.add(link);
    }

    Integer split1Position = (Integer) WebAppContext.currentWebAppContext().getRequest()
        .getSession().getAttribute("split1");
    Integer split2Position = (Integer) WebAppContext.currentWebAppContext().getRequest()
        .getSession().getAttribute("split2");
    // Split positions come from the session; a missing first position, or one under 250, falls
    // back to 400, and a missing second position falls back to 525.
    if (split1Position == null || split1Position.intValue() < 250) {
      split1Position = 400;
    }
    if (split2Position == null) {
      split2Position = 525;
    }

    // These session values are read here, before getIframeURL runs at the iframe step and removes
    // them, so moving that call earlier would leave the form with the defaults.
    HttpSession session = WebAppContext.currentWebAppContext().getRequest().getSession();
    MediaType mediaType = (MediaType) session.getAttribute("_accept");
    RequestMethod method = (RequestMethod) session.getAttribute("_method");
    if (mediaType == null) {
      // After the loop, mediaType holds the media type of the last requested type; with no
      // requested types it stays null.
      for (SpecifiedMediaType requestedType : request.getRequestedMediaTypes()) {
        mediaType = requestedType.getMediaType();
      }
    }
    if (mediaType == null || mediaType == MediaType.ANYTHING) {
      mediaType = _defaultMediaType;
    }
    if (method == null) {
      try {
        method = request.getMethod();
      } catch (WebServiceException e) {
        // Fall back to GET when the method can't be determined.
        method = RequestMethod.GET;
      }
    }
    ReadServiceForm form = new ReadServiceForm(webService, mediaType, method);

    // When no headers are saved in the session, the service-specific standard headers come first
    // and the general ones follow; if the service list is null, the general list is used on its
    // own, but only when it is not empty.
    List<HttpHeaderValue> headerValues = (List) session.getAttribute("_headers");
    if (headerValues == null) {
      headerValues = webService.getStandardHeaders(form.getService());

      // Check other headers
      List<HttpHeaderValue> allHeaders = webService.getStandardHeaders();

      if (headerValues != null) {
        if (!allHeaders.isEmpty()) {
          headerValues.addAll(allHeaders);
        }
      } else if (!allHeaders.isEmpty()) {
        headerValues = allHeaders;
      }
    }

    if (headerValues != null) {
      form.setHeaders(headerValues);
    }

    // getIframeURL returns null when a required input is missing, so the iframe is built without a
    // URL.
    IFrame iFrame = new IFrame(getIframeURL(webService, form), Extent.FULL, Extent.FULL);

    SplitPanel split1 = new SplitPanel(SplitPanel.SplitOrientation.LEFT_RIGHT, split1Position);
    split1.setLeft(form);

    Component right = iFrame;

    // Without a form entity, or when its definition has no diagram, the iframe fills the whole
    // right side.
    if (form.getEntity() != null) {
      StateTransitionDiagramDefinition diagramDefn = form.getEntity().getDefinition()
          .getStateTransitionDiagram();
      if (diagramDefn != null) {
        SplitPanel split2 = new SplitPanel(SplitPanel.SplitOrientation.BOTTOM_TOP, split2Position);
        split2.setBottom(new StateTransitionDiagram(form.getEntity(), 700, 530));
        split2.setTop(iFrame);
        right = split2;

      }
    }

    split1.setRight(right);

    setNorth(breadcrumbs, 40);
    setCenter(split1);
  }

  /**
   * Builds the iframe URL from the service URL plus every browser parameter, then adds _accept,
   * _contentType, _method and _headers from the session or defaults where the parameters lack
   * them.
   */
  private String getIframeURL(WebServiceBrowser webService, ReadServiceForm form) {
    if (!doesWebServiceBrowserHaveRequiredInputParameters(webService, form)) {
      return null;
    }

    StringBuffer url = new StringBuffer();
    url.append(webService.getURL(false));

    Map<String, String> parameterMap = webService.getParameters();
    StringBuffer parameters = new StringBuffer();
    String accept = null;
    String method = parameterMap.get("_method");
    for (String name : parameterMap.keySet()) {
      String value = parameterMap.get(name);

      // An "_accept" parameter that is null or HTML is replaced by the default media type, so the
      // iframe gets a data format instead of an HTML page.
      if (name.equals("_accept")) {
        accept = value;
        if (value == null || value.equals(MediaType.HTML.getType())) {
          // Use the default media type instead of html.
          value = _defaultMediaType.getType();
          accept = value;
        }
      }

      appendParameter(parameters, name, value);
    }

    HttpSession session = WebAppContext.currentWebAppContext().getRequest().getSession();

    // Only when no _accept parameter was given are _accept and _contentType added, both set to the
    // same value.
    if (accept == null) {
      MediaType acceptType = (MediaType) session.getAttribute("_accept");
      if (acceptType != null) {
        accept = acceptType.getType();
      } else {
        accept = _defaultMediaType.getType();
      }
      appendParameter(parameters, "_accept", accept);
      appendParameter(parameters, "_contentType", accept);
    }

    // _method is added only when the parameters lack it and the session holds one.
    if (method == null) {
      RequestMethod requestMethod = (RequestMethod) session.getAttribute("_method");
      if (requestMethod != null) {
        appendParameter(parameters, "_method", requestMethod.name());
      }
    }

    List<HttpHeaderValue> headerValues = (List) session.getAttribute("_headers");
    if (headerValues == null) {
      headerValues = webService.getStandardHeaders(form.getService());

      // Check other headers
      List<HttpHeaderValue> allHeaders = webService.getStandardHeaders();

      if (headerValues != null) {
        if (!allHeaders.isEmpty()) {
          headerValues.addAll(allHeaders);
        }
      } else if (!allHeaders.isEmpty()) {
        headerValues = allHeaders;
      }
    }

    if (headerValues != null) {
      // Joins the header values with ";" between them and none after the last, so three values
      // give two separators; an empty result adds no _headers parameter.
      String headerValue = "";
      for (int i = 0; i < headerValues.size(); ++i) {
        headerValue = headerValue + headerValues.get(i).toString();
        if (i != headerValues.size() - 1) {
          headerValue = headerValue + ";";
        }
      }
      if (!headerValue.isEmpty()) {
        appendParameter(parameters, "_headers", headerValue);
      }
    }

    url.append(parameters);

    // Clears the one-time session choices after they are used; the constructor has already read
    // them.
    session.removeAttribute("_accept");
    session.removeAttribute("_method");
    session.removeAttribute("_headers");

    return url.toString();
  }

  /**
   * Returns false as soon as any required input of the form's service is missing from the
   * browser's parameters; optional inputs may be absent. With no service, or no inputs, the result
   * is true.
   */
  private static boolean doesWebServiceBrowserHaveRequiredInputParameters(
      WebServiceBrowser webService, ReadServiceForm readForm) {
    boolean result = true;
    Map<String, String> parameterMap = webService.getParameters();
    ServiceDefinition svc = readForm.getService();
    if (svc != null) {
      List<Attribute> inputs = svc.getInputsInOrder(true);
      if (!inputs.isEmpty()) {
        for (Attribute att : inputs) {
          if (!parameterMap.keySet().contains(att.getName())) {
            if (att.isRequired()) {
              result = false;
              break;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * The first parameter starts the query with "?" and each later one with "&"; the value is
   * URL-encoded as UTF-8, so "a b" becomes "a+b", and a null value leaves just "name=".
   */
  private static void appendParameter(StringBuffer parameters, String name, String value) {
    if (parameters.length() == 0) {
      parameters.append("?");
    } else {
      parameters.append("&");
    }
    parameters.append(name);
    parameters.append('=');
    try {
      if (value != null) {
        parameters.append(URLEncoder.encode(value, "UTF-8"));
      }
    } catch (UnsupportedEncodingException e) {
      throw new BaseRuntimeException(e);
    }
  }
}
