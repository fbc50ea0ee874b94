package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;

/**
 * Grade: os registros do formulario referenciado pelo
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
}
