package wfr.sys.HTMLInterface;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;

/**
 * Monta o formulario usado como relatorio. O formulario e criado quando o
 * pedido HTTP e definido, posicionado no registro dado (se houver).
 */
public class HTMLReportBuilder {

	private final HTMLInterface htmli;
	private final WFRSystem sys;
	private final String formName;
	private final WFRData data;
	private final PrintWriter out;
	private final String position;
	private final boolean isName;
	private final boolean showMenu;
	private final boolean openData;

	private HTMLForm form;
	private HttpServletResponse response;

	public HTMLReportBuilder(HTMLInterface htmli, WFRSystem sys, String formName, WFRData data, PrintWriter out,
			String position, boolean isName, boolean showMenu, boolean openData) {
		this.htmli = htmli;
		this.sys = sys;
		this.formName = formName;
		this.data = data;
		this.out = out;
		this.position = position == null ? "" : position;
		this.isName = isName;
		this.showMenu = showMenu;
		this.openData = openData;
	}

	public void setHttpServletRequest(HttpServletRequest request) throws Exception {
		if (form == null) {
			if (position.length() == 0)
				form = new HTMLForm(htmli, sys, formName, data, out, isName && showMenu, openData, request);
			else
				form = new HTMLForm(htmli, sys, formName, data, out, new Criteria(position), isName && showMenu,
						openData, false, request);
			form.setAccess(htmli.getAccess());
			if (response != null)
				form.setHttpServletResponse(response);
		}
		form.setHttpServletRequest(request);
	}

	public void setHttpServletResponse(HttpServletResponse response) {
		this.response = response;
		if (form != null)
			form.setHttpServletResponse(response);
	}
}
