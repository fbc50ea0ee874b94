/*
 * Runs a single rule from the command line. The constructor reads key=value arguments and an
 * optional XML file into two case-insensitive maps, checks required settings, then builds a
 * WFRSystem from a config file. run() logs on, loads the rule, builds its inputs from the
 * parameter map and executes it in one transaction. The result goes to a file or to standard
 * output. The constructor has to finish before run, because run uses the system that connect
 * creates.
 */
package wfr.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class RuleCommandLineExecutor {
	
	/**
	 * Case-insensitive TreeMap, so keys that differ only in case share one entry and the last put
	 * wins.
	 */
	private Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private WFRSystem system;
	private boolean debug;
	private WFRData data;
	private String locale;
	
	/**
	 * Rule input values, looked up by the names the rule reports; an input with no entry is built
	 * from a null value.
	 */
	private Map<String, String> ruleParamsValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	
	
	/**
	 * validate runs after load so values from the XML file count, and connect runs last because it
	 * reads the config path and debug flag from the map.
	 */
	public RuleCommandLineExecutor(String[] args) throws Exception {
		load(args);
		validate();
		connect();
	}

	private void load(String[] args) throws Exception {
		loadFromArguments(args);
		// XML is read after the arguments, so its values overwrite argument values with the same
		// key.
		loadFromXML();
	}

	public boolean debug() {
		return debug;
	}

	public void run() throws Exception {
		try  {
			// data stays null if logon throws, and the finally block then skips closing it.
			data = system.logon(values.get(a.a("")),values.get(a.a("")), null, true, a.a(""), a.a(""));
			WFRRuleClient ruleClient = new WFRRuleClient(system, data, new PrintWriter(new StringWriter()), null);
			WFRRule rule = system.getRuleManager().getRuleClass(values.get(a.a("")), ruleClient, data.connection(), new WFRFormData(), false);
			Variant[] inputs = null;
			String[] inputNames;
			// se for detectado parâmetros para a regra em questão
			if ((inputNames = rule.getInputNames()) != null && inputNames.length > 0) {
				inputs = new Variant[inputNames.length];
				for (int i = 0; i < inputNames.length; i++) {
					String paramValue = ruleParamsValues.get(inputNames[i]);
					// Metadata is read by position, so entry i has to describe the input named
					// inputNames[i].
					WFRRuleType type = rule.getMetaData().get(i);
					inputs[i] = new Variant(type, paramValue);
				}
			}
			
			Variant result = Variant.VARIANT_NULL;
			// Commit happens only after execute returns. Any exception rolls back and is rethrown,
			// so nothing is written out.
			try {
				data.connection().startTransaction();
				result = rule.execute(inputs);
				data.connection().commitTransaction();
			} catch (Exception e) {
				data.connection().rollbackTransaction();
				throw e;
			}
			
			String outputPath;
			if ((outputPath = values.get(a.a(""))) != null && outputPath.trim().length() > 0) {
				File outputFile;
				// Parent folders are created only for a missing file. A bare file name has a null
				// parent and is created in the working directory.
				if (!(outputFile = new File(outputPath)).exists() && outputFile.getParentFile() != null) {
					outputFile.getParentFile().mkdirs();
				}
				// The stream is closed in finally even when the write fails. The bytes are encoded
				// with Settings.CHARSET, while the standard output branch uses System.out's own
				// encoding.
				FileOutputStream outputStream = null;
				try {
					(outputStream = new FileOutputStream(outputFile)).write(result.toString().getBytes(Settings.CHARSET));
				} finally {
					if (outputStream != null) {
						outputStream.close();
					}
				}
			} else {
				// print adds no trailing newline.
				System.out.print(result.toString());
			}
		} finally {
			// The session is closed whether the rule succeeded or threw.
			if (data != null) {
				data.close();
			}
		}
	}
	
	public String getLocale() {
		return locale;
	}
	
	private void connect() throws Exception {
		File configFile;
		// The config file has to exist; otherwise the exception message includes the configured
		// path.
		if (!(configFile = new File(values.get(a.a("")))).exists()) {
			throw new Exception(a.a("") + values.get(a.a("")) + a.a(""));
		}
		debug = Functions.stringToBoolean(values.get(a.a("")));
		// Logger.debugMode is static, so this flag affects all logging in the JVM.
		Logger.debugMode = debug;
		WFREFile wfreFile;
		(wfreFile = new WFREFile(configFile)).setParameter(a.a(""), "");

		String canonicalPath;
		// The relative path resolves against the working directory. The class and source folders
		// derive from it and are set before the system instance is obtained.
		WFRConfig.setContext(canonicalPath = new File(a.a("")).getCanonicalPath());
		Functions.setClassFolder(canonicalPath + a.a(""));
		Functions.setSourceFolder(canonicalPath + a.a(""));

		system = WFRSystem.getInstance(wfreFile);
	}

	private void loadFromXML() throws Exception {
		// The XML is read only when its key is present, and the trimmed value is passed to
		// Functions.parseXML.
		if (values.containsKey(a.a(""))) {
			Element root = Functions.parseXML(values.get(a.a("")).trim(), null, false).getRootElement();

			// Each put runs unconditionally, so a missing child element stores null and replaces
			// any argument value. validate then reports that key.
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			Element optionElement = root.getChild(a.a(""));
			if (optionElement != null) {
				values.put(a.a(""), optionElement.getTextTrim());
			}
			Element otherElement = root.getChild(a.a(""));
			if (otherElement != null) {
				values.put(a.a(""), otherElement.getTextTrim());
			}
			
			Element paramsElement = root.getChild(a.a(""));
			if (paramsElement != null) {
				// Children with a missing or empty name are skipped, a missing value is stored as
				// null, and a repeated name keeps the last value.
				List children = paramsElement.getChildren(a.a(""));
				for (Iterator iterator = children.iterator(); iterator.hasNext();) {
					Element child = (Element) iterator.next();
					if (child != null) {
						String name = child.getChildTextTrim(a.a(""));
						if (name != null && name.length() > 0) {
							String value = child.getChildTextTrim(a.a(""));
							ruleParamsValues.put(name, value);
						}
					}
				}
			}
		}
	}

	private void validate() throws Exception {
		boolean valid = true;
		String[] requiredKeys = new String[] {
			a.a(""),
			a.a(""),
			a.a(""),
			a.a("")};
		StringBuilder message = new StringBuilder();
		message.append(a.a(""));
		for (String key : requiredKeys) {
			// A key counts as missing when it is absent, null or only whitespace. Every missing
			// key is listed, one per line, before a single exception is thrown.
			if (!values.containsKey(key) || values.get(key) == null || values.get(key).trim().length() == 0) {
				message.append("\n").append(key);
				valid = false;
			}
		}
		if (!valid) {
			message.append(a.a(""));
			message.append(a.a(""));
			message.append(a.a(""));
			message.append(a.a(""));
			throw new Exception(message.toString());
		}
	}

	private void loadFromArguments(String[] args) throws Exception {
		for (String arg : args) {
			// Each argument splits into key and value at the separator. Keys that pass the
			// startsWith test go to values, all others become rule inputs, and a repeated key
			// keeps the last value.
			int separatorIndex = arg.indexOf("");
			String key = arg.substring(0, separatorIndex);
			String value = arg.substring(separatorIndex + 1, arg.length());
			if (key.startsWith(a.a(""))) {
				values.put(key, value);
			} else {
				ruleParamsValues.put(key, value);
			}
		}
	}
}
