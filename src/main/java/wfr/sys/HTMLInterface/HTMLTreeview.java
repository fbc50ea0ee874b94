/*
 * Element created by HTMLElementFactory for the TREEVIEWLEVEL component type; it adds no behaviour
 * and passes all six constructor arguments unchanged to HTMLElement.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Arvore montada pela consulta SQL do componente.
 */
public class HTMLTreeview extends HTMLElement {

	private static final long serialVersionUID = -4093178011650316425L;

	public HTMLTreeview(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}
}
