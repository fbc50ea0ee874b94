/*
 * Base class that turns one form component (WFRComponent) into generated script text. The
 * component constructor binds the component, its data source, the output writer and the user's
 * permission. designJsComponent then runs designJs, which prints the object, its events, state
 * flags, field list, decoration, mask, z-order, hint and the other components that its SQL and
 * parameters depend on. Values are read from the bound ResultSet when one is set, and from the
 * WFRData cache for the component's form otherwise; components bound to several fields get one
 * composite value. The record lifecycle hooks are empty here, except include, post, cancel and
 * error, which set includeMode and cancelEdit.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.Base64Decoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRComponent;
import wfr.com.WFRDataType;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRGridShowInterface;
import wfr.com.WFRSystem;
import wfr.com.WFRTabable;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Interface de DHTML. Classe virtual definida para os elementos DHTML da
 * aplicacao.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class HTMLElement implements Comparable<HTMLElement>,
		Cloneable, Serializable, WFRGridShowInterface {

	private static final long serialVersionUID = 7434101934140084726L;

	public final static char DETAILPANEL = 'D';

	// Single-character component type codes. getField compares com.getType() with LOOKUP to decide
	// which property names the field.
	public final static char CHART = 'A';
	public final static char BUTTON = 'B';
	public final static char COMBOBOX = 'C';
	public final static char EDIT = 'E';
	public final static char GRID = 'G';
	public final static char CHECKBOX = 'H';
	public final static char IMAGE = 'I';
	public final static char LOOKUP = 'K';
	public final static char LABEL = 'L';
	public final static char MEMO = 'M';
	public final static char DUALLIST = 'U';
	public final static char TREEVIEWLEVEL = 'N';
	public final static char RADIOGROUP = 'R';
	public final static char HIDDEN = 'Z';
	public final static char BEVEL = 'V';

	// The constructor parses the numeric CONTEUDO property into contentType, and designJsMask
	// switches on it. Any value other than these four falls into that switch's default branch, and
	// 0 matches none of its cases.
	public final static int CONTENT_TYPE_FREE = 0;
	public final static int CONTENT_TYPE_NUMBER = 1;
	public final static int CONTENT_TYPE_DATE = 2;
	public final static int CONTENT_TYPE_UPPERCASE = 3;
	public final static int CONTENT_TYPE_LOWERCASE = 4;

	// Rule actions for the data-list event. Only the component constructor creates this list; the
	// no-argument constructor leaves it null.
	protected List<String> onGetDataList;
	// Set through setReadOnly. isReadOnly ORs it with the permission, component and autoincrement
	// checks.
	protected boolean forceReadonly = false;
	protected int contentType = 0;

	protected static Logger logger = Logger.getLogger(HTMLElement.class);

	private boolean gridshow = true;
	// When non-null, values are read from and written to this ResultSet. When null, the per-form
	// cache in WFRData is used instead.
	protected ResultSet rs;

	// -1 means unset, so getX, getY and getZIndex fall back to the component's own position and
	// order property.
	protected int fX = -1;
	protected int fY = -1;
	protected int fzIndex = -1;

	protected int left = 0; // Usado para definir o deslocamento do componente
	protected int top = 0;

	protected Integer tabIndex = new Integer("");

	protected WFRData data;
	protected WFRSystem sys;

	// Component definition behind this element. Nearly every method dereferences it, so it must be
	// set before design or value methods run.
	protected WFRComponent com;

	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;

	// include sets this to true; post, cancel and error reset it to false.
	protected boolean includeMode;

	protected List<String> onClick;
	protected List<String> onDblClick;
	protected List<String> onChange;
	protected List<String> onBlur;
	protected List<String> onFocus;
	protected List<String> onKeyPress;
	// Holds the same list object as onChange, so getOnChange returns the list that addOnChange and
	// processEvents fill.
	protected List<String> onChangeIsolated;

	protected boolean enabled = true;

	protected HTMLForm parentForm;

	// Collects HTMLError entries from designJsComponent, which records failures here instead of
	// letting them propagate.
	protected List<Object> errors = new ArrayList<Object>();

	protected boolean cancelEdit = false;

	// Starts true and is then taken from the TABULAR property. After construction,
	// designJsComponent(boolean) and designJsInit can only turn it from true to false.
	protected boolean tabable = true;

	protected int grid_width = 0;
	// When this is true, designJsComponent rejects components that are not DB-aware and records
	// that as an error.
	protected boolean dBAware = false;

	protected HTMLInterface htmli;

	protected String div = "";
	protected boolean report = false;

	protected String name;

	// Permission of the current user on this component. It stays null when com or htmli was null
	// at construction; accessVisible, accessEnabled and accessReadOnly then return their defaults
	// of true, true and false.
	protected WFRAccessPermission perm;

	// Start time for the elapsed-time line that designJs prints in development access mode. It is
	// set at construction and reset by each designJsComponent call.
	protected long tini = System.currentTimeMillis();

	protected PrintWriter out;

	protected HTMLAction action;

	// Indica se o elemento e visivel ou invisivel
	protected boolean visible = true;

	// Leaves every collaborator null, and onGetDataList is not created here. Any method that
	// dereferences com, htmli, sys or out fails until those fields are set.
	public HTMLElement() {
		data = null;
		sys = null;
		com = null;
		out = null;
		rs = null;
		htmli = null;
		perm = null;

		onClick = new ArrayList<String>();
		onDblClick = new ArrayList<String>();
		onChange = new ArrayList<String>();
		onBlur = new ArrayList<String>();
		onFocus = new ArrayList<String>();
		onKeyPress = new ArrayList<String>();
		onChangeIsolated = onChange;
		name = "";
	}

	// Wires the element to its interface, data source, system, component, ResultSet and writer. It
	// then derives the tab settings, permission, name, action, grid width and content type from
	// the component's properties.
	public HTMLElement(HTMLInterface htmli, WFRData data, WFRSystem sys,
			WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		this.htmli = htmli;
		this.data = data;
		this.sys = sys;
		this.com = com;
		this.out = out;
		this.rs = rs;

		onClick = new ArrayList<String>();
		onDblClick = new ArrayList<String>();
		onChange = new ArrayList<String>();
		onBlur = new ArrayList<String>();
		onFocus = new ArrayList<String>();
		onKeyPress = new ArrayList<String>();
		onGetDataList = new ArrayList<String>();
		onChangeIsolated = onChange;

		// With a null component, the tab order, permission, name, grid width and content type all
		// keep their field defaults.
		if (com != null) {
			tabable = com.getPropertyAsBool(ComponentProperty.TABULAR);
			String tab = com.getProperty(ComponentProperty.TABULACAO);

			// The tab index is offset by the component's tab page. For example, TABULACAO "5" on
			// tab 2 gives 5 + 3 * 1000 = 3005, so elements on later tabs sort after those on
			// earlier ones.
			if (tab.length() > 0)
				tabIndex = new Integer(Integer.parseInt(tab) + (com.getTab() + 1)
						* 1000);

			// The permission lookup needs both htmli and sys. Without htmli, perm stays null and
			// access is not restricted by it.
			if (htmli != null)
				this.perm = sys.getAccess().getComponentPermission(
						htmli.getAcessUser(), com.getForm().getCodeStr(),
						com.getCodeStr());

			name = a.a("") + com.getCode();
		}

		// HTMLAction is created here for every element; processEvents and hasRuleAction later read
		// it.
		this.action = new HTMLAction(data, sys, com, rs, this);
		this.grid_width = (com != null) ? this.getWidth() : 0;

		String conteudo;

		// A non-blank CONTEUDO that is not an integer makes Integer.parseInt throw, and
		// construction fails.
		if ((com != null)
				&& (conteudo = com.getProperty(ComponentProperty.CONTEUDO)) != null
				&& conteudo.trim().length() > 0)

			contentType = Integer.parseInt(conteudo.trim());
	}

	public int getHeight() {
		return com.getHeight();
	}

	public int getWidth() {
		return com.getWidth();
	}

	public void designJsInit(String div) throws Exception {
		// The tab-list lookup runs only while tabable is still true; once it is false it stays
		// false.
		if (tabable)
			tabable = isTabable();

		// Prints the initialization line, which combines the component code, the given div and the
		// final tabable flag.
		out.println(a.a("") + com.getCode() + a.a("") + div + a.a("")
				+ tabable + a.a(""));
	}

	public void designJsObject() throws Exception {
		out.println(getDefaultScript());
	}

	// Read-only when the user's permission, the component, setReadOnly or an autoincrement value
	// in any bound field says so. In PERMISSION access mode it is never read-only, and any
	// exception also yields false.
	protected boolean isReadOnly() {
		try {
			if (htmli.getAccess() == AccessType.PERMISSION)
				return false;

			// Campos autoincremento nao podem ser editados
			boolean autoinc = false;

			// The autoincrement check runs only for a DB-aware component with a ResultSet
			// positioned on data. It is true if any bound field currently holds a
			// Criteria.AutoincValue.
			if (rs != null && data.hasData(rs) && com.isDBAware()) {
				for (String field : com.getFields())
					autoinc = autoinc
							|| rs.getObject(field) instanceof Criteria.AutoincValue;
			}

			return accessReadOnly() || com.isReadOnly() || forceReadonly
					|| autoinc;
		} catch (Exception e) {
			return false;
		}
	}

	// In PERMISSION access mode the element is always enabled. Otherwise both the user permission
	// and the component flag must allow it.
	protected boolean isEnabled() {
		if (htmli.getAccess() != AccessType.PERMISSION)
			return accessEnabled() && com.isEnabled();
		else
			return true;
	}

	public String getShowValue() {
		return getShowValue(1);
	}

	public String getJsShowValue() {
		return toJs(getShowValue());
	}

	// The grid cell shows the current display value escaped and wrapped in single quotes; the
	// element, line and column arguments are not used.
	public String getGridShowValue(HTMLElement element, int line, int column) {
		return '\'' + Functions.stringToJs(getShowValue(), true) + '\'';
	}

	// Resets the timer, then runs designJs. Any exception is stored in errors as an HTMLError with
	// the component, element, form and cause, and is logged rather than rethrown, so callers must
	// inspect getErrors.
	public final void designJsComponent() throws Exception {
		tini = System.currentTimeMillis();

		try {
			// Subclasses that set dBAware require a DB-aware component. A mismatch becomes a
			// WFRException that the catch below records.
			if (dBAware && !com.isDBAware())
				throw new WFRException(
						ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_SELECT_QUERY_FIELD);

			this.designJs();
		} catch (Exception e) {
			HTMLError err = new HTMLError();
			err.COMPONENT = this.com;
			err.ELEMENT = this;
			err.FORM = this.com.getForm();
			err.EXCEPTION = e;

			errors.add(err);
			logger.error(htmli.getUser(), sys.getCode(), e);
		}
	}

	// A false create turns tabable off for good before the design runs; true keeps the current
	// value.
	public final void designJsComponent(boolean create) throws Exception {
		tabable = tabable && create;
		designJsComponent();
	}

	// Returns false when this component's code is in the form's list of non-tabable fields. The
	// list is cached in htmli's map under the form code, and the answer depends on how
	// WFRTabableField defines equals.
	public Boolean isTabable() {
		boolean result = true;

		List fields = htmli.getTabableFieldMap().get(
				com.getForm().getCodeStr());

		try {
			// A missing or empty cached list is reloaded through WFRTabable and stored again. A
			// form with no entries is therefore reloaded on every call.
			if (fields == null || fields.isEmpty()) {
				fields = new ArrayList();

				WFRTabable wfrt = new WFRTabable(htmli.getUser());
				wfrt.loadTabableFieldMap(fields, com.getForm().getCodeStr(),
						sys.getCode());

				htmli.getTabableFieldMap().put(com.getForm().getCodeStr(),
						fields);
			}

			WFRTabableField field = new WFRTabableField();
			field.setCodigo(com.getCodeStr());

			if (fields.contains(field))
				result = false;
		} catch (IOException e) {
			logger.error(htmli.getUser(), sys.getCode(), e.getMessage(), e);
		}

		return result;
	}

	public void setOffSetTop(int top) {
		this.top = top;
	}

	public void setOffSetLeft(int left) {
		this.left = left;
	}

	public void setZIndex(int zi) {
		fzIndex = zi;
	}

	public void setX(int x) {
		this.fX = x;
	}

	public void setY(int y) {
		this.fY = y;
	}

	// Order of precedence: an explicit setZIndex value, then the ORDEM property parsed as an
	// integer, then 0.
	public int getZIndex() {
		if (fzIndex != -1)
			return fzIndex;

		String zi;

		if ((zi = com.getProperty(ComponentProperty.ORDEM)) != null
				&& !zi.equals(""))

			return Integer.parseInt(zi);

		return 0;
	}

	// The offset is always added. With fX unset, a component at x 100 and a left offset of 20
	// gives 120; with setX(50) it gives 70.
	public int getX() {
		return (fX != -1) ? fX + left : com.getX() + left;
	}

	public int getY() {
		return (fY != -1) ? fY + top : com.getY() + top;
	}

	// Returns the raw value. For one field that is the object from the ResultSet or the cached
	// string; for several fields it is a composite string built by Functions.createCompositeValue.
	// It is null when nothing is found, or when a ResultSet is bound but the component is not
	// DB-aware.
	public Object getObjectValue() {
		Object result = null;

		if (rs != null) {
			if (com.isDBAware()) {

				if (com.isMultipleField()) {
					String values[] = new String[com.getFields().length];

					// Each field missing from the row, null or failing to read becomes an empty
					// string, so the composite always has one entry per field.
					for (int i = 0; i < com.getFields().length; i++) {

						if (data != null && data.hasData(rs))
							try {
								result = rs.getObject(com.getFields()[i]);
								values[i] = result != null ? result.toString()
										: null;
							} catch (Exception e) {
								// The exception assigned to result is discarded, since result is
								// replaced by the composite value after the loop.
								result = e;
								values[i] = "";
							}
						if (values[i] == null || values[i].length() == 0)
							values[i] = "";
					}

					result = Functions.createCompositeValue(com.getFields(),
							values);
				} else {

					// With a single field, a read failure or a row without data leaves the result
					// null.
					if (data != null && data.hasData(rs))
						try {
							result = rs.getObject(com.getFields()[0]);
						} catch (Exception e) {
							result = null;
						}
				}
			}
		} else {
			// Without a ResultSet, values come from the WFRData cache keyed by the component's
			// form and field name.
			if (com.isMultipleField()) {

				String values[] = new String[com.getFields().length];

				for (int i = 0; i < com.getFields().length; i++) {

					if (data != null
							&& data.getCachedValue(com.getForm(),
									com.getFields()[i]) != null)
						values[i] = data.getCachedValue(com.getForm(),
								com.getFields()[i]);
					else
						values[i] = "";
				}

				result = Functions.createCompositeValue(com.getFields(),
						values);
			} else {

				if (data != null
						&& data.getCachedValue(com.getForm(),
								com.getFields()[0]) != null)
					result = data.getCachedValue(com.getForm(),
							com.getFields()[0]);
			}
		}

		return result;

	}

	// Same sources and composite rules as getObjectValue, but as strings read with getString.
	// Null, empty, unreadable or missing values become "", so the result is never null.
	public String getValue() {
		String result = "";

		if (rs != null) {

			if (com.isDBAware()) {

				if (com.isMultipleField()) {

					String values[] = new String[com.getFields().length];

					for (int i = 0; i < com.getFields().length; i++) {

						if (data != null && data.hasData(rs))
							try {
								values[i] = rs.getString(com.getFields()[i]);
							} catch (Exception e) {
								values[i] = "";
							}
						if (values[i] == null || values[i].length() == 0)
							values[i] = "";
					}

					result = Functions.createCompositeValue(com.getFields(),
							values);
				} else {

					if (data != null && data.hasData(rs))
						try {
							result = rs.getString(com.getFields()[0]);
						} catch (Exception e) {
							result = "";
						}

					if (result == null || result.length() == 0)
						result = "";
				}
			}
		} else {
			if (com.isMultipleField()) {
				String values[] = new String[com.getFields().length];

				for (int i = 0; i < com.getFields().length; i++) {

					if (data != null
							&& data.getCachedValue(com.getForm(),
									com.getFields()[i]) != null)
						values[i] = data.getCachedValue(com.getForm(),
								com.getFields()[i]);
					else
						values[i] = "";
				}

				result = Functions.createCompositeValue(com.getFields(),
						values);
			} else {

				if (data != null
						&& data.getCachedValue(com.getForm(),
								com.getFields()[0]) != null)
					result = data.getCachedValue(com.getForm(),
							com.getFields()[0]);
			}
		}

		return result;
	}

	public String getOldShowValue() {
		return getShowValue(2);
	}

	// Like getValue, but reads the value as it was before editing through
	// WFRResultSet.getOldString. The ResultSet must therefore be a WFRResultSet, otherwise the
	// cast fails and the value becomes "". Without a ResultSet it falls back to the current cached
	// value.
	public String getOldValue() {
		String result = "";

		if (rs != null) {

			// Recupera conteudo antigo
			if (com.isDBAware()) {

				if (com.isMultipleField()) {
					String values[] = new String[com.getFields().length];

					for (int i = 0; i < com.getFields().length; i++) {

						if (data != null && data.hasData(rs))
							try {
								values[i] = ((WFRResultSet) rs)
										.getOldString(com.getFields()[i]);
							} catch (Exception e) {
								values[i] = "";
							}
						if (values[i] == null || values[i].length() == 0)
							values[i] = "";
					}

					result = Functions.createCompositeValue(com.getFields(),
							values);
				} else {

					if (data != null && data.hasData(rs))
						try {
							result = ((WFRResultSet) rs).getOldString(com
									.getFields()[0]);
						} catch (Exception e) {
							result = "";
						}

					if (result == null || result.length() == 0)
						result = "";
				}
			}
		} else {
			if (com.isMultipleField()) {
				String values[] = new String[com.getFields().length];

				for (int i = 0; i < com.getFields().length; i++) {

					if (data != null
							&& data.getCachedValue(com.getForm(),
									com.getFields()[i]) != null)
						values[i] = data.getCachedValue(com.getForm(),
								com.getFields()[i]);
					else
						values[i] = "";
				}

				result = Functions.createCompositeValue(com.getFields(),
						values);
			} else {
				if (data != null
						&& data.getCachedValue(com.getForm(),
								com.getFields()[0]) != null)
					result = data.getCachedValue(com.getForm(),
							com.getFields()[0]);
			}
		}

		return result;

	}

	// Object form of getOldValue. Unlike getObjectValue, a failed single-field read here yields ""
	// rather than null.
	public Object getOldObjectValue() {
		Object result = null;

		if (rs != null) {
			// Recupera conteudo antigo
			if (com.isDBAware()) {
				if (com.isMultipleField()) {
					String values[] = new String[com.getFields().length];

					for (int i = 0; i < com.getFields().length; i++) {

						if (data != null && data.hasData(rs))
							try {
								result = ((WFRResultSet) rs)
										.getOldObject(com.getFields()[i]);
								values[i] = result != null ? result.toString()
										: null;
							} catch (Exception e) {
								result = e;
								values[i] = "";
							}
						if (values[i] == null || values[i].length() == 0)
							values[i] = "";
					}

					result = Functions.createCompositeValue(com.getFields(),
							values);
				} else {

					if (data != null && data.hasData(rs))
						try {
							result = ((WFRResultSet) rs).getOldObject(com
									.getFields()[0]);

						} catch (Exception e) {
							result = "";
						}
				}
			}
		} else {
			if (com.isMultipleField()) {
				String values[] = new String[com.getFields().length];

				for (int i = 0; i < com.getFields().length; i++) {

					if (data != null
							&& data.getCachedValue(com.getForm(),
									com.getFields()[i]) != null)
						values[i] = data.getCachedValue(com.getForm(),
								com.getFields()[i]);
					else
						values[i] = "";
				}

				result = Functions.createCompositeValue(com.getFields(),
						values);
			} else {
				if (data != null
						&& data.getCachedValue(com.getForm(),
								com.getFields()[0]) != null)
					result = data.getCachedValue(com.getForm(),
							com.getFields()[0]);
			}
		}

		return result;
	}

	public String getName() {
		return name;
	}

	// Uses the DESCRICAO property when it is set. Otherwise a DB-aware component gets its field
	// names joined with a separator, and any other component gets "".
	public String getCaption() {
		if (com.getProperty(ComponentProperty.DESCRICAO).length() > 0)
			return com.getProperty(ComponentProperty.DESCRICAO);

		else if (com.isDBAware()) {

			String fields = "";

			for (String field : com.getFields())
				if (fields.length() > 0)
					fields = fields.concat(a.a("")).concat(field);
				else
					fields = field;

			return fields;
		}

		return "";
	}

	// Lookups report their CAMPO_LISTA property; every other type reports its bound field names,
	// joined the same way as in getCaption.
	public String getField() {
		if (com.getType() == LOOKUP)
			return com.getProperty(ComponentProperty.CAMPO_LISTA);
		else {
			String fields = "";

			for (String field : com.getFields()) {
				if (fields.length() > 0)
					fields = fields.concat(a.a("")).concat(field);
				else
					fields = field;
			}

			return fields;
		}
	}

	/**
	 * Chamado quando o registro e deletado
	 */

	public void delete(boolean continuar, Int ndeleted, WFRForm wfrform)
			throws Exception {
	}

	/**
	 * Chamado apos o registro ser deletado
	 */

	public void endDelete() throws Exception {
	}

	/**
	 * Chamado quando a edicao do registro termina
	 */

	public void post(boolean flag, boolean editing, int ndeleted, WFRForm wfrform)
			throws Exception {
		// Ending the edit leaves include mode and marks the edit as cancelled, the same state that
		// cancel and error set.
		includeMode = false;
		cancelEdit = true;
	}

	/**
	 * Chamado antes da edicao de um registro ser iniciada
	 */

	public void startModify() throws Exception {
	}

	/**
	 * Chamado na inclusao de um registro
	 */

	public void include(boolean edit) throws Exception {
		includeMode = true;
	}

	public void end() throws Exception {
	}

	/**
	 * Chamado quando é feito uma solicitacao para o primeiro registro de um
	 * resultset
	 */

	public void first() throws Exception {
	}

	/**
	 * Chamado quando é feito uma solicitacao para o último registro de um
	 * resultset
	 */

	public void last() throws Exception {
	}

	/**
	 * Chamado quando é feito uma solicitacao para o proximo registro de um
	 * resultset
	 */

	public void next() throws Exception {
	}

	/**
	 * Chamado quando é feito uma solicitacao para o registro anterior de um
	 * resultset
	 */

	public void previous() throws Exception {
	}

	/**
	 * Chamado para edicao de um registro jah pesquisado
	 */

	public void edit() throws Exception {
	}

	/**
	 * Chamado para cancelar a edicao do registro
	 */

	public void cancel() throws Exception {
		includeMode = false;
		cancelEdit = true;
	}

	/**
	 * Chamado quando é feito uma solicitacao para acessar um registro por
	 * numero de registro
	 */

	public void absolute(int recno) throws Exception {
	}

	/**
	 * Chamado quando a transacao dos dados do formulario deve ser abortada
	 */

	public void error() throws Exception {
		includeMode = false;
		cancelEdit = true;
	}

	// Appends the rule actions configured for each event to the matching list. The lists are not
	// cleared first, so repeated calls on one instance add the same actions again.
	protected void processEvents() throws Exception {

		processEvents(a.a(""), onDblClick);
		processEvents(a.a(""), onClick);
		processEvents(a.a(""), onBlur);
		processEvents(a.a(""), onFocus);
		processEvents(a.a(""), onChange);
		processEvents(a.a(""), onKeyPress);
		processEvents(a.a(""), onGetDataList);

	}

	protected void processEvents(String regra, List<String> acao)
			throws Exception {

		List<String> rulesacao;

		// A null result from HTMLAction.getAction means no actions for that event, and the list is
		// left unchanged.
		if ((rulesacao = action.getAction(regra)) != null) {
			acao.addAll(rulesacao);
		}
	}

	/**
	 * Gera o Javascript que atualiza o conteudo exibido do componente
	 * 
	 * @param out
	 *            stream de saida
	 * @param div
	 *            nome do componente visual &lt;div&gt;
	 * @exception Exception
	 *                Ocorreu um erro
	 */

	public void innerHTML(WFRPrintWriter out, String div) throws Exception {
		// Writes to the element's own writer field; the out argument is not used. Only DB-aware
		// components emit the refreshed display value.
		if (com.isDBAware()) {
			this.out.println(a.a("") + com.getCode() + a.a("")
					+ getJsShowValue() + a.a(""));
		}
	}

	/**
	 * Lanca erro ao gerar componente DHTML. 
	 * 
	 * @param mensagem
	 * @throws Exception 
	 */
	
	protected void showError(String mensagem) throws Exception {

		String msg = formatError(mensagem);

		throw new Exception(msg);
	}

	/**
	 * Formata mensagem de erro 
	 * 
	 * @param message
	 * @return
	 */
	
	protected String formatError(String message) {
		// Builds the message from the form description and code, the component description and
		// code, and the given text.
		return Functions.formatMessage(a.a(""), com.getForm().getDescription(),
				com.getForm().getCodeStr(), com.getDescription(),
				com.getCodeStr(), message);
	}

	// Type 1 reads the current value and any other type reads the old value through WFRResultSet.
	// Each value is formatted by the field's data type mask, and any read or mask failure becomes
	// "". An encrypted component returns a fixed text instead of its value, and other results are
	// trimmed.
	private String getShowValue(int type) {
		String result = "";

		if (rs != null) {
			if (com.isDBAware()) {

				if (com.isMultipleField()) {
					String values[] = new String[com.getFields().length];

					// Unlike the single-field branch, this loop does not check data.hasData before
					// reading.
					for (int i = 0; i < com.getFields().length; i++) {

						try {
							if (type == 1) {
								// Binary columns are read as bytes and turned into a String using
								// the platform default charset.
								if (WFRData.isBinary(rs, com.getFields()[i]))
									values[i] = new String(rs
											.getBytes(com.getFields()[i]));
								else
									values[i] = rs
											.getString(com.getFields()[i]);
							} else
								values[i] = ((WFRResultSet) rs)
										.getOldString(com.getFields()[i]);

							values[i] = com.getDataFields()[i].getDataType()
									.getMaskedValue(values[i]);
						} catch (Exception e) {
							values[i] = "";
						}
					}

					result = Functions.createCompositeValue(com.getFields(),
							values);
				} else {

					if (data != null && data.hasData(rs))
						try {

							if (type == 1) {
								if (WFRData.isBinary(rs, com.getFields()[0]))
									result = new String(rs.getBytes(com
											.getFields()[0]));
								else
									result = rs.getString(com.getFields()[0]);
							} else
								result = ((WFRResultSet) rs).getOldString(com
										.getFields()[0]);

							result = com.getDataFields()[0].getDataType()
									.getMaskedValue(result);
						} catch (Exception e) {
							result = "";
						}

					// Normalizes a null from getString or from the mask to "", so trim below never
					// sees null.
					if (result == null || result.length() == 0)
						result = "";
				}
			}
		} else {
			// Cached values are returned unmasked.
			if (com.isMultipleField()) {
				String values[] = new String[com.getFields().length];

				for (int i = 0; i < com.getFields().length; i++) {

					if (data != null
							&& data.getCachedValue(com.getForm(),
									com.getFields()[i]) != null)
						values[i] = data.getCachedValue(com.getForm(),
								com.getFields()[i]);
					else
						values[i] = "";
				}

				result = Functions.createCompositeValue(com.getFields(),
						values);
			} else {
				if (data != null
						&& data.getCachedValue(com.getForm(),
								com.getFields()[0]) != null)
					result = data.getCachedValue(com.getForm(),
							com.getFields()[0]);
			}
		}

		if (com.isCrypt())
			return a.a("");
		else
			return result.trim();
	}

	/**
	 * Retorna o valor do componente preparado para as funcoes e javascript da
	 * aplicacao.
	 * 
	 * @return Retornar valor corrigido
	 */

	public String getJsValue() {
		return toJs(getValue());
	}

	/**
	 * Atualiza os dados do componente.
	 * 
	 * @param value
	 *            Novo valor
	 * @return Dados foram alterados
	 */

	public boolean setValue(String value) throws Exception {
		// Converts the text through the field's data type and writes it to the ResultSet row when
		// one is bound and holds data, or to the form cache otherwise. The result tells whether
		// getValue changed.
		String oldvalue;

		if (!com.isMultipleField()) {
			oldvalue = getValue();

			Object objValue = com.getDataFields()[0].getDataType()
					.getUpdateObjectValue(value);

			if (rs != null) {

				// With a ResultSet that holds no data, nothing is written and the method reports
				// no change.
				if (data.hasData(rs))
					com.getDataFields()[0].getDataType()
							.updateObjectResultSet(com.getFields()[0],
									objValue, rs);

			} else {
				
				// Only non-empty text is converted for the cache; null or "" is stored as it is.
				if (value != null && !value.equals("")) {
					value = com.getDataFields()[0].getDataType()
							.getUpdateValue(value, true, false);
				}

				data.setCachedValue(com.getForm(), com.getFields()[0],
						value);
			}

			return !oldvalue.equals(getValue());
		} else {
			oldvalue = getValue();

			// A composite input is split into a field-to-value map. Fields absent from it get
			// null, which is passed to the data type for conversion.
			Map atr = Functions.extractCompositeValue(value);
			Map natr = Functions.extractCompositeValue(getValue());

			for (String field : com.getFields()) {

				Object objValue = com.getDataField(field).getDataType()
						.getUpdateObjectValue((String) atr.get(field));

				if (rs != null) {

					if (data.hasData(rs))
						com.getDataField(field).getDataType()
								.updateObjectResultSet(field, objValue, rs);

				} else {
					
					if (atr.get(field) != null && !((String) atr.get(field)).equals("")) {
						atr.put(field, com.getDataField(field)
								.getDataType().getUpdateValue(
										(String) atr.get(field), true, false));
					}

					data.setCachedValue(com.getForm(), field, (String) atr
							.get(field));
				}

			}

			return !oldvalue.equals(getValue());
		}
	}

	/**
	 * Atualiza os dados do componente. 
	 * 
	 * @param field	Campo que está sendo atualizado
	 * @param value Novo valor
	 * @return Dados foram alterados
	 */
	
	public boolean setValue(String field, String value) throws Exception {
		// Updates the named field through the first component of the form bound to it, not through
		// this element's own field. The return value compares this element's getValue before and
		// after.
		String oldvalue = getValue();

		// Components are grouped by the field name plus a separator plus the form code. When the
		// group is absent or empty, nothing is written.
		List<WFRComponent> jcoms = com.getForm()
				.getComponentsGroupByField2()
				.get(field + a.a("") + com.getForm().getCode());

		if (jcoms != null && jcoms.size() > 0) {

			// A value with this prefix is split by a separator. Its second part is Base64-decoded
			// into SQL, a placeholder is replaced by the third part or removed when there is none,
			// and the first column of the first row becomes the value, or "" when there is no row.
			if (value.startsWith(a.a(""))) {
				String fparams[] = value.split(a.a(""));
				String sql = Base64Decoder.decode(fparams[1]);

				if (fparams.length > 2)
					sql = sql.replaceAll(a.a(""), fparams[2]);
				else
					sql = sql.replaceAll(a.a(""), "");

				ResultSet rs = null;

				try {
					rs = data.connection().getResultSet(sql, 1);

					value = "";

					if (rs.next())
						value = rs.getString(1);

				} finally {
					// The temporary ResultSet is closed even when the query fails; the exception
					// still propagates.
					DBConnection.close(rs);
				}
			} else if (value.equals(a.a(""))) {
				// The local ResultSet is out of scope here, so this reads a column from the
				// element's bound ResultSet and stores the MD5 string of it plus a suffix.
				value = Functions.MD5AsString(rs.getString(a.a(""))
						+ a.a(""));
			}

			// Atualiza apenas o primeiro componente associado ao campo
			for (WFRComponent wfcom : jcoms) {
				WFRField jfld;

				// getDataField returns null for components not bound to this field, and the search
				// moves on to the next one.
				if ((jfld = wfcom.getDataField(field)) != null) {
					Object objValue = jfld.getDataType()
							.getUpdateObjectValue(value);

					if (this.rs != null) {

						if (data.hasData(this.rs))
							jfld.getDataType()
									.updateObjectResultSet(field, objValue,
											this.rs);

					} else {

						// In the cache path the value is always converted, even when it is empty,
						// unlike in setValue(String).
						value = jfld.getDataType().getUpdateValue(value, true,
								false);
						data.setCachedValue(wfcom.getForm(), field, value);
					}

					break;
				}
			}
		}

		return !oldvalue.equals(getValue());
	}

	/**
	 * Gera o Javascript da mascara do componente
	 * 
	 * @throws Exception
	 */

	private void designJsMask() throws Exception {
		// Emits mask script only for single-field components. DB-aware, editable, visible fields
		// with a web mask use the data type's mask. Other editable visible ones use MASCARA_JS,
		// chosen by contentType, plus the REGULAR_EXPRESSION property. The data type's own regular
		// expression is emitted afterwards in both cases.
		if (!com.isMultipleField()) {
			if (!isReadOnly() && com.isDBAware() && !com.getHidden()
					&& (com.getDataFields()[0].getDataType().getWebMask() != null && com
							.getDataFields()[0].getDataType().getWebMask()
							.length() > 0)) {

				String mask = "";

				out.println(a.a("")
						+ com.getCode()
						+ a.a("")
						+ com.getDataFields()[0].getDataType().getTypeName()
						+ a.a(""));

				out.print(a.a("") + com.getCode() + a.a(""));

				// Date fields, detected by data type or SQL type DATE, get a date mask line. An
				// empty web mask emits a fixed line without a mask value.
				if (!isDate() && com.getSQLTypeProperty() != Types.DATE) {
					if (com.getDataFields()[0].getDataType().getMaskType() == WFRDataType.MASK_NUMBER)
						out.println(a.a("")
								+ com.getDataFields()[0].getDataType()
										.getWebMask() + a.a(""));
					else
						out.println(a.a("")
								+ com.getDataFields()[0].getDataType()
										.getWebMask() + a.a(""));
				} else if ((mask = com.getDataFields()[0].getDataType()
						.getWebMask()).equals(""))
					out.println(a.a(""));
				else
					out.println(a.a("") + mask + a.a(""));
			}

			else if (!isReadOnly() && !com.getHidden()) {

				// This branch also serves DB-aware fields whose data type has no web mask.
				String mask = com.getProperty(ComponentProperty.MASCARA_JS);

				switch (contentType) {

				case CONTENT_TYPE_NUMBER:

					// For number, uppercase and lowercase content, an empty MASCARA_JS falls back
					// to a built-in mask; for date content the mask stays empty.
					if (mask == null || mask.length() == 0)
						mask = a.a("");

					out.println(a.a("") + com.getCode() + a.a(""));

					out.println(a.a("") + com.getCode() + a.a("")
							+ mask + a.a(""));

					break;

				case CONTENT_TYPE_DATE:

					if (mask == null || mask.length() == 0)
						mask = "";

					out.println(a.a("") + com.getCode() + a.a(""));

					out.println(a.a("") + com.getCode() + a.a("")
							+ mask + a.a(""));

					break;

				case CONTENT_TYPE_UPPERCASE:

					if (mask == null || mask.length() == 0)
						mask = a.a("");

					out.println(a.a("") + com.getCode() + a.a(""));

					out.println(a.a("") + com.getCode() + a.a("")
							+ mask + a.a(""));

					break;

				case CONTENT_TYPE_LOWERCASE:

					if (mask == null || mask.length() == 0)
						mask = a.a("");

					out.println(a.a("") + com.getCode() + a.a(""));

					out.println(a.a("") + com.getCode() + a.a("")
							+ mask + a.a(""));

					break;
				default:

					// Free content emits a mask only when MASCARA_JS is set.
					if (mask != null && mask.length() > 0) {
						out.println(a.a("") + com.getCode() + a.a(""));

						out.println(a.a("") + com.getCode() + a.a("")
								+ mask + a.a(""));
					}

					break;
				}

				String regexp;
				if ((regexp = com
						.getProperty(ComponentProperty.REGULAR_EXPRESSION)) != null
						&& regexp.length() > 0)

					out.println(a.a("") + com.getCode() + a.a("")
							+ Functions.stringToJs(regexp) + a.a(""));

			}

			// Runs even for read-only or hidden components, since it sits outside the two branches
			// above.
			if (com.getDataFields() != null && com.getDataFields()[0] != null
					&& com.getDataFields()[0].getDataType() != null
					&& com.getDataFields()[0].getDataType().getRegularExpression()
							.length() > 0) {
				out.println(a.a("") + com.getCode() + a.a("")
						+ Functions.stringToJs(com.getDataFields()[0].getDataType()
								.getRegularExpression()) + a.a(""));
			}
		}
	}

	/**
	 * Gera o Javascript do componente
	 * 
	 * @throws Exception
	 */

	public final void designJs() throws Exception {
		designJs(true);
	}

	/**
	 * Gera o Javascript do componente
	 * 
	 * @param designInit indica se a inicializacao do componente (designJsInit) deve ser gerada
	 * @throws Exception
	 */
	
	public final void designJs(boolean designInit) throws Exception {
		// Manager-only and root-manager-only components produce no output for other users, and
		// neither do invisible ones when the security setting removes them. All three return
		// silently.
		if (com.onlyManager() && !htmli.isManager())
			return;

		if (com.onlyRootManager() && !htmli.isRootManager())
			return;
		
		if (securityPermissionRemoveInvisibleFields())
			return;

		// The object declaration must come first, because every line after it refers to the
		// component code.
		designJsObject();

		// Rule actions are merged into the event lists before the handlers are printed, so
		// configured rules and added handlers come out together.
		processEvents();

		doJsEvent(a.a(""), onClick);
		doJsEvent(a.a(""), onKeyPress);
		doJsEvent(a.a(""), onDblClick);
		doJsEvent(a.a(""), onChange);
		doJsEvent(a.a(""), onBlur);
		doJsEvent(a.a(""), onFocus);

		// Dependencia
		if (com.getDependence() && !isReadOnly())
			out.println(a.a("") + com.getCode() + a.a(""));

		// Required marking is skipped for hidden fields and for a current value that is an
		// autoincrement placeholder, which the database fills in.
		if (com.isDBAware() && !com.getHidden() && com.isRequired()
				&& !(getObjectValue() instanceof Criteria.AutoincValue))
			out.println(a.a("") + com.getCode() + a.a(""));

		if (isReadOnly())
			out.println(a.a("") + com.getCode() + a.a(""));

		if (!isVisible())
			out.println(a.a("") + com.getCode() + a.a(""));

		if (!isEnabled())
			out.println(a.a("") + com.getCode() + a.a(""));

		if (isReport())
			out.println(a.a("") + com.getCode() + a.a(""));

		if (com.isDBAware()) {

			String lista = null;

			// When the security setting hides database names, a fixed text replaces the real field
			// list.
			if (sys.getSecurityProperties().formRemoveDBName())
				lista = a.a("");
			else {
				lista = "";
				for (String nome : com.getFields())
					if (lista.length() > 0)
						lista = lista.concat(a.a("")).concat(nome);
					else
						lista = nome;
			}

			out.println(a.a("") + com.getCode() + a.a("") + lista + a.a(""));

			if (!com.isMultipleField()) {

				// CPF
				if (com.getDataFields()[0].getDataType().getType()
						.compareToIgnoreCase(a.a("")) == 0
						|| com.getProperty(ComponentProperty.CPF)
								.equalsIgnoreCase(""))
					out.println(a.a("") + com.getCode() + a.a(""));

				// CNPJ
				if (com.getDataFields()[0].getDataType().getType()
						.compareToIgnoreCase(a.a("")) == 0
						|| com.getProperty(ComponentProperty.CNPJ)
								.equalsIgnoreCase(""))
					out.println(a.a("") + com.getCode() + a.a(""));
			}

		} else {
			// CPF
			if (com.getProperty(ComponentProperty.CPF).equalsIgnoreCase(""))
				out.println(a.a("") + com.getCode() + a.a(""));

			// CNPJ
			if (com.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase(""))
				out.println(a.a("") + com.getCode() + a.a(""));
		}

		out.println(a.a("") + com.getCode() + a.a("") + com.getName() + a.a(""));

		setDecoration();

		designJsMask();

		// The permission line is printed only in PERMISSION mode, so its boolean is always true
		// here.
		if (htmli.getAccess() == AccessType.PERMISSION)
			out.println(a.a("") + com.getCode() + a.a("")
					+ (htmli.getAccess() == AccessType.PERMISSION) + a.a(""));

		if (hasRestrictions())
			out.println(a.a("") + com.getCode() + a.a("")
					+ hasRestrictions() + a.a(""));

		setZIndexJS();

		// Elapsed milliseconds since tini. When designJs is called without designJsComponent, it
		// counts from construction or from the last designJsComponent call.
		if (htmli.getAccess() == AccessType.DEVELOPMENT)
			out.println(a.a("") + com.getCode() + a.a("")
					+ (System.currentTimeMillis() - tini) + a.a(""));

		// designJs() passes true, so the initialization line comes last, after all property lines.
		if (designInit)
			designJsInit(getDiv());

		// Dica
		String dica;
		if ((dica = com.getProperty(ComponentProperty.DICA)) != null
				&& dica.length() > 0) {

			// The hint is translated with the form and the application resources before it is
			// escaped.
			dica = Functions.translate(dica, com.getForm(), sys
					.getApplicationResources());

			out.println(a.a("") + com.getCode() + a.a("")
					+ Functions.stringToJs(dica, false) + a.a(""));
		}

		// SQL

		List<String> sqls = new ArrayList<String>();
		String query;
		
		// isAssignableFrom is true when this object's class is HTMLGrid or a supertype of it. Such
		// elements take their SQL from the creation form instead of the SQL property.
		if(this.getClass().isAssignableFrom(HTMLGrid.class)){
			HTMLGrid grid = (HTMLGrid) this;			
			HTMLForm hForm = grid.getCreationForm();
			query = "";

			if(hForm != null && hForm.getWFRForm() != null && hForm.getWFRForm().getSQL() != null)
				query = hForm.getWFRForm().getSQL().trim();
			
			sqls.add(query);
		}
		
		else if(this.getClass().isAssignableFrom(HTMLDetailPanel.class)){
			HTMLDetailPanel detailPanel = (HTMLDetailPanel) this;			
			HTMLForm hForm = detailPanel.getCreationForm();
			query = "";

			if(hForm != null && hForm.getWFRForm() != null && hForm.getWFRForm().getSQL() != null)
				query = hForm.getWFRForm().getSQL().trim();
			
			sqls.add(query);
		}
		
		else if(this.getClass().isAssignableFrom(HTMLDualList.class)){
			// A dual list supplies two queries, the main one and the selected one, and each is
			// scanned for component references.
			HTMLDualList dlist = (HTMLDualList) this;
			query = dlist.getSQL(ComponentProperty.SQL_PRINCIPAL);

			sqls.add(query);
			query = dlist.getSQL(ComponentProperty.SQL_SELECIONADOS);

			sqls.add(query);
		}
		
		else{
			query = com.getProperty(ComponentProperty.SQL).trim();
			sqls.add(query);			
		}
		
		// Each component referenced by a SQL parameter is printed as a dependency once per query.
		// Repeats are removed only within one query, and names not found on the form are skipped.
		for (String sql : sqls) {
			List<String> params = WFRData.getParams(sql);

			if (params.size() > 0) {
				List<String> list = new ArrayList<String>();

				for (String param : params) {
					Matcher m = PreparedSQL.COMPONENT_PATTERN.matcher(param);

					if (m.find()) {
						String cmp_name = getComponentName(m);

						if (!list.contains(cmp_name)) {
							WFRComponent cmp = com.getForm()
									.getComponentByName(cmp_name);

							if (cmp != null) {
								list.add(cmp_name);

								out.println(a.a("") + com.getCode() + a.a("")
										+ cmp.getCode() + a.a(""));
							}
						}
					}
				}
			}
		}

		// Parametros
		List<String> parameters = new ArrayList<String>();

		// Only these four element kinds contribute parameter strings; any other element prints no
		// parameter dependencies.
		if(this.getClass().isAssignableFrom(HTMLGrid.class)) {
			HTMLGrid grid = (HTMLGrid) this;
			String param = grid.getComponent().getProperty(
					ComponentProperty.PARAMETROS);
			parameters.add(param);
		}
		else if(this.getClass().isAssignableFrom(HTMLDetailPanel.class)) {
			HTMLDetailPanel detailPanel = (HTMLDetailPanel) this;
			String param = detailPanel.getComponent().getProperty(
					ComponentProperty.PARAMETROS);
			parameters.add(param);
			
		} else if (this.getClass().isAssignableFrom(HTMLDualList.class)) {
			HTMLDualList cmp = (HTMLDualList) this;
			// Principal
			String param = cmp.getComponent().getProperty(
					ComponentProperty.PARAMETROS_PRINCIPAL);
			parameters.add(param);
			// Selecionados
			param = cmp.getComponent().getProperty(
					ComponentProperty.PARAMETROS_SELECIONADOS);
			parameters.add(param);
		} else if (this.getClass().isAssignableFrom(HTMLTreeview.class)) {
			HTMLTreeview cmp = (HTMLTreeview) this;
			String param = cmp.getComponent().getProperty(
					ComponentProperty.PARAMETROS);
			parameters.add(param);
		}

		List<String> list = new ArrayList<String>();

		// Unlike the SQL loop, repeats are removed across all parameter strings, and only group 1
		// of Criteria.COMPONENT_PATTERN names the component.
		for (String param : parameters) {
			Matcher m = Criteria.COMPONENT_PATTERN.matcher(param);

			while (m.find()) {
				String cmp_name = m.group(1);

				if (!list.contains(cmp_name)) {
					WFRComponent cmp = com.getForm().getComponentByName(
							cmp_name);

					if (cmp != null) {
						list.add(cmp_name);

						out.println(a.a("") + com.getCode() + a.a("")
								+ cmp.getCode() + a.a(""));
					}
				}
			}
		}
	}

	/**
	 * Retorna o nome do componente referenciado no primeiro grupo preenchido
	 */

	private String getComponentName(Matcher m) {
		String cmp_name;

		// Takes the first non-null of groups 1 to 3, otherwise group 4, which may itself be null.
		if ((cmp_name = m.group(1)) == null && (cmp_name = m.group(2)) == null
				&& (cmp_name = m.group(3)) == null)
			cmp_name = m.group(4);

		return cmp_name;
	}

	public List<String> getOnClick() {
		return onClick;
	}

	public List<String> getOnDblClick() {
		return onDblClick;
	}

	public List<String> getOnChange() {
		return onChangeIsolated;
	}

	public List<String> getOnKeyPress() {
		return onKeyPress;
	}

	// With a non-empty list and name it prints every non-empty action. Otherwise it still prints
	// the event header with an empty body, unlike doJsEvent.
	protected void doInnerJsEvent(String nome, List<String> lista) {

		if (lista.size() > 0 && nome.length() > 0) {
			out.print(a.a("") + com.getCodeStr() + a.a("") + nome + a.a(""));

			for (int i = 0; i < lista.size(); i++)
				if (lista.get(i).length() > 0)
					out.print(lista.get(i) + a.a(""));

			out.println(a.a(""));
		} else
			out.print(a.a("") + com.getCodeStr() + a.a("") + nome + a.a(""));
	}

	protected void doJsEvent(String nome, List<String> lista) {

		// Prints nothing when the list or the name is empty. A list of exactly one entry gets an
		// extra prefix before the actions.
		if (lista.size() > 0 && nome.length() > 0) {
			out.print(a.a("") + com.getCodeStr() + a.a("") + nome + a.a(""));

			if (lista.size() == 1)
				out.print(a.a(""));

			for (int i = 0; i < lista.size(); i++)
				if (lista.get(i).length() > 0)
					out.print(lista.get(i) + a.a(""));

			out.println(a.a(""));
		}
	}

	// Mirrors getZIndex, except that it prints nothing when neither setZIndex nor ORDEM gives a
	// value.
	protected void setZIndexJS() {
		if (fzIndex == -1) {
			String zi;
			if ((zi = com.getProperty(ComponentProperty.ORDEM)) != null
					&& !zi.equals(""))

				out.println(a.a("") + com.getCode() + a.a("") + zi + a.a(""));
		} else
			out.println(a.a("") + com.getCode() + a.a("") + fzIndex + a.a(""));
	}

	// With a font, one line carries the face, size, the four style flags, the background colour
	// and the font colour, with empty text for missing values. Without a font, only a non-empty
	// colour is printed.
	protected void setDecoration() {
		if (com.getFont() != null) {
			out.print(a.a("") + com.getCode() + a.a(""));

			out
					.print(a.a("")
							+ (com.getFont().FONT.length() > 0 ? com
									.getFont().FONT
									: "") + a.a(""));

			out
					.print(a.a("")
							+ (com.getFont().SIZE.length() > 0 ? com
									.getFont().SIZE
									: "") + a.a(""));

			out.print(com.getFont().BOLD + a.a(""));

			out.print(com.getFont().ITALIC + a.a(""));

			out.print(com.getFont().UNDERLINE + a.a(""));

			out.print(com.getFont().STRIKEOUT + a.a(""));

			if (com.getColor() != null)
				out.print(a.a("")
						+ (com.getColor().length() > 0 ? com.getColor()
								: "") + a.a(""));
			else
				out.print(a.a(""));

			out.print(a.a("")
					+ (com.getFont().COLOR.length() > 0 ? com.getFont()
							.COLOR : "") + a.a(""));

			out.println(a.a(""));
		} else if (com.getColor() != null && com.getColor().length() > 0) {
			out.print(a.a("") + com.getCode() + a.a(""));

			out.print(a.a("") + com.getColor() + a.a(""));

			out.println(a.a(""));
		}
	}

	/**
	 * Converte o texto para uso em Javascript
	 * 
	 * @param txt
	 *            String
	 * @return String
	 */

	protected String toJs(String txt) {
		return Functions.stringToJs(txt);
	}

	/**
	 * Converte o texto para HTML
	 * 
	 * @param txt
	 *            String
	 * @return String
	 */

	public String transHTML(String txt) {
		return Functions.stringToHTMLString(txt);
	}

	/**
	 * Define o PrintWriter usado para gerar o Javascript/HTML do componente
	 * 
	 * @param w
	 *            PrintWriter
	 */

	public void setPrintWriter(PrintWriter w) {
		out = w;
	}

	/**
	 * Retorna a propria instancia
	 * 
	 * @return Objeto DHTML da mesma instancia
	 */

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this;
	}

	/**
	 * Retorna a pagina em que o componente esta desenhado
	 * 
	 * @return Retorna a pagina em que o componente esta desenhado
	 */

	protected String getDiv() {
		return div;
	}

	/**
	 * Define a pagina em que o componente esta desenhado
	 * 
	 * @param div
	 *            Pagina em que o componente esta desenhado
	 */

	protected void setDiv(String div) throws Exception {
		this.div = div;
	}

	/**
	 * Indica se o componente tem interface com o banco de dados
	 * 
	 * @return boolean indica se eh um campo interligado ao banco de dados
	 */

	public boolean isDBAware() {
		return com.isDBAware();
	}

	/**
	 * Define ResultSet
	 * 
	 * @param rs
	 *            ResultSet
	 */

	public void setResultSet(ResultSet rs) {
		this.rs = rs;
	}

	/**
	 * Indica se o componente e visivel
	 * 
	 * @return boolean indicando se o componente eh visivel
	 */

	protected boolean isVisible() {
		if (htmli.getAccess() != AccessType.PERMISSION)
			return accessVisible() && com.isVisible();
		else
			return true;
	}

	/**
	 * Retorna a descricao do componente
	 * 
	 * @return String descricao do componente
	 */

	public String getDescription() {
		return com.getDescription();
	}

	/**
	 * Retorna o componente
	 * 
	 * @return WFRComponent
	 */

	public WFRComponent getComponent() {
		return com;
	}

	public void addOnChange(String name) {
		onChange.add(name);
	}

	public void addOnClick(String name) {
		onClick.add(name);
	}

	public void addOnKeyPress(String name) {
		onKeyPress.add(name);
	}

	protected String getJsEvent(List<String> lista) {

		if (lista.size() > 0) {
			StringBuffer b = new StringBuffer();

			for (int i = 0; i < lista.size(); i++)
				if (lista.get(i).length() > 0)
					b.append(lista.get(i) + a.a(""));

			return b.toString();
		}

		return a.a("");
	}

	public boolean isNumeric() {
		if (com.isMultipleField())
			return false;

		if (com.getDataFields() != null
				&& com.getDataFields()[0] != null
				&& com.getDataFields()[0].getDataType() != null) {

			return com.getDataFields()[0].getDataType().isNumeric();
		}

		return false;
	}

	public boolean isDate() {
		if (com.isMultipleField())
			return false;

		if (com.getDataFields() != null
				&& com.getDataFields()[0] != null
				&& com.getDataFields()[0].getDataType() != null)

			return com.getDataFields()[0].getDataType().isDate();

		return false;
	}

	public boolean isTime() {
		if (com.isMultipleField())
			return false;

		if (com.getDataFields() != null
				&& com.getDataFields()[0] != null
				&& com.getDataFields()[0].getDataType() != null)

			return com.getDataFields()[0].getDataType().isTime();

		return false;
	}

	public HTMLForm getParentForm() {
		return parentForm;
	}

	public void setParentForm(HTMLForm parentForm) {
		this.parentForm = parentForm;
	}

	public boolean getDependence() {
		if (!isInBrowseMode())
			return com.getDependence();
		else
			return false;
	}

	public HTMLHidden getHiddenElement() throws Exception {
		return HTMLElementFactory.getHiddenInstance(this.htmli, data, com,
				sys, rs, out);
	}

	public void setHttpServletRequest(HttpServletRequest req) {
		this.request = req;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setHttpServletResponse(HttpServletResponse resp) {
		response = resp;
	}

	/**
	 * Indica se o componente foi modificado
	 * 
	 * @return Retorna se o componente foi modificado
	 */

	public boolean changed() {
		// Casts rs to WFRResultSet, so a DB-aware element needs one bound. True as soon as any
		// bound field reports a change.
		if (com.isDBAware()) {
			for (String field : com.getFields())
				if (((WFRResultSet) rs).changed(field))
					return true;
		}

		return false;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public boolean isReport() {
		return report;
	}

	public void setReadOnly(boolean readonly) {
		this.forceReadonly = readonly;
	}

	public void setName(String nome) {
		this.name = nome;
	}

	public String getGridField() {
		return com.getName();
	}

	// Builds the grid properties text from the enabled flag, the read-only flag and the escaped
	// DICA hint.
	protected String getGridJSONProperties() {
		StringBuilder s = new StringBuilder();

		s.append(a.a(""));

		s.append(a.a("")).append(isEnabled());
		s.append(a.a(""));

		s.append(a.a("")).append(isReadOnly());
		s.append(a.a(""));

		s.append(a.a("")).append(
				Functions.stringToJs(com.getProperty(ComponentProperty.DICA))).append(
				a.a(""));

		s.append(a.a(""));

		return s.toString();
	}

	// Declaration arguments, in order: class simple name, system code, form code, component code,
	// x, y, width, height, escaped description and current display value.
	protected String getDefaultScript() {
		StringBuilder b = new StringBuilder();

		b.append(a.a("")).append(com.getCode()).append(a.a("")).append(
				getClass().getSimpleName()).append(a.a(""));

		b.append(com.getForm().getSystem().getCode()).append(a.a(""));

		b.append(com.getForm().getCode()).append(a.a(""));

		b.append(com.getCode()).append(a.a(""));

		b.append(getX()).append(a.a(""));

		b.append(getY()).append(a.a(""));

		b.append(getWidth()).append(a.a(""));

		b.append(getHeight()).append(a.a(""));

		b.append(Functions.stringToJs(com.getDescription())).append(a.a(""));

		b.append(getJsShowValue()).append(a.a(""));

		b.append(a.a(""));

		return b.toString();
	}

	public List<Object> getErrors() {
		return errors;
	}

	public void setTabIndex(int i) {
		tabIndex = new Integer(i);
	}

	public Integer getTabIndex() {
		return tabIndex;
	}

	// Ordering follows the tab index computed in the constructor or set by setTabIndex; an element
	// whose tabIndex is null makes the comparison fail.
	public int compareTo(HTMLElement other) {
		return this.tabIndex.compareTo(other.getTabIndex());
	}

	public boolean hasRuleAction() {
		if (action != null)
			return action.hasRuleAction();
		else
			return false;
	}

	// Restrictions exist only in PERMISSION mode; otherwise this is always false.
	public boolean hasRestrictions() {
		if (htmli.getAccess() == AccessType.PERMISSION)
			return sys.getAccess().hasComRestrictions(
					com.getForm().getCodeStr(), com.getCodeStr());
		else
			return false;
	}

	public int getGridWidth() {
		return grid_width;
	}

	public void setGridWidth(int w) {
		grid_width = w;
	}

	public boolean getGridShow() {
		return gridshow;
	}

	public void setGridShow(boolean exib) {
		gridshow = exib;
	}

	// A null permission, or PERMISSION access mode, leaves the element visible.
	public boolean accessVisible() {
		boolean access = true;

		if (htmli.getAccess() != AccessType.PERMISSION) {

			if (perm != null)
				access = perm.getVisible();
		}

		return access;
	}

	// A null permission, or PERMISSION access mode, leaves the element enabled.
	public boolean accessEnabled() {
		boolean access = true;

		if (htmli.getAccess() != AccessType.PERMISSION) {

			if (perm != null)
				access = perm.getEnabled();
		}

		return access;
	}

	// A null permission, or PERMISSION access mode, leaves the element editable.
	public boolean accessReadOnly() {
		boolean access = false;

		if (htmli.getAccess() != AccessType.PERMISSION) {

			if (perm != null)
				access = perm.getReadOnly();
		}

		return access;
	}

	// Reprints the display value for DB-aware components through innerHTML.
	public void refresh() throws Exception {
		this.innerHTML(new WFRPrintWriter(out), "");
	}

	// Without a parent form, the element is treated as not browsing.
	public boolean isInBrowseMode() {
		if (parentForm == null) {
			return false;
		}

		return parentForm.isInBrowseMode();
	}

	// designJs uses this to drop the element entirely when the system hides invisible fields and
	// the user's permission makes it invisible.
	public boolean securityPermissionRemoveInvisibleFields() {
		return sys.getSecurityProperties().permissionRemoveInvisibleFields()
				&& !accessVisible();
	}

	public Resources getResources() {
		// Null-safe, because the no-argument constructor leaves htmli null.
		return (htmli == null) ? null : htmli.getResources();
	}
}
