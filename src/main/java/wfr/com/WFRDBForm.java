package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;
import wfr.database.DBConnection;

/**
 * Formulario lido do banco de dados do sistema (sibling de WFRXMLForm).
 * As propriedades sao todas as colunas da linha do formulario; os componentes
 * sao criados por WFRComponent(db, form, codigo, tipo), que le o resto do banco.
 * Tabelas e colunas: constantes de WFRDBSystem.
 */
public class WFRDBForm extends WFRForm {

  private static final long serialVersionUID = 1L;

  public WFRDBForm(WFRSystem sys, DBConnection db, int code) throws Exception {
    super(sys, db, code);
  }

  @Override
  protected WebrunProperties createFormProperties() throws Exception {
    WebrunProperties p = new WebrunProperties();
    ResultSet rs = null;
    try {
      rs = db.getResultSetParameterized(WFRDBSystem.SQL_FORM, code);
      if (rs.next()) {
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
          p.put(md.getColumnLabel(i).trim().toUpperCase(), rs.getObject(i));
        }
      }
    } finally {
      DBConnection.close(rs);
    }
    return p;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    ArrayList<WFRComponent> list = new ArrayList<WFRComponent>();
    List<int[]> rows = new ArrayList<int[]>();
    ResultSet rs = null;
    try {
      rs = db.getResultSetParameterized(WFRDBSystem.SQL_FORM_COMPONENTS, code);
      while (rs.next()) {
        String type = rs.getString(2);
        rows.add(new int[] {rs.getInt(1), type != null && type.length() > 0 ? type.charAt(0) : ' '});
      }
    } finally {
      DBConnection.close(rs);
    }
    for (int[] row : rows) {
      list.add(new WFRComponent(db, this, row[0], (char) row[1]));
    }
    list.trimToSize();
    return list;
  }

  @Override
  protected void updateLog(boolean logable, DBConnection db) throws Exception {
    PreparedStatement ps = db.getPreparedStatement(WFRDBSystem.SQL_FORM_UPDATE_LOG);
    try {
      ps.setString(1, logable ? a.a("") : a.a(""));
      ps.setInt(2, code);
      db.execStatement(ps);
    } finally {
      DBConnection.close(ps);
    }
  }
}
