package wfr.web;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Front servlet: every request names an action (see ActionFactory); the
 * action is created, run, and any failure is shown to the user by
 * handleException (also used by the JSP controller tag).
 */
public class Controller extends HttpServlet {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = Logger.getLogger(Controller.class);

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    process(request, response);
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    process(request, response);
  }

  protected void process(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    if (request.getCharacterEncoding() == null)
      request.setCharacterEncoding(Settings.CHARSET);

    HTMLInterface.CURRENT_REQUEST.set(request);
    HTMLInterface.CURRENT_RESPONSE.set(response);

    Action action = null;
    try {
      WFRConfig.setContext(getServletContext(), request);

      action = ActionFactory.getAction(request, response, getServletContext());

      // the database connection of the session stays with this request
      // until the action ends
      if (action.getHtmlInterface() != null)
        action.getHtmlInterface().beginWork(request);

      action.doAction();
    } catch (Exception e) {
      try {
        handleException(request, response, action, e);
      } catch (Exception e1) {
        throw new ServletException(e1);
      }
    } finally {
      try {
        // the interface the action ends with: a logon opens its connection
        if (action != null && action.getHtmlInterface() != null)
          action.getHtmlInterface().endWork(request);
      } finally {
        HTMLInterface.CURRENT_REQUEST.remove();
        HTMLInterface.CURRENT_RESPONSE.remove();
      }
    }
  }

  /**
   * Shows an exception raised while running <code>action</code> (which may
   * be null when the action could not be created): a user that is not logged
   * on gets the logon page, anything else is logged and reported to the
   * browser.
   */
  public static void handleException(HttpServletRequest request,
      HttpServletResponse response, Action action, Exception exception)
      throws Exception {
    Exception e = exception;
    // the action constructor runs by reflection (ActionFactory)
    while (e instanceof InvocationTargetException
        && ((InvocationTargetException) e).getTargetException() instanceof Exception)
      e = (Exception) ((InvocationTargetException) e).getTargetException();

    HTMLInterface htmli = action == null ? null : action.getHtmlInterface();
    Resources resources = htmli != null && htmli.getResources() != null
        ? htmli.getResources() : Resources.getInstance(request);

    String user = "", system = "";
    try {
      if (htmli != null && htmli.getUser() != null)
        user = htmli.getUser();
      if (htmli != null && htmli.getSystem() != null)
        system = htmli.getSystem().getCode();
    } catch (Exception ignored) {
      // no user yet
    }

    logger.error(user, system, e);

    PrintWriter out = writerFor(response, action);

    if (e instanceof WFRUserNotLogged && htmli != null) {
      htmli.designLogon(out, request, (WFRUserNotLogged) e, resources);
    } else {
      out.println("<script type=\"text/javascript\">");
      out.println("alert(\"" + Functions.stringToJs(Functions.getStackTrace(e, resources)) + "\");");
      out.println("</script>");
    }
    out.flush();
  }

  /** The writer the action already writes to, else one on the response. */
  private static PrintWriter writerFor(HttpServletResponse response,
      Action action) throws IOException {
    if (action != null && action.getOut() != null)
      return action.getOut();
    try {
      return response.getWriter();
    } catch (IllegalStateException e) {
      // the action opened the output stream
      return new PrintWriter(new OutputStreamWriter(response.getOutputStream(),
          Settings.CHARSET));
    }
  }
}
