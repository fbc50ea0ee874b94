package wfr.sys.HTMLInterface;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Monta os pedidos de download de arquivos do servidor.
 */
public class HTMLDownload {

	private HTMLDownload() {
	}

	/**
	 * Codifica o caminho do arquivo para ser enviado na URL de download
	 * (Base64 seguro para URL, sem preenchimento). Quem monta a URL acrescenta
	 * o hash do caminho para conferencia.
	 */
	public static String createRequest(String path) {
		if (path == null)
			path = "";
		return Base64.getUrlEncoder().withoutPadding()
				.encodeToString(path.getBytes(StandardCharsets.UTF_8));
	}
}
