package wfr.com;

import java.io.Serializable;

import wfr.exceptions.WFRException;

/**
 * Cliente do servidor de captura digital: entrega uma captura ao servidor
 * (host:porta) e recebe o identificador com que ela foi gravada.
 * Protocolo de linha: envia "ADD " + captura + "\n" e le uma linha com o id.
 */
public class WFRDigitalCapture implements Serializable {

  private static final long serialVersionUID = 1L;
  private final String host;
  private final int port;

  public WFRDigitalCapture(String host, Integer port) {
    this.host = host;
    this.port = port == null ? 9192 : port.intValue();
  }

  /**
   * Envia a captura e devolve o id atribuido pelo servidor.
   */
  public int add(String capture) throws Exception {
    WebrunSocket socket = new WebrunSocket(host, port);
    try {
      socket.write("ADD " + (capture == null ? "" : capture) + "\n");
      String answer = socket.readLine();
      if (answer == null) {
        throw new WFRException(new Exception("Digital capture server " + host + ":" + port + " closed the connection"));
      }
      try {
        return Integer.parseInt(answer.trim());
      } catch (NumberFormatException e) {
        throw new WFRException(new Exception("Digital capture server " + host + ":" + port + " answered: " + answer));
      }
    } finally {
      socket.close();
    }
  }
}
