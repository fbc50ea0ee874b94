/*
 * Serializable data holder for one flow method, pairing identifying and descriptive text with
 * source texts, a list of parameter names and a link to a FlowMethodCategory. It has no logic:
 * every field starts null and is read and written only through its getter and setter, with no
 * checks, so any combination of values can be stored.
 */
package wfr.rules;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * JBFlow: Classe que define um método de FlowFunction de Regras de Negócios
 * Webrun. Um método é definido por: Código; {@link FlowMethodCategory
 * Categoria}; Descrição; Nome e Tipo.
 * 
 *
 */
public class FlowMethod implements Serializable {
	private String variantReturn;
	private String compatibility;
	private String summary;
	/**
	 * Boxed, so it stays null when never set; unboxing a null getType result into an int throws.
	 */
	private Integer type;
	/**
	 * Serializing a method also serializes this category and, through its parent links, the whole
	 * chain of ancestor categories.
	 */
	private FlowMethodCategory category;
	private String bdSource;
	private String name;
	private String callName;
	private String javascriptSource;
	private static final long serialVersionUID = 2956791296062691057L;
	private Long code;
	private String javaSource;
	/**
	 * setParams stores the caller's list reference and getParams returns it, so changes made
	 * through either side are seen by both. The list must itself be serializable for this object
	 * to serialize.
	 */
	private List<String> params;
	private String description;

	public void setCallName( String callName ) {
		this.callName = callName;
	}

	public String getBdSource() {
		return bdSource;
	}

	public void setBdSource( String bdSource ) {
		this.bdSource = bdSource;
	}

	public String getCompatibility() {
		return compatibility;
	}

	public String getJavascriptSource() {
		return javascriptSource;
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public List<String> getParams() {
		return params;
	}

	public void setCategory( FlowMethodCategory category ) {
		this.category = category;
	}

	public void setVariantReturn( String variantReturn ) {
		this.variantReturn = variantReturn;
	}

	public void setJavascriptSource( String javascriptSource ) {
		this.javascriptSource = javascriptSource;
	}

	public void setJavaSource( String javaSource ) {
		this.javaSource = javaSource;
	}

	public String getVariantReturn() {
		return variantReturn;
	}

	public void setCode( Long code ) {
		this.code = code;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setCompatibility( String compatibility ) {
		this.compatibility = compatibility;
	}

	public void setSummary( String summary ) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public Integer getType() {
		return type;
	}

	public String getJavaSource() {
		return javaSource;
	}

	public FlowMethodCategory getCategory() {
		return category;
	}

	public Long getCode() {
		return code;
	}

	public String getSummary() {
		return summary;
	}

	public void setType( Integer type ) {
		this.type = type;
	}

	public String getCallName() {
		return callName;
	}

	public String getName() {
		return name;
	}

	public void setParams( List<String> params ) {
		this.params = params;
	}
}
