/*
 * Checks the scriptlet's masking helpers, and its query helpers against a local PostgreSQL
 * database. fill makes a scriptlet whose every parameter lookup returns one connection, so
 * getString and getBinaryStream run their SQL on that connection.
 */
package wfr.com.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.util.Calendar;

import org.junit.Test;

public class ScriptletReportScripletTest {

  private final ScriptletReportScriplet scriptlet = new ScriptletReportScriplet();

  @Test
  public void masksFormatValues() {
    // Grouping comma and two decimals: 1234.5 becomes "1,234.50".
    assertEquals("1,234.50", scriptlet.getDoubleMasked(1234.5, "#,##0.00"));
    // An empty mask leaves the string as it is.
    assertEquals("abc", scriptlet.getStringMasked("abc", ""));
    Calendar c = Calendar.getInstance();
    // clear zeroes the time fields, so the date holds no time of day.
    c.clear();
    c.set(2024, Calendar.MARCH, 5);
    assertEquals("05/03/2024", scriptlet.getDateMasked(new Date(c.getTimeInMillis()), "dd/MM/yyyy"));
  }

  /** The scriptlet of one fill, reading the fill's connection parameter. */
  private static ScriptletReportScriplet fill(final Connection con) {
    return new ScriptletReportScriplet() {
      @Override
      public Object getParameterValue(String name) {
        // Any parameter name, including the one the query helpers read for their connection,
        // yields con.
        return con;
      }
    };
  }

  @Test
  public void aSecondFillRunsTheQueryAgainOnItsOwnConnection() throws Exception {
    // pg_backend_pid differs per server session, so equal results would mean the second fill
    // reused the first connection.
    String sql = "select pg_backend_pid() as pid";
    String first;
    try (Connection c1 = DriverManager.getConnection("jdbc:postgresql://localhost:5432/wfr", "wfr", "wfr")) {
      first = fill(c1).getString(sql, "pid");
    }
    try (Connection c2 = DriverManager.getConnection("jdbc:postgresql://localhost:5432/wfr", "wfr", "wfr")) {
      ScriptletReportScriplet second = fill(c2);
      assertNotEquals(first, second.getString(sql, "pid"));
      // The binary stream of the same query is expected to carry the bytes of the same text.
      assertEquals(second.getString(sql, "pid"), new String(second.getBinaryStream(sql, "pid").readAllBytes()));
      // A null column gives a null stream, not an empty one.
      assertNull(second.getBinaryStream("select null::bytea as b", "b"));
    }
  }
}
