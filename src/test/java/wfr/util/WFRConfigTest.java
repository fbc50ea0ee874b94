/*
 * Tests WFRConfig.setContext, the setup run on the program's first request, using proxy servlet
 * objects. A setup that fails is reset and run exactly once more, after which the call returns. A
 * second thread calling setContext while the first is inside the setup blocks until that setup
 * ends. Setup attempts are counted through the context's getRealPath calls. The request helper is
 * also used by ResourcesTest.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

public class WFRConfigTest {

  /** A request on path /wfr whose session keeps its attributes in the given map. */
  public static HttpServletRequest request(ServletContext context, Map<String, Object> session, Runnable onContextPath) {
    HttpSession s = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] {HttpSession.class},
        (p, m, a) -> {
          switch (m.getName()) {
            case "getAttribute": return session.get(a[0]);
            case "setAttribute": session.put((String) a[0], a[1]); return null;
            case "removeAttribute": session.remove(a[0]); return null;
            case "getServletContext": return context;
            default: return null;
          }
        });
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
        (p, m, a) -> {
          switch (m.getName()) {
            case "getSession": return s;
            // The hook runs on every getContextPath call, which lets a test hold a thread at that
            // point of the setup.
            case "getContextPath": onContextPath.run(); return "/wfr";
            case "getLocalPort": return 8080;
            default: return null;
          }
        });
  }

  /**
   * Counts getRealPath calls on the test context; the tests take this as the number of setup
   * attempts.
   */
  private final AtomicInteger setups = new AtomicInteger();

  private ServletContext context() throws Exception {
    // Each context reports a fresh temporary folder as its real path.
    String dir = Files.createTempDirectory("webdir").toString();
    return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(), new Class<?>[] {ServletContext.class},
        (p, m, a) -> {
          if (m.getName().equals("getRealPath")) {
            setups.incrementAndGet();
            return dir;
          }
          return null;
        });
  }

  @After
  public void clear() {
    // Resets WFRConfig's static context and name after each test, so the next test's first request
    // starts from no context.
    WFRConfig.setContext((String) null);
    WFRConfig.setName("");
  }

  /** The setup fails here on every try (blank configuration names): it is reset and tried once more, then it returns. */
  @Test
  public void failingSetupIsTriedAgainOnce() throws Exception {
    ServletContext c = context();
    WFRConfig.setContext(c, request(c, new HashMap<String, Object>(), () -> { }));
    // Two getRealPath calls means the first attempt and one retry, with setContext returning
    // rather than throwing.
    assertEquals(2, setups.get());
  }

  /** A second first request waits for the setup under way, and does not go on with half its settings. */
  @Test
  public void secondRequestWaitsForTheSetupUnderWay() throws Exception {
    ServletContext c = context();
    CountDownLatch inSetup = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    CountDownLatch secondDone = new CountDownLatch(1);
    Thread first = new Thread(() -> {
      try {
        // Only on its first getContextPath does the hook signal inSetup and then block on release,
        // holding the first thread inside the setup.
        WFRConfig.setContext(c, request(c, new HashMap<String, Object>(), () -> {
          if (inSetup.getCount() > 0) {
            inSetup.countDown();
            // An interrupt simply ends the wait.
            try { release.await(); } catch (InterruptedException e) { }
          }
        }));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    Thread second = new Thread(() -> {
      try {
        WFRConfig.setContext(c, request(c, new HashMap<String, Object>(), () -> { }));
        secondDone.countDown();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // Daemon threads do not keep the JVM running if one of them stays blocked.
    first.setDaemon(true);
    second.setDaemon(true);
    first.start();
    try {
      // The second thread starts only once the first is known to be inside the setup.
      assertTrue(inSetup.await(10, TimeUnit.SECONDS));
      second.start();
      // No completion within 300 ms shows the second call is waiting instead of going on with
      // half-set settings.
      assertFalse(secondDone.await(300, TimeUnit.MILLISECONDS));
    } finally {
      // Releasing in finally frees the first thread even when an assertion fails, so it is not
      // left blocked.
      release.countDown();
      first.join(10000);
    }
    // Once the first setup ends, the second call must also return.
    assertTrue(secondDone.await(10, TimeUnit.SECONDS));
  }
}
