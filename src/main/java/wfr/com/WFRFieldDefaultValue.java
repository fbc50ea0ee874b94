/*
 * Serializable holder pairing a field name with a default value; both start null and have plain
 * accessors.
 */
package wfr.com;

import java.io.Serializable;

public class WFRFieldDefaultValue implements Serializable {

  private String fieldName;
  private static final long serialVersionUID = -7307930508243479967L;
  /**
   * Typed as Object so a value of any type, or null, can be stored.
   */
  private Object fieldValue;

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public Object getFieldValue() {
    return fieldValue;
  }

  public void setFieldValue(Object fieldValue) {
    this.fieldValue = fieldValue;
  }

  public String getFieldName() {
    return fieldName;
  }
}
