/*
 * Checks that building a WFRXMLForm from a path with no file behind it fails with
 * FileNotFoundException instead of yielding a form.
 */
package wfr.com;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;

public class WFRXMLFormTest {

  @Test
  public void missingFormFileIsReported() throws Exception {
    // A fixed name in the temp folder; the test assumes no such file exists there.
    File missing = new File(System.getProperty("java.io.tmpdir"), "no-such-form.xml");
    try {
      new WFRXMLForm(new WFRSystemTest.TestSystem("ABC", ""), null, missing.getPath());
      fail("form built from a missing file");
    } catch (FileNotFoundException e) {
    }
  }
}
