package wfr.rules;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Logger;
import wfr.util.Settings;

/**
 * Funcoes ("metodos de fluxo") disponiveis para as regras de um sistema:
 * carrega as funcoes do banco e gera o JavaScript com as funcoes usadas pelas regras do cliente.
 */
public class FlowMethodsManager {

  private static final Logger logger = Logger.getLogger(FlowMethodsManager.class);

  /** Nome do arquivo JavaScript gerado com as funcoes (pasta de regras JS do sistema). */
  public static final String RULES_FUNCTIONS_FILE = "rulesFunctions.js";

  /* Tabela e colunas das funcoes: nomes escolhidos aqui. */
  static final String FUNCTIONS_SQL =
      "SELECT FUN_CODIGO, FUN_NOME, FUN_NOME_CHAMADA, FUN_DESCRICAO, FUN_RESUMO, FUN_TIPO, "
      + "FUN_PARAMETROS, FUN_RETORNO, FUN_FONTE_JAVA, FUN_FONTE_JS, FUN_FONTE_BD, FUN_COMPATIBILIDADE "
      + "FROM FR_FUNCAO ORDER BY FUN_NOME";

  private final WFRSystem sys;
  private List<FlowMethod> methods = new ArrayList<FlowMethod>();

  public FlowMethodsManager(WFRSystem sys) {
    this.sys = sys;
  }

  /** Carrega as funcoes cadastradas no banco do sistema. */
  public void setWebrunFunctions(DBConnection db) {
    List<FlowMethod> list = new ArrayList<FlowMethod>();
    ResultSet rs = null;
    try {
      PreparedStatement stmt = db.getPreparedStatement(FUNCTIONS_SQL);
      rs = stmt.executeQuery();
      while (rs.next()) {
        FlowMethod m = new FlowMethod();
        long code = rs.getLong(1);
        m.setCode(rs.wasNull() ? null : Long.valueOf(code));
        m.setName(rs.getString(2));
        m.setCallName(rs.getString(3));
        m.setDescription(rs.getString(4));
        m.setSummary(rs.getString(5));
        int type = rs.getInt(6);
        m.setType(rs.wasNull() ? null : Integer.valueOf(type));
        String params = rs.getString(7);
        m.setParams(params == null || params.trim().length() == 0
            ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(params.split("\\s*[,;\\n]\\s*"))));
        m.setVariantReturn(rs.getString(8));
        m.setJavaSource(rs.getString(9));
        m.setJavascriptSource(rs.getString(10));
        m.setBdSource(rs.getString(11));
        m.setCompatibility(rs.getString(12));
        list.add(m);
      }
    } catch (Exception e) {
      logger.error("", sys.getCode(), e);
    } finally {
      DBConnection.close(rs);
    }
    this.methods = list;
  }

  /** Nada le um indice dos fontes Java das funcoes: nada a compilar aqui. */
  public void compileJavaFunctions() {
  }

  /** Gera o arquivo JavaScript com as funcoes usadas pelas regras do cliente. */
  public void compileJavascriptFunctions() {
    File dir = WFRRuleJSSystemManager.folder(sys);
    if (dir == null) {
      return;
    }
    StringBuilder js = new StringBuilder();
    for (FlowMethod m : methods) {
      String src = m.getJavascriptSource();
      if (src != null && src.trim().length() > 0) {
        js.append(src.trim()).append("\n\n");
      }
    }
    try {
      dir.mkdirs();
      java.nio.file.Files.write(new File(dir, RULES_FUNCTIONS_FILE).toPath(), js.toString().getBytes(Settings.CHARSET));
    } catch (Exception e) {
      logger.error("", sys.getCode(), e);
    }
  }

  /** Libera da memoria os fontes carregados, ja indexados/gerados. */
  public void removeFromSession() {
    this.methods = new ArrayList<FlowMethod>();
  }

  /** Caminho web do JavaScript das funcoes. */
  public String getRulesFunctionsName() {
    return WFRRuleJSSystemManager.webFolder(sys) + "/" + RULES_FUNCTIONS_FILE;
  }
}
