/*
 * Renders a message, optionally localized and filled with arguments, either to the page or into a
 * page attribute. doTag first invokes the body, writing it to the output, which lets nested
 * MessageParamTag elements add their arguments through addList. It then resolves key through
 * Resources or Functions.formatMessage, applies the quote replacement and JavaScript escaping when
 * enabled, and finally prints or stores the result.
 */
package wfr.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;

/**
 * Message tag.
 */

@SuppressWarnings({"HardCodedStringLiteral"})
public class MessageTag extends SimpleTagSupport {

    private String key;
    private boolean js = false;
    private boolean useProperties = true;
    private boolean useSingleQuotes = false;
    private List<String> parameters = new LinkedList<String>();
    private String var;
    
    /**
     * @return the var
     */
    public String getVar() {
        return var;
    }
    
    /**
     * @param var the var to set
     */
    public void setVar(String var) {
        this.var = var;
    }
    
    /**
     * @param key The key to set.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return this.key;
    }


    /**
     * @param useProperties The useProperties to set.
     */
    public void setUseProperties(boolean useProperties) {
        this.useProperties = useProperties;
    }

    /**
     *
     * @return The use properties to set.
     */
    public boolean getUseProperties() {
        return this.useProperties;
    }

    /**
     * @param js True if converts escape characters.
     */
    public void setJs(boolean js) {
        this.js = js;
    }

    /**
     *
     * @return true if is javascript
     */
    public boolean getJs() {
        return this.js;
    }

    public void setUseSingleQuotes(boolean useSingleQuotes) {
        this.useSingleQuotes = useSingleQuotes;
    }
    
    public boolean getUseSingleQuotes() {
        return this.useSingleQuotes;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.jsp.tagext.SimpleTagSupport#doTag()
     */
    public void doTag() throws JspException, IOException {

        PageContext pageContext = (PageContext) getJspContext();
        JspWriter out = pageContext.getOut();
        Resources res = Resources.getInstance((HttpServletRequest)pageContext.getRequest());

        // The body must run before the lookup because nested param tags fill parameters during
        // this call; any other body text is written straight to the page.
        if (getJspBody() != null)
            getJspBody().invoke(out);

        String value = null;

        // With useProperties on, key is a resource key, formatted with the parameters when there
        // are any. With it off, key itself is the pattern and goes to Functions.formatMessage only
        // if parameters exist. For example, useProperties false with no params prints key
        // verbatim.
        if (useProperties)
            if (parameters.size() > 0)
                value = res.getString(key, parameters.toArray());
            else
                value = res.getString(key);
        else if (parameters.size() > 0)
            value = Functions.formatMessage(key, parameters.toArray());
        else
            value = key;
        
        
        // Applied before JavaScript escaping, so the escaping sees the already replaced text.
        if (useSingleQuotes)
            value = value.replace(a.a(""),
                a.a(""));
        
        if (js)
            value = Functions.stringToJs(value);
        
        // With var set, nothing is printed and the text is stored in page scope under that name.
        if (var == null)
            out.print(value);
        else
            pageContext.setAttribute(var, value);
    }

    // Called by nested MessageParamTag instances; the list belongs to this tag instance and keeps
    // insertion order.
    public void addList(String value) {
        parameters.add(value);
    }
}
