/*
 * Tests the cap on failed administrator logons in HTMLAdminInterface. Six wrong passwords are each
 * refused as invalid, and the seventh attempt is refused as over the limit. Three empty attempts
 * followed by three wrong ones reach the limit just as six wrong ones do, so empty attempts count
 * towards the same limit.
 */
package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRUserNotLogged;

public class HTMLAdminInterfaceTest {

  /**
   * Runs one logon with output thrown away and returns the label of the WFRUserNotLogged it must
   * raise; a logon that goes through fails the test.
   */
  private static ExceptionMessage logon(HTMLAdminInterface ai, String user, String password) throws Exception {
    try {
      ai.logon(new PrintWriter(new StringWriter()), user, password, null, null);
      fail("logged on as " + user);
      return null;
    } catch (WFRUserNotLogged e) {
      return e.getLabelMessage();
    }
  }

  /** No administrator is configured here, so every filled-in logon is a wrong one. */
  @Test
  public void wrongLogonsCountTowardsTheLimit() throws Exception {
    HTMLAdminInterface ai = new HTMLAdminInterface(null);
    for (int i = 0; i < 6; i++) {
      assertEquals(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, logon(ai, "admin", "wrong" + i));
    }
    assertEquals(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, logon(ai, "admin", "wrong"));

    // an empty attempt between wrong ones does not start the count again
    HTMLAdminInterface b = new HTMLAdminInterface(null);
    for (int i = 0; i < 3; i++) {
      // The results of the empty attempts are not checked, only their effect on the later count.
      logon(b, "", "");
    }
    for (int i = 0; i < 3; i++) {
      assertEquals(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, logon(b, "admin", "wrong"));
    }
    assertEquals(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, logon(b, "admin", "wrong"));
  }
}
