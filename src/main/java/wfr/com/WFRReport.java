package wfr.com;

import java.io.Serializable;

/**
 * Relatorio de um sistema: codigo e nome. WFRReportFactory escolhe a
 * subclasse pelo inicio da definicao (texto) de onde ele e criado.
 */
public class WFRReport implements Serializable {

  private static final long serialVersionUID = 1L;
  protected String id = "";
  protected String name = "";

  public WFRReport(WFRSystem sys, StringBuffer sbReport) {
  }

  public String getID() {
    return id;
  }

  public void setId(String id) {
    this.id = id == null ? "" : id.trim();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name == null ? "" : name.trim();
  }
}
