package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

/**
 * Sistema carregado do banco de dados (dicionario do sistema), sibling de
 * WFRXMLSystem e CommandLineSystem. E o tipo padrao criado por WFRSystem.getInstance.
 */
public class WFRDBSystem extends WFRSystem {

  private static final long serialVersionUID = 1L;

  /* Dicionario do sistema: nomes de tabelas e colunas escolhidos aqui (valores como parametros). */
  public static final String SQL_SYSTEM = "SELECT * FROM FR_SISTEMA WHERE SIS_CODIGO = ?";
  public static final String SQL_SYSTEM_FORMS = "SELECT FRM_CODIGO FROM FR_FORMULARIO WHERE SIS_CODIGO = ? ORDER BY FRM_CODIGO";
  public static final String SQL_FORM_BY_GUID = "SELECT FRM_CODIGO FROM FR_FORMULARIO WHERE SIS_CODIGO = ? AND FRM_GUID = ?";
  public static final String SQL_FORM = "SELECT * FROM FR_FORMULARIO WHERE FRM_CODIGO = ?";
  public static final String SQL_FORM_COMPONENTS = "SELECT COM_CODIGO, COM_TIPO FROM FR_COMPONENTE WHERE FRM_CODIGO = ? ORDER BY COM_CODIGO";
  public static final String SQL_FORM_UPDATE_LOG = "UPDATE FR_FORMULARIO SET FRM_LOG = ? WHERE FRM_CODIGO = ?";
  public static final String SQL_SYSTEM_COMPONENT_FORM = "SELECT C.FRM_CODIGO FROM FR_COMPONENTE C, FR_FORMULARIO F WHERE C.FRM_CODIGO = F.FRM_CODIGO AND F.SIS_CODIGO = ? AND C.COM_TIPO = ?";
  public static final String SQL_DATA_TYPES = "SELECT * FROM FR_TIPO_DADO WHERE SIS_CODIGO = ?";
  public static final String SQL_DATA_DICTIONARY = "SELECT * FROM FR_DICIONARIO WHERE SIS_CODIGO = ?";
  public static final String SQL_UPDATE_SUBCONNECTION = "UPDATE FR_SUBCONEXAO SET SBC_ARQUIVO = ? WHERE SBC_CODIGO = ? AND SIS_CODIGO = ?";

  protected WFRComponent systemComponent;

  public WFRDBSystem(WFREFile file) throws Exception {
    super(file);
  }

  /** Le todas as linhas da consulta como WebrunProperties (coluna em maiusculas -> valor). */
  protected static List<WebrunProperties> readRows(DBConnection conn, String sql, Object... params) throws Exception {
    List<WebrunProperties> rows = new ArrayList<WebrunProperties>();
    ResultSet rs = null;
    try {
      rs = conn.getResultSetParameterized(sql, params);
      ResultSetMetaData md = rs.getMetaData();
      while (rs.next()) {
        WebrunProperties row = new WebrunProperties();
        for (int i = 1; i <= md.getColumnCount(); i++) {
          row.put(md.getColumnLabel(i).trim().toUpperCase(), rs.getObject(i));
        }
        rows.add(row);
      }
    } finally {
      DBConnection.close(rs);
    }
    return rows;
  }

  protected WFRComponent createSystemComponent() throws Exception {
    List<String> formCodes = new ArrayList<String>();
    ResultSet rs = null;
    try {
      rs = db.getResultSetParameterized(SQL_SYSTEM_COMPONENT_FORM, realCode, "S");
      while (rs.next()) formCodes.add(rs.getString(1));
    } finally {
      DBConnection.close(rs);
    }
    for (String formCode : formCodes) {
      WFRForm form = getForm(formCode, db);
      for (WFRComponent c : form.getOwnComponents()) {
        if (c.getType() == 'S') return c;
      }
    }
    return null;
  }

