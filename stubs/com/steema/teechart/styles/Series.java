/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.Color;

/** A data series: x and y values with optional labels. */
public class Series {

  private final Chart chart;
  private final ValueList yValues = new ValueList("Y");
  private final SeriesMarks marks = new SeriesMarks();
  private Color color = Color.EMPTY;

  public Series(Chart chart) {
    this.chart = chart;
  }

  public Chart getChart() {
    return chart;
  }

  /** Name of the kind of series (e.g. "Line"). */
  public String getDescription() {
    return getClass().getSimpleName();
  }

  public SeriesMarks getMarks() {
    return marks;
  }

  public void setShowInLegend(boolean showInLegend) {
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public void setTitle(String title) {
  }

  public void setColorEach(boolean colorEach) {
  }

  public int getCount() {
    return yValues.getCount();
  }

  /** Adds a point; returns its index. */
  public int add(double x, double y, String text) {
    yValues.add(y);
    return yValues.getCount() - 1;
  }

  public int add(double x, double y) {
    return add(x, y, "");
  }

  /** Adds a y value at the next x (its index). */
  public int add(double value) {
    return add(getCount(), value, "");
  }

  /** Adds a y value with a label at the next x. */
  public int add(double value, String text) {
    return add(getCount(), value, text);
  }

  public int add(DateTime x, double y) {
    return add(x.toDouble(), y, "");
  }

  public int add(DateTime x, double y, String text) {
    return add(x.toDouble(), y, text);
  }

  public int add(DateTime x, DateTime y) {
    return add(x.toDouble(), y.toDouble(), "");
  }
}
