package wfr.rules;

import java.io.File;
import java.io.FilenameFilter;

import wfr.com.WFRSystem;

/**
 * Filtro dos arquivos gerados para as regras de um sistema (fontes .java e
 * classes compiladas, inclusive as com sufixo de hash "Nome.class123").
 */
public class WFRSystemRulesFilenameFilter implements FilenameFilter {

  public WFRSystemRulesFilenameFilter(WFRSystem sys) {
  }

  public boolean accept(File dir, String name) {
    if (name == null || new File(dir, name).isDirectory()) {
      return false;
    }
    return name.endsWith(".java") || name.endsWith(".class") || name.matches(".*\\.class\\d+");
  }
}
