/*
 * Keeps the web-facing state of one system for one HTTP session and turns servlet requests into
 * form, report, search, rule and image output. The state covers the logged-on user and password,
 * the WFRData connection, the access mode, the skin, grid orders and cached field default values.
 * getInstance finds or creates the instance in the session, under a key that ends with the system
 * code, and swaps in fresh Resources on every call. logonSys fills user, password, data and
 * accessuser, and the check and design methods then read them. The WFRSystem reference is not
 * serialized and is reloaded from sysCode; the container's bind and unbind callbacks set the
 * session timeout and close the connection.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import unnamed.a;

import wfr.com.ComponentInterface;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRDefaultValue;
import wfr.com.WFRExport;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRImage;
import wfr.com.WFRSkin;
import wfr.com.WFRSystem;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Stored as a session attribute, so the container calls valueBound when it is added to a session
 * and valueUnbound when it is removed. It is Serializable so the session can be persisted; the
 * transient sys field is left out and rebuilt on read.
 */
public class HTMLInterface implements HttpSessionBindingListener, Serializable {

	public HTMLShortcut getShortcut() {
		return shortcut;
	}

	/**
	 * Starts true in the constructor and is replaced by the access user's own flag at every
	 * successful logon.
	 */
	private boolean isinternal;
	/**
	 * Holds the anonymous user until logonSys stores the user returned by the new WFRData; the
	 * access checks, isManager and connect read it.
	 */
	private WFRAccessUser accessuser;
	/**
	 * Created empty and handed out by its getter; this class only creates and returns it and never
	 * reads it itself.
	 */
	private Map<String, List<WFRTabableField>> tabableFieldMap;

	/**
	 * An empty string means no logon. logonSys sets it on success and resets it to empty on a
	 * failure, except when the failure is a forced password change.
	 */
	private String user;
	private String password;
	
	/**
	 * Both remote fields start empty and change only through their setters; logonSys passes the
	 * request's own host and address to the system instead.
	 */
	private String remoteAddress;
	private String remoteHost;
	private HTMLShortcut shortcut;
	
	/**
	 * Not serialized; readObject reloads it through WFRLoader from sysCode.
	 */
	private transient WFRSystem sys;
	private String sysCode;
	
	/**
	 * Null until logonSys or connect runs, and set back to null by disconnect. Most rendering and
	 * streaming methods call data.connection() directly, so they need one of those calls first.
	 */
	private WFRData data;

	/**
	 * Variáveis para controlar as tentativas de login!
	 */
	private int tries = 0;
	/**
	 * logonSys refuses when tries is greater than this. Attempts one to six still reach sys.logon,
	 * and the seventh after six failures is refused. The refusal is raised inside the try, so it
	 * increments tries again. Only a successful logon resets the count, so from then on the
	 * instance refuses for its whole lifetime.
	 */
	private final int maxTries = 5;

	/**
	 * Cache from form code to field name to default value, filled lazily by getFieldDefaultValue.
	 */
	private Map<String, Map<String, WFRFieldDefaultValue>> defaultValuesMap;

	private static final long serialVersionUID = -8933230054373894904L;

	/**
	 * Uses the request's default Resources.
	 */
	public static HTMLInterface getInstance(HttpServletRequest request, String code) throws Exception {
		return getInstance(request, code, null);
	}

	/**
	 * A selectedResource that is null, empty or only whitespace falls back to the default
	 * Resources. The Resources are replaced even on a cached instance, so the instance always
	 * carries those of the latest request.
	 */
	public static HTMLInterface getInstance(HttpServletRequest request, String code, String selectedResource) throws Exception {
		HTMLInterface result = (HTMLInterface) request.getSession().getAttribute(a.a("") + code);
		Resources resources;
		if (selectedResource != null && selectedResource.trim().length() != 0) {
			resources = Resources.getInstance(request, selectedResource);
		} else {
			resources = Resources.getInstance(request);
		}
		// Storing a new instance in the session triggers valueBound, which sets the session
		// timeout.
		if (result == null) {
			result = new HTMLInterface(WFRLoader.getWFR(code).getSystem());
			request.getSession().setAttribute(a.a("") + code, result);
		}
		result.setResources(resources);
		return result;
	}

	private boolean webModule = false;

	/**
	 * Read directly by checkAccess for report access and by designComSearch to limit which forms
	 * can be searched.
	 */
	public void setWebModule(boolean webModule) {
		this.webModule = webModule;
	}

	/**
	 * Returns the flag only while user or password is empty; once both are set it returns false
	 * whatever the field holds.
	 */
	public boolean getWebModule() {
		if (user.length() == 0 || password.length() == 0) {
			return webModule;
		} else {
			return false;
		}
	}

	/*
	 * Request and response of the thread currently being served.
	 */
	public static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();
	public static final ThreadLocal<HttpServletResponse> CURRENT_RESPONSE = new ThreadLocal<HttpServletResponse>();

	/**
	 * Null until getInstance first calls setResources.
	 */
	private Resources resources;

	/**
	 * Private, so instances come only from getInstance. A new instance has no logon, NORMAL access
	 * and the anonymous user.
	 */
	private HTMLInterface(WFRSystem sys) {
		this.user = "";
		this.password = "";
		this.access = AccessType.NORMAL;
		this.orders = new HashMap<String, HTMLInterface.WFRGridOrder>();
		this.accessuser = WFRAccessUser.ANONYMOUS_USER;
		isinternal = true;
		this.defaultValuesMap = new HashMap<String, Map<String, WFRFieldDefaultValue>>();
		this.tabableFieldMap = new HashMap<String, List<WFRTabableField>>();
		this.remoteHost = "";
		this.remoteAddress = "";
		this.sys = sys;
		// Kept alongside the transient sys so readObject can find the system again.
		this.sysCode = sys.getCode();
	}

