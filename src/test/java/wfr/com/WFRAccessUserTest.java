/*
 * Checks, without a database, how a WFRAccessUser built with an access type, a day count and a
 * date reacts at logon and on later access checks. Each case either expects an exception that
 * carries a given label message or expects the call to return quietly.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Date;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;

/** The access-period rules WFRSystem.logon applies to a user once the password has matched. */
public class WFRAccessUserTest {

  /**
   * Forty days before now: past a 30-day period but inside a 60-day one, so one date serves both
   * outcomes. The 40L keeps the product in long, because 3,456,000,000 ms would overflow int.
   */
  private static final Date LONG_AGO = new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);

  @Test
  public void logonRefusedWhenAccessPeriodExpired() throws Exception {
    // Type 'E', 30 days, date 40 days back: expected to be refused both at logon and on the later
    // check.
    WFRAccessUser expired = new WFRAccessUser(7, "ana", "Ana", 'E', 30, LONG_AGO);
    try {
      expired.checkAccessPeriodExpiredAtLogon();
      fail("expired user logged on");
    } catch (WFRUserNotLogged e) {
      assertEquals(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED, e.getLabelMessage());
    }
    try {
      // The later check refuses with WFRAccessDenied instead of WFRUserNotLogged, with the same
      // label.
      expired.checkAccess(false);
      fail("expired user kept access");
    } catch (WFRAccessDenied e) {
      assertEquals(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED, e.getLabelMessage());
    }
    // still inside the period, or a manager: let in
    new WFRAccessUser(7, "ana", "Ana", 'E', 60, LONG_AGO).checkAccessPeriodExpiredAtLogon();
    // As root manager the same expired user passes both checks.
    expired.setRootManager(true);
    expired.checkAccessPeriodExpiredAtLogon();
    expired.checkAccess(true);
  }

  @Test
  public void logonAsksForNewPasswordWhenPasswordPeriodOver() throws Exception {
    WFRAccessUser old = new WFRAccessUser(8, "bia", "Bia", 'T', 30, LONG_AGO);
    old.checkAccessPeriodExpiredAtLogon(); // 'T' does not lock the user out
    try {
      // For type 'T' the run-out period shows up as a demand for a new password instead.
      old.checkAccess(true);
      fail("old password accepted");
    } catch (WFRMustChangePassword e) {
      assertEquals(ExceptionMessage.ERROR_CHANGE_PASSWORD, e.getLabelMessage());
    }
    old.setExpirationDays(-1); // -1 means the default 30 days
    try {
      old.checkMustChangePasswordAtLogon();
      fail("old password accepted");
    } catch (WFRMustChangePassword e) {
      assertEquals(ExceptionMessage.ERROR_CHANGE_PASSWORD, e.getLabelMessage());
    }
    // With the date moved to now, the default 30 days have not run out, so the check returns.
    old.setExpirationDate(new Date(System.currentTimeMillis()));
    old.checkMustChangePasswordAtLogon();
  }
}
