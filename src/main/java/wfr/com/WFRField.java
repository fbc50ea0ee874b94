/*
 * Describes one data field, with its table, column name, description, data type and an optional
 * default value, and resolves that default at runtime. A default is recorded only when non-blank,
 * which sets hasDefaultValue. getDefaultValue with an HTMLInterface turns the stored text into a
 * value by one of three forms: a generator key, a query whose first column of the first row is
 * returned, or a system constant looked up through the owning WFRSystem. Fields sort by
 * description.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.PreparedSQL;

public class WFRField implements Cloneable, Comparable<WFRField>, Serializable {

	private WFRDataType type;
	private String description = "";
	private String defaultValue = "";
	private static final long serialVersionUID = 4032888345124861766L;
	private boolean hasDefaultValue;
	private String table = "";
	private String field = "";
	private WFRSystem sys;

	public String getTable() {
		return table;
	}

	/**
	 * Gets the user's connection first; text matching none of the three forms is returned as
	 * stored, and an empty default yields an empty string.
	 */
	public Object getDefaultValue(HTMLInterface h, String user, HttpServletRequest request) throws Exception {
		DBConnection db = h.getData().connection(user);

		Object r = defaultValue;
		// A leading '@' means the value comes from an ID generator
		if (defaultValue.length() > 0 && defaultValue.charAt(0) == '@') {
			// The whole text, including its '@', is passed as the generator key together with this
			// field's column and table.
			r = db.getGenID(defaultValue, field, table);
		} else if (defaultValue.toUpperCase().startsWith(a.a("")) && defaultValue.toUpperCase().endsWith(a.a(""))) {
			ResultSet rs = null;
			try {
				// Drops the first five and last two characters; a match shorter than seven
				// characters throws here and falls into the catch, giving null. The inner text
				// runs as SQL with request values bound by PreparedSQL.
				String sql = defaultValue.substring(5, defaultValue.length() - 2).trim();
				PreparedSQL ps = new PreparedSQL(sql, h.getData(), request);
				rs = db.getResultSet(ps);
				if (rs.next()) {
					r = rs.getObject(1);
				} else {
					r = null;
				}
			} catch (Exception e) {
				// Any failure, including a bad query, yields null rather than the raw text.
				r = null;
			} finally {
				DBConnection.close(rs);
			}
		} else if ((defaultValue.toUpperCase().startsWith(a.a("")) || defaultValue.toUpperCase().startsWith(a.a("")))
				&& defaultValue.toUpperCase().endsWith(a.a(""))) {
			// The constant name runs from just after the first occurrence of a marker to two
			// characters before the end.
			String name = defaultValue.substring(defaultValue.indexOf(a.a("")) + 1, defaultValue.length() - 2);
			r = sys.getSystemConstant(db, h, name, request);
		}

		return r;
	}

	public boolean hasDefaultValue() {
		return hasDefaultValue;
	}

	public void setDefaultValueAsNull() {
		// Clears text and flag together so hasDefaultValue keeps matching defaultValue.
		defaultValue = "";
		hasDefaultValue = false;
	}

	public WFRField cloneObj() throws CloneNotSupportedException {
		WFRDataType t = null;
		if (type != null) {
			t = type.cloneObj();
		}
		// The data type is cloned while sys is shared; the default passes through the constructor,
		// which trims it.
		return new WFRField(sys, description, table, field, defaultValue, t);
	}

	/**
	 * Unlike the constructor, keeps the value untrimmed; null or blank input leaves the current
	 * default and flag unchanged.
	 */
	public void setDefaultValue(String value) {
		if (value != null) {
			if (value.trim().length() > 0) {
				defaultValue = value;
				hasDefaultValue = true;
			}
		}
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Null table, description or field keep their empty-string initial values; sys and type may be
	 * null.
	 */
	public WFRField(WFRSystem sys, String description, String table, String field, String defaultValue, WFRDataType type) {
		if (table != null) {
			this.table = table;
		}
		if (description != null) {
			this.description = description;
		}
		if (field != null) {
			this.field = field;
		}
		if (defaultValue != null) {
			if (defaultValue.trim().length() > 0) {
				this.defaultValue = defaultValue.trim();
				hasDefaultValue = true;
			}
		}
		this.type = type;
		this.sys = sys;
	}

	public int compareTo(WFRField f) {
		// Uses String.compareTo, so ordering is case-sensitive.
		return this.description.compareTo(f.getDescription());
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getField() {
		return field;
	}

	public void setDataType(WFRDataType type) {
		this.type = type;
	}

	public WFRDataType getDataType() {
		return type;
	}
}
