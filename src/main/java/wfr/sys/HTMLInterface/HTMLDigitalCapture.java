package wfr.sys.HTMLInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import wfr.util.biometry.Driver;
import wfr.util.biometry.fingerprint.nitgen.BiometricDriverError;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

/**
 * Captura de digital usada pelo HTMLDigitalCaptureApplet: aponta o JNA para a
 * pasta das dlls nativas, chama o driver do leitor e guarda o template e a
 * imagem da ultima captura. As mensagens de erro vem dos parametros do applet
 * (addError).
 */
public class HTMLDigitalCapture {

  /** Erros da captura; getValue() e o nome do parametro do applet com a mensagem. */
  public enum DigitalCaptureErrors {
    USER_CANCELLED_PROCESS("USER_CANCELLED_PROCESS"),
    WAIT_TIME_IS_OVER("WAIT_TIME_IS_OVER"),
    TRYING_SAVE_IMAGE("TRYING_SAVE_IMAGE"),
    FINGERPRINT_CATCH_FAILED("FINGERPRINT_CATCH_FAILED"),
    DEVICE_INIT_FAILED("DEVICE_INIT_FAILED");

    private final String value;

    DigitalCaptureErrors(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /** O tempo de espera pela digital acabou. */
  public static class DigitalCaptureTimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    public DigitalCaptureTimeoutException(String message) {
      super(message);
    }
  }

  /** O usuario cancelou a captura. */
  public static class DigitalCaptureCancelException extends Exception {
    private static final long serialVersionUID = 1L;

    public DigitalCaptureCancelException(String message) {
      super(message);
    }
  }

  // codigos de retorno da biblioteca NBioBSP (NBioAPIERROR_BASE_UI + n)
  private static final int NBIOAPIERROR_USER_CANCEL = 0x201;
  private static final int NBIOAPIERROR_USER_BACK = 0x202;
  private static final int NBIOAPIERROR_CAPTURE_TIMEOUT = 0x203;

  private final Map<DigitalCaptureErrors, String> errors =
      new EnumMap<DigitalCaptureErrors, String>(DigitalCaptureErrors.class);
  private Driver driver = null;
  private String lastImg = "";
  private String lastImgBase64 = "";

  /** @param libDir pasta onde o applet extraiu as dlls nativas do leitor */
  public HTMLDigitalCapture(String libDir) {
    if (libDir != null && libDir.length() > 0) {
      String path = System.getProperty("jna.library.path");
      if (path == null || path.length() == 0) {
        System.setProperty("jna.library.path", libDir);
      } else if (!(File.pathSeparator + path + File.pathSeparator)
          .contains(File.pathSeparator + libDir + File.pathSeparator)) {
        System.setProperty("jna.library.path", path + File.pathSeparator + libDir);
      }
    }
  }

  /** Arquivo de skin (idioma) da janela de captura, relativo a pasta das dlls. */
  public void setSkinFileName(String skinFileName) {
  }

  /** Mensagem mostrada para o erro; uma mensagem vazia mantem a padrao. */
  public void addError(DigitalCaptureErrors error, String message) {
    if (error != null && message != null && message.length() > 0) {
      errors.put(error, message);
    }
  }

  private String message(DigitalCaptureErrors error) {
    String msg = errors.get(error);
    return msg != null ? msg : error.getValue();
  }

  /**
   * Captura uma digital e devolve o template (FIR em texto).
   * @param mode 1 = cadastro; 2 = conferencia
   * @param timeout espera maxima em milissegundos
   */
  public String capture(int mode, int timeout)
      throws DigitalCaptureTimeoutException, DigitalCaptureCancelException, Exception {
    lastImg = "";
    lastImgBase64 = "";
    try {
      if (driver == null) {
        driver = new Hamster();
      }
      driver.capture(mode, timeout);
    } catch (BiometricDriverError e) {
      int code = e.getCode();
      if (code == NBIOAPIERROR_USER_CANCEL || code == NBIOAPIERROR_USER_BACK) {
        throw new DigitalCaptureCancelException(message(DigitalCaptureErrors.USER_CANCELLED_PROCESS));
      }
      if (code == NBIOAPIERROR_CAPTURE_TIMEOUT) {
        throw new DigitalCaptureTimeoutException(message(DigitalCaptureErrors.WAIT_TIME_IS_OVER));
      }
      if (code < 0) {
        // erro sem codigo: o leitor nao abriu (ou nao fechou)
        throw new Exception(message(DigitalCaptureErrors.DEVICE_INIT_FAILED), e);
      }
      throw new Exception(message(DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED), e);
    } catch (LinkageError e) {
      // biblioteca nativa ausente ou incompativel
      throw new Exception(message(DigitalCaptureErrors.DEVICE_INIT_FAILED), e);
    }

    String template = driver.getLastFIRText();
    if (template == null || template.length() == 0) {
      throw new Exception(message(DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED));
    }

    try {
      String img = driver.getLastFIRImage();
      if (img != null && img.length() > 0) {
        lastImg = img;
        lastImgBase64 = java.util.Base64.getMimeEncoder()
            .encodeToString(img.getBytes(StandardCharsets.ISO_8859_1));
      }
    } catch (RuntimeException e) {
      throw new Exception(message(DigitalCaptureErrors.TRYING_SAVE_IMAGE), e);
    }
    return template;
  }

  /** Imagem da ultima captura como entregue pelo driver ("" se nao houver). */
  public String getLastImg() {
    return lastImg;
  }

  /** Imagem da ultima captura em Base64 (linhas de 76 caracteres). */
  public String getLastImgBase64() {
    return lastImgBase64;
  }
}
