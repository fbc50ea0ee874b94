package wfr.database;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.sql.rowset.RowSetMetaDataImpl;

import com.sun.rowset.CachedRowSetImpl;

/**
 * Disconnected row set used for the pages of WFRResultSet / CachedResultSet
 * and for the data lists that rules return to charts (HTMLSerie).
 * Adds populate2, which fills the row set from a list of rows instead of a
 * ResultSet.
 */
public class CachedRowSetImpl2 extends CachedRowSetImpl {

  private static final long serialVersionUID = 1L;

  public CachedRowSetImpl2() throws SQLException {
    super();
  }

  /**
   * Fills the row set from a list of rows. Each element is a row: a List
   * (or an array) of column values, or a single value forming a one-column
   * row. The first column is named <code>keyField</code> and the second
   * <code>listField</code>; further columns are named COL3, COL4, ...
   * The cursor ends up before the first row.
   */
  public void populate2(List rows, String keyField, String listField)
      throws SQLException {
    int cols = 0;
    for (Object row : rows)
      cols = Math.max(cols, toList(row).size());
    if (cols == 0)
      cols = 2;

    RowSetMetaDataImpl md = new RowSetMetaDataImpl();
    md.setColumnCount(cols);
    for (int i = 1; i <= cols; i++) {
      String name;
      if (i == 1 && keyField != null && keyField.length() > 0)
        name = keyField;
      else if (i == 2 && listField != null && listField.length() > 0)
        name = listField;
      else
        name = "COL" + i;
      int type = columnType(rows, i - 1);
      md.setColumnName(i, name);
      md.setColumnLabel(i, name);
      md.setColumnType(i, type);
      md.setColumnTypeName(i, typeName(type));
      md.setNullable(i, java.sql.ResultSetMetaData.columnNullable);
      md.setSearchable(i, true);
      md.setColumnDisplaySize(i, 255);
      if (type == Types.NUMERIC) {
        md.setPrecision(i, 38);
        md.setScale(i, 10);
        md.setSigned(i, true);
      }
    }
    setMetaData(md);

    for (Object row : rows) {
      List values = toList(row);
      // inserted rows go after the current row: keep the list order
      if (size() > 0)
        last();
      moveToInsertRow();
      for (int i = 1; i <= cols; i++) {
        Object v = i <= values.size() ? values.get(i - 1) : null;
        if (v == null)
          updateNull(i);
        else
          updateObject(i, convert(v, md.getColumnType(i)));
      }
      insertRow();
      moveToCurrentRow();
    }
    // the rows become the original content of the row set
    setOriginal();
    beforeFirst();
  }

  private static List toList(Object row) {
    if (row instanceof List)
      return (List) row;
    if (row instanceof Object[])
      return java.util.Arrays.asList((Object[]) row);
    return java.util.Collections.singletonList(row);
  }

  /** SQL type of column <code>col</code> taken from its non-null values. */
  private static int columnType(List rows, int col) {
    int type = Types.NULL;
    for (Object row : rows) {
      List values = toList(row);
      if (col >= values.size() || values.get(col) == null)
        continue;
      Object v = values.get(col);
      int t;
      if (v instanceof Number)
        t = Types.NUMERIC;
      else if (v instanceof java.util.Date)
        t = Types.TIMESTAMP;
      else if (v instanceof Boolean)
        t = Types.BOOLEAN;
      else
        t = Types.VARCHAR;
      if (type == Types.NULL)
        type = t;
      else if (type != t)
        return Types.VARCHAR;
    }
    return type == Types.NULL ? Types.VARCHAR : type;
  }

  private static String typeName(int type) {
    switch (type) {
    case Types.NUMERIC:
      return "NUMERIC";
    case Types.TIMESTAMP:
      return "TIMESTAMP";
    case Types.BOOLEAN:
      return "BOOLEAN";
    default:
      return "VARCHAR";
    }
  }

  private static Object convert(Object v, int type) {
    switch (type) {
    case Types.NUMERIC:
      if (v instanceof BigDecimal)
        return v;
      return new BigDecimal(v.toString());
    case Types.TIMESTAMP:
      if (v instanceof java.sql.Timestamp)
        return v;
      return new java.sql.Timestamp(((java.util.Date) v).getTime());
    case Types.BOOLEAN:
      return v;
    default:
      return v.toString();
    }
  }
}
