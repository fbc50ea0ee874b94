package wfr.rules;

/**
 * Importador de web services usado pelo gerenciador de regras
 * (WFRRuleManager.getWebServiceImporter()). Nenhum chamador do primeiro
 * commit usa membros alem do construtor.
 */
public class WebServiceImporter {

  public WebServiceImporter() {
  }
}
