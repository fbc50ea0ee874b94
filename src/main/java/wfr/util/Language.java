/*
 * Immutable pair of a locale and the name shown for it; toString returns only the name, so the
 * object can be placed directly in lists and combo boxes.
 */
package wfr.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * Idioma disponível na interface: locale e nome exibido.
 */
public class Language implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Locale locale;
  private final String name;

  public Language(Locale locale, String name) {
    this.locale = locale;
    this.name = name;
  }

  public Locale getLocale() {
    return locale;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
