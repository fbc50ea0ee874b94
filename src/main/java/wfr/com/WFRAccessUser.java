/*
 * Holds one user's identity (code, login, name), group list and access-expiry rule, and decides
 * whether that user may still log in or work. The expiry checks add `days` to the stored reference
 * date and throw once that deadline is earlier than the current time. Type 'E' makes access expire
 * and type 'T' forces a password change, while root managers skip both checks. `manyGroups` is
 * recomputed by `addGroup` and reset by `setGroup`. A static block builds two built-in users that
 * share the default group.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;

public class WFRAccessUser implements Serializable
{

  private int code;
  private boolean internal;
  /**
   * Number of days added to `date` to get the expiry deadline.
   */
  private int days;
  public static final WFRAccessUser DEFAULT_USER;
  private boolean manager;
  private static final long serialVersionUID = -3881180274206593751L;
  private String login;
  /**
   * Reference date that the expiry period counts from; `create` and `setExpirationDate` fall back
   * to the current time when given null.
   */
  private Date date;
  /**
   * Keys are aliases of the systems this user manages; only key presence is read, and stored
   * values are always "".
   */
  private HashMap<String, String> sysManager;
  /**
   * Expiry rule: 'E' expires access, 'T' requires a password change, and any other value, such as
   * 'N', skips the period check.
   */
  private char type;
  public static final WFRAccessUser ANONYMOUS_USER;
  private String name;
  private boolean manyGroups;
  private ArrayList<WFRAccessGroup> group = new ArrayList<>();

  // 'E': access expires after the period; 'T': password must be changed after the period
  public void checkAccess(boolean isLoggingIn)
    throws WFRUserNotLogged, WFRAccessDenied, WFRMustChangePassword
  {
    // Root managers pass every check regardless of type or dates.
    if (!manager) {
      if (type == 'E') {
        Calendar ep = Calendar.getInstance();
        ep.setTime(date);
        ep.add(Calendar.DATE, days);
        Calendar cp = Calendar.getInstance();
        // A reference date ten days ago with days = 7 gives a deadline three days past, so
        // compareTo is negative and the check fails; an equal instant does not count as expired.
        if (ep.compareTo(cp) < 0) {
          // The same expiry becomes a login failure during logon and an access denial inside an
          // existing session.
          if (isLoggingIn)
            throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
          else
            throw new WFRAccessDenied(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
        }
      }
      else if (type == 'T') {
        Calendar ep = Calendar.getInstance();
        ep.setTime(date);
        ep.add(Calendar.DATE, days);
        Calendar cp = Calendar.getInstance();
        if (ep.compareTo(cp) < 0) {
          // During logon the user is sent to change the password; otherwise the request is refused
          // outright.
          if (isLoggingIn)
            throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
          else
            throw new WFRAccessDenied(ExceptionMessage.ERROR_CHANGE_PASSWORD);
        }
      }
    }
  }

  public boolean isInternal()
  {
    return internal;
  }

  /**
   * Same rule as the 'E' branch of checkAccess with isLoggingIn true; a 'T' user passes here.
   */
  public void checkAccessPeriodExpiredAtLogon()
    throws WFRUserNotLogged
  {
    if (!manager)
      if (type == 'E') {
        Calendar ep = Calendar.getInstance();
        ep.setTime(date);
        ep.add(Calendar.DATE, days);
        Calendar cp = Calendar.getInstance();
        if (ep.compareTo(cp) < 0)
          throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
      }
  }

  public boolean moreThanOneGroup()
  {
    return manyGroups;
  }

  /**
   * Starts as an internal, non-manager user with no groups before create fills identity and expiry
   * data.
   */
  public WFRAccessUser(int _code, String _login, String _name, char t, int _days, java.sql.Date _expDate)
  {
    sysManager = new HashMap();
    manager = false;
    manyGroups = false;
    internal = true;
    create(_code, _login, _name, t, _days, _expDate);
  }

  public void setExpirationDays(int d)
  {
    // -1 selects the default period of 30 days; other negative values are stored unchanged.
    if (d == -1)
      d = 30;
    days = d;
  }

  public int getCode()
  {
    return code;
  }

  public void addGroup(WFRAccessGroup value)
  {
    group.add(value);
    manyGroups = group.size() > 1;
  }

  /**
   * Can be called again to reset identity and expiry, but it leaves groups, manager flags and
   * `internal` untouched.
   */
  public void create(int code, String login, String name, char type, int days, java.sql.Date expDate)
  {
    this.login = login;
    this.name = name;
    this.code = code;
    this.type = type;
    this.days = days;
    if (expDate == null)
      date = new Date();
    else
      date = new Date(expDate.getTime());
  }

  public String getLogin()
  {
    return login;
  }

  public void refresh(DBConnection con)
    throws Exception
  {
  }

  public WFRAccessGroup getGroup()
  {
    // Returns the first group added, or null when none has been added.
    return group == null || group.size() <= 0 ? null : group.get(0);
  }

  public char getLoginType()
  {
    return type;
  }

  public void setInternal(boolean value)
  {
    internal = value;
  }

  public List<WFRAccessGroup> getGroups()
  {
    // Returns the live list, so a caller's additions here do not update `manyGroups`.
    return group;
  }

  public void setExpirationType(char t)
  {
    type = t;
  }

  public void setRootManager(boolean value)
  {
    manager = value;
  }

  public void checkMustChangePasswordAtLogon()
    throws WFRMustChangePassword
  {
    if (!manager)
      if (type == 'T') {
        Calendar ep = Calendar.getInstance();
        ep.setTime(date);
        ep.add(Calendar.DATE, days);
        Calendar cp = Calendar.getInstance();
        if (ep.compareTo(cp) < 0)
          throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
      }
  }

  public void setExpirationDate(java.sql.Date ud)
  {
    date = ud == null ? new Date() : new Date(ud.getTime());
  }

  public String getName()
  {
    return name;
  }

  public boolean isManagerOf(String systemAlias)
  {
    // A root manager counts as manager of every system alias.
    return manager || sysManager.containsKey(systemAlias);
  }

  public boolean isRootManager()
  {
    return manager;
  }

  public void setGroup(WFRAccessGroup value)
  {
    manyGroups = false;
    // Replaces any earlier groups with a list holding just this one.
    group = new ArrayList(1);
    group.add(value);
  }

  public void setManagerOf(String systemAlias)
  {
    sysManager.put(systemAlias, "");
  }

  static 
  {
    // Built-in users use code -1, type 'N' (no expiry check) and days 0, and each gets the default
    // group.
    DEFAULT_USER = new WFRAccessUser(-1, a.a(""), a.a(""), 'N', 0, null);
    DEFAULT_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
    ANONYMOUS_USER = new WFRAccessUser(-1, a.a(""), a.a(""), 'N', 0, null);
    ANONYMOUS_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
  }
}
