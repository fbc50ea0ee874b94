package wfr.com;

import unnamed.a;

/**
 * Tipo de atalho: o que o atalho abre e a funcao javascript que o abre.
 */
public enum WFRShortcutType {
  FORM(a.a("")),
  REPORT(a.a(""));

  private final String function;

  private WFRShortcutType(String function) {
    this.function = function;
  }

  /** Nome da funcao javascript chamada pelo link do atalho. */
  public String getFunction() {
    return function;
  }
}
