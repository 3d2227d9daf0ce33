/*
 * Builds the HTML fragments of a login page: a language drop-down, a script element, and hidden
 * inputs that repeat request parameters. The script holds every installed locale's translations of
 * the login messages plus the JavaScript that swaps them in. The drop-down's onchange calls
 * setLanguage, which only the generated script defines, so both fragments belong on the same page.
 * Element ids in the markup are message keys, and the script finds its targets by those ids.
 * Custom messages set through injectCustomMessages live in static state shared by all requests,
 * and every later injectScript call reads them.
 */
package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.Locales;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.ui.UIMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Simple utility class for rendering login pages.
 */
public class LoginUtil {
  /**
   * Shared across all threads and requests; each injectScript call emits whatever this holds at
   * that moment, after the built-in login messages.
   */
  private static List<Message> s_customMessages = new ArrayList<Message>();

  private LoginUtil() {
  }

  /**
   * Injects custom login messages that will be properly translated on the login page
   * 
   * @param messages
   *          the custom messages to translate
   */
  public static void injectCustomMessages(Message... messages) {
    // Clearing first makes each call replace, not extend, the earlier set, and calling with no
    // arguments empties it.
    s_customMessages.clear();
    s_customMessages.addAll(Arrays.asList(messages));
  }

  /**
   * Injects the HTML for the language selection box and icon.
   */
  public static String injectLanguages() {
    XMLDocument doc = new XMLDocument();

    Element div = doc.getRoot();
    div.setEscapeForXML(false);
    div.setName("div");
    div.setAttribute("class", "login-languages");

    Element select = div.addChild("select");
    select.setAttribute("class", "login-language-selection");
    // This id is the selection message key, so the generated script's setAriaLabel overwrites the
    // empty aria-label with a translation once setLanguage runs.
    select.setAttribute("id", "com.ibm.tenx.ui.UIMessages.LOGIN_LANGUAGE_SELECTION");
    select.setAttribute("aria-label", "");
    select.setAttribute("onchange", "setLanguage(this.value)");

    // Each option shows the locale's name in that locale's own language, e.g. a French locale as
    // français. It submits locale.toString(), the same form the script's messages map and the
    // locale parameter use.
    for (Locale locale : Locales.getLocales(Context.currentContext().getFormatLocale())) {
      select.addChild("option", locale.getDisplayName(locale)).setAttribute("value", locale.toString());
    }

    Element icon = div.addChild("div");
    icon.setAttribute("class", "login-languages-icon");
    icon.setAttribute("id", "com.ibm.tenx.ui.UIMessages.LOGIN_LANGUAGE_ICON");

    return div.toXML();
  }

