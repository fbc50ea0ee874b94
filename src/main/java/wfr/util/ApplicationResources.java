package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;

/**
 * Traduções dos textos de um sistema (descrições de formulários, componentes,
 * menus, mensagens de regras).
 * <p>
 * As traduções ficam em arquivos de propriedades na pasta do sistema:
 * <code>&lt;systemsDir&gt;/&lt;código&gt;/translations/&lt;locale&gt;.properties</code>
 * (ex.: <code>en_US.properties</code>), uma linha <code>texto=tradução</code>.
 * {@link #generateTranslationsFile()} grava as mesmas traduções para o
 * navegador em <code>&lt;dir&gt;/translations/&lt;código&gt;_&lt;locale&gt;.js</code>.
 */
public class ApplicationResources implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final Logger logger = Logger.getLogger(ApplicationResources.class);
  private static final String FOLDER = "translations";

  private final String systemCode;
  /** locale (toString) -> (texto -> tradução) */
  private final Map<String, Map<String, String>> translations = new LinkedHashMap<String, Map<String, String>>();

  /**
   * @param system sistema dono dos textos.
   * @param db conexão do sistema (as traduções são lidas de arquivos; não é usada).
   */
  public ApplicationResources(WFRSystem system, DBConnection db) {
    this.systemCode = system == null ? "" : system.getCode();
    load();
  }

  private File sourceFolder() {
    return new File(WFRConfig.systemsDir() + File.separator + systemCode + File.separator + FOLDER);
  }

  private void load() {
    File folder = sourceFolder();
    File[] files = folder.isDirectory() ? folder.listFiles() : null;
    if (files == null) {
      return;
    }
    for (File f : files) {
      String name = f.getName();
      if (!f.isFile() || !name.endsWith(".properties")) {
        continue;
      }
      String locale = name.substring(0, name.length() - ".properties".length());
      Properties p = new Properties();
      try (Reader in = new InputStreamReader(new FileInputStream(f), Settings.CHARSET)) {
        p.load(in);
      } catch (IOException e) {
        logger.error("", systemCode, "Cannot read " + f.getPath(), e);
        continue;
      }
      Map<String, String> map = new TreeMap<String, String>();
      for (String key : p.stringPropertyNames()) {
        map.put(key, p.getProperty(key));
      }
      translations.put(locale, map);
    }
  }

  /**
   * @return A tradução do texto para o locale (ou para o idioma do locale), ou null se não houver.
   */
  public String getString(String text, Locale locale) {
    if (text == null || locale == null) {
      return null;
    }
    Map<String, String> map = translations.get(locale.toString());
    String value = map == null ? null : map.get(text);
    if (value == null && locale.getCountry().length() > 0) {
      map = translations.get(locale.getLanguage());
      value = map == null ? null : map.get(text);
    }
    return value;
  }

  /**
   * @return A tradução do texto para o locale, ou o próprio texto se não houver.
   */
  public String translate(String text, Locale locale) {
    String value = getString(text, locale);
    return value == null ? text : value;
  }

  /**
   * Grava, para cada locale com traduções, um script com o objeto
   * <code>var WFR_TRANSLATIONS = {...}</code> usado pelo navegador.
   */
  public void generateTranslationsFile() {
    if (translations.isEmpty() || WFRConfig.dir() == null) {
      return;
    }
    File folder = new File(WFRConfig.dir() + File.separator + FOLDER);
    if (!folder.exists() && !folder.mkdirs()) {
      logger.error("", systemCode, "Cannot create " + folder.getPath());
      return;
    }
    for (Map.Entry<String, Map<String, String>> e : translations.entrySet()) {
      File target = new File(folder, systemCode + "_" + e.getKey() + ".js");
      StringBuilder sb = new StringBuilder("var WFR_TRANSLATIONS = {");
      boolean first = true;
      for (Map.Entry<String, String> t : e.getValue().entrySet()) {
        if (!first) {
          sb.append(',');
        }
        first = false;
        sb.append("\n  ").append(jsString(t.getKey())).append(": ").append(jsString(t.getValue()));
      }
      sb.append("\n};\n");
      try (Writer out = new OutputStreamWriter(new java.io.FileOutputStream(target), Settings.CHARSET)) {
        out.write(sb.toString());
      } catch (IOException ex) {
        logger.error("", systemCode, "Cannot write " + target.getPath(), ex);
      }
    }
  }

  private static String jsString(String s) {
    StringBuilder sb = new StringBuilder("\"");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '<': sb.append("\\u003C"); break;
        default:
          if (c < 0x20 || c == '\u2028' || c == '\u2029') {
            sb.append(String.format("\\u%04X", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.append('"').toString();
  }
}
