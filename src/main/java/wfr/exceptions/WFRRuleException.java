/*
 * Rule failure exception that can carry a rule name, a component code and a component description,
 * shown as labelled header lines ahead of the ordinary message. The constructors differ only in
 * which of these they fill, and only the four-argument constructor sets the component fields.
 * getShowMessage writes the headers and then uses the base formatting for the body.
 */
package wfr.exceptions;

import unnamed.StringTable;

import wfr.util.Resources;

/**
 * <p>
 * Exceção dedicada a exceções das regras da apliação.
 * 
 *
 */
public class WFRRuleException extends WebrunException {
	private String ruleName;
	private String componentName;
	private static final long serialVersionUID = 6636051583787149575L;
	private String componentDescription;
	public WFRRuleException(ExceptionMessage message, ExceptionMessage... parameters) {
		super(message, parameters);
	}
	public String getComponentDescription() {
		return componentDescription;
	}
	public WFRRuleException(ExceptionMessage message, String ruleName, ExceptionMessage... parameters) {
		super(message, parameters);
		this.ruleName = ruleName;
		this.localizeParameters = true;
	}
	/**
	 * The first String becomes the literal message text, which the base class shows when no label
	 * is set; the second String is the rule name.
	 */
	public WFRRuleException(String message, String ruleName) {
		super(message);
		this.ruleName = ruleName;
	}
	public WFRRuleException(ExceptionMessage message, String ruleName, Object... parameters) {
		super(message, parameters);
		this.ruleName = ruleName;
	}
	/**
	 * A call with a label and one String binds here, so that String becomes the rule name and not
	 * a message parameter, because Java picks a fixed-arity overload before the Object varargs
	 * one.
	 */
	public WFRRuleException(ExceptionMessage message, String ruleName) {
		super(message);
		this.ruleName = ruleName;
	}

	public String getComponentName() {
		return componentName;
	}
	public WFRRuleException(ExceptionMessage message) {
		super(message);
	}
	@Override
	public String getShowMessage(Resources resources, boolean showCause) {
		StringBuilder sb = new StringBuilder();
		// Each header is written only for a non-blank value. For example, rule name "R1" with no
		// component gives one rule line, then the message label, then the base text.
		boolean showRuleName = (this.getRuleName() != null && this.getRuleName().trim().length() > 0); 
		if( showRuleName ) {
			sb.append(StringTable.get("")).append(resources.getString(ExceptionMessage.LABEL_RULE)).append(StringTable.get("")).append(this.getRuleName()).append("\n");
		}
		boolean showComponent = (this.getComponentName() != null && this.getComponentName().trim().length() > 0); 
		if( showComponent ) {
			sb.append(StringTable.get("")).append(resources.getString(ExceptionMessage.LABEL_COMPONENT_CODE)).append(StringTable.get("")).append(this.getComponentName()).append("\n");
		}
		boolean showDescription = (this.getComponentDescription() != null && this.getComponentDescription().trim().length() > 0); 
		if( showDescription ) {
			sb.append(StringTable.get("")).append(resources.getString(ExceptionMessage.LABEL_COMPONENT_DESCRIPTION)).append(StringTable.get("")).append(this.getComponentDescription()).append("\n");
		}
		// The message label separates the headers from the body and is left out when no header was
		// written, so the plain case matches the base output.
		if( showRuleName || showComponent || showDescription ) {
			sb.append(StringTable.get("")).append(resources.getString(ExceptionMessage.LABEL_MESSAGE)).append(StringTable.get(""));
		}
		sb.append(super.getShowMessage(resources, showCause));
		return sb.toString();
	}
	public String getRuleName() {
		return ruleName;
	}
	public WFRRuleException(ExceptionMessage message, Object... parameters) {
		super(message, parameters);
	}
	public WFRRuleException(ExceptionMessage message, String ruleName, String componentName, String componentDescription ) {
		super(message);
		this.ruleName = ruleName;
		this.componentName = componentName;
		this.componentDescription = componentDescription;
	}
	public WFRRuleException(Throwable cause) {
		super(cause);
	}
	public WFRRuleException(String message) {
		super(message);
	}
}
