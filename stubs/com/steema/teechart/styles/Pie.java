/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

/** Pie series. */
public class Pie extends Series {

  public Pie(Chart chart) {
    super(chart);
  }

  /** How far (percent of the radius) the biggest slice is moved out. */
  public void setExplodeBiggest(int explodeBiggest) {
  }

  public void setCircled(boolean circled) {
  }
}
