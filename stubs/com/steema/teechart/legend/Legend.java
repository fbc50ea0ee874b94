/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.legend;

import com.steema.teechart.drawing.Color;

/** The chart's legend. */
public class Legend {

  private boolean visible = true;
  private Color color = Color.WHITE;

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setAlignment(LegendAlignment alignment) {
  }

  public void setLegendStyle(LegendStyle legendStyle) {
  }

  public void setTextStyle(LegendTextStyle textStyle) {
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }
}
