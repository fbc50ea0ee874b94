/*
 * Checks how WFRRuleClient writes alert and error commands into two kinds of writer. It also
 * checks how a client built without a request reaches the session of the request bound to the
 * thread. send drives one alert and one error through a client and returns everything written.
 */
package wfr.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import wfr.sys.InnerPrintWriter;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.WFRConfigTest;

public class WFRRuleClientTest {

  /**
   * The expected alert: quotes and the newline are backslash-escaped, and < and > are written as
   * \x3C and \x3E.
   */
  private static final String ALERT = "say \\\"hi\\\"\\n\\x3Cb\\x3E";
  /**
   * The expected error: the apostrophes are backslash-escaped.
   */
  private static final String ERROR = "bad \\'x\\'";

  private static String send(PrintWriter out, StringWriter sw) {
    WFRRuleClient client = new WFRRuleClient(null, null, out);
    client.alertMessage("say \"hi\"\n<b>");
    client.showError("bad 'x'");
    return sw.toString();
  }

  @Test
  public void commandsAreWrittenAsEscapedJavaScript() {
    StringWriter inner = new StringWriter();
    // An InnerPrintWriter receives only the two escaped commands, one per line.
    String[] lines = send(new InnerPrintWriter(inner), inner).split(System.lineSeparator());
    assertArrayEquals(new String[] {ALERT, ERROR}, lines);

    StringWriter page = new StringWriter();
    String out = send(new PrintWriter(page), page);
    String nl = System.lineSeparator();
    // A plain PrintWriter gets other text around them, so the test only asks that each command
    // stands on a line of its own.
    assertTrue(out, out.contains(nl + ALERT + nl) && out.contains(nl + ERROR + nl));
    // The order is kept: the alert comes before the error.
    assertTrue(out, out.indexOf(ALERT) < out.indexOf(ERROR));
  }

  /** A client made without a request uses the request the thread serves. */
  @Test
  public void clientWithoutRequestUsesTheThreadRequest() {
    Map<String, Object> session = new HashMap<String, Object>();
    // Binds a request whose session attributes live in the session map, so that writes through the
    // client can be seen there.
    HTMLInterface.CURRENT_REQUEST.set(WFRConfigTest.request(null, session, () -> { }));
    try {
      WFRRuleClient client = new WFRRuleClient(null, null, null);
      client.setAttribute("k", "v");
      assertEquals("v", session.get("k"));
      assertEquals("v", client.getAttribute("k"));
      // Session attributes are not request attributes, so the request lookup finds nothing.
      assertNull(client.getRequestAttribute("k"));
      client.removeAttribute("k");
      assertTrue(session.isEmpty());
    } finally {
      // The thread-local is cleared so that later tests on this thread see no request.
      HTMLInterface.CURRENT_REQUEST.remove();
    }
  }
}
