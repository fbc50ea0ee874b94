package wfr.sys;

import java.sql.ResultSetMetaData;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/** Test data: a one-record rowset standing for the current record of a form. */
final class Rows {
  private Rows() {
  }

  /** Columns given as name, java.sql.Types code, value; the rowset sits on its only record. */
  static CachedRowSet of(Object... cols) throws Exception {
    int n = cols.length / 3;
    RowSetMetaDataImpl md = new RowSetMetaDataImpl();
    md.setColumnCount(n);
    for (int i = 1; i <= n; i++) {
      md.setColumnName(i, (String) cols[3 * i - 3]);
      md.setColumnType(i, (Integer) cols[3 * i - 2]);
      md.setNullable(i, ResultSetMetaData.columnNullable);
    }
    CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
    rs.setMetaData(md);
    rs.moveToInsertRow();
    for (int i = 1; i <= n; i++) {
      if (cols[3 * i - 1] == null)
        rs.updateNull(i);
      else
        rs.updateObject(i, cols[3 * i - 1]);
    }
    rs.insertRow();
    rs.moveToCurrentRow();
    rs.first();
    return rs;
  }
}
