package wfr.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import unnamed.a;

import wfr.util.Settings;
import wfr.web.Controller;
import wfr.web.actions.JspAction;

@SuppressWarnings({"HardCodedStringLiteral"})
public class JSPControllerTag extends BodyTagSupport {

    private static final long serialVersionUID = 6400667157861808478L;

    private static final String CONTENT_TYPE =
            a.a("") + Settings.CHARSET;

    protected boolean isCacheable = true;

    public void setCacheable(boolean isCacheable) {
        this.isCacheable = isCacheable;
    }

    protected boolean isInnerPrintWriter = false;

    protected boolean requiresManagerUser = false;

    protected boolean showLoadTime = true;

    protected boolean allowsExternalAccess = false;

    protected boolean requiresAuthentication = false;

    protected boolean checkFormAuthorization = false;

    protected boolean checkRuleAuthorization = false;

    protected boolean checkReportAuthorization = false;

    /**
     * declare the contentType and the character encoding.
     * @exception JspException When an exception occur.
     */
    @Override
    public int doStartTag() throws JspException {

        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();

	    response.setContentType(CONTENT_TYPE);

        JspAction action = null;
        try {
            action = new JspAction(request, response,
                pageContext.getServletContext());

            action.setCacheable(isCacheable);
            action.setRequiresAuthentication(requiresAuthentication);
            action.setInnerPrintWriter(isInnerPrintWriter);
            action.setRequiresManagerUser(requiresManagerUser);
            action.setShowLoadTime(showLoadTime);
            action.setAllowsExternalAccess(allowsExternalAccess);
            action.setCheckFormAuthorization(checkFormAuthorization);
            action.setCheckRuleAuthorization(checkRuleAuthorization);
            action.setCheckReportAuthorization(checkReportAuthorization);

            action.doAction();
	    }
	    catch (Exception e){
            try{
                Controller.handleException(request, response,
                  action, e);
            }
            catch (Exception e1){
                throw new JspException(e1);
            }
            return SKIP_BODY;
	    }

        return EVAL_BODY_INCLUDE;

    }

    /**
     * No code
     * @throws javax.servlet.jsp.JspException When an exception occur.
     */
	public void doInitBody() throws JspException {
        //do nothing
	    }

    /**
     * @param isInnerPrintWriter If must be isInnerPrintWriter automatically.
     */
    public void setInnerPrintWriter(boolean isInnerPrintWriter) {
        this.isInnerPrintWriter = isInnerPrintWriter;
    }

    /**
     * @return If must be isInnerPrintWriter automatically.
     */
    public boolean isInnerPrintWriter() {
        return this.isInnerPrintWriter;
    }

    /**
     * @param requiresManagerUser The requiresManagerUser to set.
     */
    public void setRequiresManagerUser(boolean requiresManagerUser) {
        this.requiresManagerUser = requiresManagerUser;
    }

    /**
     * @return Returns the requiresManagerUser.
     */
    public boolean isRequiresManagerUser() {
        return this.requiresManagerUser;
    }

    /**
     * @param allowsExternalAccess The allowsExternalAccess to set.
     */
    public void setAllowsExternalAccess(boolean allowsExternalAccess) {
        this.allowsExternalAccess = allowsExternalAccess;
    }

    /**
     * @return true if <code>isAllowsExternalAccess</code> is on.
     */
    public boolean isAllowsExternalAccess() {
        return this.allowsExternalAccess;
    }

    /**
     *
     * @param requiresAuthentication True if requires authentication.
     */
    public void setRequiresAuthentication(boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    /**
     * @return True if requires authentication.
     */
    public boolean isRequiresAuthentication() {
        return this.requiresAuthentication;
    }

    /**
     *
     * @param showLoadTime True if should show load time.
     */
    public void setShowLoadTime(boolean showLoadTime) {
        this.showLoadTime = showLoadTime;
    }

    /**
     *
     * @return True if should show load time.
     */
    public boolean isShowLoadTime() {
        return this.showLoadTime;
    }

    /**
     * @param checkFormAuthorization True if should check form authorization .
     */
    public void setCheckFormAuthorization(boolean checkFormAuthorization) {
        this.checkFormAuthorization = checkFormAuthorization;
    }

    /**
     *
     * @return True if should check form authorization .
     */
    public boolean isCheckFormAuthorization() {
        return this.checkFormAuthorization;
    }

    /**
     * @param checkRuleAuthorization True if should check rule authorization .
     */
    public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
        this.checkRuleAuthorization = checkRuleAuthorization;
    }

    /**
     *
     * @return True if should check rule authorization .
     */
    public boolean isCheckRuleAuthorization() {
        return this.checkRuleAuthorization;
    }

    public boolean isCheckReportAuthorization() {
        return checkReportAuthorization;
    }

    public void setCheckReportAuthorization(boolean checkReportAuthorization) {
        this.checkReportAuthorization = checkReportAuthorization;
    }

    public boolean isCacheable() {
        return isCacheable;
    }
}
