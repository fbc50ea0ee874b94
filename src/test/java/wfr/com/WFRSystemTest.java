/*
 * Provides TestSystem, a WFRSystem without a database that tests in other packages build on, and
 * checks checkAPIVersion. TestSystem answers every property query with one string and stubs
 * loading and lookups to return null or do nothing. As a result only the forms a test adds to its
 * maps exist. The test expects the current version to be refused only when it compares lower than
 * the minimum.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;

public class WFRSystemTest {

  /** A system without database whose properties all hold one value; forms added to it stay loaded. */
  public static class TestSystem extends WFRSystem {
    /**
     * Returned for every ComponentProperty; tests choose it to set form codes or the main form.
     */
    private final String property;

    public TestSystem(String code, String property) {
      this.code = code;
      this.property = property;
      // Both maps are created here because no loading runs; addForm and getForm in other tests
      // rely on them.
      this.forms = new HashMap<String, WFRForm>();
      this.formsByGuid = new HashMap<String, WFRForm>();
    }

    public WFRReport getReport(String id, DBConnection db) { return null; }
    public void reloadForm(String form, DBConnection db) { }
    /**
     * The code is ignored, so any property read by form or system code yields this one value.
     */
    public String getProperty(ComponentProperty code) { return property; }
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
  public void apiVersionRefusedOnlyWhenOlderThanMinimum() throws Exception {
    WFRSystem sys = new TestSystem("ABC", "");
    // Equal versions pass.
    sys.checkAPIVersion("12", "12");
    sys.checkAPIVersion("12", "13");
    sys.checkAPIVersion("12", "21"); // first part greater: later parts do not count
    // The parts are compared from the left: "11" ties on 1, then falls short with 1 against 2, and
    // "02" loses at once with 0 against 1.
    for (String current : new String[] {"11", "02"}) {
      try {
        sys.checkAPIVersion("12", current);
        fail("accepted " + current);
      } catch (WFRException e) {
        // Each refusal carries the incompatible-version label.
        assertEquals(ExceptionMessage.ERROR_INCOMPATIBLE_API_VERSION, e.getLabelMessage());
      }
    }
  }
}
