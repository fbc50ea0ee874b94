/*
 * Static helpers shared by the runtime: escaping for JavaScript, HTML, XML and Java literals;
 * parsing of booleans, numbers, dates, lists and key/value text; MD5, repeating-key XOR, base64
 * and gzip; file and folder copying; jdom XML; JDBC binding; javac through javax.tools; HTTP;
 * dBase export; and page error messages. The only shared state is two folder paths, preset by the
 * setters or filled lazily from WFRConfig.dir(). Error output is a chain: getExceptionMessage
 * finds a message, handleUserErrorMessage trims it, translate localizes it and
 * getInteractionErrorMessage wraps it as JavaScript.
 */
package wfr.util;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.security.MessageDigest;
import java.sql.*;
import java.text.*;
import java.util.*;
import java.util.zip.*;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.*;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WebrunException;
import wfr.sys.HTMLInterface.HTMLError;
import org.jdom.Document;
import unnamed.a;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Static helpers shared by the runtime: strings, escaping, lists/maps, MD5,
 * XOR, gzip, files/folders, XML (jdom), JDBC parameters and compilation.
 */
public final class Functions {

  /**
   * Every member is static, so the private constructor keeps the class from being instantiated.
   */
  private Functions() {}

  /* XOR key for SQL/connection-file values and .wfre files: a chosen value. */
  private static final byte[] XOR_KEY = "WFRKEY".getBytes();
  /**
   * ISO-8859-1 maps each byte to exactly one char and back, which lets xorDecrypt and
   * fromISOtoBASE move between bytes and strings without losing any byte.
   */
  private static final String ISO = "ISO-8859-1";

  /**
   * Null until classFolder() fills it from WFRConfig.dir(), unless setClassFolder sets it first;
   * after that the value is cached.
   */
  private static String classFolder;
  /**
   * Null until rulesSourceFolder() fills it from WFRConfig.dir(), unless setSourceFolder sets it
   * first.
   */
  private static String sourceFolder;

  // ---------------------------------------------------------------- strings

  public static boolean stringToBoolean(Object value) {
    if (value == null) return false;
    // The value is trimmed and lower-cased, then matched against true, s, sim, y, yes, 1, t and
    // on; anything else, including null, gives false. Config.getBoolean accepts the same words
    // except t.
    String s = value.toString().trim().toLowerCase();
    return s.equals("true") || s.equals("s") || s.equals("sim") || s.equals("y")
        || s.equals("yes") || s.equals("1") || s.equals("t") || s.equals("on");
  }

  public static String stringToJs(Object value) {
    // The one-argument form keeps line breaks as escape sequences.
    return stringToJs(value, true);
  }

