package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Canal de escrita usado quando a saida e embutida em outra resposta
 * (chamadas internas). Escreve no writer de origem; o tipo serve para que
 * os chamadores saibam que nao devem gerar o cabecalho/rodape HTML.
 */
public class InnerPrintWriter extends PrintWriter {

  public InnerPrintWriter(Writer out) {
    super(out);
  }
}
