package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

/**
 * Grade: mostra numa tabela os registros do formulario referenciado pelo
 * componente (CODIGO_FORM), filtrados pelos PARAMETROS do registro atual.
 */
public class HTMLGrid extends HTMLElement {

	private static final long serialVersionUID = -5402631774291540588L;

	private HTMLForm form;

	public HTMLGrid(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	/**
	 * Formulario de origem dos registros da grade (criado na primeira chamada).
	 */
	public HTMLForm getCreationForm() {
		if (form == null && com.hasFormReference()) {
			try {
				Criteria crit = null;
				if (com.getProperty(ComponentProperty.PARAMETROS).length() > 0)
					crit = data.parseMasterDetail(rs, com.getProperty(ComponentProperty.PARAMETROS), request);
				form = new HTMLForm(htmli, sys, com.getProperty(ComponentProperty.CODIGO_FORM), com.getCodeStr(),
						data, out, crit, false, request);
				form.setOffSetTop(top + com.getY());
				form.setOffSetLeft(left + com.getX());
			} catch (Exception e) {
				logger.error(htmli != null ? htmli.getUser() : "", sys.getCode(), e);
				form = null;
			}
		}
		return form;
	}

	/**
	 * A grade e editavel quando nao esta somente leitura e o formulario de
	 * origem permite alterar ou incluir.
	 */
	public boolean isEditable() {
		HTMLForm f = getCreationForm();
		return f != null && f.getWFRForm() != null && !isReadOnly()
				&& (f.getWFRForm().getIMGAlter() || f.getWFRForm().getIMGInclude());
	}

	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		StringBuilder b = new StringBuilder();
		b.append("<div id=\"").append(transHTML(getName())).append("\"");
		b.append(" style=\"overflow:auto;width:").append(getWidth()).append("px;height:").append(getHeight()).append("px");
		if (!isVisible())
			b.append(";visibility:hidden");
		b.append("\"><table class=\"grid\">");

		HTMLForm f = getCreationForm();
		List<HTMLElement> columns = new ArrayList<HTMLElement>();
		if (f != null) {
			f.createElements();
			if (f.getElements() != null)
				for (HTMLElement elm : f.getElements())
					if (elm.getGridShow() && elm.getComponent() != null && elm.getComponent().isDBAware())
						columns.add(elm);
		}

		b.append("<thead><tr>");
		for (HTMLElement elm : columns) {
			b.append("<th");
			if (elm.getGridWidth() > 0)
				b.append(" style=\"width:").append(elm.getGridWidth()).append("px\"");
			b.append(">").append(transHTML(elm.getDescription())).append("</th>");
		}
		b.append("</tr></thead><tbody>");

		ResultSet grs = f != null ? f.getResultSet() : null;
		if (grs != null) {
			int current = grs.getRow();
			try {
				grs.beforeFirst();
				while (grs.next()) {
					b.append("<tr data-row=\"").append(grs.getRow()).append("\">");
					for (HTMLElement elm : columns) {
						elm.setResultSet(grs);
						b.append("<td>").append(transHTML(elm.getShowValue())).append("</td>");
					}
					b.append("</tr>");
				}
			} finally {
				if (current > 0)
					grs.absolute(current);
				else
					grs.beforeFirst();
			}
		}
		b.append("</tbody></table></div>");
		out.println(HTMLEdit.innerHTMLScript(com, b.toString()));
	}
}
