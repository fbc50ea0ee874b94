/*
 * Element created by HTMLElementFactory for the EDIT component type; it adds no behaviour and
 * passes all six constructor arguments unchanged to HTMLElement.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Caixa de texto (input) do formulario.
 */
public class HTMLEdit extends HTMLElement {

	private static final long serialVersionUID = 4529186614092731853L;

	public HTMLEdit(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}
}
