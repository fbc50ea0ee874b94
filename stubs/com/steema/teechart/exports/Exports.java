/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.exports;

import com.steema.teechart.Chart;

/** Export entry point of a chart. */
public class Exports {

  private final ImageExport image;

  public Exports(Chart chart) {
    this.image = new ImageExport(chart);
  }

  public ImageExport getImage() {
    return image;
  }
}
