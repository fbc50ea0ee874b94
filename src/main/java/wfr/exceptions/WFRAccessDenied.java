/*
 * A separate WebrunException subtype that adds no fields; each of its constructors only forwards
 * its message, parameters or cause to the superclass constructor of the same shape.
 */
package wfr.exceptions;

/**
 * Acesso negado ao usuário (permissão, período de acesso ou gerente).
 */
public class WFRAccessDenied extends WebrunException {
  private static final long serialVersionUID = 4411235817360001L;

  public WFRAccessDenied(ExceptionMessage message) {
    super(message);
  }

  public WFRAccessDenied(ExceptionMessage message, Object... parameters) {
    super(message, parameters);
  }

  public WFRAccessDenied(Throwable cause, ExceptionMessage message) {
    super(cause, message);
  }

  public WFRAccessDenied(Throwable cause) {
    super(cause);
  }
}
