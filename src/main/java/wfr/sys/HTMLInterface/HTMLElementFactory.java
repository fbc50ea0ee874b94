package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Cria o elemento DHTML correspondente ao tipo de um componente de
 * formulario (letras de tipo definidas em HTMLElement).
 */
public class HTMLElementFactory {

  private HTMLElementFactory() {
  }

  /**
   * Devolve o elemento HTML do componente, ou null se o tipo do componente
   * nao tiver representacao HTML.
   */
  public static HTMLElement getInstance(HTMLInterface htmli, WFRData data, WFRComponent com, WFRSystem sys,
      ResultSet rs, PrintWriter out) throws Exception {
    if (com == null)
      return null;
    switch (com.getType()) {
    case HTMLElement.CHART:
      return new HTMLChart(htmli, data, sys, com, rs, out);
    case HTMLElement.COMBOBOX:
      return new HTMLComboBox(htmli, data, sys, com, rs, out);
    case HTMLElement.DETAILPANEL:
      return new HTMLDetailPanel(htmli, data, sys, com, rs, out);
    case HTMLElement.EDIT:
      return new HTMLEdit(htmli, data, sys, com, rs, out);
    case HTMLElement.GRID:
      return new HTMLGrid(htmli, data, sys, com, rs, out);
    case HTMLElement.CHECKBOX:
      return new HTMLCheckbox(htmli, data, sys, com, rs, out);
    case HTMLElement.IMAGE:
      return new HTMLImage(htmli, data, sys, com, rs, out);
    case HTMLElement.LOOKUP:
      return new HTMLLookup(htmli, data, sys, com, rs, out);
    case HTMLElement.MEMO:
      return new HTMLMemo(htmli, data, sys, com, rs, out);
    case HTMLElement.DUALLIST:
      return new HTMLDualList(htmli, data, sys, com, rs, out);
    case HTMLElement.TREEVIEWLEVEL:
      return new HTMLTreeview(htmli, data, sys, com, rs, out);
    case HTMLElement.RADIOGROUP:
      return new HTMLRadioGroup(htmli, data, sys, com, rs, out);
    case HTMLElement.HIDDEN:
      return getHiddenInstance(htmli, data, com, sys, rs, out);
    default:
      if (isSerie(com))
        return new HTMLSerie(htmli, data, sys, com, rs, out);
      return null;
    }
  }

  /**
   * Elemento oculto que guarda o valor do componente no formulario.
   */
  public static HTMLHidden getHiddenInstance(HTMLInterface htmli, WFRData data, WFRComponent com, WFRSystem sys,
      ResultSet rs, PrintWriter out) throws Exception {
    return new HTMLHidden(htmli, data, sys, com, rs, out);
  }

  /**
   * Um componente e serie quando algum grafico do seu formulario o lista na
   * propriedade SERIES (mesmo criterio de HTMLSerie.innerHTML).
   */
  private static boolean isSerie(WFRComponent com) {
    if (com.getForm() == null || com.getName() == null || com.getName().length() == 0)
      return false;
    List<?> components = com.getForm().getAllComponents();
    for (Object o : components) {
      WFRComponent comp = (WFRComponent) o;
      if (comp != com && comp.getType() == HTMLElement.CHART
          && comp.getProperty(ComponentProperty.SERIES).contains(com.getName()))
        return true;
    }
    return false;
  }
}
