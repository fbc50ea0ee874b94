/*
 * STAND-IN for com.borland.dx.text.VariantFormatStr (Borland DataExpress,
 * dx.jar), which no package registry serves. Only the members the wfr.*
 * sources use: formats a Variant to text by a mask and parses text back.
 *  - numeric types: the mask is a java.text.DecimalFormat pattern;
 *  - DATE / TIME / TIMESTAMP: the mask is a java.text.SimpleDateFormat pattern;
 *  - other types: an edit mask. Placeholders: 0 digit, 9 optional digit,
 *    # digit/sign/blank, L letter, l optional letter, A letter or digit,
 *    a optional letter or digit, C any character, c optional any character,
 *    & any character; > upper-cases and < lower-cases the following
 *    placeholders, ^ ends that; \ makes the next character a literal;
 *    every other character is a literal. An optional ";0" / ";1" suffix
 *    says whether parse keeps the literals (default 1); a third field gives
 *    the blank character (ignored when formatting).
 */
package com.borland.dx.text;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.borland.dx.dataset.Variant;

public class VariantFormatStr {

  private final String pattern;
  private final int variantType;
  private final Locale locale;

  /* edit-mask form of the pattern */
  private List<Character> maskChars; // placeholder char, or 0 for a literal
  private List<Character> literals; // literal char at the same position
  private List<Integer> cases; // 1 upper, -1 lower, 0 as is
  private boolean saveLiterals = true;

  public VariantFormatStr(String pattern, int variantType, Locale locale) {
    this.pattern = pattern == null ? "" : pattern;
    this.variantType = variantType;
    this.locale = locale == null ? Locale.getDefault() : locale;
  }

  public VariantFormatStr(String pattern, int variantType) {
    this(pattern, variantType, Locale.getDefault());
  }

  private static boolean isNumeric(int type) {
    switch (type) {
    case Variant.BYTE:
    case Variant.SHORT:
    case Variant.INT:
    case Variant.LONG:
    case Variant.FLOAT:
    case Variant.DOUBLE:
    case Variant.BIGDECIMAL:
      return true;
    default:
      return false;
    }
  }

  private static boolean isDateType(int type) {
    return type == Variant.DATE || type == Variant.TIME
        || type == Variant.TIMESTAMP;
  }

  private DecimalFormat decimalFormat() {
    return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
  }

  /** Formats the value by the mask; a null value gives "". */
  public String format(Variant value) {
    if (value == null || value.isNull())
      return "";
    Object o = value.getAsObject();
    if (pattern.length() == 0)
      return value.toString();
    if (isNumeric(variantType)) {
      if (o instanceof Number || isNumeric(value.getType()))
        return decimalFormat().format(value.getAsBigDecimal());
      String s = value.toString().trim();
      if (s.length() == 0)
        return "";
      return decimalFormat().format(new BigDecimal(s));
    }
    if (isDateType(variantType)) {
      if (o instanceof java.util.Date)
        return new SimpleDateFormat(pattern, locale).format((java.util.Date) o);
      return value.toString();
    }
    return formatEditMask(value.toString());
  }

  /** Parses text by the mask into a Variant of this formatter's type. */
  public Variant parse(String text) throws ParseException {
    Variant v = new Variant();
    if (text == null || text.trim().length() == 0) {
      v.setAssignedNull();
      return v;
    }
    if (isNumeric(variantType)) {
      Number n;
      if (pattern.length() == 0) {
        try {
          n = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
          throw new ParseException(text, 0);
        }
      } else {
        DecimalFormat f = decimalFormat();
        f.setParseBigDecimal(true);
        ParsePosition pos = new ParsePosition(0);
        n = f.parse(text.trim(), pos);
        if (n == null)
          throw new ParseException(text, pos.getErrorIndex());
      }
      BigDecimal b = n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
      switch (variantType) {
      case Variant.BYTE:
      case Variant.SHORT:
      case Variant.INT:
        v.setInt(b.intValue());
        break;
      case Variant.LONG:
        v.setLong(b.longValue());
        break;
      case Variant.FLOAT:
      case Variant.DOUBLE:
        v.setDouble(b.doubleValue());
        break;
      default:
        v.setBigDecimal(b);
      }
      return v;
    }
    if (isDateType(variantType)) {
      SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
      f.setLenient(false);
      long t = f.parse(text.trim()).getTime();
      if (variantType == Variant.DATE)
        v.setDate(t);
      else if (variantType == Variant.TIME)
        v.setTime(t);
      else
        v.setTimestamp(t);
      return v;
    }
    if (pattern.length() == 0) {
      v.setString(text);
      return v;
    }
    v.setString(parseEditMask(text));
    return v;
  }

  /* ---- edit masks ---- */

