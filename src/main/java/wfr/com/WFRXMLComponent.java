package wfr.com;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Element;

import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import unnamed.a;

/**
 * Componente de um formulario lido de XML (sistema offline / formularios externos).
 * As propriedades vem dos atributos do elemento e da lista de propriedades
 * filha (mesmo formato de WebrunProperties.load); as acoes vem dos elementos
 * filhos que contem ACTION, no formato de WFRAction.loadActionsFromXML.
 */
public class WFRXMLComponent extends WFRComponent {

  private static final long serialVersionUID = 1L;

  public WFRXMLComponent(WFRXMLForm form, Element e) throws Exception {
    super();
    this.form = form;
    this.formCode = form.getCode();

    WebrunProperties props = new WebrunProperties();
    for (Object o : e.getAttributes()) {
      Attribute at = (Attribute) o;
      props.put(at.getName(), at.getValue());
    }
    props.load(e);

    String c = props.getString(a.a(""), true).trim();
    if (Functions.isNumeric(c)) {
      this.code = Integer.parseInt(c);
    } else if (c.length() > 0) {
      this.code = form.getSystem().getGuidCode(c);
    } else {
      this.code = getGenCode();
    }
    String t = props.getString(ComponentProperty.TIPO.getDescription(), true).trim();
    this.type = t.length() > 0 ? t.charAt(0) : ' ';

    create(form.db, form, props, createActions(e));
  }

  private static Map<String, List<WFRAction>> createActions(Element e) throws Exception {
    Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);
    for (Object o : e.getChildren()) {
      Element event = (Element) o;
      List xactions = event.getChildren("ACTION");
      if (xactions.isEmpty()) continue;
      String moment = event.getAttributeValue("TYPE");
      List<WFRAction> list = new ArrayList<WFRAction>();
      for (Object x : xactions) {
        Element xa = (Element) x;
        WebrunProperties properties = new WebrunProperties();
        properties.load(xa.getChild(a.a("")));
        list.add(new WFRAction(ActionType.getByDescription(xa.getAttributeValue("TYPE")), moment, properties));
      }
      actions.put(moment, list);
    }
    return actions;
  }
}
