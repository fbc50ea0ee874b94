package wfr.rules;

/**
 * Tipos de dados dos parametros/retorno de uma regra (metadados).
 */
public enum WFRRuleType {
  STRING(String.class, "Letras", "String", "Texto", "Text"),
  INTEGER(Long.class, "Inteiro", "Integer", "Long", "Int"),
  DOUBLE(Double.class, "Fracionado", "Double", "Float", "Number", "Numero"),
  DATE(java.util.Date.class, "Data", "Date", "DateTime", "Data Hora", "Hora", "Time"),
  BOOLEAN(Boolean.class, "Logico", "L\u00f3gico", "Boolean"),
  TABLE(Object.class, "Tabela", "Table", "ResultSet"),
  OBJECT(Object.class, "Objeto", "Object"),
  VARIANT(String.class, "Variante", "Variant");

  private final Class<?> clazz;
  private final String[] aliases;

  WFRRuleType(Class<?> clazz, String... aliases) {
    this.clazz = clazz;
    this.aliases = aliases;
  }

  /** Classe Java usada para o tipo (ex.: na geracao do web service). */
  public Class<?> getClazz() {
    return clazz;
  }

  /**
   * Obtem o tipo pelo nome (nome do enum ou alias, sem diferenciar maiusculas).
   * Tipo desconhecido ou vazio resulta em VARIANT.
   */
  public static WFRRuleType get(String type) {
    if (type == null) {
      return VARIANT;
    }
    String t = type.trim();
    for (WFRRuleType rt : values()) {
      if (rt.name().equalsIgnoreCase(t)) {
        return rt;
      }
      for (String alias : rt.aliases) {
        if (alias.equalsIgnoreCase(t)) {
          return rt;
        }
      }
    }
    return VARIANT;
  }
}
