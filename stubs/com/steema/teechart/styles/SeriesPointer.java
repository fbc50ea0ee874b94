/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

/** The point marker of a series. */
public class SeriesPointer {

  private boolean visible = false;

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setInflateMargins(boolean inflateMargins) {
  }

  public void setStyle(PointerStyle style) {
  }
}
