package wfr.com;

/**
 * Tipo de atalho: o que o atalho abre e a funcao javascript que o abre.
 */
public enum WFRShortcutType {
  FORM("openForm"),
  REPORT("openReport");

  private final String function;

  private WFRShortcutType(String function) {
    this.function = function;
  }

  /** Nome da funcao javascript chamada pelo link do atalho. */
  public String getFunction() {
    return function;
  }
}
