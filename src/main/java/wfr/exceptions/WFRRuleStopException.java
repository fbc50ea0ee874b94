package wfr.exceptions;

/**
 * Lançada quando uma regra pede a interrupção da execução
 * (ver WFRRuleClient.stopRuleExecution). A mensagem de alerta da regra
 * segue como texto livre da exceção.
 */
public class WFRRuleStopException extends WebrunException {
  private static final long serialVersionUID = 4411235817360005L;

  public WFRRuleStopException(ExceptionMessage message, String alert) {
    super(message, alert);
  }

  public WFRRuleStopException(ExceptionMessage message) {
    super(message);
  }

  @Override
  public String getMessage() {
    return messageStr != null ? messageStr : super.getMessage();
  }
}
