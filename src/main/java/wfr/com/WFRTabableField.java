package wfr.com;

import java.io.Serializable;

/**
 * Componente de formulario que o usuario retirou da sequencia de tabulacao.
 * Dois campos sao iguais quando tem o mesmo codigo (usado em List.contains).
 */
public class WFRTabableField implements Serializable {

  private static final long serialVersionUID = 1L;
  private String codigo;

  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof WFRTabableField)) return false;
    String c = ((WFRTabableField) o).codigo;
    return codigo == null ? c == null : codigo.equalsIgnoreCase(c);
  }

  @Override
  public int hashCode() {
    return codigo == null ? 0 : codigo.toLowerCase().hashCode();
  }
}
