/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.styles;

import java.util.Arrays;

/** A growable list of double values. */
public class ValueList {

  private final String name;
  private double[] values = new double[16];
  private int count = 0;

  public ValueList(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public int getCount() {
    return count;
  }

  public void add(double value) {
    ensure(count + 1);
    values[count++] = value;
  }

  public double getValue(int index) {
    if (index < 0 || index >= count) {
      throw new IndexOutOfBoundsException("index " + index + ", count " + count);
    }
    return values[index];
  }

  /** Sets the value at index; the list grows (with zeros) when index is past its end. */
  public void setValue(int index, double value) {
    if (index < 0) {
      throw new IndexOutOfBoundsException("index " + index);
    }
    if (index >= count) {
      ensure(index + 1);
      count = index + 1;
    }
    values[index] = value;
  }

  private void ensure(int size) {
    if (size > values.length) {
      values = Arrays.copyOf(values, Math.max(size, values.length * 2));
    }
  }
}
