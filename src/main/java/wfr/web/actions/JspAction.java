package wfr.web.actions;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.WFRConfig;
import wfr.web.Action;

/**
 * Action run by the JSP controller tag (wfr.tags.JSPControllerTag) at the
 * top of a JSP page. The page body is the output; the action does the common
 * work of every action before it: output, cache headers, authentication and
 * form/rule/report authorization checks, as configured by the tag. Like
 * wfr.web.Controller, it sets the context and the current request before the
 * session's interface is opened, and holds the session's connection while
 * the checks run.
 */
public class JspAction extends Action {

  private static final long serialVersionUID = 1L;

  public JspAction(HttpServletRequest request, HttpServletResponse response,
      ServletContext servletContext) throws Exception {
    super(begin(request, response, servletContext), response, servletContext);
  }

  private static HttpServletRequest begin(HttpServletRequest request,
      HttpServletResponse response, ServletContext servletContext) throws Exception {
    WFRConfig.setContext(servletContext, request);
    HTMLInterface.CURRENT_REQUEST.set(request);
    HTMLInterface.CURRENT_RESPONSE.set(response);
    return request;
  }

  @Override
  public void doAction() throws Exception {
    htmlInterface.beginWork(request);
    try {
      super.doAction();
    } finally {
      htmlInterface.endWork(request);
    }
  }

  /**
   * Nothing to produce here: the JSP page writes the response after the
   * checks of Action.doAction have passed.
   */
  @Override
  protected void execute() throws Exception {
    // the JSP page renders the content
  }
}
