/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it keeps
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart;

/** 3D aspect of a chart. */
public class Aspect {

  private boolean view3D = true;
  private int perspective = 15;
  private boolean orthogonal = true;
  private int orthoAngle = 45;
  private int rotation = 345;
  private int chart3DPercent = 15;
  private int elevation = 345;
  private boolean smoothingMode = false;

  public boolean getView3D() {
    return view3D;
  }

  public void setView3D(boolean view3D) {
    this.view3D = view3D;
  }

  public int getPerspective() {
    return perspective;
  }

  public void setPerspective(int perspective) {
    this.perspective = perspective;
  }

  public boolean getOrthogonal() {
    return orthogonal;
  }

  public void setOrthogonal(boolean orthogonal) {
    this.orthogonal = orthogonal;
  }

  public int getOrthoAngle() {
    return orthoAngle;
  }

  public void setOrthoAngle(int orthoAngle) {
    this.orthoAngle = orthoAngle;
  }

  public int getRotation() {
    return rotation;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public int getChart3DPercent() {
    return chart3DPercent;
  }

  public void setChart3DPercent(int chart3DPercent) {
    this.chart3DPercent = chart3DPercent;
  }

  public int getElevation() {
    return elevation;
  }

  public void setElevation(int elevation) {
    this.elevation = elevation;
  }

  public boolean getSmoothingMode() {
    return smoothingMode;
  }

  public void setSmoothingMode(boolean smoothingMode) {
    this.smoothingMode = smoothingMode;
  }
}
