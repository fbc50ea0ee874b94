package wfr.util;

/**
 * Constantes gerais do runtime.
 */
public final class Settings {
  /** Codificação usada nas páginas, URLs e arquivos gerados. */
  public static final String CHARSET = "UTF-8";

  private Settings() {
  }
}
