package wfr.web;

import static org.junit.Assert.assertEquals;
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
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/wfr" + path).openConnection();
    assertEquals(path, 200, c.getResponseCode());
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (InputStream in = c.getInputStream()) {
      in.transferTo(b);
    }
    return b.toString("UTF-8");
  }

  /**
   * Jobs 3-13 start on a page run by the controller tag: its JspAction opens
   * the system the request names. No system is named (the parameter names are
   * blank), so WFRLoader refuses and Controller.handleException shows it. The
   * front servlet then refuses a request that names no action.
   */
  @Test
  public void startPageAndControllerRefuseWhatIsNotNamed() throws Exception {
    String page = get("/");
    assertTrue(page, page.startsWith("<script") && page.contains("alert("));
    assertTrue(page, page.contains("SystemNotFoundException\\n\\tat wfr.sys.WFRLoader.getWFR("));
    assertTrue(page, page.contains("wfr.tags.JSPControllerTag.doStartTag("));

    String controller = get("/controller");
    assertTrue(controller, controller.contains("alert("));
    assertTrue(controller, controller.contains("wfr.exceptions.WFRException\\n\\tat wfr.web.ActionFactory.getAction("));
  }

  /** Job 17: message (+param), import and the EL functions. */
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
   * Job 14: the admin page without an administrator logged on does not open;
   * the admin controller tag sends the visitor on to the start page.
   */
  @Test
  public void adminPageRefusesVisitorNotLoggedOn() throws Exception {
    String page = get("/admin.jsp");
    assertTrue(page, page.contains("at wfr.tags.JSPAdminControllerTag.doTag("));
    assertTrue(page, page.contains("at org.apache.jsp.index_jsp."));
  }
}
