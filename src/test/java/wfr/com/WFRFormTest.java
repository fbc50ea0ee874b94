/*
 * Builds WFRForm instances with no components over a TestSystem whose properties all return one
 * string. It checks the form code and the main-form flag that create derives from that shared
 * value.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import wfr.database.DBConnection;

public class WFRFormTest {

  /** A form without components whose properties all hold one value. */
  private static WFRForm create(WFRSystem sys, Object property) throws Exception {
    WFRForm form = new WFRForm() {
      // These overrides keep create from reading metadata, loading components or writing the log,
      // so no database is needed.
      protected WebrunProperties createFormProperties() { return null; }
      protected List<WFRComponent> createComponentsList() { return new ArrayList<WFRComponent>(); }
      protected void updateLog(boolean logable, DBConnection db) { }
    };
    form.sys = sys;
    form.resources = sys.getResources();
    WebrunProperties props = new WebrunProperties();
    props.put("", property);
    form.create(props);
    return form;
  }

  @Test
  public void formWithEmptyCreationTypeLoads() throws Exception {
    // An empty value is expected to give code 0 rather than a failure.
    assertEquals(0, create(new WFRSystemTest.TestSystem("ABC", ""), "").getCode());
  }

  @Test
  public void onlyTheConfiguredFormIsTheMainForm() throws Exception {
    // The system's property names 10005, so only a form whose own value is 10005 counts as the
    // main form.
    WFRSystem sys = new WFRSystemTest.TestSystem("ABC", "10005");
    assertFalse(create(sys, 10007).isSystemMainForm());
    assertTrue(create(sys, 10005).isSystemMainForm());
  }
}
