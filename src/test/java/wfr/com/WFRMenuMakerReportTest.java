package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

public class WFRMenuMakerReportTest {

  /** A system with a code and its forms already loaded, and no database. */
  static class FormsSystem extends WFRSystem {
    FormsSystem(String code) {
      this.code = code;
      this.forms = new HashMap<String, WFRForm>();
      this.formsByGuid = new HashMap<String, WFRForm>();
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

  @Test
  public void menuLineKeepsTheReportFormAndEscapesItsTitle() throws Exception {
    FormsSystem sys = new FormsSystem("S");
    WFRForm form = new WFRForm() {
      protected WebrunProperties createFormProperties() { return null; }
      protected List<WFRComponent> createComponentsList() { return null; }
      protected void updateLog(boolean logable, DBConnection db) { }
    };
    form.codeStr = "5";
    sys.addForm(form);
    WFRMenuMakerReport menu = new WFRMenuMakerReport(sys, 1, 5, "Tom's \"list\"");
    assertSame(form, menu.getForm(null));
    assertSame(form, sys.getForm("5", null));
    assertEquals("S5Tom\\\\\\'s \\\\\\\"list\\\\\\\"", menu.jsLink());
  }
}
