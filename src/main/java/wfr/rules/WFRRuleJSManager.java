package wfr.rules;

import java.io.File;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;

/**
 * Regras JavaScript de um formulario: localiza o arquivo gerado
 * "form_codigo.js" na pasta de regras JavaScript do sistema.
 */
public class WFRRuleJSManager {

  private final WFRSystem sys;
  private final WFRForm form;
  private File jsFile;
  private String jsName;

  public WFRRuleJSManager(WFRSystem sys, WFRForm form) {
    this.sys = sys;
    this.form = form;
    this.jsName = WFRRuleJSSystemManager.webFolder(sys) + "/" + fileName();
  }

  private String fileName() {
    return WFRRuleJSSystemManager.FORM_PREFIX + form.getCode() + WFRRuleJSSystemManager.JS_EXTENSION;
  }

  public void process(DBConnection db) {
    File dir = WFRRuleJSSystemManager.folder(sys);
    this.jsFile = dir == null ? null : new File(dir, fileName());
    this.jsName = WFRRuleJSSystemManager.webFolder(sys) + "/" + fileName();
  }

  public boolean hasJsFile() {
    return jsFile != null && jsFile.isFile();
  }

  /** Caminho web do JavaScript de regras do formulario. */
  public String getJsName() {
    return jsName;
  }

  public boolean isJSRule(String rule) {
    return sys.getJSManager() != null && sys.getJSManager().isJSRule(rule);
  }
}
