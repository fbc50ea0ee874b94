/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.drawing.ChartPen;

/** Fast line series (no pointers). */
public class FastLine extends Series {

  private final ChartPen linePen = new ChartPen();

  public FastLine(Chart chart) {
    super(chart);
  }

  public ChartPen getLinePen() {
    return linePen;
  }

  public void setDrawAllPoints(boolean drawAllPoints) {
  }
}
