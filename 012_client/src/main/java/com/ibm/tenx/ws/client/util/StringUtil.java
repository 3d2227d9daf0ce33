package com.ibm.tenx.ws.client.util;

import com.ibm.tenx.ws.client.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * String helpers for building requests and reading and writing XML and JSON.
 */
public class StringUtil {

    protected static final String UTF_8 = "UTF-8";

    protected StringUtil() {
    }

    /**
     * Returns the object's string form, or null for null.
     */
    public static String toString(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * Returns the UTF-8 bytes of the string, or null for null.
     */
    public static byte[] getBytes(String s) {
        if (s == null) {
            return null;
        }
        try {
            return s.getBytes(UTF_8);
        }
        catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces every occurrence of find with the replacement, taking both literally. A null or
     * empty find, or a null string, leaves the string as it is.
     */
    public static String replace(String s, String find, String with) {
        // The empty find is excluded because String.replace would insert the replacement between
        // every character.
        if (s == null || find == null || find.length() == 0) {
            return s;
        }
        // A null replacement removes each occurrence.
        return s.replace(find, with == null ? "" : with);
    }

    /**
     * Encodes the UTF-8 bytes of the string in Base64, as used by HTTP basic authentication.
     */
    public static String toBase64(String s) {
        if (s == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(getBytes(s));
    }

    /**
     * Encodes the object's string form for use in a URL query parameter or path segment (UTF-8,
     * spaces as %20). Null gives an empty string.
     */
    public static String toURLParameter(Object o) {
        String s = toString(o);
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder writes spaces as '+'; swapping in %20 leaves a literal plus intact, as it
            // is already encoded as %2B, so "a b+c" gives "a%20b%2Bc".
            return URLEncoder.encode(s, UTF_8).replace("+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Escapes the five characters with a meaning in XML markup (&amp; &lt; &gt; &quot; &apos;).
     */
    public static String escapeForXML(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = null;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            String entity;
            switch (c) {
                case '&':
                    entity = "&amp;";
                    break;
                case '<':
                    entity = "&lt;";
                    break;
                case '>':
                    entity = "&gt;";
                    break;
                case '"':
                    entity = "&quot;";
                    break;
                case '\'':
                    entity = "&apos;";
                    break;
                default:
                    entity = null;
            }
            // The builder is created only when the first character needs escaping, and the
            // unchanged prefix is copied in; a string with nothing to escape is returned as the
            // same instance.
            if (entity != null && sb == null) {
                sb = new StringBuilder(length + 16);
                sb.append(s, 0, i);
            }
            if (sb != null) {
                if (entity != null) {
                    sb.append(entity);
                }
                else {
                    sb.append(c);
                }
            }
        }
        return sb == null ? s : sb.toString();
    }

    /**
     * Converts a value to the text stored in an XML attribute or element: dates in ISO 8601,
     * everything else in its string form. Null stays null.
     */
    public static String forXML(Object value) {
        if (value instanceof Date) {
            return DateUtil.toISO8601((Date)value);
        }
        return toString(value);
    }

    /**
     * Removes the characters XML 1.0 does not allow (control characters other than tab, line
     * feed and carriage return, unpaired surrogates, U+FFFE and U+FFFF).
     */
    public static String scrubFunkyCharacters(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = null;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            boolean ok;
            if (Character.isHighSurrogate(c)) {
                // A valid surrogate pair is kept as a unit and its low half skipped; a low
                // surrogate on its own falls in the excluded range below and is dropped.
                ok = i + 1 < length && Character.isLowSurrogate(s.charAt(i + 1));
                if (ok) {
                    if (sb != null) {
                        sb.append(c).append(s.charAt(i + 1));
                    }
                    i++;
                    continue;
                }
            }
            else {
                // Allowed ranges of XML 1.0; for example U+0007 and U+FFFE are dropped.
                ok = (c >= 0x20 && c <= 0xD7FF) || c == '\t' || c == '\n' || c == '\r'
                    || (c >= 0xE000 && c <= 0xFFFD);
            }
            // The builder starts at the first character to drop; after that, a character is
            // dropped by not appending it.
            if (!ok && sb == null) {
                sb = new StringBuilder(length);
                sb.append(s, 0, i);
            }
            else if (ok && sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? s : sb.toString();
    }

    /**
     * Writes the object as indented JSON at the given level; null gives "null".
     */
    public static String forJSON(JSONObject json, int indent) {
        return json == null ? "null" : json.toString(indent);
    }

    /**
     * Quotes a string as a JSON string literal. With escapeHTML, the characters &lt; &gt; &amp;
     * = and ' are written as unicode escapes so the JSON can be embedded in HTML.
     */
    protected static String quoteForJSON(String s, boolean escapeHTML) {
        // The string must not be null.
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029'
                            || (escapeHTML && (c == '<' || c == '>' || c == '&' || c == '=' || c == '\''))) {
                        sb.append(String.format("\\u%04x", (int)c));
                    }
                    else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Turns text into a constant-style message identifier: words in upper case joined by
     * underscores, with the placeholders {0}, {1}, {2}, {3}, {4}, {5} named X, Y, Z, A, B, C and
     * other punctuation dropped. For example "{0} is not a valid {1}" gives X_IS_NOT_A_VALID_Y,
     * and an identifier that is already in this form is returned unchanged.
     */
    public static String createMessageIdentifier(String text) {
        if (text == null) {
            return null;
        }
        // Only {0} to {5} are placeholders; "{6} items" keeps its digit and gives _6_ITEMS, and
        // "{10}" is treated the same way.
        String placeholderNames = "XYZABC";
        StringBuilder sb = new StringBuilder();
        boolean newWord = false;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            String part = null;
            if (c == '{') {
                int end = text.indexOf('}', i);
                // At least one character must lie between the braces.
                if (end > i + 1) {
                    String digits = text.substring(i + 1, end);
                    if (digits.matches("\\d") && digits.charAt(0) - '0' < placeholderNames.length()) {
                        part = String.valueOf(placeholderNames.charAt(digits.charAt(0) - '0'));
                        i = end;
                    }
                }
            }
            else if (c == '.' && text.startsWith("...", i)) {
                // Exactly three periods give the word ELLIPSIS, so "Loading..." gives
                // LOADING_ELLIPSIS; a single period is only a word break.
                part = "ELLIPSIS";
                i += 2;
            }
            else if (c == '\'' || c == '\u2019') {
                continue; // "Don't" gives DONT
            }
            else if (Character.isLetterOrDigit(c)) {
                // An underscore only between words and never at the start, so a run of spaces and
                // punctuation gives one underscore and "X_IS" stays unchanged.
                if (sb.length() > 0 && newWord) {
                    sb.append('_');
                }
                sb.append(Character.toUpperCase(c));
                newWord = false;
                continue;
            }
            if (part != null) {
                if (sb.length() > 0) {
                    sb.append('_');
                }
                sb.append(part);
            }
            newWord = true;
        }
        // A leading digit gets an underscore, so the result is a valid Java identifier: "3 items"
        // gives _3_ITEMS.
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }
}