  @Override
  protected void createSystemProperties() throws Exception {
    List<WebrunProperties> rows = readRows(db, SQL_SYSTEM, realCode);
    if (rows.isEmpty())
      throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, realCode);
    properties.putAll(rows.get(0));
    systemComponent = createSystemComponent();
    if (systemComponent != null) {
      properties.putAll(systemComponent.getComponentProperties());
    }
  }

  @Override
  public String getProperty(ComponentProperty property) {
    return systemComponent == null ? "" : systemComponent.getProperty(property);
  }

  @Override
  public WFRForm getForm() {
    return systemComponent == null ? null : systemComponent.getForm();
  }

  @Override
  protected List<WebrunProperties> createSystemDataTypes() throws Exception {
    return readRows(db, SQL_DATA_TYPES, realCode);
  }

  @Override
  protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
    return readRows(db, SQL_DATA_DICTIONARY, realCode);
  }

  @Override
  protected List<WFRForm> createFormList() throws Exception {
    List<Integer> codes = new ArrayList<Integer>();
    ResultSet rs = null;
    try {
      rs = db.getResultSetParameterized(SQL_SYSTEM_FORMS, realCode);
      while (rs.next()) codes.add(rs.getInt(1));
    } finally {
      DBConnection.close(rs);
    }
    List<WFRForm> list = new ArrayList<WFRForm>();
    for (Integer c : codes) {
      WFRForm form = forms.get(String.valueOf(c));
      list.add(form != null ? form : new WFRDBForm(this, db, c));
    }
    return list;
  }

  @Override
  protected WFRForm loadForm(DBConnection conn, String formCode) throws Exception {
    int codi;
    if (Functions.isNumeric(formCode)) {
      codi = Integer.parseInt(formCode);
    } else {
      ResultSet rs = null;
      try {
        rs = conn.getResultSetParameterized(SQL_FORM_BY_GUID, realCode, formCode);
        if (!rs.next())
          throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, formCode);
        codi = rs.getInt(1);
      } finally {
        DBConnection.close(rs);
      }
    }
    WFRForm form = new WFRDBForm(this, conn, codi);
    forms.put(String.valueOf(codi), form);
    formsByGuid.put(form.getGuid(), form);
    return form;
  }

  @Override
  public synchronized void reloadForm(String formCode, DBConnection conn) throws Exception {
    WFRForm old = forms.remove(formCode);
    if (old != null) formsByGuid.remove(old.getGuid());
    loadForm(conn, formCode);
  }

  @Override
  protected List<WFRMenu> createSystemMenus(DBConnection conn) throws Exception {
    return WFRMenu.getListMenu(conn, this);
  }

  @Override
  public WFRReport getReport(String id, DBConnection conn) throws Exception {
    synchronized (reportsByName) {
      Object r = reportsByName.get(id);
      if (r instanceof WFRReport) return (WFRReport) r;
    }
    WFRReport report = WFRReportFactory.getInstance(this, id, conn);
    synchronized (reportsByName) {
      if (report != null) reportsByName.put(id, report);
    }
    return report;
  }

  @Override
  public void reloadReport(String reportCode) throws Exception {
    synchronized (reportsByName) {
      reportsByName.remove(reportCode);
    }
  }

  @Override
  public List<WFRAction> getActions(String event) {
    return systemComponent == null ? null : systemComponent.getActions(event);
  }

  @Override
  public Map<String, List<WFRAction>> getAllActions() {
    return systemComponent == null ? null : systemComponent.getAllActions();
  }

  /** Grava no banco o novo arquivo da subconexao (se nao houve erro ao usa-lo). */
  @Override
  public void updateSubconection(Integer connectionCode, String description, WFREFile connectionFile, Boolean exceptionOccurred) throws Exception {
    if (exceptionOccurred != null && exceptionOccurred) return;
    DBConnection conn = DBConnection.createConnection(file);
    try {
      PreparedStatement ps = conn.getPreparedStatement(SQL_UPDATE_SUBCONNECTION);
      try {
        ps.setString(1, connectionFile.getBase64WFRE());
        ps.setInt(2, connectionCode);
        ps.setString(3, realCode);
        conn.execStatement(ps);
      } finally {
        DBConnection.close(ps);
      }
    } finally {
      conn.closeConnection();
    }
  }
}
