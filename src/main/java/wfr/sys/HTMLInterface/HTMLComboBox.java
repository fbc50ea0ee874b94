/*
 * A combo box whose items are fixed text: lines of VALORES are keys and lines of LISTA are labels,
 * paired by position. The constructor fills the parallel keys and values lists with translated
 * labels. designJsObject emits the creation script, a translated label array, a raw key array and
 * the default text. getShowValue maps the current value to its label, and navigateResults and
 * searchResults print the item list through navigateResult. Nothing is read from a database, so
 * the navigation hooks are empty and getNavigationResultSet returns null.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLComboBox extends HTMLElement implements HTMLNavigationShow {
	
	private static final long serialVersionUID = -8687293613567996523L;
	/**
	 * These lists are parallel: keys.get(i) is the key stored for the label values.get(i).
	 */
	private List<String> keys = new ArrayList<String>();
	private List<String> values;
	
	@Override
	public void showResultsTop() throws Exception {}
	
	@Override
	public ResultSet getNavigationResultSet() throws Exception {
		return null;
	}
	
	@Override
	public void showResultsDown() throws Exception {}
	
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
		jsCreation.append(getJsValue()).append(a.a(""));
		jsCreation.append(getShowValue()).append(a.a(""));
		jsCreation.append(a.a(""));
		out.println(jsCreation);
		// The labels are translated and the keys are passed through untranslated. Both are read
		// from the properties, not from the lists.
		out.println(a.a("") +
					com.getCodeStr() + 
					a.a("") +  
					toArray(com.getProperty(ComponentProperty.LISTA), true) + 
					a.a(""));	
		out.println(a.a("") +
					com.getCodeStr() + 
					a.a("") +
					toArray(com.getProperty(ComponentProperty.VALORES)) + 
					a.a(""));
		out.println(a.a("") + 
					com.getCode() + 
					a.a("") + 
					Functions.stringToJs(getLookupDefaultText()) + 
					a.a(""));
		out.println(a.a("") + 
					com.getCode() + 
					a.a("") + 
					Functions.stringToJs(Functions.stringToXMLString(getLookupDefaultText())) + 
					a.a(""));
	}
	
	/**
	 * Splits the text on newlines, trims each item, optionally translates it, escapes it with
	 * stringToJs and puts a separator only between items. StringTokenizer skips empty lines, so
	 * blank lines add no entries.
	 */
	public String toArray(String list, boolean translate) {
		
		StringBuilder js = new StringBuilder();
		
		StringTokenizer tokens = new StringTokenizer(list.trim(), "\n");
		
		while(tokens.hasMoreTokens()){
			
			if(js.length() > 0){
				js.append(a.a(""));
			}
			
			String value = tokens.nextToken().trim();
			if (translate){
				value = Functions.translate(value, com.getForm(), sys.getApplicationResources());
			}
			
			js.append(a.a("")).append(Functions.stringToJs(value)).append(a.a(""));
			
		}
		
		js.append(a.a(""));
		
		return js.toString();
		
	}
	
	/**
	 * The default "no selection" text comes from WFRConfig. It is the result of getShowValue when
	 * no key matches, and the first entry written by navigateResult.
	 */
	private String getLookupDefaultText() {
		return WFRConfig.config().get(a.a(""), a.a(""));
	}
	
	@Override
	public String getValue() {
		return super.getValue();
	}
	
	@Override
	public void showResult(ResultSet rs) throws Exception {}
	
	@Override
	public void navigateResults(String key, boolean raw, boolean ajax) throws Exception {
		// Ignores the key, raw and ajax arguments and prints the full, unfiltered list.
		navigateResult(false, "", -1);		
	}
	
	public HTMLComboBox(HTMLInterface htmli, WFRData datai, WFRSystem sysi, WFRComponent componenti, ResultSet rsi, PrintWriter outi) throws Exception {
		super(htmli, datai, sysi, componenti, rsi, outi);
		
		values = new ArrayList<String>();
		StringTokenizer vals = new StringTokenizer(componenti.getProperty(ComponentProperty.VALORES), "\n");
		StringTokenizer dados = new StringTokenizer(componenti.getProperty(ComponentProperty.LISTA), "\n");
		
		// The loop runs once per non-empty LISTA line, so VALORES needs at least as many non-empty
		// lines or nextToken throws NoSuchElementException. Extra VALORES lines are ignored, and a
		// blank line in only one list shifts the pairing.
		while (dados.hasMoreTokens()) {
			
			String k = vals.nextToken().trim();
			String val = Functions.translate(dados.nextToken().trim(), componenti.getForm(), sysi.getApplicationResources());
			keys.add(k);
			values.add(val);
			
		}
		
	}
	
	@Override
	public String getShowValue() {
		
		Object val = getObjectValue();
		// Re-tokenises both properties on each call instead of using keys and values.
		StringTokenizer dados = new StringTokenizer(com.getProperty(ComponentProperty.LISTA).trim(), "\n");
		StringTokenizer vals = new StringTokenizer(com.getProperty(ComponentProperty.VALORES).trim(), "\n");
		String chave = "";
		String valor = "";
		String retorno = getLookupDefaultText();
		
		while (dados.hasMoreTokens()) {
			
			chave = vals.nextToken().trim();
			valor = Functions.translate(dados.nextToken().trim(), com.getForm(), sys.getApplicationResources());
			boolean iguais = false;
			// A numeric current value is compared with the key after Functions.toNumber, and other
			// values as text. The first match wins. For example, value 2 with VALORES "1\n2" and
			// LISTA "Yes\nNo" returns the translated "No".
			if(Functions.isNumeric(val)){
				iguais = Functions.objectEquals(val, Functions.toNumber(chave));
			}else{
				iguais = Functions.objectEquals(val, chave);
			}
			
			if (iguais) {
				retorno = valor;
				break;
			}
			
		}
		
		return retorno;

	}
	
	/**
	 * Prints a list declaring Settings.CHARSET. It starts with the default text, then has one
	 * entry per key and label, with both escaped by stringToHTMLString.
	 */
	private void navigateResult(boolean containsFilter, String condition, int filterType) {
		out.print(a.a("") + 
				  Settings.CHARSET + 
				  a.a(""));
		out.print(a.a(""));
		out.print(a.a("") + 
				  Functions.stringToXMLString(getLookupDefaultText()) + 
				  a.a(""));
		
		for(int i = 0; i < values.size(); i++) {
			String key = keys.get(i);
			String value = values.get(i);
			boolean doNotShow = false;
			// Filtering applies only on a search with a non-empty condition. Both sides are
			// upper-cased, so matching ignores case. For example, condition "ab" with LIKE_POS
			// keeps "Abc".
			if(containsFilter) {
				if(!condition.equals("")) {	
					// 2: contains, 3: starts with, 4: ends with; any other type shows every item
					switch(filterType) {
						case WFRData.SEARCH_TYPE_LIKE_FULL:
							doNotShow = value.toUpperCase().indexOf(condition.toUpperCase(), 0) == -1;
							break;
						case WFRData.SEARCH_TYPE_LIKE_POS:
							doNotShow = !value.toUpperCase().startsWith(condition.toUpperCase());
							break;
						case WFRData.SEARCH_TYPE_LIKE_PRE:
							doNotShow = !value.toUpperCase().endsWith(condition.toUpperCase());
							break;
					}
				}
			}
			if(!doNotShow) {
				out.print(a.a(""));
				out.print(Functions.stringToHTMLString(key));
				out.print(a.a(""));
				out.print(Functions.stringToHTMLString(value));
				out.print(a.a(""));
			}
		}
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
		out.print(a.a(""));
	}
	
	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		// Sends the raw key (getJsValue), not the translated label.
		if(com.isDBAware()){
			out.println(a.a("") + com.getCode() + a.a("") + getJsValue() + a.a(""));
		}
	}
	
	public String toArray(String list) {
		return toArray(list, false);
	}
	
	/**
	 * Only the first condition and first filter type are used, and fields is ignored. A missing
	 * filter type stays -1, which matches no case, so every item is shown. A non-integer filter
	 * type raises NumberFormatException.
	 */
	@Override
	public boolean searchResults(List<String> fields, List<String> conditions, List<String> filterTypes, boolean raw, boolean ajax) throws Exception {
		String condition = "";
		int filterType = -1;
		if(conditions != null) {
			if(!conditions.isEmpty()) {
				condition = conditions.iterator().next();
			}
		}
		if(filterTypes != null) {
			if(!filterTypes.isEmpty()) {
				filterType = Integer.parseInt(filterTypes.iterator().next().toString());
			}
		}
		
		navigateResult(true, condition, filterType);
		return true;
		
	}
	
}
