/*
 * Represents an action (type, the moment it runs at, and its parameters) and loads whole sets of
 * actions from an XML file. `loadActionsFromXML` reads each group element's TYPE as the moment and
 * builds one WFRAction per ACTION child, keyed by moment in the returned map. Every instance is
 * filled by `create`, which for CHANGE_VALUE actions also derives the names of dependent fields
 * from one parameter.
 */
package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

public class WFRAction
  implements Serializable
{

  private static final long serialVersionUID = -7563937872655087659L;
  protected int code;
  protected ArrayList<String> fields;
  protected String moment;
  protected WebrunProperties parameters;
  protected ActionType type = ActionType.UNKNOW;

  public int getCode()
  {
    return code;
  }

  public ActionType getType()
  {
    return type;
  }

  /**
   * Leaves type at UNKNOW and code, moment, parameters and fields unset until create runs.
   */
  public WFRAction()
    throws Exception
  {}

  protected void create(ActionType type, String moment, WebrunProperties parameters)
    throws Exception
  {
    this.type = type;
    // The numeric code always mirrors the action type's code.
    code = type.getCode();
    this.moment = moment;
    this.parameters = parameters;
    fields = new ArrayList();
    if (type == ActionType.CHANGE_VALUE)
    {
      // one dependent field per line; the field name is the part before the separator
      String flds = getParam(a.a(""));
      // StringTokenizer drops empty tokens, so blank lines yield no field.
      StringTokenizer toks = new StringTokenizer(flds, "\n");
      for (; toks.hasMoreTokens();)
      {
        flds = toks.nextToken();
        flds = flds.substring(0, flds.indexOf(""));
        fields.add(flds);
      }

      fields.trimToSize();
    }
  }

  public static Map<String,List<WFRAction>> loadActionsFromXML(File xmlFile)
    throws Exception
  {
    Map<String, List<WFRAction> > list = new HashMap<String, List<WFRAction> >();
    // A missing file yields an empty map rather than an error.
    if (xmlFile.exists())
    {
      Document m_objDocument = null;
      SAXBuilder m_saxBuilder = new SAXBuilder();
      // Turning off external entities stops the parser from pulling in outside content referenced
      // by the file.
      m_saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      m_saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      m_objDocument = m_saxBuilder.build(xmlFile);
      List xelems = m_objDocument.getRootElement().getChildren(a.a(""));
      List xaction;
      for (Iterator it = xelems.iterator(); it.hasNext();)
      {
        Element elem = (Element)it.next();
        // The group's TYPE becomes the map key; a later group with the same TYPE replaces the
        // earlier list.
        String moment = elem.getAttributeValue("TYPE");
        xaction = elem.getChildren("ACTION");
        ArrayList tmp = new ArrayList();
        Element e;
        for (Iterator it2 = xaction.iterator(); it2.hasNext(); )
        {
             e = (Element)it2.next();
             // Each ACTION's TYPE attribute is looked up by description to get the ActionType.
             ActionType type = ActionType.getByDescription(e.getAttributeValue("TYPE"));
             WebrunProperties properties = new WebrunProperties();
             properties.load(e.getChild(a.a("")));
             WFRAction action = new WFRAction(type, moment, properties);
             tmp.add(action);
        }
      
        tmp.trimToSize();
        list.put(moment, tmp);
      }
    }
    return list;
  }

  public String getParam(String paraName)
  {
    return parameters.getString(paraName);
  }

  public WebrunProperties getParameters()
  {
    return parameters;
  }

  public String getMoment()
  {
    return moment;
  }

  public List<String> getDependentFields()
  {
    return fields;
  }

  public WFRAction(ActionType t, String when, WebrunProperties properties)
    throws Exception
  {
    create(t, when, properties);
  }
}
