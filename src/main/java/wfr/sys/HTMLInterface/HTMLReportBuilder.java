package wfr.sys.HTMLInterface;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Relatorio de formulario devolvido por HTMLInterface.createReport; nada le
 * o formulario que ele montaria.
 */
public class HTMLReportBuilder {

	public HTMLReportBuilder(HTMLInterface htmli, WFRSystem sys, String formName, WFRData data, PrintWriter out,
			String position, boolean isName, boolean showMenu, boolean openData) {
	}

	public void setHttpServletRequest(HttpServletRequest request) throws Exception {
	}

	public void setHttpServletResponse(HttpServletResponse response) {
	}
}
