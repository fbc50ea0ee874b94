package wfr.rules;

import java.io.Serializable;

/**
 * <p>
 * JBFlow: Define uma categoria de método JBFlow com descrição e um código
 * identificador. Uma categoria associa de forma hierárquica uma categoria
 * pai.
 * 
 *
 */
public class FlowMethodCategory implements Serializable {
	private static final long serialVersionUID = -2692991514629464699L;
	private FlowMethodCategory parent;
	private String description;
	private Long code;

	public Long getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void setParent( FlowMethodCategory parent ) {
		this.parent = parent;
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public void setCode( Long code ) {
		this.code = code;
	}

	public FlowMethodCategory getParent() {
		return parent;
	}
}
