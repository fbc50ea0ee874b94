/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it keeps
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

/** Pie series. */
public class Pie extends Series {

  private int explodeBiggest = 0;
  private boolean circled = false;

  public Pie(Chart chart) {
    super(chart);
  }

  public int getExplodeBiggest() {
    return explodeBiggest;
  }

  /** How far (percent of the radius) the biggest slice is moved out. */
  public void setExplodeBiggest(int explodeBiggest) {
    this.explodeBiggest = explodeBiggest;
  }

  public boolean getCircled() {
    return circled;
  }

  public void setCircled(boolean circled) {
    this.circled = circled;
  }
}
