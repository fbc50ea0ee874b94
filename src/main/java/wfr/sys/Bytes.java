package wfr.sys;

/**
 * Conteudo binario guardado em memoria (para campos gravados no banco),
 * distinguindo-o do nome de um arquivo temporario no BinaryData.
 */
public class Bytes {

  private final byte[] bytes;

  public Bytes(byte[] bytes) {
    this.bytes = bytes;
  }

  public byte[] getBytes() {
    return bytes;
  }
}
