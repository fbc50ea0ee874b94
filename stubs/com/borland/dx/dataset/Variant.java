/*
 * STAND-IN for com.borland.dx.dataset.Variant (Borland DataExpress, dx.jar),
 * which no package registry serves. Only the members the wfr.* sources use:
 * a value holder tagged with its data type. Type codes follow DataExpress
 * (the callers use the numbers directly, e.g. 16 = STRING, 15 = TIMESTAMP).
 */
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class Variant implements Cloneable, java.io.Serializable {

  private static final long serialVersionUID = 1L;

  public static final int UNASSIGNED_NULL = 0;
  public static final int ASSIGNED_NULL = 1;
  public static final int BYTE = 2;
  public static final int SHORT = 3;
  public static final int INT = 4;
  public static final int LONG = 5;
  public static final int FLOAT = 6;
  public static final int DOUBLE = 7;
  public static final int BIGDECIMAL = 10;
  public static final int BOOLEAN = 11;
  public static final int INPUTSTREAM = 12;
  public static final int DATE = 13;
  public static final int TIME = 14;
  public static final int TIMESTAMP = 15;
  public static final int STRING = 16;
  public static final int OBJECT = 17;

  private int type = UNASSIGNED_NULL;
  private Object value;

  public Variant() {
  }

  public Variant(int type) {
    setAssignedNull();
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public boolean isNull() {
    return value == null;
  }

  public void setAssignedNull() {
    type = ASSIGNED_NULL;
    value = null;
  }

  private void set(int type, Object value) {
    this.type = value == null ? ASSIGNED_NULL : type;
    this.value = value;
  }

  public void setString(String s) {
    set(STRING, s);
  }

  public void setInt(int i) {
    set(INT, Integer.valueOf(i));
  }

  public void setLong(long l) {
    set(LONG, Long.valueOf(l));
  }

  public void setDouble(double d) {
    set(DOUBLE, Double.valueOf(d));
  }

  public void setBigDecimal(BigDecimal b) {
    set(BIGDECIMAL, b);
  }

  public void setDate(Date d) {
    set(DATE, d);
  }

  public void setDate(long millis) {
    set(DATE, new Date(millis));
  }

  public void setTime(Time t) {
    set(TIME, t);
  }

  public void setTime(long millis) {
    set(TIME, new Time(millis));
  }

  public void setTimestamp(Timestamp t) {
    set(TIMESTAMP, t);
  }

  public void setTimestamp(long millis) {
    set(TIMESTAMP, new Timestamp(millis));
  }

  public void setObject(Object o) {
    set(OBJECT, o);
  }

  /** The value as the Java object of its type (null for a null variant). */
  public Object getAsObject() {
    return value;
  }

  public String getString() {
    return value == null ? null : value.toString();
  }

  public BigDecimal getAsBigDecimal() {
    if (value == null)
      return null;
    if (value instanceof BigDecimal)
      return (BigDecimal) value;
    if (value instanceof Double || value instanceof Float)
      return BigDecimal.valueOf(((Number) value).doubleValue());
    if (value instanceof Number)
      return BigDecimal.valueOf(((Number) value).longValue());
    if (value instanceof java.util.Date)
      return BigDecimal.valueOf(((java.util.Date) value).getTime());
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
    return new BigDecimal(value.toString().trim());
  }

  public long getAsLong() {
    if (value == null)
      return 0L;
    if (value instanceof Number)
      return ((Number) value).longValue();
    if (value instanceof java.util.Date)
      return ((java.util.Date) value).getTime();
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? 1L : 0L;
    return new BigDecimal(value.toString().trim()).longValue();
  }

  public Object clone() {
    Variant v = new Variant();
    v.type = type;
    v.value = value;
    return v;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Variant))
      return false;
    Variant v = (Variant) o;
    return value == null ? v.value == null : value.equals(v.value);
  }

  public int hashCode() {
    return value == null ? 0 : value.hashCode();
  }

  public String toString() {
    return value == null ? "" : value.toString();
  }
}
