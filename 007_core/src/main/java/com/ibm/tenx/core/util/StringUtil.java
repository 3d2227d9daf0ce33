package com.ibm.tenx.core.util;

import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.util.ULocale;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.json.JSONArray;
import com.ibm.tenx.core.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers of the platform. The client library's helpers (XML and URL escaping, Base64,
 * bytes, message identifiers) are inherited; this class adds translation of {@link Message}s,
 * labels and Java identifiers made from names, HTML and JSON output and validation of names.
 */
public class StringUtil extends com.ibm.tenx.ws.client.util.StringUtil {

    /**
     * Includes the literals true, false and null, which cannot be identifiers either. The lookup
     * is case-sensitive, so "Class" is not a keyword.
     */
    private static final Set<String> JAVA_KEYWORDS = new HashSet<String>(Arrays.asList(
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface",
        "long", "native", "new", "package", "private", "protected", "public", "return", "short",
        "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "try", "void", "volatile", "while", "true", "false", "null"));

    /**
     * Matches one part of a name only. Names are split at periods first, so "SCHEMA.TABLE" is
     * checked part by part. Only ASCII letters are accepted.
     */
    private static final Pattern DATABASE_IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");

    /**
     * Matches "<a" alone or followed by whitespace and attributes, so tags such as <abbr> and
     * <area> are left alone. Group 1 holds the attributes with their leading space.
     */
    private static final Pattern ANCHOR_TAG = Pattern.compile("<a(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    /**
     * Matches a target attribute with a double-quoted, single-quoted or unquoted value. The
     * leading \s keeps attributes such as data-target from matching.
     */
    private static final Pattern TARGET_ATTRIBUTE = Pattern.compile(
        "\\starget\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", Pattern.CASE_INSENSITIVE);

    protected StringUtil() {
    }

    /**
     * Returns the object's text, trimmed: a {@link Message} is translated for the current context,
     * anything else gives its string form; null and blank text give null.
     */
    public static String toString(Object o) {
        // Translation happens before the blank check, so a message that translates to blank text
        // gives null.
        String s = o instanceof Message ? ((Message)o).translate() : o == null ? null : o.toString();
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        return s.trim();
    }

    /**
     * Same as {@link #toString(Object, boolean, boolean, boolean, boolean)} without formatting.
     */
    public static String toString(Object o, boolean capitalize, boolean handleLists, boolean errorMsg) {
        return toString(o, capitalize, handleLists, errorMsg, false);
    }

    /**
     * Returns the object's text for display.
     * 
     * @param o the object; a {@link Message} is translated
     * @param capitalize if true the first letter of the text is made upper case
     * @param handleLists if true the elements of a collection or array are converted one by one
     *          (with the same options) and joined with ", "
     * @param errorMsg if true the result is never null (null gives "") and an exception gives its
     *          message
     * @param format if true dates, times, timestamps, numbers and enum constants are formatted as
     *          the current context shows them; otherwise their plain string form is used
     * @return the text
     */
    public static String toString(Object o, boolean capitalize, boolean handleLists, boolean errorMsg,
            boolean format) {
        String s;
        if (o == null) {
            s = null;
        }
        else if (o instanceof Message) {
            s = ((Message)o).translate();
        }
        else if (handleLists && (o instanceof Collection || o instanceof Object[])) {
            // An object array is wrapped, not copied. Primitive arrays are not Object[], so they
            // go on to the branches below as single values.
            Collection<?> c = (o instanceof Collection) ? (Collection<?>)o : Arrays.asList((Object[])o);
            StringBuilder sb = new StringBuilder();
            for (Object element : c) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // Elements always use handleLists and errorMsg, so nested collections are
                // flattened and a null element gives "". For example, [null, "b"] gives ", b".
                // Capitalizing applies only to the joined result.
                sb.append(toString(element, false, true, true, format));
            }
            s = sb.toString();
        }
        else if (errorMsg && o instanceof Throwable) {
            Throwable t = (Throwable)o;
            // Some exceptions have no message, so the class name is shown instead of nothing.
            s = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getClass().getName();
        }
        else if (format) {
            s = format(o);
        }
        else {
            s = o.toString();
        }

        // Unlike toString(Object), this keeps blank text and does not trim.
        if (s == null) {
            return errorMsg ? "" : null;
        }
        if (capitalize && s.length() > 0) {
            s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
        return s;
    }

    private static String format(Object o) {
        Context context = Context.currentContext();
        // Timestamp and Time extend Date, so they must be tested before Date. Otherwise they would
        // be formatted as a plain date.
        if (o instanceof Timestamp) {
            return context.getDateTimeFormat(DateStyle.MEDIUM, TimeStyle.MEDIUM).format(o);
        }
        else if (o instanceof Time) {
            return context.getTimeFormat(TimeStyle.SHORT).format(o);
        }
        else if (o instanceof Date) {
            return context.getDateFormat(DateStyle.MEDIUM).format(o);
        }
        else if (o instanceof CurrencyValue && ((CurrencyValue)o).getCurrency() != null) {
            // Reached only when the value has a currency. A currency value without one goes on to
            // the later branches.
            return context.getCurrencyFormat(((CurrencyValue)o).getCurrency()).format(o);
        }
        else if (o instanceof Number) {
            return context.getNumberFormat().format(o);
        }
        else if (o instanceof Enum) {
            // Enum constants show as labels of their names, so IN_PROGRESS gives "In Progress".
            return createLabel(((Enum<?>)o).name()).translate();
        }
        return o.toString();
    }

    /**
     * Encodes the object's text (a {@link Message} is translated) for use in a URL.
     */
    public static String toURLParameter(Object o) {
        // toString trims the text and turns blank text into null before it is encoded.
        return com.ibm.tenx.ws.client.util.StringUtil.toURLParameter(toString(o));
    }

    /**
     * Converts a value to XML text; a {@link Message} is translated.
     */
    public static String forXML(Object value) {
        if (value instanceof Message) {
            return ((Message)value).translate();
        }
        return com.ibm.tenx.ws.client.util.StringUtil.forXML(value);
    }

    /**
     * Replaces every occurrence of find, optionally ignoring case; the other text is kept as it is.
     */
    public static String replace(String s, String find, String with, boolean ignoreCase) {
        if (!ignoreCase) {
            return replace(s, find, with);
        }
        // An empty find would match between every pair of characters, so it is treated as nothing
        // to replace.
        if (s == null || find == null || find.length() == 0) {
            return s;
        }
        // Both find and with are quoted, so regex characters and '$' or '\' in either are taken
        // literally. A null with removes the matches.
        return Pattern.compile(Pattern.quote(find), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
            .matcher(s).replaceAll(Matcher.quoteReplacement(with == null ? "" : with));
    }

    /**
     * Decodes Base64 text (line breaks and other non-Base64 characters are skipped) to a UTF-8
     * string.
     */
    public static String fromBase64(String s) {
        if (s == null) {
            return null;
        }
        try {
            // UTF_8 is a charset name here. The String constructor that takes a name declares
            // UnsupportedEncodingException, hence the catch.
            return new String(java.util.Base64.getMimeDecoder().decode(s), UTF_8);
        }
        catch (UnsupportedEncodingException e) {
            throw new BaseRuntimeException(e);
        }
    }

    /**
     * Escapes the characters with a meaning in HTML (&amp; &lt; &gt; &quot; and ').
     */
    public static String escapeForHTML(String s) {
        return escapeForHTML(s, false);
    }

    /**
     * Escapes the characters with a meaning in HTML (&amp; &lt; &gt; &quot; and ').
     * 
     * @param convertNewLines if true line breaks become &lt;br/&gt; tags as well
     */
    public static String escapeForHTML(String s, boolean convertNewLines) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    // The numeric reference is used because &apos; is not defined in HTML 4.
                    sb.append("&#39;");
                    break;
                case '\r':
                    if (convertNewLines) {
                        // A CR LF pair gives one <br/>, not two.
                        if (i + 1 < length && s.charAt(i + 1) == '\n') {
                            i++;
                        }
                        sb.append("<br/>");
                    }
                    else {
                        sb.append(c);
                    }
                    break;
                case '\n':
                    sb.append(convertNewLines ? "<br/>" : "\n");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Removes markup from untrusted text such as a cookie value: tags are dropped, then any
     * remaining &lt; &gt; " and ' characters.
     */
    public static String scrubHTML(String s) {
        if (s == null) {
            return null;
        }
        // The (?s) flag lets a tag span lines. The second pass removes stray brackets that belong
        // to no complete tag, so "a<b" gives "ab".
        return s.replaceAll("(?s)<[^>]*>", "").replaceAll("[<>\"']", "");
    }

    /**
     * Sets the target of every hyperlink (&lt;a&gt; tag) in the HTML, replacing any target it had.
     */
    public static String updateHyperlinksTarget(String html, String target) {
        if (html == null || target == null) {
            return html;
        }
        Matcher m = ANCHOR_TAG.matcher(html);
        StringBuffer sb = new StringBuffer();
        // The target is escaped because it is placed inside a double-quoted attribute.
        String targetAttribute = " target=\"" + escapeForHTML(target) + "\"";
        while (m.find()) {
            String attributes = m.group(1) == null ? "" : m.group(1);
            // Any target the tag already had is removed first, so the tag never ends up with two.
            attributes = TARGET_ATTRIBUTE.matcher(attributes).replaceAll("");
            // A self-closing <a .../> keeps its slash at the end, after the new target.
            boolean selfClosing = attributes.endsWith("/");
            if (selfClosing) {
                attributes = attributes.substring(0, attributes.length() - 1);
            }
            // quoteReplacement keeps '$' and '\' in the attributes from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(
                "<a" + attributes + targetAttribute + (selfClosing ? "/>" : ">")));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Writes a value as JSON text.
     * 
     * @param value the value: null, a JSONObject, JSONArray, Map, Collection, object array,
     *          {@link CurrencyValue} (an object with currency, date and value), Number, Boolean,
     *          Date (ISO 8601 in the context's time zone), Message (translated), enum constant
     *          (its name) or any other object (its string form)
     * @param indent the indentation level of the value; a negative level writes compact JSON
     * @param escapeHTML if true, characters with a meaning in HTML are escaped in strings
     * @return the JSON text
     */
    public static String forJSON(Object value, int indent, boolean escapeHTML) {
        if (value == null) {
            return "null";
        }
        else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject)value;
            return indent < 0 ? json.toCompactString(escapeHTML) : json.toString(indent, escapeHTML);
        }
        else if (value instanceof JSONArray) {
            return forJSON(((JSONArray)value).getElements().iterator(), indent, escapeHTML);
        }
        else if (value instanceof Collection) {
            return forJSON(((Collection<?>)value).iterator(), indent, escapeHTML);
        }
        else if (value instanceof Object[]) {
            return forJSON(Arrays.asList((Object[])value).iterator(), indent, escapeHTML);
        }
        else if (value instanceof CurrencyValue) {
            CurrencyValue cv = (CurrencyValue)value;
            // A TreeMap puts the keys in the order currency, date, value, so the output is the
            // same on every run.
            Map<String, Object> map = new TreeMap<String, Object>();
            map.put("currency", cv.getCurrencyCode());
            map.put("date", cv.getDate());
            map.put("value", cv.getValue());
            return forJSON(map, indent, escapeHTML);
        }
        else if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            int i = 0;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
                sb.append(i++ > 0 ? "," : "");
                if (indent >= 0) {
                    sb.append("\n").append(getIndent(indent + 1, 2));
                }
                // Keys of any type are written as their string form, and a null key is written as
                // "null".
                sb.append(quoteForJSON(String.valueOf(entry.getKey()), escapeHTML));
                sb.append(indent >= 0 ? ": " : ":");
                // Children of compact output stay compact (-1). Indented children go one level
                // deeper.
                sb.append(forJSON(entry.getValue(), indent < 0 ? -1 : indent + 1, escapeHTML));
            }
            if (indent >= 0) {
                sb.append("\n").append(getIndent(indent, 2));
            }
            return sb.append("}").toString();
        }
        else if (value instanceof Number) {
            // JSON has no NaN or Infinity, so they are written as null.
            if ((value instanceof Double && (((Double)value).isNaN() || ((Double)value).isInfinite()))
                    || (value instanceof Float && (((Float)value).isNaN() || ((Float)value).isInfinite()))) {
                return "null";
            }
            return value.toString();
        }
        else if (value instanceof Boolean) {
            return value.toString();
        }
        else if (value instanceof Date) {
            // Dates use the current context's time zone, so the same Date can give different text
            // in different contexts.
            String iso = DateUtil.toISO8601((Date)value, Context.currentContext().getTimeZone());
            return quoteForJSON(iso, escapeHTML);
        }
        else if (value instanceof Enum) {
            return quoteForJSON(((Enum<?>)value).name(), escapeHTML);
        }
        return quoteForJSON(value instanceof Message ? ((Message)value).translate() : value.toString(), escapeHTML);
    }

    private static String forJSON(Iterator<?> elements, int indent, boolean escapeHTML) {
        StringBuilder sb = new StringBuilder("[");
        int i = 0;
        while (elements.hasNext()) {
            sb.append(i++ > 0 ? "," : "");
            if (indent >= 0) {
                sb.append("\n").append(getIndent(indent + 1, 2));
            }
            sb.append(forJSON(elements.next(), indent < 0 ? -1 : indent + 1, escapeHTML));
        }
        // An empty array is written as [] even when indented, with no line break inside.
        if (indent >= 0 && i > 0) {
            sb.append("\n").append(getIndent(indent, 2));
        }
        return sb.append("]").toString();
    }

    /**
     * Returns the spaces that indent the given level; a level of 0 or less gives "".
     */
    public static String getIndent(int level, int spacesPerLevel) {
        StringBuilder sb = new StringBuilder();
        // The count is level times spacesPerLevel: level 3 with 2 spaces per level gives 6 spaces.
        // A product of 0 or less gives none.
        for (int i = level * spacesPerLevel; i > 0; i--) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Splits the text at the separator; the parts are trimmed and empty parts dropped. Null gives
     * an empty list.
     */
    public static List<String> toList(String s, char separator) {
        List<String> list = new ArrayList<String>();
        if (s != null) {
            int start = 0;
            // The <= reads the text after the last separator. start then passes the end, which
            // stops the loop. "a, ,b," gives [a, b].
            while (start <= s.length()) {
                int end = s.indexOf(separator, start);
                if (end == -1) {
                    end = s.length();
                }
                String part = s.substring(start, end).trim();
                if (part.length() > 0) {
                    list.add(part);
                }
                start = end + 1;
            }
        }
        return list;
    }

    /**
     * Shortens the text to at most maxLength characters; with ellipsis the cut text ends in "..."
     * within that length.
     */
    public static String truncate(String s, int maxLength, boolean ellipsis) {
        if (s == null || maxLength < 0 || s.length() <= maxLength) {
            return s;
        }
        // With maxLength 3 or less there is no room for "..." plus text, so the text is cut
        // without it. "abcdefgh" with 6 gives "abc...".
        String suffix = (ellipsis && maxLength > 3) ? "..." : "";
        int cut = maxLength - suffix.length();
        // A cut right after a high surrogate would split a surrogate pair. The cut moves back one,
        // so the result may be one shorter than maxLength.
        if (cut > 0 && Character.isHighSurrogate(s.charAt(cut - 1))) {
            cut--;
        }
        return s.substring(0, cut) + suffix;
    }

    /**
     * Returns the number of characters as a reader counts them (user-perceived characters), so a
     * letter followed by a combining accent or a surrogate pair counts once.
     */
    public static int getSemanticLength(String s, Locale locale) {
        if (s == null) {
            return 0;
        }
        BreakIterator it = BreakIterator.getCharacterInstance(
            locale == null ? ULocale.getDefault() : ULocale.forLocale(locale));
        it.setText(s);
        int count = 0;
        // Each boundary after the start ends one user-perceived character. "e" followed by U+0301
        // gives 1 here, while length() gives 2. Empty text gives 0.
        while (it.next() != BreakIterator.DONE) {
            count++;
        }
        return count;
    }

    /**
     * Removes one trailing slash, so "http://host/app/" gives "http://host/app".
     */
    public static String removeTrailingSlash(String s) {
        // Requiring length > 1 leaves "/" alone as it is. Only one slash is removed, so "a//"
        // gives "a/".
        if (s != null && s.length() > 1 && s.endsWith("/")) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Returns how alike two strings are, from 0.0 (no adjacent letter pair in common) to 1.0
     * (the same letter pairs), ignoring case: twice the number of shared adjacent letter pairs
     * divided by the total number of pairs of both strings.
     */
    public static double compareSimilarity(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return 0.0;
        }
        // Example: "France" gives FR RA AN NC CE and "French" gives FR RE EN NC CH. They share FR
        // and NC, so the result is 2 * 2 / 10 = 0.4.
        List<String> pairs1 = getLetterPairs(s1.toUpperCase());
        List<String> pairs2 = getLetterPairs(s2.toUpperCase());
        int total = pairs1.size() + pairs2.size();
        if (total == 0) {
            // Strings without any letter pair, such as single letters, count as alike only when
            // they are equal after trimming and ignoring case.
            return s1.trim().equalsIgnoreCase(s2.trim()) ? 1.0 : 0.0;
        }
        int shared = 0;
        for (String pair : pairs1) {
            // remove takes out one occurrence, so a pair is counted no more often than it occurs
            // in both strings.
            if (pairs2.remove(pair)) {
                shared++;
            }
        }
        return (2.0 * shared) / total;
    }

    private static List<String> getLetterPairs(String s) {
        List<String> pairs = new ArrayList<String>();
        // Pairs are formed within words, never across whitespace. Leading whitespace gives an
        // empty first word, which yields no pairs.
        for (String word : s.split("\\s+")) {
            for (int i = 0; i < word.length() - 1; i++) {
                pairs.add(word.substring(i, i + 2));
            }
        }
        return pairs;
    }

    /**
     * Same as {@link #createLabel(String, boolean)} with every word capitalized; an enum constant
     * gives the label of its name and any other object that of its text.
     */
    public static Message createLabel(Object name) {
        if (name instanceof Enum) {
            // The constant's name is used rather than toString, which an enum may override.
            return createLabel(((Enum<?>)name).name(), false);
        }
        return createLabel(toString(name), false);
    }

    /**
     * Makes a label from a name: a constant ("MONTH_AND_YEAR") or camel case name ("firstName",
     * "baseURL") is split into words ("Month And Year", "First Name", "Base URL").
     * 
     * @param capitalizeOnlyFirstLetter if true only the first word is capitalized and the others
     *          are in lower case, except acronyms ("Month and year", "Base URL")
     * @return the label as a message (its key is the label too, so its string form is the label),
     *         or null for null
     */
    public static Message createLabel(String name, boolean capitalizeOnlyFirstLetter) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : getWords(name)) {
            if (sb.length() > 0) {
                sb.append(' ');
                // Only words after the first are lower-cased. Acronyms keep their capitals, but a
                // single capital is lower-cased, so "isAValue" gives "Is a value".
                if (capitalizeOnlyFirstLetter && !isAcronym(word)) {
                    sb.append(word.toLowerCase());
                    continue;
                }
            }
            sb.append(capitalize(word));
        }
        String label = sb.toString();
        return new EnglishMessage(label, label);
    }

