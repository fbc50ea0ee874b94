/*
 * Holds the SQL dialect settings of one database, read from the shared database configuration
 * under the connection's driver name, and builds concatenation expressions from them.
 * setConnection must run first: it stores the connection, loads the configuration and fills the
 * setting fields, which the getters then return. concatValues picks one of three builders from the
 * operator text and the concatIsOperator flag. Subclasses supply procedure lookups and may
 * override checkSQL and concatOperator, which the builders call instead of reading the fields.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public abstract class DBMetadata implements Serializable {

	protected String concatOpr, checkSQLCommand;
	protected boolean concatIsOperator, autoincSuport;

	protected String emptyINSERT;

	protected String upperFunctionStart, upperFunctionEnd;

	/**
	 * Concatena uma sequencia de valores (ignorando os vazios) pela operatoria
	 * de concatenacao configurada para o banco.
	 * 
	 * @param values
	 * @return
	 */
	public String concatValues(String... values) {
		// A null or empty array yields an empty string, and a single argument is returned as is,
		// even when null or empty, without the filtering the builders below apply.
		if (values == null || values.length == 0)
			return "";
		else if (values.length == 1) // existe apenas um valor, retornar este
			return values[0];
		else {
			// The test calls concatOperator() rather than reading concatOpr, so a subclass
			// override decides which builder runs.
			if (concatOperator().contains(a.a(""))) // a operatoria e mascarada
				// a implementacao e especifica
				return concatMasked(values);
			else {// a operatoria e padrao (Concat(...) ou ... || ...
				if (concatIsOperator)
					return concatOperatorValues(values);
				else
					return concatFunctionValues(values);
			}
		}
	}

	/**
	 * Treats the operator text as a two-argument format template and folds the non-empty values
	 * left to right: for A, B and C the result is format(format(A, B), C). Null and empty values
	 * are dropped first; one survivor is returned alone, and none gives an empty string.
	 */
	public String concatMasked(String... values) {
		List<String> list = new ArrayList<String>();
		for (String s : values)
			if (s != null && s.length() > 0)
				list.add(s);

		if (list.size() > 1) {
			String result = list.get(0);
			for (int i = 1; i < list.size(); i++)
				result = Functions.formatMessage(concatOperator(), result, list.get(i));
			return result;
		} else if (list.size() == 1) {
			return list.get(0);
		} else
			return "";
	}

	/**
	 * Concatenacao por funcao: os valores nao vazios sao passados como
	 * argumentos da funcao de concatenacao. Com um unico valor nao vazio, ele e
	 * retornado sem a funcao.
	 * 
	 * @param values
	 * @return
	 */
	private String concatFunctionValues(String... values) {
		// apply turns true only once a second non-empty value is appended, so a lone non-empty
		// value comes back without the function wrapper.
		boolean first = true;
		boolean apply = false;
		StringBuilder pool = new StringBuilder();
		for (String s : values) {
			if (s != null && s.length() != 0) {
				if (first) {
					pool.append(s);
					first = false;
				} else {
					pool.append(a.a("")).append(s);
					apply = true;
				}
			}
		}
		if (apply)
			return concatOperator() + a.a("") + pool.toString() + a.a("");
		else
			return pool.toString();
	}

	/**
	 * Concatena os valores nao vazios intercalando-os com o operador de
	 * concatenacao.
	 * 
	 * @param values
	 * @return
	 */
	private String concatOperatorValues(String... values) {
		// For A, null and B the result is A, then separator, operator, separator and B; an
		// all-empty input yields an empty string.
		boolean first = true;
		StringBuilder pool = new StringBuilder();
		for (String s : values) {
			if (s != null && s.length() != 0) {
				if (first) {
					pool.append(s);
					first = false;
				} else
					pool.append(a.a("")).append(concatOperator()).append(a.a("")).append(s);
			}
		}
		return pool.toString();
	}

	/**
	 * Unlike the two-argument form, no existsKey check is made, so whatever config.get returns for
	 * the driver name and id is passed back.
	 */
	public String getConfig(String id) {
		if (config != null)
			return this.config.get(db.getDriverName(), id);
		else
			return "";
	}

	protected DBConnection db;

	protected Config config;

	protected boolean removeNonAsciiCharsOnTextSearch;

	public boolean isRemoveNonAsciiCharsOnTextSearch() {
		return removeNonAsciiCharsOnTextSearch;
	}

	public abstract boolean procedureExists(String name);

	public abstract List<String> procedureINFields(String name);

	public abstract List<String> procedureOUTFields(String name);

	public String checkSQL() {
		return checkSQLCommand;
	}

	public String concatOperator() {
		return concatOpr;
	}

	/**
	 * db and config are assigned before the lookups because getConfig and existsKey read both.
	 * Each key falls back to the default given here when existsKey reports it absent.
	 */
	public void setConnection(DBConnection db) {
		this.db = db;

		config = WFRConfig.database();

		checkSQLCommand = getConfig(a.a(""), "");
		concatOpr = getConfig(a.a(""), a.a(""));
		autoincSuport = Functions.stringToBoolean(getConfig(a.a(""), ""));
		emptyINSERT = getConfig(a.a(""), "");
		upperFunctionStart = getConfig(a.a(""), a.a(""));
		upperFunctionEnd = getConfig(a.a(""), a.a(""));
		removeNonAsciiCharsOnTextSearch = Functions.stringToBoolean(getConfig(a.a(""), a.a("")));

		concatIsOperator = Functions.stringToBoolean(getConfig(a.a(""), ""));
	}

	public final boolean hasAutoincSuport() {
		return autoincSuport;
	}

	public String getUpperFunctionStart() {
		return upperFunctionStart;
	}

	public String getUpperFunctionEnd() {
		return upperFunctionEnd;
	}

	public void releaseConnection() {
		db = null;
	}

	public String getConfig(String id, String defaultValue) {
		if (config != null)
			if (existsKey(id))
				return this.config.get(db.getDriverName(), id);
			else
				return defaultValue;
		else
			return defaultValue;
	}

	public boolean existsKey(String id) {
		if (config != null)
			return this.config.exists(db.getDriverName(), id);
		else
			return false;
	}

	public String suportEmptyINSERT() {
		return emptyINSERT;
	}

	/**
	 * getRow reports 0 when there is no current row, so this is true only while the cursor sits on
	 * a row; any exception gives false.
	 */
	public static boolean hasData(ResultSet rs) {
		try {
			return rs.getRow() != 0;
		} catch (Exception e) {
			return false;
		}
	}
}
