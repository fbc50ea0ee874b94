/*
 * Adds one argument to the enclosing MessageTag, which substitutes the collected arguments into
 * its message. The value comes from the tag body when the body renders non-blank text, otherwise
 * from the value attribute. It can then be looked up as a resource key and escaped for JavaScript,
 * in that order. The tag must be nested inside a MessageTag, which reads its argument list only
 * after invoking its body.
 */
package wfr.tags;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * Parameter for messages tag.
 */


@SuppressWarnings({"HardCodedStringLiteral"})
public class MessageParamTag extends SimpleTagSupport {
    private String value;
    // Defaults to false here, unlike MessageTag, where resource lookup is on by default.
    private boolean useProperties = false;
    private boolean js = false;

    public MessageParamTag() {
        useProperties = false;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param useProperties The useProperties to set.
     */
    public void setUseProperties(boolean useProperties) {
        this.useProperties = useProperties;
    }

    /**
     * @param js True if converts escape characters.
     */
    public void setJs(boolean js) {
        this.js = js;
    }

    /**
     * @return Returns the useProperties.
     */
    public boolean getUseProperties() {
        return this.useProperties;
    }

    /**
     * @return Returns the js.
     */
    public boolean getJs() {
        return this.js;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.jsp.tagext.SimpleTagSupport#doTag()
     */
    @Override
    public void doTag() throws JspException, IOException {

        PageContext pageContext = (PageContext) getJspContext();
        Resources res = Resources.getInstance(
            (HttpServletRequest)pageContext.getRequest());

        MessageTag parent = (MessageTag)
                findAncestorWithClass(this, MessageTag.class);
        // A param outside any MessageTag has nowhere to put its value, so it fails with a
        // localized error.
        if (parent == null)
            throw new JspException(res.getString
	    		(ExceptionMessage.ERROR_UNDEFINED_MESSAGE_TAG));

        String newValue = this.value;

        if (getJspBody() != null) {
            Writer bodyWriter = new StringWriter();
            getJspBody().invoke(bodyWriter);

            // Body output is trimmed and replaces the attribute only when non-blank: a body "
            // Total " gives "Total", while a body of only spaces keeps the value attribute.
            if (bodyWriter.toString().trim().length() > 0)
                newValue = bodyWriter.toString().trim();

        }

        // The lookup runs before JavaScript escaping, so the resolved text, not the key, is what
        // gets escaped.
        if (useProperties)
            newValue = res.getString(newValue);

        if (js)
            newValue = Functions.stringToJs(newValue);
        // Arguments are appended in document order, so the first nested param becomes the first
        // element of the parent's argument array.
        parent.addList(newValue);
    }

}
