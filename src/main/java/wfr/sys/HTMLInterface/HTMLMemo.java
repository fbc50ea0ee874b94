/*
 * Element created by HTMLElementFactory for the MEMO component type; it adds no behaviour and
 * passes all six constructor arguments unchanged to HTMLElement.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Caixa de texto de varias linhas (textarea) do formulario.
 */
public class HTMLMemo extends HTMLElement {

	private static final long serialVersionUID = -7245093416190585310L;

	public HTMLMemo(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
	}
}
