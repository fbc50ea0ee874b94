/*
 * Extends WFRSystem, built from the WFREFile handed to the superclass, and answers most lookups
 * with fixed results. The list factories return new empty lists. getForm, getAllActions, loadForm,
 * getProperty, getActions, getReport and createSystemComponent return null, and the reload and
 * property hooks do nothing, so callers must handle null and empty results. The only method that
 * does work, updateSubconection, edits an XML file named after this class's simple name plus a
 * fixed suffix, located in the folder Functions.classFolder gives for the class. It loads that
 * file, finds the node for the connection code, replaces its text with the connection file's
 * Base64 form and writes the document back.
 */
package wfr.com;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

public class WFRXMLSystem extends WFRSystem {
	
	private static final long serialVersionUID = 5232477742527221518L;

	protected void createSystemParameters() throws Exception {}

	@Override public WFRForm getForm() { return null; }

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection conn) throws Exception {
		return new ArrayList<WFRMenu>();
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return null;
	}

	@Override
	protected List<WFRForm> createFormList() throws Exception {
		return new ArrayList<WFRForm>();
	}

	@Override
	protected WFRForm loadForm(DBConnection conn, String formCode) throws Exception {
		return null;
	}

	@Override
	public void reloadForm(String formCode, DBConnection conn) throws Exception {
	}

	@Override
	public String getProperty(ComponentProperty property) {
		return null;
	}

	@Override
	public void reloadReport(String reportCode) throws Exception {
	}
	
	protected WFRComponent createSystemComponent() throws Exception {
		return null;
	}

	@Override
	public void updateSubconection(Integer codigoConexao, String descricaoConexao, WFREFile arquivoConexao, Boolean exceptionOcorrida) throws Exception {
		// The file is changed only when no exception was reported; exceptionOcorrida is unboxed,
		// so passing null throws a NullPointerException.
		if (!exceptionOcorrida) {
			String pathSistemaOffline = Functions.classFolder(this.getClass())+ File.separator +this.getClass().getSimpleName()+a.a("");
			SAXBuilder builder = new SAXBuilder();
			Document sistemaXML = builder.build(pathSistemaOffline);
			
			// The connection code is spliced between fixed fragments to build the XPath. If the
			// code matches no element, ERROR_SUBCONNECTION_NOT_FOUND is thrown before anything is
			// written, leaving the file as it was.
			String xPathConexao = a.a("")+codigoConexao+a.a("");
			XPath expressao = XPath.newInstance(a.a("")+xPathConexao+a.a(""));
			Element conexaoNode = (Element)expressao.selectSingleNode(sistemaXML);
			
			if (conexaoNode == null) {
				throw new WFRException(ExceptionMessage.ERROR_SUBCONNECTION_NOT_FOUND);
			}
			
			conexaoNode.setText(arquivoConexao.getBase64WFRE());
			
			// The whole document is written back over the same path it was read from.
			Functions.documentToXMLFile(sistemaXML, pathSistemaOffline);
		}
	}	
	
	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		return new ArrayList<WebrunProperties>();
	}

	public WFRXMLSystem(WFREFile eFile) throws Exception { 
		super(eFile); 
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		return new ArrayList<WebrunProperties>();
	}

	@Override
	protected void createSystemProperties() throws Exception {
	}

	@Override
	public List<WFRAction> getActions(String actionKey) {
		return null;
	}

	@Override
	public WFRReport getReport(String reportCode, DBConnection conn) throws Exception {
		return null;
	}
}
