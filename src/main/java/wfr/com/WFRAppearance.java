/*
 * Turns stored colour and font descriptions into strings for web styling. `getColor` accepts three
 * forms: a decimal integer, which `tColorToHex` unpacks byte by byte with red in the lowest byte;
 * a prefixed hex string in BGR order, which is reordered to RGB; or a colour name mapped through a
 * fixed table in `convertDelphiColor`. WFRFont splits a font description into name, size, style
 * flags and colour, using `getColor` for the colour part.
 */
package wfr.com;

import java.util.List;

import unnamed.a;

import wfr.util.Functions;

public class WFRAppearance
{

  public WFRAppearance()
  {
  }

  /**
   * Each known name maps to a fixed value, and any unmatched name yields an empty string.
   */
  private static String convertDelphiColor(String color)
  {
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")) || color.equals(a.a("")))
      color = a.a("");
    else
    if (color.equals(a.a("")))
      color = a.a("");
    else
      color = "";
    return color;
  }

  private static int getRValue(int value)
  {
    // Lowest byte is red; the cast and mask keep it in 0–255 even when the byte's sign bit is set.
    return 255 & (byte)value;
  }

  public static wfr.com.WFRAppearance.WFRFont getFont(String value)
  {
    return new WFRFont(value);
  }

  public static String getColor(String value)
  {
    boolean isnumeric = true;
    try
    {
      // Only a successful parse selects the numeric path; anything else falls through to the
      // string forms.
      Integer.parseInt(value);
      isnumeric = true;
    }
    catch(Exception ignore)
    {
      isnumeric = false;
    }
    String color = "";
    if (isnumeric)
      color = tColorToHex(Integer.parseInt(value));
    else
    if (value.startsWith(""))
    {
      // stored as BGR: reorder the hex pairs to RGB
      String aux = value.substring(3);
      // After dropping the first three characters, "0000FF" becomes "FF" + "00" + "00", giving
      // "FF0000".
      aux = aux.substring(4, aux.length()) + aux.substring(2, 4) + aux.substring(0, 2);
      color = aux;
    } else
    {
      color = convertDelphiColor(value);
    }
    // Non-empty results get a fixed prefix, except for one fixed value that is returned as is.
    if (color.length() > 0 && !color.equals(a.a("")))
      color = "" + color;
    return color;
  }

  private static int getGValue(int value)
  {
    // Second byte of the packed integer is green.
    return 255 & (byte)(value >> 8);
  }

  private static String fix(String value)
  {
    if (value.length() < 2)
      value = "" + value.toUpperCase();
    else
      value = value.toUpperCase();
    return value;
  }

  private static String tColorToHex(int color)
  {
    // -1 maps to its own fixed result and other negatives to an empty string; 0x996633 gives
    // R=0x33, G=0x66, B=0x99, so the result is "336699".
    return color != -1 ? color < 0 ? "" : fix(Integer.toHexString(getRValue(color))) + fix(Integer.toHexString(getGValue(color))) + fix(Integer.toHexString(getBValue(color))) : a.a("");
  }

  private static int getBValue(int value)
  {
    // Third byte is blue; anything above bit 23 is ignored.
    return 255 & (byte)(value >> 16);
  }

  /**
   * All fields keep their empty or false defaults unless the description has at least three parts.
   */
  public static class WFRFont
  {

    public boolean ITALIC;
    public String FONT;
    public boolean STRIKEOUT;
    public boolean UNDERLINE;
    public String SIZE;
    public String COLOR;
    public boolean BOLD;

    public WFRFont(String fontDesc)
    {
      FONT = "";
      SIZE = "";
      BOLD = false;
      ITALIC = false;
      UNDERLINE = false;
      STRIKEOUT = false;
      COLOR = "";
      List flds;
      // Splits the description into parts: name, size, style flags and an optional colour.
      if ((flds = Functions.stringToList(fontDesc, a.a(""))).size() > 2)
      {
        FONT = (String)flds.get(0);
        if (((String)flds.get(1)).length() > 0)
          SIZE = (String)flds.get(1) + a.a("");
        // style flags: bold, italic, underline, strikeout
        String attr = (String)flds.get(2);
        // Flags "1010" turn on bold and underline; a shorter string or any character other than
        // '1' leaves that style off.
        BOLD = attr.length() > 0 && attr.charAt(0) == '1';
        ITALIC = attr.length() > 1 && attr.charAt(1) == '1';
        UNDERLINE = attr.length() > 2 && attr.charAt(2) == '1';
        STRIKEOUT = attr.length() > 3 && attr.charAt(3) == '1';
        if (flds.size() > 3)
          COLOR = getColor((String)flds.get(3));
      }
    }
  }
}
