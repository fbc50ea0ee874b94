/*
 * Tests WFRDataType. It picks integer, double or boolean from a java.sql.Types code together with
 * scale and precision. extractMask and extractStringMask turn masked text back into values, and
 * getFormatMask chooses between the two masks. updateObjectResultSet and updateResultSet write
 * values into a rowset column according to their Java type.
 */
package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import wfr.com.WFRDataType;

public class WFRDataTypeTest {

  /**
   * The scale and precision go to setSQLType in that order; the other constructor and setSQLType
   * arguments stay fixed for every case.
   */
  private static WFRDataType type(int sqlType, int scale, int precision) throws Exception {
    WFRDataType t = new WFRDataType(1, "T", "", "", null);
    t.setSQLType(sqlType, scale, precision, 10, null);
    return t;
  }

  @Test
  public void columnTypeDecidesTheKindOfNumber() throws Exception {
    assertTrue(type(Types.INTEGER, 0, 0).isInteger());
    // NUMERIC with scale 0 is an integer only when it has a precision: 10 gives an integer, while
    // 0 gives a double with 9 decimals.
    assertTrue(type(Types.NUMERIC, 0, 10).isInteger());
    WFRDataType real = type(Types.NUMERIC, 0, 0);
    assertTrue(real.isDouble());
    assertEquals(9, real.getDecimalSize());
    WFRDataType dec = type(Types.DECIMAL, 2, 10);
    assertTrue(dec.isDouble());
    assertEquals(2, dec.getDecimalSize());
    assertEquals(WFRDataType.MASK_NUMBER, dec.getMaskType());
    // BIT counts as boolean and is not reported as numeric.
    WFRDataType bit = type(Types.BIT, 0, 0);
    assertTrue(bit.isBoolean());
    assertFalse(bit.isNumeric());
    assertFalse(type(Types.VARCHAR, 0, 20).isNumeric());
  }

  @Test
  public void masksGiveBackTheTypedValue() throws Exception {
    assertEquals(1234L, type(Types.INTEGER, 0, 0).extractMask("#,##0", "1,234"));
    // compareTo ignores the scale, so 1234.5 matches whatever scale the parsed BigDecimal carries.
    assertEquals(0, new BigDecimal("1234.5").compareTo((BigDecimal) type(Types.DECIMAL, 2, 10).extractMask("#,##0.00", "1,234.50")));
    // a mask with '\' is no number mask: the text comes back
    assertEquals("12-34", type(Types.INTEGER, 0, 0).extractMask("99\\-99", "12-34"));
    // extractStringMask drops the mask's literals, so "(12) 3456" under "(99) 9999" leaves the six
    // digits.
    assertEquals("123456", new WFRDataType(1, "T", "", "", null).extractStringMask("(99) 9999", "(12) 3456"));
    // the grid mask stands in for a missing format mask
    assertEquals("#,##0", new WFRDataType(1, "T", "#,##0", "", null).getFormatMask());
    assertEquals("0.00", new WFRDataType(1, "T", "#,##0", "0.00", null).getFormatMask());
  }

  @Test
  public void valuesGoToTheRecordByTheirJavaType() throws Exception {
    CachedRowSet rs = Rows.of("S", Types.VARCHAR, "old", "N", Types.BIGINT, 1L, "D", Types.DATE, null,
        "B", Types.BOOLEAN, false, "X", Types.DECIMAL, null, "A", Types.JAVA_OBJECT, null);
    // A holds an AutoincValue before the writes, so the test can check that writing "x" to it
    // leaves it in place.
    rs.updateObject("A", new Criteria().new AutoincValue("A", rs));
    WFRDataType t = new WFRDataType(1, "T", "", "", null);
    // The asserts below check each write: an empty string is stored as null, Data with 5L gives
    // the Long 5, and java.util.Date becomes java.sql.Date. The BigDecimal also keeps 2.50 with
    // its scale, since BigDecimal.equals compares scale.
    t.updateObjectResultSet("S", "", rs);
    t.updateObjectResultSet("N", new Data(5L, Types.BIGINT), rs);
    t.updateObjectResultSet("D", new java.util.Date(0), rs);
    t.updateObjectResultSet("B", Boolean.TRUE, rs);
    t.updateObjectResultSet("X", new BigDecimal("2.50"), rs);
    t.updateObjectResultSet("A", "x", rs);
    assertNull(rs.getObject("S"));
    assertEquals(5L, rs.getObject("N"));
    assertEquals(java.sql.Date.class, rs.getObject("D").getClass());
    assertEquals(Boolean.TRUE, rs.getObject("B"));
    assertEquals(new BigDecimal("2.50"), rs.getObject("X"));
    assertTrue(rs.getObject("A") instanceof Criteria.AutoincValue);
    // updateResultSet with an empty string also clears N to null.
    t.updateResultSet("N", "", rs);
    assertNull(rs.getObject("N"));
  }
}
