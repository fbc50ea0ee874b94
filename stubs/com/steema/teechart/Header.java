/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart;

/** The chart's title. */
public class Header {

  private boolean visible = true;
  private String text = "";

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
  }
}