  private void compileEditMask() {
    if (maskChars != null)
      return;
    maskChars = new ArrayList<Character>();
    literals = new ArrayList<Character>();
    cases = new ArrayList<Integer>();
    String m = pattern;
    // "mask;saveLiterals;blank" (a ';' preceded by '\' is a literal)
    int sep = -1;
    for (int i = 0; i < m.length(); i++) {
      if (m.charAt(i) == '\\') {
        i++;
      } else if (m.charAt(i) == ';') {
        sep = i;
        break;
      }
    }
    if (sep >= 0) {
      String rest = m.substring(sep + 1);
      m = m.substring(0, sep);
      if (rest.startsWith("0"))
        saveLiterals = false;
    }
    int caseMode = 0;
    for (int i = 0; i < m.length(); i++) {
      char c = m.charAt(i);
      switch (c) {
      case '>':
        caseMode = 1;
        break;
      case '<':
        caseMode = -1;
        break;
      case '^':
        caseMode = 0;
        break;
      case '\\':
        if (i + 1 < m.length()) {
          i++;
          maskChars.add(Character.valueOf((char) 0));
          literals.add(Character.valueOf(m.charAt(i)));
          cases.add(Integer.valueOf(0));
        }
        break;
      case '0':
      case '9':
      case '#':
      case 'L':
      case 'l':
      case 'A':
      case 'a':
      case 'C':
      case 'c':
      case '&':
        maskChars.add(Character.valueOf(c));
        literals.add(Character.valueOf((char) 0));
        cases.add(Integer.valueOf(caseMode));
        break;
      default:
        maskChars.add(Character.valueOf((char) 0));
        literals.add(Character.valueOf(c));
        cases.add(Integer.valueOf(0));
      }
    }
  }

  private static boolean accepts(char placeholder, char c) {
    switch (placeholder) {
    case '0':
    case '9':
      return Character.isDigit(c);
    case '#':
      return Character.isDigit(c) || c == '+' || c == '-' || c == ' ';
    case 'L':
    case 'l':
      return Character.isLetter(c);
    case 'A':
    case 'a':
      return Character.isLetterOrDigit(c);
    default:
      return true;
    }
  }

  private static char applyCase(char c, int mode) {
    if (mode > 0)
      return Character.toUpperCase(c);
    if (mode < 0)
      return Character.toLowerCase(c);
    return c;
  }

  private String formatEditMask(String value) {
    compileEditMask();
    int n = maskChars.size();
    if (n == 0)
      return value;
    StringBuilder out = new StringBuilder();
    if (value.length() == n) {
      // value already carries the literals: keep them in place
      boolean literalsMatch = true;
      for (int i = 0; i < n; i++)
        if (maskChars.get(i).charValue() == 0 && literals.get(i).charValue() != value.charAt(i))
          literalsMatch = false;
      if (literalsMatch) {
        for (int i = 0; i < n; i++) {
          char c = value.charAt(i);
          out.append(maskChars.get(i).charValue() == 0 ? c : applyCase(c, cases.get(i).intValue()));
        }
        return out.toString();
      }
    }
    // value holds only the data characters: fill the placeholders in order
    int v = 0;
    int filled = 0;
    int placeholders = 0;
    int lastPlaceholder = -1;
    for (int i = 0; i < n; i++)
      if (maskChars.get(i).charValue() != 0) {
        placeholders++;
        lastPlaceholder = i;
      }
    StringBuilder pendingLiterals = new StringBuilder();
    for (int i = 0; i < n && v < value.length(); i++) {
      char ph = maskChars.get(i).charValue();
      if (ph == 0) {
        pendingLiterals.append(literals.get(i).charValue());
        continue;
      }
      // skip characters of the value the placeholder does not accept
      while (v < value.length() && !accepts(ph, value.charAt(v)))
        v++;
      if (v >= value.length())
        break;
      out.append(pendingLiterals);
      pendingLiterals.setLength(0);
      out.append(applyCase(value.charAt(v++), cases.get(i).intValue()));
      filled++;
    }
    // literals closing a completely filled mask, e.g. the ")" of "(999)"
    if (filled == placeholders)
      for (int i = lastPlaceholder + 1; i < n; i++)
        out.append(literals.get(i).charValue());
    return out.toString();
  }

  private String parseEditMask(String text) {
    compileEditMask();
    if (saveLiterals || maskChars.isEmpty())
      return text;
    StringBuilder out = new StringBuilder();
    int n = maskChars.size();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (i < n && maskChars.get(i).charValue() == 0 && literals.get(i).charValue() == c)
        continue;
      out.append(i < n ? applyCase(c, cases.get(i).intValue()) : c);
    }
    return out.toString();
  }
}