	public boolean isInternal() {
		return this.isinternal;
	}

	/**
	 * This method is called when the object is deserialized. We must reattach
	 * the sys variable to the object as this variable isn't serialized.
	 * 
	 * @param in
	 *            the object input stream
	 * 
	 * @exception java.io.IOException
	 *                if there is an I/O error
	 * @exception java.lang.ClassNotFoundException
	 *                if any of the objects classes can't be found
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, Exception {
		// defaultReadObject restores sysCode, which the next line needs.
		in.defaultReadObject();
		this.sys = WFRLoader.getWFR(this.sysCode).getSystem();
	}
	
	public boolean isDevelopmentMode() {
		return getAccess() == AccessType.DEVELOPMENT;
	}

	/**
	 * The system itself is passed as the component whose actions are looked up, with rule as the
	 * property name. The form data is empty and out, request and response are null, so the redraw
	 * step of the full method is skipped.
	 */
	public void executeRule(String rule) throws Exception {
		executeRule(getSystem(), rule, new WFRFormData(), null, null, null);
	}

	public WFRSystem getSystem() {
		return sys;
	}

	private static Logger logger = Logger.getLogger(HTMLInterface.class);

	public String checkNull(String value) {
		if (value.equals("") || value.equals("")) {
			return null;
		} else {
			return value;
		}
	}

	/**
	 * NORMAL at construction and reset to NORMAL by every successful logon; setAccess is the only
	 * other way to change it.
	 */
	private AccessType access;
	/**
	 * Grid orders keyed by a fixed prefix, the system code and the grid key; see getOrder.
	 */
	private Map<String, WFRGridOrder> orders;

	/**
	 * An empty position builds the form without criteria, and any other position is wrapped in a
	 * Criteria. position must not be null because its length is read. The access type is copied so
	 * the form follows development mode.
	 */
	public HTMLForm createForm(String formName, PrintWriter out, HttpServletRequest request, HttpServletResponse response, String position, boolean isname)
	        throws Exception {
		HTMLForm result = null;
		if (position.length() == 0) {
			result = new HTMLForm(this, sys, formName, data, out, isname, true, request);
		} else {
			result = new HTMLForm(this, sys, formName, data, out, new Criteria(position), isname, true, false, request);
		}
		result.setHttpServletRequest(request);
		result.setHttpServletResponse(response);
		result.setAccess(getAccess());
		return result;
	}

	/**
	 * Works like createForm, but the report builder takes the position string itself and is not
	 * given the access type.
	 */
	public HTMLReportBuilder createReport(String formName, PrintWriter out, HttpServletRequest request, HttpServletResponse response, String position, boolean isname)
	        throws Exception {
		HTMLReportBuilder result = null;
		if (position.length() == 0) {
			result = new HTMLReportBuilder(this, sys, formName, data, out, "", isname, true, true);
		} else {
			result = new HTMLReportBuilder(this, sys, formName, data, out, position, isname, true, true);
		}
		result.setHttpServletRequest(request);
		result.setHttpServletResponse(response);
		return result;
	}

	/**
	 * Inner class with raw collections: a map of fields and a list for their order, both filled by
	 * callers.
	 */
	public class WFRGridOrder {

		public HashMap fields = new HashMap();
		public ArrayList order = new ArrayList();

	}

	public Map<String, WFRGridOrder> getOrders() {
		return orders;
	}

	/**
	 * When no order exists for the key, this returns a fresh empty order without storing it.
	 * Changes to that object are lost unless the caller puts it into getOrders().
	 */
	public WFRGridOrder getOrder(String key) {
		WFRGridOrder gridOrder = orders.get(a.a("") + sys.getCode() + key);
		if (gridOrder == null) {
			gridOrder = new WFRGridOrder();
		}
		return gridOrder;
	}

	public AccessType getAccess() {
		return access;
	}


