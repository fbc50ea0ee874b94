/*
 * Holds a set of field-to-value conditions and a join mode of AND, OR or ignore-null. parseLink
 * splits a link string into items and types each value from its suffix (Long, Double, Boolean,
 * Date, Timestamp), otherwise leaving it a String. The parseValues methods then replace String
 * values with row columns from a ResultSet, or with component values taken from the HTTP request
 * when COMPONENT_PATTERN matches. toString serializes the items back to text, and compareTo and
 * equals compare those strings.
 */
package wfr.sys;

import java.io.Serializable;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.util.Functions;

public class Criteria implements Comparable<Criteria>, Serializable {
  /**
   * Under IGNORE_NULL, size and getKeys skip items whose value is null, and getJoinType still
   * renders the mode as AND.
   */
  public static final int JOIN_TYPE_IGNORE_NULL = 3;
  public static final int JOIN_TYPE_OR = 2;
  public static final Pattern COMPONENT_PATTERN = Pattern.compile(a.a(""));
  /**
   * Written only through setEmptyData and read only through isEmptyData. Every constructor starts
   * it as false.
   */
  private boolean emptyData;
  public static final int JOIN_TYPE_AND = 1;
  private HashMap<String, CriteriaItem> criteria = new HashMap<String, CriteriaItem>();
  /**
   * Shared instance with no items and the AND join.
   */
  public static final Criteria BLANK_CRITERIA = new Criteria();
  private static final long serialVersionUID = -6519269293656705280L;
  private int joinType = JOIN_TYPE_AND;

  public Criteria() {
    emptyData = false;
  }

  /**
   * For each key, the text after the last separator is used as the field name, and the first
   * component bound to that field supplies its first metadata. A String value that matches
   * COMPONENT_PATTERN gets the data type name spliced in. Any other String value is converted with
   * the data type's getUpdateObjectValue, and the item type is set to the data type code. Keys
   * without the separator and non-String values are left as they are.
   */
  public void updateFieldsType(WFRForm form) throws Exception {
    String dataType, fieldName;
    int ind;
    for (Iterator<String> it = getKeys(); it.hasNext();) {
      String key = it.next();
      if ((ind = key.lastIndexOf(a.a(""))) > -1) {
        fieldName = key.substring(ind + 1);
        List<WFRComponent> components;
        WFRComponent cmp;
        WFRMetaData md;
        if (!(components = form.getComponentsByField(fieldName)).isEmpty() && (cmp = components.get(0)) != null && cmp.getMetaDatas() != null && cmp.getMetaDatas().length > 0 && (md = cmp.getMetaDatas()[0]) != null && (dataType = md.getDataTypeAsString()).length() > 0) {
          CriteriaItem ct = getItem(key);
          if (ct.value != null && ct.value instanceof String) {
            if (Criteria.COMPONENT_PATTERN.matcher(ct.value.toString()).find()) {
              ct.value = ct.value.toString().replace(a.a(""), a.a("") + dataType + a.a(""));
            } else if (md.getDataField() != null && md.getDataField().getDataType() != null) {
              ct.value = md.getDataField().getDataType().getUpdateObjectValue(ct.value.toString());
            }
            if (md.getDataField() != null && md.getDataField().getDataType() != null)
              ct.type = md.getDataField().getDataType().getCode();
          }
        }
      }
    }
  }

  public void addItem(String fld, Object o, int type) {
    criteria.put(fld, new CriteriaItem(o, type));
  }

  /**
   * Builds a new list on each call, holding only keys whose item value is non-null. The
   * ignore-null paths use it.
   */
  private List<String> getKeyList() {
    List<String> keys = new ArrayList<String>();
    for (Iterator<?> it = criteria.keySet().iterator(); it.hasNext();) {
      Object e = it.next();
      if (!criteria.get(e).isNull()) {
        keys.add(e.toString());
      }
    }
    return keys;
  }

  /**
   * String values only. When the pattern matches and both wfrData and req exist, group 1 names a
   * component on the form found through a request parameter. If asParam is set or the request
   * carries that component's parameter, the value becomes that parameter, and empty becomes null.
   * Otherwise it becomes a marker text built from the component name and the form GUID. Without a
   * pattern match, the value is read as a column of rs.
   */
  public void parseValues(ResultSet rs, WFRData wfrData, HttpServletRequest req, boolean asParam) throws Exception {
    for (Iterator<String> it = criteria.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      CriteriaItem ct;
      if ((ct = getItem(key)).value != null && ct.value instanceof String) {
        try {
          String value = ct.value.toString();
          Matcher m;
          if ((m = COMPONENT_PATTERN.matcher(value)).find() && wfrData != null && req != null) {
            String cmpKey = m.group(1);
            WFRForm form;
            WFRComponent cmp;
            if ((form = wfrData.getSystem().getForm(req.getParameter(a.a("")), wfrData.connection())) != null && (cmp = form.getComponentByName(cmpKey)) != null) {
              if (asParam || req.getParameterMap().containsKey(a.a("") + cmp.getCode())) {
                ct.value = req.getParameter(a.a("") + cmp.getCode());
              } else ct.value = new StringBuilder(a.a("")).append(cmp.getName()).append(a.a("")).append(form.getGuid()).append(a.a("")).toString();
              if (ct.value != null && ct.value.toString().length() == 0)
                ct.value = null;
            }
          } else {
            ct.value = rs.getObject(value);
          }
          // A null value from an auto-increment column is wrapped so it can be read from the row
          // later. Any exception in this block leaves the value null.
          if (ct.value == null && rs.getMetaData().isAutoIncrement(rs.findColumn(value)))
            ct.value = new AutoincValue(value, rs);
        } catch (Exception e) {
          ct.value = null;
        }
      }
    }
  }

