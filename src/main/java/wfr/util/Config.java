package wfr.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Arquivo de configuração somente leitura, em seções, como um arquivo INI:
 *
 * <pre>
 * ; comentário
 * [secao]
 * chave=valor
 * chave=outro valor   (chave repetida: lista de valores)
 * </pre>
 *
 * Nomes de seções e chaves não diferenciam maiúsculas de minúsculas. Um
 * arquivo inexistente é lido como vazio. Chaves ausentes dão "" / 0 / false /
 * lista vazia.
 */
public class Config {
  private static final Logger logger = Logger.getLogger(Config.class);

  private final String fileName;
  /** seção (minúscula) -> seção */
  private final Map<String, Section> sections = new LinkedHashMap<String, Section>();

  private static class Section {
    final String name;
    /** chave (minúscula) -> chave original */
    final Map<String, String> names = new LinkedHashMap<String, String>();
    /** chave (minúscula) -> valores */
    final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    Section(String name) {
      this.name = name;
    }

    void add(String key, String value) {
      String k = key.toLowerCase();
      List<String> list = values.get(k);
      if (list == null) {
        list = new ArrayList<String>();
        values.put(k, list);
        names.put(k, key);
      }
      list.add(value);
    }
  }

  public Config(String fileName) {
    this.fileName = fileName;
    load();
  }

  private void load() {
    if (fileName == null) {
      return;
    }
    File file = new File(fileName);
    if (!file.isFile()) {
      return;
    }
    try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), Settings.CHARSET))) {
      Section current = section("", true);
      String line;
      boolean first = true;
      while ((line = in.readLine()) != null) {
        if (first) {
          first = false;
          if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
            line = line.substring(1);
          }
        }
        line = line.trim();
        if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
          continue;
        }
        if (line.startsWith("[") && line.endsWith("]")) {
          current = section(line.substring(1, line.length() - 1).trim(), true);
          continue;
        }
        int eq = line.indexOf('=');
        if (eq < 0) {
          current.add(line, "");
        } else {
          current.add(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
      }
    } catch (IOException e) {
      logger.error("", "", "Cannot read " + fileName, e);
    }
  }

  private Section section(String name, boolean create) {
    String k = name.toLowerCase();
    Section s = sections.get(k);
    if (s == null && create) {
      s = new Section(name);
      sections.put(k, s);
    }
    return s;
  }

  private List<String> values(String section, String key) {
    if (section == null || key == null) {
      return null;
    }
    Section s = section(section, false);
    return s == null ? null : s.values.get(key.toLowerCase());
  }

  /**
   * @return O (primeiro) valor da chave na seção, ou "" se não houver.
   */
  public String get(String section, String key) {
    List<String> v = values(section, key);
    return (v == null || v.isEmpty()) ? "" : v.get(0);
  }

  /**
   * @return true se a chave existe na seção (mesmo com valor vazio).
   */
  public boolean exists(String section, String key) {
    return values(section, key) != null;
  }

  /**
   * @return O valor inteiro da chave, ou 0 se ausente ou inválido.
   */
  public int getInt(String section, String key) {
    return getInt(section, key, 0);
  }

  /**
   * @return O valor inteiro da chave, ou <code>defaultValue</code> se ausente ou inválido.
   */
  public int getInt(String section, String key, int defaultValue) {
    String v = get(section, key).trim();
    if (v.length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(v);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * @return true se o valor for true/yes/sim/s/y/on/1.
   */
  public boolean getBoolean(String section, String key) {
    String v = get(section, key).trim().toLowerCase();
    return v.equals("true") || v.equals("yes") || v.equals("sim") || v.equals("s") || v.equals("y")
        || v.equals("on") || v.equals("1");
  }

  /**
   * @return Todos os valores da chave (uma linha por valor), ou lista vazia.
   */
  public List<String> getList(String section, String key) {
    List<String> v = values(section, key);
    return v == null ? new ArrayList<String>() : new ArrayList<String>(v);
  }

  /**
   * @return As chaves da seção (nome original) com as listas de valores.
   */
  public Map<String, List<String>> getList(String section) {
    Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
    Section s = section == null ? null : section(section, false);
    if (s != null) {
      for (Map.Entry<String, List<String>> e : s.values.entrySet()) {
        result.put(s.names.get(e.getKey()), new ArrayList<String>(e.getValue()));
      }
    }
    return result;
  }

  /**
   * @return As chaves da seção com as listas de valores (mapa vazio se a seção não existe).
   */
  public Map<String, List<String>> getMapItems(String section) {
    return getList(section);
  }

  /**
   * @return As chaves da seção com o (primeiro) valor de cada uma.
   */
  public Map<String, String> getMapStringItems(String section) {
    Map<String, String> result = new LinkedHashMap<String, String>();
    Section s = section == null ? null : section(section, false);
    if (s != null) {
      for (Map.Entry<String, List<String>> e : s.values.entrySet()) {
        result.put(s.names.get(e.getKey()), e.getValue().isEmpty() ? "" : e.getValue().get(0));
      }
    }
    return result;
  }

  /**
   * @return Os nomes das seções do arquivo (sem a seção anônima do início).
   */
  public List<String> getGroupsNames() {
    List<String> result = new ArrayList<String>();
    for (Section s : sections.values()) {
      if (s.name.length() > 0) {
        result.add(s.name);
      }
    }
    return Collections.unmodifiableList(result);
  }
}
