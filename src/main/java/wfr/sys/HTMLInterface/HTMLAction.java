package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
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
import unnamed.a;

/**
 * Converte as acoes (regras) associadas aos eventos de um sistema, formulario
 * ou componente nos comandos Javascript que as disparam no navegador.
 */
public class HTMLAction implements Serializable {

	private static final long serialVersionUID = 2871526635310977519L;

	/** Codigo da acao "executar regra" nas definicoes. */
	static final int EXECUTE_RULE_CODE = 12;

	/** Chaves dos parametros da acao: nome da regra e lista de parametros (como HTMLInterface.executeRule). */
	public static final String RULE_PARAM = a.a("");
	public static final String RULE_PARAMS_PARAM = a.a("");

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
	 * Monta a chamada da regra no formato de HTMLForm.designExecuteRule:
	 * componentes do formulario pelo codigo, os demais como texto.
	 */
	private String buildCall(String rule, boolean js, String params) {
		WFRForm form = getForm();
		String sysCode = sys != null ? sys.getCode() : "";
		String formCode = form != null ? form.getCodeStr() : "";

		StringBuilder list = new StringBuilder();
		for (Iterator<String> it = Functions.stringToList(params, a.a("")).iterator(); it.hasNext();) {
			String p = it.next().trim();
			WFRComponent cmp = form != null ? form.getComponentByName(p) : null;
			list.append(cmp != null ? String.valueOf(cmp.getCode()) : a.a("") + Functions.stringToJs(p) + a.a(""));
			if (it.hasNext())
				list.append(a.a(""));
		}
		return (js ? a.a("") : a.a("")) + sysCode + a.a("") + formCode + a.a("")
				+ (js ? RulesFunctions.reduceVariable(rule, false) : rule) + a.a("") + list + a.a("");
	}
}