  /**
   * Injects the HTML for the JavaScript code that renders text in the requested or default language.
   */
  public static String injectScript(HttpServletRequest request) {
    // The default language is chosen in order: the locale request parameter, then the browser's
    // preferred locales, then en_US.
    String defaultLanguage = request.getParameter("locale");

    if (defaultLanguage != null) {
      boolean installed = false;
      for (Locale locale : Locales.getLocales()) {
        if (locale.toString().equals(defaultLanguage)) {
          installed = true;
          break;
        }
      }

      // With no exact match such as fr_FR, a bare language code is tried case-insensitively. For
      // example FR resolves to the first installed locale whose language is fr, say fr_FR, and
      // that full form replaces the parameter.
      if (!installed) {
        for (Locale locale : Locales.getLocales()) {
          if (defaultLanguage.equalsIgnoreCase(locale.getLanguage())) {
            installed = true;
            defaultLanguage = locale.toString();
            break;
          }
        }
      }

      if (!installed) {
        defaultLanguage = null;
      }
    }

    if (defaultLanguage == null) {
      // getLocales yields the browser's preferred locales in order of preference. The first one
      // installed by exact equality of language, country and variant wins, so a preferred en alone
      // does not match an installed en_US.
      Enumeration<Locale> preferredLocales = request.getLocales();

      while (preferredLocales.hasMoreElements()) {
        Locale preferredLocale = preferredLocales.nextElement();

        boolean installed = false;
        for (Locale locale : Locales.getLocales()) {
          if (locale.equals(preferredLocale)) {
            installed = true;
            break;
          }
        }

        if (installed) {
          defaultLanguage = preferredLocale.toString();
          break;
        }
      }
    }

    // Any English variant collapses to en_US, e.g. en_GB becomes en_US, while a bare en, lacking
    // the underscore, is kept.
    if ((defaultLanguage == null) || (defaultLanguage.startsWith("en_"))) {
      defaultLanguage = "en_US";
    }

    XMLDocument doc = new XMLDocument();

    Element script = doc.getRoot();
    script.setName("script");
    script.setAttribute("language", "javascript");
    script.setAttribute("type", "text/javascript");

    StringBuffer sb = new StringBuffer();

    // One msgs_<locale> object is declared per installed locale, all reachable through messages
    // keyed by locale string, so switching language in the browser needs no further request.
    sb.append("var defaultLanguage = '" + defaultLanguage + "';\n");
    sb.append("var messages = {};\n");

    for (Locale locale : Locales.getLocales()) {
      String varName = "msgs_" + locale.toString();

      sb.append("\n");
      sb.append("// " + locale.getDisplayName(Locale.ENGLISH) + "\n");
      sb.append("var " + varName + " = {};\n");

      for (Message msg : Message.getMessages()) {
        if (includeMessage(msg)) {
          String translated = msg.translate(locale);
          // The licensed-material message takes the current year as its argument, so it is
          // translated again with that year filled in.
          if (msg.getKey().equals(UIMessages.LICENSED_MATERIAL_MESSAGE.getKey())) {
            // Need to dynamically calculate the year in the copyright string
            String year = "" + Calendar.getInstance().get(Calendar.YEAR);
            translated = msg.args(year).translate(locale);
          }
          // Single quotes are escaped because each translation sits inside a single-quoted
          // JavaScript string literal.
          sb.append(varName + "['" + msg.getKey() + "'] = '" + translated.replace("'", "\\'") + "';\n");
        }
      }

      // add custom messages that can be injected by the application
      if (!s_customMessages.isEmpty()) {
        // Custom messages bypass includeMessage, so each injected message is emitted whatever its
        // key.
        for (Message msg : s_customMessages) {
          String translated = msg.translate(locale);
          sb.append(varName + "['" + msg.getKey() + "'] = '" + translated.replace("'", "\\'") + "';\n");
        }
      }

      sb.append("messages['" + locale.toString() + "'] = " + varName + ";\n");
    }

    sb.append("\n");
    // setLanguage pushes one locale's texts into the page: most messages replace an element's
    // content by id, while the logo, language icon, selection box and log-in button are set
    // through attributes further down.
    sb.append("var setLanguage = function(language) {\n");
    sb.append("    // aria labels\n");
    sb.append("    setAriaLabel('com.ibm.tenx.ui.UIMessages.LOGIN_LANGUAGE_SELECTION', language);\n");
    sb.append("\n");
    sb.append("    // text\n");

    for (Message msg : Message.getMessages()) {
      if (includeMessage(msg)) {
        String key = msg.getKey();
        // These four keys are skipped here since they are set through alt and title, aria-label,
        // or value instead of innerHTML.
        if (key.equals(UIMessages.LOGIN_IBM_LOGO.getKey())
            || key.equals(UIMessages.LOGIN_LANGUAGE_ICON.getKey())
            || key.equals(UIMessages.LOGIN_LANGUAGE_SELECTION.getKey())
            || key.equals(UIMessages.LOG_IN.getKey())) {
          continue;
        }
        sb.append("    setText('" + key + "', language);\n");
      }
    }

    // set custom message set text as well
    if (!s_customMessages.isEmpty()) {
      for (Message msg : s_customMessages) {
        sb.append("    setText('" + msg.getKey() + "', language);\n");
      }
    }

    sb.append("\n");
    sb.append("    // icon text\n");
    sb.append("    setIconText('com.ibm.tenx.ui.UIMessages.LOGIN_IBM_LOGO', language);\n");
    sb.append("    setIconText('com.ibm.tenx.ui.UIMessages.LOGIN_LANGUAGE_ICON', language);\n");
    sb.append("\n");
    sb.append("    // value\n");
    sb.append("    setValue('com.ibm.tenx.ui.UIMessages.LOG_IN', language);\n");
    // The chosen language is also written into the element whose id is locale, the same name as
    // the request parameter read above.
    sb.append("    document.getElementById('locale').value = language;\n");
    sb.append("};\n");
    sb.append("\n");
    // translate falls back to the id itself, which is the message key, when the language or the
    // key has no entry, so a missing translation shows the raw key.
    sb.append("var translate = function(id, language) {\n");
    sb.append("    var text = id;\n");
    sb.append("    var map = messages[language];\n");
    sb.append("\n");
    sb.append("    if (map && map[id]) {\n");
    sb.append("        text = map[id];\n");
    sb.append("    }\n");
    sb.append("\n");
    sb.append("    return text;\n");
    sb.append("};\n");
    sb.append("\n");
    sb.append("var setText = function(id, language) {\n");
    sb.append("    var e = document.getElementById(id);\n");
    sb.append("\n");
    sb.append("    if (e) {\n");
    sb.append("      // Title must be set using document.title in IE (defect 40456)\n");
    sb.append("      if (e.nodeName.toLowerCase() === \"title\") {\n");
    sb.append("        document.title = translate(id, language);\n");
    sb.append("      } else {\n");
    sb.append("        e.innerHTML = translate(id, language);\n");
    sb.append("      }\n");
    sb.append("    }\n");
    sb.append("};\n");
    sb.append("\n");
    sb.append("var setIconText = function(id, language) {\n");
    sb.append("    var e = document.getElementById(id);\n");
    sb.append("\n");
    sb.append("    if (e) {\n");
    sb.append("      e.setAttribute('alt', translate(id, language));\n");
    sb.append("      e.setAttribute('title', translate(id, language));\n");
    sb.append("    }\n");
    sb.append("};\n");
    sb.append("\n");
    sb.append("var setAriaLabel = function(id, language) {\n");
    sb.append("    var e = document.getElementById(id);\n");
    sb.append("\n");
    sb.append("    if (e) {\n");
    sb.append("      e.setAttribute('aria-label', translate(id, language));\n");
    sb.append("    }\n");
    sb.append("};\n");
    sb.append("\n");
    sb.append("var setValue = function(id, language) {\n");
    sb.append("    var e = document.getElementById(id);\n");
    sb.append("\n");
    sb.append("    if (e) {\n");
    sb.append("      e.setAttribute('value', translate(id, language));\n");
    sb.append("    }\n");
    sb.append("};\n");
    sb.append("\n");
    // Runs on load: applies the resolved default language and, if the drop-down from
    // injectLanguages is present, selects that language in it.
    sb.append("setLanguage(defaultLanguage);\n");
    sb.append("var ele = document.getElementById('com.ibm.tenx.ui.UIMessages.LOGIN_LANGUAGE_SELECTION');\n");
    sb.append("if (ele) {\n");
    sb.append("ele.value = defaultLanguage;\n");
    sb.append("};\n");

    script.setText(sb.toString());
    // Escaping is turned off so the script text is emitted as written rather than XML-escaped.
    script.setEscapeForXML(false);

    return script.toXML();
  }

