package wfr.com;

/**
 * Separador de itens de menu.
 */
public class WFRMenuSeparator extends WFRMenu {

  public WFRMenuSeparator() {
    super();
  }

  public WFRMenuSeparator(WFRSystem sys, String code) {
    super(sys);
    this.code = code == null ? "" : code;
  }
}
