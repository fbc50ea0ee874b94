package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

/**
 * Caixa de texto de varias linhas (textarea) do formulario.
 */
public class HTMLMemo extends HTMLElement {

	private static final long serialVersionUID = -7245093416190585310L;

	public HTMLMemo(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}

	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		StringBuilder b = new StringBuilder();
		b.append("<textarea id=\"").append(transHTML(getName())).append("\"");
		b.append(" name=\"").append(transHTML(getName())).append("\"");
		String size = com.getProperty(ComponentProperty.TAMANHO).trim();
		if (size.matches("\\d+") && Integer.parseInt(size) > 0)
			b.append(" maxlength=\"").append(size).append("\"");
		if (tabIndex != null)
			b.append(" tabindex=\"").append(tabIndex).append("\"");
		if (isReadOnly())
			b.append(" readonly");
		if (!isEnabled())
			b.append(" disabled");
		b.append(" style=\"width:").append(getWidth()).append("px;height:").append(getHeight()).append("px");
		if (!isVisible())
			b.append(";visibility:hidden");
		b.append("\">");
		b.append(transHTML(getShowValue()));
		b.append("</textarea>");
		out.println(HTMLEdit.innerHTMLScript(com, b.toString()));
	}
}