	/**
	 * Compiled once. executeRule tries them in this order for each parameter, literal first, and
	 * uses capture group 1 of the first one that finds a match.
	 */
	private static final Pattern literalPattern = Pattern.compile(a.a(""));
	private static final Pattern fieldPattern = Pattern.compile(a.a(""));
	private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));

	/**
	 * Runs the rule bound to propName on obj, if there is one. Each declared parameter is turned
	 * into a Variant by pattern matching. The rule runs inside a transaction that is committed
	 * after execution, and the changed components can then be redrawn into out. A null return
	 * means no rule action applied or the rule returned null.
	 */
	public Variant executeRule(ComponentInterface obj, String propName, WFRFormData resultSet, PrintWriter out, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
		List actions = obj.getActions(propName);
		if (actions == null || actions.size() == 0) {
			return null;
		}
		// Only the first action counts, and only when it is the execute-rule action.
		WFRAction rule = (WFRAction) actions.get(0);
		if (rule.getCode() != HTMLAction.EXECUTE_RULE_CODE) {
			return null;
		}
		String ruleName = rule.getParam(a.a(""));
		// A blank parameter here ends the call with null before any rule class is loaded.
		if (rule.getParam(a.a("")).equals("")) {
			return null;
		}
		try {

			WFRRuleClient client = new WFRRuleClient(sys, data, out, request);
			WFRRule rul = getSystem().getRuleManager().getRuleClass(ruleName, client, data.connection(), resultSet, isDevelopmentMode());
			List params = Functions.stringToList(rule.getParam(a.a("")), a.a(""));

			// Sized by the rule's declared inputs, and every slot starts as VARIANT_NULL. A
			// parameter that matches no pattern, or an input with no parameter at all, is passed
			// as null. Parameter i always fills input i.
			Variant[] parameters = new Variant[rul.getInputNames().length];
			
			for (int i = 0; i < parameters.length; i++) {
				parameters[i] = Variant.VARIANT_NULL;
			}
			for (int i = 0; i < params.size(); i++) {
				String value = (String) params.get(i);

				// A literal is passed as its captured text through VariantPool.
				Matcher matcher = literalPattern.matcher(value);
				if (matcher.find()) {
					parameters[i] = VariantPool.get(matcher.group(1));
					continue;
				}

				// This field form is tried before the plain field pattern. The value comes from
				// the result set first; when it is missing and the component has a form, it comes
				// from the current thread's request parameter named after the component's code.
				// For example, a field absent from resultSet but posted as that parameter arrives
				// as a string converted with input i's metadata. No request on the thread leaves
				// it null.
				matcher = fieldNoDBAwarePattern.matcher(value);
				if (matcher.find()) {
					String field = matcher.group(1);
					Object valueObj = null;
					valueObj = resultSet.getValue(new String[] { field });
					if (valueObj == null && obj.getForm() != null) {
						WFRComponent comp = obj.getForm().getComponentByName(field);
						HttpServletRequest req = HTMLInterface.CURRENT_REQUEST.get();
						if ((comp != null) && (req != null)) {
							valueObj = req.getParameter(a.a("") + comp.getCode());
						}
					}
					if (valueObj == null) {
						parameters[i] = Variant.VARIANT_NULL;
					} else {
						parameters[i] = new Variant(rul.getMetaData().get(i), valueObj.toString());
					}
					continue;
				}

				// A Data value is wrapped as it is, and any other value goes through toString and
				// input i's metadata.
				matcher = fieldPattern.matcher(value);
				if (matcher.find()) {
					String field = matcher.group(1);
					Object valueObj = null;

					valueObj = resultSet.getValue(new String[] { field });

					if (valueObj == null) {
						parameters[i] = Variant.VARIANT_NULL;
					} else if (valueObj instanceof Data) {
						parameters[i] = new Variant(valueObj);
					} else {
						parameters[i] = new Variant(rul.getMetaData().get(i), valueObj.toString());
					}
					continue;
				}

			}
			// The transaction is started only when none is open, and it is committed right after
			// the rule returns, before any redraw.
			data.connection().startTransactionIfNecessary();
			Variant result = rul.execute(parameters);
			data.connection().commitTransaction();
			
			// A redraw happens only with a request that carries a non-empty refresh parameter.
			// updateResultSetWithChanged returns the components whose values changed, and each one
			// is rendered again into out. The opening and closing lines around them are written
			// only when out is not an InnerPrintWriter.
			if (request != null) {
				boolean refresh = request.getParameter(a.a("")) != null && request.getParameter(a.a("")).length() > 0;
				if (refresh) {
					List components = resultSet.updateResultSetWithChanged(data);
					if (!(out instanceof InnerPrintWriter)) {
						out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
						out.println(a.a(""));
					}
					for (int i = 0; i < components.size(); i++) {
						HTMLElement elem = HTMLElementFactory.getInstance(this, data, (WFRComponent) components.get(i), sys, resultSet.getResultSet(), out);
						elem.setHttpServletRequest(request);
						elem.setHttpServletResponse(response);
						elem.innerHTML(new WFRPrintWriter(out), "");
					}
					if (!(out instanceof InnerPrintWriter)) {
						out.println(a.a(""));
					}
				}
			}
			return result;
		} finally {
			// Runs on success and on failure. If execute or the redraw throws, the open
			// transaction is rolled back, and errors from the rollback itself are swallowed so
			// they don't replace the original exception.
			try {
				if (data != null)
					data.connection().rollbackTransaction();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Access, row position and mode must be set before design renders the form. An opcod other
	 * than 0 or 1 only positions and renders.
	 */
	public void designForm(HTMLForm form, int position, int opcod) throws Exception {
		form.setAccess(access);
		form.absolute(position);
		// 0: edition, 1: inclusion
		if (opcod == 0)
			form.edit();
		if (opcod == 1)
			form.include();
		form.design();
	}

	/**
	 * Needs both user and password, then lets the access user check its own state, which can raise
	 * the not-logged or must-change-password exceptions.
	 */
	public void checkAuthentication() throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		if (user.length() == 0 || password.length() == 0) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
		try {
			if (accessuser != null) {
				accessuser.checkAccess(false);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Raises not-logged rather than access denied, which callers can use to show the logon page.
	 */
	public void checkLogon() throws WFRUserNotLogged {
		if (user.length() == 0 || password.length() == 0) {
			throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
		}
	}

	/**
	 * When no one is logged on, the system property decides what happens. If it does not match the
	 * compared value, the call throws. Otherwise it logs on at once with fixed credentials,
	 * relogon off and gotoweb on, and gotoweb writes the redirect script to out.
	 */
	public void checkLogon(HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws Exception {
		if (user.length() == 0 || password.length() == 0) {
			if (!sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""))) {
				throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
			}
			logonSys(out, a.a(""), a.a(""), null, request, response, false, true);
		}
	}

	public static final int ACCESS_TYPE_REPORT = 2;
	public static final int ACCESS_TYPE_ALL = 1;

	/**
	 * For report access a web-module instance skips every check, reading the field directly, so
	 * this holds even after a logon. Any value other than ACCESS_TYPE_REPORT is checked like
	 * ACCESS_TYPE_ALL.
	 */
	public void checkAccess(boolean checkUser, int accessType) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		switch (accessType) {
		case ACCESS_TYPE_REPORT:
			if (!webModule) {
				doCheckAccess(checkUser);
			}
			break;
		default:
			doCheckAccess(checkUser);
		}
	}

	public void checkAccess(boolean checkUser) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		checkAccess(checkUser, ACCESS_TYPE_ALL);
	}

	/**
	 * Same rule as checkAuthentication, but the access user is consulted only when checkUser is
	 * true.
	 */
	private void doCheckAccess(boolean checkUser) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		if (user.length() == 0 || password.length() == 0) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
		try {
			if (checkUser && accessuser != null) {
				accessuser.checkAccess(false);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Writes the logon-error output. The message joins the system code, the URL-encoded error text
	 * in Settings.CHARSET and the client IP; a null exception gives an empty text. The stack trace
	 * is stored in the session as a JS string. Any failure is swallowed, so drawing the logon page
	 * never throws.
	 */
	public void designLogon(PrintWriter out, HttpServletRequest request, WFRCompileException e, Resources resources, String clientIP) {
		try {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println("");
			String errorMessage = a.a("") + sys.getCode() + a.a("") + java.net.URLEncoder.encode((e == null ? "" : e.getShowMessage(resources)), Settings.CHARSET) + a.a("")
			        + clientIP;
			request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(e, resources)));
			out.println(a.a("") + errorMessage + a.a(""));
			out.println("");
		} catch (Exception ex) {
		}
	}

	/**
	 * Same as the compile-error variant, but it appends the user name carried by the exception
	 * instead of an IP, and it writes extra wrapper lines.
	 */
	public void designLogon(PrintWriter out, HttpServletRequest request, WFRUserNotLogged e, Resources resources) {
		try {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			String errorMessage = a.a("") + sys.getCode() + a.a("") + java.net.URLEncoder.encode((e == null ? "" : e.getShowMessage(resources)), Settings.CHARSET) + a.a("")
			        + (e == null ? "" : e.getUser());
			request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(e, resources)));
			out.println("");
			out.println(a.a(""));
			out.println(a.a("") + errorMessage + a.a(""));
			out.println(a.a(""));
			out.println("");
		} catch (Exception ex) {
		}
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void checkJSPAccess(Writer out, boolean checkUser) throws Exception {
		checkJSPAccess(out, checkUser, ACCESS_TYPE_ALL);
	}

	/**
	 * On any access failure it writes a script carrying the exception message and rethrows, so the
	 * caller sees both the page output and the exception.
	 */
	public void checkJSPAccess(Writer writer, boolean checkUser, int accessType) throws Exception {
		PrintWriter out = new PrintWriter(writer);
		try {
			checkAccess(checkUser, accessType);
		} catch (Exception e) {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println("");
			out.println(a.a(""));
			out.println(a.a("") + e.getMessage() + a.a(""));
			out.println(a.a(""));
			out.println("");
			throw e;
		}
		return;
	}

	/**
	 * Both work hooks do nothing before a connection exists.
	 */
	public void beginWork(HttpServletRequest request) {
		if (data != null)
			data.beginWork(request);
	}

	public void endWork(HttpServletRequest request) {
		if (data != null)
			data.endWork(request);
	}

	/**
	 * Private; getInstance calls it on every lookup.
	 */
	private void setResources(Resources resources) throws Exception {
		this.resources = resources;
	}

	public Resources getResources() {
		return resources;
	}

	/**
	 * Needs a connection; data must not be null.
	 */
	public WFRExport getExport(Writer out) {
		PrintWriter pw = new PrintWriter(out);
		return new WFRExport(data.connection(), pw);
	}

	/**
	 * Overwritten by valueBound from configuration, whose default is also 120.
	 */
	private int sessionTime = 120; // 2 minutes => 120 seconds

	public void setSessionTime(int time) {
		this.sessionTime = time;
	}

	public int getSessionTime() {
		return this.sessionTime;
	}

	public void setRemoteAddress(String remoteAddr) {
		this.remoteAddress = remoteAddr;
	}
	
	public String getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * The system code comes from a request parameter, then from a request attribute; with neither,
	 * null is passed on to the lookup.
	 */
	public static HTMLInterface getInstance(HttpServletRequest request) throws Exception {
		String sysCode;
		sysCode = request.getParameter(a.a(""));

		if (sysCode == null) {
			if (request.getAttribute(a.a("")) != null)
				sysCode = String.valueOf(request.getAttribute(a.a("")));
		}

		return getInstance(request, sysCode);
	}
	
	/**
	 * Always enables the access-control part of the redirect.
	 */
	public void logonSys(PrintWriter out, String user, String password, String comAtiCod, HttpServletRequest request, HttpServletResponse response, boolean relogon,
	        boolean gotoweb) throws Exception {
		logonSys(out, user, password, comAtiCod, request, response, relogon, gotoweb, true);
	}
	
	/**
	 * Called by the container when the instance is put into a session. It applies the configured
	 * timeout in seconds, 120 by default, to that session and logs the result.
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		this.sessionTime = WFRConfig.config().getInt(a.a(""), a.a(""), 120);
		event.getSession().setMaxInactiveInterval(this.sessionTime);
		logger.info(this.getUser(), this.getSystem().getCode(),
		        a.a("") + event.getSession().getId() + a.a("") + event.getSession().getMaxInactiveInterval() + a.a(""));
	}

	/**
	 * 
	 * @param out
	 * @param user
	 * @param password
	 * @param gotoweb
	 * @throws Exception
	 */
	public void logonSys(PrintWriter out, String user, String password, String comAtiCod, HttpServletRequest request, HttpServletResponse response, boolean relogon,
	        boolean gotoweb, boolean checkAccessControl) throws Exception {
		// The sequence is: refuse after too many tries, log on, store the credentials and user,
		// check for a forced password change, optionally write the redirect, reset the counter and
		// build the shortcut.
		try {
			if (tries > maxTries) {
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, user, password);
			}
			// The development flag is read here, before access is reset below. The fields are
			// assigned only after sys.logon returns, so a failed logon keeps the previous data.
			this.data = sys.logon(user, password, comAtiCod, relogon, request.getRemoteHost(), request.getRemoteAddr(), getAccess() == AccessType.DEVELOPMENT, out, request,
			        this);
			this.user = user;
			this.password = password;
			this.accessuser = data.getUser();
			isinternal = this.accessuser.isInternal();
			// Cleared so getSkin loads the new user's skin.
			this.skin = null;

			this.access = AccessType.NORMAL;

			// The forced-password-change check is skipped only when all three comparisons match;
			// otherwise it may throw WFRMustChangePassword.
			if (!sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) || 
					!user.equals(a.a("")) ||
					!password.equals(a.a(""))) {
				accessuser.checkMustChangePasswordAtLogon();
			}
			// The redirect target uses the request's query string when there is one, and otherwise
			// the system code. It gets an extra part when access control is off.
			if (gotoweb) {
				out.println("");
				String toWeb = a.a("");
				if (request.getQueryString() != null && request.getQueryString().length() > 0) {
					toWeb += request.getQueryString();
				} else {
					toWeb += a.a("") + sys.getCode();
				}

				if (!checkAccessControl) {
					toWeb += a.a("");
				}

				toWeb += a.a("");

				out.println(toWeb);
				out.println("");
			}
			// Only a full success resets the failure count.
			this.tries = 0;

			logger.info(this.getUser(), this.getSystem().getCode(),
			        a.a(""),
			        a.a("") + user + a.a("") + new Date() + a.a("") + sys.getCode() + a.a("") + request.getRemoteAddr());
			
			// Built last so the shortcut sees the new user and connection.
			shortcut = new HTMLShortcut(this);
			
		} catch (Exception e) {

			// Every failure counts, including a forced password change and the lockout refusal
			// itself.
			this.tries++;

			// A forced password change keeps user and password, so isAuthenticated and the checks
			// still see a logon; data and accessuser were already replaced before that check ran.
			if (!(e instanceof WFRMustChangePassword)) {
				this.user = "";
				this.password = "";
			}

			throw e;
		}
	}

	/**
	 * Called when the instance leaves the session. It logs a logout only for a logged-on user and
	 * closes the connection with that session. Every error is swallowed, and data is not set to
	 * null here.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		try {
			if (user.length() > 0)
				logger.info(this.getUser(), this.getSystem().getCode(), a.a(""), a.a("") + getUser() + a.a("") + new Date()
				        + a.a("") + sys.getCode());
			if (data != null) {
				data.close(event.getSession());
			}
			logger.info(this.getUser(), this.getSystem().getCode(), a.a("") + event.getSession().getId());
		} catch (Exception e) {
			// errors while closing the session are ignored
		}
	}
	
	/**
	 * Disconnects only if no user is logged in.
	 */
	public void disconnectIfNotLogged() {
		// Treats a null user the same as an empty one.
		if (this.user == null || this.user.length() == 0) {
			this.disconnect();
		}
	}

	/**
	 * Closes without a session. Errors are ignored, and data is always null afterwards, so connect
	 * can open a new one.
	 */
	public void disconnect() {
		try {
			if (data != null)
				data.close(null);
		} catch(Exception e) {
			// Do nothing
		} finally {
			data = null;
		}
	}

	/**
	 * Lets the data-dependent methods work without a logon; before any logon the connection is
	 * tied to the anonymous user. An existing connection is kept as it is.
	 */
	public void connect() throws Exception {
		if (data == null) {
			data = new WFRData(sys, this);
			this.data.setUser(accessuser);
		}
	}

	public void setAccess(AccessType access) {
		this.access = access;
	}

	/**
	 * Serves a combo or lookup search for a form. comComboCod 1 runs a search and any other value
	 * navigates. comListKey -1 means a search over several fields through the form's search
	 * element; any other value uses that component's own navigation element. raw or ajax requests
	 * get a bare response, and others get a full HTML page.
	 */
	public void designComSearch(int comComboCod, int reqNavigate, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws Exception {
		ArrayList names = new ArrayList();
		ArrayList vals = new ArrayList();
		ArrayList origVals = new ArrayList();
		ArrayList fields = new ArrayList();
		ResultSet rs = null;

		String comFormDirSec = Functions.fromISOtoBASE(request.getParameter(a.a("")));
		String comListKey = request.getParameter(a.a(""));
		String insertCur = request.getParameter(a.a(""));
		String navigateKey = Functions.fromISOtoBASE(request.getParameter(a.a("")));
		boolean raw = request.getParameter(a.a("")) != null && request.getParameter(a.a("")).equals("");
		boolean ajax = request.getParameter(a.a("")) != null && request.getParameter(a.a("")).equals("");
		// -1 when the parameter is absent, and then no repositioning takes place.
		int absKey = request.getParameter(a.a("")) != null ? Integer.parseInt(request.getParameter(a.a(""))) : -1;

		WFRForm form = sys.getForm(comFormDirSec, data.connection());

		// In web mode the form must be listed in configuration or among the system's external
		// forms.
		if (webModule && WFRConfig.config().getList(a.a(""), a.a("")).indexOf(comFormDirSec) == -1
				&& (sys.getExternalForms().indexOf(form.getGuid()) == -1)) {
			throw new WFRException(ExceptionMessage.ERROR_FORM_EXTERNAL_ACCESS_NOT_ALLOWED);
		}

		if (raw) {
			response.setContentType(a.a("") + Settings.CHARSET);
		}
		// raw and ajax responses get the same three headers, including a date header of 0.
		if (raw || ajax) {
			response.setHeader(a.a(""), a.a(""));
			response.setHeader(a.a(""), a.a(""));
			response.setDateHeader(a.a(""), 0);
		}
		if (insertCur == null) {
			insertCur = "";
		}

		// comListKey must be a number, because a missing or non-numeric value makes parseInt throw
		// NumberFormatException. For example, three keys in insertCur with value parameters 0 and
		// 2 filled give two entries in names, vals, origVals and fields, in key order, so index i
		// matches across all four lists.
		if (Integer.parseInt(comListKey) == -1) {
			ArrayList oldKeys = (ArrayList) Functions.stringToList(insertCur, a.a(""));
			ArrayList labels = (ArrayList) Functions.stringToList(Functions.fromISOtoBASE(request.getParameter(a.a(""))), a.a(""));
			oldKeys.trimToSize();
			labels.trimToSize();
			for (int i = 0; i < oldKeys.size(); i++) {
				if (request.getParameter(a.a("") + i).length() > 0) {
					String comFormListVal = Functions.fromISOtoBASE(request.getParameter(a.a("") + i));
					vals.add(comFormListVal);
					names.add(oldKeys.get(i));
					origVals.add(request.getParameter(a.a("") + i));
					fields.add(labels.get(i));
				}
			}
		} else {
			String comFormListKey = insertCur;
			names.add(comFormListKey);
			String comFormListVal = Functions.fromISOtoBASE(request.getParameter(a.a("")));
			vals.add(comFormListVal);
			origVals.add(request.getParameter(a.a("")));
		}
		names.trimToSize();
		vals.trimToSize();
		origVals.trimToSize();
		fields.trimToSize();

		// Only a full page gets the head, the skin CSS and the script includes.
		if (!raw && !ajax) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a("") + getSkin().getCss() + a.a(""));
			out.println(a.a(""));
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println(a.a("") + Settings.CHARSET + a.a(""));
			out.println(a.a(""));
			out.println("");
			out.println(a.a(""));
			out.println(a.a("") + getSkin().getDir() + a.a(""));
			out.println(a.a(""));
			out.println("");
			out.println(a.a(""));
		}

		HTMLNavigationShow result = null;

		// Uses the form's current result set, so the navigation starts from its present row.
		if (Integer.parseInt(comListKey) != -1) {
			// pegando form superior
			rs = data.getFormResultSet(comFormDirSec, request);

			WFRComponent component = form.getComponent(comListKey);
			result = (HTMLNavigationShow) HTMLElementFactory.getInstance(this, data, component, sys, rs, out);
			((HTMLElement) result).setHttpServletRequest(request);
		} else {
			HTMLForm searchForm = createForm(comFormDirSec, out, request, response, "", false);
			result = searchForm.getSearch();
			((HTMLFormSearch) result).setShowType(reqNavigate);

			// Values of encrypted components are encrypted for the search, while origVals keeps
			// the values as they were sent.
			for (int i = 0; i < fields.size(); i++) {
				List components = searchForm.getWFRForm().getComponentsByField((String) fields.get(i));

				if ((components.size() > 0) && ((WFRComponent) components.get(0)).isCrypt()) {
					vals.set(i, Functions.encrypt((String) vals.get(i)));
				}
			}
		}

		if (navigateKey == null)
			navigateKey = a.a("");

		// Moves only when absKey is positive and differs from the current row.
		if (absKey > 0 && result.getNavigationResultSet() != null && absKey != result.getNavigationResultSet().getRow()) {
			result.getNavigationResultSet().absolute(absKey);
		}

		if (comComboCod == 1) {
			result.searchResults(names, vals, origVals, raw, ajax);
		} else {
			result.navigateResults(navigateKey, raw, ajax);
		}

		// The closing part is written only for full pages with reqNavigate 1; it reports whether
		// the form has links only when comListKey is 0 or less.
		if (!raw && !ajax && reqNavigate == 1) {
			if (Integer.parseInt(comListKey) <= 0) {
				out.println("");
				out.println(a.a("") + (getData().getFormLink(comFormDirSec).size() != 0) + a.a(""));
				out.println(a.a(""));
				out.println("");
			}

			out.println(a.a(""));
			out.println(a.a(""));
		}
	}

	/**
	 * Lazily loads the user's skin, or the default when no one is logged on; logonSys clears the
	 * cache so the next call reloads it.
	 */
	public WFRSkin.WFRSkinInfo getSkin() {
		if (skin == null) {
			if (user.length() > 0) {
				skin = sys.getSkin().getSkin(user);
			} else {
				skin = sys.getSkin().getDefaultSkin();
			}
		}
		return skin;
	}

	private WFRSkin.WFRSkinInfo skin;
	private WFRSkin.WFRUserInfo userInfo;

	/**
	 * @return WFRUserInfo Object
	 */
	public WFRSkin.WFRUserInfo getUserInfo() {
		// Loaded on the first call for the current user and kept afterwards.
		if (userInfo == null) {
			userInfo = sys.getSkin().getUserInfo(user);
		}
		return userInfo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Reads the row by primary key through the form's own connection and streams the field; the
	 * result set is always closed.
	 */
	public void designImageStream(String formKey, String fieldKey, String pkValue, HttpServletResponse response, HttpServletRequest request, ServletContext sc) throws Exception {
		WFRForm form = sys.getForm(formKey, data.connection());
		ResultSet rs = null;
		try {
			rs = data.doMasterDetail(null, form.getSQL(), new Criteria(pkValue), false, form.getConnection(data.connection()));
			writeStream(rs, fieldKey, response, sc);
		} finally {
			DBConnection.close(rs);
		}
	}

	/**
	 * Same as the overload above, but the query runs without the form's own connection.
	 */
	public void designImageStream(String formKey, String fieldKey, String pkValue, HttpServletResponse response, ServletContext sc) throws Exception {
		WFRForm form = sys.getForm(formKey, data.connection());
		ResultSet rs = null;
		try {
			rs = data.doMasterDetail(null, form.getSQL(), new Criteria(pkValue), false);
			writeStream(rs, fieldKey, response, sc);
		} finally {
			DBConnection.close(rs);
		}
	}

	/**
	 * Streams from the form's current result set instead of querying by key.
	 */
	public void designImageStream(String formKey, String fieldKey, String pkValue, PrintWriter out,
	        HttpServletResponse response, ServletContext sc)
	        throws Exception {
		ResultSet rs = data.getFormResultSet(formKey);
		writeStream(rs, fieldKey, response, sc);
	}

	/**
	 * A binary column is streamed straight to the response. Otherwise the column holds a file name
	 * under the files directory. If that file exists, it is copied once to the public directory
	 * and the client is redirected to it. A missing file leaves in null, so only the content type
	 * is set.
	 */
	public void writeStream(ResultSet rs, String field, HttpServletResponse response, ServletContext sc) throws Exception {
		InputStream in = null;
		if (WFRData.isBinary(rs, field)) {
			in = rs.getBinaryStream(field);
		} else {
			File file = new File(WFRConfig.filesDir() + File.separator + rs.getString(field));
			new File(file.getParent()).mkdirs();
			if (file.exists()) {
				File publicFile = new File(WFRConfig.dir() + a.a("") + rs.getString(field));
				new File(publicFile.getParent()).mkdirs();
				if (!publicFile.exists()) {
					Functions.copyFileTo(file, publicFile);
				}
				response.sendRedirect(a.a("") + rs.getString(field));
				return;
			}
		}
		response.setContentType(a.a(""));
		if (in != null) {
			// Copies in 1024-byte chunks. For example, 2500 bytes arrive as 1024, 1024 and 452,
			// then -1, and total ends at 2500 before the length is set.
			int read = 0;
			int total = 0;
			byte[] bytes = new byte[1024];
			OutputStream out = response.getOutputStream();
			try {
				while ((read = in.read(bytes)) >= 0) {
					out.write(bytes, 0, read);
					total += read;
				}
				response.setContentLength(total);
			} finally {
				in.close();
				out.close();
			}
		}
	}

	/**
	 * If the system's image path already exists on disk, the client is redirected to it. Otherwise
	 * the key must resolve inside the images folder, or access is denied. The image is written
	 * from the database on first use and the client is redirected to it. With no row or a null
	 * stream no file is written, and the redirect is sent anyway.
	 */
	public void designImageStream(String imageKey, HttpServletResponse response, ServletContext sc) throws Exception {
		if (new File(WFRConfig.dir() + a.a("") + WFRImage.getImagePath(sys.getCode(), imageKey)).exists()) {
			response.sendRedirect(WFRImage.getImagePath(sys.getCode(), imageKey));
		} else {
			File imageFile = new File(WFRConfig.dir() + a.a("") + imageKey + a.a(""));
			// the key names an image of the images folder, not a path out of it
			if (!HTMLAdminInterface.isInsideFolder(new File(WFRConfig.dir() + a.a("") + a.a("")).getAbsoluteFile().getParentFile(), imageFile)) {
				throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
			}
			imageFile.getParentFile().mkdirs();
			if (!imageFile.exists()) {
				ResultSet rs = null;
				try {
					// The key is bound as a parameter.
					rs = data.connection().getResultSetParameterized(a.a("") + "?", imageKey);
					if (rs.next()) {
						InputStream ins = null;
						OutputStream os = null;
						try {
							ins = rs.getBinaryStream(a.a(""));
							if (ins != null) {
								int read = 0;
								int total = 0;
								os = new FileOutputStream(imageFile);
								byte[] bytes = new byte[1024];
								while ((read = ins.read(bytes)) >= 0) {
									os.write(bytes, 0, read);
									total += read;
								}
							}
						} finally {
							if (ins != null)
								ins.close();
							if (os != null)
								os.close();
						}
					}
				} finally {
					DBConnection.close(rs);
				}
			}
			response.sendRedirect(a.a("") + imageKey + a.a(""));
		}
	}

	/**
	 * Builds one placeholder per key, joined in key order and bound to values in the same order;
	 * for example, two keys give two placeholders bound to values[0] and values[1]. An empty key
	 * list gives no WHERE clause, and only the first row is streamed.
	 */
	public void writeStream(String table, String field, List keys, List values, HttpServletResponse response, ServletContext sc)
	        throws Exception {
		String where = "";
		for (int i = 0; i < keys.size(); i++) {
			if (i == 0) {
				where = a.a("");
			} else {
				where = where + a.a("");
			}
			where = where + (String) keys.get(i) + a.a("") + "?";
		}
		ResultSet rs = null;
		try {
			rs = data.connection().getResultSet(a.a("") + field + a.a("") + table + where, values);
			if (rs.next()) {
				writeStream(rs, field, response, sc);
			}
		} finally {
			DBConnection.close(rs);
		}
	}

	/**
	 * Writes the uploaded file into every field of the component through a form opened without
	 * criteria.
	 */
	public void updateFile(String formCod, String comCod, File file, PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws Exception {
		WFRForm form = sys.getForm(formCod, data.connection());
		WFRComponent component = form.getComponent(comCod);

		HTMLForm formO = createForm(formCod, out, request, response, "", true);
		String[] fields = component.getFields();
		for (int i = 0; i < fields.length; i++) {
			formO.writeFileToStream(fields[i], file);
		}
	}

	/**
	 * Like updateFile for raw bytes; each field write also gets the component's digital code
	 * property, the type and the sendResponse flag.
	 */
	public void updateDigital(String formCod, String comCod, byte[] file, String type, boolean sendResponse, PrintWriter out, HttpServletRequest request, HttpServletResponse response)
	        throws Exception {
		WFRForm form = sys.getForm(formCod, data.connection());
		WFRComponent component = form.getComponent(comCod);

		HTMLForm formO = createForm(formCod, out, request, response, "", true);
		String[] fields = component.getFields();
		for (int i = 0; i < fields.length; i++) {
			formO.writeDigitalToStream(fields[i], component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL), file, type, sendResponse);
		}
	}

	/**
	 * Opens the form at crit, then positions and renders it through the HTMLForm overload.
	 */
	public void designForm(String formCod, PrintWriter out, HttpServletRequest request, HttpServletResponse response, String crit, int position, boolean inc, int opcod)
	        throws Exception {
		HTMLForm formO = createForm(formCod, out, request, response, crit, inc);

		designForm(formO, position, opcod);
	}

	/**
	 * Looks only at the user name, so it is true during a forced password change.
	 */
	public boolean isAuthenticated() {
		return user != null && user.length() > 0;
	}

	public WFRAccessUser getAcessUser() {
		return accessuser;
	}

	/**
	 * @return Returns the user.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Loads the defaults for a whole form on the first request and caches them. A form whose map
	 * comes back empty is reloaded on every call. The loader uses the current user and the sys
	 * argument, not this.sys. An IOException is logged and gives null.
	 */
	public WFRFieldDefaultValue getFieldDefaultValue(String formCodigo, WFRSystem sys, String fieldName) {
		WFRFieldDefaultValue result = null;

		Map<String, WFRFieldDefaultValue> formDefaults = defaultValuesMap.get(formCodigo);
		try {
			if (formDefaults == null || formDefaults.isEmpty()) {
				formDefaults = new HashMap<String, WFRFieldDefaultValue>();
				WFRDefaultValue loader = new WFRDefaultValue(user);
				loader.carregarFieldDefaultValueMap(formDefaults, formCodigo, sys);
				defaultValuesMap.put(formCodigo, formDefaults);
			}
			result = formDefaults.get(fieldName);
		} catch (IOException e) {
			logger.error(this.getUser(), this.getSystem().getCode(), e.getMessage(), e);
		}
		return result;
	}

	public Map<String, Map<String, WFRFieldDefaultValue>> getDefaultValuesMap() {
		return defaultValuesMap;
	}

	public Map<String, List<WFRTabableField>> getTabableFieldMap() {
		return tabableFieldMap;
	}

	public WFRData getData() {
		return data;
	}

	/**
	 * Uses a fresh connection. On failure it is closed before rethrowing, and on success it is
	 * released through closeObject.
	 */
	public void checkSerial() throws Exception {
		DBConnection conn = this.sys.getNewDBConnection();
		try {
			sys.checkSerial(conn);
		} catch(Exception e) {
			conn.closeConnection();
			throw e;
		}
		DBConnection.closeObject(conn);
	}

	/**
	 * Whether the user manages this system.
	 * 
	 * @return the manager info
	 */
	public boolean isManager() {
		// Manager status is checked against the system's real code.
		if (accessuser != null) {
			return accessuser.isManagerOf(sys.getRealCode());
		}
		return false;
	}

	/**
	 * Whether the user is the root manager.
	 * 
	 * @return the root manager info
	 */
	public boolean isRootManager() {
		if (accessuser != null) {
			return accessuser.isRootManager();
		}
		return false;
	}

	/**
	 * A logged-on user passes; without a logon only reports listed as external may be viewed.
	 */
	public void checkReportAuthorization(String reportGuid) throws Exception {
		if(!isAuthenticated()) {
        	if(!sys.getExternalReports().contains(reportGuid)) {
    			throw new WFRException(ExceptionMessage.ERROR_CANNOT_VIEW_EXTERNAL_REPORT, reportGuid);
            }
        }
	}
	
	/**
	 * Without a logon the form must already be loaded, because it is fetched without a connection,
	 * and its GUID must be among the external forms.
	 */
	public void checkFormAuthorization(String formGuid) throws Exception {
		if(!isAuthenticated()) {
			if (!sys.formIsLoaded(formGuid)) {
				throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM_NOT_LOADED);
			}
			WFRForm form = sys.getForm(formGuid, null);
        	if(!sys.getExternalForms().contains(form.getGuid())) {
    			throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM);
            }
        }        
	}

	/**
	 * A logged-on user passes; without a logon only rules listed as external may run.
	 */
	public void checkRuleAuthorization(String ruleGuid) throws Exception {
		if(!isAuthenticated()) {
			if(!sys.getExternalRules().contains(ruleGuid)) {
				throw new WFRException(ExceptionMessage.ERROR_CANNOT_EXECUTE_EXTERNAL_RULE, ruleGuid);
			}
		}
	}
}
