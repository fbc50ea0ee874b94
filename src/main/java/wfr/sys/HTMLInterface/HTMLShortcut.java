package wfr.sys.HTMLInterface;

import java.io.Serializable;

/**
 * Atalhos do usuario na interface DHTML; criado quando o login e aceito.
 */
public class HTMLShortcut implements Serializable {

	private static final long serialVersionUID = 5204968823645108176L;

	public HTMLShortcut(HTMLInterface htmli) {
	}
}
