/*
 * Loads a report by code and builds the matching WFRReport object from its stored text.
 * getInstance first tries getReportFromRTM, which reads an index file and a report file from a
 * per-system directory under WFRConfig.dir(). Only if that returns null does it read the report
 * row from the database through DBConnection. Both paths pass the content to
 * getInstance(WFRSystem, StringBuffer), which picks the report class from the start of the text,
 * or from a class name found by a pattern and created by reflection.
 */
package wfr.com;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Fabrica de relatorios
 */
public class WFRReportFactory {

	private static Logger logger = Logger.getLogger(WFRReportFactory.class);
	
	/**
	 * Construtor privado
	 */
	private WFRReportFactory() {
		// Impede a instanciacao da fabrica
	}
	
	/**
	 * Retorna uma instancia de relatorio
	 */
	public final static WFRReport getInstance(WFRSystem sys, String code, DBConnection conn) throws Exception {
		ResultSet rsReport;
		WFRReport wfrReport = null;
		Object obReport;
		// sb stays null unless the content is non-empty, and each branch that leaves it null
		// throws before getInstance(sys, sb) is reached.
		StringBuffer sb = null;
		
		// Verifica se o relatorio pode ser obtido pelo RTM
		wfrReport = getReportFromRTM(sys, code);
		
		if (wfrReport == null) {
			// A numeric code is queried as a long id, and any other code is queried together with
			// the system's real code.
			if (Functions.isNumeric(code)) {
				rsReport = conn.getResultSetParameterized(a.a(""), Long.parseLong(code));
			} else {
				rsReport = conn.getResultSetParameterized(a.a(""), 
					sys.getRealCode(), code);
			}
			try {
				// Only the first row is used, and no row raises ERROR_REPORT_CODE_NOT_FOUND.
				if (rsReport.next()) {
					obReport = rsReport.getObject(a.a(""));
					if (obReport != null) {
						String data = "";
						
						// Blob bytes use the platform default charset, while byte[] content uses
						// Settings.CHARSET, and the (int) casts keep lengths in int range.
						if (obReport instanceof Blob) {
							Blob blob = (Blob)obReport;
							data = new String(blob.getBytes(1, (int)blob.length()));
						} else if (obReport instanceof Clob) {
							Clob clob = (Clob)obReport;
							data = new String(clob.getSubString(1, (int)clob.length()));
						} else if (obReport instanceof byte[]) {
							data = new String((byte[])obReport, Settings.CHARSET);
						} else {
							data = obReport.toString();
						}
						
						if (data.length() != 0) {
							sb = new StringBuffer(data);
						} else {
							throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, code);
						}
					} else {
						throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, code);
					}
					
					// Name and id are read from the same row after the content has chosen the
					// report class.
					wfrReport = getInstance(sys, sb);
					wfrReport.setName(rsReport.getString(a.a("")));
					wfrReport.setId(rsReport.getString(a.a("")));
					
				} else {
					throw new WFRException(ExceptionMessage.ERROR_REPORT_CODE_NOT_FOUND, code);
				}
			} finally {
				// The finally block closes the result set on the success path and on every
				// exception.
				DBConnection.close(rsReport);
			}
		}
		return wfrReport;
	}

	private static WFRReport getReportFromRTM(WFRSystem sys, String code) throws WFRException, Exception {
		try {
			WFRReport wfrReport = null;
			char dSeparator = File.separatorChar;
			String sDirectory = new StringBuffer().append(WFRConfig.dir()).append(dSeparator).append(a.a("")).append(dSeparator)
					.append(a.a("")).append(sys.getCode()).append(dSeparator).toString();
			String sIndexCode = "";
			String sIndexName = "";

			// Logs the computed directory and whether it exists.
			logger.debug(a.a("") + sDirectory + a.a("") + Functions.exists(sDirectory));
			// A missing directory returns null, so the caller falls back to the database.
			if (! Functions.exists(sDirectory))
				return null;

			Map<String, String> rtmIndex = Functions.stringToMap(Functions.getFileContent(sDirectory + a.a("")).toString(), "\n", "");
			
			// The index map is read in either direction: for code "12", the id is "12" and the
			// name is rtmIndex.get("12"); for a name, the id is its mapped value.
			if (Functions.isNumeric(code)) {
				sIndexCode = code;
				sIndexName = rtmIndex.get(code);
			}
			else {
				sIndexCode = rtmIndex.get(code);
				sIndexName = code;
			}
			
			// A code missing from the index, or one mapped to a non-numeric value, returns null
			// and so also falls back to the database.
			if (! Functions.isNumeric(sIndexCode))
				return null;
			
			StringBuffer sb = Functions.getFileContent(sDirectory + sIndexCode + a.a(""));
			wfrReport = getInstance(sys, sb); 
			wfrReport.setName(sIndexName);
			wfrReport.setId(sIndexCode);
			
			return wfrReport;
		
		}
		catch (FileNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * Retorna uma instancia de um relatorio
	 */
	public final static WFRReport getInstance(WFRSystem sys, StringBuffer sbReport) throws WFRException, Exception {
		WFRReport wfrReport = null;
		
		// Se o relatorio eh maker...
		if (sbReport.indexOf(a.a("")) == 0)
			// Relatorio maker...
			wfrReport = new WFRMakerReport(sys, sbReport);
		else if (sbReport.indexOf(a.a("")) == 0)
			// Relatorio normal...
			wfrReport = new WFRReport(sys, sbReport);
		else if (sbReport.indexOf(a.a("")) == 0) 
			// Relatorio Jasper...
			wfrReport = new WFRJasperReport(sys, sbReport);
		else {
			// group(1) must hold a loadable class name with a public (WFRSystem, StringBuffer)
			// constructor, since getConstructor finds only public ones.
			Pattern pattern = Pattern.compile(a.a(""));
			Matcher matcher;
			String sClassName;
			
			// Procura uma classe que extenda WFRReport...
			matcher = pattern.matcher(sbReport.toString());

			if (matcher.find()) {
				sClassName = matcher.group(1);
				
				try {
					Class<?> reportClass = Class.forName(sClassName);
					Constructor<?> construtor = reportClass.getConstructor(WFRSystem.class, StringBuffer.class);
					wfrReport = WFRReport.class.cast(construtor.newInstance(sys, sbReport));
				} catch (Exception e) {
					// Any loading, constructor or cast failure is wrapped as
					// ERROR_UNAVAILABLE_REPORT_TYPE with the cause kept.
					throw new WFRException(e, ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
				}
			} else {
				// The same error is raised without a cause when the pattern finds nothing.
				throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
			}
		}
		return wfrReport;
	}
}