  /**
   * A message belongs on the login page when its key is one of five named keys or starts, ignoring
   * case, with the UIMessages login prefix. The same test drives both the translation tables and
   * the setText calls, keeping them in step.
   */
  private static boolean includeMessage(Message msg) {
    String key = msg.getKey();
    return key.equals(UIMessages.INVALID_USERNAME_PASSWORD.getKey())
        || key.equals(UIMessages.LICENSED_MATERIAL_MESSAGE.getKey())
        || key.equals(UIMessages.USER_NAME.getKey())
        || key.equals(UIMessages.PASSWORD.getKey())
        || key.equals(UIMessages.LOG_IN.getKey())
        || key.toLowerCase().startsWith("com.ibm.tenx.ui.uimessages.login");
  }

  /**
   * Each remaining request parameter becomes a hidden input, with inputs separated by newlines,
   * e.g. a=1&b=2 gives two inputs. locale, error and url are always left out, as are any names in
   * ignoreParameters.
   */
  public static String transcribeParameters(HttpServletRequest request, String... ignoreParameters) {
    Enumeration<String> names = request.getParameterNames();
    StringBuffer sb = new StringBuffer();

    while (names.hasMoreElements()) {
      String name = names.nextElement();

      if (name.equals("locale")
          || name.equals("error")
          || name.equals("url")) {
        continue;
      }

      if (ignoreParameters != null) {
        boolean ignore = false;
        for (String ignoreParameter : ignoreParameters) {
          if (name.equals(ignoreParameter)) {
            ignore = true;
            break;
          }
        }

        if (ignore) {
          continue;
        }
      }

      if (sb.length() > 0) {
        sb.append("\n");
      }

      Element input = new Element("input");
      input.setAttribute("type", "hidden");
      input.setAttribute("name", name);
      // getParameter yields only the first value, so a parameter sent several times is carried
      // with that value alone.
      input.setAttribute("value", request.getParameter(name));
      sb.append(input.toXML(2));
    }

    return sb.toString();
  }
}
