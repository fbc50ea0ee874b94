/*
 * Tests WFRDigitalCapture against a one-shot loopback server that records the single line the
 * client sends and answers with a chosen reply, or with none. The tests expect add to send "ADD "
 * plus the capture and read a padded number back as the id. They also expect any other answer to
 * be wrapped in a WFRException whose cause names host:port.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import wfr.exceptions.WFRException;

public class WFRDigitalCaptureTest {

  /** Serves one connection on an ephemeral port: keeps the line it got, answers with reply (null: closes). */
  private static int serveOnce(final String reply, final AtomicReference<String> got) throws Exception {
    // Port 0 picks a free port, and a backlog of 1 is enough for the one client.
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread t = new Thread() {
      public void run() {
        // Both sockets close when the single exchange ends, so a null reply reaches the client as
        // a closed connection.
        try (ServerSocket s = server; Socket c = s.accept()) {
          got.set(new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
          if (reply != null) {
            PrintWriter w = new PrintWriter(c.getOutputStream());
            w.print(reply + "\n");
            w.flush();
          }
        } catch (Exception e) {
          // A server failure is stored in got, so the assertion on the sent line reports it.
          got.set("server failed: " + e);
        }
      }
    };
    // A daemon thread cannot keep the JVM alive if no client ever connects.
    t.setDaemon(true);
    t.start();
    // The socket is already bound, so the port is known before the thread accepts.
    return server.getLocalPort();
  }

  @Test
  public void handsCaptureToHostAndReadsId() throws Exception {
    AtomicReference<String> got = new AtomicReference<String>();
    WFRDigitalCapture cap = new WFRDigitalCapture("localhost", serveOnce(" 42 ", got));
    // The reply " 42 " has spaces around it, yet the id is expected as 42.
    assertEquals(42, cap.add("FINGER01"));
    assertEquals("ADD FINGER01", got.get());
  }

  @Test
  public void refusesAnswersThatAreNoId() throws Exception {
    for (String reply : new String[] {"ERR busy", null}) {
      AtomicReference<String> got = new AtomicReference<String>();
      int port = serveOnce(reply, got);
      try {
        // A null capture is expected to go out as an empty argument, giving "ADD ".
        new WFRDigitalCapture("localhost", port).add(null);
        fail("accepted " + reply);
      } catch (WFRException e) {
        // The cause's text must name localhost and the port, so the failing host can be seen.
        assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("localhost:" + port));
      }
      assertEquals("ADD ", got.get());
    }
  }
}
