/*
 * Checks how WFRLoader refuses system codes and rebuilds its list when no connection file exists.
 * It also checks that createWFREFile returns null for content it cannot parse. Refusals come as
 * SystemNotFoundException, so assertRefused compares only their label.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.sys.WFRLoader;
import wfr.util.Functions;

/**
 * WFRLoader.getWFR / systemsList / reloadAll / hotDeploy. No web folder is set here, so the
 * systems folder holds no connection file: every code is refused before WFREFile.
 */
public class WFRLoaderTest {

  private static void assertRefused(String code, ExceptionMessage expected) throws Exception {
    try {
      WFRLoader.getWFR(code);
      fail("loaded " + code);
    } catch (SystemNotFoundException e) {
      assertEquals(expected, e.getLabelMessage());
    }
  }

  @Test
  public void refusesCodesWithoutConnectionFile() throws Exception {
    // With nothing to load, the list starts empty.
    assertEquals(0, WFRLoader.systemsList().size());
    // Null and empty codes get their own label, distinct from that of an unknown code.
    assertRefused(null, ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE);
    assertRefused("", ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE);
    assertRefused("ABC", ExceptionMessage.ERROR_SYSTEM_NOT_FOUND);
    // Reloading nothing yields an empty report string.
    assertEquals("", WFRLoader.reloadAll());
    assertFalse(WFRLoader.hotDeploy()); // list dropped: nothing to compare
    assertRefused("ABC", ExceptionMessage.ERROR_SYSTEM_NOT_FOUND); // list rebuilt
    // getSystem answers null for an unknown code instead of throwing.
    assertNull(WFRLoader.getSystem("ABC"));
  }

  @Test
  public void unreadableConnectionFileGivesNoWFREFile() throws Exception {
    File f = File.createTempFile("sys", ".wfre");
    try {
      // The content comes from a text that is not XML, so createWFREFile must return null rather
      // than throw.
      Files.write(f.toPath(), Functions.fileDescrypt("not xml".getBytes("UTF-8")));
      assertNull(WFRLoader.createWFREFile(f));
    } finally {
      // The temp file is deleted even when the assertion fails.
      f.delete();
    }
  }
}
