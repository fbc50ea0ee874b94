/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it keeps
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import java.util.ArrayList;
import java.util.List;

import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.Color;

/** A data series: x and y values with optional labels. */
public class Series {

  private final Chart chart;
  private final ValueList xValues = new ValueList("X");
  private final ValueList yValues = new ValueList("Y");
  private final List<String> labels = new ArrayList<String>();
  private final SeriesMarks marks = new SeriesMarks();
  private boolean showInLegend = true;
  private Color color = Color.EMPTY;
  private String title = "";
  private boolean colorEach = false;

  public Series(Chart chart) {
    this.chart = chart;
    if (chart != null) {
      chart.addSeries(this);
    }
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

  public boolean getShowInLegend() {
    return showInLegend;
  }

  public void setShowInLegend(boolean showInLegend) {
    this.showInLegend = showInLegend;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title == null ? "" : title;
  }

  public boolean getColorEach() {
    return colorEach;
  }

  public void setColorEach(boolean colorEach) {
    this.colorEach = colorEach;
  }

  public ValueList getXValues() {
    return xValues;
  }

  public ValueList getYValues() {
    return yValues;
  }

  public int getCount() {
    return yValues.getCount();
  }

  public String getLabel(int index) {
    return labels.get(index);
  }

  /** Adds a point; returns its index. */
  public int add(double x, double y, String text) {
    xValues.add(x);
    yValues.add(y);
    labels.add(text == null ? "" : text);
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
