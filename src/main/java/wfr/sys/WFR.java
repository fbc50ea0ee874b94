package wfr.sys;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;

/**
 * Sistema carregado pelo WFRLoader: o arquivo WFRE e o sistema criado a partir dele.
 */
public class WFR {

  private final WFREFile file;
  private final WFRSystem system;

  public WFR(WFREFile file) throws Exception {
    this.file = file;
    this.system = WFRSystem.getInstance(file);
  }

  public WFREFile getFile() {
    return file;
  }

  public WFRSystem getSystem() {
    return system;
  }
}
