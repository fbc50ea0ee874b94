/*
 * Report scriptlet helpers that format numbers, strings, dates and times through a mask, and read
 * single-row values from SQL queries while a report is filled. Each typed *Masked method wraps its
 * value in a Variant and passes it to getMasked; the date and time methods rewrite the mask first.
 * getString and getBinaryStream share resultSetMap, so each distinct SQL text runs once on the
 * connection taken from a report parameter, and its cursor stays on the first row for later calls.
 * Binary columns are copied into memory and kept in streamMap so the same stream can be handed out
 * again.
 */
package wfr.com.report;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import unnamed.a;

/**
 * Scriptlet de relatório com formatação por máscara e leitura de dados por SQL.
 */
public class ScriptletReportScriplet extends JRDefaultScriptlet {
	/**
	 * Buffered binary streams keyed by the SQL hash code joined with the column name; each is
	 * marked at its start so a later request can rewind it.
	 */
	final private Map<String, InputStream> streamMap = new HashMap<String, InputStream>();
	/**
	 * Open result sets keyed by the exact SQL text and shared by getString and getResultSet; an
	 * entry stays on the row its single next() call reached.
	 */
	final private Map<String, ResultSet> resultSetMap = new HashMap<String, ResultSet>();

	public String getDoubleMasked(Double value, String mask) {
		Variant var = new Variant();

		var.setDouble(value);

		return getMasked(var, mask, Variant.DOUBLE);
	}

	public String getIntegerMasked(Integer value, String mask) {
		Variant var = new Variant();

		var.setInt(value);

		return getMasked(var, mask, Variant.INT);
	}

	/**
	 * Formats var with mask through VariantFormatStr for the given Variant type; an empty mask
	 * falls back to var.toString(), and a null result becomes an empty string, so callers never
	 * receive null. A null mask throws NullPointerException at the length check.
	 */
	private String getMasked(Variant var, String mask, int type) {
		String result = var.toString();

		if (mask.length() > 0) {
			result = new VariantFormatStr(mask, type, new Locale(a.a(""), a.a(""))).format(var);
		}

		if (result == null) {
			result = "";
		}

		return result;
	}

	/**
	 * Pega a stream dos dados binários do resultset armazenando como ByteArray
	 * na memória para poder fazer mark e reset da stream, assim pode ser usado
	 * várias vezes o mesmo parâmetro stream.
	 */
	public InputStream getBinaryStream(String sql, String fieldName) throws JRScriptletException {
		try {
			// The key joins the int hash of the SQL with the field name; for example, hash 12345
			// and field FOTO give "12345FOTO".
			InputStream is = streamMap.get(sql.hashCode() + fieldName);

			if (is == null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Goes through getResultSet, so the column is read from whatever row the shared
				// cursor for this SQL is on.
				InputStream source = getResultSet(sql).getBinaryStream(fieldName);
				int i;

				// A null column returns null without caching anything, so the next call reads the
				// column again.
				if (source == null) {
					return null;
				}

				// Copies the column byte by byte into memory so the data can be replayed after the
				// source stream is no longer usable.
				for (i = source.read(); i != -1; i = source.read()) {
					baos.write(i);
				}

				is = new ByteArrayInputStream(baos.toByteArray());
				streamMap.put(sql.hashCode() + fieldName, is);
				// deve ter o mark para poder usar vários streamings
				is.mark(is.available());
			} else {
				// Every caller gets the same stream object, rewound to its start here before it is
				// returned.
				is.reset();
			}

			return is;
		} catch (SQLException ex) {
			throw new JRScriptletException(ex.getMessage());
		} catch (IOException ex) {
			throw new JRScriptletException(ex.getMessage());
		}
	}

	public String getStringMasked(String value, String mask) {
		Variant var = new Variant();

		var.setString(value);

		return getMasked(var, mask, Variant.STRING);
	}

	/**
	 * Runs sql once per distinct text, moves to the first row and caches the result set; later
	 * calls with the same text read fieldName from that same row. The connection comes from a
	 * report parameter cast to java.sql.Connection, and a SQLException is rethrown as
	 * JRScriptletException carrying only its message.
	 */
	public String getString(String sql, String fieldName) throws JRScriptletException {
		try {
			ResultSet rs = resultSetMap.get(sql);

			if (rs == null) {
				Connection con = (Connection) getParameterValue(a.a(""));
				Statement st = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

				rs = st.executeQuery(sql);
				rs.next();
				resultSetMap.put(sql, rs);
			}

			return rs.getString(fieldName);
		} catch (SQLException ex) {
			throw new JRScriptletException(ex.getMessage());
		}
	}

	/**
	 * Rewrites the mask with two regular-expression substitutions before formatting the timestamp.
	 */
	public String getTimestampMasked(Timestamp value, String mask) {
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));

		Variant var = new Variant();

		var.setTimestamp(value);

		return getMasked(var, mask, Variant.TIMESTAMP);
	}

	/**
	 * Applies the same two regular-expression rewrites to the mask as the timestamp method before
	 * formatting the time.
	 */
	public String getTimeMasked(Time value, String mask) {
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));

		Variant var = new Variant();

		var.setTime(value);

		return getMasked(var, mask, Variant.TIME);
	}

	/**
	 * Uses the same caching as getString but returns the result set itself, so text and binary
	 * reads of the same SQL share one cursor.
	 */
	private ResultSet getResultSet(String sql) throws JRScriptletException {
		try {
			ResultSet rs = resultSetMap.get(sql);

			if (rs == null) {
				Connection con = (Connection) getParameterValue(a.a(""));

				rs = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
				rs.next();
				resultSetMap.put(sql, rs);
			}

			return rs;
		} catch (SQLException ex) {
			throw new JRScriptletException(ex.getMessage());
		}
	}

	/**
	 * Rewrites the mask with two regex substitutions, formats, then strips three substrings from
	 * the output and trims it; getMasked never returns null, so the replace calls always receive a
	 * string.
	 */
	public String getDateMasked(Date date, String mask) {
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));

		Variant var = new Variant();

		var.setDate(date);

		String formated = getMasked(var, mask, Variant.DATE);

		formated = formated.replace(a.a(""), "");
		formated = formated.replace(a.a(""), "");
		formated = formated.replace(a.a(""), "");

		formated = formated.trim();

		return formated;
	}

	/**
	 * Prints sample results for a string, a double and the epoch date. No report parameters exist
	 * here, so only the mask methods can run.
	 */
	public static void main(String[] args) {
		System.out.println(a.a(""));

		ScriptletReportScriplet scriptlet = new ScriptletReportScriplet();

		System.out.println(scriptlet.getStringMasked(a.a(""), a.a("")));
		System.out.println(scriptlet.getDoubleMasked(157777454.454, a.a("")));
		System.out.println(scriptlet.getDateMasked(new Date(0), a.a("")));
	}
}
