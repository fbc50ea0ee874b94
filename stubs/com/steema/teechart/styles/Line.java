/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.drawing.ChartPen;

/** Line series. */
public class Line extends Series {

  private final ChartPen linePen = new ChartPen();
  private final ChartPen outLine = new ChartPen();
  private final SeriesPointer pointer = new SeriesPointer();

  public Line(Chart chart) {
    super(chart);
    outLine.setVisible(false);
  }

  public ChartPen getLinePen() {
    return linePen;
  }

  public ChartPen getOutLine() {
    return outLine;
  }

  public SeriesPointer getPointer() {
    return pointer;
  }
}
