/*
 * Prepares an administration page for the current request. It registers the servlet context and
 * request with WFRConfig, reuses or creates an HTMLAdminInterface kept in the HTTP session,
 * exposes it as a page attribute, and optionally checks the user's access before the page renders.
 * Any failure is logged and echoed to the response with its stack trace inside a script block,
 * then handled by type: a not-logged-in error draws the logon form, and any other error forwards
 * the request. Every failure ends by skipping the rest of the page.
 */
package wfr.tags;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.HTMLAdminInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

@SuppressWarnings({"HardCodedStringLiteral"})
public class JSPAdminControllerTag extends SimpleTagSupport {

    private static final Logger logger = Logger.getLogger(JSPAdminControllerTag.class);

    // Defaults to true, so the access check runs unless the page sets this attribute to false.
    private Boolean requiresAuthentication = true;

    /**
     * @see javax.servlet.jsp.tagext.SimpleTagSupport#doTag()
     */
    public void doTag() throws JspException, IOException {

        PageContext ctx = (PageContext) getJspContext();
        HttpServletRequest request = (HttpServletRequest) ctx.getRequest();
        HttpServletResponse response =
                (HttpServletResponse) ctx.getResponse();
        PrintWriter pw = response.getWriter();
        Resources resources = Resources.getInstance(request);

        // Runs before the try block, so an exception here leaves doTag directly instead of
        // reaching the error handling below.
        WFRConfig.setContext(ctx.getServletContext(), request);

        HTMLAdminInterface ai = null;
        try {

            // reuse the admin interface stored in the session, or create it
            ai = (HTMLAdminInterface) request.getSession().
                    getAttribute(a.a(""));
            // Created on first use in the session and stored there, so later requests in the same
            // session reuse this instance and any state it holds.
            if (ai == null) {
                ai = new HTMLAdminInterface(resources);
                request.getSession().setAttribute(a.a(""), ai);
            }
            ctx.setAttribute(a.a(""), ai);
            // Any exception from the access check lands in the catch block below, where
            // WFRUserNotLogged gets its own handling.
            if (requiresAuthentication)
                ai.checkJSPAccess(ctx.getOut());

        } catch (Exception e) {

            // Defaults to an empty string so the log calls and designLogon receive a non-null
            // name.
            String userName = request.getParameter(a.a(""));
            if (userName == null)
                userName = "";

            logger.error("SYSTEM", userName, e);
            // The report goes to the response's PrintWriter rather than the page's JspWriter.
            pw.println("<script type=\"text/javascript\" language=\"" +
		        "JavaScript1.2\">");
            pw.println(a.a(""));
            pw.println(Functions.getStackTrace(e, resources));
            pw.println(a.a(""));
            pw.println("</script>");
            try {
                try {
                    // Rethrowing the caught exception lets the nested catch clauses choose a
                    // handler by its runtime type.
                    throw e;
                } catch (WFRUserNotLogged em) {
                    logger.error("SYSTEM", userName, em);
                    try {
                        // ai is still null if the session lookup or construction failed, and then
                        // no logon form is drawn.
                        if (ai != null)
                            ai.designLogon(pw, userName, em);
                    } catch (Exception e2) {
                        logger.error("SYSTEM", userName, e2);
                    }
                } catch (Exception em) {
                    // A ServletException from forward is caught and logged by the outer handler,
                    // and the page is still skipped.
                    request.getRequestDispatcher(a.a("")).
                            forward(request, response);
                    logger.error("SYSTEM", userName, em);
                }
            } catch (ServletException sse) {
                logger.error("SYSTEM", userName, sse);
            }
            // SkipPageException makes the JSP container stop evaluating the rest of the page
            // without reporting an error.
            throw new SkipPageException();
        }

    }

    public void setRequiresAuthentication(Boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    public Boolean getRequiresAuthentication() {
        return this.requiresAuthentication;
    }

}
