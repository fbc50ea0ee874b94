/*
 * Manages one session's database work for forms: it owns a DBConnection, registers open result
 * sets per form code and per component code, and keeps a reverse index from each ResultSet to its
 * ResultSetProperties so mode queries (browse, insert, edit) can be answered from a ResultSet
 * alone. All search overloads funnel into the nine-argument search, which appends a filter built
 * by doOperator and binds parameters in the order the filter is written. doInclude, doUpdate and
 * doDelete check permissions, collect a WFRFormData, run the trigger and rule, then build and
 * execute the statement, with checkException mapping key-violation messages. Binary field values
 * are staged in newData and originalData until doUpdateStream writes them or rollBackImages
 * restores them, and close releases everything before closing the connection.
 */
package wfr.sys;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRComponent;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLElement;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRData implements Serializable, ResultSetModes {
	/**
	 * Assigned only by the constructors that take an HTMLInterface; the WFRData(WFRSystem)
	 * constructor leaves it null, and getHtmlInterface then returns null.
	 */
	private HTMLInterface htmlInterface;

	/**
	 * Staged replacement values for binary fields, keyed by field name joined to the form code;
	 * filled by writeBytesToStream, writeFileToStream and writeDigitalToStream, consumed by
	 * doUpdateStream and checkFields, and discarded by rollBackImages.
	 */
	private BinaryData newData = new BinaryData();
	
	/**
	 * Search-type codes are spread across the class and are matched against
	 * Criteria.CriteriaItem.type in doOperator; codes 10 to 14 parse String values as dates, 17 to
	 * 21 parse them as numbers, and only LIKE_FULL adds extra alternative conditions.
	 */
	public static final int SEARCH_TYPE_LOWER_OR_EQUAL_DATE = 14;
	public static final int SEARCH_TYPE_LOWER_NUMERIC_NEW = 19;
	/**
	 * Holds the value a binary field had in the row before its first staged change; every writer
	 * checks existsBytes first, so later uploads to the same key never overwrite it and
	 * rollBackImages restores the true original.
	 */
	private BinaryData originalData = new BinaryData();
	public static final int SEARCH_TYPE_GREATER_OR_EQUAL_DATE = 13;
	/**
	 * Set by close(HttpSession) and never reset; while it is true closeFormResultSet skips its
	 * session-attribute guard, so every registered form is released.
	 */
	private boolean isClosing = false;
	public static final int SEARCH_TYPE_GREATER_DATE = 11;
	/**
	 * Receives the dataDefaults argument in the constructors that take one; the other constructors
	 * leave the initial value in place.
	 */
	private String dataConnection = "";
	/**
	 * Read from a system configuration entry in every constructor; when true, text searches in
	 * doOperator wrap the field in the database's upper-case function and upper-case the bound
	 * value.
	 */
	private boolean databaseIsCaseSensitive;
	/**
	 * Compiled once in the static block with DOTALL; getMainTable keeps only the first match of
	 * this pattern inside the token it extracts, or a blank result when nothing matches.
	 */
	private static final Pattern TABLE_NAME_PATTERN;

	private WFRSystem sys;

	/**
	 * Result sets owned by individual components, keyed by component code string; each entry is
	 * also indexed in propertiesByResultSet, and both maps are updated together when an entry is
	 * replaced or closed.
	 */
	private Map<String, ResultSetProperties> objectResultSets = new TreeMap<String, ResultSetProperties>();
	
	public static final int SEARCH_TYPE_LOWER_OR_EQUAL = 9;
	

	/**
	 * Set through setUser; parseSystemParams substitutes user values only while it is non-null,
	 * and checkFields calls it directly when a component is restricted to root or manager users.
	 */
	private WFRAccessUser user;
	private static final long serialVersionUID = 2071112251852839067L;
	public static final int SEARCH_TYPE_EQUAL_DATE = 10;
	/**
	 * Open result sets of forms, keyed by form code string; each entry also carries the form's
	 * filter and master-detail link criteria, and getFormResultSet(String, ...) reuses an existing
	 * entry instead of querying again.
	 */
	private Map<String, ResultSetProperties> formResultSets = new TreeMap<String, ResultSetProperties>();
	public static final int SEARCH_TYPE_GREATER_OR_EQUAL = 8;
	

	public static final int SEARCH_TYPE_LOWER = 7;
	public static final int SEARCH_TYPE_EQUAL_CASE_INSENSITIVE = 1;
	public static final int SEARCH_TYPE_LOWER_DATE = 12;

	/**
	 * Per-instance file handle; getFile falls back to the system's file while this is null.
	 */
	private WFREFile file;

	private static Logger logger = Logger.getLogger(WFRData.class);

	/**
	 * Sentinel passed as the trigger and rule name in doInclude, doUpdate and doDelete, compared
	 * to a rule's result to cancel the action, returned by getUpdateSQL when nothing changed, and
	 * compared to procedure parameters and cached values to choose NULL binding or removal.
	 */
	private static final String CANCELPOST = "";
	static {
		// Built once at class load so getMainTable does not recompile the pattern on every call.
		TABLE_NAME_PATTERN = Pattern.compile(a.a(""), Pattern.DOTALL);
	}

	public static final int SEARCH_TYPE_LIKE_POS = 3;
	
	public static final int SEARCH_TYPE_EQUAL_NUMERIC = 15;
	public static final int SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW = 21;
	public static final int SEARCH_TYPE_EQUAL_CASE_SENSITIVE = 5;
	/**
	 * Raw map of string values keyed by field name joined to the form code, read and written by
	 * getCachedValue and setCachedValue; closeFormResultSet also removes entries keyed by a
	 * component code. Every constructor creates it.
	 */
	private HashMap cache;
	public static final int SEARCH_TYPE_EQUAL_NUMERIC_NEW = 17;
	public static final int SEARCH_TYPE_GREATER = 6;
	/**
	 * Main connection created in every constructor; forms can route to subconnections through
	 * form.getConnection(db) or connection(name), which ask this object for them.
	 */
	private DBConnection db;
	
	public static final int SEARCH_TYPE_GREATER_NUMERIC_NEW = 18;
	public static final int SEARCH_TYPE_LIKE_PRE = 4;
	public static final int SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW = 20;
	public static final int SEARCH_TYPE_LIKE_FULL = 2;
	public static final int SEARCH_TYPE_EQUAL_OLD_NUMERIC = 16;

	/**
	 * Closes the component's registered result set and drops it from both the name map and the
	 * reverse index; a component with no registered entry is left untouched.
	 */
	public void closeObjectResultSet(WFRComponent component) throws Exception {
		ResultSetProperties props = null;
		if ((props = objectResultSets.get(component.getCodeStr())) != null) {
			props.close();
			objectResultSets.remove(component.getCodeStr());
			propertiesByResultSet.remove(props.getResultSet());
		}
	}

	private ResultSetProperties createObjectResultSetProperties(String name, ResultSet rs) {
		return createResultSetProperties(objectResultSets, name, rs);
	}

	/**
	 * Writes each staged binary value of the component back to the database and then clears the
	 * staging for every one of its fields. The statement is assembled from the form's table, the
	 * field, an optional digital-capture column and the primary-key columns, and its parameters
	 * are bound in that same order: staged value, digital column value read from rs, then each key
	 * value read from rs.
	 */
	public void doUpdateStream(WFRComponent component, ResultSet rs) throws Exception {
		for (int i = 0, c = component.getFields().length; i < c; i++) {
			
			String field = component.getFields()[i];
			String campoDigital = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
			// Staging key: must be built exactly as in writeBytesToStream, writeFileToStream,
			// rollBackImages and checkFields, otherwise staged values are never found.
			String idForm = field + a.a("") + component.getForm().getCode();
			if (getNewData().existsBytes(idForm)) {
				Object value = getNewData().getObject(idForm);
				List values = new ArrayList();
				String nomeCampoDigital = a.a("");
				values.add(value);
				// The digital-capture column is added only when the component names one; its
				// current value comes from the result set row, not from staging.
				if (campoDigital.length() > 0) {
					nomeCampoDigital += a.a("") + campoDigital + a.a("");
					Object imValue = rs.getObject(campoDigital);
					values.add(imValue);
				}
				String sql = a.a("") + component.getForm().getTable() + a.a("") + field + a.a("") + nomeCampoDigital + a.a("");
				try {
					List keys = component.getForm().getPrimaryKeys();
					// Key values are read by column name from the current row of rs, so rs must be
					// positioned on the row being saved; a key column missing from the form's
					// SELECT raises SQLException, which is logged and turned into a primary-key
					// error by sendError.
					for (int j = 0; j < keys.size(); j++) {
						if (j != 0) {
							sql += a.a("");
						}
						sql += keys.get(j) + a.a("");
						Object valorChave = rs.getObject(keys.get(j).toString());
						values.add(valorChave);
					}
				} catch (SQLException e) {
					logger.error("", sys.getCode(), e);
					sendError(ExceptionMessage.ERROR_PRIMARY_KEY_UNDEFINED_IN_FORM_SELECT, e);
				}

				logger.info("", sys.getCode(), sql);

				PreparedStatement ps = null;
				try {
					// The statement runs on the connection named by the form's data-source
					// property and is closed in the finally block even when execution fails.
					ps = connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).getConnection().prepareStatement(sql);
					Functions.setParams(ps, values);
					connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).execStatement(ps);
				} finally {
					DBConnection.close(ps);
				}

				// After the database write succeeds, the staged value is also written into the
				// result set so the row shown matches what was stored.
				getNewData().updateResultSet(idForm, rs, field);
			}
			
			// Runs for every field, staged or not, so after this call neither original nor new
			// staging holds entries for this component's fields.
			getOriginalData().rollBack(idForm);
			getNewData().removeBytes(idForm);
		}
	}

	/**
	 * Applies the connection's metadata rewrites in a fixed order: the private modifySQL first,
	 * then the optional extra condition, then optional removal of the trailing order clause; the
	 * later steps search text that the earlier ones produced.
	 */
	public static String modifySQL(String sql, DBConnection db) {
		sql = modifySQL(sql, db.getModify4MetaData(), db.getAppend4MetaData(), db.getInsert4MeataData());
		if (db.getProperties().addCondition4MeataData.length() > 0) {
			sql = addCondition(db.getProperties().addCondition4MeataData, sql);
		}
		if (db.getProperties().removeOrderBy4MeataData) {
			sql = removeOrderBy(sql);
		}
		return sql;
	}

	/**
	 * Calls the procedure with one marker per entry of the separated fields string, binds each
	 * entry as a string or as NULL when it equals CANCELPOST, then refreshes the form's cached row
	 * and returns refreshRow's result.
	 */
	public boolean exeStroredProcedure(WFRForm form, String procedureName, String fields, HttpServletRequest request) throws Exception {
		String rsId = String.valueOf(form.getCode());
		CallableStatement st = null;
		String markers = "";
		List params = Functions.stringToList(fields, a.a(""));

		// A separator goes before every marker except the first, so three parameters give three
		// markers and two separators.
		for (int i = 0, c = params.size(); i < c; i++) {
			if (markers.length() > 0) {
				markers += a.a("");
			}
			markers += a.a("");
		}

		DBConnection dbForm = form.getConnection(db);

		try {
			st = dbForm.getConnection().prepareCall(a.a("") + procedureName + a.a("") + markers + a.a(""));

			for (int i = 0, c = params.size(); i < c; i++) {
				String param = (String) params.get(i);
				if (param.compareTo(CANCELPOST) == 0) {
					st.setNull(i + 1, Types.NULL);
				} else {
					st.setString(i + 1, param);
				}
			}

			dbForm.execStatement(st);
		} finally {
			DBConnection.close(st);
		}

		// The form's registered result set is expected to be a CachedResultSet; refreshRow reloads
		// the current row using the form's primary keys and SQL.
		CachedResultSet prs = (CachedResultSet) getFormResultSet(rsId);
		List keys = form.getPrimaryKeys();
		return prs.refreshRow(keys, this, form.getSQL(), request);
	}

	/**
	 * @param user
	 *            The user to set.
	 */
	public void setUser(WFRAccessUser user) {
		// The user is also handed to the connection, so connection-level work sees the same user
		// that parseSystemParams substitutes.
		this.user = user;
		connection().setAccessUser(user);
	}

	/**
	 * Looks up by field name joined to the form code, the same key setCachedValue writes; returns
	 * null when nothing is stored.
	 */
	public String getCachedValue(WFRForm form, String field) {
		String key = field + a.a("") + form.getCode();
		return (String) this.cache.get(key);
	}

	/**
	 * seta no banco de dados uma triger do tipo before
	 * 
	 * @param form
	 *            uma instancia do formulario corrente
	 * @param formData
	 *            dados atuais do formulario
	 * @param procedureName
	 *            o nome da procedure a ser executado
	 * @param getAsNewRS
	 *            incluir como novo campo no resultset
	 */
	public boolean execTriggerBefore(WFRForm form, WFRFormData formData, String procedureName, boolean getAsNewRS) throws Exception {
		// Does nothing and returns true when the procedure is not in the connection's metadata;
		// otherwise binds each IN field from formData in metadata order and either executes the
		// call or, with getAsNewRS, reads its first result row back into formData.
		CallableStatement st = null;
		boolean proceed = true;
		try {
			DBConnection dbForm = form.getConnection(connection());

			// Decided from a suffix of the procedure name and passed on to changeValue for fields
			// formData already holds.
			boolean updateFields = procedureName.endsWith("");
			StringBuffer inLog = new StringBuffer();
			if (dbForm.getMetaData().procedureExists(procedureName)) {
				List inFields = dbForm.getMetaData().procedureINFields(procedureName);
				String markers = "";
				for (int i = 0, c = inFields.size(); i < c; i++) {
					if (markers.length() > 0) {
						markers += a.a("");
					}
					markers += a.a("");
				}

				st = dbForm.getConnection().prepareCall(a.a("") + procedureName + a.a("") + markers + a.a(""));
				inLog.append(a.a("") + procedureName + a.a("") + markers + a.a(""));
				for (int i = 0, c = inFields.size(); i < c; i++) {
					String field = (String) inFields.get(i);
					Object value = formData.getValue(new String[] {field});
					Functions.setParam(st, i + 1, value);
					if (value != null) {
						inLog.append(a.a("") + field + a.a("") + (i + 1) + a.a("") + value.toString() + "\n");
					} else {
						inLog.append(a.a("") + field + a.a("") + (i + 1) + a.a(""));
					}
				}
				logger.info("", sys.getCode(), a.a("") + procedureName, inLog.toString());
				if (getAsNewRS) {
					inLog = new StringBuffer();
					ResultSet updatefieldRs = dbForm.execQueryStatement(st);
					boolean update = true;
					// Only the first returned row is read; a null or empty result leaves formData
					// unchanged and proceed stays true.
					if (updatefieldRs != null && updatefieldRs.next() ) {
						for (int i = 1, c = updatefieldRs.getMetaData().getColumnCount(); i <= c; i++) {
							String fieldName = updatefieldRs.getMetaData().getColumnName(i);
							// Once this column name is met, update stays false for it and every
							// later column, so only columns listed before it are copied into
							// formData.
							if (fieldName.equalsIgnoreCase(a.a(""))) {
								update = false;
							}

							// A column with this name makes the method return false, which callers
							// can use to stop the action.
							if (fieldName.equalsIgnoreCase("")) {
								proceed = false;
							}

							if (update) {
								// A column formData does not hold yet is added only when the form
								// has a component bound to it; the check that follows then throws
								// if it is still missing, naming the field, procedure, form
								// description and code.
								if ( ! formData.contains(fieldName) ) {
									List comps = form.getComponentsByField2(fieldName);
									if (comps.size() > 0) {
										WFRComponent comp = (WFRComponent) comps.get(0);
										formData.add(fieldName, updatefieldRs.getObject(fieldName), comp, false);
									}
								} else {
									formData.changeValue(fieldName, updatefieldRs.getObject(fieldName), updateFields);
								}
								if (!formData.contains(fieldName)) {
									throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_OUT_FIELD_DOESNT_EXIST, fieldName, procedureName, form.getDescription(), Integer.valueOf(form.getCode()));
								}
								
								if (updatefieldRs.getObject(fieldName) != null) {
									inLog.append(a.a("") + fieldName + a.a("") + updatefieldRs.getObject(fieldName).toString() + "\n");
								} else {
									inLog.append(a.a("") + fieldName + a.a(""));
								}
							}
						}
					}

					// The result set is closed here, but the callable statement is closed in the
					// outer finally on every path.
					DBConnection.close(updatefieldRs);

					if (inLog.length() > 0) {
						logger.info("", sys.getCode(), a.a(""), inLog.toString());
					}
				} else {
					dbForm.execStatement(st);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DBConnection.close(st);
		}
		return proceed;
	}

	/**
	 * @return Returns the user.
	 */
	public WFRAccessUser getUser() {
		return user;
	}

	/**
	 * Returns the stored master-detail link, or Criteria.BLANK_CRITERIA when the form has no
	 * registered result set.
	 */
	public Criteria getFormLink(String name) {
		if (formResultSets.containsKey(name)) {
			return formResultSets.get(name).getLink();
		}
		
		return Criteria.BLANK_CRITERIA;
	}

	/**
	 * Requires the procedure to exist, then binds values taken from the form's current row for
	 * each listed field, after masking and conversion to update form; empty or null values are
	 * bound as NULL. With refreshSQL, refreshRow is tried first and refreshData re-queries when it
	 * returns false.
	 */
	public void exeStoredProcedureParams(WFRForm form, String procedureName, String fields, boolean refreshSQL, HttpServletRequest request) throws Exception {
		CachedResultSet rs = (CachedResultSet) getFormResultSet(String.valueOf(form.getCode()));
		DBConnection dbForm = form.getConnection(db);
		if (!dbForm.getMetaData().procedureExists(procedureName)) {
			throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
		}
		List params = Functions.stringToList(fields, a.a(""));
		String markers = "";

		for (int i = 0, c = params.size(); i < c; i++) {
			if (markers.length() > 0) {
				markers += a.a("");
			}
			markers += a.a("");
		}

		// The wrapper is added only when at least one parameter exists, so a procedure without
		// parameters is called with the bare name.
		if (markers.length() > 0) {
			markers = a.a("") + markers + a.a("");
		}

		CallableStatement st = null;

		try {
			st = dbForm.getConnection().prepareCall(a.a("") + procedureName + "" + markers + a.a(""));
			logger.info("", sys.getCode(), a.a("") + procedureName + "" + markers + a.a(""));
			
			for (int i = 0, c = params.size(); i < c; i++) {
				String field = (String) params.get(i);
				List comps = form.getComponentsByField2(field);
				// A field name with no bound component aborts the call with
				// ERROR_PROCEDURE_EXECUTION_FAILED before anything runs.
				if (comps.size() <= 0) {
					throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
				}
					
				
				WFRComponent component = (WFRComponent) comps.get(0);
				// A component with several data fields fills consecutive positions by advancing i.
				// Example with fields A, B, C where A's component has two data fields: position 1
				// gets A's first value, i becomes 1 and position 2 gets A's second value, then the
				// outer loop moves to C at position 3, so B's name is never looked up.
				for (int j = 0; j < component.getDataFields().length && i < params.size(); j++) {
					String value = component.getDataFields()[j].getDataType().getMaskedValue(rs.getString(component.getFields()[j]));
					value = component.getDataFields()[j].getDataType().getUpdateValue(value, true, false);

					if (j > 0) {
						i++;
					}

					if ((value != null) && ( ! value.equals("")) ) {
						st.setString(i + 1, value);
					} else {
						st.setNull(i + 1, Types.NULL);
					}
					
					logger.info("", sys.getCode(), (i + 1) + a.a("") + value);
				}
			}
			
			dbForm.execStatement(st);
		} finally {
			DBConnection.close(st);
		}

		if (refreshSQL) {
			if (!rs.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request)) {
				refreshData(form.getCodeStr(), rs);
			}
		}
	}

	/**
	 * Compares names case-insensitively; any failure reading metadata yields false rather than an
	 * exception.
	 */
	public static boolean hasColumn(String columnName, ResultSet rs) {
		boolean result = false;

		try {
			ResultSetMetaData metaData = rs.getMetaData();

			for (int i = 1, c = metaData.getColumnCount(); i <= c; i++) {
				if (metaData.getColumnName(i).equalsIgnoreCase(columnName)) {
					result = true;

					break;
				}
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Stable partition: visible components keep their relative order and come first, hidden ones
	 * follow. checkFields skips a field already in formData, so when two components share a field
	 * the visible one's value wins.
	 */
	private List<WFRComponent> sortVisibleComponents(List<WFRComponent> components) {
		List<WFRComponent> hiddenComponents = new ArrayList<WFRComponent>();
		List<WFRComponent> activeComponents = new ArrayList<WFRComponent>();
		for (WFRComponent component:components) {
			if (component.isVisible()) {
				activeComponents.add(component);
			} else {
				hiddenComponents.add(component);
			}
		}		
		List<WFRComponent> mainComponents = new ArrayList<WFRComponent>(components.size());
		mainComponents.addAll(activeComponents);
		mainComponents.addAll(hiddenComponents);
		return mainComponents;
	}

	/**
	 * criteria must be non-null because its join type is read; the new result set replaces any
	 * registered one for the form, the old one being closed by createResultSetProperties, and
	 * criteria is stored as the form's filter.
	 */
	public ResultSet getFormResultSet(WFRForm form, Criteria criteria, HttpServletRequest request) throws Exception {
		String sql = parseSystemParams(form.getSQL());
		ResultSet srs = search(null, new PreparedSQL(sql, this, request), criteria, criteria.getJoinType(), false, form.getConnection(db));
		createFormResultSetProperties(form.getCodeStr(), srs).setFilter(criteria);
		return srs;
	}

	public void beginWork(HttpServletRequest request) {
		db.beginWork(request);
	}

	/**
	 * Every search overload fills in defaults (no link, type 0, main connection or the given one)
	 * and ends in the nine-argument search.
	 */
	public ResultSet search(ResultSet rs, Object query, Criteria criteria, String joinType, boolean fetchValue) throws Exception {
		return search(rs, query, criteria, joinType, fetchValue, null, 0, db);
	}

	/**
	 * Gets all column names of the given ResultSet
	 * 
	 * @param rs
	 *            The ResultSet to use
	 * @param lower
	 *            Indicate if to make it Upper Case or not
	 */
	public static List<String> getAllFields(ResultSet rs, boolean lower) throws Exception {
		List<String> allFields = new ArrayListCI<String>();
		ResultSetMetaData meta = rs.getMetaData();

		for (int i = 1, c = meta.getColumnCount(); i <= c; i++) {
			if (lower) {
				allFields.add(meta.getColumnName(i).toUpperCase());
			} else {
				allFields.add(meta.getColumnName(i));
			}
		}

		return allFields;
	}

	/**
	 * Releases the form only when the session is null, the whole object is closing, or the session
	 * lacks the form's marker attribute. It then closes the form's result set, every own
	 * component's object result set and cache entry, and recursively closes sub-forms of detail
	 * panels and grids.
	 */
	public void closeFormResultSet(WFRForm form,HttpSession session) throws Exception {
		String key = form.getCodeStr();
		
		if (isClosing || (session == null) || (session.getAttribute(form.getGuid() + a.a("")) == null)) {
			ResultSetProperties props = null;
			if ((props = formResultSets.get(key)) != null) {
				props.close();
				formResultSets.remove(key);
				propertiesByResultSet.remove(props.getResultSet());				
			}
			
			for ( int i = 0; i < form.getOwnComponents().size(); i++) {
				WFRComponent component = form.getOwnComponents().get(i);
				if ((props = objectResultSets.get(component.getCodeStr())) != null) {
					props.close();
					objectResultSets.remove(component.getCodeStr());
					propertiesByResultSet.remove(props.getResultSet());				
				}
				this.cache.remove(component.getCodeStr());

				String formCode;
				if (((formCode = component.getProperty(ComponentProperty.CODIGO_FORM)).length() > 0) && ( ! formCode.equals(CANCELPOST) ) && ((component.getType() == HTMLElement.DETAILPANEL) || (component.getType() == HTMLElement.GRID))) {
					WFRForm subForm = sys.getForm(formCode, connection());
					try {
						if (session != null) {
							// The sub-form's marker attribute is removed before recursing, so the
							// recursive call passes the guard above and really closes the
							// sub-form; failures here are only logged.
							session.removeAttribute(subForm.getGuid() + a.a(""));
						}
					} catch (Exception e) {
						logger.error("", "", e);
					}
					
					try {
						if (session != null) {
							session.removeAttribute(subForm.getGuid() + a.a("") + component.getName());
						}
					} catch (Exception e) {
						logger.error("", "", e);
					}

					closeFormResultSet(component.getProperty(ComponentProperty.CODIGO_FORM),session);
				}
			}
		}
	}

	/**
	 * Master-detail searches always join with AND and pass the criteria as filter, not as link.
	 */
	public ResultSet doMasterDetail(ResultSet rs, Object query, Criteria criteria, boolean fetchValue) throws Exception {
		return search(rs, query, criteria, "AND", fetchValue, null, 0, db);
	}

	/**
	 * Modifies the SQL statement
	 * 
	 * @param sql
	 *            The sentence
	 */
	private static String modifySQL(String sql, String appendOrder, String append, String insert) {
		sql = sql.trim();

		List lines = Functions.clearStringToList(sql, "\n");
		int disp = 6;

		if (appendOrder.length() > 0) {
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.get(i)).toUpperCase().trim();

				if (line.startsWith("") && ( ! line.endsWith(a.a("")) ) && (line.indexOf(a.a("")) == -1)) {
					disp = line.length();

					break;
				}
			}

			int start = sql.toUpperCase().indexOf("");
			sql = sql.substring(start + disp);
			sql = a.a("") + appendOrder + sql;
		}

		sql = insert + a.a("") + sql + a.a("") + append;

		return sql.trim();
	}

	/**
	 * Same as the five-argument form, plus a link criteria joined with AND.
	 */
	public ResultSet search(ResultSet rs, Object query, Criteria criteria, String joinType, boolean fetchValue, Criteria link) throws Exception {
		return search(rs, query, criteria, joinType, fetchValue, link, 0, db);
	}

	/**
	 * Checks if the action is valid
	 * 
	 * @param validate
	 *            Boolean to validate
	 * @param condition
	 *            Boolean value to validate
	 */
	public void checkActionPermission(boolean validate, boolean condition) throws WFRException {
		if (validate && ( ! condition )) {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACTION_PERMISSION);
		}
	}

	/**
	 * Builds formData from every column of the current row that has a bound component, using the
	 * first matching component; columns without a component are ignored.
	 */
	private WFRFormData checkRsFields(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out) throws Exception {
		WFRFormData formData;
		formData = new WFRFormData(rs, request, form, this, out);
		
		
		for (int i = 1, c = rs.getMetaData().getColumnCount(); i <= c; i++) {
			List comps = form.getComponentsByField2(rs.getMetaData().getColumnName(i));			
			if (comps.size() > 0) {
				WFRComponent component = (WFRComponent) comps.get(0);
				Object value = rs.getObject(rs.getMetaData().getColumnName(i));
				formData.add(rs.getMetaData().getColumnName(i), value, component);
			}
		}
		
		return formData;
	}

	public static String getTable(ResultSet rs, String columnName) throws Exception {
		return rs.getMetaData().getTableName(rs.findColumn(columnName));
	}

	public ResultSet search(ResultSet rs, Object query, Criteria criteria, String joinType, boolean fetchValue, Criteria link, int resultSetType, DBConnection db) throws Exception {
		return search(rs, query, criteria, joinType, fetchValue, link, resultSetType, db, null);
	}

	/**
	 * A result set in insert mode counts as having data without asking the connection.
	 */
	public boolean hasData(ResultSet rs) {
		if (isInInsert(rs)) {
			return true;
		}

		return connection().hasData(rs);
	}

	public Criteria parseMasterDetail(ResultSet rs, String sql) throws Exception {
		return new Criteria(sql, rs);
	}

	public DBConnection connection() {
		return db;
	}

	/**
	 * Keeps columns whose metadata table name equals the main table of the SQL, ignoring case;
	 * columns of joined tables are left out.
	 */
	public static List<String> getEditablesFields(String sql, ResultSet rs) throws Exception {
		List<String> res = new ArrayList<String>();
		String mainTable = getMainTable(sql);
		ResultSetMetaData meta = rs.getMetaData();

		for (int i = 1, c = meta.getColumnCount(); i <= c; i++) {
			String column = meta.getColumnName(i);

			if (meta.getTableName(i).compareToIgnoreCase(mainTable) == 0) {
				res.add(column);
			}
		}

		return res;
	}

	/**
	 * When the SQL contains the marker literal, the condition is spliced in by three replaceAll
	 * calls; because it sits in a replacement string, a dollar sign or backslash in it is read as
	 * a group reference or escape. Otherwise the text is split at the first pattern match on an
	 * upper-cased copy and the condition is inserted before that tail, with a literal tail used
	 * when nothing matches.
	 */
	public static String addCondition(String condition, String sql) {
		if (sql.indexOf(a.a("")) >= 0) {
			sql = sql.replaceAll(a.a(""), a.a("") + condition + a.a(""));
			sql = sql.replaceAll(a.a(""), a.a("") + condition + a.a(""));
			sql = sql.replaceAll(a.a(""), a.a(""));
		} else {
			String endSql = "";

			Matcher m = Pattern.compile(a.a("")).matcher(sql.toUpperCase());

			if (m.find()) {
				endSql = sql.substring(m.start());
				sql = sql.substring(0, m.start());
			}

			if (endSql.length() == 0) {
				endSql = a.a("");
			}

			sql += a.a("") + a.a("") + condition + a.a("") + a.a("") + endSql;
		}

		return sql;
	}

	/**
	 * Only BIT and BOOLEAN column types count as boolean.
	 */
	public static boolean isBoolean(ResultSet rs, String fieldName) throws Exception {
		int type = rs.getMetaData().getColumnType(rs.findColumn(fieldName));

		return (type == Types.BIT) || (type == Types.BOOLEAN);
	}

	/**
	 * Resolves the form by code on the main connection before closing it; recursion from the
	 * form-based overload comes back through here.
	 */
	public void closeFormResultSet(String name,HttpSession session) throws Exception {
		closeFormResultSet(sys.getForm(name, db),session);
	}

	/**
	 * Every constructor follows the same order: store the system, read the case-sensitivity
	 * setting, create the connection, create the cache, then let the connection build its
	 * subconnections, which needs the system and so comes last.
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataBase, String user, String dataDefaults) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		dataConnection = dataDefaults;
		db = sys.getNewDBConnection(dataBase, user, dataDefaults, this);
		cache = new HashMap();
		db.createSubconnections(sys);
	}

	/**
	 * The only constructor that does not set htmlInterface.
	 */
	public WFRData(WFRSystem sys) throws Exception {
		this.sys = sys;
		databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection();
		cache = new HashMap();
		db.createSubconnections(sys);
	}

	public ResultSet search(ResultSet rs, Object query, Criteria criteria, String joinType, boolean fetchValue, DBConnection dbToUse, HttpServletRequest request) throws Exception {
		return search(rs, query, criteria, joinType, fetchValue, null, 0, dbToUse, request);
	}

	/**
	 * Same splicing as addCondition, but a filter of one character or less leaves the SQL
	 * unchanged.
	 */
	public String addSQLCondition(String sql, String filter) {
		if (filter.length() > 1) {
			if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a(""));
			} else {
				String endSql = "";
				
				Matcher m = Pattern.compile(a.a("")).matcher(sql.toUpperCase());

				if (m.find()) {
					endSql = sql.substring(m.start());
					sql = sql.substring(0, m.start());
				}

				if (endSql.length() == 0) {
					endSql = a.a("");
				}

				sql += a.a("") + a.a("") + filter + a.a("") + a.a("") + endSql;
			}
		}

		return sql;
	}

	/**
	 * System parameters are substituted before PreparedSQL reads parameter values from rs, and the
	 * query always runs on the main connection.
	 */
	public ResultSet parseParamsRs(String sql, ResultSet rs, HttpServletRequest request) throws Exception {
		PreparedSQL preparedToExec = new PreparedSQL(parseSystemParams(sql), this, rs, request);
		return connection().getResultSet(preparedToExec);
	}

	private ResultSetProperties createFormResultSetProperties(String name, ResultSet rs) {
		return createResultSetProperties(formResultSets, name, rs);
	}

	public WFRFormData doInclude(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean devMode) throws Exception {
		return doInclude(form, rs, request, out, devMode, false);
	}

	/**
	 * Lists only items that are changed and not auto-increment, in item order. Example: A changed,
	 * B auto-increment, C unchanged, D changed gives columns A and D. With no such item, the
	 * connection's empty-insert text is used if it supports one; otherwise
	 * ERROR_AT_LEAST_ONE_FIELD_WITH_DATA is thrown.
	 */
	public String getInsertSQL(WFRForm form, WFRResultSet rs, WFRFormData formData) throws Exception {

		StringBuilder sql = new StringBuilder();
		StringBuilder val = new StringBuilder();
		DBConnection formConnection = form.getConnection(db);

		List items = formData.getItems();
		sql.append(a.a("") + form.getTable());
		val.append(a.a(""));
		boolean hasEmpty = true;
		
		for (int i = 0; i < items.size(); i++) {
			WFRFormData.FormFieldItem item = (WFRFormData.FormFieldItem) items.get(i);
			if ( ! item.autoinc ) {
				if (item.changed) {
					if (!hasEmpty) {
						val.append(a.a(""));
						sql.append(a.a(""));
					} else {
						val.append(a.a(""));
						sql.append(a.a(""));
					}
					sql.append(item.field);
					val.append(a.a(""));
					hasEmpty = false;
				}
			}
		}

		if (!hasEmpty) {
			sql.append(a.a(""));
			val.append(a.a(""));
			sql.append(a.a("")).append(val);
		} else {
			if (formConnection.getMetaData().suportEmptyINSERT().length() > 0) {
				sql.append(formConnection.getMetaData().suportEmptyINSERT());
			} else {
				throw new WFRException(ExceptionMessage.ERROR_AT_LEAST_ONE_FIELD_WITH_DATA);
			}
		}

		return sql.toString();
	}

	/**
	 * CLOB counts as binary here alongside the byte types.
	 */
	public static boolean isBinary(ResultSet dRs, String columnName) throws Exception {
		int metaDataType = dRs.getMetaData().getColumnType(dRs.findColumn(columnName));

		return (metaDataType == Types.LONGVARBINARY) || (metaDataType == Types.BINARY) || (metaDataType == Types.BLOB) || (metaDataType == Types.CLOB) || (metaDataType == Types.VARBINARY);
	}

	private WFRAccessPermission getFormPermission(WFRForm form) throws Exception {
		return sys.getAccess().getFormPermission(getUser(), form.getCodeStr());
	}

	/**
	 * Collects the names that follow a colon outside single-quoted text; each quote flips the
	 * ignore state, and a name ends at the first character found in the terminator literal. The
	 * literal appended to sql first and the final length check make sure a name at the very end is
	 * still collected.
	 */
	public static List<String> getParams(String sql) {
		sql += a.a("");

		String otherParams = a.a("");
		List params = new ArrayList();
		boolean ignore = false;
		boolean canGet = false;
		String param = "";

		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);

			if (canGet) {
				if (otherParams.indexOf(c) >= 0) {
					canGet = false;
					params.add(param);
					param = "";
				} else {
					param += c;
				}
			}

			if (c == '\'') {
				ignore = !ignore;
			}

			if ((!ignore) && (c == ':')) {
				param = "";
				canGet = true;
			}
		}

		if (param.length() > 0) {
			params.add(param);
		}

		return params;
	}

	public String getDataConnection() {
		return dataConnection;
	}

	/**
	 * Returns null rather than throwing when no result set is registered under the name.
	 */
	public ResultSet getObjectResultSet(String name) throws Exception {
		if (objectResultSets.containsKey(name)) {
			return objectResultSets.get(name).getResultSet();
		}

		return null;
	}

	/**
	 * Runs only when the form names a version field and the row holds a non-null value for it. The
	 * query binds the version value at position 1 and each primary key after it; with keys ID and
	 * SEQ that is version 1, ID 2, SEQ 3. When no row comes back, ERROR_CHECK_COMPETITION_FAILED
	 * is thrown.
	 */
	private void checkCompetition(WFRForm form, DBConnection db, WFRFormData formData) throws Exception {
		if (form.getProperty(ComponentProperty.CAMPO_VERSAO).length() > 0) {
			if (formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)) != null) {
				List keys = form.getPrimaryKeys();
				StringBuilder sql = new StringBuilder();
				sql.append(a.a("") + keys.get(0) + a.a("") + form.getTable() + a.a("") + form.getProperty(ComponentProperty.CAMPO_VERSAO) + a.a(""));

				Iterator i = keys.iterator();

				while (i.hasNext()) {
					WFRMetaData meta = (WFRMetaData) i.next();					
					sql.append(a.a("") + meta.getField() + a.a(""));
				}

				PreparedStatement prs = db.getPreparedStatement(sql.toString());
				ResultSet rs2 = null;
				try {
				prs.setObject(1, formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)));

				for (int j = 1; j <= keys.size(); j++) {
					prs.setObject(j + 1, formData.getResultSet().getObject(((WFRMetaData) keys.get(j - 1)).getField()));
				}

				rs2 = prs.executeQuery();

				if (!rs2.next()) {
					throw new WFRException(ExceptionMessage.ERROR_CHECK_COMPETITION_FAILED);
				}
				} finally {
					DBConnection.close(rs2);
					DBConnection.close(prs);
				}
			}
		}
	}

	/**
	 * True when str contains any list entry as a substring; a null str gives false.
	 */
	private boolean containsString(List<String> things, String str) {
		if (str == null) {
			return false;
		}
		
		Iterator i = things.iterator();

		while (i.hasNext()) {
			String nStr = (String) i.next();

			if (str.contains(nStr)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Prepares the sql, parsing the system params if has any
	 * 
	 * @param sql
	 *            The SQL do parse
	 * @return The parsed SQL
	 */
	public String parseSystemParams(String sql) {
		if (user != null) {
			sql = sql.replaceAll(a.a(""), String.valueOf(user.getCode()));
			sql = sql.replaceAll(a.a(""), a.a("") + user.getLogin() + a.a(""));
			sql = sql.replaceAll(a.a(""), String.valueOf(user.isRootManager()));
		}

		sql = sql.replaceAll(a.a(""), a.a("") + sys.getRealCode() + a.a(""));

		return sql;
	}

	/**
	 * Registering the same ResultSet again returns its existing properties; a different ResultSet
	 * under the same id first closes the old properties and drops their reverse entry, so the name
	 * map and propertiesByResultSet always point to the same object.
	 */
	private ResultSetProperties createResultSetProperties(Map<String, ResultSetProperties > map,String id,ResultSet rs){
		ResultSetProperties property = null;

		if (map.containsKey(id)) {
			property = map.get(id);
			if (property.getResultSet() == rs) {
				return property;
			} else {			
				property.close();
				propertiesByResultSet.remove(property.getResultSet());
			}
		}

		property = new ResultSetProperties(this.db,rs);		
		map.put(id, property);		
		propertiesByResultSet.put(rs, property);
		return property;
	}

	/**
	 * Reverse index used by isBrowse, isInInsert, isInEdit, hasData and getResultSetProperties; an
	 * unregistered ResultSet counts as browsing and neither inserting nor editing.
	 */
	private Map<ResultSet, ResultSetProperties> propertiesByResultSet = new HashMap<ResultSet, ResultSetProperties>();

	public Criteria parseMasterDetail(ResultSet rs, String filter, HttpServletRequest request) throws Exception {
		return new Criteria(filter, rs, this, request);
	}

	public void setFile(WFREFile file) {
		this.file = file;
	}

	public static String getDataType(ResultSet rs, String columnName) throws Exception {
		return rs.getMetaData().getColumnTypeName(rs.findColumn(columnName));
	}

	/**
	 * Runs the detail query with fetchValue true, so each link value names a column of the master
	 * row whose current value is bound, and stores link on the form's entry.
	 */
	public ResultSet getFormResultSet(ResultSet rs, WFRForm form, Criteria link) throws Exception {
		ResultSet srs = doMasterDetail(rs, parseSystemParams(form.getSQL()), link, true, form.getConnection(db));
		createFormResultSetProperties(form.getCodeStr(), srs).setLink(link);
		return srs;
	}

	/**
	 * @return Returns the originalData.
	 */
	public BinaryData getOriginalData() {
		return originalData;
	}

	public ResultSetProperties getResultSetProperties(ResultSet rs) {
		return propertiesByResultSet.get(rs);
	}

	public ResultSetProperties getObjectResultSetProperties(String name) {
		return objectResultSets.get(name);
	}

	public static int getIntDataType(ResultSet rs, String columnName) throws Exception {
		return rs.getMetaData().getColumnType(rs.findColumn(columnName));
	}

	public HTMLInterface getHtmlInterface() {
		return htmlInterface;
	}

	/**
	 * Turns a String query into a PreparedSQL, bound to rs when given, then copies its values so
	 * appended filter values do not change it. Criteria items are joined with joinType and link
	 * items always with AND, values being added in filter order. Type 0 uses getResultSet2 and
	 * moves to the first row; any other type uses getResultSet unmoved.
	 */
	public ResultSet search(ResultSet rs, Object query, Criteria criteria, String joinType, boolean fetchValue, Criteria link, int resultSetType, DBConnection db, HttpServletRequest request) throws Exception {
		String sql;

		if (query instanceof String) {
			if (rs != null) {
				query = new PreparedSQL(parseSystemParams(query.toString()), this, rs, request);
			} else {
				query = new PreparedSQL(parseSystemParams(query.toString()), this, request);
			}
		}

		sql = parseSystemParams(query.toString());

		String filter = "";
		List params = null;
		
		if (query instanceof PreparedSQL) {
			PreparedSQL psql = (PreparedSQL) query;
			params = new ArrayList(psql.getValues());
		} else {
			params = new ArrayList();
		}
		
		if (( criteria != null ) && ( criteria.size() > 0) ) {
			for (Iterator i = criteria.getKeys(); i.hasNext();) {
				String key = (String) i.next();
				filter = doOperator(rs, filter, key, criteria.getItem(key), joinType, fetchValue, params, db, request);
			}
		}
		
		if (( link != null ) && ( link.size() > 0) ) {
			for (Iterator i = link.getKeys(); i.hasNext();) {
				String key = (String) i.next();
				filter = doOperator(rs, filter, key, link.getItem(key), "AND", fetchValue, params, db, request);
			}
		}

		// A filter of one character or less is treated as empty and leaves the SQL untouched.
		if (filter.length() > 1) {
			filter += a.a("");
			if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a("") + filter + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a(""));
			} else {
				String endSql = "";
				Pattern p = Pattern.compile(a.a(""));
				Matcher m = p.matcher(sql.toUpperCase());
				if (m.find()) {
					endSql = sql.substring(m.start());
					sql = sql.substring(0, m.start());
				}

				if (endSql.length() == 0) {
					endSql = a.a("");
				}

				sql += a.a("") + a.a("") + filter + a.a("") + a.a("") + endSql;
			}
		}

		// A criteria flagged as empty data gets an extra fixed condition through addSQLCondition.
		if ((criteria != null) && criteria.isEmptyData()) {
			sql = addSQLCondition(sql, a.a(""));
		}

		ResultSet srs = null;

		try {
			if (resultSetType == 0) {
				srs = db.getResultSet2(sql, params);
				srs.next();
			} else {
				srs = db.getResultSet(sql, params);
			}

		} catch (Exception e) {
			// On failure the SQL and each parameter with its index are logged before the original
			// exception is rethrown.
			StringBuffer log = new StringBuffer();
			log.append(sql);
			for ( int i = 0; i < params.size(); i++) {
				if ( params.get(i) != null) {
					log.append( i + a.a("") + params.get(i).toString());
				} else {
					log.append( i + a.a(""));
				}
			}
				
			
			logger.info("", sys.getCode(), a.a(""), log.toString());
			logger.info("", sys.getCode(), a.a(""), e);

			throw e;
		}

		return srs;
	}

	public Criteria getFormFilter(String formName) {
		if (formResultSets.containsKey(formName)) {
			return formResultSets.get(formName).getFilter();
		}

		return Criteria.BLANK_CRITERIA;
	}

	/**
	 * Reverses the staging for each main image field: a saved original is written back into rs,
	 * then both the original and new staging for that key are cleared. Fields with nothing saved
	 * are skipped.
	 */
	public void rollBackImages(WFRForm form, ResultSet rs) throws Exception {
		for (int i = 0, h = form.getMainImages().size(); i < h; i++) {
			String[] fields = form.getMainImages().get(i).getFields();

			for (int j = 0, c = fields.length; j < c; j++) {
				String field = fields[j];
				String idForm = field + a.a("") + form.getCode();

				if (getOriginalData().existsBytes(idForm)) {

					getOriginalData().updateResultSet(idForm, rs, field);
					getOriginalData().removeBytes(idForm);
					getNewData().rollBack(idForm);
				}
			}
		}
	}

	/**
	 * Returns the newData.
	 */
	public BinaryData getNewData() {
		return newData;
	}

	/**
	 * The two-argument form defaults fetchValue to true.
	 */
	public Criteria parseFilter(ResultSet rs, String filter, HttpServletRequest request) throws Exception {
		return parseFilter(rs, filter, request, true);
	}

	public ResultSet getFormResultSet(String name) throws Exception {
		return getFormResultSet(name, null);
	}

	/**
	 * The original value is captured from rs only the first time the key is staged; the new bytes
	 * are then staged and written into rs so the row shows the pending value.
	 */
	public void writeBytesToStream(String field, byte[] file, WFRForm form, ResultSet rs) throws Exception {
		String idForm = field + a.a("") + form.getCode();

		if (!getOriginalData().existsBytes(idForm)) {
			getOriginalData().setBytesFromResultSet(idForm, rs, field);
		}

		getNewData().setBytes(idForm, file, rs, field);
		getNewData().updateResultSet(idForm, rs, field);

	}

	/**
	 * Registers the result set under the name and tries to move to its first row; any exception
	 * from that move is ignored.
	 */
	public void setObjectResultSet(String name, ResultSet rs) throws Exception {
		createObjectResultSetProperties(name, rs);

		try {
			rs.next();
		} catch (Exception e) {
		}
	}

	/**
	 * Gets all fields in the specified SQL
	 * 
	 * @param sql
	 *            The SQL statement that it will search the fields
	 * @param db
	 *            The DBConnection to use
	 * @param upper
	 *            Indicate if to make it Upper Case or not
	 */
	public static List<String> getAllFields(String sql, DBConnection db, boolean upper) throws Exception {
		List<String> allFields = new ArrayListCI<String>();
		ResultSet rs = null;
		sql = a.a("") + sql;

		try {
			rs = db.getResultSet4Metadata(sql);

			ResultSetMetaData meta = rs.getMetaData();

			for (int i = 1, c = meta.getColumnCount(); i <= c; i++) {
				if (upper) {
					allFields.add(meta.getColumnName(i).toUpperCase());
				} else {
					allFields.add(meta.getColumnName(i));
				}
			}
		} finally {
			DBConnection.close(rs);
		}

		return allFields;
	}

	/**
	 * Collects submitted values for each component field not yet in formData. Auto-increment
	 * values in the row are kept as they are, and components limited to root or manager users are
	 * skipped for other users. Each value is read from a request parameter named after the
	 * component code and converted by the field's data type. Image fields take staged bytes
	 * instead and always clear their staging.
	 */
	private WFRFormData checkFields(List<WFRComponent> components, boolean excludeWriting, HttpServletRequest request, WFRForm form, WFRResultSet rs, boolean serverSide, boolean includeNonModifiable, PrintWriter out) throws Exception {
		WFRFormData formData;
		formData = new WFRFormData(rs, request, form, this, out);
		
		// acceptEmpty is true only when a specific request parameter is present and equals the
		// expected literal.
		boolean acceptEmpty = (request.getParameter(a.a("")) != null) && (request.getParameter(a.a("")).equals(""));

		for (int h = 0, i = components.size(); h < i; h++) {
			WFRComponent component = components.get(h);
			String[] fields = component.getFields();

			for (int j = 0, c = fields.length; j < c; j++) {
				String field = fields[j];
				if (!formData.contains(field)) {
					if (component.getType() != HTMLElement.IMAGE) {
						if ( rs.getObject(field) instanceof Criteria.AutoincValue ) {
							formData.add(field, rs.getObject(field), component, includeNonModifiable);
						} else if ( (!component.onlyRootManager()) || (user.isRootManager()) ) {
							if ((!component.onlyManager()) || user.isManagerOf(sys.getRealCode())) {
								String value = "";
								try {
									// For composite components the decoded parameter is split and
									// the value for this field is chosen; any exception while
									// reading leaves value as initialized.
									value = Functions.fromISOtoBASE(request.getParameter(a.a("") + component.getCode())).trim();
									if (component.isMultipleField()) {
										Map values = Functions.extractCompositeValue(value);
										value = (String) values.get(field);
									}
									if (a.a("").equalsIgnoreCase(value)) {
										value = "";
									}
								} catch (Exception e) {
								}

								if (acceptEmpty && (value.length() == 0)) {
									value = a.a("");
								}

								// With serverSide, a required component left blank stops
								// processing through sendError with ERROR_REQUIRED_FIELD.
								if (serverSide && component.isRequired() && (value.length() == 0)) {
									sendError(ExceptionMessage.ERROR_REQUIRED_FIELD, null, field);
								}

								if (!value.equals(a.a(""))) {
									// Encrypted components hash the value with MD5; for one
									// particular field name a column of the current row is
									// prefixed before hashing.
									if (component.isCrypt()) {
										if (field.equalsIgnoreCase(a.a("")))
										{
											value = rs.getString(a.a("")) + value;
										}

										value = Functions.MD5AsString(value);
									}
									
									Object newValue = null;
									// One literal means keep the row's current value; anything
									// else is converted to an object by the field's data type.
									if ( value.equals(a.a("")) ) {
										newValue= rs.getObject(field);
									} else {
										newValue = component.getDataField(field).getDataType().getUpdateObjectValue(value);
									}
									
									// With excludeWriting every value reaching here is added;
									// otherwise only non-empty values are added.
									if (excludeWriting)							
										formData.add(field, newValue, component, includeNonModifiable);
									else if (value.length() > 0) 
										formData.add(field, newValue, component, includeNonModifiable);
									
									
								
								}
							}
						}
					} else {
						String campoDigital = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
						String idForm = field + a.a("") + component.getForm().getCode();

						if (getNewData().existsBytes(idForm)) {
							Object value = getNewData().getObject(idForm);
							formData.add(field, value, component, includeNonModifiable);
							if (campoDigital.length() > 0) {
								Object imValue = rs.getObject(campoDigital);
								formData.add(campoDigital, imValue, component, includeNonModifiable);
							}
						}

						getOriginalData().rollBack(idForm);
						getNewData().removeBytes(idForm);
					}
				}
			}
		}

		return formData;
	}

	/**
	 * Always throws: a message recognized as a user error by Functions.isPipeUserErrorMessage
	 * rethrows e unchanged, and every other case throws a WFRException built from msg and params.
	 */
	public void sendError(ExceptionMessage msg, Exception e, Object... params) throws Exception {
		if (Functions.isPipeUserErrorMessage(Functions.getExceptionMessage(e, sys.getResources()))) {
			throw e;
		} 
		throw new WFRException(msg, params);
	}

	/**
	 * Cuts the SQL at the first pattern match found on an upper-cased copy; text without a match
	 * is returned unchanged.
	 */
	public static String removeOrderBy(String sql) {
		Pattern p = Pattern.compile(a.a(""));
		Matcher m = p.matcher(sql.toUpperCase());
		if (m.find()) {
			sql = sql.substring(0, m.start());
		} 
		return sql;
	}

	public void endWork(HttpServletRequest request) {
		db.endWork(request);
	}

	public boolean isBrowse(ResultSet rs) {
		if (propertiesByResultSet.containsKey(rs)) {
			return propertiesByResultSet.get(rs).getMode() == BROWSE_MODE;
		}

		return true;
	}

	public ResultSet doMasterDetail(ResultSet rs, Object query, Criteria criteria, HttpServletRequest request, boolean fetchValue) throws Exception {
		return search(rs, query, criteria, "AND", fetchValue, null, 0, db, request);
	}

	/**
	 * A non-empty order is spliced in at one of two marker literals or appended; an empty order
	 * removes both markers and truncates at the pattern match. The query runs on the main
	 * connection and moves to the first row. On failure the SQL and exception are logged and null
	 * is returned.
	 */
	public ResultSet order2(String sql, String order2) throws Exception {
		String orderBy = order2;

		if (order2.trim().length() > 0) {
			if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + orderBy + a.a(""));
			} else if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + orderBy + a.a(""));
			} else {
				sql = sql + a.a("") + order2 + a.a("");
			}
		} else {
			sql = sql.replaceAll(a.a(""), "");
			sql = sql.replaceAll(a.a(""), "");
			Pattern pIn = Pattern.compile(a.a(""));
			Matcher m = pIn.matcher(sql.toUpperCase());

			if (m.find()) {
				sql = sql.substring(0, m.start()) + a.a("");
			}
		}

		ResultSet rs = null;

		try {
			rs = db.getResultSet2(sql);
			rs.next();
		} catch (Exception e) {
			logger.info("", sys.getCode(), a.a("") + sql);
			logger.error("", "", e);
		}

		return rs;
	}

	public ResultSetProperties getFormResultSetProperties(String name) {
		return formResultSets.get(name);
	}

	public ResultSet getFormResultSet(WFRForm form, Criteria filter) throws Exception {
		return getFormResultSet(form, filter, null);
	}

	/**
	 * Lists each changed, non-auto-increment item, then one condition per primary key. A key uses
	 * the row's old value when it has one, so a key changed in this edit still matches the stored
	 * row. Each key value is added to formData under the key name plus a suffix, so
	 * formData.setParams binds it after the changed fields. With nothing changed, CANCELPOST is
	 * returned and doUpdate checks the length before executing.
	 */
	private String getUpdateSQL(WFRForm form, WFRResultSet rs, WFRFormData formData) throws Exception {
		String sql = a.a("") + form.getTable() + a.a("");
		List items = formData.getItems();
		boolean hasEmpty = true;
		
		for (int i = 0; i < items.size(); i++) {
			WFRFormData.FormFieldItem item = (WFRFormData.FormFieldItem) items.get(i);
			if ( ! item.autoinc ) {
				if ( item.changed ) {
					if (!hasEmpty) {
						sql += a.a("");
					}
					sql += item.field + a.a("");
					hasEmpty = false;
				}
			}
		}
		
		sql += a.a("");

		try {
			List keys = form.getPrimaryKeys();

			for (int j = 0; j < keys.size(); j++) {
				if (j != 0) {
					sql += a.a("");
				}
				
				Object value = null;
				if ( rs.hasOldValue(((WFRMetaData) keys.get(j)).toString()) ) {
					value = rs.getOldObject( ((WFRMetaData)keys.get(j)).toString() );
				} else {
					value = rs.getObject( ((WFRMetaData)keys.get(j)).toString() );
				}
				sql += keys.get(j) + a.a("");
				if ( value == null) {					
					// A null key value is stored as a literal because formData.add receives a
					// value in every case.
					formData.add(((WFRMetaData) keys.get(j)).toString() + a.a(""), "", null, false);
				} else {
					formData.add(((WFRMetaData) keys.get(j)).toString() + a.a(""), value, null, false);
				}
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			// A failure while reading key values is logged, then sendError throws, so the method
			// does not continue with incomplete conditions.
			sendError(ExceptionMessage.ERROR_RECORD_UPDATE_FAILED, e, e.getMessage());
			
		}

		if ( hasEmpty ) {
			return CANCELPOST;
		}
		
		return sql;
	}
	
	public PreparedSQL parseParams(String sql, ResultSet rs, HttpServletRequest request) throws Exception {
		return new PreparedSQL( parseSystemParams(sql), this, rs, request) ;
	}

	public WFRSystem getSystem() {
		return sys;
	}

	/**
	 * Binds the single value at position 1 and runs the call on the main connection.
	 */
	public void exeStoredProcedure(String procedureName, String value) throws Exception {
		CallableStatement st = db.getConnection().prepareCall(a.a("") + procedureName + a.a(""));
		st.setString(1, value);
		connection().execStatement(st);
		st.close();
	}

	/**
	 * Sets isClosing so each form closes without the session guard. Keys are copied to arrays
	 * before each loop because closing removes map entries. Form entries go first, then object
	 * entries, then whatever remains in the reverse index is closed and sync-closed, and the
	 * connection is closed last.
	 */
	public void close(HttpSession session) throws Exception {
		isClosing = true;
		Object[] keys = formResultSets.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			closeFormResultSet(key,session);
		}

		keys = objectResultSets.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			ResultSetProperties props= objectResultSets.get(key);
			props.close();
			objectResultSets.remove(key);
		}

		keys = propertiesByResultSet.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			ResultSet key = (ResultSet) keys[i];
			ResultSetProperties props= propertiesByResultSet.get(key);
			props.close();
			db.syncClose(key);
			propertiesByResultSet.remove(key);
		}
		
		db.closeConnection();
	}

	/**
	 * Requires include permission plus the form's include flag, collects values with visible
	 * components first, and runs the trigger. For a live result set the rule may cancel; otherwise
	 * the insert runs and a returned auto-increment value goes into formData and rs. For a cached
	 * result set the statement is stored instead, rewriting a pending insert when fromStaticRs,
	 * and the refresh mode becomes REFRESH_CACHED.
	 */
	public WFRFormData doInclude(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean devMode, boolean fromStaticRs) throws Exception {
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), getFormPermission(form).getInclude() && form.getIMGInclude());
		DBConnection connection = rs.getConnection();

		WFRFormData formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, rs, true, !fromStaticRs, out);
		formData.setDevelopmentMode(devMode);
		// doCache decides whether the insert is executed now or only recorded in the
		// CachedResultSet.
		boolean staticRs = ((CachedResultSet) rs).doCache();
		formData.setCached(staticRs);

		boolean isUpdate = true;

		try {
			isUpdate = formData.executeTrigger(CANCELPOST);

			// formData is pushed into the result set before the statement is built, and again
			// after an auto-increment value arrives.
			formData.updateResultSet();
			String sql = "";
			if (isUpdate) {
				if (!staticRs) {
					StringBuffer log = new StringBuffer();
					Variant ruleResult = formData.executeRule(CANCELPOST);
					if ((ruleResult != null) && CANCELPOST.equals(ruleResult.toString())) {
						isUpdate = false;
					}
				
					if (isUpdate) {
						sql = getInsertSQL(form, rs, formData);
						log.append(sql);
						Object autoincValue = connection.execInsertStatement( sql, form.getTable(), formData.getAutoincField()!= null ? formData.getAutoincField().field : null, formData, log);
						if ( autoincValue != null ) {
							formData.changeValue(formData.getAutoincField().field, autoincValue);
							rs.updateObject(formData.getAutoincField().field,autoincValue);
						} 
						formData.updateResultSet();
						if ( form.redoAccess() ) {
							sys.redoAccess(connection());
						}
					}
				} else {
					sql = getInsertSQL(form, rs, formData);
					formData.setSQL(sql);
					if ( fromStaticRs ) {
						((CachedResultSet)rs).updateSQLInsert(formData);
					} else {
						((CachedResultSet)rs).cacheInsert(formData);
					}
					this.getResultSetProperties(rs).setRefreshMode(REFRESH_CACHED);
				}
			}

			// An optional procedure named by a request parameter runs after the insert, with its
			// field list decoded from another parameter and no row refresh.
			String nProcedure = request.getParameter(a.a(""));

			if ((nProcedure != null) && (nProcedure.length() > 0)) {
				exeStoredProcedureParams(form, nProcedure, Functions.fromISOtoBASE(request.getParameter(a.a(""))), false, request);
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			// checkException always throws, so formData is returned only when every step
			// succeeded.
			checkException(form, e, ExceptionMessage.LABEL_INCLUDE, connection);
		}
		return formData;
	}

	public String parseFilter(ResultSet rs, String filter) throws Exception {
		return new Criteria(filter, rs).toString();
	}

	public ResultSet search(ResultSet rs, Object query, Criteria criteria, String joinType, boolean fetchValue, Criteria link, DBConnection db) throws Exception {
		return search(rs, query, criteria, joinType, fetchValue, link, 0, db);
	}

	/**
	 * Only columnNoNulls counts; unknown nullability gives false.
	 */
	public static boolean isNoNull(ResultSet rs, String columnName) throws Exception {
		return rs.getMetaData().isNullable(rs.findColumn(columnName)) == ResultSetMetaData.columnNoNulls;
	}

	public void setFormResultSet(String name, ResultSet rs) throws Exception {
		createFormResultSetProperties(name, rs);
	}

	public Criteria parseFilter(ResultSet rs, String filter, HttpServletRequest request, boolean fetchValue) throws Exception {
		return new Criteria(filter, rs, this, request, fetchValue);
	}

	/**
	 * Concat the operator and the filter, returning in sql format
	 * 
	 * @param filter
	 *            The filter to use
	 * @param field
	 *            The field to use
	 * @param value
	 *            The value to use
	 * @param joinType
	 *            The join type (AND / OR)
	 */
	private String doOperator(ResultSet rs, String filter, String field, Criteria.CriteriaItem value, String joinType, boolean fetchValue, List params, DBConnection db, HttpServletRequest request) throws Exception {
		String sqlField = field;
		Object nValue = value.value;
		String like = "";
		String left = "";
		String right = "";
		String prefix = "";
		String sufix = "";		
		boolean upperCase = false;
		boolean isDate = false;
		boolean isNumber = false;
		boolean removeAccent = false;
		
		PreparedSQL sq = new PreparedSQL(sqlField, this, rs, request);
		
		switch (value.type) {
			case SEARCH_TYPE_EQUAL_CASE_INSENSITIVE:
				like = "";
				// The upper-case wrapper and value upper-casing apply only when the database was
				// configured as case sensitive; accent removal follows the connection metadata.
				prefix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionStart()) : "";
				sufix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionEnd()) : "";
				left = "";
				right = "";
				upperCase = this.databaseIsCaseSensitive;
				removeAccent = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
				break;

			case SEARCH_TYPE_LIKE_FULL:
				like = a.a("");
				prefix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionStart()) : "";
				sufix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionEnd()) : "";
				left = a.a("");
				right = a.a("");
				upperCase = this.databaseIsCaseSensitive;
				removeAccent = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
				break;

			case SEARCH_TYPE_LIKE_POS:
				like = a.a("");
				prefix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionStart()) : "";
				sufix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionEnd()) : "";
				left = "";
				right = a.a("");
				upperCase = this.databaseIsCaseSensitive;
				removeAccent = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
				break;

			case SEARCH_TYPE_LIKE_PRE:
				like = a.a("");
				prefix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionStart()) : "";
				sufix = (this.databaseIsCaseSensitive) ? (a.a("") + db.getMetaData().getUpperFunctionEnd()) : "";
				left = a.a("");
				right = "";
				upperCase = this.databaseIsCaseSensitive;
				removeAccent = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
				break;

			case SEARCH_TYPE_EQUAL_CASE_SENSITIVE:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				upperCase = false;
				break;

			case SEARCH_TYPE_GREATER:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				upperCase = false;
				break;

			case SEARCH_TYPE_LOWER:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				upperCase = false;
				break;

			case SEARCH_TYPE_GREATER_OR_EQUAL:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				upperCase = false;
				break;

			case SEARCH_TYPE_LOWER_OR_EQUAL:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				upperCase = false;
				break;

			case SEARCH_TYPE_EQUAL_DATE:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isDate = true;
				break;

			case SEARCH_TYPE_GREATER_DATE:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isDate = true;
				break;

			case SEARCH_TYPE_LOWER_DATE:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isDate = true;
				break;

			case SEARCH_TYPE_GREATER_OR_EQUAL_DATE:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isDate = true;
				break;

			case SEARCH_TYPE_LOWER_OR_EQUAL_DATE:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isDate = true;
				break;

			case SEARCH_TYPE_EQUAL_NUMERIC:
			case SEARCH_TYPE_EQUAL_OLD_NUMERIC:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				break;

			case SEARCH_TYPE_EQUAL_NUMERIC_NEW:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isNumber = true;
				break;

			case SEARCH_TYPE_GREATER_NUMERIC_NEW:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isNumber = true;
				break;

			case SEARCH_TYPE_LOWER_NUMERIC_NEW:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isNumber = true;
				break;

			case SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isNumber = true;
				break;

			case SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW:
				like = a.a("");
				prefix = "";
				sufix = "";
				left = "";
				right = "";
				isNumber = true;
				break;

			default:
				break;
		}

		// The first condition opens the filter with a literal; later ones are joined with
		// joinType, and search itself always passes AND for link items.
		if (filter.length() == 0) {
			filter = a.a("");
		} else {
			filter = filter + a.a("") + joinType;
		}

		sqlField = prefix + sq.toString() + sufix;
		
		filter += a.a("") + a.a("") + sqlField;
		Object nColValue = null;

		if (fetchValue) {
			if (nValue != null) {
				nColValue = rs.getObject(nValue.toString());
			} 
		} else {
			nColValue = nValue;
		}

		if (nColValue != null) {
			// A String value equal to a specific literal, compared after upper-casing, is treated
			// as null and produces the null test.
			if ((nColValue instanceof String) && (nColValue.toString().toUpperCase().equals(""))) {
				nColValue = null;
			}
		}

		if (nColValue == null) {
			filter += a.a("");
			params.addAll(sq.getValues());
		} else {
			// Only String values are parsed, so a Date or Number object falls through to the
			// general branch and is bound unchanged; an unparsable date or number string throws
			// the matching format error naming the value.
			if (isDate && (nColValue instanceof String)) {
				try {
					params.add(new Date(Functions.toDate((String) nColValue).getTime()));
				} catch (Exception e) {
					throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT, nColValue);
				}
			} else if (isNumber && (nColValue instanceof String)) {
				Object numberValue = Functions.toNumber((String) nColValue);
				
				if (numberValue == null) {
					throw new WFRException(ExceptionMessage.ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT, nColValue);
				}
				nColValue = numberValue;
				
				params.add(nColValue);
			} else {
				if (nColValue instanceof String) {
					if (upperCase)
						nColValue = nColValue.toString().toUpperCase();
					if (removeAccent)
						nColValue = Functions.translateAcentos(nColValue.toString());
				}
				params.addAll(sq.getValues());
				params.add(nColValue);
			}
			
			filter += a.a("") + like + a.a("")
					+ db.getMetaData().concatValues(left, a.a(""), right);

			// LIKE_FULL adds three more alternatives, each binding the field's values and the
			// value again. With a field that has no values of its own and search text abc on a
			// case-sensitive database, ABC is bound four times.
			if (value.type == SEARCH_TYPE_LIKE_FULL) {
				filter += a.a("") + sqlField
						+ a.a("") + like
						+ a.a("")
						+ db.getMetaData().concatValues(a.a(""), a.a(""));
				filter += a.a("") + sqlField
						+ a.a("") + like
						+ a.a("")
						+ db.getMetaData().concatValues(a.a(""), a.a(""));
				filter += a.a("") + sqlField
						+ a.a("") + like
						+ a.a("");
				params.addAll(sq.getValues());
				params.add(nColValue);
				params.addAll(sq.getValues());
				params.add(nColValue);
				params.addAll(sq.getValues());
				params.add(nColValue);
			}

		}

		return filter += a.a("");
	}

	public DBConnection connection(String name) throws Exception {
		return db.getDBConnection(name);
	}

	/**
	 * A column counts as read-only when the table the driver reports for it differs from the SQL's
	 * main table, ignoring case.
	 */
	public static boolean isReadOnly(String sql, ResultSet rs, String fieldName) throws Exception {
		String table = rs.getMetaData().getTableName(rs.findColumn(fieldName));
		String mainTable = getMainTable(sql);

		return table.compareToIgnoreCase(mainTable) != 0;
	}

	/**
	 * Storing CANCELPOST removes the key instead of storing it; keys are field name joined to form
	 * code, as in getCachedValue.
	 */
	public void setCachedValue(WFRForm form, String field, String value) {
		String key = field + a.a("") + form.getCode();

		if (value.equals(CANCELPOST)) {
			this.cache.remove(key);
		} else {
			this.cache.put(key, value);
		}
	}

	/**
	 * Requires delete permission plus the form's delete flag. Pending row edits are cancelled
	 * first, so key values and formData come from the row as loaded. Each key value is wrapped
	 * with its JDBC column type. The statement runs only when the trigger and rule allow it and
	 * the result set is not cached; for a cached result set nothing is executed here.
	 * checkCompetition runs just before execution, and commit only when requested.
	 */
	public WFRFormData doDelete(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean commit, boolean setDevelopment) throws Exception {
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), getFormPermission(form).getDelete() && form.getIMGDelete());
		DBConnection connection = rs.getConnection();

		rs.cancelRowUpdates();
		WFRFormData formData = checkRsFields(form, rs, request, out);
		formData.setDevelopmentMode(setDevelopment);
		boolean isUpdate = true;
		boolean staticRs = ((CachedResultSet) rs).isCached();
		formData.setCached(staticRs);
		
		isUpdate = formData.executeTrigger(CANCELPOST);

		StringBuilder sql = new StringBuilder(a.a("") + form.getTable() + a.a(""));

		List keys = form.getPrimaryKeys();
		List params =  new ArrayList();

		
		for (int j = 0; j < keys.size(); j++) {
			if (j != 0) {
				sql.append(a.a(""));
			}
			String keyName = ((WFRMetaData) keys.get(j)).toString();
			Object keyValue = rs.getObject(keyName);
			int type = rs.getMetaData().getColumnType(rs.findColumn(keyName));
			sql.append(keys.get(j) + a.a(""));
			Data d = new Data(keyValue, type);
			params.add(d);
		}

		PreparedStatement ps = null;

		try {
			if (isUpdate && ( ! staticRs ) ) {
				StringBuffer log = new StringBuffer();
				log.append(sql);
				Variant ruleResult = formData.executeRule(CANCELPOST);
				if ((ruleResult != null) && CANCELPOST.equals(ruleResult.toString())) {
					isUpdate = false;
				}
			
				if (isUpdate) {
					ps = connection.getConnection().prepareStatement(sql.toString());
					Functions.setParams(ps,params,log);					
					logger.info("", sys.getCode(), a.a(""), log.toString());
					checkCompetition(form, connection, formData);
					connection.execStatement(ps);
					
					if (commit) {
						connection.getConnection().commit();
					}
				}
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			checkException(form, e, ExceptionMessage.LABEL_DELETE, connection);

			return formData;
		} finally {
			DBConnection.close(ps);
		}
		
		return formData;
	}

	public boolean isInInsert(ResultSet rs) {
		if (propertiesByResultSet.containsKey(rs)) {
			return propertiesByResultSet.get(rs).getMode() == INCLUDE_MODE;
		}

		return false;
	}

	/**
	 * Does nothing when the form has no registered result set.
	 */
	public void setFormFilter(String formName, Criteria criteria) {
		if (formResultSets.containsKey(formName)) {
			formResultSets.get(formName).setFilter(criteria);
		}
	}

	/**
	 * @return Returns the file.
	 */
	public WFREFile getFile() {
		if (file == null) {
			return sys.getFile();
		}

		return file;
	}

	/**
	 * Rebuilds the result set's own SQL with the new order and re-runs it on the result set's
	 * connection with its original parameters. An empty order strips the marker literals and
	 * truncates at the pattern match; failures are logged and return null.
	 */
	public ResultSet order(CachedResultSet rs, String order2) throws Exception {
		String orderBy = order2;
		String sql = rs.getSQL();
		DBConnection db = rs.getConnection();

		if (order2.trim().length() > 0) {
			if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + orderBy + a.a(""));
			} else {
				sql = sql.replaceAll(a.a(""), "");

				Pattern p = Pattern.compile(a.a(""));
				Matcher m = p.matcher(sql.toUpperCase());

				if (m.find()) {
					sql = sql.substring(0, m.start()) + a.a("") + order2 + a.a("");
				} else {
					sql = sql + a.a("") + order2;
				}

				sql = sql + a.a("");
			}
		} else {
			sql = sql.replaceAll(a.a(""), "");
			sql = sql.replaceAll(a.a(""), "");
			Pattern p = Pattern.compile(a.a(""));
			Matcher m = p.matcher(sql.toUpperCase());

			if (m.find()) {
				sql = sql.substring(0, m.start());
			}

			sql += a.a("");
		}

		ResultSet rsOrdered = null;

		try {
			rsOrdered = db.getResultSet2(sql, rs.getParams());
			rsOrdered.next();
		} catch (Exception e) {
			logger.info("", sys.getCode(), a.a("") + sql);
			logger.error("", "", e);
		}

		return rsOrdered;
	}

	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataBase, String user) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection(dataBase, user);
		cache = new HashMap();
		db.createSubconnections(sys);
	}

	public void setFormLink(String formName, Criteria criteria) {
		if (formResultSets.containsKey(formName)) {
			formResultSets.get(formName).setLink(criteria);
		}
	}

	/**
	 * Only DATE and TIMESTAMP count; TIME does not.
	 */
	public static boolean isSQLDate(int dataType) {
		if ((dataType == java.sql.Types.DATE) || (dataType == java.sql.Types.TIMESTAMP)) {
			return true;
		}
		return false;
	}

	/**
	 * Re-queries through the result set's connection, registers the new result set under name
	 * (closing the old properties because it is a different object) and moves to its first row.
	 */
	public ResultSet refreshData(String name, WFRResultSet rs) throws Exception {
		ResultSet srs = rs.getConnection().refreshResultSet(rs);
		setFormResultSet(name, srs);
		srs.next();
		return srs;
	}

	/**
	 * True for the nine integer, decimal and floating JDBC types listed; BIT and BOOLEAN are not
	 * counted.
	 */
	public static boolean isSQLNumber(int dataType) {
		if ((dataType == java.sql.Types.BIGINT) || (dataType == java.sql.Types.INTEGER) || (dataType == java.sql.Types.NUMERIC) || (dataType == java.sql.Types.TINYINT) || (dataType == java.sql.Types.REAL) || (dataType == java.sql.Types.DOUBLE) || (dataType == java.sql.Types.DECIMAL) || (dataType == java.sql.Types.FLOAT) || (dataType == java.sql.Types.SMALLINT)) {
			return true;
		}
		return false;
	}

	/**
	 * Same staging rules as writeBytesToStream, with the content taken from a file.
	 */
	public void writeFileToStream(String field, File file, WFRForm form, ResultSet rs) throws Exception {
		String idForm = field + a.a("") + form.getCode();

		if (!getOriginalData().existsBytes(idForm)) {
			getOriginalData().setBytesFromResultSet(idForm, rs, field);
		}

		getNewData().setBytes(idForm, file, rs, field);
		getNewData().updateResultSet(idForm, rs, field);
	}

	public ResultSet search(ResultSet rs, Object query, Criteria criteria, String joinType, boolean fetchValue, DBConnection dbToUse) throws Exception {
		return search(rs, query, criteria, joinType, fetchValue, null, 0, dbToUse);
	}

	public PreparedSQL parseParams(String sql, WFRForm form, HttpServletRequest request) throws Exception {
		return new PreparedSQL(parseSystemParams(sql), this, form, request);
	}

	public WFRData(WFRSystem sys, HTMLInterface htmlInterface) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection();
		cache = new HashMap();
		db.createSubconnections(sys);
	}
	
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataDefaults) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		dataConnection = dataDefaults;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection(dataDefaults, this);
		cache = new HashMap();
		db.createSubconnections(sys);
	}

	/**
	 * Reuses the registered result set when one exists. Otherwise it loads the form and queries
	 * only if the form has SQL, using the form's data-source subconnection and adding a fixed
	 * condition when the form is set to open in search mode. A form without SQL returns null and
	 * registers nothing.
	 */
	public ResultSet getFormResultSet(String name, HttpServletRequest request) throws Exception {
		ResultSet srs = null;

		if (!formResultSets.containsKey(name)) {
			WFRForm form = sys.getForm(name, db);

			if (form.getSQL().length() > 0) {
				String sql = parseSystemParams(form.getSQL());				
				if (form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("")) {
					sql = addSQLCondition(sql, a.a(""));
				}

				srs = db.getDBConnection(form.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet2(new PreparedSQL(sql, this, request));
				srs.next();
				createFormResultSetProperties(name, srs);
			}
		} else {
			srs = formResultSets.get(name).getResultSet();
		}

		return srs;
	}

	/**
	 * Uses the component's form SQL and its bound column name.
	 */
	public static boolean isReadOnly(WFRComponent component, ResultSet rs) throws Exception {
		return isReadOnly(component.getForm().getSQL(), rs, component.getProperty(ComponentProperty.CAMPO));
	}

	public ResultSet doMasterDetail(ResultSet rs, Object query, Criteria criteria, boolean fetchValue, DBConnection dbToUse) throws Exception {
		return search(rs, query, criteria, "AND", fetchValue, null, 0, dbToUse);
	}

	/**
	 * Unlike closeFormResultSet, this drops only the name entry; the reverse index keeps its
	 * entry, which close later closes again, and component result sets are untouched.
	 */
	public void justCloseFormResultSet(String name) throws Exception {
		ResultSetProperties props = formResultSets.get(name);

		if (props != null) {
			formResultSets.remove(name);
			props.close();
		}
	}

	/**
	 * Always throws. Messages containing any of the connection's primary-key fragments are checked
	 * first, then foreign-key fragments; each throws the form's translated custom message when one
	 * is set, otherwise a WFRException carrying label. Anything else is rethrown unchanged.
	 */
	public void checkException(WFRForm form, Exception e, ExceptionMessage label, DBConnection db) throws Exception {
		if ((db.getExceptionPrimaryKey() != null) && containsString(db.getExceptionPrimaryKey(), e.getMessage())) {
			String campoMensagem = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_PRIMARIA).trim();
			if (campoMensagem.length() > 0) {
				String str = Functions.translate(campoMensagem, form, sys.getApplicationResources());
				throw new Exception(str, e);
			} else {
				throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_EXIST, new ExceptionMessage[] {label});
			}
		} else {
			String campoMensagem = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_ESTRANGEIRA).trim();
			if ((db.getExceptionForeignKey() != null) && containsString(db.getExceptionForeignKey(), e.getMessage())) {
				if (campoMensagem.length() > 0) {
					String str = Functions.translate(campoMensagem, form, sys.getApplicationResources());
					throw new Exception(str, e);
				} else {
					throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT, new ExceptionMessage[] {label});
				}
			} else {
				throw e;
			}
		}
	}

	/**
	 * A cached result set is handed to doInclude with fromStaticRs true, so its pending cached
	 * insert is rewritten instead of an update being issued. Otherwise it requires edit permission
	 * plus the form's alter flag, then runs the trigger, the rule, the update statement with
	 * checkCompetition first, and an optional procedure. The row is updated in the result set even
	 * when the action was cancelled.
	 */
	public WFRFormData doUpdate(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean devMode) throws Exception {
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), !getFormPermission(form).getReadOnly() && form.getIMGAlter());
		WFRFormData formData = null;
		DBConnection connection = rs.getConnection();

		String sql = "";
		PreparedStatement ps = null;

		try {
			boolean isUpdate = true;
			boolean staticRs = ((CachedResultSet) rs).isCached();
			
			if ( staticRs ) {
				return doInclude(form,rs,request,out,devMode,true);
			}
			
			formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, rs, true, true, out);
			formData.setDevelopmentMode(devMode);
			formData.setCached(staticRs);

			isUpdate = formData.executeTrigger(CANCELPOST);
			
			Variant ruleResult = formData.executeRule(CANCELPOST);
			if ((ruleResult != null) && CANCELPOST.equals(ruleResult.toString())) {
				isUpdate = false;
			}
			if (isUpdate) {
				sql = getUpdateSQL(form, rs, formData);
			}
			// An empty statement text from getUpdateSQL means no field changed, so nothing is
			// executed.
			if (isUpdate && (sql.length() > 0)) {
				if ( ! ((CachedResultSet) rs).isCached() ) {
					
					StringBuffer log = new StringBuffer();
					log.append(sql);
					ps = connection.getConnection().prepareStatement(sql);
					formData.setParams(ps, log);
					logger.info("", sys.getCode(), a.a(""), log.toString());
					checkCompetition(form, connection, formData);
					connection.execStatement(ps);
					if (form.redoAccess()) {
						sys.redoAccess(connection());
					}
				} else {
					this.getResultSetProperties(rs).setRefreshMode(REFRESH_CACHED);
				}
			}

			formData.updateResultSet();

			String nProcedure = request.getParameter(a.a(""));

			if ((nProcedure != null) && (nProcedure.length() > 0)) {
				exeStoredProcedureParams(form, nProcedure, Functions.fromISOtoBASE(request.getParameter(a.a(""))), false, request);
			}
		} catch (Exception e) {
			// checkException always throws; formData may still be null if collecting values
			// failed.
			checkException(form, e, ExceptionMessage.LABEL_UPDATE, connection);
			return formData;
		} finally {
			DBConnection.close(ps);
		}
		
		return formData;
	}

	/**
	 * Writes the bytes to a temporary file, stages it like writeFileToStream, then registers
	 * campodigital2 with the system's digital capture and stores the returned id in table_field of
	 * the row. A failure in that registration is only logged, and the temporary file is deleted at
	 * the end.
	 */
	public void writeDigitalToStream(String campo, String table_field, byte[] file, String campodigital2, boolean sy, WFRForm form, ResultSet rs) throws Exception {
		File digital = new File(BinaryData.generateFullFile(file, a.a("")));
		String idForm = campo + a.a("") + form.getCode();

		if (!getOriginalData().existsBytes(idForm)) {
			getOriginalData().setBytesFromResultSet(idForm, rs, campo);
		}

		getNewData().setBytes(idForm, digital, rs, campo);
		getNewData().updateResultSet(idForm, rs, campo);

		try {
			int id = sys.getDigitalCapture().add(campodigital2);

			rs.updateInt(table_field, id);

			logger.info("", sys.getCode(), a.a("") + id);
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
		}

		digital.delete();
	}
	
	/**
	 * Closes with no session, so the session guard plays no part; any exception is ignored.
	 */
	public void close() {		
		try {
			close(null);
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the main table found on the SQL statement
	 * 
	 * @param sql
	 *            The SQL statement
	 * @return The main table
	 */
	public static String getMainTable(String sql) {
		if (sql == null) {
			return "";
		} else {
			if (sql.trim().length() > 0) {
				int posIni = -1;

				if ((posIni = sql.toUpperCase().indexOf(a.a(""))) == -1) {
					posIni = sql.toUpperCase().indexOf(a.a(""));
				} else{
					posIni++;
				}		
				
				sql = sql.substring(posIni + 4);				
				sql = sql.trim() + ' ';
				sql = sql.replace('\n', ' ');
				sql = sql.replace('\r', ' ');
				sql = sql.replace('\t', ' ');
				sql = sql.replace(',', ' ');					
				int posFim = -1;
				posFim = sql.indexOf(' ');

				String nTable = sql.substring(0, posFim).trim();

				Matcher m = TABLE_NAME_PATTERN.matcher(nTable);

				if (m.find()) {
					nTable = m.group();
				} else {
					nTable = "";
				}

				return nTable;
			} else {
				return "";
			}
		}
	}

	/**
	 * False for result sets that were never registered.
	 */
	public boolean isInEdit(ResultSet rs) {
		if (propertiesByResultSet.containsKey(rs)) {
			return propertiesByResultSet.get(rs).getMode() == EDIT_MODE;
		}

		return false;
	}
}
