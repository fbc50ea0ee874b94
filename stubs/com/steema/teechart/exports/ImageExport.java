/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.exports;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.steema.teechart.Chart;
import com.steema.teechart.drawing.Color;

/**
 * Image export of a chart. image(width, height) sets the size; getJPEG()
 * writes a blank picture of that size, filled with the chart's back colour
 * (the chart itself is not drawn by this stand-in).
 */
public class ImageExport {

  private final Chart chart;
  private int width = 400;
  private int height = 300;

  public ImageExport(Chart chart) {
    this.chart = chart;
  }

  /** Sets the size of the exported image, in pixels. */
  public void image(int width, int height) {
    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException("image size must be positive: " + width + "x" + height);
    }
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public ImageExportFormat getJPEG() {
    return new ImageExportFormat(this, "jpg");
  }

  /** A blank picture of the set size (JPEG has no alpha, so it is RGB). */
  BufferedImage render() {
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Color back = chart.getBackColor();
    java.awt.Color fill = (back == null || back.isEmpty())
        ? java.awt.Color.WHITE : new java.awt.Color(back.getRed(), back.getGreen(), back.getBlue());
    Graphics2D g = img.createGraphics();
    try {
      g.setColor(fill);
      g.fillRect(0, 0, width, height);
    } finally {
      g.dispose();
    }
    return img;
  }
}
