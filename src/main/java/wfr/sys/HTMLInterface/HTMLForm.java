/*
 * Binds one form definition to a result set and to a list of HTMLElement wrappers, and writes the
 * HTML page and JavaScript that show the form through a PrintWriter. The constructors and create
 * methods load the form, run verifySecurity, get or re-query the result set through WFRData, and
 * attach an HTMLFormSearch and an HTMLAction to it. createElements builds the element lists on
 * first use and afterwards only rebinds them to the current rs. Navigation, edit, include, cancel
 * and save therefore move or change rs first and then pass the same call on to the elements.
 * postUpdates and delete can wrap their work in a transaction on the form's connection, tracked in
 * transactionStarted, which error() rolls back. design writes the full page and innerHTML the
 * partial refresh, and both expect the elements to be built.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.ImageType;
import wfr.com.WFRAccessPermission;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WFRTab;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.WFRAvailableRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.ResultSetModes;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRNavigation;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.MergeFiles;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * The BROWSE_MODE, EDIT_MODE, INCLUDE_MODE and REFRESH_* constants used without qualification come
 * from ResultSetModes. The mode shared with other users of the result set lives in its
 * ResultSetProperties, while the boolean flags below mirror it for this object only.
 */
public class HTMLForm implements ResultSetModes {
	/**
	 * Read from configuration in the constructor and in both create methods. When true, script
	 * merging runs on every request and each script file is referenced one by one instead of
	 * through the merged bundle.
	 */
	private boolean DEBUG = false;
	private static Logger logger = Logger.getLogger(HTMLForm.class);
	protected int mode;
	protected ResultSet rs;
	/**
	 * Operation code of the last save: postUpdates sets 'I' for an insert and 'A' for an update,
	 * and resets it to a blank first. error() cancels row updates only for 'A'. delete logs with
	 * 'E' directly and leaves this field alone.
	 */
	protected char type;
	protected int left;
	protected int top;
	/**
	 * Origin of the tab area written by designJsTabs. That method changes tabTop based on its
	 * current value, so what it writes depends on any earlier setTabTop call.
	 */
	protected int tabLeft = 0;
	protected int tabTop = 42;
	/**
	 * Set when the field initialisers run, before the constructor body, so loadTime also counts
	 * the form lookup and the result set query done in create.
	 */
	private long tini = System.currentTimeMillis();
	private long loadTime = 0L;
	/**
	 * Starts as the blank criteria so applyFilters, getFormOpenCommand and designJsTabs can read
	 * it without a null check. The create methods replace a null argument with the same blank
	 * value.
	 */
	protected Criteria filter = Criteria.BLANK_CRITERIA;
	protected HTMLAction action;
	public static final String DESKTOP_PRESENTATION = "";
	public static final String WEB_PRESENTATION = "";
	/**
	 * Stays null until createElements runs. Setting it back to null, as delete does after commit,
	 * makes the next createElements rebuild every wrapper from the form definition.
	 */
	protected List<HTMLElement> elements = null;
	/**
	 * Subset of elements that pass permit, which means not read-only and of an input type. It is
	 * sorted in the same order as elements.
	 */
	protected List edtelements = null;
	protected boolean showMenu;
	protected boolean filterMode = false;
	protected boolean includeMode = false;
	protected boolean editMode = false;
	/**
	 * Snapshots of includeMode and editMode taken at load time. innerHTML reports them after
	 * postUpdates or cancelUpdates have already cleared the live flags.
	 */
	protected boolean wasIncludeMode = false;
	protected boolean wasEditMode = false;
	/**
	 * One element list per tab, keyed by a fixed prefix plus the tab's hashCode. designJsTabs must
	 * build the same key to find a tab's elements.
	 */
	protected Map<String, List<HTMLElement>> tabs = null;
	protected HTMLInterface htmli = null;
	/**
	 * include, update and inserted are set by postUpdates. end() and cancelUpdates read them to
	 * decide whether to reopen an insert, push the cached row, or place a new row into a
	 * non-cached result set.
	 */
	protected boolean include = false;
	protected boolean update = false;
	protected boolean inserted;
	protected HttpServletResponse response = null;
	protected HttpServletRequest request = null;
	/**
	 * Set by postUpdates. When true, end() cancels pending state with a rebuild and may start a
	 * new insert.
	 */
	protected boolean refreshData = false;
	protected AccessType access = AccessType.NORMAL;
	protected boolean developmentMode = false;
	protected HTMLFormSearch search = null;
	protected PrintWriter out;
	private String image = "";
	protected String comID;
	protected WFRSystem sys;
	protected WFRData data;
	protected boolean browseMode = true;
	protected WFRForm form;
	protected String id;
	protected String url = "";
	/**
	 * allowedFields and allowedComponents are null by default, which means no restriction. They
	 * are only read while createElements builds the lists, so they must be set before the first
	 * build.
	 */
	private List allowedFields = null;
	private List allowedComponents = null;

	/**
	 * True only when this object started the current transaction. Rollback in error() and in
	 * delete, and commit at the end of a save or delete, happen only then, so a transaction opened
	 * by the caller is left alone.
	 */
	private boolean transactionStarted = false;
	
	protected Resources resources;
	
	/* Javascript files  -- import */
	private static final String[] DEFAULT_FORM_JS_IMPORT = {
		 a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("") 
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("") 
		,a.a("")		
	};
	
	/**
	 * Script names merged for reports by designImportLight. The form list declared just above
	 * plays the same role when report is false.
	 */
	private static final String[] DEFAULT_REPORT_JS_IMPORT = {
		 a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("")
		,a.a("") 
		,a.a("")		
	};
	
