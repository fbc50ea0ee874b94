/*
 * Checks that WFRSerial.setChaveSerial rejects malformed keys with WFRSystemExpired, each case
 * with its own label message.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRSystemExpired;

public class WFRSerialTest {

  private void assertRefused(String key, ExceptionMessage expected) throws Exception {
    try {
      new WFRSerial().setChaveSerial(key);
      fail("accepted " + key);
    } catch (WFRSystemExpired e) {
      assertEquals(expected, e.getLabelMessage());
    }
  }

  @Test
  public void refusesMalformedKeys() throws Exception {
    // An empty key counts as no serial number at all.
    assertRefused("", ExceptionMessage.ERROR_SERIAL_NUMBER_NOT_FOUND);
    assertRefused("ABC", ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);
    // Twenty-five letters draw a different refusal than three, so the label tells which check
    // stopped the key.
    assertRefused("abcdefghijklmnopqrstuvwxy", ExceptionMessage.ERROR_SERIAL_NUMBER_FAILED);
  }
}
