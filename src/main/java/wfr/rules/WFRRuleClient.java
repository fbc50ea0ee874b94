package wfr.rules;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleStopException;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.JS;

/**
 * Provides a set of facilities to enable the interaction between the server and
 * the client. This interaction is implemented through JavaScript commands
 * written to the output.
 */
public class WFRRuleClient {

    private WFRSystem sys;
    private HttpServletRequest request;

    /**
     *
     * New WFR Rule client
     *
     * @param sys WFR system
     * @param data Data-tier
     * @param out Output writer
     */
    public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out) {
        this.sys = sys;
        this.data = data;
        setPrintWriter(out);
    }

    /**
     * New WFR Rule client
     *
     * @param sys WFR system
     * @param data Data-tier
     * @param out Output writer
     * @param request HTTP request
     */
    public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out, HttpServletRequest request) {
        this.sys = sys;
        this.data = data;
        this.request = request;
        setPrintWriter(out);
    }

    /**
     * WFR access to the data
     */
    private WFRData data;

    /**
     * Output writer to produce the client-side code
     */
    private PrintWriter out;

    /**
     * Gets the print writer
     *
     * @return PrintWriter
     */
    public PrintWriter getPrintWriter() {
        return out;
    }

    /**
     * Sets a new PrintWriter
     *
     * @param out Output writer; a discarding writer is used when null
     */
    public void setPrintWriter(PrintWriter out) {
        this.out = out;
        if (out == null) {
            this.out = new PrintWriter(new StringWriter());
        }
        includeJS(a.a(""));
        includeJS(a.a(""));
    }

    /**
     * Writes padding to the output before a command.
     */
    private void increaseBuffer() {
        if (out instanceof InnerPrintWriter) {
            return;
        }
        out.print(a.a(""));
        for (int i = 0; i < 500; i++) {
            out.print(a.a(""));
        }
        out.println(a.a(""));
    }

    /**
     * Inserts a JS command
     *
     * @param code JavaScript code
     */
    public void command(String code) {
        if (!(out instanceof InnerPrintWriter)) {
            out.println("");
        }
        out.println(a.a("") + code + a.a(""));
        if (!(out instanceof InnerPrintWriter)) {
            out.println("");
        }
    }

    /**
     * Gets the JS prefix that addresses the parent form
     *
     * @return JS prefix, empty for inner writers
     */
    public String parent() {
        if (!(out instanceof InnerPrintWriter)) {
            return a.a("");
        }
        return "";
    }

    /**
     * Executes external JavaScript code, first writing the values of the
     * rule variables and inputs that the code refers to.
     *
     * @param code JavaScript code
     * @param rule Current WFR rule
     */
    public void executeJavascript(String code, WFRRule rule) {
        if (!(out instanceof InnerPrintWriter)) {
            out.println("");
        }
        increaseBuffer();
        out.println(a.a(""));
        out.println(a.a(""));
        int i;
        for (i = 0; i < rule.getVariableNames().length; i++) {
            if (code.contains(a.a("") + rule.getVariableNames()[i] + a.a(""))
                    || code.contains(a.a("") + rule.getVariableNames()[i] + a.a(""))) {
                out.println(a.a("") + rule.getVariableNames()[i] + a.a("") + rule.getCurrentVariables()[i].toJS() + a.a(""));
            }
        }
        for (i = 0; i < rule.getInputNames().length; i++) {
            if (code.contains(a.a("") + rule.getInputNames()[i] + a.a(""))
                    || code.contains(a.a("") + rule.getInputNames()[i] + a.a(""))) {
                out.println(a.a("") + rule.getInputNames()[i] + a.a("") + rule.getCurrentInputs()[i].toJS() + a.a(""));
            }
        }
        out.println(a.a("") + Functions.stringToJs(code) + a.a(""));
        if (!(out instanceof InnerPrintWriter)) {
            out.println("");
        }
    }

    /**
     * Executes external JavaScript code
     *
     * @param code JavaScript code
     */
    public void executeJavascript(String code) {
        increaseBuffer();
        command(code);
    }

    /**
     * Gets an attribute of the HTTP request
     *
     * @param key Attribute key
     * @return Required object
     */
    public Object getRequestAttribute(String key) {
        return getRequest().getAttribute(key);
    }

    /**
     * Gets an attribute of the HTTP session
     *
     * @param key Attribute key
     * @return Required object
     */
    public Object getAttribute(String key) {
        return getRequest().getSession().getAttribute(key);
    }

    /**
     * Sets an attribute of the HTTP session
     *
     * @param key Attribute key
     * @param value New attribute value
     */
    public void setAttribute(String key, Object value) {
        getRequest().getSession().setAttribute(key, value);
    }

    /**
     * Removes an attribute of the HTTP session
     *
     * @param key Attribute key
     */
    public void removeAttribute(String key) {
        getRequest().getSession().removeAttribute(key);
    }

    /**
     * Calls a JS rule in the JS namespace
     *
     * @param ruleName Name of the rule
     * @param formData Form data
     * @param inputs Inputs of the rule
     */
    public void callJSRule(String ruleName, WFRFormData formData, List<Variant> inputs) {
        Variant[] variants = new Variant[inputs.size()];
        callJSRule(ruleName, formData, inputs.toArray(variants));
    }

    /**
     * Calls a JS rule in the JS namespace
     *
     * @param ruleName Rule to find and call
     * @param formData Execution form-data
     * @param inputs Inputs of the rule
     */
    public void callJSRule(String ruleName, WFRFormData formData, Variant... inputs) {
        StringBuilder sb = new StringBuilder();
        sb.append(parent()).append(a.a("")).append(ruleName).append(a.a(""));
        sb.append(sys.getCode()).append(a.a(""));
        if (formData != null && formData.getForm() != null) {
            sb.append(formData.getForm().getCode());
        } else {
            sb.append(a.a(""));
        }
        if (inputs != null && inputs.length > 0) {
            sb.append(a.a(""));
            for (int i = 0, len = inputs.length; i < len; i++) {
                if (i > 0) {
                    sb.append(a.a(""));
                }
                sb.append(inputs[i].toJS());
            }
            sb.append(a.a(""));
        } else {
            sb.append(a.a(""));
        }
        sb.append(a.a(""));

        increaseBuffer();
        command(sb.toString());
        out.flush();
    }

    /**
     * Inserts a new JS marker to include an external file
     *
     * @param s File or JavaScript
     */
    public void includeJS(String s) {
        if (out == null || out instanceof InnerPrintWriter) {
            return;
        }
        out.println(a.a("") + JS.getPath(s) + a.a(""));
    }

    /**
     * Opens a form using a filter for the output view
     *
     * @param form Form to open
     * @param filter Filter to apply
     * @param subfilter Subordinate id
     */
    public void openFilteredForm(WFRForm form, String filter, int subfilter) {
        increaseBuffer();
        command(parent() + HTMLForm.getFormOpenCommand(form, filter.toString(), subfilter));
        out.flush();
    }

    /**
     * Opens a form using a filter for the output view
     *
     * @param form Form to open
     * @param filter Filter to apply
     */
    public void openFilteredForm(WFRForm form, String filter) {
        openFilteredForm(form, filter, -1);
    }

    /**
     * Opens a form
     *
     * @param form Form to open
     * @param subfilter Subordinate id (not used)
     */
    public void openForm(WFRForm form, int subfilter) {
        openFilteredForm(form, "");
    }

    /**
     * Opens a form
     *
     * @param form Form to open
     */
    public void openForm(WFRForm form) {
        openForm(form, 0);
    }

    /**
     * Shows an alert
     *
     * @param message Message to show
     */
    public void alertMessage(String message) {
        increaseBuffer();
        command(a.a("") + Functions.stringToJs(message) + a.a(""));
        out.flush();
    }

    /**
     * Shows an interaction error
     *
     * @param message Error message
     */
    public void showError(String message) {
        increaseBuffer();
        command(parent() + Functions.getInteractionErrorMessage(message));
        out.flush();
    }

    /**
     * Shows a warning
     *
     * @param message Warning message
     */
    public void showWarning(String message) {
        increaseBuffer();
        command(parent() + a.a("") + Functions.stringToJs(message) + a.a(""));
        out.flush();
    }

    /**
     * Sets as visible/hidden a component
     *
     * @param component Id. of the component
     * @param value Is visible?
     */
    public void setVisible(String component, boolean value) {
        increaseBuffer();
        command(parent() + a.a("") + component + a.a("") + value + a.a(""));
        out.flush();
    }

    /**
     * Sets as enabled/disabled a component
     *
     * @param component Id. of the component
     * @param value Is enabled?
     */
    public void setEnabled(String component, boolean value) {
        increaseBuffer();
        command(parent() + a.a("") + component + a.a("") + value + a.a(""));
        out.flush();
    }

    /**
     * Sets the color of a component
     *
     * @param component Id. of the component
     * @param color Color
     */
    public void setColor(String component, String color) {
        increaseBuffer();
        command(parent() + a.a("") + component + a.a("") + color + a.a(""));
        out.flush();
    }

    /**
     * Sets the background color of a component
     *
     * @param component Id. of the component
     * @param color Color
     */
    public void setBGColor(String component, String color) {
        increaseBuffer();
        command(parent() + a.a("") + component + a.a("") + color + a.a(""));
        out.flush();
    }

    /**
     * Sets the height of a component
     *
     * @param component Id. of the component
     * @param height Height value
     */
    public void setHeight(String component, Long height) {
        increaseBuffer();
        command(parent() + a.a("") + component + a.a("") + height + a.a(""));
        out.flush();
    }

    /**
     * Sets the width of a component
     *
     * @param component Id. of the component
     * @param width Width value
     */
    public void setWidth(String component, Long width) {
        increaseBuffer();
        command(parent() + a.a("") + component + a.a("") + width + a.a(""));
        out.flush();
    }

    /**
     * Sets the position of a component
     *
     * @param component Id. of the component
     * @param left Left position
     * @param top Top position
     */
    public void setPosition(String component, Long left, Long top) {
        increaseBuffer();
        command(a.a("") + parent() + a.a("") + component + a.a(""));
        command(a.a("") + left + a.a(""));
        command(a.a("") + top + a.a(""));
        out.flush();
    }

    /**
     * Refreshes the output of a component (on the client side).
     *
     * @param component Id. of the component
     */
    public void refreshComponent(String component) {
        increaseBuffer();
        command(parent() + a.a("")
                + component + a.a(""));
        out.flush();
    }

    /**
     * Pushes a set of HTML to enable a progress bar to be updated
     *
     * @param message Message to display
     */
    public void showProgressBar(String message) {
        increaseBuffer();
        Random r = new Random();
        command(parent() + a.a("")
                + parent() + a.a("")
                + sys.getCode() + a.a("") + r.nextInt(100000) + a.a("") + Functions.stringToJs(message) + a.a(""));
        command(parent() + a.a("") + parent() + a.a(""));
        out.flush();
    }

    /**
     * Increases the progress bar
     *
     * @param inc Counter value
     */
    public void incProgressBar(double inc) {
        increaseBuffer();
        command(parent() + a.a("") + Math.round(inc) + a.a(""));
        out.flush();
    }

    /**
     * Closes the progress bar
     *
     */
    public void closeProgressBar() {
        increaseBuffer();
        command(parent() + a.a(""));
        command(parent() + a.a(""));
        out.flush();
    }

    /**
     * Changes the text of the progress bar
     *
     * @param text Text to set
     */
    public void setTextProgressBar(String text) {
        increaseBuffer();
        command(parent() + a.a("") + Functions.stringToJs(text) + a.a(""));
        out.flush();
    }

    /**
     * Opens a tab
     *
     * @param tabID Tab id.
     */
    public void openTab(String tabID) {
        increaseBuffer();
        command(parent() + a.a("") + tabID + a.a(""));
        out.flush();
    }

    /**
     * Shows/hides a tab
     *
     * @param tabID Tab id.
     * @param visible Is visible?
     */
    public void showTab(String tabID, boolean visible) {
        increaseBuffer();
        command(parent() + a.a("") + tabID + a.a("") + visible + a.a(""));
        out.flush();
    }

    /**
     * Switches the client to the normal mode.
     */
    public void setNormalMode() {
        increaseBuffer();
        command(parent() + a.a(""));
        out.flush();
    }

    /**
     * Switches the client to the edit mode.
     */
    public void setEditMode() {
        increaseBuffer();
        command(parent() + a.a(""));
        out.flush();
    }

    /**
     * Switches the client to the design mode.
     */
    public void setDesignMode() {
        increaseBuffer();
        command(parent() + a.a(""));
        out.flush();
    }

    /**
     * Switches the client to the insert mode.
     */
    public void setInsertMode() {
        increaseBuffer();
        command(parent() + a.a(""));
        out.flush();
    }

    /**
     * Sets focus on a particular component
     *
     * @param component Component to focus
     */
    public void setFocus(String component) {
        increaseBuffer();
        command(parent() + a.a("") + component + a.a(""));
        out.flush();
    }

    /**
     * Stops the rule execution and show a message
     *
     * @param alert Alert message
     * @throws WFRRuleStopException Exception
     */
    public void stopRuleExecution(String alert) throws WFRRuleStopException {
        throw new WFRRuleStopException(ExceptionMessage.ERROR_RULE_EXECUTION_FAILED, alert);
    }

    /**
     * Gets HttpServletRequest associated to the form
     *
     * @return HttpServletRequest
     */
    public HttpServletRequest getRequest() {
        if (request != null) {
            return request;
        }
        return HTMLInterface.CURRENT_REQUEST.get();
    }

    /**
     * Sets the request associated to the form
     *
     * @param req Request
     */
    public void setRequest(HttpServletRequest req) {
        this.request = req;
    }

    /**
     * Gets WFR data
     *
     * @return WFRData
     */
    public WFRData getData() {
        return data;
    }

    /**
     * Get the WFR system that is connected with the client
     *
     * @return WFRSystem
     */
    public WFRSystem getSystem() {
        return sys;
    }

}
