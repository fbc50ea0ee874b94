package wfr.rules;

/**
 * Onde uma regra (fluxo) e executada: no servidor (Java) ou no cliente (JavaScript).
 */
public enum WFRAvailableRuleType {
  JAVA,
  JS
}
