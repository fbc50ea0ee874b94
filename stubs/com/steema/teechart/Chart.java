/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.legend.Legend;

/** The chart model behind a TChart: settings and the series added to it. */
public class Chart {

  private final Header header = new Header();
  private final Axes axes = new Axes();
  private final Legend legend = new Legend();
  private final Aspect aspect = new Aspect();
  private Color backColor = Color.WHITE;

  public Header getHeader() {
    return header;
  }

  public Axes getAxes() {
    return axes;
  }

  public Legend getLegend() {
    return legend;
  }

  public Aspect getAspect() {
    return aspect;
  }

  public Color getBackColor() {
    return backColor;
  }

  public void setBackColor(Color backColor) {
    this.backColor = backColor;
  }

}
