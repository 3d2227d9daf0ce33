/*
 * Binds a tenant and user context to one servlet request/response pair and resolves web-specific
 * settings from it. Locale, time zone, first day of week, base currency and security manager are
 * filled lazily: first from the current Page, then from request data, then from the base Context.
 * URL helpers build the context, servlet and originally requested URLs from the request's scheme,
 * host, port and paths. The static getPathAfterServlet uses the current WebAppContext to cut those
 * prefixes off an arbitrary URL. The authentication config falls back to the default config on
 * first read.
 */
package com.ibm.tenx.ui;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.ApplicationSecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.auth.AuthenticationConfig;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.core.util.LocaleUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebAppContext extends Context {

    private Servlet _servlet;

    private HttpServletRequest _request;

    private HttpServletResponse _response;

    /**
     * Optional URL given at construction; when null, getOriginalURL derives the URL from the
     * current page or the request instead.
     */
    private String _originalURLString;

    /**
     * Parsed form of _originalURLString, cached only when that string was supplied.
     */
    private URL _originalURL;

    /**
     * Null until set, or until first read through getAuthconfig, which then substitutes the
     * default config.
     */
    private AuthenticationConfig _authConfig;

    public WebAppContext(Tenant tenant, User user, Servlet servlet, HttpServletRequest request,
            HttpServletResponse response) {
        // Passes no original URL, so getOriginalURL falls back to the current page or request URL.
        this(tenant, user, servlet, request, response, null);
    }

    public WebAppContext(Tenant tenant, User user, Servlet servlet, HttpServletRequest request,
            HttpServletResponse response, String originalURL) {
        this(tenant, user, servlet, request, response, originalURL, null);
    }

    public WebAppContext(Tenant tenant, User user, Servlet servlet, HttpServletRequest request,
            HttpServletResponse response, String originalURL, AuthenticationConfig authconfig) {
        super(tenant, user);
        _request = request;
        _response = response;
        _servlet = servlet;
        _originalURLString = originalURL;
        _authConfig = authconfig;
    }

    public HttpServletRequest getRequest() {
        return _request;
    }

    public HttpServletResponse getResponse() {
        return _response;
    }

    public Servlet getServlet() {
        return _servlet;
    }

    public static WebAppContext currentWebAppContext() {
        // The cast throws ClassCastException when the current context is some other Context
        // subclass, so callers must run where a WebAppContext is current.
        return (WebAppContext) currentContext();
    }

    public Cookie[] getCookies() {
        return _request.getCookies();
    }

    public static String getPathAfterServlet(String url) {
        return getPathAfterServlet(url, false, false);
    }

    public static String getPathAfterServlet(String url, boolean returnJustFirstElement,
            boolean stripHashtag) {
        if (stripHashtag) {
            int index = url.indexOf("#");
            if (index != -1) {
                url = url.substring(0, index);
            }
        }
        // Paths come from the current context rather than from an instance, which is why the
        // method can be static.
        WebAppContext ctx = WebAppContext.currentWebAppContext();
        String contextPath = ctx.getContextPath();
        String servletPath = ctx.getContextPath(ctx.getServlet().getServletConfig()
                .getServletContext());
        String prefix1 = contextPath + servletPath;
        String after = null;
        // An empty prefix would match at index 0 of every URL, so it is skipped.
        if (!prefix1.equals("")) {
            int index = url.indexOf(prefix1);
            if (index != -1) {
                after = url.substring(index + prefix1.length());
            }
        }
        if (after == null) {
            String prefix2 = contextPath + ctx.getRequest().getServletPath();
            if (!prefix2.equals("")) {
                int index = url.indexOf(prefix2);
                if (index != -1) {
                    after = url.substring(index + prefix2.length());
                }
            }
        }
        if (after == null) {
            int index = url.indexOf("//");
            if (index != -1) {
                url = url.substring(index + 2);
            }
            index = url.indexOf("/");
            if (index == -1) {
                after = "";
            } else {
                after = url.substring(index + 1);
            }
        }
        if (after.equals("") || after.equals("/")) {
            return "";
        }
        // Prefix matches leave a leading slash (e.g. /page/x), which is removed so the first path
        // element starts at index 0.
        if (after.charAt(0) == '/') {
            after = after.substring(1);
        }
        if (returnJustFirstElement) {
            int index = after.indexOf("/");
            if (index != -1) {
                after = after.substring(0, index);
            }
        }
        return after;
    }

    @Override
    public Locale getLocale() {
        // Resolved once and cached in _locale; each fallback below runs only if the earlier ones
        // produced nothing.
        if (_locale == null) {
            if (Page.currentPageSet()) {
                _locale = Page.currentPage().getLocale();
            }
            if (_locale == null) {
                if (_user != null) {
                    _locale = _user.getLocale();
                }
            }
            // override if specifically requested on the url
            String localeParam = _request.getParameter("locale");
            // A locale request parameter replaces whatever the page or user supplied; LocaleUtil
            // resolves it together with the Accept-Language header, and if that yields null the
            // later fallbacks still apply.
            if (localeParam != null) {
                _locale = LocaleUtil.getDefaultLocale(localeParam,
                        _request.getHeader(HttpHeader.ACCEPT_LANGUAGE.getName()));
            }
            if (_locale == null) {
                _locale = tryGetLocaleFromCookie();
            }
            if (_locale == null) {
                // use the default if it doesn't work (e.g. value of locale
                // parameter is invalid)
                _locale = LocaleUtil.getDefaultLocale(null,
                        _request.getHeader(HttpHeader.ACCEPT_LANGUAGE.getName()));
            }
            // Last resorts are the servlet container's request locale, then the static default
            // inherited from Context.
            if (_locale == null) {
                _locale = _request.getLocale();
            }
            if (_locale == null) {
                _locale = s_defaultLocale;
            }
        }
        return _locale;
    }

    /**
     * Uses the first cookie whose name equals the LOCALE property name, ignoring case. Its
     * HTML-scrubbed value becomes the language of a new Locale, so a value such as en_US is not
     * split into language and country. Returns null when there are no cookies or none match.
     */
    private Locale tryGetLocaleFromCookie() {
        Locale locale = null;
        String localeCookieValue = null;
        Cookie[] cookies = getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equalsIgnoreCase(Property.LOCALE.getName())) {
                    localeCookieValue = StringUtil.scrubHTML(cookie.getValue());
                    break;
                }
            }
        }
        if (localeCookieValue != null) {
            locale = new Locale(localeCookieValue);
        }
        return locale;
    }

    @Override
    public TimeZone getTimeZone() {
        // Only seeds the field from the current page; any remaining fallback is left to
        // Context.getTimeZone.
        if (_timeZone == null) {
            if (Page.currentPageSet()) {
                _timeZone = Page.currentPage().getTimeZone();
            }
        }
        return super.getTimeZone();
    }

    @Override
    public DayOfWeek getFirstDayOfWeek() {
        // Same page-first seeding as getTimeZone, with the base class handling the rest.
        if (_firstDayOfWeek == null) {
            if (Page.currentPageSet()) {
                _firstDayOfWeek = Page.currentPage().getFirstDayOfWeek();
            }
        }
        return super.getFirstDayOfWeek();
    }

    @Override
    public Currency getBaseCurrency() {
        if (_baseCurrency == null) {
            if (Page.currentPageSet()) {
                _baseCurrency = Page.currentPage().getBaseCurrency();
            }
        }
        return super.getBaseCurrency();
    }

    @Override
    public ApplicationSecurityManager getSecurityManager() {
        if (_secMgr == null) {
            // Taken from the current page on first use and cached for later calls.
            _secMgr = Page.currentPage().getSecurityManager();
        }
        return super.getSecurityManager();
    }

    public String getContextPath() {
        return getContextPath(_servlet.getServletConfig().getServletContext());
    }

    /**
     * Throws NullPointerException for a null context. If the servlet context reports no path or
     * throws, the request URI minus the request's context path is used instead; for URI
     * /app/svc/page and context path /app, that is /svc/page.
     */
    public String getContextPath(ServletContext context) {
        if (context == null) {
            throw new NullPointerException();
        }
        try {
            String path = context.getContextPath();
            if (path == null) {
                path = _request.getRequestURI().substring(_request.getContextPath().length());
            }
            return path;
        } catch (Throwable t) {
            return _request.getRequestURI().substring(_request.getContextPath().length());
        }
    }

    public URL getContextURL() {
        StringBuffer url = new StringBuffer();
        url.append(_request.getScheme());
        url.append("://");
        url.append(_request.getServerName());
        url.append(':');
        url.append(_request.getServerPort());
        url.append(getContextPath());
        url.append('/');

        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new BaseRuntimeException(e);
        }
    }

    public URL getServletURL() {
        try {
            String servletPath = _request.getServletPath();
            if (servletPath.startsWith("/")) {
                servletPath = servletPath.substring(1);
            }

            return new URL(getContextURL(), servletPath + '/');
        } catch (MalformedURLException e) {
            throw new BaseRuntimeException(e);
        }
    }

    /**
     * @return the full URL that was requested when the page was loaded that resulted in this
     *         request/response, (ie http://localhost/context/servlet/page/action?arg=1)
     */
    public URL getOriginalURL() {
        if (_originalURL == null) {
            try {
                // Without a supplied string the result is rebuilt on every call and never cached:
                // the current page's URL when a page exists, otherwise the request URL.
                if (_originalURLString == null) {
                    Page page = Page.currentPage();

                    if (page == null) {
                        return new URL(_request.getRequestURL().toString());
                    }

                    return new URL(page.getURL(true));
                }

                _originalURL = new URL(_originalURLString);
            } catch (MalformedURLException e) {
                throw new BaseRuntimeException(e);
            }
        }

        return _originalURL;
    }

    public AuthenticationConfig getAuthconfig() {
        // Lazily substitutes the default config, which stays cached until setAuthconfig replaces
        // it; setting null makes the next read fetch the default again.
        if (_authConfig == null) {
            _authConfig = AuthenticationConfig.getDefaultConfig();
        }
        return _authConfig;
    }

    public void setAuthconfig(AuthenticationConfig authconfig) {
        this._authConfig = authconfig;
    }

}
