/*
 * Holds named values in a TreeMap that compares keys ignoring case, so "Name" and "NAME" address
 * one entry. Values are converted on read: getBoolean, getInt and getDouble return false or 0 for
 * missing entries and parse the text form otherwise. Entries can be filled from result set
 * columns, from XML child elements through load, or from one XPath lookup through putXMLString.
 * generateXML serialises the entries sorted by key, decoding values that carry a three-character
 * marker and emitting any metadata entry for the same key; save writes that output to a file.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Settings;

public class WebrunProperties implements Serializable {
	private Map<String, Object> properties;
	private static final long serialVersionUID = -9028988474180070235L;
	/**
	 * Optional per-key annotations; null until getMetadata first creates them, which is why
	 * generateXML checks for null.
	 */
	private WebrunProperties metadata;

	public Map<String, Object> getMap() {
		return properties;
	}

	public void putRsObject(String n, ResultSet rs) throws Exception {
		// The column is read by the same name as the key and keeps its JDBC object type, so getInt
		// and getDouble later convert it as a Number.
		properties.put(n, rs.getObject(n));
	}

	public boolean getBoolean(String name) {
		Object object = properties.get(name);
		if (object == null) {
			return false;
		} else if (object instanceof Boolean) {
			return (Boolean) object;
		} else {
			return Functions.stringToBoolean(object.toString());
		}
	}

	public int getInt(String name) {
		Object object = properties.get(name);

		// Since && binds tighter than ||, both null and "" return 0. A Number is truncated by
		// intValue, so 3.9 gives 3. Any other value must parse as an int, otherwise
		// NumberFormatException is thrown, for example for " 5" or "5.0".
		if (object == null || object instanceof String
				&& ((String) object).length() == 0) {
			return 0;
		} else if (object instanceof Number) {
			return ((Number) object).intValue();
		} else {
			return Integer.parseInt(object.toString());
		}
	}

	public Collection<Object> values() {
		return properties.values();
	}

	public void put(String name, Object obj) {
		properties.put(name, obj);
	}

	public void save(String nomeArquivo) throws Exception {
		save(new File(nomeArquivo));
	}

	private String getXMLString(Element object, String tag) {
		String xmlString;

		try {
			XPath xPath = XPath
					.newInstance(a.a("") + tag + a.a(""));
			Element xPathNode = (Element) xPath.selectSingleNode(object);
			if (xPathNode != null) {
				xmlString = xPathNode.getValue();
			} else
				xmlString = null;

		} catch (Exception e) {
			xmlString = null;
		}

		return xmlString;
	}

	public double getDouble(String name) {
		Object object = properties.get(name);
		if (object == null) {
			return 0;
		} else if (object instanceof Number) {
			return ((Number) object).doubleValue();
		} else {
			// Unlike getInt, an empty string is not special-cased, so Double.parseDouble("")
			// throws NumberFormatException.
			return Double.parseDouble(object.toString());
		}
	}

	public WebrunProperties() {
		properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	}

	public void load(File file) throws Exception {
		// A missing file is ignored, leaving the entries unchanged; loading adds to existing
		// entries and overwrites only on a key clash.
		if (file.exists()) {
			SAXBuilder builder = new SAXBuilder();
			Document document = builder.build(file);
			load(document.getRootElement());
		}
	}

	public String getString(String name, boolean returnEmptyIfNull) {
		// A stored value is returned through toString; a missing key gives null, or "" when
		// returnEmptyIfNull is true.
		if (properties.get(name) != null) {
			return properties.get(name).toString();
		} else
			return (returnEmptyIfNull ? "" : null);
	}
	
	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	public void putXMLString(String tag, Element element) throws Exception {
		put(tag, getXMLString(element, tag));
	}

	public void putAll(WebrunProperties propriedades2) {
		// Entries from the other instance overwrite those whose keys match ignoring case.
		properties.putAll(propriedades2.getMap());
	}

	public StringBuffer generateXML(boolean adicionarCabecalho)
			throws Exception {
		StringBuffer buffer = new StringBuffer();
		ArrayList<String> propriedadesOrdenadas = new ArrayList<String>();

		propriedadesOrdenadas.addAll(keySet());
		propriedadesOrdenadas.trimToSize();
		// Collections.sort uses natural, case-sensitive order, not the map's order: keys "a" and
		// "B" come out as "B", "a", while the map itself lists "a" first.
		Collections.sort(propriedadesOrdenadas);

		if (adicionarCabecalho)
			buffer.append(a.a("")).append(Settings.CHARSET)
					.append(a.a(""));
			
		buffer.append(a.a(""));
		
		for (String propriedade : propriedadesOrdenadas) {
			String valor = getString(propriedade, true);

			// For a marked value, the first three characters are stripped, the rest is
			// Base64-decoded and passed through Functions.xorDecrypt, so the XML holds the decoded
			// text.
			if (isSignatured(valor))
				valor = Functions.xorDecrypt(Base64Decoder.decode(valor
						.substring(3)));

			// A metadata entry for the same key is written just before that key's value element.
			if ((metadata != null) && (metadata.containsKey(propriedade))) {
				buffer.append(a.a("") + propriedade
						+ a.a("")
						+ metadata.getString(propriedade)
						+ a.a(""));
			}
			
			// Values are escaped and then trimmed, so leading and trailing whitespace does not
			// survive a save and load.
			buffer.append(a.a("") + propriedade
					+ a.a("")
					+ Functions.stringToXMLString(valor).trim() + a.a(""));
		}

		buffer.append(a.a(""));

		return buffer;
	}

	public Object get(String name) {
		return properties.get(name);
	}

	public Map<ComponentProperty, String> getComponentProperties() {
		Map<ComponentProperty, String> map = new HashMap<ComponentProperty, String>();

		for (String item : this.keySet()) {
			ComponentProperty property = ComponentProperty
					.getByDescription(item);

			// Keys that ComponentProperty.getByDescription does not recognise are dropped.
			if (property != null)
				map.put(property, getString(item));
		}

		return map;
	}

	public void putRsInt(String name, ResultSet rs) throws Exception {
		properties.put(name, rs.getInt(name));
	}

	public void load(Element tags) throws Exception {
		for (Object obj : tags.getChildren(a.a(""))) {
			Element element = (Element) obj;
			// Each matching child adds one entry, keyed by an attribute and valued with its full
			// text. A child without that attribute gives a null key, which the case-insensitive
			// comparator rejects with a NullPointerException.
			put(element.getAttributeValue(a.a("")),
					element.getValue());
		}
	}

	public String getString(String name) {
		return getString(name, false);
	}

	public void putRsString(String name, ResultSet rs) throws Exception {
		properties.put(name, rs.getString(name));
	}

	public WebrunProperties getMetadata() {
		if (metadata == null) {
			metadata = new WebrunProperties();
		}

		return metadata;
	}

	public void load(String nomeArquivo) throws Exception {
		load(new File(nomeArquivo));
	}

	public Set<String> keySet() {
		return properties.keySet();
	}

	private boolean isSignatured(String valor) {
		// Values shorter than three characters cannot carry the marker; longer ones are compared
		// case-sensitively on their first three characters.
		if (valor.length() < 3) {
			return false;
		} else
			return valor.substring(0, 3).equals(a.a(""));
	}

	public StringBuffer generateXML() throws Exception {
		return generateXML(true); }

	public void save(File arquivo) throws Exception {
		// The output always starts with the header, because it comes from generateXML(true).
		StringBuffer conteudo = generateXML();
		Functions.saveBytesToFile(conteudo, arquivo.getAbsolutePath());
	}
}
