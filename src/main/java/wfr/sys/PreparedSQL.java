/*
 * Turns SQL with named parameters into statement text with placeholders, plus parallel lists of
 * parameter names and values. create gets the names from WFRData.getParams, replaces them in the
 * text and gives values one null slot per name. The constructors then fill values from a ResultSet
 * row or from cached form data. Names that match COMPONENT_PATTERN or start with either of two
 * prefixes are resolved as system constants through data.getSystem(). Other names are read as
 * columns or cached values.
 */
package wfr.sys;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;

public class PreparedSQL {
  private String SQL;
  /**
   * Index i of params always pairs with index i of values. values.set depends on create having
   * added one slot per name.
   */
  private List<String> params = new ArrayList<String>();
  public static final Pattern COMPONENT_PATTERN = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
  private List<Object> values = new ArrayList<Object>();
  private WFRData data;

  public List<Object> getValues() {
    return values;
  }

  public String toString() {
    return SQL;
  }

  public void setSQL(String sQL) {
    SQL = sQL;
  }

  public boolean hasWherePlaceHolder() {
    return SQL.indexOf(a.a("")) >= 0;
  }

  /**
   * With data null, only columns of rs are read and constants stay unresolved. With rs null,
   * column parameters keep their current value, which is null right after create. When data
   * reports no row in rs, they are set to null.
   */
  public void addValuesFromResultSet(ResultSet rs, HttpServletRequest req) throws Exception {
    for (int i = 0; i < params.size(); i++) {
      String s = params.get(i);
      if (data != null) {
        Matcher m = COMPONENT_PATTERN.matcher(s);
        if (m.find()) {
          values.set(i, data.getSystem().getSystemConstant(data.connection(), data.getHtmlInterface(), a.a("") + getComponentName(m), req));
        } else if (s.startsWith(a.a("")) || s.startsWith(a.a(""))) {
          s = s.replace(a.a(""), "");
          s = s.replace(a.a(""), "");
          // After the prefix is removed, underscores become colons to form the constant name
          // passed to getSystemConstant.
          s = s.replace('_', ':');
          values.set(i, data.getSystem().getSystemConstant(data.connection(), data.getHtmlInterface(), s, req));
        } else {
          if (rs != null)
            if (data.hasData(rs))
              values.set(i, rs.getObject(params.get(i)));
            else
              values.set(i, null);
        }
      } else {
        if (rs != null)
          values.set(i, rs.getObject(params.get(i)));
      }
    }
  }

  public PreparedSQL(String SQL) {
    create(SQL);
  }

  public String getMainTable() {
    return WFRData.getMainTable(SQL);
  }

  /**
   * Names are sorted and then reversed, so a longer name replaces before a shorter one it starts
   * with. For example, ID10 is handled before ID1, and ID1 does not eat part of ID10. Each name is
   * used as a regular expression in replaceAll.
   */
  public void create(String SQL) {
    List<String> paramNames = WFRData.getParams(SQL);
    List<Object> paramValues = new ArrayList<Object>();
    if (paramNames != null && paramNames.size() > 0) {
      for (int i = 0; i < paramNames.size(); i++) {
        paramValues.add(null);
      }
    }
    List<String> tempList = new ArrayList<String>(paramNames);
    Collections.sort(tempList);
    Collections.reverse(tempList);
    for (int i = 0; i < tempList.size(); i++) {
      SQL = SQL.replaceAll("" + tempList.get(i), a.a(""));
    }
    params.addAll(paramNames);
    values.addAll(paramValues);
    this.SQL = SQL;
  }

  public boolean hasOrderPlaceHolder() {
    return SQL.indexOf(a.a("")) >= 0;
  }

  /**
   * Each constructor runs create before filling values, because the value slots must exist first.
   */
  public PreparedSQL(String SQL, WFRData data, HttpServletRequest req) throws Exception {
    this.data = data;
    create(SQL);
    addValuesFromResultSet(null, req);
  }

  public PreparedSQL(String SQL, WFRData data, WFRForm form, HttpServletRequest req) throws Exception {
    this.data = data;
    create(SQL);
    addValuesFromCache(data, form, req);
  }

  /**
   * With neither a row nor a request, only constant parameters get values here.
   */
  public PreparedSQL(String SQL, WFRData data) throws Exception {
    this.data = data;
    create(SQL);
    addValuesFromResultSet(null, null);
  }

  /**
   * Uses the data argument, not the field, so data must be non-null even if the field is null.
   * Non-constant names are read through getCachedValue for the given form.
   */
  public void addValuesFromCache(WFRData data, WFRForm form, HttpServletRequest req) throws Exception {
    for (int i = 0; i < params.size(); i++) {
      String s = params.get(i);
      Matcher m = COMPONENT_PATTERN.matcher(s);
      if (m.find()) {
        values.set(i, data.getSystem().getSystemConstant(data.connection(), data.getHtmlInterface(), a.a("") + getComponentName(m), req));
      } else if (s.startsWith(a.a("")) || s.startsWith(a.a(""))) {
        s = s.replace(a.a(""), "");
        s = s.replace(a.a(""), "");
        s = s.replace('_', ':');
        values.set(i, data.getSystem().getSystemConstant(data.connection(), data.getHtmlInterface(), s, req));
      } else values.set(i, data.getCachedValue(form, params.get(i)));
    }
  }

  /**
   * The pattern has four alternative groups, and the first non-null one is the name. It returns
   * null only if all four are null.
   */
  private String getComponentName(Matcher m) {
    String s = null;
    if ((s = m.group(1)) == null) {
      if ((s = m.group(2)) == null) {
        if ((s = m.group(3)) == null) {
          s = m.group(4);
        }
      }
    }
    return s;
  }

  public String getSQL() {
    return SQL;
  }

  public PreparedSQL(String SQL, WFRData data, ResultSet rs, HttpServletRequest req) throws Exception {
    this.data = data;
    create(SQL);
    addValuesFromResultSet(rs, req);
  }
}
