/*
 * Resolves localized strings from a ResourceBundle chosen per locale and decides which instance
 * serves the current user. A static registry maps locale strings to Language entries. It starts
 * with four built-in locales and is extended from configuration on the first getInstance call.
 * getInstance reuses the instance stored in the HTTP session under "locale", or creates and stores
 * one, and binds it to the calling thread so later code can reach it through getThreadResources.
 * On a missing key, the getString variants return a bracketed marker or a caller default, and all
 * of them pass their result through replaceUnicodeQuote.
 */
package wfr.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSSystemManager;

public class Resources implements Serializable {
    /**
     * Registry keyed by Locale.toString(), e.g. Locale.US is stored under "en_US"; insertion order
     * is kept for getLanguages callers.
     */
    private static LinkedHashMap<String, Language> languages = new LinkedHashMap<String, Language>();
    public static final Locale BRAZIL = new Locale(unnamed.a.a(""), unnamed.a.a(""));
    public final static Locale SPANISH = new Locale(unnamed.a.a(""), unnamed.a.a(""));
    public static final Locale DEFAULT_LOCALE = BRAZIL;
    /**
     * Per-thread binding set by getInstance and the constructors; it stays on the thread until
     * replaced, so a pooled thread keeps the last value set on it.
     */
    private static final ThreadLocal<Resources> CURRENT_RESOURCES = new ThreadLocal<Resources>();
	/**
	 * Built before the static block below runs, so the registry is still empty here and the
	 * constructor falls back to DEFAULT_LOCALE, which is the locale passed in anyway.
	 */
	private static Resources DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);
	public static final boolean I18N_FIXED = true;

    static {
        //Languages
        languages.put(BRAZIL.toString(), new Language(BRAZIL, "Português (Brasil)"));
        languages.put(Locale.US.toString(), new Language(Locale.US, "English (USA)"));
        languages.put(SPANISH.toString(), new Language(SPANISH, "Español"));
        languages.put(Locale.FRANCE.toString(), new Language(Locale.FRANCE, "Français"));
    }

    private ResourceBundle bundle;
    private static final long serialVersionUID = 2054095487678069664L;

    private Resources(Locale locale) {
        if (!languages.containsKey(locale.toString())) {
            locale = Resources.DEFAULT_LOCALE;
        }
        setBundle(locale);
    }

    /**
     * Clears the registry, including the four built-in entries, and re-arms fillLanguagesMap so
     * the next getInstance reloads languages from configuration only.
     */
    protected static void reset() {
        fillLanguages = false;
        languages = new LinkedHashMap<String, Language>();
        DEFAULT_RESOURCES = new Resources(Resources.DEFAULT_LOCALE);
        
    }

    public Locale getLocale() {
        return getBundle().getLocale();
    }

    /**
     * On a missing key returns defaultValue unformatted; the default still goes through
     * replaceUnicodeQuote.
     */
    public String getString(String key, String defaultValue) {
        String retorno;
        try {
            retorno = getBundle().getString(key);
        } catch (MissingResourceException mre) {
            retorno = defaultValue;
        }
        retorno = replaceUnicodeQuote(retorno);
        return retorno;
    }

    private Resources(HttpServletRequest request) {
        Locale locale = Functions.getLocale(request);
        setBundle(locale);
        if (request != null) {
            request.getSession().setAttribute("locale", this);
        }
        setThreadResources(this);
    }

    private static Locale getLocale(HttpServletRequest request, String language) {
        if (language == null || language.trim().length() <= 0) {
            return Functions.getLocale(request);
        }

        return Functions.getLocale(language);
    }

    public String getString(ExceptionMessage message, Object... args) {
        String retorno;
        try {
            retorno = getBundle().getString(message.getValue());
            // MessageFormat uses the bundle's locale, so a pattern "{0} of {1}" with args 3 and 5
            // yields "3 of 5"; formatting happens only when the key exists.
            retorno = new MessageFormat(retorno, getLocale()).format(args);
        } catch (MissingResourceException mre) {
            retorno = handleMissingResource(message.getValue());
        }
        retorno = replaceUnicodeQuote(retorno);
        return retorno;
    }

    /**
     * An unknown or null key yields DEFAULT_LOCALE rather than null.
     */
    public static Locale getLocaleByLanguage(String language) {
        Language l = languages.get(language);
        if (l == null) {
            return Resources.DEFAULT_LOCALE;
        }
        return l.getLocale();
    }

    /**
     * Asks the rule manager for the locale's script path; a null or blank entry falls back to the
     * default locale's entry, and the result is trimmed.
     */
    public static String i18nFilePath(Locale locale) {
        String preference = WFRRuleJSSystemManager.getI18NJs(locale.toString());
        if (preference == null || preference.trim().length() == 0) {
            preference = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
        }
        return preference.trim();
    }

    public String getString(String key, Object... args) {
        String retorno;
        try {
            retorno = getBundle().getString(key);
            retorno = new MessageFormat(retorno, getLocale()).format(args);
        } catch (MissingResourceException mre) {
            retorno = handleMissingResource(key);
        }
        retorno = replaceUnicodeQuote(retorno);
        return retorno;
    }

    /**
     * Returns the registry map itself, so changes made by callers are seen by every thread.
     */
    public static Map<String, Language> getLanguages() {
        return languages;
    }

    private void setBundle(Locale locale) {
        // ResourceBundle.getBundle searches from the requested locale through its parents and the
        // JVM default locale, and throws MissingResourceException if no bundle matches.
        bundle = ResourceBundle.getBundle(unnamed.a.a(""), locale);
    }

    public String getString(String key) {
        String retorno;
        try {
            retorno = getBundle().getString(key);
        } catch (MissingResourceException mre) {
            retorno = handleMissingResource(key);
        }
        retorno = replaceUnicodeQuote(retorno);
        return retorno;
    }

    /**
     * Loads configured languages first so the language argument can match them. A Resources
     * already in the session wins, and the language argument is then ignored; request must be
     * non-null because its session is read.
     */
    public static Resources getInstance(HttpServletRequest request, String language) {
        fillLanguagesMap();
        Resources resources = Resources.class.cast(request.getSession().getAttribute("locale"));
        if (resources == null) {
            resources = new Resources(request, language);
        }
        setThreadResources(resources);
        return resources;
    }

    /**
     * Falls back to the shared default instance when no getInstance or setThreadResources call has
     * run on this thread.
     */
    public static Resources getThreadResources() {
        Resources r = CURRENT_RESOURCES.get();
        if (r == null) {
            return DEFAULT_RESOURCES;
        }
        return r;
    }

    /**
     * language is a registry key such as "en_US"; an unknown or null key falls back to the
     * request's locale.
     */
    private Resources(HttpServletRequest request, String language) {
        Locale locale;
        if (languages.containsKey(language)) {
            locale = languages.get(language).getLocale();
        } else {
            locale = Functions.getLocale(request);
        }
        setBundle(locale);
        if (request != null) {
            request.getSession().setAttribute("locale", this);
        }
        setThreadResources(this);
    }

    public String getI18NFilePath() {
        String preference = WFRRuleJSSystemManager.getI18NJs(getLocale().toString());
        if (preference == null || preference.trim().length() == 0) {
            preference = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
        }
        return preference.trim();
    }

    /**
     * A null message yields a fixed string; otherwise the message value is looked up as a key
     * without formatting.
     */
    public String getString(ExceptionMessage message) {
        return (message == null ? unnamed.a.a("") : getString(message.getValue()));
    }

    /**
     * Marker built from "[", the bundle locale and the key, so a missing key shows up in output
     * instead of raising.
     */
    private String handleMissingResource(String key) {
        return "[" + getBundle().getLocale().toString() + unnamed.a.a("") + key + unnamed.a.a("");
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * An unregistered locale is replaced by the request's locale; after reset the built-in entries
     * are gone, so even DEFAULT_LOCALE takes this path unless configuration lists it.
     */
    private Resources(HttpServletRequest request, Locale locale) {
        if (!languages.containsKey(locale.toString())) {
            locale = Functions.getLocale(request);
        }
        setBundle(locale);
        if (request != null) {
            request.getSession().setAttribute("locale", this);
        }
        setThreadResources(this);
    }

    /**
     * Same session reuse as the two-argument getInstance; a new instance starts from
     * DEFAULT_LOCALE.
     */
    public static Resources getInstance(HttpServletRequest request) {
        fillLanguagesMap();
        Resources resources = Resources.class.cast(request.getSession().getAttribute("locale"));
        if (resources == null) {
            resources = new Resources(request, Resources.DEFAULT_LOCALE);
        }
        setThreadResources(resources);
        return resources;
    }

	private static boolean fillLanguages = false;
    /**
     * Synchronized and guarded by the flag, so configuration is read once per reset. The flag is
     * set before reading, so a failure while loading is not retried. Each config key is a locale
     * string and the first element of its list is the display name; a key equal to a built-in
     * entry replaces it.
     */
    private static synchronized void fillLanguagesMap() {
        if (!fillLanguages) {
        	fillLanguages = true;
            Map config = WFRConfig.config().getList(unnamed.a.a(""));
            Iterator iterator = config.keySet().iterator();
            while (iterator.hasNext()) {
                String localeString = (String) iterator.next();
                Locale locale = Functions.getLocale(localeString);
                Language language = new Language(locale, ((List<String>) config.get(localeString)).get(0));
                languages.put(localeString, language);
            }
        }
    }

    /**
     * Each param is translated first and its text is then used as a MessageFormat argument.
     */
    public String getString(String key, ExceptionMessage... params) {
        return getString(key, toObjectArray(params));
    }

    /**
     * Goes through getInstance, so it may create and store a session instance and rebinds the
     * thread as a side effect.
     */
    public static Locale getLocale(HttpServletRequest request) {
        return Resources.getInstance(request).getLocale();
    }

    public String getString(ExceptionMessage exceptionMessage, ExceptionMessage... params) {
        return getString(exceptionMessage, toObjectArray(params));
    }

    public static void setThreadResources(Resources r) {
        CURRENT_RESOURCES.set(r);
    }

    /**
     * Replaces every occurrence of one fixed text with another; value must be non-null.
     */
    private String replaceUnicodeQuote(String value) {
        value = value.replace(unnamed.a.a(""), unnamed.a.a(""));
        return value;
    }

    /**
     * Null params become the fixed string returned by getString(ExceptionMessage).
     */
    private Object[] toObjectArray(ExceptionMessage... params) {
        String[] objects = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            objects[i] = getString(params[i]);
        }
        return objects;
    }

}
