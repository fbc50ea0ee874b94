package wfr.com;

/**
 * Modo de exibicao de uma imagem de fundo.
 */
public enum ImageType {
  STRETCH("Esticada", "100% 100%"),
  CENTER("Centralizada", "center"),
  TILE("Lado a lado", "repeat"),
  NORMAL("Normal", "no-repeat");

  private final String description;
  private final String cssKey;

  private ImageType(String description, String cssKey) {
    this.description = description;
    this.cssKey = cssKey;
  }

  /** Valor CSS do modo de exibicao (posicao/repeticao do fundo). */
  public String getCssKey() {
    return cssKey;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Tipo pela descricao (ou pelo nome da constante); null se nao existe.
   */
  public static ImageType getByDescription(String description) {
    if (description == null) return null;
    String d = description.trim();
    for (ImageType t : values()) {
      if (t.description.equalsIgnoreCase(d) || t.name().equalsIgnoreCase(d)) return t;
    }
    return null;
  }
}
