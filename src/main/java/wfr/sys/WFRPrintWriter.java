package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

import unnamed.a;

/**
 * Classe de impressão que acumula em um buffer o conteúdo escrito no stream,
 * tratando os scripts ao inserir algo.
 */

public class WFRPrintWriter extends PrintWriter {

  private boolean modifyScripts = true;
  protected StringBuffer saida = new StringBuffer();

  public WFRPrintWriter(Writer writer, boolean modifyScripts) {
    super(writer, false);
    this.modifyScripts = modifyScripts;
  }

  @Override
  public void write(String s) {
    if (modifyScripts && !s.trim().startsWith(a.a("")) && !s.trim().startsWith(a.a(""))
        && !s.trim().startsWith(a.a(""))) {

      s = s.replaceAll(a.a(""), a.a(""));
      s = s.replaceAll(a.a(""), a.a(""));
      s = s.replaceAll(a.a(""), a.a(""));

    }

    saida.append(s);
  }

  public String getSaida() {
    return saida.toString().trim();
  }

  public WFRPrintWriter(Writer writer) {
    super(writer, false);
  }

  @Override
  public void println() {
    /* Somente gera a quebra de linha se os scripts não forem modificados */
    if (!modifyScripts) {
      saida.append("\n");
    }
  }

  public void setSaida(String plainSource) {
    saida = new StringBuffer();
    saida.append(plainSource);
  }

}
