package wfr.com;

import java.util.List;

import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * Elemento que tem propriedades de componente: sistema, formulario ou componente.
 */
public interface ComponentInterface {

  String getProperty(ComponentProperty property);

  List<WFRAction> getActions(String event);

  /** Formulario do elemento (o proprio, o do componente ou o principal do sistema). */
  WFRForm getForm();
}
