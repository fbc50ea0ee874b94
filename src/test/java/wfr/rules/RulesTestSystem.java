package wfr.rules;

import java.util.List;
import java.util.Map;

import wfr.com.WFRAction;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMenu;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * Test fixture: a system with a code, its rule manager and JS rule manager, and no database.
 * Every real system is built through DBConnection, which the licence check refuses here.
 */
class RulesTestSystem extends WFRSystem {
  RulesTestSystem(String code) throws Exception {
    this.code = code;
    this.jsManager = new WFRRuleJSSystemManager(this);
    this.ruleManager = new WFRRuleManager(this);
  }

  public WFRReport getReport(String id, DBConnection db) { return null; }
  public void reloadForm(String form, DBConnection db) { }
  public String getProperty(ComponentProperty code) { return ""; }
  public WFRForm getForm() { return null; }
  public void reloadReport(String report) { }
  protected List<WebrunProperties> createSystemDataDictionary() { return null; }
  public List<WFRAction> getActions(String event) { return null; }
  protected void createSystemProperties() { }
  protected WFRForm loadForm(DBConnection db, String id) { return null; }
  protected List<WFRForm> createFormList() { return null; }
  public Map<String, List<WFRAction>> getAllActions() { return null; }
  protected List<WFRMenu> createSystemMenus(DBConnection db) { return null; }
  protected List<WebrunProperties> createSystemDataTypes() { return null; }
  public void updateSubconection(Integer id, String user, WFREFile file, Boolean disableRecovery) { }
}
