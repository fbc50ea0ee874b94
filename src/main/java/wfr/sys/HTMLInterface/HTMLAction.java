package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wfr.com.ActionType;
import wfr.com.ComponentInterface;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.rules.RulesFunctions;
import wfr.rules.WFRAvailableRuleType;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * Converte as acoes (regras) associadas aos eventos de um sistema, formulario
 * ou componente nos comandos Javascript que as disparam no navegador.
 */
public class HTMLAction implements Serializable {

	private static final long serialVersionUID = 2871526635310977519L;

	/** Codigo da acao "executar regra" nas definicoes. */
	private static final int EXECUTE_RULE_CODE = 12;

	/** Chaves dos parametros da acao: nome da regra e lista de parametros. */
	public static final String RULE_PARAM = "REGRA";
	public static final String RULE_PARAMS_PARAM = "PARAMETROS";

	/** Todas as regras (padrao) ou apenas as regras de servidor. */
	public static final int DEFAULT_EXECUTE_RULE_TYPE = 0;
	public static final int SERVER_EXECUTE_RULE_TYPE = 1;

	private transient WFRSystem sys;
	private transient ComponentInterface owner;

	private int executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;

	/**
	 * @param owner sistema, formulario ou componente dono das acoes; os
	 *              dados, o registro e o elemento nao mudam as chamadas geradas
	 */
	public HTMLAction(WFRData data, WFRSystem sys, ComponentInterface owner, ResultSet rs, HTMLElement element) {
		this.sys = sys;
		this.owner = owner;
	}

	public void setExecuteRuleType(int type) {
		executeRuleType = type;
	}

	public void setExecuteRuleTypeAsDefault() {
		executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;
	}

	/**
	 * Comandos Javascript das regras do evento (nunca null).
	 */
	public List<String> getAction(String event) {
		return getAction(event, null);
	}

	/**
	 * Comandos Javascript das regras do evento; com ruleType JS, apenas as
	 * regras que executam no cliente.
	 */
	public List<String> getAction(String event, WFRAvailableRuleType ruleType) {
		List<String> result = new ArrayList<String>();
		List<WFRAction> actions = getActions(event);
		if (actions == null)
			return result;

		for (WFRAction action : actions) {
			if (!isRule(action))
				continue;
			String rule = action.getParam(RULE_PARAM);
			if (rule == null || rule.trim().length() == 0)
				continue;
			rule = rule.trim();

			boolean js = isJSRule(rule);
			if (ruleType == WFRAvailableRuleType.JS && !js)
				continue;
			if (executeRuleType == SERVER_EXECUTE_RULE_TYPE && js)
				continue;

			result.add(buildCall(rule, js, action.getParam(RULE_PARAMS_PARAM)));
		}
		return result;
	}

	/**
	 * Indica se algum evento do dono tem acao de regra.
	 */
	public boolean hasRuleAction() {
		Map<String, List<WFRAction>> all = null;
		if (owner instanceof WFRComponent)
			all = ((WFRComponent) owner).getAllActions();
		else if (owner instanceof WFRForm)
			all = ((WFRForm) owner).getAllActions();
		if (all == null)
			return false;
		for (List<WFRAction> actions : all.values()) {
			if (actions == null)
				continue;
			for (WFRAction action : actions)
				if (isRule(action))
					return true;
		}
		return false;
	}

	private List<WFRAction> getActions(String event) {
		if (owner instanceof WFRComponent)
			return ((WFRComponent) owner).getActions(event);
		if (owner instanceof WFRForm)
			return ((WFRForm) owner).getActions(event);
		if (owner instanceof WFRSystem)
			return ((WFRSystem) owner).getActions(event);
		return null;
	}

	private boolean isRule(WFRAction action) {
		return action != null
				&& (action.getCode() == EXECUTE_RULE_CODE || action.getType() == ActionType.EXECUTE_RULE);
	}

	private boolean isJSRule(String rule) {
		try {
			return sys != null && sys.getJSManager() != null && sys.getJSManager().isJSRule(rule);
		} catch (Exception e) {
			return false;
		}
	}

	private WFRForm getForm() {
		if (owner instanceof WFRComponent)
			return ((WFRComponent) owner).getForm();
		if (owner instanceof WFRForm)
			return (WFRForm) owner;
		return null;
	}

	/**
	 * Monta a chamada: regras de cliente chamam a funcao gerada da regra,
	 * regras de servidor sao pedidas ao servidor.
	 */
	private String buildCall(String rule, boolean js, String params) {
		WFRForm form = getForm();
		String sysCode = sys != null ? sys.getCode() : "";
		String formCode = form != null ? form.getCodeStr() : "";

		StringBuilder list = new StringBuilder("[");
		if (params != null) {
			boolean first = true;
			for (String p : params.split("\n")) {
				p = p.trim();
				if (p.length() == 0)
					continue;
				if (!first)
					list.append(", ");
				first = false;
				WFRComponent cmp = form != null ? form.getComponentByName(p) : null;
				if (cmp != null)
					list.append("controller.getElementById(").append(cmp.getCode()).append(")");
				else
					list.append("'").append(Functions.stringToJs(p)).append("'");
			}
		}
		list.append("]");

		StringBuilder b = new StringBuilder();
		b.append(js ? "executeJSRule('" : "executeRule('").append(Functions.stringToJs(sysCode)).append("', '")
				.append(Functions.stringToJs(formCode)).append("', '")
				.append(Functions.stringToJs(js ? RulesFunctions.reduceVariable(rule, false) : rule)).append("', ")
				.append(list).append(");");
		return b.toString();
	}
}
