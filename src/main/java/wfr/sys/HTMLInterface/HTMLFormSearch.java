package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Pesquisa e navegacao nos registros de um formulario: localiza o registro
 * pelos valores dos campos e mostra o resultado numa tabela HTML.
 */
public class HTMLFormSearch implements HTMLNavigationShow {

	/** Tipo de exibicao: apenas o registro atual ou a lista completa. */
	public static final int SHOW_CURRENT = 0;
	public static final int SHOW_LIST = 1;

	private final ResultSet rs;
	private final String formKey;
	private final WFRData data;
	private final PrintWriter out;
	private int showType = SHOW_CURRENT;

	public HTMLFormSearch(HTMLForm parent, ResultSet rs, WFRSystem sys, String formKey, WFRData data,
			PrintWriter out, HttpServletRequest request) {
		this.rs = rs;
		this.formKey = formKey;
		this.data = data;
		this.out = out;
	}

	public void setRequest(HttpServletRequest request) {
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	@Override
	public ResultSet getNavigationResultSet() throws Exception {
		return rs;
	}

	@Override
	public void showResultsTop() throws Exception {
		out.print("<table class=\"search\" data-form=\"" + html(formKey) + "\"><tr>");
		if (rs != null) {
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
				out.print("<th>" + html(md.getColumnLabel(i)) + "</th>");
		}
		out.print("</tr>");
	}

	@Override
	public void showResult(ResultSet r) throws Exception {
		ResultSetMetaData md = r.getMetaData();
		out.print("<tr data-row=\"" + r.getRow() + "\">");
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String v;
			try {
				v = r.getString(i);
			} catch (Exception e) {
				v = ""; // colunas binarias nao sao exibidas
			}
			out.print("<td>" + html(v) + "</td>");
		}
		out.print("</tr>");
	}

	@Override
	public void showResultsDown() throws Exception {
		out.print("</table>");
	}

	/**
	 * Move o registro atual (primeiro, ultimo, proximo, anterior; qualquer
	 * outro valor mantem a posicao) e mostra o resultado.
	 */
	@Override
	public void navigateResults(String key, boolean raw, boolean ajax) throws Exception {
		if (rs == null || !data.hasData(rs))
			return;
		String k = key == null ? "" : key.trim().toLowerCase();
		if (k.equals(a.a("")))
			rs.first();
		else if (k.equals(a.a("")))
			rs.last();
		else if (k.equals(a.a(""))) {
			if (!rs.next())
				rs.last();
		} else if (k.equals(a.a(""))) {
			if (!rs.previous())
				rs.first();
		}
		show();
	}

	/**
	 * Posiciona no primeiro registro cujos campos tem os valores dados (sem
	 * diferenciar maiusculas). Se nenhum atender, a posicao nao muda.
	 */
	@Override
	public boolean searchResults(List<String> fields, List<String> values, List<String> origValues,
			boolean raw, boolean ajax) throws Exception {
		if (rs == null || fields == null || values == null || !data.hasData(rs))
			return false;
		int current = rs.getRow();
		boolean found = false;
		rs.beforeFirst();
		while (!found && rs.next()) {
			found = true;
			for (int i = 0; i < fields.size() && i < values.size(); i++) {
				String v = rs.getString(fields.get(i));
				if (v == null || !v.trim().equalsIgnoreCase(String.valueOf(values.get(i)).trim())) {
					found = false;
					break;
				}
			}
		}
		if (!found) {
			if (current > 0)
				rs.absolute(current);
			else
				rs.first();
		}
		show();
		return found;
	}

	private void show() throws Exception {
		showResultsTop();
		if (showType == SHOW_LIST) {
			int current = rs.getRow();
			rs.beforeFirst();
			while (rs.next())
				showResult(rs);
			if (current > 0)
				rs.absolute(current);
		} else if (rs.getRow() > 0) {
			showResult(rs);
		}
		showResultsDown();
	}

	private static String html(String s) {
		return s == null ? "" : wfr.util.Functions.stringToHTMLString(s);
	}
}
