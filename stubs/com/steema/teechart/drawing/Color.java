/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.drawing;

/** An RGB colour with alpha; EMPTY means "no colour set". */
public final class Color {

  public static final Color EMPTY = new Color(0, 0, 0, 0);
  public static final Color BLACK = new Color(0, 0, 0);
  public static final Color WHITE = new Color(255, 255, 255);

  private final int red;
  private final int green;
  private final int blue;
  private final int alpha;

  public Color(int red, int green, int blue) {
    this(red, green, blue, 255);
  }

  public Color(int red, int green, int blue, int alpha) {
    this.red = red & 255;
    this.green = green & 255;
    this.blue = blue & 255;
    this.alpha = alpha & 255;
  }

  /**
   * Colour from a code "#RRGGBB", "RRGGBB" or "0xRRGGBB" ("#RGB" too);
   * EMPTY when the code is blank or not a colour.
   */
  public static Color fromCode(String code) {
    if (code == null) {
      return EMPTY;
    }
    String s = code.trim();
    if (s.startsWith("#")) {
      s = s.substring(1);
    } else if (s.startsWith("0x") || s.startsWith("0X")) {
      s = s.substring(2);
    }
    if (s.length() == 3) {
      s = "" + s.charAt(0) + s.charAt(0) + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2);
    }
    if (s.length() != 6) {
      return EMPTY;
    }
    try {
      int rgb = Integer.parseInt(s, 16);
      return new Color((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255);
    } catch (NumberFormatException e) {
      return EMPTY;
    }
  }

  public boolean isEmpty() {
    return alpha == 0;
  }

  public int getRed() {
    return red;
  }

  public int getGreen() {
    return green;
  }

  public int getBlue() {
    return blue;
  }

  /** The same colour as java.awt.Color. */
  public java.awt.Color toAWT() {
    return new java.awt.Color(red, green, blue, alpha);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Color)) {
      return false;
    }
    Color c = (Color) o;
    return c.red == red && c.green == green && c.blue == blue && c.alpha == alpha;
  }

  @Override
  public int hashCode() {
    return (alpha << 24) | (red << 16) | (green << 8) | blue;
  }

  @Override
  public String toString() {
    return String.format("#%02X%02X%02X", red, green, blue);
  }
}