	/**
	 * Static, so it is shared by every HTMLForm in the JVM. A single flag covers both merge
	 * scopes: once either doMergeImports call succeeds, no later call merges again unless DEBUG is
	 * on.
	 */
	protected static boolean merged = false;
	/**
	 * elemsByCom and elemsByName index the same wrappers as elements, by WFRComponent and by
	 * component name. Both are created inside createElements.
	 */
	protected Map elemsByCom = null;
	protected Map elemsByName = null;
	/**
	 * Forms registered through addChild.
	 */
	protected List childs = new ArrayList();
	/**
	 * Client script lines gathered by addOnLoad while tabs and components are designed, and
	 * written out by designOnload. This is why designOnload must run after the design calls.
	 */
	protected List<String> onLoad = new ArrayList<String>();
	public HTMLInterface getHTMLInterface() {
		return htmli;
	}
	public void setHTMLInterface(HTMLInterface value) {
		htmli = value;
	}
	/**
	 * The three patterns classify each parameter line of an execute-rule action in
	 * designExecuteRule, tried in order: literal, non-database component, then field. Group 1
	 * holds the literal value, the component name or the field name.
	 */
	private static final Pattern literalPattern = Pattern.compile(a.a(""));
	private static final Pattern fieldPattern = Pattern.compile(a.a(""));
	private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));

	/**
	 * Opens the form scoped to one component id; the result set is cached in WFRData under that id
	 * rather than under the form code.
	 */
	public HTMLForm(HTMLInterface sender, WFRSystem sys, String form, String comID, WFRData data, PrintWriter out, 
					   Criteria filter, boolean fresh,HttpServletRequest request) throws Exception {
		super();
		create(sender, sys, form, comID, data, out, filter, fresh, request);
	}

	/**
	 * Same as the Criteria constructor below, after wrapping the filter text in a Criteria.
	 */
	public HTMLForm(HTMLInterface sender, WFRSystem sys, String form, WFRData data, PrintWriter out, String filter,
					   boolean showMenu, boolean openData, boolean fresh, HttpServletRequest request) throws Exception {
		super();
		create(sender, sys, form, data, out, new Criteria(filter), showMenu, openData, fresh, request);
	}

	public HTMLForm(HTMLInterface sender, WFRSystem sys, String form, WFRData data, PrintWriter out, Criteria filter,
					   boolean showMenu, boolean openData, boolean fresh, HttpServletRequest request) throws Exception {
		super();
		create(sender, sys, form, data, out, filter, showMenu, openData, fresh, request);
	}

	/**
	 * Loads the form without a filter argument. The filter and link saved in the session for this
	 * form code decide filterMode. With openData false, rs stays null and the search and action
	 * objects are built around a null result set.
	 */
	public HTMLForm(HTMLInterface sender, WFRSystem sys, String form, WFRData data, PrintWriter out, boolean showMenu,
					   boolean openData, HttpServletRequest request) throws Exception {
		super();
		DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
		htmli = sender;
		id = form;
		this.sys = sys;
		this.data = data;
		this.out = out;
		this.showMenu = showMenu;
		// htmli must be assigned before this line, because getHTMLInterface returns that field.
		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
		resources = Resources.getInstance(request);
		top = 0;
		left = 0;
		// The form must be loaded before verifySecurity and defineInvisibleFields, since both read
		// its flags and components.
		this.form = sys.getForm(form, data.connection());
		verifySecurity();
		defineInvisibleFields(request);
		rs = null;
		if (openData)
			rs = data.getFormResultSet(form, request);
		includeMode = data.isInInsert(rs);
		editMode = data.isInEdit(rs);
		wasIncludeMode = includeMode;
		wasEditMode = editMode;
		// The filter field comes from the session data keyed by the form code, not from a
		// parameter. filterMode turns on if either the stored filter or the stored link has
		// entries.
		filter = data.getFormFilter(String.valueOf(this.form.getCode()));
		Criteria link = data.getFormLink(String.valueOf(this.form.getCode()));
		if (filter.size() > 0 || link.size() > 0)
			filterMode = true;
		search = new HTMLFormSearch(this, rs, sys, form, data, out, request);
		action = new HTMLAction(data, sys, this.form, rs, null);
		// A form that is inserting, or whose definition allows neither alter nor include, does not
		// start in browse mode.
		if (includeMode || !editable())
			browseMode = false;
		this.loadTime = System.currentTimeMillis() - tini;
	}
	
	/**
	 * Component-scoped loading. The result set is cached in data under comID, and the filter it
	 * was built with is stored under the form id joined with comID. With fresh false, the query
	 * runs again only when there is no cached set or the stored filter differs from the requested
	 * one. With fresh true, whatever getObjectResultSet returned is kept, null included.
	 */
	public void create(HTMLInterface sender, WFRSystem sys, String form, String comID, WFRData data, PrintWriter out, 
			   			  Criteria filter, boolean fresh,HttpServletRequest request) throws Exception {
		DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
		this.comID = comID;
		htmli = sender;
		id = form;
		this.sys = sys;
		this.data = data;
		this.out = out;
		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT; 
		resources = Resources.getInstance(request);
		top = 0;
		left = 0;
		filterMode = true;
		if (filter == null)
			filter = Criteria.BLANK_CRITERIA;
		this.filter = filter;
		this.form = sys.getForm(form, data.connection());
		verifySecurity();
		rs = data.getObjectResultSet(comID);
		if (!fresh) {
			// Re-queries with the form's SQL after system parameters are resolved, then records
			// both filter and result set so the next call with the same filter reuses the cached
			// set.
			if (rs == null || (rs != null && !data.getFormFilter(form + a.a("") + comID).equals(filter))) {
				rs = data.search(null, data.parseSystemParams(this.form.getSQL()), filter, filter.getJoinType(), false, this.form.getConnection(data.connection()),request);
				data.setFormFilter(form + a.a("") + comID, filter);
				data.setObjectResultSet(comID, rs);
			} else {
				rs = data.getObjectResultSet(comID);
			}
		}
		// A cursor left after the last row is moved back onto the last row. Any exception here,
		// for example from a null rs, is ignored so loading can go on.
		try {
			if (rs.isAfterLast())
				rs.previous();			
		} catch (Exception e) {}
		search = new HTMLFormSearch(this, rs, sys, form, data, out,request);
		action = new HTMLAction(data, sys, this.form, rs, null);
		includeMode = data.isInInsert(rs);
		if (includeMode || !editable())
			browseMode = false;
		this.loadTime = System.currentTimeMillis() - tini;
	}

	/**
	 * Form-scoped loading. With openData false, rs is null and search and action keep their
	 * earlier values, which are null on a new object.
	 */
	public void create(HTMLInterface sender, WFRSystem sys, String form, WFRData data, PrintWriter out, Criteria filter,
						  boolean showMenu, boolean openData, boolean fresh, HttpServletRequest request) throws Exception {
		DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));
		htmli = sender;
		id = form;
		this.sys = sys;
		this.data = data;
		this.out = out;
		this.showMenu = showMenu;
		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
		resources = Resources.getInstance(request);
		top = 0;
		left = 0;
		filterMode = true;
		if (filter == null)
			filter = Criteria.BLANK_CRITERIA;
		this.filter = filter;
		this.form = sys.getForm(form, data.connection());
		verifySecurity();
		defineInvisibleFields(request);
		rs = null;
		if (openData) {
			if (!fresh) {
				// Reuses the stored result set, and with it the cursor position, only when the
				// requested filter equals the stored one. Any other filter, or fresh true, runs a
				// new query.
				if (data.getFormFilter(this.form.getCodeStr()).equals(filter))
					rs = data.getFormResultSet(this.form.getCodeStr(), request);
				else
					rs = data.getFormResultSet(this.form, filter, request);
			} else {
				rs = data.getFormResultSet(this.form, filter, request);
			}
			// Same after-last correction as in the component-scoped create.
			try {
				if (rs.isAfterLast())
					rs.previous();
			} catch (Exception e) {}
			search = new HTMLFormSearch(this, rs, sys, form, data, out, request);
			action = new HTMLAction(data, sys, this.form, rs, null);
		}
		// editMode and the was* snapshots are taken here from the result set's stored mode, so a
		// reloaded form resumes an edit or insert that was in progress.
		includeMode = data.isInInsert(rs);
		editMode = data.isInEdit(rs);
		wasIncludeMode = includeMode;
		wasEditMode = editMode;
		if (includeMode || !editable())
			browseMode = false;
		this.loadTime = System.currentTimeMillis() - tini;
	}

	// Hides the components listed in the request parameter
	private void defineInvisibleFields(HttpServletRequest request) {
		String[] names;
		// Each name in the request parameter is looked up on the loaded form before any element is
		// built, so hidden components affect the layout created later.
		if (request.getParameter(a.a("")) != null && (names = request.getParameter(a.a("")).split(a.a(""))) != null) {
			for (int i = 0; i < names.length; i++) {
				// Names that match no component return null and are skipped.
				WFRComponent comp = form.getComponent(names[i]);
				if (comp != null)
					form.addInvisibleComponent(comp);
			}
		}
	}
	
	/**
	 * Deletes the current record. The optional transaction is opened first. Each element's delete
	 * then runs in reverse sorted order, and the log text is read from the elements before
	 * doDelete removes the row. On any exception the transaction is rolled back only if this call
	 * opened it, the error is logged and rethrown. After commit the wrappers are discarded and
	 * rebuilt against the result set.
	 */
	public void delete(boolean log, Int logCode, WFRForm forLog, boolean transaction) throws Exception {
		verifySecurity();
		WFRFormData fd = null;
		transactionStarted = false;
		if (transaction) {
			getConnection().startTransaction();
			transactionStarted = true;
		}
		try {
			if (forLog == null)
				forLog = form;
			// A logable form forces logging even when the caller passed false.
			if (form.getLogable())
				log = true;
			createElements();
			for (int i = elements.size() - 1; i >= 0; i--) {
				HTMLElement elm = elements.get(i);
				elm.delete(log, logCode, forLog);
			}
			StringBuffer info = null;
			ResultSetProperties prop = data.getResultSetProperties(rs);
			// Nothing is removed or logged when there is no current row or when the result set is
			// in include mode; in that case info stays null and the log step below is skipped.
			if (data.hasData(rs) && (prop.getMode() == BROWSE_MODE || prop.getMode() == EDIT_MODE)) {
				info = new StringBuffer();
				for (int i = 0; i < elements.size(); i++) {
					HTMLElement elm = elements.get(i);
					if (elm.getField().length() > 0) {
						if (info.length() > 0)
							info.append("\n");
						// Builds one line per field-bound element from its caption and its shown
						// value cut by limitLog.
						info.append(elm.getCaption() + a.a("") + limitLog(elm.getShowValue()) + a.a(""));
					}
				}
				fd = data.doDelete(form, (WFRResultSet)rs, request, out, false, developmentMode);
			}
			if (info != null && (form.getLogable() || log)) {
				// logCode is an Int holder, so the caller receives the code returned by doLog and
				// can pass it to related deletes.
				logCode.setValue(sys.getAccess().doLog(data.connection(), forLog, new Date(), 'E', htmli.getUser(), rs, info, logCode.getValue()));
			}
			// The form-data rule hook runs after the row is gone and the log is written, but still
			// inside the transaction, so a failing rule rolls back the delete.
			if (fd != null)
				fd.executeRule("");
		} catch (Exception ex) {
			try{if (transactionStarted) getConnection().rollbackTransaction();}catch(Exception e){logger.error(e);}
			logger.error(htmli.getUser(), sys.getCode(), ex);
			throw ex;
		}
		if (transactionStarted) getConnection().commitTransaction();
		this.elements = null;
		// Rebuilding after clearing elements binds fresh wrappers to whichever row the result set
		// now points at.
		createElements();
	}

	/**
	 * Always runs inside its own transaction.
	 */
	public void delete(boolean log, Int logCode, WFRForm forLog) throws Exception {
		delete(log, logCode, forLog, true);
	}
	
	/**
	 * Keeps a logged value short: values over 200 characters are cut to their first 200 characters
	 * plus a marker, and newlines and one more pattern are stripped. A 250-character value keeps
	 * characters 0 to 199. null gives an empty string.
	 */
	private String limitLog(String v) {
		if (v != null) {
			if (v.length() > 200)
				return (v.substring(0, 200) + a.a("")).replaceAll("\n", "").replaceAll(a.a(""), "");
			else
				return v.replaceAll("\n", "").replaceAll(a.a(""), "");
		} else
			return "";
	}
	
	public void startModify() throws Exception {
		// With REFRESH_NONE, a later cancelUpdates discards the edits in memory and rolls back
		// images instead of re-querying the database.
		data.getResultSetProperties(rs).setRefreshMode(REFRESH_NONE);
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).startModify();
		}
	}

	public boolean isInIncludeMode() {
		return includeMode;
	}

	public boolean isInEditMode() {
		return editMode;
	}

	/**
	 * The response is kept for wrappers created later, since createElements passes it to each new
	 * element, and is also pushed to wrappers that already exist.
	 */
	public void setHttpServletResponse(HttpServletResponse response) {
		this.response = response;
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setHttpServletResponse(response);
			}
		}
	}
	
	public void setResultSet(ResultSet rs) throws Exception {
		this.rs = rs;
		// Registers the set in the session under the form code so a later load with an equal
		// filter finds it again.
		data.setFormResultSet(String.valueOf(form.getCode()),rs);
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setResultSet(rs);
			}
		}
	}

	/**
	 * A component-scoped form reloads through create with fresh false, which re-queries only if
	 * the filter changed, and then rebinds. A form-scoped form re-reads its current row instead.
	 * The request field is reused, so it should have been set through setHttpServletRequest.
	 */
	public void refreshPK() throws Exception {
		if (comID != null) {
			create(htmli, sys, id, comID, data, out, filter, false, request);
			setResultSet(this.rs);
		} else {
			refreshRow();
		}
	}

	public void setBrowseMode(boolean value) {
		browseMode = value;
	}

	/**
	 * Writes the client script block for the form. It contains the six before/after insert, update
	 * and delete handlers, the JavaScript actions of one event, and the state variables: primary
	 * key text, row number, skin directory, data and filter flags, edit and insert flags. If
	 * another event has JavaScript actions, a call to run its rules is written as well.
	 */
	public void prepareComponents() throws Exception {
		createElements();

		out.println("");
		out.println(a.a(""));
			beforeUpdateClientMethod();
			beforeInsertClientMethod();
			beforeDeleteClientMethod();
			afterUpdateClientMethod();
			afterInsertClientMethod();
			afterDeleteClientMethod();
		out.println(a.a(""));

		List acts = action.getAction(a.a(""),WFRAvailableRuleType.JS);
		for (Iterator iter =  acts.iterator(); iter.hasNext();) {
			String act = (String) iter.next();
			out.println("  " + act + a.a(""));
		}
		out.println(a.a(""));
		
		out.println(a.a("") + Functions.stringToJs(primaryKeys()) + a.a(""));
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a("") + htmli.getSkin().getDir() + a.a(""));
		out.println(a.a("") + data.hasData(rs)  + a.a(""));
		out.println(a.a("") + filterMode + a.a(""));
		out.println(a.a("") + data.isInEdit(rs) + a.a(""));
		out.println(a.a("") + data.isInInsert(rs) + a.a(""));
		
		List actions = action.getAction(a.a(""),WFRAvailableRuleType.JS);
		if (actions.size() > 0)
			designExecuteRule(a.a(""),a.a(""),a.a(""));
		
		out.println(a.a(""));
		out.println("");		
	}

	/**
	 * Each navigation method moves the cursor first and then calls createElements. On a built form
	 * that call rebinds every wrapper to rs before the wrapper is told about the move.
	 */
	public void previous() throws Exception {
		rs.previous();
		createElements();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			((HTMLElement) iter.next()).previous();
		}
	}

	/**
	 * Returns what rs.next() returned, so false means the cursor went past the last row while the
	 * elements were still notified.
	 */
	public boolean next() throws Exception {
		boolean moved = rs.next();
		createElements();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			((HTMLElement) iter.next()).next();
		}
		return moved;
	}

	public void first() throws Exception {
		rs.first();
		createElements();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			((HTMLElement) iter.next()).first();
		}
	}

	public void last() throws Exception {
		rs.last();
		createElements();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			((HTMLElement) iter.next()).last();
		}
	}

	public boolean isFilterMode() {
		return filterMode;
	}


	/**
	 * label is not used, so every label gets the form-level permission.
	 */
	private WFRAccessPermission getPerm(String label) throws Exception {
		return getFormPermission();
	}

	/**
	 * In PERMISSION access mode everything is shown. Otherwise the form must be visible, enabled
	 * and not read-only.
	 */
	public boolean getShowPerm(String label) throws Exception {
		if (htmli.getAccess() != AccessType.PERMISSION) {
			WFRAccessPermission perm = getPerm(label);
			return perm.getVisible() && !perm.getReadOnly() && perm.getEnabled();
		}
		return true;
	}
	
	public void setTabTop(int top) {
		tabTop = top;
	}

	public int getTabTop() {
		return tabTop;
	}
	
	/**
	 * The offset is stored for wrappers created later and pushed to wrappers that already exist.
	 */
	public void setOffSetTop(int top) {
		this.top = top;
		if (elements != null)
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setOffSetTop(top);
			}
	}

	public void setOffSetLeft(int left) {
		this.left = left;
		if (elements != null)
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setOffSetLeft(left);
			}
	}

	/**
	 * Moves to a 1-based row. An index of 0 or less, or the current row, leaves the cursor where
	 * it is, but the elements are still called with that index. A pending insert is cancelled
	 * first so the insert row is not left behind. Out-of-range indexes are clamped: with 10 rows,
	 * index 15 lands after the last row, so last() puts the cursor on row 10.
	 */
	public void absolute(int index) throws Exception {
		if (index > 0 && getRow() != index) {
			if (data.isInInsert(rs))
				cancelUpdates();
			rs.beforeFirst();
			rs.absolute(index);
			if (rs.isAfterLast())
				rs.last();
			if (rs.isBeforeFirst())
				rs.first();
		}

		createElements();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			((HTMLElement) iter.next()).absolute(index);
		}
	}

	/**
	 * The edit state goes into the shared ResultSetProperties when they exist, so other requests
	 * that use this result set see it too.
	 */
	public void edit() throws Exception {
		verifySecurity();
			
			editMode = true;
			browseMode = false;
			ResultSetProperties rsprop = data.getResultSetProperties(rs);
			if (rsprop != null)
				rsprop.setMode(EDIT_MODE);
			createElements();
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					HTMLElement elm = elements.get(i);
					elm.edit();
				}
			}
		
	}

	/**
	 * Starts a new record. From browse mode the result set switches to INCLUDE_MODE and moves to
	 * the insert row; when already inserting it moves there again. In any other mode, such as
	 * edit, no defaults are written. Defaults are filled in two passes, and filter values are
	 * applied last, so for a field with several sources the filter value wins.
	 */
	public void include(boolean useDefaults) throws Exception {
		verifySecurity();
		boolean insert = false;
		ResultSetProperties rsprop = data.getResultSetProperties(rs);
		if (rsprop.getMode() == BROWSE_MODE) {
			insert = true;
			rsprop.setMode(INCLUDE_MODE);
			rs.moveToInsertRow();
		} else if (data.isInInsert(rs)) {
			insert = true;
			rs.moveToInsertRow();
		}
		includeMode = true;
		if (insert && useDefaults) {
			List filledFields = new ArrayList();
			List components = form.getAllComponents();
			for (Iterator iter = components.iterator();iter.hasNext();) {
				WFRComponent elm = (WFRComponent) iter.next();
				if (elm.isDBAware()) {
					String[] fields = elm.getFields();
					for (int i = 0; i < fields.length; i++) {
						String field = fields[i];
						// Fields are tracked as table name plus field name. The first value
						// written for a pair wins, and a field shared by several components is
						// filled only once.
						if (filledFields.indexOf(elm.getTables()[i] + field) == -1) {
							// First pass: default values configured for the field through the
							// interface. A null value becomes an empty string before it is
							// converted by the field's data type.
							WFRFieldDefaultValue def = htmli.getFieldDefaultValue(id, sys, field);
							if (def != null) {
								filledFields.add(elm.getTables()[i] + field);
								if (def.getFieldValue() == null)
									def.setFieldValue("");
								elm.getDataFields()[i].getDataType().updateResultSet(field, def.getFieldValue().toString(), rs);
							}
						}
					}
				}
			}
			for (Iterator iter = components.iterator();iter.hasNext();) {
				WFRComponent elm = (WFRComponent) iter.next();
				if (elm.isDBAware()) {
					String[] fields = elm.getFields();
					for (int i = 0; i < fields.length; i++) {
						String field = fields[i];
						if (filledFields.indexOf(elm.getTables()[i] + field) == -1) {
							// Second pass: defaults from the component's own data field, for
							// fields the first pass did not fill. Encrypted components store the
							// encrypted text. A blank value writes SQL NULL, and byte arrays are
							// also streamed into the field's storage.
							if (elm.getDataFields()[i].hasDefaultValue()) {
								Object value = elm.getDataFields()[i].getDefaultValue(htmli, form.getProperty(ComponentProperty.FONTEDEDADOS), request);
								if (elm.isCrypt() && value != null)
									value = Functions.encrypt(value.toString());
								filledFields.add(elm.getTables()[i] + field);
								if (value == null || value.toString().trim().length() == 0)
									rs.updateNull(field);
								else {
									rs.updateObject(field, value);
									if (value instanceof byte[]) {
										data.writeBytesToStream(field, (byte[])value, this.form, this.rs);																				
									}
								}
							}
						}
					}
				}
			}
		}
		// Runs after the defaults so filter criteria overwrite them. applyFilters does nothing
		// when the result set has no data.
		applyFilters();

		createElements();
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).include(useDefaults);
		}
		browseMode = false;
	}

	public void include() throws Exception {
		include(true);
	}

	public void delete() throws Exception {
		delete(false, new Int(-1), null);
	}

	/**
	 * Removes the row from the result set only when there is data, the mode is BROWSE_MODE and no
	 * insert is pending. Only elements whose component belongs to this form are told to end the
	 * delete.
	 */
	public void endDelete() throws Exception {
		ResultSetProperties rsprop = data.getResultSetProperties(rs);
		if (data.hasData(rs) && rsprop.getMode() == BROWSE_MODE && !data.isInInsert(rs))
			rs.deleteRow();
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			if (own(elements.get(i)))
				elements.get(i).endDelete();
		}
	}

	/**
	 * Copies each filter value into the current row, so a new record created under a filter
	 * matches that filter. A key that contains the separator keeps only the text after its last
	 * occurrence as the column name.
	 */
	public void applyFilters() throws Exception {
		if (data.hasData(rs)) {
			Iterator iter = filter.getKeys();
			while(iter.hasNext()) {
				String key = (String) iter.next();
				String field = key;
				if (field.indexOf(a.a("")) != -1)
					field = field.substring(field.lastIndexOf(a.a("")) + 1, field.length());
				rs.updateObject(field, filter.getItem(key).value);
			}
		}
	}

	/**
	 * Throws ClassCastException if rs is not a CachedResultSet.
	 */
	public CachedResultSet getResultSet() {
		return (CachedResultSet) rs;
	}

	public ResultSetProperties getResultSetProperties() {
		return data.getResultSetProperties(rs);
	}

	public void setFilterMode(boolean value) {
		filterMode = value;
	}

	public void setFormFilter(Criteria filter) {
		this.filter = filter;
	}
	
	private boolean canNavigate() {
		
			return true;
		
	}

	/**
	 * Builds the element lists once. Tabs are walked in sorted order; a component is wrapped only
	 * if it passes isAllowedComponent and isAllowedField, belongs to this form and not to another,
	 * and the factory returns a non-null element. Later calls only rebind the existing wrappers to
	 * rs, so changes to the allowed lists or the form made after the first build have no effect
	 * until elements is set back to null.
	 */
	public void createElements() throws Exception {
		if (elements == null) {
			edtelements = new ArrayList();
			tabs = new HashMap<String, List<HTMLElement>>();
			elements = new ArrayList<HTMLElement>();
			// This local list shadows the tabs field; the per-tab lists are stored through
			// this.tabs.
			List tabs = form.getSortedtabs();
			elemsByCom = new HashMap();
			elemsByName = new HashMap();
			for (int j = 0; j < tabs.size(); j++) {
				WFRTab tab = (WFRTab) tabs.get(j);
				List comps = tab.getComponents();
				List<HTMLElement> newtabcomps = new ArrayList<HTMLElement>();
				this.tabs.put(a.a("") + tab.hashCode(),newtabcomps);
				for (int i = 0; i < comps.size(); i++) {
					WFRComponent comp = (WFRComponent) comps.get(i);
					if (isAllowedComponent(comp)) {
						if (this.isAllowedField(comp)) {
							if (comp.getForm() == form) {
								HTMLElement elm = HTMLElementFactory.getInstance(htmli, data, comp, sys, rs, out);
								if (elm != null) {
									elemsByName.put(comp.getName(), elm);
									elemsByCom.put(comp, elm);
									elm.setOffSetTop(top);
									elm.setOffSetLeft(left);
									elm.setParentForm(this);
									elm.setHttpServletRequest(request);
									elm.setHttpServletResponse(response);
									elements.add(elm);
									newtabcomps.add(elm);
									if (permit(elm)) {
										if (!elm.isReadOnly())
											edtelements.add(elm);
									}
								}
							}
						}
					}
				}
				// Each tab's list and the two global lists are sorted by the elements' natural
				// order.
				Collections.sort(newtabcomps);
			}
			Collections.sort(edtelements);
			Collections.sort(elements);
		} else {
			for (Iterator iter = elements.iterator(); iter.hasNext();) {
				HTMLElement elm = (HTMLElement) iter.next();
				elm.setResultSet(rs);
			}
		}
	}
	
	/**
	 * Collects the simple class names of all elements, without duplicates, into list. It descends
	 * into the creation forms of editable grids and of detail panels, building their elements
	 * first. A grid that is not editable still contributes its own class name. designImportLight
	 * turns these names into script files.
	 */
	private void setComponentDependences(List<HTMLElement> elms, List<String> list) throws Exception {
		if (elms != null) {		
			Iterator it = elms.iterator();
			while(it.hasNext()) {
				HTMLElement elm = (HTMLElement)it.next();
				if (elm instanceof HTMLGrid) {
					HTMLGrid grid = HTMLGrid.class.cast(elm);
					if (grid.isEditable()) {
						grid.getCreationForm().createElements();
						setComponentDependences(grid.getCreationForm().getElements(), list);
					}
				}
				else if (elm instanceof HTMLDetailPanel) {
					HTMLDetailPanel panel = HTMLDetailPanel.class.cast(elm);
					panel.init();
					panel.getCreationForm().createElements();
					setComponentDependences(panel.getCreationForm().getElements(), list);				
				}
				String cls = elm.getClass().getSimpleName();
				if (!list.contains(cls)) 
					list.add(cls);
			}
		}
	}

	/**
	 * Compares form references, so only components of this exact WFRForm object count as owned;
	 * elements shown from subforms are skipped by the callers.
	 */
	private boolean own(Object o) {
		return ((HTMLElement) o).getComponent().getForm() == form;
	}

	/**
	 * An element is editable only if it is not read-only and is one of the seven listed input
	 * types.
	 */
	private boolean permit(HTMLElement elm) throws Exception {
		return !elm.isReadOnly() &&
			   (elm instanceof HTMLEdit || 
			    elm instanceof HTMLComboBox || 
			    elm instanceof HTMLLookup || 
			    elm instanceof HTMLCheckbox || 
			    elm instanceof HTMLMemo ||
			    elm instanceof HTMLRadioGroup ||
			    elm instanceof HTMLDetailPanel);
	}

	public List<HTMLElement> getElements() {
		return elements;
	}
	
	public List getEditableElements() {
		return edtelements;
	}

	/**
	 * Before createElements has run, only the form's own errors are returned.
	 */
	public List getErrors() {
		List errors = new ArrayList();
		errors.addAll(form.getErrors());
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				errors.addAll(elements.get(i).getErrors());
			}
		}
		return errors;
	}

	/**
	 * Returns -1 when there is no result set; otherwise whatever the driver reports, which is 0
	 * when no row is current.
	 */
	public int getRow() throws Exception {
		int row = -1;
		if (rs != null)
			row = rs.getRow();
		return row;
	}

	/**
	 * Joins the current row's primary key values with a separator. The result is empty when there
	 * is no data or an insert is pending. A null value or a failed read adds an empty part, so
	 * keys A and B with values 5 and null give "5", the separator, and an empty part.
	 */
	private String primaryKeys() throws Exception {
		List keys = form.getPrimaryKeys();
		String value = "";
		if (data.hasData(rs)) {
			if (!data.isInInsert(rs)) {
				for (int i = 0; i < keys.size(); i++) {
					if (value.length() > 0)
						value += a.a("");
					String p = "";
					try {
						if (rs.getString(keys.get(i).toString()) != null)
							p = rs.getString(keys.get(i).toString());
					} catch (Exception ex) {
					}
					value += p;
				}
			}
		}
		return value;
	}

	/**
	 * Cleans up after a failed save. In include mode the autoincrement values of the cached set
	 * are set back to null. The transaction is rolled back only if this object started it, and row
	 * updates are also cancelled for an update. Owned elements then get their own error call.
	 */
	public void error() throws Exception {
		if (isInIncludeMode())
			((CachedResultSet)rs).setNullAutoincValues();
	
		if (transactionStarted) {
			try {
			getConnection().rollbackTransaction();
			}catch(Exception e) {
			}
			if (this.type == 'A')
				rs.cancelRowUpdates();
		}
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				if (own(elements.get(i)))
					elements.get(i).error();
			}
		}		
	}
	
	/**
	 * Called after a save. When refreshData was set, pending state is cancelled with a row
	 * re-read, and a new insert starts if the save was an insert made with include true. Owned
	 * elements then end, and the row is pushed with updateRow if the save was an update.
	 */
	public void end() throws Exception {
		createElements();
		if (refreshData) {
			cancelUpdates(true);
			if (include)
				include();
		}
		for (int i = 0; i < elements.size(); i++) {
			if (own(elements.get(i)))
				elements.get(i).end();
		}
		if (update)
			rs.updateRow();
	}

	public void close() throws Exception {
	}

	/**
	 * Full save: an insert may be followed by a new one, logging follows the form setting, a new
	 * log code is created, and a transaction and refresh are used.
	 */
	public int postUpdates() throws Exception {
		return postUpdates(true, false, -1, null, true, true);
	}

	
	/**
	 * Saves the current row and returns INCLUDE_MODE for an insert or EDIT_MODE for an update. The
	 * refresh mode is set to REFRESH_CURRENT before saving so a later cancel re-reads this row.
	 * Log text comes from the elements, the owned elements post their own data with the same log
	 * code, and the form rules run last. Any failure goes through error() and is rethrown; the
	 * commit happens only on success.
	 */
	public int postUpdates(boolean include, boolean log, int logCode, WFRForm forLog, boolean transaction, boolean refreshData) throws Exception {
		verifySecurity();
		int mode = BROWSE_MODE;
		this.include = false;
		this.inserted = false;
		this.refreshData = refreshData;
		if (forLog == null)
			forLog = form;
		type = ' ';
		transactionStarted = false;
		if (transaction) {
			getConnection().startTransaction();
			transactionStarted = true;
		}
		data.getResultSetProperties(rs).setRefreshMode(REFRESH_CURRENT);
		WFRFormData fd = null;
		try {
			// A pending insert decides between include and update; nothing else about the row is
			// checked.
			if (data.isInInsert(rs)) {
				type = 'I';
				this.include = include;
				fd = data.doInclude(form, (WFRResultSet)rs, request, out, developmentMode);
				inserted = true;
				mode = INCLUDE_MODE;
			} else {
				type = 'A';
				mode = EDIT_MODE;
				fd = data.doUpdate(form, (WFRResultSet)rs, request, out, developmentMode);
				this.update = true;
			}
			includeMode = false;
			createElements();		
			
			StringBuffer info = new StringBuffer();
			// An update logs only changed elements, each as caption, old shown value and new shown
			// value. An insert logs every field-bound element with its shown value.
			for (int i = 0; i < elements.size(); i++) {
				HTMLElement elm = elements.get(i);
				if (type == 'A') {
					if (elm.changed()) {
						if (info.length() > 0)
							info.append("\n");
						info.append(elm.getCaption() + a.a("") + limitLog(elm.getOldShowValue()) + a.a("") + limitLog(elm.getShowValue()));
					}
				}
				else if (type == 'I') {
					if (elm.getField().length() > 0) {
						if (info.length() > 0)
							info.append("\n");
						info.append(elm.getCaption() + a.a("") + limitLog(elm.getShowValue()));
					}
				}
			}
			boolean doLog = false;
			// Starts from the caller's log code and is replaced by doLog's result. A child element
			// then posts under the same code as the parent record.
			int currentLogCode = logCode;
			if (form.getLogable() || log) {
				// Writes a log entry only for an insert or when the row really changed, but doLog
				// is still passed as true to the elements whenever logging is on.
				if (type == 'I' || ((WFRResultSet)rs).changed()) {
					currentLogCode = sys.getAccess().doLog(data.connection(), forLog, new Date(), type, htmli.getUser(), rs, info, currentLogCode);
				}
				doLog = true;
			}
			for (int i = 0; i < elements.size(); i++) {
				if (own(elements.get(i)))
					elements.get(i).post(include, doLog, currentLogCode, forLog);
			}
			if (type == 'I') {
				fd.executeRule("");
			} else if(type == 'A') {
				fd.executeRule("");
			}
			
			// For a cached set the saved values are pushed into the cache so the row shows them
			// without a re-query.
			if(((CachedResultSet)rs).isCached()){
				rs.updateRow();
			}
			
		} catch (Exception ex) {
			error();
			logger.error(htmli.getUser(), sys.getCode(), ex);
			throw ex;
		}
		if (transactionStarted) getConnection().commitTransaction();
		return mode;
	}

	/**
	 * True when the form definition allows altering or including records.
	 */
	private boolean editable() {
		return form.getIMGAlter() || form.getIMGInclude();
	}

	public boolean isInBrowseMode() {
		return browseMode;
	}

	public void cancelUpdates() throws Exception {
		cancelUpdates(false);
	}
	
	/**
	 * Re-queries the data stored under the form code and rebinds this form and its elements to the
	 * new set.
	 */
	public void refreshAll() throws Exception {
		setResultSet(
				data.refreshData(String.valueOf(form.getCode()),(WFRResultSet)this.rs)
			);
	}
	
	public void cancelUpdates(boolean autobuild) throws Exception {
		cancelUpdates(autobuild, true);
	}

	/**
	 * Leaves edit or include mode. If an insert was saved into a non-cached set, the new row is
	 * placed into the set by its keys; when that fails a full refresh is planned. Then the refresh
	 * mode decides the rest: a full re-query or a move back to the current row, a re-read by key
	 * with a full refresh if the row is gone, or a rollback of images and edits. The elements
	 * cancel before any planned refresh runs; refresh selects refreshAll, otherwise refreshPK.
	 */
	public void cancelUpdates(boolean autobuild, boolean refresh) throws Exception {
		ResultSetProperties rsprop = data.getResultSetProperties(rs);
		if (!((CachedResultSet)rs).isCached() && inserted) {
			if (((CachedResultSet)rs).insertRow(form.getPrimaryKeys(), data, form.getSQL())) {
				rsprop.setRefreshMode(REFRESH_CURRENT);	
			} else {
				rsprop.setRefreshMode(REFRESH_ALL);
			}						
		}
		boolean doRefresh = false;
		if (rsprop.getRefreshMode() == REFRESH_ALL) {
			if (!((CachedResultSet)rs).isCached()) {
				doRefresh = true;		
			} else {
				rs.moveToCurrentRow();
			}
		} else if (rsprop.getRefreshMode() == REFRESH_CURRENT) {
			rs.moveToCurrentRow();
			if (!((CachedResultSet)rs).refreshRow(form.getPrimaryKeys(), data, form.getSQL(), request)) {
				doRefresh = true;
			}
		} else if (rsprop.getRefreshMode() == REFRESH_NONE) {
			data.rollBackImages(form, rs);
			rs.moveToCurrentRow();
			rs.cancelRowUpdates();
			// With autobuild, the discarded row is also re-read from the database by its primary
			// keys.
			if (autobuild)
				((CachedResultSet)rs).refreshRow(form.getPrimaryKeys(), data, form.getSQL(), request);
		} else if (rsprop.getRefreshMode() == REFRESH_CACHED) {
			rs.moveToCurrentRow();
		}
		rsprop.setMode(BROWSE_MODE);
		editMode = false;
		includeMode = false;
		createElements();							
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).cancel();
		}
		if (doRefresh) {
			if (refresh) {
				refreshAll();
			} else {
				refreshPK();
			}
		}
		browseMode = true;
	}

	public HTMLAction getAction() {
		return action;
	}

	public AccessType getAccess() {
		return access;
	}

	public void setAccess(AccessType access) throws Exception {
		this.access = access;
	}

	/**
	 * Must be set before the first createElements, since the list is only checked while wrappers
	 * are built.
	 */
	public void setAllowedField(List allowedFields) {
		this.allowedFields = allowedFields;
	}

	/**
	 * Also forwards the request to the search object, which the constructors create only when data
	 * is opened.
	 */
	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
		search.setRequest(request);
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setHttpServletRequest(request);
			}
		}
	}

	public WFRForm getWFRForm() {
		return form;
	}

	/**
	 * Looked up per call for the accessing user and this form's code; verifySecurity and
	 * designJsNavigation call it more than once.
	 */
	private WFRAccessPermission getFormPermission() throws Exception {
		return sys.getAccess().getFormPermission(htmli.getAcessUser(), form.getCodeStr());
	}

	/**
	 * The form's own connection, derived from the session connection. Transactions in postUpdates
	 * and delete are opened and closed on it.
	 */
	public DBConnection getConnection() throws Exception {
		return form.getConnection(data.connection());
	}

	public long getLoadTime() {
		return loadTime;
	}

	/**
	 * Writes the form code and guid. In development access the description and the measured load
	 * time are written too.
	 */
	public void addFormLoadInformations() {
		out.println(a.a("") + form.getCode() + a.a("") + form.getGuid() + a.a(""));
		if (htmli.getAccess() == AccessType.DEVELOPMENT) {
			out.println(a.a("") + Functions.stringToJs(form.getDescription()) + a.a("") + form.getCode() + a.a("") + form.getGuid() + a.a("") + loadTime + a.a(""));
		}
	}

	public void designTabComponents() throws Exception {
		createElements();
	}
	
	//Functions
	public static String getFormOpenCommand(WFRForm form, String filter) {
		return getFormOpenCommand(form, filter, -1);
	}
	
	/**
	 * funcremote -1 and getFuncOnly false are the defaults of the shorter overloads.
	 */
	public static String getFormOpenCommand(WFRForm form, String filter, int funcremote) {
		return getFormOpenCommand(form, filter, funcremote, false);
	}

	/**
	 * Builds the client call that opens a form window. The form counts as desktop unless its
	 * presentation property equals WEB_PRESENTATION. Scroll bar and resizing default on only for
	 * web, centring defaults on, modal defaults off, and each default is replaced when its
	 * property is non-empty by comparing it to a fixed value. With getFuncOnly true the opening
	 * and closing wrapper are left out.
	 */
	public static String getFormOpenCommand(WFRForm form, String filter, int funcremote, boolean getFuncOnly) {
		boolean desktop = !form.getProperty(ComponentProperty.APRESENTACAO).equalsIgnoreCase(WEB_PRESENTATION);
		boolean modal = false;
		if (form.getProperty(ComponentProperty.MODAL).length() > 0)
			modal = form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("");
		boolean scrollBar = !desktop;
		if (form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length() > 0)
			scrollBar = form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).equalsIgnoreCase("");
		boolean centered = true;
		if (form.getProperty(ComponentProperty.CENTRALIZADO).length() > 0)
			centered = form.getProperty(ComponentProperty.CENTRALIZADO).equalsIgnoreCase("");
		boolean sizable = !desktop;
		if (form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).length() > 0)
			sizable = form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).equalsIgnoreCase("");
		
		// The height loses 42 when the navigation setting matches and 20 when the tab setting
		// matches: a form of height 400 with both becomes 338.
		int h = form.getHeight();
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
			h -= 42;			
		if (form.getProperty(ComponentProperty.ABAS).equalsIgnoreCase(a.a("")))
			h -= 20;
		
		WFRSystem sys = form.getSystem();
		StringBuffer cmd = new StringBuffer();
		if (!getFuncOnly)
			cmd.append(a.a(""));
		cmd.append(a.a("") + sys.getCode() + a.a(""));
		cmd.append(a.a("") + form.getCodeStr() + a.a(""));
		cmd.append(a.a("") + form.getWidth() + a.a(""));
		cmd.append(a.a("") + h + a.a(""));
		cmd.append(a.a("") + centered + a.a(""));
		cmd.append(a.a("") + form.getX() + a.a(""));
		cmd.append(a.a("") + form.getY() + a.a(""));
		cmd.append(a.a(""));
		cmd.append(a.a("") + !desktop + a.a(""));
		cmd.append(a.a(""));
		cmd.append(a.a("") + !desktop + a.a(""));
		cmd.append(a.a("") + scrollBar + a.a(""));
		cmd.append(a.a("") + sizable + a.a(""));
		cmd.append(a.a("") + !desktop + a.a(""));
		cmd.append(a.a("") + funcremote + a.a(""));
		cmd.append(a.a("") + modal + a.a(""));
		
		if (filter != null && filter.length() > 0)
			cmd.append(a.a("") + Functions.stringToJs(filter) + a.a(""));		
		// String concatenation joins the two codes as text, so system 3 and form 12 give 312.
		cmd.append(a.a("") + sys.getCode() + form.getCode() + a.a(""));
		if (!getFuncOnly)
			cmd.append(a.a(""));

		return cmd.toString();
	}
	
	/**
	 * Uses the current filter's text form as the filter argument.
	 */
	public String getFormOpenCommand() {
		return getFormOpenCommand(form, filter.toString());
	}
	
	
	//Design
	protected void designJsTabs() throws Exception {
		// The tab area top becomes 3 under the matching navigation setting; otherwise, with tabs
		// on, 20 is added to the current tabTop.
		createElements();
		boolean tabsOn = form.getProperty(ComponentProperty.ABAS).equalsIgnoreCase(a.a(""));
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
			tabTop = 3;
		else if (tabsOn)
			tabTop += 20;
		
		out.println(a.a("") + (form.getWidth() - 174) + a.a(""));
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
		}
		out.println(a.a(""));
		out.print(a.a("") + form.getSystem().getCode() + a.a("") + form.getCode() + a.a(""));
		// The area is at least the components' minimum size. A form 600 wide with tabLeft 0 and a
		// minimum width of 500 gets 595, from 600 - 0 - 5; the height uses form height minus
		// tabTop minus 3 the same way.
		int w = form.getComponentsMinAreaWidth();
		if ((form.getWidth() - tabLeft - 5) > w)
			w = form.getWidth() - tabLeft - 5;
		int h = form.getComponentsMinAreaHeight();
		if ((form.getHeight() - tabTop - 3) > h)
			h = form.getHeight() - tabTop - 3;
		out.println( tabLeft + a.a("") + tabTop + a.a("") + w + a.a("") + h + a.a("") + tabsOn + a.a(""));
		if (tabsOn) {
			out.print(a.a(""));
		}
		
		
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
			out.println(a.a(""));
		
		// image is set in design before this method is called, so a background image given there
		// takes precedence over the form color.
		if (image.length() > 0) {
			out.println(a.a(""));
		} else if (form.getColor() != null) {
			out.println(a.a("") + form.getColor() + a.a(""));
		}			
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		List tabs = form.getSortedtabs();
		boolean navigate = canNavigate();
		for (int i = 0; i < tabs.size(); i++) {
			WFRTab tab = (WFRTab) tabs.get(i);
			String name = tab.getName();
			if (tab.isSearchTab()) {
				// The search tab is written only when navigation is allowed, tabs are off, the
				// form property does not disable it, and the form has SQL. The extra line that
				// opens it at once needs the enter-as-search property and an empty filter.
				if (navigate && !tabsOn && !form.getProperty(ComponentProperty.ABA_LOCALIZAR).equalsIgnoreCase(a.a("")) && form.getSQL().trim().length() > 0) {
					out.print(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a("") + form.getWidth() + a.a(""));
					out.println(form.getHeight() + a.a(""));
					String url = a.a("");
					out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_FIND)) + a.a("") + url + a.a(""));
					out.println(a.a(""));
					boolean show = form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("");	
					if (show && filter.size() == 0) {
						out.println(a.a(""));
					}
				}
			} else {
				//TRANSLATE TABS
				name = Functions.translate(name, form, sys.getApplicationResources());
				out.println(a.a("") + Functions.stringToJs(name) + a.a(""));
				
				// Looks up the elements built for this tab with the same prefix and hashCode key
				// that createElements used.
				List<HTMLElement> tabscomponents = this.tabs.get(a.a("") + tab.hashCode());
				for (int j = 0; j < tabscomponents.size(); j++) {
					 HTMLElement elm = tabscomponents.get(j);
					 elm.designJsComponent();
					 addOnLoad(elm);
				}
			}
		}
		out.println(a.a(""));
	}

	/**
	 * Every element is designed, but elements that security removes as invisible are not
	 * registered for onload scripts.
	 */
	public void designJsComponents() throws Exception {
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			HTMLElement elm = elements.get(i);
			elm.designJsComponent();
			if (!elm.securityPermissionRemoveInvisibleFields())
				addOnLoad(elm);
		}
	}

	/**
	 * Same as above, and also writes one line joining the prefix with each visible element's
	 * component code.
	 */
	public void designJsComponents(String prefix) throws Exception {
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			HTMLElement elm = elements.get(i);
			elm.designJsComponent();
			if (!elm.securityPermissionRemoveInvisibleFields()) {
				out.println(prefix + a.a("") + elm.getComponent().getCode() + a.a(""));
				addOnLoad(elm);
			}
		}
	}

	/**
	 * Passes value to each element's designJsComponent; otherwise like the prefix variant.
	 */
	public void designJsComponents(String prefix, boolean value) throws Exception {
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			HTMLElement elm = elements.get(i);
			elm.designJsComponent(value);
			if (!elm.securityPermissionRemoveInvisibleFields()) {
				out.println(prefix + a.a("") + elm.getComponent().getCode() + a.a(""));
				addOnLoad(elm);
			}
		}
	}

	/**
	 * Works only when the system's advanced property asks for click handlers on form entry. A
	 * combo box, lookup or checkbox that is visible and has at least one handler for the event
	 * gets one onload line built from its component code. A detail panel passes each element of
	 * its creation form through the same check.
	 */
	protected void addOnLoad(HTMLElement elm) throws Exception {
		if (sys.getAdvancedProperties().callOnClickOnFormEnter) {
			if (elm instanceof HTMLComboBox || elm instanceof HTMLLookup ||  elm instanceof HTMLCheckbox) {
				if (!elm.securityPermissionRemoveInvisibleFields()) {
					List events = new ArrayList();
					elm.processEvents(a.a(""), events);
					if (events != null && !events.isEmpty()) {
						String comCode = elm.getComponent().getCodeStr();
						onLoad.add(a.a("") + comCode + a.a("") + comCode + a.a(""));
					}
				}
			} else if (elm instanceof HTMLDetailPanel) {
				if (((HTMLDetailPanel)elm).getCreationForm() != null) {
					List elms = ((HTMLDetailPanel)elm).getCreationForm().getElements();
					for (int i = 0; i < elms.size(); i++) {			
						addOnLoad((HTMLElement) elms.get(i));
					}
				}
			}
		}
	}

	/**
	 * Only collects the form; nothing shown here reads the list.
	 */
	public void addChild(HTMLForm form) {
		childs.add(form);		
	}
	
	protected void designJsMakerController() throws Exception {
		out.println(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a(""));
	}

	/**
	 * Writes the navigation bar state with each button as 1 shown or -1 hidden. Include, alter and
	 * delete need both the user's permission and the form's button flag, except in PERMISSION
	 * access, which shows them. Last is hidden when the form opens as search, and print needs a
	 * report code above zero.
	 */
	protected void designJsNavigation() throws Exception {
		out.println(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a(""));
		out.println(a.a("") + (access == AccessType.DEVELOPMENT) + a.a(""));
		out.println(a.a("") + sys.isEditable() + a.a(""));
		out.println(a.a("") + form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("") + a.a(""));
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
		}
		out.println(a.a(""));
		out.print(a.a(""));
		out.print(((getFormPermission().getInclude() && form.getIMGInclude()) || htmli.getAccess() == AccessType.PERMISSION) ? 1 : -1);
		out.print(a.a(""));
		out.print(((!getFormPermission().getReadOnly() && form.getIMGAlter()) || htmli.getAccess() == AccessType.PERMISSION) ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGFirst() ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGPrevious() ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGNext() ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGLast() && !form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("") ? 1 : -1);
		out.print(a.a(""));
		out.print(((getFormPermission().getDelete() && form.getIMGDelete()) || htmli.getAccess() == AccessType.PERMISSION) ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGUpdate() ? 1 : -1);
		out.print(a.a(""));
		out.print(htmli.isManager() ? 1 : -1);
		out.print(a.a(""));
		out.print(1);
		out.print(a.a(""));
		out.print((form.getIMGPrint() && form.getReportCode() > 0) ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGHelp() ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGExit() ? 1 : -1);
		out.println(a.a(""));

		// When the form has a report, its id and name are written so the print button can open it;
		// a report that cannot be loaded writes nothing.
		if (form.getReportCode() > 0) {
			WFRReport rep = sys.getReport(String.valueOf(form.getReportCode()), data.connection());
			if (rep != null) {
				out.println(a.a("") + rep.getID() + a.a(""));
				out.println(a.a("") + rep.getName() + a.a(""));
			}
		}
		out.print(a.a(""));
		out.print(form.getIMGSave() ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGCancel() ? 1 : -1);		
		out.println(a.a(""));
		out.print(a.a(""));
		out.print(form.getIMGSave() ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGCancel() ? 1 : -1);		
		out.println(a.a(""));
	}	
	/**
	 * Checks in order: manager-only forms, root-manager-only forms, then the user's form
	 * permission, which must be visible and enabled. The first failed check throws the
	 * access-denied error. Construction and every operation that changes data run it first.
	 */
	private void verifySecurity() throws Exception {
			if (form.onlyManager() && !htmli.isManager()) {
				throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
			} else if (form.onlyRootManager() && !htmli.isRootManager()) {
				throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
			}
			else if (!getFormPermission().getVisible() || !getFormPermission().getEnabled()) {
				throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
			}				
	}

	/**
	 * With a list set, a component passes only if it is bound to the database and every one of its
	 * fields is in the list.
	 */
	private boolean isAllowedField(WFRComponent comp) {
		if (allowedFields == null)
			return true;
		
		String[] fields = comp.getFields();
		boolean allowed = comp.isDBAware();
		for (String field:fields) {
			allowed = allowed && allowedFields.contains(field);
		}
		return allowed;
	}

	
	/**
	 * Manager and root-manager restrictions are checked before the type list, so a listed type is
	 * still refused to a user without the role.
	 */
	private boolean isAllowedComponent(WFRComponent comp) {
		if (comp.onlyRootManager() && !htmli.isRootManager()) {
			return false;
		} else if (comp.onlyManager() && !htmli.isManager()) {
			return false;		
		} else if (allowedComponents == null || allowedComponents.contains(comp.getType())) {
			return true;
		}
		return false;
	}

	public void setAllowedComponets(List allowedComponents) {
		this.allowedComponents = allowedComponents;
	}

	public HTMLFormSearch getSearch() {
		return search;
	}

	public int getOffSetTop() {
		return top;
	}

	public int getOffSetLeft() {
		return left;
	}

	public int getTabLeft() {
		return tabLeft;
	}

	public void setTabLeft(int tabLeft) {
		this.tabLeft = tabLeft;
	}

	/**
	 * elemsByName is created in createElements, so that method must have run first.
	 */
	public HTMLElement getElementByName(String field) {
		return (HTMLElement) elemsByName.get(field);
	}

	/**
	 * Builds the elements first, so this lookup works on a form that is not yet built.
	 */
	public HTMLElement getElementByCom(WFRComponent comp) throws Exception {
		createElements();
		return (HTMLElement) elemsByCom.get(comp);
	}

	public String getURL() {
		return url;
	}

	public void designImports() {
		designImports(true, true, true, false);
	}

	public void designReportImports() {
		designImports(true, true, true, true);
	}

	/**
	 * The system setting decides between importing every script and importing only what this
	 * form's components need.
	 */
	public void designImports(boolean include, boolean rules, boolean createElements, boolean report) {
		if (sys.importAllJSScripts())
			designImportFull(include, rules, createElements, report);
		else
			designImportLight(include, rules, createElements, report);
	}

	/**
	 * The third argument controls merging here; when true, the merged bundle is written or built.
	 */
	public void designImportFull(boolean include, boolean rules, boolean merge, boolean report) {
		if (include)
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
		if (rules && form.getRuleJSManager() != null && form.getRuleJSManager().hasJsFile()) {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println(a.a("") + sys.getFlowMethodsManager().getRulesFunctionsName() + a.a(""));
			out.println(a.a("") + form.getRuleJSManager().getJsName() + a.a(""));
		}
		String lang = resources.getI18NFilePath();
		if (lang.length() > 0)
			out.println(a.a("") + lang + a.a(""));
		if (merge)
			mergeImports();
	}

	/**
	 * Gathers import paths in a list. The main include and the language file come first, then the
	 * rule scripts unless this is a report. Nothing is written unless createElements is true; in
	 * that case the merged default scripts are added, all paths are written, and the component
	 * class names are turned into dependency files through WFRLoader. Errors while building
	 * elements are logged and the imports still go out.
	 */
	public void designImportLight(boolean include, boolean rules, boolean createElements, boolean report) {
		List<String> imports = new ArrayList<String>();
		if (include)
			imports.add(JS.getPath(a.a("")));
		String lang = resources.getI18NFilePath();
		if (lang.length() > 0)
			imports.add(lang);
		if (!report) {
			imports.add(JS.getPath(a.a("")));
			imports.add(sys.getFlowMethodsManager().getRulesFunctionsName());
			imports.add(form.getRuleJSManager().getJsName());
		}
		if(createElements) {
			try {
				createElements();
			} catch (Exception ex) {logger.error(htmli.getUser(), sys.getCode(), ex);}
			if (!report)
				mergeImports(DEFAULT_FORM_JS_IMPORT,imports,false);
			else
				mergeImports(DEFAULT_REPORT_JS_IMPORT,imports,false);
			
			for (Iterator iter = imports.iterator();iter.hasNext();) {
				out.println(a.a("") + (String)iter.next() + a.a(""));
			}

			List<String> dependences = new ArrayList<String>();
			// Reports get one fixed dependency before the component class names are collected.
			if (report)
				dependences.add(a.a(""));
			try {
				setComponentDependences(elements, dependences);
			} catch (Exception ex) {logger.error(htmli.getUser(), sys.getCode(), ex);}
			List files = WFRLoader.getComponentDependences(dependences);
			for (Iterator iter = files.iterator();iter.hasNext();) {
				String file = (String) iter.next();
				out.println(a.a("") + JS.getPath(a.a("") + file + a.a("")) + a.a(""));
			}
		}			
	}

	/**
	 * The bundle is merged only once per JVM unless DEBUG is on. Outside DEBUG one script tag for
	 * the bundle is written; in DEBUG doMergeImports writes each file's tag directly.
	 */
	public void mergeImports() {
		if (!merged || DEBUG) {
			doMergeImports();
		}
		if (!DEBUG) {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
		}
	}

	/**
	 * Like mergeImports, but adds paths to imports instead of writing them. The bundle path
	 * depends on alwaysMerge, matching the scope doMergeImports merged under.
	 */
	public void mergeImports(String[] files, List<String> imports, boolean alwaysMerge) {
		if (!merged || DEBUG) {
			doMergeImports(files,imports,alwaysMerge);
		}		
		if (!DEBUG) {
			if (alwaysMerge) {
				imports.add(JS.getPath(a.a("")));
			} else {
				imports.add(JS.getPath(a.a("")));
			}
		}
	}

	/**
	 * Merges the full form script list with alwaysMerge true and no imports list, so in DEBUG each
	 * file is written as its own tag.
	 */
	public synchronized void doMergeImports() {
		String[] MERGE_FORM_JS_IMPORT = {
				 a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				,a.a("")
				};
			
		doMergeImports(MERGE_FORM_JS_IMPORT,null,true);
	}

	/**
	 * In DEBUG each file is referenced one by one, written directly or added to imports, and no
	 * merge happens. Otherwise the files are merged into the configuration directory under a scope
	 * chosen by alwaysMerge, the script hash is reloaded and merged is set. A failed merge is
	 * printed and swallowed, leaving merged false so a later request tries again.
	 */
	public synchronized void doMergeImports(String[] files, List<String> imports, boolean alwaysMerge) {
		if (!merged || DEBUG) {
			List fileList = new ArrayList();
			for (int i = 0; i < files.length; i++) {
				fileList.add(files[i]);
				if (DEBUG) {
					if (imports == null)
						out.println(a.a("") + JS.getPath(a.a("") + files[i]) + a.a(""));
					else
						imports.add(JS.getPath(a.a("") + files[i]));
				}
			}
			try {
				if (!DEBUG){
					String scope = a.a("");
					if (!alwaysMerge)
						scope = a.a("");
					MergeFiles.merge(WFRConfig.dir() + a.a(""), fileList, scope);
					JS.reloadHash(a.a("") + scope);
					merged = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}		
	}

	/**
	 * Each of the six client handler methods wraps the JavaScript rule calls of one form event
	 * between an opening and a closing line.
	 */
	public void afterUpdateClientMethod() throws Exception {
		out.println(a.a(""));

		designExecuteRule("");

		out.println(a.a(""));
	}
	
	public void afterInsertClientMethod() throws Exception {
		out.println(a.a(""));

		designExecuteRule("");

		out.println(a.a(""));
	}
	
	public void beforeUpdateClientMethod() throws Exception {
		out.println(a.a(""));

		designExecuteRule("");

		out.println(a.a(""));
	}

	public void beforeInsertClientMethod() throws Exception {
		out.println(a.a(""));

		designExecuteRule("");

		out.println(a.a(""));
	}
		
	public void afterDeleteClientMethod() throws Exception {
		out.println(a.a(""));

		designExecuteRule("");

		out.println(a.a(""));
	}

	public void beforeDeleteClientMethod() throws Exception {
		out.println(a.a(""));

		designExecuteRule("");

		out.println(a.a(""));
	}

	/**
	 * Stores the file into the named field of the current row through the session data.
	 */
	public void writeFileToStream(String fieldName, File f) throws Exception {
		data.writeFileToStream(fieldName, f, this.form, this.rs);
	}
	
	/**
	 * Stores the captured image, pin and content type into the named field of the current row
	 * through the session data.
	 */
	public void writeDigitalToStream(String fieldName, String pin, byte[] image, String contentType, boolean dpi300) throws Exception {
		data.writeDigitalToStream(fieldName, pin, image, contentType, dpi300, this.form, this.rs);
	}
	
	/**
	 * Runs a server rule on a form-data copy of the current row. Any exception is formatted into
	 * the output instead of thrown, so designOnload and innerHTML keep writing after a rule fails.
	 */
	public void executeRule(String action) throws Exception {
		try {
			WFRFormData fd = new WFRFormData((WFRResultSet)rs, request, form, data, out);
			fd.fill(this.getResultSet(), false, true);
			htmli.executeRule(this.form, action, fd, new InnerPrintWriter(this.out), request, response);
		} catch(Exception e) {
			Functions.formatFinalException(e, new InnerPrintWriter(out), response,resources,form,sys.getApplicationResources());
		}
	}
	
	/**
	 * Writes the four cursor flags from WFRNavigation, then the data flag twice and the filter
	 * flag.
	 */
	public void printNavigation() throws Exception {
		WFRNavigation nav = new WFRNavigation(rs, data);
		out.println(a.a("") + nav.hasFirst() + a.a(""));
		out.println(a.a("") + nav.hasPrev() + a.a(""));
		out.println(a.a("") + nav.hasNext() + a.a(""));
		out.println(a.a("") + nav.hasLast() + a.a(""));

		out.println(a.a("") + data.hasData(rs) + a.a(""));
		out.println(a.a("") + data.hasData(rs)  + a.a(""));
		out.println(a.a("") + filterMode + a.a(""));
	}
	
	/**
	 * Writes each call on its own line with no prefix.
	 */
	public void designExecuteRule(String action) throws Exception {
		designExecuteRule(action,"","\n");
	}
	
	/**
	 * Writes a client call for each execute-rule action of the event that should run in
	 * JavaScript. An explicit parameter decides that when it is non-empty; otherwise the rule
	 * manager is asked whether the rule is a JS rule. Each parameter line becomes a quoted
	 * literal, or the code of the component it names, or the code of the first component bound to
	 * the field it names. Unresolved references get a placeholder, and a line matching no pattern
	 * adds only the separator.
	 */
	public void designExecuteRule(String action, String prefix, String suffix) throws Exception {
		List actions = form.getActions(action);
		if (actions != null) {
			for (Iterator iter = actions.iterator(); iter.hasNext();) {
				WFRAction wfrAction = (WFRAction) iter.next();
				if (wfrAction.getCode() == HTMLAction.EXECUTE_RULE_CODE) {
					String code = wfrAction.getParam(a.a(""));
					boolean doit = true;
					String p = wfrAction.getParam(a.a(""));
					if (p!=null && p.length() > 0) {
						doit = p.equals("");
					}
					else {
						doit = form.getRuleJSManager().isJSRule(code);
					}
					if (doit) {
						List params = Functions.stringToList(wfrAction.getParam(a.a("")),"\n",a.a(""));
						StringBuilder paramList = new StringBuilder();
						paramList.append("");
						for (Iterator iterator = params.iterator(); iterator.hasNext();) {
							String field = (String) iterator.next();
							Matcher literal = literalPattern.matcher(field); 
							if (literal.find()) {
								String value = literal.group(1);
								paramList.append(a.a("")).append(Functions.stringToJs(value)).append(a.a(""));
							} else {
								Matcher mNoDBAware = fieldNoDBAwarePattern.matcher(field);
								if (mNoDBAware.find()) {
									String componentName = mNoDBAware.group(1);
									WFRComponent wfrComp = form.getComponentByName(componentName);
									if (wfrComp != null) {
										paramList.append(wfrComp.getCode());
									}else {
										paramList.append(a.a(""));
									}									
								}else {
									Matcher m = fieldPattern.matcher(field);
									if (m.find()) {
										field = m.group(1);
										if (field.length() > 0) {
											List comps = form.getComponentsByField2(field);
											if (comps != null && !comps.isEmpty() && comps.get(0) != null) {
												paramList.append(((WFRComponent)comps.get(0)).getCode());
											}else {
												paramList.append(a.a(""));
											}	
										}else {
											paramList.append(a.a(""));
										}										
									}
								}
							}
							if (iterator.hasNext()) paramList.append(a.a(""));
						}
						paramList.append(a.a(""));
						// The rule name is reduced to its client variable form and paired with the
						// system and form codes.
						out.println(prefix + a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a("") + RulesFunctions.reduceVariable(code,false) + a.a("") + paramList + a.a("") + suffix);
					}
				}
			}
		}
	}	
	
	/**
	 * Writes the body onload script in a fixed order. First come the extra lines chosen by a
	 * numeric request parameter, where a non-numeric value throws NumberFormatException. Then
	 * system and form JavaScript actions, the main-form system rule and two server rules, the load
	 * time in development mode, and the errors of the form, its subforms and the elements. Last
	 * come the collected onLoad lines and the server-type actions.
	 */
	public void designOnload() throws Exception {
		out.println(a.a(""));
		String param = request.getParameter(a.a(""));
		if (param == null) param = "";
		switch (param.length() == 0 ? 0 : Integer.parseInt(param)) {
		case 1:
			out.println(a.a(""));
			break;
		case 2:
			out.println(a.a(""));
			break;
		case 99:
			out.println(a.a(""));
			break;
		default:
			break;
		}

		// System-level actions run only on the system's main form, and only when the request flag
		// says so.
		if (getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")))) {
			HTMLAction sysAction = new HTMLAction(data, sys, sys, null, null);
			List actions = sysAction.getAction(a.a(""),WFRAvailableRuleType.JS);
			if (!actions.isEmpty()) {
				out.println(a.a(""));
				for (Iterator iter =  actions.iterator(); iter.hasNext();) {
					String act = (String) iter.next();
					out.println("  " + act + a.a(""));
				}
			}
		}		
		
		List acts = action.getAction(a.a(""),WFRAvailableRuleType.JS);
		if (!acts.isEmpty()) {
			out.println(a.a(""));
			for (Iterator iter =  acts.iterator(); iter.hasNext();) {
				String act = (String) iter.next();
				out.println("  " + act + a.a(""));
			}
		}
		if (getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")))) {
			int code = Integer.parseInt(sys.getProperty(ComponentProperty.CODIGO_FORM)); 
			// The system rule runs only when this form's code equals the code set as the system's
			// main form.
			if (getWFRForm().getCode() == code)
				htmli.executeRule(sys,a.a(""), new WFRFormData(),new InnerPrintWriter(out), request, response);
		}
		executeRule(a.a(""));
		executeRule(a.a(""));

		if (htmli.isDevelopmentMode()) {
			out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_LOAD_TIME))  + a.a(""));
			out.println(a.a(""));
		}
			

		out.println(a.a(""));
		
		List<Object> errors = new ArrayList<Object>();
		errors.addAll(form.getErrors());
		for (int i = 0; i < form.getSubForms().size(); i++) {
			WFRForm subform = form.getSubForms().get(i);
			errors.addAll(subform.getErrors());
		}
		// elements must already be built; design calls createElements before it gets here.
		for (int i = 0; i < elements.size(); i++) {
			HTMLElement elm = elements.get(i);
			errors.addAll(elm.getErrors());
		}
		
		
		out.println(a.a(""));
		for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if (o instanceof HTMLError)
				out.println("  " + Functions.getInteractionErrorMessage((HTMLError)o,resources));
			else
				out.println("  " + Functions.getInteractionErrorMessage(o.toString()));
		}
		out.println(a.a(""));
		
		out.println(a.a(""));
		if (errors.size() > 0)
			out.println(a.a(""));
		
		for (Iterator iter = onLoad.iterator(); iter.hasNext();) {
			String script = (String)iter.next();
			out.println("  " + script + a.a(""));
		}
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));

		// The rule type is switched to server for this lookup and set back to the default
		// afterwards, so later getAction calls on the same action see JavaScript rules again.
		action.setExecuteRuleType(HTMLAction.SERVER_EXECUTE_RULE_TYPE);
		acts = action.getAction(a.a(""));
		if (!acts.isEmpty()) {
			out.println(a.a(""));
			for (Iterator iter =  acts.iterator(); iter.hasNext();) {
				String act = (String) iter.next();
				out.println("  " + act + a.a(""));
			}
		}
		action.setExecuteRuleTypeAsDefault();

		if (getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")))) {
			HTMLAction sysAction = new HTMLAction(data, sys, sys, null, null);
			sysAction.setExecuteRuleType(HTMLAction.SERVER_EXECUTE_RULE_TYPE);
			List actions = sysAction.getAction(a.a(""));
			if (!actions.isEmpty()) {
				out.println(a.a(""));
				for (Iterator iter =  actions.iterator(); iter.hasNext();) {
					String act = (String) iter.next();
					out.println("  " + act + a.a(""));
				}
			}
			sysAction.setExecuteRuleTypeAsDefault();
		}

		out.println(a.a(""));
	}

	/**
	 * Grid styles are added when all scripts are imported or when any element is a grid. elements
	 * must already be built.
	 */
	public void designCss() {
		out.println(a.a("") + htmli.getSkin().getCss() + a.a(""));
		boolean imp = sys.importAllJSScripts();
		if (!imp) {
			for (Iterator iter = elements.iterator(); iter.hasNext();) {
				HTMLElement elm = (HTMLElement) iter.next();
				if (elm instanceof HTMLGrid) {
					imp = true;
					break;
				}
			}
		}
		if (imp)
			out.println(a.a(""));
	}

	private void designFlashInteraction() {
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
	}

	/**
	 * Re-reads the current row by its primary keys. If that fails, the user is told the record was
	 * deleted, but only when there was data, and the whole set is queried again.
	 */
	public void refreshRow() throws Exception {
		if(!((CachedResultSet)rs).refreshRow(form.getPrimaryKeys(), data, form.getSQL(), request)){
			if (data.hasData(this.rs)) {
				out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.INFO_DELETED_RECORD_UPDATED_FORM)) + a.a(""));
			}
			setResultSet(data.refreshData(String.valueOf(form.getCode()),(WFRResultSet)this.rs));
		}
	}
	
	public void innerHTML(String process) throws Exception {
		innerHTML(process, 0);
	}
	
	/**
	 * Writes the partial refresh response for one process. Each element is rebound to the current
	 * request, response and result set before it renders, with its time written in development
	 * mode. Then come the process-specific lines, the mode flags, a server rule, the navigation
	 * state, the row, the primary keys, the element errors and the total time.
	 */
	public void innerHTML(String process, int index) throws Exception {
		long start = System.currentTimeMillis();
		
		createElements();
		List elements = getElements();
		List elementErrors = new ArrayList();
		out.println(a.a("") + data.hasData(rs) + a.a(""));
		for (int i = 0; i < elements.size(); i++) {
			long started = System.currentTimeMillis();
			HTMLElement elm = (HTMLElement) elements.get(i);
			elm.setHttpServletRequest(request);
			elm.setHttpServletResponse(response);
			elm.setResultSet(rs);
			elm.innerHTML(new WFRPrintWriter(out), process);
			if (developmentMode)
				out.println(a.a("") + elm.getComponent().getCode() + a.a("") + (System.currentTimeMillis() - started));
		}
		for (int i = 0; i < elements.size(); i++) {
			elementErrors.addAll(((HTMLElement)elements.get(i)).getErrors());
		}
		
		out.println(a.a(""));
		// Uses the mode snapshot from load time, because a save or cancel in this request has
		// already cleared includeMode and editMode.
		if (process.equalsIgnoreCase(a.a("")) || process.equalsIgnoreCase(a.a(""))) {
			if (wasEditMode)
				out.println(a.a(""));
			if (wasIncludeMode)
				out.println(a.a(""));
		}
		if (process.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		}
		if (process.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		} else if (process.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		} else if (process.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		} else if (process.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		} else if (process.equalsIgnoreCase(a.a("")) && this.includeMode) {
			out.println(a.a(""));
		}

		out.println(a.a("") + data.isInEdit(rs) + a.a(""));
		out.println(a.a("") + data.isInInsert(rs) + a.a(""));
		
		out.println(a.a(""));
		executeRule(a.a(""));
		printNavigation();
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a("") + Functions.stringToJs(primaryKeys()) + a.a(""));
	    for (Iterator iter = elementErrors.iterator(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof HTMLError)
				out.println("  " + Functions.getInteractionErrorMessage((HTMLError)object,resources));
			else
				out.println("  " + Functions.getInteractionErrorMessage(object.toString()));
		}
		out.println(a.a(""));
		out.println(a.a("") + (System.currentTimeMillis() - start));
	}
	
	/**
	 * Writes the whole page. The head comes first, with title, charset, imports and CSS, followed
	 * by script lines for each element and each detail panel child. prepareComponents and the body
	 * follow. image must be computed before designJsTabs runs, because that method picks between
	 * image and color from it.
	 */
	public void design() throws Exception {
		createElements();
		
		out.println("");
		out.println(a.a(""));
		if (!Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))))
			Functions.createLoading(out,htmli.getSkin().getDir(), false, resources);
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + Functions.stringToHTMLString(form.getDescription()) + a.a(""));

		out.println(a.a("") + Settings.CHARSET + a.a(""));
		
		designImports();
		designCss();

		out.println(a.a(""));

		out.println("");

		out.println(a.a(""));
		out.println(a.a("") + findRichText(elements) + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + sys.getCode() + a.a(""));
		out.println(a.a("") + id + a.a(""));
		out.println(a.a("") + form.getGuid() + a.a(""));		
		out.println(a.a(""));			
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
				
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		
		for (Iterator iterator = this.getElements().iterator(); iterator.hasNext();) {
			HTMLElement element = (HTMLElement)iterator.next();
			String extra = a.a("")+element.getComponent().getCode();
			out.print(a.a(""));
			out.print(extra);
			out.print(a.a(""));
			out.print(extra);
			out.println(a.a(""));
			// isAssignableFrom matches HTMLDetailPanel itself or a supertype of it, not a
			// subclass, unlike the instanceof checks used elsewhere.
			if (element.getClass().isAssignableFrom(HTMLDetailPanel.class) && ((HTMLDetailPanel)element).getCreationForm()!=null){
				List childElements = ((HTMLDetailPanel)element).getCreationForm().getElements();
				for (Iterator iter = childElements.iterator(); iter.hasNext();) {
					HTMLElement detailElement = (HTMLElement) iter.next();
					extra = a.a("")+detailElement.getComponent().getCode();
					out.print(a.a(""));
					out.print(extra);
					out.print(a.a(""));
					out.print(extra);
					out.println(a.a(""));
				}
			}
		}	
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		
		out.println("");
		
		
		
		prepareComponents();
		String color = "";
		if (form.getColor() != null && form.getColor().length() > 0) {
			color += a.a("") + form.getColor() + a.a("");
		}
		if (form.getProperty(ComponentProperty.IMAGEM).length() > 0 && !form.getProperty(ComponentProperty.IMAGEM).equals("")) {
			this.image = a.a("") + sys.getCode() + a.a("") + form.getProperty(ComponentProperty.IMAGEM);
		}
		out.print(a.a("") + color);
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + sys.getCode() + a.a(""));
		out.println(a.a("") + form.getCode() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.print(a.a("") + color + a.a("") + color + a.a(""));
		out.println(a.a(""));
	
		if (!form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		}
		if (image.length() > 0) {
			ImageType center = null;
			if (form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO).length() > 0)
				center = ImageType.getByDescription(form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO));
			// With no display setting or a stretch setting, the image fills a sized element. Its
			// height is the form height minus 62 unless the navigation setting matches. Other
			// settings become CSS background rules built from the image type's CSS key.
			if (center == null || center == ImageType.STRETCH) {
				if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
					out.println(a.a(""));
				else
					out.println(a.a("") + (form.getHeight() - 62) +  a.a(""));
				out.println(a.a("") + image + a.a(""));
				out.println(a.a(""));				
			} else {
				String cssKey = a.a("");
				if (center.getCssKey().equals(a.a("")))
					cssKey = a.a("");
				String cssInner = "";
				cssInner += a.a("") + image + a.a("");
				cssInner += a.a("") + cssKey + a.a("");				
				cssInner += a.a("") + center.getCssKey() + a.a("");
				out.println(a.a("") + cssInner + a.a(""));
			}
		}
		
		out.println("");
		
		addFormLoadInformations();
		
		// In PERMISSION access, designer lines with the form's size, tabTop and description are
		// added.
		if (access == AccessType.PERMISSION) {
			out.print(a.a(""));
			out.print(sys.getCode() + a.a("") + form.getCodeStr() + a.a("") + form.getWidth() + a.a(""));
			out.print(tabTop + a.a(""));
			out.println(form.getDescription() + a.a("") + form.getHeight() + a.a(""));
		
		
			if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a("")))
				out.println(a.a(""));
			out.println(a.a(""));
		}

		out.println(a.a(""));
		
		designJsMakerController();
		
		// Navigation bar, tabs and cursor state are written only when the form is shown with its
		// menu.
		if (showMenu) {
			designJsNavigation();
			designJsTabs();
			printNavigation();
		}
		
		if (access == AccessType.PERMISSION)
			out.println(a.a(""));
	
		designOnload();

		designFlashInteraction();

		out.println(a.a(""));
		
		out.println("");

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println("");
		
		out.println(a.a(""));
			
		out.println("");
	}
	
	/**
	 * Returns true as soon as any memo, including one inside a detail panel's creation form, has
	 * rich-text type 1 or 2. A blank property counts as no rich text, and a non-numeric one throws
	 * NumberFormatException. Detail panels have their elements built on the way.
	 */
	public boolean findRichText(List<HTMLElement> elements) throws Exception {
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			HTMLElement el = (HTMLElement)iterator.next();
			
			if (el instanceof HTMLDetailPanel){
				HTMLDetailPanel detail = HTMLDetailPanel.class.cast(el);
				detail.getCreationForm().createElements();
				if (findRichText(detail.getCreationForm().getElements()))
					return true;
			}
			
			if ((el instanceof HTMLMemo)){
					
				HTMLMemo memo = HTMLMemo.class.cast (el);
				String pro = memo.getComponent().getProperty(ComponentProperty.TEXTO_RICO).trim();
				if(pro.length() > 0) {
					int type = Integer.parseInt(pro);
					if (type == 1 || type == 2) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
