/*
 * Builds a form from an XML element, either a file parsed from disk (the constructor takes one
 * child of the root) or an element passed in directly, and feeds the properties read from it to
 * create. createFormProperties gathers each value through getString and getInt, which evaluate an
 * XPath built around a tag name against the stored element, so a missing node becomes null or a
 * value produced by sys.getGuidCode instead of an error. Components come from the element's
 * matching children, each wrapped in a WFRXMLComponent. createComponents also filters them by a
 * creation-condition query before placing them in tabs. updateLog writes into a node of the same
 * element.
 */
package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRXMLForm extends WFRForm {	
	private static final long serialVersionUID = 8576098794966250779L;
	/**
	 * XML element describing this form; it must be set before createFormProperties runs, because
	 * every property, component and log lookup reads from it.
	 */
	private Element element;
	private static Logger logger = Logger.getLogger(WFRXMLForm.class);
	
	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties p = new WebrunProperties();
		
		// The first two values come from attributes, not child nodes, and throw a
		// NullPointerException if the attribute is absent; the first is converted through
		// sys.getGuidCode.
		p.put(a.a(""), sys.getGuidCode(element.getAttribute(a.a("")).getValue()));
		p.put(a.a(""), element.getAttribute(a.a("")).getValue());
		p.put(a.a(""), getString(element, a.a("")));
		// Numeric properties go through getInt, so a missing or non-numeric node still yields an
		// int rather than an exception.
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		p.put(a.a(""), getInt(element,a.a("")));
		// Text properties are stored as returned by getString, which is null when the node is
		// missing.
		p.put(a.a(""),getString(element, a.a("")));
		p.put(a.a(""), getString(element, a.a("")));
		p.put(a.a(""), getString(element, a.a("")));
		p.put(a.a(""), getString(element, a.a("")));
		p.put(a.a(""), getString(element, a.a("")));
		p.put(a.a(""), getString(element, a.a("")));
		p.put(a.a(""), getString(element, a.a("")));
		p.put(a.a(""), getString(element, a.a("")));
		
		return p;
	}
	
	private int getInt(Element object, String tag) {
		int value = 0;
		
		String xmlString = getString(object, tag);
		
		// Only a non-blank string that Functions.isNumeric accepts is parsed directly: "12" gives
		// 12, while null, "" or "abc" are handed to sys.getGuidCode.
		if (xmlString == null || xmlString.trim().length()<= 0 ||
			!Functions.isNumeric(xmlString))
			value =	sys.getGuidCode(xmlString);
		else { value = Integer.parseInt(xmlString); }
		
		return value;
	}
	
	private String getString(Element object, String tag) {
		String xmlString = null;
		
		try {
			// The tag is wrapped between two fixed fragments to form the XPath, and the first
			// match's getValue (all descendant text joined) is returned. A bad expression or a
			// match that is not an Element raises an exception here, which is turned into null,
			// the same result as no match.
			XPath xPath = XPath.newInstance(a.a("")+tag+a.a(""));
			Element xPathNode = (Element)xPath.selectSingleNode(object);
			if (xPathNode != null) {
				xmlString = xPathNode.getValue();
			}	
		} catch (Exception e) {xmlString = null;}
		
		return xmlString;
	}
	
	public WFRXMLForm(WFRSystem system, DBConnection conn, String fileXML) throws Exception {
		super();
		// db, sys and resources are assigned first because createFormProperties calls
		// sys.getGuidCode.
		db = conn;
		sys = system;
		resources = system.getResources();
		
		Document xml = null;
		SAXBuilder builder;
		
		try {			
			builder = new SAXBuilder();
			xml = builder.build(new File(fileXML));			
			// If the root lacks this child, element is null and createFormProperties throws a
			// NullPointerException, which the catch below logs with the system code and rethrows.
			element = xml.getRootElement().getChild(a.a(""));
			
			create(this.createFormProperties());
		} catch (Exception e) {
			logger.error("",system.getCode(),e);
			throw e;
		}
	}
		
	/**
	 * Used for a form element found inside an already loaded document, as WFRXMLMenuItem does. The
	 * properties are kept in formProperties, and a second set built by another call is passed to
	 * create.
	 */
	public WFRXMLForm(WFRSystem system, DBConnection conn, Element formXMLDocument) throws Exception {
		super();
		db = conn;
		sys = system;
		element = formXMLDocument;
		resources = system.getResources();
		formProperties = this.createFormProperties();
				
		create(this.createFormProperties());		
	}
	
	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		ArrayList<WFRComponent> newComponents = new ArrayList<WFRComponent>();
		
		// The matching children are copied into a separate list before iterating rather than
		// walking JDOM's live child list; each one becomes one component, in document order.
		ArrayList<Element> elements = new ArrayList<Element>(element.getChildren(a.a("")));
		elements.trimToSize();
		
		for (int j=0, size=elements.size(); j<size; j++) {
			Element e = elements.get(j);
			WFRComponent component = new WFRXMLComponent(this, e);
			
			newComponents.add(component);
		}
		
		newComponents.trimToSize();
		return newComponents;
	}
	
	protected void createComponents(Element formXMLDocument) throws Exception {
		// tabs is replaced with a case-insensitive map, so tab names differing only in case share
		// one tab.
		tabs = new java.util.TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
		List<Element> elements = formXMLDocument.getChildren(a.a(""));
		
		for (int j=0, size=elements.size(); j<size; j++) {
			Element e = elements.get(j);
			WFRComponent component = new WFRXMLComponent(this, e);	
			
			boolean add = true;
			// A non-empty CONDICAO_CRIACAO is run as a query, and the component is kept only if it
			// returns at least one row. Any query error drops the component instead of failing the
			// form. The inner finally closes the result set even when next throws.
			if (component.getProperty(ComponentProperty.CONDICAO_CRIACAO).length()>0) {
				try {
					ResultSet rs = null;
					try {
						add = (rs = db.getResultSet(component.getProperty(ComponentProperty.CONDICAO_CRIACAO), 1)).next();
					} finally {
						DBConnection.close(rs);
					}
				} catch(Exception e1) {
					add = false;
				}
			}
			
			if (add) {
				// A kept component is recorded in ownComponents and also added under the tab named
				// by its ABA property.
				ownComponents.add(component);		
				this.addComponent(component, component.getProperty(ComponentProperty.ABA));
			}	
		}
	}
	
	@Override
	protected void updateLog(boolean flag, DBConnection conn) throws Exception {
		// If the fixed XPath matches no node, the element is left unchanged.
		XPath xPath = XPath.newInstance(a.a(""));
		Element n = (Element)xPath.selectSingleNode(element);
		if (n!=null) {
			n.setText(flag ? "" : "");
		}		
	}
}
