/*
 * Runs WFRRule subclasses on a RulesTestSystem or a console system, with no database, and writes
 * client output into one shared StringWriter. The rule helper creates each rule with the system's
 * rule manager, no connection, a client over that writer and empty form data, then gives it a
 * name. The tests cover the execution and unregistering of a recursive rule, a rule that raises
 * its message, session attributes on a console system, and reads on a TCP/IP connection that a
 * rule opens.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.Test;

import wfr.com.CommandLineSystem;
import wfr.com.WebrunSocket;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRFormData;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.WFRConfigTest;

public class WFRRuleTest {

  /** n! : calls itself by name through callRule; records the running rule the manager hands back. */
  public static class Factorial extends WFRRule {
    /**
     * Holds what the manager returned for this rule's id; the test expects the rule itself.
     */
    WFRRule running;

    public Variant run(Variant... inputs) throws Exception {
      long n = inputs[0].getLong();
      running = manager.getRunningRule(getRID());
      // The base case: 1, 0 and negative inputs all give 1.
      if (n <= 1) {
        return VariantPool.get(1L);
      }
      // Each level calls the rule by its own name with n-1: 5 gives 5*4*3*2*1 = 120.
      return VariantPool.get(n * callRule(this, getRuleName(), false, VariantPool.get(n - 1)).getLong());
    }
  }

  /** Warns, then raises the user's error message, as the rule activities do. */
  public static class Failing extends WFRRule {
    public Variant run(Variant... inputs) throws Exception {
      // The warning writes the message to the client; the error activity is then expected to throw
      // with it.
      WFRRuleActivities.ActWarningMessage(manager, connection, client, fields, inputs);
      return WFRRuleActivities.ActErrorMessage(manager, connection, client, fields, inputs);
    }
  }

  /** A console system with a code and a rule manager, and no database. */
  static class ConsoleSystem extends CommandLineSystem {
    ConsoleSystem() throws Exception {
      // The overridden create below supplies the code and the rule manager without reading a file.
      super(null);
    }

    protected void create(WFREFile file, boolean forceLoadForms) throws Exception {
      code = "CON";
      ruleManager = new WFRRuleManager(this);
    }
  }

  /**
   * Collects all output of the rule clients, which tests inspect after a run.
   */
  private final StringWriter out = new StringWriter();

  private <R extends WFRRule> R rule(R rule, String name) throws Exception {
    // Each call builds a new system, so rules share neither a manager nor a running list.
    return rule(rule, name, new RulesTestSystem("ABC"));
  }

  private <R extends WFRRule> R rule(R rule, String name, WFRSystem sys) throws Exception {
    // No connection is passed; the rules here work without a database.
    rule.create(sys.getRuleManager(), null, new WFRRuleClient(sys, null, new InnerPrintWriter(out)), new WFRFormData());
    // The name is set after create; Factorial's recursion calls the rule by this name.
    rule.setRuleName(name);
    return rule;
  }

  @Test
  public void executeReturnsTheRuleResultAndUnregistersIt() throws Exception {
    Factorial f = rule(new Factorial(), "Fatorial");
    // 5! = 120.
    assertEquals(Long.valueOf(120), f.execute(VariantPool.get(5L)).getLong());
    assertSame(f, f.running);
    // Once execute returns, the rule is no longer flagged as running.
    assertFalse(f.isRunning());
    try {
      // The manager no longer knows the id, so looking it up throws the stopped-execution error.
      f.manager.getRunningRule(f.getRID());
      fail("still registered as running");
    } catch (WFRException e) {
      assertEquals(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION, e.getLabelMessage());
    }
  }

  @Test
  public void failingRuleThrowsItsOwnError() throws Exception {
    Failing r = rule(new Failing(), "Falha");
    try {
      // The input holds < and >, to see where the text is kept raw and where it is escaped.
      r.execute(VariantPool.get("no <way>"));
      fail("no error");
    } catch (WFRRuleException e) {
      // The exception keeps the raw text, both as its shown message and through Functions.
      assertEquals("no <way>", e.getShowMessage(null));
      assertEquals("no <way>", Functions.getExceptionMessage(e, Resources.getThreadResources()));
    }
    // The client output holds the same text escaped, with < and > as \x3C and \x3E.
    assertTrue(out.toString(), out.toString().contains("no \\x3Cway\\x3E"));
    assertFalse(r.isRunning());
    // The failed run leaves nothing registered with the manager.
    assertTrue(r.manager.getRunningRules().isEmpty());
  }

  /** On a console system session attributes are global, and are removed there too. */
  @Test
  public void consoleSessionAttributeIsRemovedFromTheGlobalOnes() throws Exception {
    Factorial r = rule(new Factorial(), "Fatorial", new ConsoleSystem());
    // A thread request with an empty session is bound; the value set through the console system
    // must still be found and removed.
    HTMLInterface.CURRENT_REQUEST.set(WFRConfigTest.request(null, new HashMap<String, Object>(), () -> { }));
    try {
      r.ebfSetSessionAttribute(VariantPool.get("console.k"), VariantPool.get("v"), Variant.VARIANT_FALSE);
      // Removing returns the value that was removed.
      assertEquals("v", r.ebfRemoveSessionAttribute(VariantPool.get("console.k"), Variant.VARIANT_FALSE).toString());
      // Afterwards the lookup yields the shared null variant, compared by identity.
      assertSame(Variant.VARIANT_NULL, r.ebfGetSessionAttribute(VariantPool.get("console.k"), Variant.VARIANT_FALSE));
    } finally {
      HTMLInterface.CURRENT_REQUEST.remove();
    }
  }

  /** A rule's TCP/IP reads: what one read takes from the socket is there for the next. */
  @Test
  public void tcpipReadsKeepWhatTheServerSent() throws Exception {
    Factorial r = rule(new Factorial(), "Fatorial");
    // Port 0 gives a free port, and the try closes the listener afterwards.
    try (ServerSocket server = new ServerSocket(0)) {
      Variant con = r.ebfTCPIPConnection(VariantPool.get("localhost"), VariantPool.get(String.valueOf(server.getLocalPort())));
      WebrunSocket client = (WebrunSocket) con.getObject();
      // A 5-second read timeout makes a stuck read fail instead of hanging the test.
      client.getSocket().setSoTimeout(5000);
      try (Socket peer = server.accept()) {
        peer.getOutputStream().write("abc\nsecond\n".getBytes("UTF-8"));
        // Closing the write side lets the last read reach end of stream.
        peer.shutdownOutput();
        assertEquals(Character.valueOf('a'), r.ebfTCPIPDataReadChar(con).getObject());
        assertEquals(Character.valueOf('b'), r.ebfTCPIPDataReadChar(con).getObject());
        // The line read continues where the character reads stopped, giving the remaining "c".
        assertEquals("c", r.ebfTCPIPDataReadLine(con).getObject());
        assertEquals("second", r.ebfTCPIPDataReadLine(con).getObject());
        // At end of stream the read is expected to give a null object.
        assertNull(r.ebfTCPIPDataReadLine(con).getObject());
      } finally {
        // Closes the connection the rule opened, even when an assertion fails.
        client.close();
      }
    }
  }
}
