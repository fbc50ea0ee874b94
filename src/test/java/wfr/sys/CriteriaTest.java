/*
 * Tests Criteria against a one-record rowset. parseValues fills each item from the column it names
 * on the current record. The two-argument parse keeps a name that matches no column as the value
 * itself, while the four-argument parse leaves that item null. Equality, ordering and Java
 * serialization all go by the name/value items.
 */
package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;

import org.junit.Test;

public class CriteriaTest {

  @Test
  public void linkTakesItsValuesFromTheCurrentRecord() throws Exception {
    // ID holds 7 and SEQ holds null, both as INTEGER columns.
    CachedRowSet rs = Rows.of("ID", Types.INTEGER, 7, "SEQ", Types.INTEGER, null);
    ((RowSetMetaDataImpl) rs.getMetaData()).setAutoIncrement(2, true);
    Criteria c = new Criteria();
    c.addItem("CUS_ID", "ID");
    c.addItem("CUS_SEQ", "SEQ");
    // NOCOL names no column, so the text "NOCOL" becomes the value; the null source below gives a
    // null value.
    c.addItem("CUS_NAME", "NOCOL");
    c.addItem("CUS_NONE", null);
    c.parseValues(rs);
    assertEquals(7, c.getItem("CUS_ID").value);
    // a new record's autoincrement key is fetched once the record is saved
    assertTrue(c.getItem("CUS_SEQ").value instanceof Criteria.AutoincValue);
    assertNull(((Criteria.AutoincValue) c.getItem("CUS_SEQ").value).getObject());
    assertEquals("NOCOL", c.getItem("CUS_NAME").value);
    assertNull(c.getItem("CUS_NONE").value);
    // hasValue looks across all item values: 7 sits in CUS_ID, 8 is nowhere, and null counts as
    // absent even though CUS_NONE holds null.
    assertTrue(c.hasValue(7));
    assertFalse(c.hasValue(8));
    assertFalse(c.hasValue(null));

    // the request-aware parse drops a value that names no column
    Criteria d = new Criteria();
    d.addItem("CUS_ID", "ID");
    d.addItem("CUS_NAME", "NOCOL");
    d.parseValues(rs, null, null, true);
    assertEquals(7, d.getItem("CUS_ID").value);
    assertNull(d.getItem("CUS_NAME").value);
  }

  @Test
  public void filtersCompareByTheirItems() {
    // HTMLForm re-runs the form query only when the filter differs from the kept one
    Criteria a = new Criteria();
    a.addItem("A", 5L);
    a.addItem("B", "x");
    // The same pairs in the other order still compare equal with compareTo 0, so the order of
    // addItem calls does not count.
    Criteria b = new Criteria();
    b.addItem("B", "x");
    b.addItem("A", 5L);
    Criteria c = new Criteria();
    c.addItem("A", 6L);
    c.addItem("B", "x");
    assertTrue(a.equals(b));
    assertEquals(0, a.compareTo(b));
    assertFalse(a.equals(c));
    // c differs from a only in A (6 against 5), and a sorts first.
    assertTrue(a.compareTo(c) < 0);
    assertEquals(2, a.size());
  }

  @Test
  public void filterKeptInASessionSurvivesSerialization() throws Exception {
    Criteria a = new Criteria();
    a.addItem("A", 5L);
    a.addItem("B", "x");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      // A round trip through standard Java serialization, as a session store would do; the Long 5
      // is still a Long afterwards.
      out.writeObject(a);
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      Criteria b = (Criteria) in.readObject();
      assertTrue(a.equals(b));
      assertEquals(5L, b.getItem("A").value);
    }
  }
}
