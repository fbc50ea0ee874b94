/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart;

/** 3D aspect of a chart. */
public class Aspect {

  public void setView3D(boolean view3D) {
  }

  public void setPerspective(int perspective) {
  }

  public void setOrthogonal(boolean orthogonal) {
  }

  public void setOrthoAngle(int orthoAngle) {
  }

  public void setRotation(int rotation) {
  }

  public void setChart3DPercent(int chart3DPercent) {
  }

  public void setElevation(int elevation) {
  }

  public void setSmoothingMode(boolean smoothingMode) {
  }
}
