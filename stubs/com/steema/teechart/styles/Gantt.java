/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.ChartPen;

/** Gantt series: tasks with a start, an end, a row (y) and a next task. */
public class Gantt extends Series {

  private final ValueList nextTasks = new ValueList("NextTask");
  private final ChartPen linePen = new ChartPen();
  private final ChartPen connectingPen = new ChartPen();

  public Gantt(Chart chart) {
    super(chart);
    connectingPen.setVisible(false);
  }

  /** Adds a task from start to end on row y; returns its index. Next task: none (-1). */
  public int add(DateTime start, DateTime end, double y, String text) {
    nextTasks.add(-1);
    return add(start.toDouble(), y, text);
  }

  /** Index of the task each task leads to (-1 for none). */
  public ValueList getNextTasks() {
    return nextTasks;
  }

  public ChartPen getLinePen() {
    return linePen;
  }

  /** Pen of the lines joining a task to its next task. */
  public ChartPen getConnectingPen() {
    return connectingPen;
  }
}