    /**
     * Same as {@link #createJavaIdentifier(String, boolean, boolean)} with keywords avoided.
     */
    public static String createJavaIdentifier(String text, boolean capitalizeFirstLetter) {
        return createJavaIdentifier(text, capitalizeFirstLetter, true);
    }

    /**
     * Makes a camel case Java identifier from text: "Approve Order" gives "approveOrder" (or
     * "ApproveOrder"), "ORDER_ITEMS" gives "orderItems" (or "OrderItems"). Characters that cannot
     * be part of an identifier separate words, and a leading digit gets an underscore before it.
     * 
     * @param capitalizeFirstLetter true for a class name, false for a variable name
     * @param avoidKeywords if true an identifier that is a Java keyword gets an underscore appended
     * @throws BaseRuntimeException if the text holds no letter or digit
     */
    public static String createJavaIdentifier(String text, boolean capitalizeFirstLetter, boolean avoidKeywords) {
        StringBuilder sb = new StringBuilder();
        for (String word : getWords(text)) {
            if (sb.length() == 0 && !capitalizeFirstLetter) {
                // An acronym at the start is lower-cased entirely, so "URLPath" gives "urlPath"
                // rather than "uRLPath".
                sb.append(isAcronym(word) ? word.toLowerCase()
                    : Character.toLowerCase(word.charAt(0)) + word.substring(1));
            }
            else {
                sb.append(capitalize(word));
            }
        }
        // There is nothing to build from, as with null text or text of punctuation only.
        if (sb.length() == 0) {
            throw new BaseRuntimeException(CoreMessages.UNABLE_TO_CREATE_JAVA_IDENTIFIER.args(text));
        }
        // An identifier cannot start with a digit, so "2nd Step" gives "_2ndStep".
        if (Character.isDigit(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        String identifier = sb.toString();
        // The check runs on the finished identifier and is case-sensitive. "class" becomes
        // "class_", while "Class" stays as it is.
        if (avoidKeywords && isJavaKeyword(identifier)) {
            identifier += "_";
        }
        return identifier;
    }

    /**
     * Makes a constant name from text: "firstName" gives FIRST_NAME, "In Progress" gives
     * IN_PROGRESS. A leading digit gets an underscore before it.
     */
    public static String createConstant(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : getWords(text)) {
            if (sb.length() > 0) {
                sb.append('_');
            }
            sb.append(word.toUpperCase());
        }
        // Text without letters or digits gives "", unlike createJavaIdentifier, which throws.
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /**
     * Returns the name with its first letter in upper case, as used after "get" and "set".
     */
    public static String getCapitalizedName(String name) {
        return name == null ? null : capitalize(name);
    }

    /**
     * Returns the English plural of a noun or of the last word of a name: "Category" gives
     * "Categories", "Address" gives "Addresses", "Person" gives "People", "Order" gives "Orders".
     */
    public static String getPlural(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        String lower = s.toLowerCase();
        // Irregular nouns are matched by the end of the word, so compounds are covered too:
        // "Salesperson" gives "Salespeople".
        for (String[] pair : getIrregularNouns()) {
            if (lower.endsWith(pair[0])) {
                return replaceEnding(s, pair[0].length(), pair[1]);
            }
        }
        // A consonant before the y gives "ies", so "Category" gives "Categories". With a vowel
        // before it, as in "Key", just "s" is added.
        if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) == -1) {
            return replaceEnding(s, 1, "ies");
        }
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch")
                || lower.endsWith("sh")) {
            // An all-capital word gets a capital ending, so "BOX" gives "BOXES".
            return s + (isUpperCase(s) ? "ES" : "es");
        }
        return s + (isUpperCase(s) ? "S" : "s");
    }

    /**
     * Returns the English singular of a plural noun or of the last word of a name: "Categories"
     * gives "Category", "Addresses" gives "Address", "People" gives "Person", "Orders" gives
     * "Order". A word that is not plural is returned unchanged.
     */
    public static String getSingular(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        String lower = s.toLowerCase();
        for (String[] pair : getIrregularNouns()) {
            if (lower.endsWith(pair[1])) {
                return replaceEnding(s, pair[1].length(), pair[0]);
            }
        }
        if (lower.endsWith("ies") && lower.length() > 3) {
            return replaceEnding(s, 3, "y");
        }
        if (lower.endsWith("sses") || lower.endsWith("xes") || lower.endsWith("zzes")
                || lower.endsWith("ches") || lower.endsWith("shes")) {
            // Only the "es" is removed, so "Boxes" gives "Box".
            return s.substring(0, s.length() - 2);
        }
        // Words ending in "ss", "us" or "is" are taken as singular, so "Status" and "Analysis"
        // stay as they are.
        if (lower.endsWith("s") && !lower.endsWith("ss") && !lower.endsWith("us") && !lower.endsWith("is")
                && lower.length() > 1) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static String[][] getIrregularNouns() {
        // Each pair is a singular and its plural. getPlural matches the first by word ending and
        // getSingular matches the second.
        return new String[][] {
            { "person", "people" }, { "child", "children" }, { "woman", "women" }, { "man", "men" } };
    }

    private static String replaceEnding(String s, int length, String ending) {
        String start = s.substring(0, s.length() - length);
        char first = s.charAt(s.length() - length);
        // An all-capital word gets an all-capital ending ("PERSON" gives "PEOPLE"). Otherwise the
        // case of the first replaced letter decides, so "Person" gives "People".
        if (isUpperCase(s)) {
            ending = ending.toUpperCase();
        }
        else if (Character.isUpperCase(first)) {
            ending = capitalize(ending);
        }
        return start + ending;
    }

    /**
     * Returns true if the word is a Java keyword or one of the literals true, false and null.
     */
    public static boolean isJavaKeyword(String s) {
        return s != null && JAVA_KEYWORDS.contains(s);
    }

    /**
     * Checks a class or package name: each part between periods must be a Java identifier that is
     * not a keyword. Null or empty names pass.
     * 
     * @param label what the name is, for the error message
     * @throws ValidationException if the name is not valid
     */
    public static void validateJavaClassName(String name, String label) throws ValidationException {
        if (name == null || name.length() == 0) {
            return;
        }
        // The -1 limit keeps trailing empty parts, so "com.ibm." and "a..b" fail on the empty part
        // instead of passing.
        for (String part : name.split("\\.", -1)) {
            // Keywords are rejected in every part, so "a.b.int" is invalid.
            boolean valid = part.length() > 0 && Character.isJavaIdentifierStart(part.charAt(0))
                && !isJavaKeyword(part);
            for (int i = 1; valid && i < part.length(); i++) {
                valid = Character.isJavaIdentifierPart(part.charAt(i));
            }
            if (!valid) {
                throw new ValidationException(CoreMessages.X_IS_NOT_A_VALID_Y.args(name, label));
            }
        }
    }

    /**
     * Checks a table, column or sequence name: each part between periods (schema and name) must
     * start with a letter and hold only letters, digits, '_', '$' and '#'. Null or empty names
     * pass.
     * 
     * @param label what the name is, for the error message
     * @throws ValidationException if the name is not valid
     */
    public static void validateDatabaseIdentifier(String name, String label) throws ValidationException {
        if (name == null || name.length() == 0) {
            return;
        }
        // Trailing empty parts are kept here as well, so "SCHEMA." fails.
        for (String part : name.split("\\.", -1)) {
            if (!DATABASE_IDENTIFIER.matcher(part).matches()) {
                throw new ValidationException(CoreMessages.X_IS_NOT_A_VALID_Y.args(name, label));
            }
        }
    }

    /**
     * Splits a name into words. Characters other than letters and digits separate words; a part
     * without lower case letters ("MONTH", "COOLGRAY") is one word in lower case; a mixed-case
     * part is split where camel case starts a new word ("firstName" into "first" and "Name",
     * "baseURLValue" into "base", "URL" and "Value") and before digits ("line2" into "line" and
     * "2").
     */
    private static List<String> getWords(String text) {
        List<String> words = new ArrayList<String>();
        if (text == null) {
            return words;
        }
        // Splits on runs of anything but letters and decimal digits, in any script. A leading
        // separator gives an empty first part, which is skipped below.
        for (String part : text.split("[^\\p{L}\\p{Nd}]+")) {
            if (part.length() == 0) {
                continue;
            }
            // A part without lower-case letters is one word, and digits alone count as such a
            // part. A run like "COOLGRAY" has no lower case to show where words end.
            if (part.equals(part.toUpperCase())) {
                words.add(part.toLowerCase());
                continue;
            }
            int start = 0;
            for (int i = 1; i < part.length(); i++) {
                char prev = part.charAt(i - 1);
                char c = part.charAt(i);
                // A word starts at a capital after a non-capital ("firstName"). It also starts at
                // the last capital of a run followed by lower case ("URLValue" gives "URL" and
                // "Value"), and where digits begin ("line2"). Letters after digits start no word,
                // so "2nd" stays whole.
                boolean boundary = (Character.isUpperCase(c) && !Character.isUpperCase(prev))
                    || (Character.isUpperCase(prev) && Character.isUpperCase(c) && i + 1 < part.length()
                        && Character.isLowerCase(part.charAt(i + 1)))
                    || (Character.isDigit(c) && !Character.isDigit(prev));
                if (boundary) {
                    words.add(part.substring(start, i));
                    start = i;
                }
            }
            words.add(part.substring(start));
        }
        return words;
    }

    private static boolean isAcronym(String word) {
        // Needs more than one letter, so a single capital such as "A" is not an acronym.
        return word.length() > 1 && isUpperCase(word);
    }

    private static boolean isUpperCase(String s) {
        // Both tests are needed: text without letters, such as "42", equals its upper case but is
        // not upper case.
        return s.equals(s.toUpperCase()) && !s.equals(s.toLowerCase());
    }

    private static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
