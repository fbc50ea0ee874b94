package wfr.com;

/**
 * Tipo de uma acao de componente.
 */
public enum ActionType {
  UNKNOW(-1, "Unknow"),
  CHANGE_VALUE(0, "ChangeValue"),
  EXECUTE_RULE(1, "ExecuteRule");

  private final int code;
  private final String description;

  private ActionType(int code, String description) {
    this.code = code;
    this.description = description;
  }

  public int getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public static ActionType getByCode(int code) {
    for (ActionType t : values()) {
      if (t.code == code) return t;
    }
    return UNKNOW;
  }

  public static ActionType getByDescription(String description) {
    if (description != null) {
      String d = description.trim();
      for (ActionType t : values()) {
        if (t.description.equalsIgnoreCase(d) || t.name().equalsIgnoreCase(d)) return t;
      }
      try {
        return getByCode(Integer.parseInt(d));
      } catch (NumberFormatException e) {
        // nao numerico
      }
    }
    return UNKNOW;
  }
}
