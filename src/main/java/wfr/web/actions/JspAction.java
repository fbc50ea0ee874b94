package wfr.web.actions;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.Action;

/**
 * Action run by the JSP controller tag (wfr.tags.JSPControllerTag) at the
 * top of a JSP page. The page body is the output; the action does the common
 * work of every action before it: output, cache headers, authentication and
 * form/rule/report authorization checks, as configured by the tag.
 */
public class JspAction extends Action {

  private static final long serialVersionUID = 1L;

  public JspAction(HttpServletRequest request, HttpServletResponse response,
      ServletContext servletContext) throws Exception {
    super(request, response, servletContext);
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
