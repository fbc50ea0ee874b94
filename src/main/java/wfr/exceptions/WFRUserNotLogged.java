/*
 * Exception for a user who is not logged in; it keeps the user and password it was raised with,
 * both readable through getters. It formats its display message by its own rules instead of the
 * base ones. Both fields start as empty strings, so they are null only when a constructor is given
 * null.
 */
package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class WFRUserNotLogged extends WebrunException {

	private String user = "";

	private static final long serialVersionUID = -139342458314448581L;
	private String pass = "";

	public WFRUserNotLogged(Throwable cause) {
		super(cause);
	}

	public WFRUserNotLogged(Throwable cause, ExceptionMessage message) {
		super(cause, message);
	}

	public String getUser() {
		return user;
	}

	public WFRUserNotLogged(ExceptionMessage message) {
		super(message);
	}

	public String getPassword() {
		return pass;
	}

	public WFRUserNotLogged(ExceptionMessage message, String user, String pass, Object... parameters) {
		super(message, parameters);
		this.user = user;
		this.pass = pass;
	}

	public WFRUserNotLogged(ExceptionMessage message, String user, String pass) {
		super(message);
		this.user = user;
		this.pass = pass;
	}

	@Override
	public String getShowMessage(Resources resources, boolean showCause) {
		StringBuilder sb = new StringBuilder();
		// A missing label and the empty-string label both fall through to the cause or raw-message
		// path further down.
		if (message != null && message != ExceptionMessage.LABEL_EMPTY_STRING) {
			String msg;
			if (parameters != null) {
				if (localizeParameters) {
					Object[] tmp = new Object[parameters.length];
					for (int i = 0; i < parameters.length; i++) {
						tmp[i] = resources.getString((String) parameters[i]);

					}
					msg = resources.getString(message, tmp);
				} else {
					msg = resources.getString(message, parameters);
				}
			} else {
				msg = resources.getString(message);
			}
			sb.append(msg);
			// When the translated label is empty, the raw exception message goes on a new line, or
			// the not-specified text if that message is blank.
			if (msg.length() == 0) {
				sb.append("\n").append(getExceptionMessage(getMessage(), resources));
			}
			if (showCause && getCauseMessage() != null)
				sb.append("\n").append(getCauseMessage());
		} else {
			// A WebrunException cause formats itself recursively with the same showCause flag; any
			// other cause adds only its own message.
			if (getCause() != null) {
				Throwable cause = getCause();
				if (cause instanceof WebrunException) {
					sb.append(((WebrunException) cause).getShowMessage(resources, showCause));
				} else {
					if (getCauseMessage() != null) {
						sb.append(getCauseMessage());
					}
				}
			} else {
				if (getMessage() != null) {
					sb.append(getMessage());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Non-blank text goes through Functions.handleUserErrorMessage; null or blank text is replaced
	 * by the localized not-specified message.
	 */
	private String getExceptionMessage(String msg, Resources resources) {
		if (msg != null && msg.trim().length() > 0) {
			msg = Functions.handleUserErrorMessage(msg);
		} else {
			msg = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}
		return msg;
	}

}
