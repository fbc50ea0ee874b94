package wfr.sys;

import java.sql.ResultSet;

import wfr.database.DBConnection;

/**
 * Estado de um ResultSet aberto pelo WFRData: modo de edicao, modo de
 * atualizacao, filtro e ligacao mestre/detalhe.
 */
public class ResultSetProperties {

  /** Modo de navegacao. */
  public static final int MODE_BROWSE = 0;
  /** Modo de alteracao. */
  public static final int MODE_EDIT = 1;
  /** Modo de inclusao. */
  public static final int MODE_INCLUDE = 2;

  private final DBConnection db;
  private final ResultSet rs;
  private int mode = MODE_BROWSE;
  private int refreshMode = 0;
  private Criteria filter = Criteria.BLANK_CRITERIA;
  private Criteria link = Criteria.BLANK_CRITERIA;

  public ResultSetProperties(DBConnection db, ResultSet rs) {
    this.db = db;
    this.rs = rs;
  }

  public ResultSet getResultSet() {
    return rs;
  }

  /**
   * Fecha o ResultSet (e o seu statement) pela conexao que o abriu.
   */
  public void close() {
    if (rs == null)
      return;
    if (db != null)
      db.syncClose(rs);
    else
      DBConnection.close(rs);
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public boolean isInEditMode() {
    return mode == MODE_EDIT;
  }

  public boolean isInIncludeMode() {
    return mode == MODE_INCLUDE;
  }

  public int getRefreshMode() {
    return refreshMode;
  }

  public void setRefreshMode(int refreshMode) {
    this.refreshMode = refreshMode;
  }

  public Criteria getFilter() {
    return filter;
  }

  public void setFilter(Criteria filter) {
    this.filter = filter == null ? Criteria.BLANK_CRITERIA : filter;
  }

  public Criteria getLink() {
    return link;
  }

  public void setLink(Criteria link) {
    this.link = link == null ? Criteria.BLANK_CRITERIA : link;
  }
}
