/*
 * Checks that BinaryData keeps values per key, taken from a cached row set, a caller or a file,
 * and writes them back into the row set's columns, including after a rollback.
 */
package wfr.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryDataTest {
  /**
   * A new folder for each test, removed afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void keptBytesGoBackToTheRecord() throws Exception {
    // A one-row set built from name, SQL type and value triples.
    CachedRowSet rs = Rows.of("IMG", Types.VARBINARY, new byte[] { 1, 2 }, "PATH", Types.VARCHAR, "a.png");
    BinaryData b = new BinaryData();
    // a binary column keeps its bytes, a file column the file's name
    b.setBytesFromResultSet("img", rs, "IMG");
    b.setBytesFromResultSet("path", rs, "PATH");
    assertArrayEquals(new byte[] { 1, 2 }, b.getBytes("img"));
    assertEquals("a.png", b.getObject("path"));

    // Passing the row set replaces the kept bytes; updateResultSet then writes them into the
    // column.
    b.setBytes("img", new byte[] { 3 }, rs, "IMG");
    b.updateResultSet("img", rs, "IMG");
    assertArrayEquals(new byte[] { 3 }, rs.getBytes("IMG"));
    b.setBytes("path", "b.png", false);
    b.updateResultSet("path", rs, "PATH");
    assertEquals("b.png", rs.getString("PATH"));
    // rollBack drops the value kept for the key.
    b.rollBack("path");
    assertFalse(b.existsBytes("path"));
    b.updateResultSet("path", rs, "PATH");
    // With nothing kept, writing back sets the column to null.
    assertNull(rs.getObject("PATH"));

    File f = tmp.newFile("x.jpg");
    Files.write(f.toPath(), new byte[] { 9, 8 });
    // Given a File, the kept bytes are expected to be the file's contents.
    b.setBytes("file", f, true);
    assertArrayEquals(new byte[] { 9, 8 }, b.getBytes("file"));
  }
}
