package wfr.rules;

/**
 * Importador de web services usado pelo gerenciador de regras
 * (WFRRuleManager.getWebServiceImporter()).
 */
public class WebServiceImporter {

  public WebServiceImporter() {
  }
}
