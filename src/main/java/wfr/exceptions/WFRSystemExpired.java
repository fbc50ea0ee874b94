/*
 * A stateless WebrunException subtype for this condition; its four constructors pass the message,
 * format parameters and cause straight to the matching superclass constructor.
 */
package wfr.exceptions;

/**
 * Sistema expirado ou número de série inválido.
 */
public class WFRSystemExpired extends WebrunException {
  private static final long serialVersionUID = 4411235817360003L;

  public WFRSystemExpired(ExceptionMessage message) {
    super(message);
  }

  public WFRSystemExpired(ExceptionMessage message, Object... parameters) {
    super(message, parameters);
  }

  public WFRSystemExpired(Throwable cause, ExceptionMessage message) {
    super(cause, message);
  }

  public WFRSystemExpired(Throwable cause) {
    super(cause);
  }
}
