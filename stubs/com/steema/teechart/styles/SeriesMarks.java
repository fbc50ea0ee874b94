/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it keeps
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

/** The marks (value labels) of a series. */
public class SeriesMarks {

  private boolean visible = false;
  private MarksStyle style = MarksStyle.LABEL;

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public MarksStyle getStyle() {
    return style;
  }

  public void setStyle(MarksStyle style) {
    this.style = style;
  }
}
