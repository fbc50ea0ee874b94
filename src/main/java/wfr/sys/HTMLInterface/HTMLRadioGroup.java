/*
 * Renders a radio-group form component as client script. designJsObject writes a creation
 * statement carrying the component's ids, geometry, description and current value. That statement
 * is followed by parallel label and value arrays built from the LISTA and VALORES properties, and
 * then by a column-count statement. innerHTML pushes the current value again for database-bound
 * components. getShowValue maps a stored value back to its label using the same two properties.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLRadioGroup extends HTMLElement {

	private static final long serialVersionUID = -3448526679425629566L;

	public HTMLRadioGroup(HTMLInterface htmli, WFRData wfrd, WFRSystem sys,
			WFRComponent com, ResultSet rs,PrintWriter out) throws Exception {
		super(htmli, wfrd, sys, com, rs, out);
	}

	@Override
	public void designJsObject() throws Exception{
		StringBuilder js = new StringBuilder();
		js.append(a.a("")).append(this.com.getCode()).append(a.a(""));
		js.append(this.getClass().getSimpleName()).append(a.a("")); 
		js.append(this.com.getForm().getSystem().getCode()).append(a.a(""));
    	js.append(this.com.getForm().getCode()).append(a.a(""));
    	js.append(this.com.getCode()).append(a.a(""));
    	js.append(this.getX()).append(a.a(""));    	
    	js.append(this.getY()).append(a.a(""));
    	js.append(this.getWidth()).append(a.a(""));
    	js.append(this.getHeight()).append(a.a(""));
    	js.append(Functions.stringToJs(this.com.getDescription())).append(a.a(""));
    	js.append(this.getJsValue()).append(a.a("")); 
    	String lista = this.com.getProperty(ComponentProperty.LISTA).trim();
    	String valores = this.com.getProperty(ComponentProperty.VALORES).trim();
    	lista = lista.replaceAll(a.a(""),"\n");
    	valores = valores.replaceAll(a.a(""),"\n");
    	StringTokenizer stkLista;
    	StringTokenizer stkValores;
    	stkLista = new StringTokenizer(lista,"\n");
    	stkValores = new StringTokenizer(valores,"\n");
    	StringBuilder strLista;
    	StringBuilder strValores;
    	strLista = new StringBuilder();
    	strLista.append("");
    	strValores = new StringBuilder();
    	strValores.append("");
    	// Labels and values are paired by position, so VALORES must hold at least as many entries
    	// as LISTA or nextToken throws; the tokenizers skip empty lines, and a separator is added
    	// only between items. Each label is translated for the form before it is escaped.
    	while(stkLista.hasMoreTokens()){
    		String token = stkLista.nextToken().trim();
    		token =  Functions.translate(token, this.com.getForm(), sys.getApplicationResources());
    		strLista.append(a.a("")).append(Functions.stringToJs(token)).append(a.a(""));
    		strValores.append(a.a("")).append(
    				Functions.stringToJs(stkValores.nextToken().trim())
				).append(a.a(""));
    		if (stkLista.hasMoreTokens()){
    			strLista.append(a.a(""));    	
    			strValores.append(a.a(""));
    		}
    	}  
    	strLista.append(a.a(""));
    	strValores.append(a.a(""));
    	js.append(strLista);
    	js.append(a.a(""));
    	js.append(strValores);
    	js.append(a.a(""));
    	out.println(js);
    	// An empty QTDE_COLUNAS gives one column, and a value of zero or less is raised to one; a
    	// non-numeric value makes parseInt throw.
    	int colunas = 1;
    	{
    		String columnCount = this.com.getProperty(ComponentProperty.QTDE_COLUNAS);
    		if (columnCount.length()>0)
    			colunas = Integer.parseInt(columnCount);
    	}
    	if (colunas<=0)
    		colunas = 1;
    	out.println(a.a("")+this.com.getCode()+a.a("")+colunas+a.a(""));
    	
	}
	@Override
	public void innerHTML(WFRPrintWriter jspw,String data) throws Exception{		
		// Only database-bound components emit the value update.
		if (com.isDBAware()) {
			out.println(a.a("")+   this.com.getCode() +a.a("")+
					this.getJsValue()+a.a(""));			
		}		
	}
	
	@Override
	public String getShowValue(){
		String value = this.getValue();
		String lista = this.com.getProperty(ComponentProperty.LISTA);
    	String valores = this.com.getProperty(ComponentProperty.VALORES);
    	lista = lista.replaceAll(a.a(""),"\n");
    	valores = valores.replaceAll(a.a(""),"\n");
    	StringTokenizer stkLista;
    	StringTokenizer stkValores;
    	stkLista = new StringTokenizer(lista,"\n");
    	stkValores = new StringTokenizer(valores,"\n");
    	String crValor = "";
    	String saida = "";
    	while(stkLista.hasMoreTokens()){  		
    		crValor = stkValores.nextToken().trim();
    		saida = stkLista.nextToken().trim();
    		if (crValor.compareTo(value)==0){
    			return saida;
    		}
    	}
		return "";
	}
}
