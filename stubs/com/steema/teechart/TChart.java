/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.exports.Exports;
import com.steema.teechart.legend.Legend;

/** The chart component. */
public class TChart {

  private final Chart chart = new Chart();
  private final Exports export = new Exports(chart);

  public TChart() {
  }

  public Chart getChart() {
    return chart;
  }

  public Header getHeader() {
    return chart.getHeader();
  }

  public Axes getAxes() {
    return chart.getAxes();
  }

  public Legend getLegend() {
    return chart.getLegend();
  }

  public Aspect getAspect() {
    return chart.getAspect();
  }

  /** The title text. */
  public void setText(String text) {
    chart.getHeader().setText(text);
  }

  public String getText() {
    return chart.getHeader().getText();
  }

  public void setBackColor(Color color) {
    chart.setBackColor(color);
  }

  public Color getBackColor() {
    return chart.getBackColor();
  }

  public Exports getExport() {
    return export;
  }
}
