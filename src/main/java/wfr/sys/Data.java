/*
 * Pairs a value with an integer type code, and toString returns null for a null value. getObject
 * unwraps a Data to its value and returns any other object, null included, unchanged.
 */
package wfr.sys;

public class Data {
  private Object value;
  private int type;

  public String toString() {
    if (value != null)
      return value.toString();
    return null;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public static final Object getObject(Object o) {
    if (o instanceof Data) {
      return ((Data) o).getValue();
    }
    return o;
  }

  public Data(Object value, int type) {
    this.value = value;
    this.type = type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
