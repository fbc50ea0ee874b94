/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart;

/** The chart's axes (only their visibility). */
public class Axes {

  private boolean visible = true;

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
