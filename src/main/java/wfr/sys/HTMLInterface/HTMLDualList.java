package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Lista dupla: itens disponiveis (SQL principal) e itens selecionados (SQL
 * dos selecionados).
 */
public class HTMLDualList extends HTMLElement {

	private static final long serialVersionUID = 6113406190127542376L;

	public HTMLDualList(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	/**
	 * SQL da lista indicada (SQL_PRINCIPAL ou SQL_SELECIONADOS).
	 */
	public String getSQL(ComponentProperty property) {
		String sql = com.getProperty(property);
		return sql == null ? "" : sql.trim();
	}
}
