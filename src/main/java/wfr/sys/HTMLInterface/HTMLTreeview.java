package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

/**
 * Arvore montada pela consulta SQL do componente: primeira coluna e o
 * identificador do no, a segunda o texto e a terceira (se houver) o
 * identificador do no pai. Nos sem pai (ou com pai inexistente) sao raizes.
 */
public class HTMLTreeview extends HTMLElement {

	private static final long serialVersionUID = -4093178011650316425L;

	public HTMLTreeview(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		Map<String, String> texts = new LinkedHashMap<String, String>();
		Map<String, List<String>> children = new LinkedHashMap<String, List<String>>();
		List<String> roots = new ArrayList<String>();
		Map<String, String> parents = new LinkedHashMap<String, String>();

		String sql = com.getProperty(ComponentProperty.SQL).trim();
		if (sql.length() > 0) {
			ResultSet r = null;
			try {
				r = data.connection().getResultSet(data.parseSystemParams(sql));
				int cols = r.getMetaData().getColumnCount();
				while (r.next()) {
					String id = r.getString(1);
					if (id == null || texts.containsKey(id))
						continue;
					String text = cols > 1 ? r.getString(2) : id;
					texts.put(id, text == null ? "" : text);
					parents.put(id, cols > 2 ? r.getString(3) : null);
				}
			} finally {
				DBConnection.close(r);
			}
		}
		for (Map.Entry<String, String> e : parents.entrySet()) {
			String parent = e.getValue();
			if (parent == null || !texts.containsKey(parent) || parent.equals(e.getKey()))
				roots.add(e.getKey());
			else {
				List<String> list = children.get(parent);
				if (list == null)
					children.put(parent, list = new ArrayList<String>());
				list.add(e.getKey());
			}
		}

		String value = getValue();
		StringBuilder b = new StringBuilder();
		b.append("<div id=\"").append(transHTML(getName())).append("\"");
		b.append(" style=\"overflow:auto;width:").append(getWidth()).append("px;height:").append(getHeight()).append("px");
		if (!isVisible())
			b.append(";visibility:hidden");
		b.append("\">");
		appendNodes(b, roots, texts, children, value, new ArrayList<String>());
		b.append("</div>");
		out.println(HTMLEdit.innerHTMLScript(com, b.toString()));
	}

	private void appendNodes(StringBuilder b, List<String> ids, Map<String, String> texts,
			Map<String, List<String>> children, String selected, List<String> path) {
		if (ids == null || ids.isEmpty())
			return;
		b.append("<ul>");
		for (String id : ids) {
			if (path.contains(id))
				continue; // ciclo
			b.append("<li data-key=\"").append(transHTML(id)).append("\"");
			if (id.equals(selected))
				b.append(" class=\"selected\"");
			b.append(">").append(transHTML(texts.get(id)));
			path.add(id);
			appendNodes(b, children.get(id), texts, children, selected, path);
			path.remove(path.size() - 1);
			b.append("</li>");
		}
		b.append("</ul>");
	}
}
