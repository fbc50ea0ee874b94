/*
 * Renders a component as an HTML select filled by the component's SQL, with each option's value
 * taken from the key field and its text from the list field. getShowValue runs the query on its
 * own to find the list text for the stored key. Navigation and search both go through
 * showFiltered, which takes the lookup result set from getNavigationResultSet and writes the
 * select, the matching options and the closing tag. It then closes that result set and clears the
 * cached reference, so the next call runs the query again.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * Lista de selecao (select) preenchida pela consulta SQL do componente: o
 * valor de cada opcao vem do campo chave e o texto do campo lista.
 */
public class HTMLLookup extends HTMLElement implements HTMLNavigationShow {

	private static final long serialVersionUID = -1660437752811904172L;

	private transient ResultSet lookupRs;

	public HTMLLookup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	private String keyField() {
		return com.getProperty(ComponentProperty.CAMPO_CHAVE).trim();
	}

	private String listField() {
		return com.getProperty(ComponentProperty.CAMPO_LISTA).trim();
	}

	private ResultSet openLookup() throws Exception {
		// System parameters are replaced in the trimmed SQL before it runs, and every call opens a
		// new result set that the caller must close.
		return data.connection().getResultSet(data.parseSystemParams(com.getProperty(ComponentProperty.SQL).trim()));
	}

	/**
	 * Texto da lista correspondente a chave gravada no campo.
	 */
	@Override
	public String getShowValue() {
		String key = getValue();
		if (key == null || key.length() == 0)
			return "";
		ResultSet r = null;
		try {
			r = openLookup();
			while (r.next()) {
				// The scan stops at the first row whose key column equals the stored value
				// exactly, case included; with no match or a failure the result is empty.
				if (key.equals(r.getString(keyField())))
					return Functions.translate(r.getString(listField()), com.getForm(), sys.getApplicationResources());
			}
		} catch (Exception e) {
			logger.error(htmli != null ? htmli.getUser() : "", sys.getCode(), e);
		} finally {
			DBConnection.close(r);
		}
		return "";
	}

	private String option(ResultSet r, String selected) throws Exception {
		String key = r.getString(keyField());
		String text = Functions.translate(r.getString(listField()), com.getForm(), sys.getApplicationResources());
		// A null key column becomes an empty option value; a null field value leaves every option
		// unselected, because equals(null) is false.
		if (key == null)
			key = "";
		return "<option value=\"" + transHTML(key) + "\"" + (key.equals(selected) ? " selected" : "") + ">"
				+ transHTML(text == null ? "" : text) + "</option>";
	}

	@Override
	public void showResultsTop() throws Exception {
		out.print("<select id=\"" + transHTML(getName()) + "\" name=\"" + transHTML(getName()) + "\">");
		// This blank option always comes first, so the select can show no choice.
		out.print("<option value=\"\"></option>");
	}

	@Override
	public void showResultsDown() throws Exception {
		out.print("</select>");
	}

	@Override
	public void showResult(ResultSet r) throws Exception {
		out.print(option(r, getValue()));
	}

	@Override
	public ResultSet getNavigationResultSet() throws Exception {
		// Opened lazily and kept until showFiltered closes it.
		if (lookupRs == null)
			lookupRs = openLookup();
		return lookupRs;
	}

	@Override
	public void navigateResults(String name, boolean raw, boolean ajax) throws Exception {
		// Navigation ignores its arguments and lists every option, unfiltered.
		showFiltered("", -1);
	}

	@Override
	public boolean searchResults(List<String> names, List<String> conditions, List<String> filterTypes,
			boolean raw, boolean ajax) throws Exception {
		// Only the first element of each list is used, and names is ignored.
		String condition = (conditions != null && !conditions.isEmpty()) ? conditions.get(0) : "";
		int filterType = -1;
		if (filterTypes != null && !filterTypes.isEmpty()) {
			try {
				// A non-numeric filter type falls back to -1, which shows all options; for example
				// " 3 " parses to 3.
				filterType = Integer.parseInt(String.valueOf(filterTypes.get(0)).trim());
			} catch (NumberFormatException e) {
				filterType = -1;
			}
		}
		// True when at least one option was written.
		return showFiltered(condition == null ? "" : condition, filterType) > 0;
	}

	/**
	 * Lista as opcoes cujo texto atende ao filtro (2: contem, 3: comeca com,
	 * 4: termina com; qualquer outro tipo mostra todas).
	 */
	private int showFiltered(String condition, int filterType) throws Exception {
		int count = 0;
		// Both sides are upper-cased, so matching ignores case; for example condition "sa" with
		// type 2 matches "Casa" because "CASA" contains "SA".
		String cond = condition.toUpperCase();
		ResultSet r = getNavigationResultSet();
		try {
			showResultsTop();
			if (r.getRow() > 0 || r.isAfterLast())
				r.beforeFirst(); // a navegacao pode ter posicionado o cursor
			while (r.next()) {
				String text = r.getString(listField());
				text = text == null ? "" : text.toUpperCase();
				boolean show = true;
				// An empty condition skips the switch, so every row is shown whatever the type.
				if (cond.length() > 0) {
					switch (filterType) {
					case WFRData.SEARCH_TYPE_LIKE_FULL:
						show = text.indexOf(cond) != -1;
						break;
					case WFRData.SEARCH_TYPE_LIKE_POS:
						show = text.startsWith(cond);
						break;
					case WFRData.SEARCH_TYPE_LIKE_PRE:
						show = text.endsWith(cond);
						break;
					}
				}
				if (show) {
					showResult(r);
					count++;
				}
			}
			showResultsDown();
		} finally {
			// Runs even when writing fails, so a half-read result set is never reused.
			DBConnection.close(r);
			lookupRs = null;
		}
		return count;
	}
}
