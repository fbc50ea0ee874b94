/*
 * Renders a checkbox component whose stored value is mapped to a state through the VALOR_CHECK and
 * VALOR_UNCHECK properties. designJsObject emits the client object with position, size,
 * description, current value and both marker values. innerHTML re-emits the value for data-bound
 * components, and getGridShowValue builds the grid cell script. Show values are trimmed before any
 * comparison.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLCheckbox extends HTMLElement {

	private static final long serialVersionUID = 2769074306566322486L;

	@Override
	public String getGridShowValue(HTMLElement element, int row, int col) {
		// The state is 1 when the show value equals VALOR_CHECK ignoring case, 0 when it equals
		// VALOR_UNCHECK, and 2 otherwise. The check value is tested first. For example,
		// VALOR_CHECK "S" and value "s" give 1, and value "x" gives 2.
		int status = 2;
		if (com.getProperty(ComponentProperty.VALOR_CHECK).equalsIgnoreCase(getShowValue())) {
			status = 1;
		} else {
			if (com.getProperty(ComponentProperty.VALOR_UNCHECK).equalsIgnoreCase(getShowValue())) {
				status = 0;
			}
		}
		return a.a("") + 
			   element.getComponent().getCode() + 
			   a.a("") + 
			   status + 
			   a.a("") + 
			   a.a("") + 
			   Functions.stringToJs(com.getProperty(ComponentProperty.VALOR_CHECK)) + 
			   a.a("") + 
			   a.a("") + 
			   Functions.stringToJs(com.getProperty(ComponentProperty.VALOR_UNCHECK)) + 
			   a.a("") + 
			   com.getCode() + 
			   a.a("") + 
			   getRow() + 
			   a.a("") + 
			   getGridJSONProperties() + 
			   a.a("");
	}	
	
	/**
	 * Returns the current ResultSet row, or -1 when there is no result set or getRow throws.
	 */
	public int getRow() {
		int row = -1;
		try {
			if(rs != null) {
				row = rs.getRow();
			}
		} catch(Exception e) {}
		return row;
	}
	
	@Override
	public String getOldShowValue() {
		return super.getOldShowValue().trim();
	}

	public HTMLCheckbox(HTMLInterface htmli, WFRData datai, WFRSystem sysi, WFRComponent componenti, ResultSet rsi, PrintWriter outi) throws Exception{
		super(htmli, datai, sysi, componenti, rsi, outi);
	}
	
	@Override
	public String getShowValue() {
		return super.getShowValue().trim();
	} 
	
	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		// Components that are not data-bound print nothing here.
		if(com.isDBAware()){
			out.println(a.a("") + com.getCode() + a.a("") + getJsShowValue() + a.a(""));
		}		
	}
	
	@Override
	public void designJsObject() throws Exception { 
		StringBuilder jsCreation = new StringBuilder();
		jsCreation.append(a.a("")).append(com.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));
		jsCreation.append(com.getForm().getSystem().getCode()).append(a.a(""));
		jsCreation.append(com.getForm().getCode()).append(a.a(""));
		jsCreation.append(com.getCode()).append(a.a(""));
		jsCreation.append(getX()).append(a.a(""));
		jsCreation.append(getY()).append(a.a(""));
		jsCreation.append(getWidth()).append(a.a(""));
		jsCreation.append(getHeight()).append(a.a(""));
		jsCreation.append(Functions.stringToJs(com.getDescription())).append(a.a(""));
		jsCreation.append(getJsShowValue()).append(a.a(""));
		jsCreation.append(Functions.stringToJs(com.getProperty(ComponentProperty.VALOR_CHECK))).append(a.a(""));
		jsCreation.append(Functions.stringToJs(com.getProperty(ComponentProperty.VALOR_UNCHECK))).append(a.a(""));
		jsCreation.append(a.a(""));
		out.println(jsCreation);		
	}

}
