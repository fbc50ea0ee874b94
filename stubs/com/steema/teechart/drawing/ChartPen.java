/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.drawing;

/** A pen: colour, width, dash style and visibility. */
public class ChartPen {

  private Color color = Color.BLACK;
  private int width = 1;
  private DashStyle style = DashStyle.SOLID;
  private boolean visible = true;
  private boolean usesVisible = false;

  public ChartPen() {
  }

  public ChartPen(Color color) {
    this.color = color;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setStyle(DashStyle style) {
    this.style = style;
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /** When true, assign() copies the visibility too. */
  public void setUsesVisible(boolean usesVisible) {
    this.usesVisible = usesVisible;
  }

  /** Copies colour, width and style (and visibility when usesVisible) from another pen. */
  public void assign(ChartPen other) {
    if (other == null) {
      return;
    }
    color = other.color;
    width = other.width;
    style = other.style;
    if (usesVisible) {
      visible = other.visible;
    }
  }
}
