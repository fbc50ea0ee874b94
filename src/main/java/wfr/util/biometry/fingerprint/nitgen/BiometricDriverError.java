package wfr.util.biometry.fingerprint.nitgen;

/**
 * Falha do driver biometrico (abrir/fechar o leitor, capturar). Quando a
 * biblioteca devolve um codigo de erro, o driver o escreve na mensagem;
 * getCode() o recupera.
 */
public class BiometricDriverError extends Exception {

  private static final long serialVersionUID = 1L;

  public BiometricDriverError(String message) {
    super(message);
  }

  /**
   * O primeiro numero inteiro presente na mensagem (codigo de retorno da
   * biblioteca), ou -1 quando a mensagem nao traz nenhum.
   */
  public int getCode() {
    String msg = getMessage();
    if (msg == null) {
      return -1;
    }
    int i = 0;
    while (i < msg.length() && !Character.isDigit(msg.charAt(i))) {
      i++;
    }
    int j = i;
    while (j < msg.length() && Character.isDigit(msg.charAt(j)) && j - i < 9) {
      j++;
    }
    if (i == j) {
      return -1;
    }
    return Integer.parseInt(msg.substring(i, j));
  }
}
