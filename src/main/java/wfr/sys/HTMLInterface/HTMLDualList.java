package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

/**
 * Lista dupla: itens disponiveis (SQL principal) e itens selecionados (SQL
 * dos selecionados), cada uma num select multiplo. A primeira coluna de cada
 * consulta e o valor do item e a segunda (se houver) o texto exibido.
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

	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		int half = Math.max(getWidth() / 2 - 4, 0);
		boolean disabled = isReadOnly() || !isEnabled();
		StringBuilder b = new StringBuilder();
		b.append("<div id=\"").append(transHTML(getName())).append("\"");
		b.append(" style=\"position:relative;width:").append(getWidth()).append("px;height:").append(getHeight()).append("px");
		if (!isVisible())
			b.append(";visibility:hidden");
		b.append("\">");
		appendList(b, "main", com.getProperty(ComponentProperty.DESCRICAO_PRINCIPAL),
				getSQL(ComponentProperty.SQL_PRINCIPAL), 0, half, disabled);
		appendList(b, "selected", com.getProperty(ComponentProperty.DESCRICAO_SELECIONADOS),
				getSQL(ComponentProperty.SQL_SELECIONADOS), getWidth() - half, half, disabled);
		b.append("</div>");
		out.println(HTMLEdit.innerHTMLScript(com, b.toString()));
	}

	private void appendList(StringBuilder b, String suffix, String caption, String sql, int left, int width,
			boolean disabled) throws Exception {
		b.append("<div style=\"position:absolute;left:").append(left).append("px;top:0px;width:").append(width)
				.append("px\">");
		if (caption != null && caption.length() > 0)
			b.append("<label>").append(transHTML(caption)).append("</label><br>");
		b.append("<select multiple id=\"").append(transHTML(getName() + "_" + suffix)).append("\" name=\"")
				.append(transHTML(getName() + "_" + suffix)).append("\" style=\"width:").append(width)
				.append("px;height:").append(Math.max(getHeight() - 20, 0)).append("px\"");
		if (disabled)
			b.append(" disabled");
		b.append(">");
		if (sql.length() > 0) {
			ResultSet r = null;
			try {
				r = data.connection().getResultSet(data.parseSystemParams(sql));
				int cols = r.getMetaData().getColumnCount();
				while (r.next()) {
					String value = r.getString(1);
					String text = cols > 1 ? r.getString(2) : value;
					b.append("<option value=\"").append(transHTML(value == null ? "" : value)).append("\">")
							.append(transHTML(text == null ? "" : text)).append("</option>");
				}
			} finally {
				DBConnection.close(r);
			}
		}
		b.append("</select></div>");
	}
}
