package wfr.exceptions;

import java.io.Serializable;

import wfr.util.Resources;

/**
 * <p>
 * Define uma classe com métodos padrão de exceção.
 * 
 *
 */
public abstract class WebrunException extends Exception implements Serializable {
	private static final long serialVersionUID = -3195506377273098927L;
	protected boolean localizeParameters = false;
	
	protected ExceptionMessage message;
	/**
	 * Parâmetros
	 */
	protected Object[] parameters;

	protected String messageStr;

	/**
	 * Construtor
	 * 
	 * @param cause
	 *            Exceção causadora.
	 * @param message
	 *            Label de mensagem.
	 */
	public WebrunException(Throwable cause, ExceptionMessage message) {
		this(cause);
		this.message = message;
	}

	/**
	 * Construtor
	 * 
	 * @param cause
	 *            Exceção causadora.
	 * @param message
	 *            Label de mensagem.
	 * @param parameters
	 *            Parâmetros da mensagem.
	 */
	public WebrunException(Throwable cause, ExceptionMessage message, Object... parameters) {
		this(cause, message);
		this.parameters = parameters;
	}

	public WebrunException(Throwable cause, ExceptionMessage message, ExceptionMessage... parameters) {
		this(cause, message);
		this.parameters = parameters;
		this.localizeParameters = true;
	}

	/**
	 * Construtor
	 * 
	 * @param cause
	 *            Causadora da exceção.
	 */
	public WebrunException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return A mensagem da exceção causadora.
	 */
	protected String getCauseMessage() {
		if (this.getCause() != null) {
			return this.getCause().getMessage();
		} else {
			return null;
		}
	}

	/**
	 * Construtor
	 * 
	 * @param message
	 *            Label de mensagem.
	 * @param messageStr
	 *            Mensagem indicada.
	 * @param parameter
	 *            Parâmetros da mensagem.
	 */
	public WebrunException(ExceptionMessage message, String messageStr, Object... parameter) {
		super();
		this.messageStr = messageStr;
		this.message = message;
		this.parameters = parameter;
	}

	public WebrunException(ExceptionMessage message, Object... parameters) {
		this(message);
		this.parameters = parameters;
	}

	/**
	 * @return A mensagem da exceção traduzida ou a mensagem padrão da exceção
	 *         caso não haja tradução.
	 */
	public final String getShowMessage(Resources resources) {
		return getShowMessage(resources, false);
	}

	public WebrunException(ExceptionMessage message, ExceptionMessage... parameters) {
		this(message);
		this.parameters = parameters;
		this.localizeParameters = true;
	}

	public boolean localizeParameters() {
		return localizeParameters;
	}

	public WebrunException(ExceptionMessage message, String messageStr) {
		this.messageStr = messageStr;
		this.message = message;
	}

	public WebrunException(String messageStr) {
		this.messageStr = messageStr;
	}

	/**
	 * Construtor
	 * 
	 * @param message
	 *            Label de exceção.
	 */
	public WebrunException(ExceptionMessage message) {
		super();
		this.message = message;
	}

	/**
	 * @param resources
	 *            Componente que traduz a mensagem.
	 * @param showCause
	 *            Repassado às exceções causadoras do tipo WebrunException.
	 * @return A mensagem de exceção traduzida.
	 */
	public String getShowMessage(Resources resources, boolean showCause) {
		StringBuilder sb = new StringBuilder();
		if (message != null) {
			String msg;
			if (parameters != null) {
				if (localizeParameters) {
					Object[] tmp = new Object[parameters.length];
					for (int i = 0; i < parameters.length; i++) {
						if (parameters[i] instanceof ExceptionMessage) {
							tmp[i] = resources.getString(ExceptionMessage.class.cast(parameters[i]));
						} else {
							tmp[i] = resources.getString(String.class.cast(parameters[i]));
						}

					}
					msg = resources.getString(message, tmp);
				} else {
					msg = resources.getString(message, parameters);
				}
			} else {
				msg = resources.getString(message);
			}
			sb.append(msg);
			boolean hasMessage = sb.length() > 0;
			if (!hasMessage) {
				sb.append(resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED));
			}
			if (messageStr != null && messageStr.trim().length() > 0) {
				if (hasMessage) {
					sb.append("\n");
				}
				sb.append(messageStr);
			}
		} else if (messageStr != null && messageStr.trim().length() > 0) {
			sb.append(messageStr);
		} else {
			if (getCause() != null) {
				Throwable cause = getCause();
				if (cause instanceof WebrunException) {
					sb.append(((WebrunException) cause).getShowMessage(resources, showCause));
				} else {
					if (getCauseMessage() != null && getCauseMessage().trim().length() > 0) {
						sb.append(getCauseMessage());
					}
				}
			} else {
				if (getMessage() != null && getMessage().trim().length() > 0) {
					sb.append(getMessage());
				}
			}
		}
		return sb.toString();
	}

	public ExceptionMessage getLabelMessage() {
		return this.message;
	}

	public Object[] getParameters() {
		return this.parameters;
	}
}
