package wfr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web program in an embedded Jetty (src/main/webapp at /wfr, pages of
 * src/test/webapp beside it). Each test gets its own server and so its own
 * copy of the program's classes: their static settings (WFRConfig) start
 * fresh, as in a new container.
 */
public class WebAppTest {

  private Server server;

  @Before
  public void start() throws Exception {
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    WebAppContext ctx = new WebAppContext();
    ctx.setContextPath("/wfr");
    ctx.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"),
        Resource.newResource("src/test/webapp")));
    ctx.setExtraClasspath("target/classes");
    ctx.setAttribute("org.eclipse.jetty.containerInitializers",
        Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
    ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
    server.setHandler(ctx);
    server.start();
  }

  @After
  public void stop() throws Exception {
    server.stop();
  }

  private String get(String path) throws Exception {
    return get(path, 200);
  }

  private String get(String path, int status) throws Exception {
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/wfr" + path).openConnection();
    assertEquals(path, status, c.getResponseCode());
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
      in.transferTo(b);
    }
    return b.toString("UTF-8");
  }

  /**
   * The start page is run by the controller tag: its JspAction sets
   * the program's context before it opens the session's interface, as the
   * front servlet does. Setting the context fails on System.getProperty of a
   * blank name, is reset and tried once more; the next settings read stops at
   * the same blank name (WFRConfig.java:280), and the page shows that error.
   */
  @Test
  public void startPageSetsTheContextFirst() throws Exception {
    String page = get("/");
    assertTrue(page, page.contains("java.lang.IllegalArgumentException: key can\\'t be empty"));
  }

  /** The front servlet, as the first request, stops at the same place. */
  @Test
  public void controllerSetsTheContextFirst() throws Exception {
    String page = get("/controller", 500);
    assertTrue(page, page.contains("java.lang.IllegalArgumentException: key can&apos;t be empty"));
  }

  /** Message (+param), import and the EL functions. */
  @Test
  public void tagsWriteWhatTheyCompute() throws Exception {
    String page = get("/tags.jsp");
    assertTrue(page, page.contains("[a of b\"c]"));
    assertTrue(page, page.contains("[x\\\"y]"));
    assertTrue(page, page.contains("[[nokey]"));
    assertTrue(page, page.contains("[JS9lib.js"));
    assertTrue(page, page.contains("[&lt;b&gt;|UTF-8|Professional]"));
  }

  /**
   * The admin page without an administrator logged on does not open;
   * the admin controller tag sends the visitor on to the start page.
   */
  @Test
  public void adminPageRefusesVisitorNotLoggedOn() throws Exception {
    String page = get("/admin.jsp");
    assertTrue(page, page.contains("at wfr.tags.JSPAdminControllerTag.doTag("));
    assertTrue(page, page.contains("at org.apache.jsp.index_jsp."));
  }

  /** The rest of an admin page neither runs nor shows for that visitor. */
  @Test
  public void adminPageStopsAtTheTagForVisitorNotLoggedOn() throws Exception {
    String page = get("/admin-page.jsp");
    assertTrue(page, page.contains("at wfr.tags.JSPAdminControllerTag.doTag("));
    assertFalse(page, page.contains("[admin content]"));
    assertTrue(get("/admin-page-ran.jsp").contains("[]"));
  }
}
