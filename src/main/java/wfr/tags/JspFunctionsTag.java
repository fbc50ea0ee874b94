/*
 * Static helpers for JSP pages. Most forward to Functions, Resources, WFRSystem or Settings, so a
 * page can translate text, escape HTML, read the locale and charset, list languages and query the
 * product type.
 */
package wfr.tags;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.Language;
import wfr.util.Resources;
import wfr.util.Settings;

public class JspFunctionsTag {
    public static String translate(String text, WFRForm form,
            ApplicationResources resources) {
        return Functions.translate(text, form, resources);
    }

    public static Locale locale(HttpServletRequest request) {
         return Resources.getLocale(request);
    }
    
    public static Boolean isProfessionalType() {
        return WFRSystem.isProfessionalType();
    }
    
    public static String charset() {
        return Settings.CHARSET;
    }
    
    /**
     * Escaping is done entirely by Functions.stringToHTMLString.
     */
    public static String toHTML(String str) {
    	return Functions.stringToHTMLString(str);
    }
    
    public static String version() {
        return "";
    }
    
    public static Map<String, Language> locales() {
       
    	return Resources.getLanguages();
        
    }
    
    /**
     * Returns a fixed string instead of asking WFRSystem as the is...Type helpers do.
     */
    public static String type() {
        return "Professional";
    }
    
    public static Boolean isEnterpriseType() {
        return WFRSystem.isEnterpriseType();
    }
    
    public static Boolean isStandardType() {
        return WFRSystem.isStandardType();
    }
}
