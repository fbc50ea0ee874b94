package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * Caixa de texto (input) do formulario.
 */
public class HTMLEdit extends HTMLElement {

	private static final long serialVersionUID = 4529186614092731853L;

	/** Prefixo do id do recipiente (div) de cada componente na pagina. */
	static final String CONTAINER_PREFIX = "WFRComponent";

	public HTMLEdit(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		boolean password = com.getPropertyAsBool(ComponentProperty.SENHA);
		StringBuilder b = new StringBuilder();
		b.append("<input type=\"").append(password ? "password" : "text").append("\"");
		b.append(" id=\"").append(transHTML(getName())).append("\"");
		b.append(" name=\"").append(transHTML(getName())).append("\"");
		b.append(" value=\"").append(password ? "" : transHTML(getShowValue())).append("\"");
		String size = com.getProperty(ComponentProperty.TAMANHO).trim();
		if (size.matches("\\d+") && Integer.parseInt(size) > 0)
			b.append(" maxlength=\"").append(size).append("\"");
		if (tabIndex != null)
			b.append(" tabindex=\"").append(tabIndex).append("\"");
		if (isReadOnly())
			b.append(" readonly");
		if (!isEnabled())
			b.append(" disabled");
		String hint = com.getProperty(ComponentProperty.DICA);
		if (hint != null && hint.length() > 0)
			b.append(" title=\"").append(transHTML(hint)).append("\"");
		b.append(" style=\"width:").append(getWidth()).append("px;height:").append(getHeight()).append("px");
		if (!isVisible())
			b.append(";visibility:hidden");
		b.append("\">");
		out.println(HTMLEdit.innerHTMLScript(com, b.toString()));
	}

	/**
	 * Javascript que troca o conteudo do recipiente do componente pela
	 * marcacao HTML dada (innerHTML e gerado dentro de blocos de script).
	 */
	static String innerHTMLScript(WFRComponent com, String markup) {
		return "{ let wfrElm = document.getElementById('" + CONTAINER_PREFIX + com.getCode()
				+ "'); if (wfrElm) wfrElm.innerHTML = '" + Functions.stringToJs(markup) + "'; }";
	}
}
