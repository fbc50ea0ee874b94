/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it keeps
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

/** The point marker of a series. */
public class SeriesPointer {

  private boolean visible = false;
  private boolean inflateMargins = true;
  private PointerStyle style = PointerStyle.RECTANGLE;

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean getInflateMargins() {
    return inflateMargins;
  }

  public void setInflateMargins(boolean inflateMargins) {
    this.inflateMargins = inflateMargins;
  }

  public PointerStyle getStyle() {
    return style;
  }

  public void setStyle(PointerStyle style) {
    this.style = style;
  }
}