  public CriteriaItem getItem(String key) {
    return criteria.get(key);
  }

  /**
   * Under IGNORE_NULL, items with null values are not counted.
   */
  public int size() {
    if (joinType == JOIN_TYPE_IGNORE_NULL) return getKeyList().size();
    return criteria.size();
  }

  /**
   * The order follows the serialized text, which includes the join flag and the values in HashMap
   * key iteration order.
   */
  public int compareTo(Criteria other) {
    return toString().compareTo(other.toString());
  }

  /**
   * This overloads rather than overrides equals, so it is chosen only when the argument's static
   * type is Criteria. Object.equals and hashCode keep identity semantics.
   */
  public boolean equals(Criteria c) {
    return toString().equals(c.toString());
  }

  private boolean isTimestamp(Object o) {
    return o instanceof Timestamp;
  }

  /**
   * Items added this way get type code 15.
   */
  public void addItem(String fld, Object o) {
    criteria.put(fld, new CriteriaItem(o, 15));
  }

  public Iterator<String> getKeys() {
    if (joinType == JOIN_TYPE_IGNORE_NULL) return getKeyList().iterator();
    return criteria.keySet().iterator();
  }

  /**
   * The three prefixes are tested in order, and a match strips 4, 5 or 13 characters and sets
   * joinType. Without a prefix the text is returned whole and joinType keeps its value, AND for a
   * new instance.
   */
  private String extractJoinType(String s) {
    if (s.startsWith(a.a(""), 0)) {
      joinType = JOIN_TYPE_OR;
      return s.substring(4);
    } else if (s.startsWith(a.a(""), 0)) {
      joinType = JOIN_TYPE_AND;
      return s.substring(5);
    } else if (s.startsWith(a.a(""), 0)) {
      joinType = JOIN_TYPE_IGNORE_NULL;
      return s.substring(13);
    }
    return s;
  }

