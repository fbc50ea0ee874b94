/*
 * Builds one menu entry and, recursively, its whole submenu tree from an XML element. The code
 * comes from an attribute, and the description and image number from child nodes. A non-zero form
 * number is looked up from the document root, so the form element may sit anywhere in the file; if
 * one matches, it is wrapped as a WFRXMLForm and registered with the system. Each child element
 * becomes a separator or a further WFRXMLMenuItem.
 */
package wfr.com;

import java.util.List;

import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRXMLMenuItem extends WFRMenuItem {
	private String getString(Element node, String tag) {
		String xmlString = null;
		
		try {
			XPath xPath = XPath.newInstance(a.a("")+tag+a.a(""));
			Element xPathNode = (Element)xPath.selectSingleNode(node);
			if (xPathNode != null) {
				xmlString = xPathNode.getValue();
			}	
		} catch (Exception e) {xmlString = null;}
		
		return xmlString;
	}
	
	public WFRXMLMenuItem(Element element, WFRSystem sys, DBConnection conn) throws Exception {
		super(sys);
		db = conn;
		
		code = element.getAttributeValue(a.a(""));
		description = getString(element, a.a(""));	
		
		image = new WFRImage(sys, conn, getInt(element, a.a("")));
		
		if (!(getInt(element, a.a("")) == 0)) {
			Element formElement = (Element)XPath.newInstance(a.a("")+getInt(element, a.a(""))+a.a("")).selectSingleNode(element.getDocument());
			
			if (formElement != null) {
				form = new WFRXMLForm(sys, conn, formElement);
				sys.addForm(form, this);
			}
		}
		
		createSubMenus(element.getChildren(a.a("")));
	}
	
	private int getInt(Element object, String tag) {
		int value = 0;
		
		String xmlString = getString(object, tag);
		
		// Unlike WFRXMLForm.getInt, a missing or blank node gives 0, and non-numeric text makes
		// Integer.parseInt throw NumberFormatException, which aborts the whole menu build.
		if (xmlString == null || xmlString.trim().length()<= 0) 
			value =	0;
		else { value = Integer.parseInt(xmlString); }
		
		return value;
	}	
	
	private void createSubMenus(List<Element> nodes) throws Exception {
		Element node;
		for (int i=0, size=nodes.size(); i<size; i++) {
			node = nodes.get(i);
			
			// A node is a separator only when its tag text exists and compares equal ignoring
			// case; everything else recurses into a full menu item.
			if (getString(node, a.a("")) != null &&
				getString(node, a.a("")).compareToIgnoreCase("")==0)
				subMenus.add(new WFRMenuSeparator());
			else subMenus.add(new WFRXMLMenuItem(node, system, db));
		}
	}
}
