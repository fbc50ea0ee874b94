package wfr.util.biometry;

import wfr.util.biometry.fingerprint.nitgen.BiometricDriverError;

/**
 * Driver de um leitor biometrico: captura uma amostra e guarda o resultado da
 * ultima captura (o FIR em texto e a imagem da digital).
 */
public abstract class Driver {

  /**
   * Captura uma digital.
   * @param mode 1 = cadastro (enroll); outro valor = conferencia
   * @param timeout tempo maximo de espera em milissegundos; 0 = o padrao do driver
   * @return true se a captura terminou
   */
  public abstract boolean capture(int mode, int timeout) throws BiometricDriverError;

  /** FIR (template) da ultima captura, codificado em texto. */
  public abstract String getLastFIRText();

  /** Imagem da ultima captura, como entregue pelo driver. */
  public abstract String getLastFIRImage();
}
