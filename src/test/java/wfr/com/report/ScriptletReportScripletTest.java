package wfr.com.report;

import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.util.Calendar;

import org.junit.Test;

public class ScriptletReportScripletTest {

  private final ScriptletReportScriplet scriptlet = new ScriptletReportScriplet();

  @Test
  public void masksFormatValues() {
    assertEquals("1,234.50", scriptlet.getDoubleMasked(1234.5, "#,##0.00"));
    assertEquals("abc", scriptlet.getStringMasked("abc", ""));
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(2024, Calendar.MARCH, 5);
    assertEquals("05/03/2024", scriptlet.getDateMasked(new Date(c.getTimeInMillis()), "dd/MM/yyyy"));
  }
}
