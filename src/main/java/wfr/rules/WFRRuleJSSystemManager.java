package wfr.rules;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.WFRConfig;

/**
 * Regras (fluxos) de um sistema que executam no cliente, em JavaScript.
 * Os fontes gerados ficam na pasta web JS_FOLDER/codigo-do-sistema, um
 * arquivo ".js" por regra (nome reduzido da regra); os arquivos de
 * formulario ("form_*.js") e o de funcoes ficam na mesma pasta.
 * Tambem localiza os arquivos JavaScript de traducao (I18N_FOLDER/*.js).
 */
public class WFRRuleJSSystemManager {

  /** Pasta web (relativa ao contexto) dos JavaScripts gerados para as regras. */
  public static final String JS_FOLDER = "rulesjs";
  /** Pasta web (relativa ao contexto) dos JavaScripts de traducao. */
  public static final String I18N_FOLDER = "i18n";
  public static final String JS_EXTENSION = ".js";
  public static final String FORM_PREFIX = "form_";

  /** locale (ex.: pt_BR, pt) -> caminho web do arquivo de traducao */
  private static final Map<String, String> i18nJs = new ConcurrentHashMap<String, String>();

  private final WFRSystem sys;
  private final Set<String> jsRules = Collections.synchronizedSet(new HashSet<String>());

  public WFRRuleJSSystemManager(WFRSystem sys) {
    this.sys = sys;
  }

  /** Caminho web da pasta de JavaScripts de regras do sistema. */
  static String webFolder(WFRSystem sys) {
    return JS_FOLDER + "/" + sys.getCode().toLowerCase();
  }

  /** Pasta fisica dos JavaScripts de regras do sistema, ou null sem contexto web. */
  static File folder(WFRSystem sys) {
    String dir = WFRConfig.dir();
    if (dir == null) {
      return null;
    }
    return new File(dir, webFolder(sys).replace('/', File.separatorChar));
  }

  /**
   * Carrega os nomes das regras JavaScript do sistema a partir dos
   * fontes gerados na pasta do sistema.
   */
  public void processRules(DBConnection db) {
    jsRules.clear();
    File dir = folder(sys);
    File[] files = dir == null ? null : dir.listFiles();
    if (files == null) {
      return;
    }
    for (File f : files) {
      String name = f.getName();
      if (f.isFile() && name.endsWith(JS_EXTENSION) && !name.startsWith(FORM_PREFIX)
          && !name.equals(FlowMethodsManager.RULES_FUNCTIONS_FILE)) {
        jsRules.add(name.substring(0, name.length() - JS_EXTENSION.length()));
      }
    }
  }

  /** Indica se a regra (nome original) executa no cliente. */
  public boolean isJSRule(String rule) {
    if (rule == null || rule.trim().length() == 0) {
      return false;
    }
    return jsRules.contains(RulesFunctions.reduceVariable(rule.trim()));
  }

  /**
   * Localiza os arquivos de traducao em I18N_FOLDER. Um arquivo
   * "prefixo_pt_BR.js" (ou "pt_BR.js") e registrado para "pt_BR" e, se
   * ainda nao houver outro, para "pt".
   */
  public static void processI18NJs() {
    String dir = WFRConfig.dir();
    File[] files = dir == null ? null : new File(dir, I18N_FOLDER).listFiles();
    if (files == null) {
      return;
    }
    i18nJs.clear();
    for (File f : files) {
      String name = f.getName();
      if (!f.isFile() || !name.endsWith(JS_EXTENSION)) {
        continue;
      }
      String base = name.substring(0, name.length() - JS_EXTENSION.length());
      String path = I18N_FOLDER + "/" + name;
      String locale = base;
      int i = base.indexOf('_');
      if (i > 0 && base.length() - i - 1 >= 2 && !base.substring(0, i).matches("[a-z]{2}")) {
        locale = base.substring(i + 1); // remove prefixo
      }
      i18nJs.put(locale, path);
      int j = locale.indexOf('_');
      if (j > 0 && !i18nJs.containsKey(locale.substring(0, j))) {
        i18nJs.put(locale.substring(0, j), path);
      }
    }
  }

  /** Caminho web do arquivo de traducao do locale (ou do idioma), ou "". */
  public static String getI18NJs(String locale) {
    if (locale == null) {
      return "";
    }
    String path = i18nJs.get(locale);
    if (path == null && locale.indexOf('_') > 0) {
      path = i18nJs.get(locale.substring(0, locale.indexOf('_')));
    }
    return path == null ? "" : path;
  }
}
