/*
 * Checks that a report menu entry finds its form through the system and builds a JavaScript link
 * from the system code, the form code and an escaped title.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

import wfr.database.DBConnection;

public class WFRMenuMakerReportTest {

  @Test
  public void menuLineKeepsTheReportFormAndEscapesItsTitle() throws Exception {
    WFRSystem sys = new WFRSystemTest.TestSystem("S", "");
    WFRForm form = new WFRForm() {
      protected WebrunProperties createFormProperties() { return null; }
      protected List<WFRComponent> createComponentsList() { return null; }
      protected void updateLog(boolean logable, DBConnection db) { }
    };
    // addForm files the form under this code string, which matches the 5 handed to the menu.
    form.codeStr = "5";
    sys.addForm(form);
    WFRMenuMakerReport menu = new WFRMenuMakerReport(sys, 1, 5, "Tom's \"list\"");
    assertSame(form, menu.getForm(null));
    assertSame(form, sys.getForm("5", null));
    // Expected: "S", then "5", then the title with three backslashes before each quote and
    // apostrophe, the escaping a string nested in another string needs.
    assertEquals("S5Tom\\\\\\'s \\\\\\\"list\\\\\\\"", menu.jsLink());
  }
}
