/*
 * Metadata that loads stored-procedure signatures when a connection is set. It runs one query to
 * list the procedures and one parameterized query per procedure for its parameters, then splits
 * the parameter names into IN and OUT lists kept by procedure name. procedureExists,
 * procedureINFields and procedureOUTFields only read that map, so they return false or empty lists
 * until setConnection has run.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.util.Logger;

public class DBMSSQLMetadata extends DBMetadata implements Serializable {
	/**
	 * Filled only by setConnection; lookups match the procedure name exactly as the listing query
	 * returned it.
	 */
	private Map<String, DBMSSQLProcedure> procedures = new HashMap<String, DBMSSQLProcedure>();
	private static Logger logger = Logger.getLogger(DBMSSQLMetadata.class);

	@Override
	public List<String> procedureINFields(String procedureName) {
		if (procedureExists(procedureName)) {
			// Returns the stored list itself, so a caller that modifies it changes the cached
			// metadata.
			return procedures.get(procedureName).IN;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * For a WFRResultSet, row number zero means there is no current row; for other result sets,
	 * reading column 1 is the test. Any exception, such as one from an empty or closed set, yields
	 * false.
	 */
	public static boolean hasData(ResultSet rs) {
		try {
			if (rs instanceof WFRResultSet) {
				return rs.getRow() != 0;
			} else {
				rs.getObject(1);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void setConnection(DBConnection con) {
		super.setConnection(con);

		ResultSet rs = null;

		try {
			try {
				// Any failure is logged, and the procedures loaded before it stay in the map.
				rs = con.getResultSet(a.a(""));

				while (rs.next()) {
					DBMSSQLProcedure procedure = new DBMSSQLProcedure();
					ResultSet attrs = null;

					try {
						attrs = con.getResultSetParameterized(a.a(""), rs
		                    .getLong(a.a("")));

						while (attrs.next()) {
							// The first character of each parameter name is dropped before it is
							// stored.
							String attrname = attrs.getString(a.a(""))
									.substring(1);

							// A true flag puts the parameter in OUT; false puts it in IN.
							if (attrs.getBoolean(a.a(""))) {
								procedure.OUT.add(attrname);
							} else {
								procedure.IN.add(attrname);
							}
						}
					} finally {
						DBConnection.close(attrs);
					}

					procedures.put(rs.getString(a.a("")), procedure);
				}
			} finally {
				DBConnection.close(rs);
			}
		} catch (Exception ex) {
			logger.error("", "", ex);
		}
	}

	@Override
	public boolean procedureExists(String procedureName) {
		return procedures.containsKey(procedureName);
	}

	@Override
	public String suportEmptyINSERT() {
		return a.a("");
	}

	@Override
	public List<String> procedureOUTFields(String procedureName) {
		if (procedureExists(procedureName)) {
			return procedures.get(procedureName).OUT;
		} else {
			return Collections.emptyList();
		}
	}

	private class DBMSSQLProcedure implements Serializable {
		private static final long serialVersionUID = -6176985634673561102L;
		public List<String> IN = new ArrayList<String>();
		public List<String> OUT = new ArrayList<String>();
	}

	private static final long serialVersionUID = 6282880415437558374L;
}