  /**
   * Semicolons become newlines, so both characters separate entries. Each entry splits into a
   * field and a value, and an entry with an empty field is skipped. Later entries with the same
   * field replace earlier ones.
   */
  private void parseLink(String link) throws Exception {
    link = extractJoinType(link);
    link = link.replace(';', '\n');
    List<String> l = Functions.stringToList(link, "\n");
    for (int i = 0; i < l.size(); i++) {
      String s = l.get(i);
      String fld = "", value = "";
      int ind;
      if ((ind = s.indexOf("")) != -1) {
        fld = s.substring(0, ind);
        value = s.substring(ind + 1);
      } else fld = s;
      if (fld.length() > 0) {
        Object o = value;
        // An empty value becomes null. A value with a type suffix has every occurrence of that
        // suffix removed and is then parsed, and parse errors such as a NumberFormatException
        // propagate to the caller. Any other value stays a String, which parseValues later
        // resolves.
        if (value.equals("")) {
          o = null;
        } else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          o = Long.valueOf(value);
        } else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          o = Double.valueOf(value);
        } else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          o = Boolean.valueOf(value);
        } else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          o = new Date(Functions.toDate(value).getTime());
        } else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          o = new Timestamp(Functions.toDate(value).getTime());
        }
        // Every item parsed from a link gets type code 5.
        criteria.put(fld, new CriteriaItem(o, 5));
      }
    }
  }

  private boolean isDate(Object o) {
    return o instanceof java.util.Date || o instanceof java.sql.Date;
  }

  /**
   * Ignore-null also joins with AND, because it excludes null items instead of changing the
   * operator.
   */
  public String getJoinType() {
    switch (joinType) {
    case JOIN_TYPE_AND:
      return "AND";
    case JOIN_TYPE_OR:
      return a.a("");
    case JOIN_TYPE_IGNORE_NULL:
      return "AND";
    }
    return "AND";
  }

  /**
   * Each metadata's real field name is keyed to the current row's value of its field column, with
   * type code 1.
   */
  public Criteria(List<WFRMetaData> l, ResultSet rs) throws Exception {
    emptyData = false;
    for (Iterator<WFRMetaData> it = l.iterator(); it.hasNext();) {
      WFRMetaData md = it.next();
      criteria.put(md.getRealField(), new CriteriaItem(rs.getObject(md.getField()), 1));
    }
  }

  public String getJoinTypeFlag() {
    switch (joinType) {
    case JOIN_TYPE_AND:
      return a.a("");
    case JOIN_TYPE_OR:
      return a.a("");
    case JOIN_TYPE_IGNORE_NULL:
      return a.a("");
    }
    return a.a("");
  }

  /**
   * parseLink must run first so that parseValues has String items to resolve.
   */
  public Criteria(String link, ResultSet rs, WFRData wfrData, HttpServletRequest req, boolean asParam) throws Exception {
    emptyData = false;
    parseLink(link);
    parseValues(rs, wfrData, req, asParam);
  }

  public void setEmptyData(boolean b) {
    this.emptyData = b;
  }

  public Criteria(String link) throws Exception {
    emptyData = false;
    parseLink(link);
  }

  public boolean isEmptyData() {
    return emptyData;
  }

  public Criteria(String link, ResultSet rs) throws Exception {
    emptyData = false;
    parseLink(link);
    parseValues(rs);
  }

  /**
   * Unlike the request-aware overload, a failed column read keeps the original String. A value
   * that is not a column name therefore survives as a literal.
   */
  public void parseValues(ResultSet rs) throws Exception {
    for (Iterator<String> it = criteria.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      CriteriaItem ct;
      if ((ct = getItem(key)).value != null && ct.value instanceof String) {
        String value = ct.value.toString();
        try {
          ct.value = rs.getObject(value);
          if (ct.value == null && rs.getMetaData().isAutoIncrement(rs.findColumn(value)))
            ct.value = new AutoincValue(value, rs);
        } catch (Exception e) {
          ct.value = value;
        }
      }
    }
  }

  /**
   * Null never matches. Values are compared with equals, so the types must match too: a Long item
   * does not equal an Integer argument.
   */
  public boolean hasValue(Object o) throws Exception {
    if (o == null)
      return false;
    for (Iterator<String> it = criteria.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      CriteriaItem ct;
      if ((ct = getItem(key)).value != null && ct.value.equals(o))
        return true;
    }
    return false;
  }

  public void parseValues(ResultSet rs, WFRData wfrData, HttpServletRequest req) throws Exception {
    parseValues(rs, wfrData, req, true);
  }

  /**
   * The join flag is put in front only for modes other than AND. Entries are separated by ';', and
   * a null value renders as empty text. Under IGNORE_NULL, null items are left out.
   */
  public String toString() {
    Iterator<String> it = getKeys();
    StringBuffer sb = new StringBuffer();
    if (joinType != JOIN_TYPE_AND)
      sb.insert(0, getJoinTypeFlag() + a.a(""));
    while (it.hasNext()) {
      String key = it.next();
      sb.append(key + "" + criteria.get(key));
      if (it.hasNext())
        sb.append(';');
    }
    return sb.toString();
  }

  public Criteria(String link, ResultSet rs, WFRData wfrData, HttpServletRequest req) throws Exception {
    this(link, rs, wfrData, req, true);
  }

  /**
   * Holds the ResultSet rather than a value. Each getObject call re-reads the column at whatever
   * row the cursor is on then.
   */
  public class AutoincValue {
    private String field;
    private ResultSet rs;

    public Object getObject() throws SQLException {
      return rs.getObject(field);
    }

    public AutoincValue(String field, ResultSet rs) {
      this.field = field;
      this.rs = rs;
    }

    public String toString() {
      return a.a("") + field + "" + rs;
    }
  }

  /**
   * An inner, non-static class, so each item needs an enclosing Criteria. parseValues and
   * updateFieldsType change its public fields in place.
   */
  public class CriteriaItem implements Serializable {
    public Object value;
    public int type;

    /**
     * A type suffix is appended for each recognised value type. Timestamp is tested before Date
     * because Timestamp is a subclass of java.util.Date and would otherwise take the Date branch.
     */
    public String toString() {
      if (value == null) return "";
      if (Functions.isLong(value)) {
        return value.toString() + a.a("");
      } else if (Functions.isDouble(value)) {
        return value.toString() + a.a("");
      } else if (Functions.isBoolean(value)) {
        return value.toString() + a.a("");
      } else if (isTimestamp(value)) {
        SimpleDateFormat f = new SimpleDateFormat("");
        return f.format(value) + a.a("");
      } else if (isDate(value)) {
        SimpleDateFormat f = new SimpleDateFormat("");
        return f.format(value) + a.a("");
      }
      return value.toString();
    }

    public CriteriaItem(Object value, int type) {
      this.value = value;
      this.type = type;
    }

    public boolean isNull() {
      return value == null;
    }
  }
}