  /** Escapes for a JS string literal; newlines kept as \n when lineBreaks is true, removed otherwise. */
  public static String stringToJs(Object value, boolean lineBreaks) {
    // Null gives an empty string, not the text null.
    if (value == null) return "";
    String s = value.toString();
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        // Both quote kinds are escaped, so the result fits in a literal delimited by either single
        // or double quotes.
        case '\'': sb.append("\\'"); break;
        // Without lineBreaks a newline becomes a space and a carriage return is dropped, so a, CR,
        // LF, b gives "a b".
        case '\n': if (lineBreaks) sb.append("\\n"); else sb.append(' '); break;
        case '\r': if (lineBreaks) sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        // Angle brackets become hex escapes, so a value such as </script> cannot end the enclosing
        // script element when the literal is written into HTML.
        case '<': sb.append("\\x3C"); break;
        case '>': sb.append("\\x3E"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Escapes for a Java string literal. */
  public static String stringToJava(String s) {
    if (s == null) return "";
    // Backslashes are doubled first; doing it later would also double the backslashes just added
    // for quotes and line breaks.
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
  }

  public static String stringToHTMLString(Object value) {
    if (value == null) return "";
    String s = value.toString();
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The apostrophe uses the numeric entity here; stringToXMLString turns it into &apos;.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String stringToXMLString(Object value) {
    if (value == null) return "";
    String s = stringToHTMLString(value);
    // The escaping is shared with stringToHTMLString and only the apostrophe entity is swapped.
    return s.replace("&#39;", "&apos;");
  }

  /** Request parameters arrive as ISO-8859-1; re-reads them in the base charset. */
  public static String fromISOtoBASE(String value) {
    if (value == null) return null;
    try {
      // The chars are turned back into their ISO-8859-1 bytes and decoded in Settings.CHARSET;
      // with UTF-8, the two chars Ã© (bytes C3 A9) become é.
      return new String(value.getBytes(ISO), Settings.CHARSET);
    } catch (UnsupportedEncodingException e) {
      // An unsupported charset leaves the value unchanged.
      return value;
    }
  }

  public static String invert(String s) {
    return s == null ? "" : new StringBuilder(s).reverse().toString();
  }

  public static String firstToUpper(String s) {
    // Null and empty strings are returned as they are.
    if (s == null || s.length() == 0) return s;
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /** Removes every character of chars from value. */
  public static String removeChars(String value, String chars) {
    if (value == null || chars == null) return value;
    StringBuilder sb = new StringBuilder();
    for (char c : value.toCharArray())
      if (chars.indexOf(c) < 0) sb.append(c);
    return sb.toString();
  }

  /** Replaces all occurrences of param by value (literal, no regex). */
  public static String replaceParam(String text, String param, Object value) {
    // An empty param would match between every pair of chars, so it leaves the text unchanged; a
    // null value is replaced by an empty string.
    if (text == null || param == null || param.length() == 0) return text;
    return text.replace(param, value == null ? "" : value.toString());
  }

  /** Part of value before token (whole value when token is absent). */
  public static String getIniString(String value, String token) {
    if (value == null) return null;
    // A null or empty token, or one not found, gives back the whole value.
    int i = token == null || token.length() == 0 ? -1 : value.indexOf(token);
    return i < 0 ? value : value.substring(0, i);
  }

  /** Removes accents, e.g. "ação" -> "acao". */
  public static String translateAcentos(String s) {
    if (s == null) return null;
    // NFD splits each accented letter into its base letter plus combining marks, and the regex
    // removes the marks; characters with no decomposition are kept.
    return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
  }

  /** Turns a name into a Java identifier: no accents, only letters/digits/_; capital -> first letter upper. */
  public static String reduceVariable(String name, boolean capital) {
    if (name == null) return "";
    String s = translateAcentos(name.trim());
    StringBuilder sb = new StringBuilder();
    // When capital is set, the first kept char and each one after a dropped char are upper-cased:
    // "nome do cliente" gives NomeDoCliente, and without capital it gives nomedocliente.
    boolean up = capital;
    for (char c : s.toCharArray()) {
      if (Character.isLetterOrDigit(c) || c == '_') {
        sb.append(up ? Character.toUpperCase(c) : c);
        up = false;
      } else {
        up = capital;
      }
    }
    // A Java identifier cannot start with a digit, so "1a" becomes _1a.
    if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) sb.insert(0, '_');
    return sb.toString();
  }

  public static String reduceVariable(String name) {
    return reduceVariable(name, false);
  }

  public static String formatMessage(String pattern, Object... args) {
    if (pattern == null) return "";
    // MessageFormat treats an apostrophe as the start of quoted text, so placeholders after a
    // single apostrophe are not substituted; it has to be written twice.
    return MessageFormat.format(pattern, args);
  }

  /** "1.2.3.4" -> 1000200030004 (four groups of four digits after the first). */
  public static long convertVersion(String version) {
    long r = 0;
    int n = 0;
    if (version != null)
      for (String p : version.trim().split("[^0-9]+")) {
        // Empty pieces come from leading separators, as in v1.2; groups beyond the fourth are
        // ignored.
        if (p.length() == 0 || n == 4) continue;
        r = r * 10000 + Long.parseLong(p);
        n++;
      }
    for (; n < 4; n++) r *= 10000;
    return r;
  }

  public static String hashCode(Object o) {
    // Null gives "0".
    return o == null ? "0" : String.valueOf(Math.abs(o.hashCode()));
  }

  public static boolean objectEquals(Object a, Object b) {
    // Two nulls are equal; null and a non-null value never are.
    if (a == null || b == null) return a == b;
    if (a instanceof Number && b instanceof Number)
      return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
    // The text comparison lets different types match, such as the String "1" and an Integer 1.
    return a.equals(b) || a.toString().equals(b.toString());
  }

  // ---------------------------------------------------------------- numbers / dates

  public static boolean isNumeric(Object o) {
    String s = o == null ? null : o.toString();
    if (s == null || s.trim().length() == 0) return false;
    // Only digit characters pass, so "-1" and "1.5" are not numeric; blank text is not numeric
    // either.
    for (char c : s.trim().toCharArray())
      if (!Character.isDigit(c)) return false;
    return true;
  }

  public static boolean isLong(Object s) {
    // Any exception, including the one raised on null, gives false; surrounding spaces are
    // allowed.
    try { Long.parseLong(s.toString().trim()); return true; } catch (Exception e) { return false; }
  }

  public static boolean isDouble(Object s) {
    try { Double.parseDouble(s.toString().trim()); return true; } catch (Exception e) { return false; }
  }

  public static boolean isBoolean(Object s) {
    if (s == null) return false;
    String v = s.toString().trim().toLowerCase();
    // Only the literal words true and false count, ignoring case and spaces.
    return v.equals("true") || v.equals("false");
  }

  public static Number toNumber(String s) {
    if (s == null || s.trim().length() == 0) return null;
    String v = s.trim();
    // A comma marks the decimal-comma format, where dots group thousands: "1.234,5" becomes
    // "1234.5". Without a comma, a dot is the decimal point, so "1.234" stays 1.234.
    if (v.indexOf(',') >= 0) v = v.replace(".", "").replace(',', '.');
    // Text that is not a number makes BigDecimal throw NumberFormatException.
    BigDecimal d = new BigDecimal(v);
    // A value with no fractional digits that fits in a long comes back as a Long ("1e3" gives
    // 1000); any other value comes back as a Double, so "1.234,0" gives 1234.0.
    if (d.scale() <= 0 && d.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) return d.longValue();
    return d.doubleValue();
  }

  private static final String[] DATE_MASKS = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
      "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"};

  /** Parses a date in one of the usual masks; null when value is no date. */
  public static java.util.Date toDate(String value) {
    if (value == null) return null;
    for (String m : DATE_MASKS) {
      // A new formatter is made on every pass because SimpleDateFormat keeps state while parsing
      // and cannot be shared.
      SimpleDateFormat f = new SimpleDateFormat(m);
      // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
      // over.
      f.setLenient(false);
      ParsePosition p = new ParsePosition(0);
      java.util.Date d = f.parse(value.trim(), p);
      // A mask counts only if it used up the whole trimmed text, so a date-only mask cannot match
      // a value that also has a time and leave the time unread.
      if (d != null && p.getIndex() == value.trim().length()) return d;
    }
    return null;
  }

  /** Parses value with mask (blank mask: usual masks); null when value does not match. */
  public static java.util.Date toDate(String value, String mask) {
    if (mask == null || mask.length() == 0) return toDate(value);
    SimpleDateFormat f = new SimpleDateFormat(mask);
    f.setLenient(false);
    try {
      // Unlike toDate(value), parse(String) accepts a match that leaves trailing text unread.
      return value == null ? null : f.parse(value.trim());
    } catch (ParseException e) {
      return null;
    }
  }

  // ---------------------------------------------------------------- lists and maps

  public static List<String> stringToList(String s, String separator) {
    List<String> l = new ArrayList<String>();
    // Null or empty text gives an empty list, not a list with one empty item.
    if (s == null || s.length() == 0) return l;
    if (separator == null || separator.length() == 0) {
      l.add(s);
      return l;
    }
    int from = 0, i;
    while ((i = s.indexOf(separator, from)) >= 0) {
      // Each item loses its carriage returns, so splitting "a\r\nb" on \n gives a and b.
      // Separators at the ends produce empty items: ",a," on a comma gives "", "a", "".
      l.add(s.substring(from, i).replace("\r", ""));
      from = i + separator.length();
    }
    l.add(s.substring(from).replace("\r", ""));
    return l;
  }

  /** Splits on any of the given separators. */
  public static List<String> stringToList(String s, String sep1, String sep2) {
    List<String> l = new ArrayList<String>();
    // Each piece split by sep1 is split again by sep2, and the results are flattened in order.
    for (String part : stringToList(s, sep1)) l.addAll(stringToList(part, sep2));
    return l;
  }

  /** Like stringToList but without blank items. */
  public static List<String> clearStringToList(String s, String separator) {
    List<String> l = stringToList(s, separator);
    for (Iterator<String> it = l.iterator(); it.hasNext();)
      if (it.next().trim().length() == 0) it.remove();
    return l;
  }

  /** Parses lines "key=value" (lineSep between entries, keySep between key and value; "" = '='). */
  public static Map<String, String> stringToMap(String s, String lineSep, String keySep) {
    Map<String, String> m = new LinkedHashMap<String, String>();
    if (keySep == null || keySep.length() == 0) keySep = "=";
    for (String line : stringToList(s, lineSep)) {
      if (line.trim().length() == 0) continue;
      int i = line.indexOf(keySep);
      // A line with no separator becomes a trimmed key with an empty value. Keys are trimmed but
      // values are not, so "a = b" gives key a with value " b". A later duplicate key overwrites
      // an earlier one.
      if (i < 0) m.put(line.trim(), "");
      else m.put(line.substring(0, i).trim(), line.substring(i + keySep.length()));
    }
    return m;
  }

  public static String mapToString(Map<?, ?> map, String keySep, String lineSep) {
    if (map == null) return "";
    if (keySep == null || keySep.length() == 0) keySep = "=";
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<?, ?> e : map.entrySet())
      sb.append(e.getKey()).append(keySep).append(e.getValue() == null ? "" : e.getValue()).append(lineSep);
    return sb.toString();
  }

  public static <T> List<T> extractDistinctList(List<T> list) {
    // The LinkedHashSet keeps the first occurrence of each element in its original order.
    return list == null ? null : new ArrayList<T>(new LinkedHashSet<T>(list));
  }

  /** Value of a multi-field component: "F1=v1&F2=v2" with URL-encoded values (travels through pages and back). */
  public static String createCompositeValue(String[] fields, Object[] values) {
    StringBuilder sb = new StringBuilder();
    try {
      for (int i = 0; i < fields.length; i++) {
        // A missing or null value is encoded as empty, so values may be shorter than fields.
        Object v = values == null || i >= values.length || values[i] == null ? "" : values[i];
        // URL encoding turns & and = inside a value into %26 and %3D so they cannot break the
        // split in extractCompositeValue. Fields A and B with values "x y" and null give A=x+y&B=.
        sb.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(v.toString(), "UTF-8"));
      }
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support; the wrap only satisfies the checked
      // exception.
      throw new IllegalStateException(e);
    }
    return sb.toString();
  }

