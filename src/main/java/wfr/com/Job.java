/*
 * Serializable holder for one scheduled job, with its id, the rule name to run and its parameters,
 * which the scheduler fills from a database row after splitting the parameter text on newlines.
 */
package wfr.com;

import java.io.Serializable;
import java.util.List;

public class Job implements Serializable {
	
	private Long id;
	
	private List<String> parameters;
	
	private static final long serialVersionUID = 3914775896044682611L;
	private String ruleName;

	public Long getId() {
		return id;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRuleName() {
		return ruleName;
	}

	public List<String> getParameters() {
		return parameters;
	}
}
