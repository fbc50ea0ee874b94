/*
 * A WebrunException subtype with no state of its own, so this case can be caught separately; its
 * four constructors pass message, parameters and cause unchanged to the superclass.
 */
package wfr.exceptions;

/**
 * O sistema indicado não foi encontrado ou não foi informado.
 */
public class SystemNotFoundException extends WebrunException {
  private static final long serialVersionUID = 4411235817360004L;

  public SystemNotFoundException(ExceptionMessage message) {
    super(message);
  }

  public SystemNotFoundException(ExceptionMessage message, Object... parameters) {
    super(message, parameters);
  }

  public SystemNotFoundException(Throwable cause, ExceptionMessage message) {
    super(cause, message);
  }

  public SystemNotFoundException(Throwable cause) {
    super(cause);
  }
}