  /** Field -> value map of a composite value made by createCompositeValue. */
  public static Map<String, String> extractCompositeValue(Object value) {
    Map<String, String> m = new LinkedHashMap<String, String>();
    if (value == null) return m;
    try {
      // Only the values are URL-decoded; field names pass through stringToMap, which trims them.
      for (Map.Entry<String, String> e : stringToMap(value.toString(), "&", "=").entrySet())
        m.put(e.getKey(), URLDecoder.decode(e.getValue(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return m;
  }

  // ---------------------------------------------------------------- MD5, XOR, base64, gzip

  public static String MD5AsString(byte[] bytes) {
    // Null is hashed as empty input.
    if (bytes == null) bytes = new byte[0];
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
      StringBuilder sb = new StringBuilder(32);
      // Each digest byte becomes two lowercase hex digits, giving 32 chars in all.
      for (byte b : d) sb.append(String.format("%02x", b & 0xff));
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static String MD5AsString(String s) {
    try {
      return MD5AsString(s == null ? new byte[0] : s.getBytes(Settings.CHARSET));
    } catch (UnsupportedEncodingException e) {
      // If Settings.CHARSET is not supported, the platform default charset is used instead.
      return MD5AsString(s.getBytes());
    }
  }

  private static byte[] xor(byte[] data) {
    byte[] r = new byte[data.length];
    // The key repeats every XOR_KEY.length bytes. XOR applied twice with the same key restores the
    // input, which is why one method both encrypts and decrypts.
    for (int i = 0; i < data.length; i++) r[i] = (byte) (data[i] ^ XOR_KEY[i % XOR_KEY.length]);
    return r;
  }

  /** Symmetric XOR of a string (bytes as ISO-8859-1); used for SQLEncrypt/SQLDecrypt. */
  public static String xorDecrypt(String s) {
    if (s == null) return null;
    try {
      // The result can contain control chars, because each XORed byte becomes one ISO-8859-1 char.
      return new String(xor(s.getBytes(ISO)), ISO);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Symmetric XOR of the bytes of a .wfre file (same call encrypts and decrypts). */
  public static byte[] fileDescrypt(byte[] bytes) {
    return bytes == null ? null : xor(bytes);
  }

  /** Value of an encrypted (CRIPTOGRAFADO) field as stored by WFRData: its MD5. */
  public static String encrypt(String value) {
    return value == null ? null : MD5AsString(value);
  }

  public static String getStringFromBase64(String s) throws UnsupportedEncodingException {
    if (s == null) return null;
    // The MIME decoder skips line breaks and any other characters outside the base64 alphabet.
    return new String(Base64.getMimeDecoder().decode(s.trim()), Settings.CHARSET);
  }

  public static boolean isGZipCompressed(byte[] bytes) {
    // The first two bytes are the gzip magic number 1F 8B, and more than two bytes are required.
    return bytes != null && bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
  }

  /** Gunzips bytes into a String (base charset). */
  public static String uncompressing(byte[] bytes) throws IOException {
    // The GZIPInputStream constructor reads the header, so input that is not gzip fails here with
    // an IOException.
    GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
    try {
      return new String(readAll(in), Settings.CHARSET);
    } finally {
      in.close();
    }
  }

  // ---------------------------------------------------------------- files and folders

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // read blocks until at least one byte is available, so only the end of the stream ends the
    // loop.
    for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
    return out.toByteArray();
  }

  public static byte[] getBytesFromFile(String fileName) throws IOException {
    InputStream in = new FileInputStream(fileName);
    try {
      return readAll(in);
    } finally {
      in.close();
    }
  }

  public static StringBuffer getFileContent(String fileName) {
    try {
      // The bytes are decoded in Settings.CHARSET, and the IOException is wrapped as an unchecked
      // exception so callers do not have to declare it.
      return new StringBuffer(new String(getBytesFromFile(fileName), Settings.CHARSET));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void saveBytesToFile(byte[] bytes, String fileName) throws IOException {
    File f = new File(fileName);
    // Missing parent folders are created first. The mkdirs result is not checked, so a failure
    // shows up when the FileOutputStream opens.
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(f);
    try {
      out.write(bytes);
    } finally {
      out.close();
    }
  }

  public static void saveBytesToFile(byte[] bytes, File file) throws IOException {
    saveBytesToFile(bytes, file.getAbsolutePath());
  }

  public static void saveBytesToFile(CharSequence text, String fileName) throws IOException {
    // The text is encoded in Settings.CHARSET.
    saveBytesToFile(text.toString().getBytes(Settings.CHARSET), fileName);
  }

  public static boolean exists(String path) {
    return path != null && new File(path).exists();
  }

  public static String getFileExtension(File f) {
    String n = f.getName();
    int i = n.lastIndexOf('.');
    // The extension is taken after the last dot, so "a.tar.gz" gives gz; a name with no dot gives
    // "".
    return i < 0 ? "" : n.substring(i + 1);
  }

  public static boolean extensionIS(File f, String ext) {
    return extensionIS(f.getName(), ext);
  }

  public static boolean extensionIS(String name, String ext) {
    // The leading dot is optional and case is ignored, so X.JPG matches ".jpg".
    if (ext.startsWith(".")) ext = ext.substring(1);
    return name.toLowerCase().endsWith("." + ext.toLowerCase());
  }

  /** Uses the platform separator and ends with one. */
  public static String fixPath(String path) {
    if (path == null) return null;
    // Both kinds of slash become the platform separator, and exactly one trailing separator is
    // ensured: on Linux, a\b becomes a/b/.
    String p = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    return p.endsWith(File.separator) ? p : p + File.separator;
  }

  /** Removes "." / ".." segments and doubled separators. */
  public static String cleanPath(String path) {
    if (path == null) return null;
    // Path.normalize works on the text only; it does not resolve links or check that the path
    // exists.
    return new File(path).toPath().normalize().toString();
  }

  /** Empties a folder, keeping the folder itself. */
  public static void cleanPath(File dir) {
    // listFiles gives null for a path that is not a directory or cannot be read, so nothing is
    // deleted in that case.
    File[] list = dir.listFiles();
    if (list != null)
      for (File f : list)
        if (f.isDirectory()) deleteFolder(f); else f.delete();
  }

  public static boolean deleteFolder(File dir) {
    File[] list = dir.listFiles();
    if (list != null)
      for (File f : list)
        if (f.isDirectory()) deleteFolder(f); else f.delete();
    // Folders are emptied recursively before deletion because File.delete fails on a non-empty
    // directory. The return value reports only the top folder.
    return dir.delete();
  }

  public static void copyFileTo(File from, File to) throws IOException {
    if (to.getParentFile() != null) to.getParentFile().mkdirs();
    // REPLACE_EXISTING overwrites the target; without it, an existing file would raise an
    // exception.
    java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies the contents of from into to; when onlyNew, existing files are kept. */
  private static void copyFolder(File from, File to, boolean onlyNew) throws IOException {
    to.mkdirs();
    File[] list = from.listFiles();
    if (list == null) return;
    for (File f : list) {
      File t = new File(to, f.getName());
      // Recursion passes onlyNew down, so nested files that already exist are also kept.
      if (f.isDirectory()) copyFolder(f, t, onlyNew);
      else if (!onlyNew || !t.exists()) copyFileTo(f, t);
    }
  }

  public static void copyFolderTo(File from, File to, boolean includeRoot) {
    try {
      // With includeRoot, the folder itself is recreated inside the target: copying "skins" to
      // "dest" fills dest/skins.
      copyFolder(from, includeRoot ? new File(to, from.getName()) : to, false);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void copyIfNotExistsFolderTo(File from, File to, boolean includeRoot) {
    try {
      copyFolder(from, includeRoot ? new File(to, from.getName()) : to, true);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static File generateTempFile(String prefix, String suffix, File dir) throws IOException {
    if (dir != null) dir.mkdirs();
    // File.createTempFile needs a prefix of at least three chars, so "a" becomes atmp and null
    // becomes tmp.
    if (prefix == null || prefix.length() < 3) prefix = (prefix == null ? "" : prefix) + "tmp";
    return File.createTempFile(prefix, suffix, dir);
  }

  public static File generateTempFile(String prefix, String suffix, String dir) throws IOException {
    return generateTempFile(prefix, suffix, dir == null ? null : new File(dir));
  }

  public static void setClassFolder(String dir) { classFolder = dir; }

  public static void setSourceFolder(String dir) { sourceFolder = dir; }

  /** Folder of compiled rule classes. */
  public static String classFolder() {
    // The default is WEB-INF/classes under WFRConfig.dir(), computed on the first call and reused
    // afterwards.
    if (classFolder == null) classFolder = WFRConfig.dir() + File.separator + "WEB-INF" + File.separator + "classes";
    return classFolder;
  }

  /** Folder holding the .class file of c. */
  public static String classFolder(Class<?> c) {
    URL u = c.getResource(c.getSimpleName() + ".class");
    // Only a class loaded from a plain directory has a file URL whose folder can be returned; for
    // any other URL, the folder is built from classFolder() plus the package path.
    if (u != null && "file".equals(u.getProtocol())) {
      try {
        return new File(u.toURI()).getParent();
      } catch (URISyntaxException e) { /* fall through */ }
    }
    return classFolder() + File.separator + c.getPackage().getName().replace('.', File.separatorChar);
  }

  /** Folder of generated rule sources. */
  public static String rulesSourceFolder() {
    if (sourceFolder == null) sourceFolder = WFRConfig.dir() + File.separator + "WEB-INF" + File.separator + "src";
    return sourceFolder;
  }

  public static String systemFolder() {
    // fixPath guarantees the separator before systems; shared is built the same way.
    return fixPath(WFRConfig.dir()) + "systems";
  }

  public static String sharedFolder() {
    return fixPath(WFRConfig.dir()) + "shared";
  }

  public static String temporaryFolder() {
    // The webrun folder under java.io.tmpdir is created on every call if it is missing.
    File f = new File(System.getProperty("java.io.tmpdir"), "webrun");
    f.mkdirs();
    return f.getAbsolutePath();
  }

  public static boolean isWindows() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }

  public static boolean isLinux() {
    return System.getProperty("os.name", "").toLowerCase().contains("linux");
  }

  /** The Java runtime is never the .NET build. */
  public static boolean isDotNetPlatform() {
    return false;
  }

  // ---------------------------------------------------------------- XML (jdom)

  public static Document parseXML(String fileName, String schema, boolean validate) throws Exception {
    return builder(schema, validate).build(new File(fileName));
  }

  public static Document parseXMLString(String xml, String schema, boolean validate) throws Exception {
    return builder(schema, validate).build(new StringReader(xml));
  }

  private static SAXBuilder builder(String schema, boolean validate) {
    // Passing validate to SAXBuilder turns on validating parsing; the two Xerces settings then
    // check the document against the given no-namespace schema.
    SAXBuilder b = new SAXBuilder(validate);
    if (validate && schema != null) {
      b.setFeature("http://apache.org/xml/features/validation/schema", true);
      b.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", schema);
    }
    return b;
  }

  public static void documentToXMLFile(Document doc, String fileName) throws IOException {
    // Pretty format re-indents the document, and the XML declaration names Settings.CHARSET as its
    // encoding.
    XMLOutputter out = new XMLOutputter(Format.getPrettyFormat().setEncoding(Settings.CHARSET));
    OutputStream os = new FileOutputStream(fileName);
    try {
      out.output(doc, os);
    } finally {
      os.close();
    }
  }

  // ---------------------------------------------------------------- JDBC

  public static void setParam(PreparedStatement st, int index, Object value) throws SQLException {
    // Null is bound with a VARCHAR type hint, because setNull requires a SQL type.
    if (value == null) st.setNull(index, Types.VARCHAR);
    else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof Timestamp || value instanceof Time))
      st.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
    else if (value instanceof byte[]) st.setBytes(index, (byte[]) value);
    else st.setObject(index, value);
  }

  public static void setParams(PreparedStatement st, List<?> values, StringBuffer log) throws SQLException {
    if (values == null) return;
    for (int i = 0; i < values.size(); i++) {
      // JDBC parameters are numbered from 1, so list item i goes to index i + 1; the log gets "
      // [1]=value" for each one.
      setParam(st, i + 1, values.get(i));
      if (log != null) log.append(" [").append(i + 1).append("]=").append(values.get(i));
    }
  }

  public static void setParams(PreparedStatement st, List<?> values) throws SQLException {
    setParams(st, values, null);
  }

  public static void setParams(PreparedStatement st, Object[] values) throws SQLException {
    setParams(st, values == null ? null : Arrays.asList(values), null);
  }

  // ---------------------------------------------------------------- compilation

  /** Compiles one .java file into classFolder(), with sourcePath to resolve sibling sources. */
  public static void compileFile(String file, String sourcePath) throws Exception {
    // The output goes into classFolder(), where compiled rule classes are kept.
    compileFile(new String[] {file}, sourcePath, null, classFolder());
  }

  public static void compileFile(String[] files, String sourcePath, String classPath, String destination) throws Exception {
    JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
    // getSystemJavaCompiler returns null when the running Java has no compiler.
    if (jc == null) throw new IllegalStateException("No Java compiler (javax.tools) available; a JDK is required");
    new File(destination).mkdirs();
    List<String> args = new ArrayList<String>();
    args.addAll(Arrays.asList("-nowarn", "-encoding", Settings.CHARSET, "-d", destination));
    // The classpath is the runtime's own classpath plus the destination plus classPath, so new
    // sources can use runtime classes and classes compiled earlier.
    String cp = System.getProperty("java.class.path") + File.pathSeparator + destination
        + (classPath == null || classPath.length() == 0 ? "" : File.pathSeparator + classPath);
    args.addAll(Arrays.asList("-classpath", cp));
    // A source path is passed only when it is an existing directory.
    if (sourcePath != null && sourcePath.length() > 0 && new File(sourcePath).isDirectory())
      args.addAll(Arrays.asList("-sourcepath", sourcePath));
    args.addAll(Arrays.asList(files));
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // The compiler's output and errors both go to one buffer; a nonzero exit code throws with that
    // text as the message.
    int rc = jc.run(null, err, err, args.toArray(new String[0]));
    if (rc != 0) throw new Exception(err.toString());
  }

  // ---------------------------------------------------------------- network

  public static String getURL(String url) throws IOException {
    return getURL(url, "GET", 0, null, Settings.CHARSET);
  }

  public static String getURL(String url, String method, long timeout, String params, String charset) throws IOException {
    if (charset == null || charset.length() == 0) charset = Settings.CHARSET;
    if (method == null || method.length() == 0) method = "GET";
    method = method.toUpperCase();
    if ("GET".equals(method) && params != null && params.length() > 0)
      url += (url.indexOf('?') < 0 ? "?" : "&") + params;
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setRequestMethod(method);
    // The timeout in milliseconds applies to both connecting and reading; 0 keeps the connection's
    // defaults.
    if (timeout > 0) { c.setConnectTimeout((int) timeout); c.setReadTimeout((int) timeout); }
    // For any other method, params are sent as a form-encoded body in the chosen charset.
    if (!"GET".equals(method) && params != null && params.length() > 0) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
      OutputStream o = c.getOutputStream();
      o.write(params.getBytes(charset));
      o.close();
    }
    // A status of 400 or more returns the error body instead of throwing; a missing error stream
    // gives "".
    InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
    try {
      return in == null ? "" : new String(readAll(in), charset);
    } finally {
      if (in != null) in.close();
      c.disconnect();
    }
  }

  public static void setProxyServer(String host, String port, String user, String password) {
    if (host == null || host.length() == 0) return;
    // These are JVM-wide system properties, so they affect every later connection in the process.
    System.setProperty("http.proxyHost", host);
    System.setProperty("https.proxyHost", host);
    if (port != null && port.length() > 0) {
      System.setProperty("http.proxyPort", port);
      System.setProperty("https.proxyPort", port);
    }
    if (user != null && user.length() > 0) {
      final PasswordAuthentication pa = new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
      // The default Authenticator is also global and answers every authentication request with the
      // same credentials.
      Authenticator.setDefault(new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() { return pa; }
      });
    }
  }

  public static boolean tableExists(String table, DBConnection db) throws Exception {
    DatabaseMetaData md = db.getConnection().getMetaData();
    // The name is tried as given, upper-cased and lower-cased, because metadata lookups match the
    // case the database stored; both tables and views count.
    for (String t : new String[] {table, table.toUpperCase(), table.toLowerCase()}) {
      ResultSet rs = md.getTables(null, null, t, new String[] {"TABLE", "VIEW"});
      try {
        if (rs.next()) return true;
      } finally {
        rs.close();
      }
    }
    return false;
  }

  /** Writes a dBase III file; every column becomes a character field. */
  public static void exportResultSetToDBF(ResultSet rs, String fileName) throws Exception {
    ResultSetMetaData md = rs.getMetaData();
    int cols = md.getColumnCount();
    int[] w = new int[cols];
    List<String[]> rows = new ArrayList<String[]>();
    // All rows are read into memory first, because the header needs the row count and the field
    // widths before any record is written.
    while (rs.next()) {
      String[] r = new String[cols];
      for (int i = 0; i < cols; i++) {
        r[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
        // Each width is the longest value's ISO-8859-1 byte length, capped at 254.
        w[i] = Math.min(254, Math.max(w[i], r[i].getBytes(ISO).length));
      }
      rows.add(r);
    }
    int recLen = 1;
    // Each width is at least 1, and the record length adds 1 for the deletion flag: widths 3 and
    // 10 give 14.
    for (int i = 0; i < cols; i++) recLen += (w[i] = Math.max(1, w[i]));
    // The header holds 32 bytes, then 32 bytes per field, then one terminator byte, in
    // little-endian order.
    java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(32 + 32 * cols + 1).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    Calendar c = Calendar.getInstance();
    // Version byte 3, the update day stored as year − 1900, month and day, the record count, the
    // header length (33 + 32 × cols, so 97 for two columns), the record length and 20 reserved
    // bytes.
    h.put((byte) 3).put((byte) (c.get(Calendar.YEAR) - 1900)).put((byte) (c.get(Calendar.MONTH) + 1))
        .put((byte) c.get(Calendar.DAY_OF_MONTH)).putInt(rows.size()).putShort((short) (33 + 32 * cols))
        .putShort((short) recLen).put(new byte[20]);
    for (int i = 0; i < cols; i++) {
      // The label has its accents removed and is upper-cased, then padded or cut to 11 bytes with
      // the last byte forced to zero, so names keep at most 10 chars.
      byte[] name = Arrays.copyOf(translateAcentos(md.getColumnLabel(i + 1)).toUpperCase().getBytes(ISO), 11);
      name[10] = 0;
      // Each descriptor is 11 + 1 + 4 + 1 + 15 = 32 bytes: name, type C, reserved bytes, width and
      // reserved bytes.
      h.put(name).put((byte) 'C').put(new byte[4]).put((byte) w[i]).put(new byte[15]);
    }
    h.put((byte) 0x0D);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(h.array());
    for (String[] r : rows) {
      // A leading space marks each record as not deleted.
      out.write(' ');
      for (int i = 0; i < cols; i++) {
        byte[] v = Arrays.copyOf(r[i].getBytes(ISO), w[i]);
        // The value is cut to the field width, or the bytes after it are filled with spaces.
        for (int k = r[i].getBytes(ISO).length; k < w[i]; k++) v[k] = ' ';
        out.write(v);
      }
    }
    // 0x1A marks the end of the file.
    out.write(0x1A);
    saveBytesToFile(out.toByteArray(), fileName);
  }

  // ---------------------------------------------------------------- locale, i18n and errors

  /** "pt_BR" / "pt-BR" -> Locale. */
  public static Locale getLocale(String s) {
    // Blank or null text gives Resources.DEFAULT_LOCALE.
    if (s == null || s.trim().length() == 0) return Resources.DEFAULT_LOCALE;
    String[] p = s.trim().split("[_-]");
    // "pt-BR" splits into pt and BR; parts after the third are ignored.
    return p.length == 1 ? new Locale(p[0]) : p.length == 2 ? new Locale(p[0], p[1]) : new Locale(p[0], p[1], p[2]);
  }

  public static Locale getLocale(HttpServletRequest request) {
    if (request == null || request.getLocale() == null) return Resources.DEFAULT_LOCALE;
    return request.getLocale();
  }

  /**
   * Translates text to the current thread's locale through the system's application resources.
   * context (form, component or form key) is accepted for the callers; translations are per system.
   */
  public static String translate(String text, Object context, ApplicationResources resources, Object... params) {
    if (text == null) return "";
    // The locale comes from the thread's Resources; without it, or without application resources,
    // the text is kept as is.
    Resources r = Resources.getThreadResources();
    String t = resources == null || r == null ? text : resources.translate(text, r.getLocale());
    if (t == null) t = text;
    // Parameters are formatted after translation, so a translation must keep the {0} placeholders.
    return params == null || params.length == 0 ? t : formatMessage(t, params);
  }

  /** Last-resort handler of a page request: logs nothing, shows the (translated) message as an interaction error. */
  public static void formatFinalException(Exception e, PrintWriter out, HttpServletResponse response, Resources resources,
      WFRForm form, ApplicationResources appResources) {
    String msg = translate(handleUserErrorMessage(e, resources), form, appResources);
    // The content type is set only while the response is uncommitted; otherwise the script is
    // appended to what was already sent.
    if (response != null && !response.isCommitted()) response.setContentType("text/html; charset=" + Settings.CHARSET);
    out.println("<script type=\"text/javascript\">");
    out.println(getInteractionErrorMessage(msg));
    out.println("</script>");
    out.flush();
  }

  public static String getExceptionMessage(Throwable e, Resources resources) {
    String msg = null;
    // The cause chain is walked until a non-blank message appears; a WebrunException gives its
    // display message when resources are available.
    for (Throwable t = e; t != null && (msg == null || msg.trim().length() == 0); t = t.getCause())
      msg = t instanceof WebrunException && resources != null
          ? ((WebrunException) t).getShowMessage(resources) : t.getMessage();
    // With no message anywhere in the chain, the not-specified error text from resources is used.
    if ((msg == null || msg.trim().length() == 0) && resources != null)
      msg = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
    // As a last resort, String.valueOf gives the exception's class name and message.
    return msg == null ? String.valueOf(e) : msg;
  }

  /** A message raised by the user (e.g. from a trigger) comes between two delimiters. */
  public static boolean isPipeUserErrorMessage(String msg) {
    // The first index of the a.a("") result must come before its last index, so the string has to
    // occur at two different places.
    return msg != null && msg.indexOf(a.a("")) >= 0 && msg.indexOf(a.a("")) < msg.lastIndexOf(a.a(""));
  }

  public static String handleUserErrorMessage(String msg) {
    if (!isPipeUserErrorMessage(msg)) return msg;
    // Only the text after the first occurrence and before the last one is kept; other messages
    // pass through unchanged.
    return msg.substring(msg.indexOf(a.a("")) + a.a("").length(), msg.lastIndexOf(a.a("")));
  }

  public static String handleUserErrorMessage(Throwable e, Resources resources) {
    return handleUserErrorMessage(getExceptionMessage(e, resources));
  }

  public static String getStackTrace(Throwable e, Resources resources) {
    StringWriter sw = new StringWriter();
    // The user message comes first, then a blank line, then the full stack trace.
    sw.write(handleUserErrorMessage(e, resources));
    sw.write("\n\n");
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  public static HTMLError formatHTMLError(Exception e, WFRComponent com, WFRForm form) {
    HTMLError err = new HTMLError();
    err.EXCEPTION = e;
    err.COMPONENT = com;
    err.FORM = form;
    return err;
  }

  public static HTMLError formatHTMLError(Exception e, WFRForm form) {
    return formatHTMLError(e, null, form);
  }

  /** JS call that shows an error in the interaction panel. */
  public static String getInteractionErrorMessage(String msg) {
    // The message is escaped by stringToJs before it is placed between the two a.a("") results.
    return a.a("") + stringToJs(msg) + a.a("");
  }

  public static String getInteractionErrorMessage(Throwable e, Resources resources) {
    return getInteractionErrorMessage(handleUserErrorMessage(e, resources));
  }

  public static String getInteractionErrorMessage(HTMLError err, Resources resources) {
    String msg = err.EXCEPTION == null ? "" : handleUserErrorMessage(err.EXCEPTION, resources);
    // A component wins over the form: its message reads "Description (CODE): msg"; a form alone
    // gives "Description: msg".
    if (err.COMPONENT != null) msg = err.COMPONENT.getDescription() + " (" + err.COMPONENT.getCode() + "): " + msg;
    else if (err.FORM != null) msg = err.FORM.getDescription() + ": " + msg;
    return getInteractionErrorMessage(msg);
  }

  /** Prints the "loading" layer of a page. */
  public static void createLoading(PrintWriter out, String skinDir, boolean visible, Resources resources) {
    // The text is HTML-escaped, and the layer covers the whole page above other content, shown or
    // hidden by visible.
    String text = resources == null ? "" : stringToHTMLString(resources.getString(a.a(""), ""));
    out.println("<div id=\"loading\" style=\"position:absolute;left:0;top:0;width:100%;height:100%;z-index:1000;display:"
        + (visible ? "block" : "none") + "\"><img src=\"" + stringToHTMLString(skinDir) + "/" + a.a("") + "\"/> " + text + "</div>");
  }
}
