/*
 * Tests that PreparedSQL gives one value per :name parameter outside quotes, taken from the record
 * when one is passed.
 */
package wfr.sys;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class PreparedSQLTest {

  @Test
  public void parameterTakesItsValueFromTheCurrentRecord() throws Exception {
    String sql = "select * from t where a = ':x' and b = :ID";
    // a colon inside quotes is text, not a parameter
    assertEquals(Arrays.asList((Object) 7), new PreparedSQL(sql, null, Rows.of("ID", Types.INTEGER, 7), null).getValues());
    // Without a record, the single ID parameter still gets a slot, holding null.
    assertEquals(Arrays.asList((Object) null), new PreparedSQL(sql).getValues());
  }
}
