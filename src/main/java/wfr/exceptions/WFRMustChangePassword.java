/*
 * A WebrunException subtype that adds no fields or behaviour, so callers can catch it on its own;
 * each constructor forwards its message, parameters or cause to the superclass.
 */
package wfr.exceptions;

/**
 * O usuário deve trocar a senha antes de continuar.
 */
public class WFRMustChangePassword extends WebrunException {
  private static final long serialVersionUID = 4411235817360002L;

  public WFRMustChangePassword(ExceptionMessage message) {
    super(message);
  }

  public WFRMustChangePassword(ExceptionMessage message, Object... parameters) {
    super(message, parameters);
  }

  public WFRMustChangePassword(Throwable cause, ExceptionMessage message) {
    super(cause, message);
  }

  public WFRMustChangePassword(Throwable cause) {
    super(cause);
  }
}
