package wfr.com;

import java.io.Serializable;

/**
 * Relatorio de um sistema: codigo, nome e a definicao (texto) de onde foi criado.
 * WFRReportFactory escolhe a subclasse pelo inicio da definicao.
 */
public class WFRReport implements Serializable {

  private static final long serialVersionUID = 1L;
  protected transient WFRSystem system;
  protected final String definition;
  protected String id = "";
  protected String name = "";

  public WFRReport(WFRSystem sys, StringBuffer sbReport) {
    this.system = sys;
    this.definition = sbReport == null ? "" : sbReport.toString();
  }

  public WFRSystem getSystem() {
    return system;
  }

  public String getDefinition() {
    return definition;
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
