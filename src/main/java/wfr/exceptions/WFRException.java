/*
 * General application exception that holds no state: each constructor passes its arguments to the
 * WebrunException constructor of the same shape, so callers can combine a message label, a cause
 * and either raw or label parameters.
 */
package wfr.exceptions;

/**
 * Exceção geral da aplicação.
 * 
 *
 */
public class WFRException extends WebrunException {
	private static final long serialVersionUID = 633493873649024409L;

	public WFRException(ExceptionMessage message, Object... parameters) {
		super(message, parameters);
	}

	public WFRException(Throwable cause, ExceptionMessage message) {
		super(cause, message);
	}

	public WFRException(Throwable cause) {
		super(cause);
	}

	public WFRException(Throwable cause, ExceptionMessage message, Object... parameters) {
		super(cause, message, parameters);
	}

	/**
	 * Labels given as parameters, rather than plain objects, make the base class translate each
	 * one before it goes into the message.
	 */
	public WFRException(ExceptionMessage message, ExceptionMessage... parameters) {
		super(message, parameters);
	}

	public WFRException(Throwable cause, ExceptionMessage message, ExceptionMessage... parameters) {
		super(cause, message, parameters);
	}

	public WFRException(ExceptionMessage message) {
		super(message);
	}

}
