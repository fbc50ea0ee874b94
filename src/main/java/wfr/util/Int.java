package wfr.util;

import java.io.Serializable;

/**
 * Inteiro mutável, usado como parâmetro de saída (ex.: código de log da exclusão).
 */
public class Int implements Serializable {
  private static final long serialVersionUID = 1L;
  private int value;

  public Int() {
  }

  public Int(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
