/*
 * Writes one line to the JSP output for a script include, built from the src and version tag
 * attributes. doTag checks src first and fails with a localized message from Resources when it is
 * null or blank. It then falls back to the default version when version is missing, and passes the
 * trimmed src through JS.getPath before printing.
 */
package wfr.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.JS;
import wfr.util.Resources;

/**
 * Insert tag for .js libraries in jsp pages.
 */

public class ImportTag extends SimpleTagSupport {

    private String src;

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrc() {
        return this.src;
    }

    private final static
            String DEFAULT_VERSION = "JavaScript1.2";

    private String version = DEFAULT_VERSION;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.jsp.tagext.SimpleTagSupport#doTag()
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    public void doTag() throws JspException, IOException {

        PageContext pageContext = (PageContext) getJspContext();
        JspWriter out = pageContext.getOut();
        Resources res = Resources.getInstance((HttpServletRequest)pageContext.getRequest());

        if (src == null || src.trim().length() == 0)
            throw new JspException(res.getString
	    	(ExceptionMessage.ERROR_UNDEFINED_FILE_PATH));

        // A blank or null version is stored back into the field as the default, so the value
        // printed below is the default.
        if (version == null || version.trim().length() == 0)
            version = DEFAULT_VERSION;


        // Both attributes are trimmed here, so surrounding spaces, e.g. src " lib.js ", never
        // reach the output, and JS.getPath receives the trimmed path.
        out.println(a.a("") +
                version.trim() + a.a("") +
		        JS.getPath(src.trim()) + a.a(""));

    }

}
