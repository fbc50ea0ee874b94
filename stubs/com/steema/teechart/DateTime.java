/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart;

import java.util.Date;

/** A point in time; as a chart value it counts days since 1899-12-30 (OLE date). */
public class DateTime extends Date {

  private static final long serialVersionUID = 1L;
  private static final long OLE_EPOCH_MILLIS = -2209161600000L; // 1899-12-30T00:00:00Z
  private static final double MILLIS_PER_DAY = 86400000d;

  public DateTime(long millis) {
    super(millis);
  }

  public DateTime(Date date) {
    super(date.getTime());
  }

  /** The date as a chart value: days (with fraction) since 1899-12-30. */
  public double toDouble() {
    return (getTime() - OLE_EPOCH_MILLIS) / MILLIS_PER_DAY;
  }

}
