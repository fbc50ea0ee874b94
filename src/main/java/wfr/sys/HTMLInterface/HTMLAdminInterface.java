/*
 * Serves the administration console of a web application server: signing the administrator in,
 * loading, reloading, compiling, packaging, adding and removing systems, and editing their
 * connection parameters. Each public method takes a system code and the request or writer, acts on
 * the system's file through WFRLoader, and answers by printing script to the writer for the page
 * that called it. The object lives in the HTTP session, so the sign-in state and failed-attempt
 * count belong to one browser session. The editing methods for sub-connections depend on
 * loadAllConnections having first stored the connection map in that session;
 * saveConnectionsChanges writes it back and drops it.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import unnamed.a;

import wfr.code.SystemCodeGenerator;
import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.exceptions.WebrunException;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRLoader;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLAdminInterface implements Serializable, HttpSessionBindingListener {
	
	
	/**
	 * Stays empty until a successful logon; checkLogon and checkAccess treat an empty user or
	 * password as not signed in.
	 */
	private String user = "";
	private String password = "";
	/**
	 * Failed logon attempts in this session. Logon refuses once this exceeds 5, so after six
	 * failures the seventh call is rejected; a successful logon resets it to 0.
	 */
	private int tries = 0;
	private final int maxTries = 5;
	private static final long serialVersionUID = -5574812233270431692L;
	private static Logger logger = Logger.getLogger(HTMLAdminInterface.class);
	/**
	 * Localized message source used for every text sent back to the page and by the progress bar.
	 */
	private Resources resources;
	/**
	 * Session inactivity limit in seconds applied in valueBound; 3600 seconds is one hour.
	 */
	private int sessionTime = 3600;

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}
	
	/**
	 * Streams code-generation progress to the page as script commands written to the writer. Each
	 * public update pads the stream, writes one or more commands, then flushes so the update
	 * leaves the server at once. When the writer is an InnerPrintWriter, the padding and wrapper
	 * lines are left out and parent() adds no prefix.
	 */
	private class CGProgressBar implements CodeGeneratorProgressInterface {
		
		private Resources resources;
		private PrintWriter out;
		
		public String parent() {
			if (!(out instanceof wfr.sys.InnerPrintWriter)) return a.a("");
			else return "";
		}
		
		/**
		 * Wraps the command in two fixed fragments plus the parent prefix; for writers other than
		 * InnerPrintWriter an empty line is written before and after.
		 */
		public void command(String command) {
			if (!(out instanceof InnerPrintWriter)) out.println("");
			out.println(a.a("") + command + a.a("") + parent() + a.a(""));
			if (!(out instanceof InnerPrintWriter)) out.println("");
		}
		
		/**
		 * Sends two commands in sequence. The compile and WAR methods call this both on success
		 * and before throwing, so the page's bar is always closed.
		 */
		public void closeProgressBar() {
			increaseBuffer();
			command(parent() + a.a(""));
			command(parent() + a.a(""));
			out.flush();
		}
		
		public void setPercent(int percent) {
			increaseBuffer();
			command(parent() + a.a("") + percent + a.a(""));
			out.flush();
		}
		
		public void setMessage(ExceptionMessage code, Object... parameters) {
			increaseBuffer();
			// The localized message is escaped for a script string literal before being embedded.
			command(parent() + a.a("") + Functions.stringToJs(resources.getString(code, parameters)) + a.a(""));
			out.flush();
		}
		
		/**
		 * Before each update, writes 500 repetitions of a fragment between an opening and a
		 * closing fragment; this is skipped for InnerPrintWriter.
		 */
		private void increaseBuffer() {
			if (!(out instanceof InnerPrintWriter)) {
				out.print(a.a(""));
				for (int i=0; i < 500; i++) out.print(a.a(""));
				out.println(a.a(""));
			}
		}
		
		public void showProgressBar(ExceptionMessage code, Object... parameters) {
			increaseBuffer();
			// A random number from 0 to 99999 is embedded in the first command; the second command
			// follows it immediately.
			command(parent() + a.a("") + parent() + a.a("") +  new Random().nextInt(100000) + a.a("") + Functions.stringToJs(resources.getString(code, parameters)) +  a.a(""));
			command(parent() + a.a("") + parent() + a.a(""));
			out.flush();
		}

		public CGProgressBar(PrintWriter out, Resources resources) {
			this.out = out;
			this.resources = resources;
			
		}
	}
	
	/**
	 * Generates the source code of a system with live progress output. The file's code is replaced
	 * by its real code and its instance cleared before the system is instantiated. Systems that
	 * are not reloadable are refused with the bar closed first. Without download, the page is told
	 * the code. With download, a jar is built and the page receives a URL-encoded download
	 * address. That address combines an HTMLDownload request for the source directory, a hash of
	 * that same directory path and the real code.
	 */
	public void compile(String code, boolean generateResources, boolean addSourceCode, boolean optimizedCode, boolean download, PrintWriter out) throws Exception {
		
		CGProgressBar progressBar = new CGProgressBar(out, resources);
		WFREFile wfre = WFRLoader.getWFREFile(code);
		
		wfre.setCode(wfre.getRealCode());
		wfre.setInstance("");

		progressBar.showProgressBar(ExceptionMessage.INFO_LOADING_SYSTEM, wfre.getName());
		WFRSystem system = WFRSystem.getInstance(wfre, false);
		
		if (!system.isReloadable()) {
			progressBar.closeProgressBar();
			throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
		}
		
		SystemCodeGenerator codeGenerator = new SystemCodeGenerator(system);
		codeGenerator.setProgressBar(progressBar);
		codeGenerator.start(generateResources, addSourceCode, optimizedCode);
		
		if (!download) {
			progressBar.command(a.a("") + code + a.a(""));
			out.println(a.a(""));
		} else {
			
			// The directory is the configured base directory plus the system name with one
			// substring removed. The same cleaned name is passed to createJarFile, so the jar and
			// the download request refer to the same folder.
			String dirSourceCode = WFRConfig.dir() + a.a("") + File.separatorChar + (wfre.getName().replace(a.a(""), "")) + a.a("");
			String urlCodeDownload = a.a("") + HTMLDownload.createRequest(dirSourceCode) + a.a("") + Functions.hashCode(dirSourceCode) + a.a("") + wfre.getRealCode() + a.a("");   
			
			codeGenerator.createJarFile(wfre.getName().replace(a.a(""), ""));
			progressBar.command(a.a("") + code + a.a("") + URLEncoder.encode(urlCodeDownload, Settings.CHARSET) + a.a(""));
			progressBar.command(a.a(""));
		}	
				
		progressBar.closeProgressBar();
		
	}
	
	/**
	 * Builds a WAR package of a system and sends the page a download URL. Code generation always
	 * runs with resources enabled; the generateResources flag is only passed on to createWarFile.
	 * A fresh RandomGUID folder makes each build's output path distinct. After packaging, the
	 * working folder named by zipName under the base directory is deleted.
	 */
	public void generateWarFile(String code, PrintWriter out, List<String> notSaveLibraries, boolean generateResources, boolean addSourceCode, boolean optimizedCode, String zipName) throws Exception {
		
		CGProgressBar progressBar = new CGProgressBar(out, resources);
		WFREFile wfre = WFRLoader.getWFREFile(code);
		wfre.setCode(wfre.getRealCode());
		wfre.setInstance("");
		
		progressBar.showProgressBar(ExceptionMessage.INFO_LOADING_SYSTEM, wfre.getName());
		WFRSystem system = WFRSystem.getInstance(wfre, false);
		
		if (!system.isReloadable()) {
			progressBar.closeProgressBar();
			throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
		}
		
		SystemCodeGenerator codeGenerator = new SystemCodeGenerator(system);
		codeGenerator.setProgressBar(progressBar);
		codeGenerator.start(true, addSourceCode, optimizedCode);

		
		String fileName = a.a("") + File.separatorChar + new RandomGUID().toString() + File.separatorChar + system.getRealCode().toLowerCase() + a.a("");
		// The download request uses the full path, while the hash is computed from the relative
		// fileName; the same pair must be kept wherever the request is checked.
		String urlCodeDownload = a.a("") + HTMLDownload.createRequest(WFRConfig.dir() + a.a("") + fileName) + a.a("") + Functions.hashCode(fileName) + a.a("") + wfre.getRealCode() + a.a("");   
		
		codeGenerator.createWarFile(WFRConfig.dir() + File.separatorChar + fileName, notSaveLibraries, generateResources, zipName, code);
		Functions.deleteFolder(new File(WFRConfig.dir() + a.a("") + zipName));
		progressBar.command(a.a("") + code + a.a("") + URLEncoder.encode(urlCodeDownload, Settings.CHARSET) + a.a(""));
		progressBar.command(a.a(""));		
		progressBar.closeProgressBar();
		
	}

	/**
	 * Reloads the system through WFRLoader and removes a session attribute keyed by a prefix plus
	 * the code. It then reports the loader's returned message URL-encoded to the page.
	 */
	public void resetSystem(String code, PrintWriter out, HttpServletRequest request) throws Exception {
		String message = WFRLoader.reloadSystem(code);
		request.getSession().removeAttribute(a.a("") + code);		
		out.println("");
		out.println(a.a(""));
		out.println(a.a("") + code + a.a("") + URLEncoder.encode(message, Settings.CHARSET) + a.a(""));
		out.println(a.a(""));
		out.println("");
	}	

	/**
	 * Commits the edited connection set stored in the session by loadAllConnections; if that map
	 * is absent, the first get fails. Entry 0 is the main system file and is saved first. Entries
	 * 1 to 10 that exist are then applied as sub-connections of the loaded system, which is
	 * instantiated from the saved file if none is loaded. The map is removed from the session
	 * afterwards, so a second save requires a new load.
	 */
	public void saveConnectionsChanges (String code, HttpServletRequest request, PrintWriter out) throws Exception {
		
		Map<Integer, WFREFile> connectionFiles = ((Map<Integer, WFREFile>)request.getSession().getAttribute(code + a.a("")));
		
		WFREFile system = connectionFiles.get(0);
		system.save();
		
		WFRSystem mainSystem = WFRLoader.getSystem(code);
		
		if (mainSystem == null) mainSystem= WFRSystem.getInstance(system);
			
		for (int index = 1; index<=10; index++) {
			if (connectionFiles.get(index) != null) connectionFiles.get(index).updateAsSubconnection(index, mainSystem, false);
		}
		
		request.getSession().removeAttribute(code + a.a(""));	

		out.println("");
		out.println(a.a(""));
		out.println(a.a("") + code + a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_INFO_UPDATED_SUCCESSFULL_RELOAD_SYSTEM), Settings.CHARSET) + a.a(""));
		out.println(a.a(""));
		out.println("");
	}	

	/**
	 * Builds the session copy of a system's connections: key 0 is the main file, and keys 1 to 10
	 * are added only where the system has a non-empty name property for that index. For each such
	 * index, a name property and a value property are looked up by a description built from the
	 * index. The value's text becomes a new in-memory file named after the connection. Any error
	 * is caught: the map is then not stored and the error text is appended, URL-encoded, to the
	 * script output instead.
	 */
	public void loadAllConnections (String code, Integer connectionIndex, HttpServletRequest request, PrintWriter out) throws Exception{
		
		Map<Integer, WFREFile> connectionFiles = new LinkedHashMap<Integer, WFREFile >();
		String message = "";

		WFREFile system = WFRLoader.getWFREFile(code);
		connectionFiles.put(0, system);
		
		try {			
			WFRSystem mainSystem = WFRLoader.getSystem(code);
			if (mainSystem == null) mainSystem= WFRSystem.getInstance(system);
			
			for (int index = 1; index<=10; index++) {
				ComponentProperty cp_parameterName = ComponentProperty.getByDescription(a.a("") + index + a.a(""));
				ComponentProperty cp_parameterValue = ComponentProperty.getByDescription(a.a("") + index + a.a(""));
				
				if (cp_parameterName != null && mainSystem.getProperty(cp_parameterName).length() > 0) {
					String connectionName = mainSystem.getProperty(cp_parameterName);
					StringBuilder connectionFile = new StringBuilder(mainSystem.getProperty(cp_parameterValue));
					system = new WFREFile(connectionFile);
					system.setName(connectionName);
					connectionFiles.put(index, system);
				}	
			}
			
		/**
		 * Save sub-connection list in the session
		 */	
			request.getSession().setAttribute(code + a.a(""), connectionFiles);
		} catch (Exception e) {
			if (e instanceof WebrunException) {
				message = ((WebrunException)e).getShowMessage(resources);
			} else message = e.getMessage();
			// A WebrunException supplies its localized message; other exceptions use getMessage.
			message = a.a("") + URLEncoder.encode(message, Settings.CHARSET);
		} 
		out.println("");
		out.println(a.a("") + code + message + a.a(""));
		out.println("");
	}
	
	
	/**
	 * Only tells the page which connection index to show; no session data changes.
	 */
	public void changeActiveConnection(String code, Integer connection, HttpServletRequest request, PrintWriter out) throws Exception {
		
		out.println("");
		out.println(a.a("") + code + a.a("") + connection + a.a(""));
		out.println("");
	}
	
	
	/**
	 * Copies form fields into the session copy of one connection without saving anything to disk.
	 * Each request parameter name is matched against a pattern, and its first group is the
	 * property name. Values are converted with fromISOtoBASE. One database-specific property
	 * submitted with one particular value is skipped, so its stored value is kept. An unknown
	 * index leaves the session untouched; the map is stored again so the session attribute is
	 * rewritten.
	 */
	public void saveTemporaryChangesOnActiveConnection(String connectionID, Integer connectionIndex, HttpServletRequest request) throws Exception {

		Map<Integer, WFREFile> connectionFiles = ((Map<Integer, WFREFile>)request.getSession().getAttribute(connectionID + a.a("")));
		WFREFile connectionFile = connectionFiles.get(connectionIndex);
		if (connectionFile != null) {
			String BD_pattern = a.a("");
			Pattern p = Pattern.compile(BD_pattern);
			Matcher matcher;
			String propertyName = null;
			String propertyValue = null;
			
			Enumeration<String> enum_parameterNames = request.getParameterNames();
			for (;enum_parameterNames.hasMoreElements();) {
				String parameterName = enum_parameterNames.nextElement();
				matcher = p.matcher(parameterName);
				if (!matcher.find()) continue;
				
				propertyName = matcher.group(1);
				propertyValue = Functions.fromISOtoBASE(request.getParameter(parameterName));
				
				if (propertyName.equalsIgnoreCase(WFRConfig.database().get(connectionFile.getDBType(), a.a(""))) && propertyValue.equalsIgnoreCase(a.a(""))) continue;
				connectionFile.setParameter(propertyName, propertyValue);	 
				 				
			}
			connectionFiles.put(connectionIndex, connectionFile);
			request.getSession().setAttribute(connectionID + a.a(""), connectionFiles);
		}		
	}
	
	/**
	 * Applies the same form-to-parameter copy to a temporary copy of the system file rather than
	 * the registered one. The path is built from the base directory, tempName and the system's
	 * file name. It is rejected if it resolves outside the base directory. If the temporary file
	 * cannot be loaded as a system file, nothing is changed or written to the page.
	 */
	public void configChangeAllTemp(String code, HttpServletRequest request, PrintWriter out, String tempName) throws Exception {
			
			WFREFile config = WFRLoader.getWFREFile(code);
			File tempFile = new File(WFRConfig.dir() + a.a("") + tempName + a.a("") + config.getFile());
			if (!isInsideFolder(new File(WFRConfig.dir()), tempFile)) {
				throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
			}
			config = WFRLoader.createWFREFile(tempFile);

			if (config != null) {
				String BD_pattern = a.a("");
				Pattern p = Pattern.compile(BD_pattern);

				Matcher matcher;
				String propertyName = null;
				String propertyValue = null;
				
				Enumeration<String> enum_parameterNames = request.getParameterNames();
				for (;enum_parameterNames.hasMoreElements();) {
					String parameterName = enum_parameterNames.nextElement();
					matcher = p.matcher(parameterName);
					if (!matcher.find()) continue;
					
					propertyName = matcher.group(1);
					propertyValue = Functions.fromISOtoBASE(request.getParameter(parameterName));
					
					if (propertyName.equalsIgnoreCase(WFRConfig.database().get(config.getDBType(), a.a(""))) && propertyValue.equalsIgnoreCase(a.a(""))) continue;
					
					//Realiza el cambio de propiedad sobre el archivo
					config.setParameter(propertyName, propertyValue);
				}
				
				//Reconfigura el sistema
				config.save();
				// The code is set after saving, so the in-memory object keeps the requested code;
				// the order of these two calls is preserved in each saving method here.
				config.setCode(code);
				out.println("");
				out.println(a.a(""));
				out.println("");
			}
		}	
			
	/**
	 * Copies matching form fields into the registered system file and saves it, using the same
	 * pattern, conversion and skipped pair as saveTemporaryChangesOnActiveConnection. It then
	 * tells the page the update succeeded.
	 */
	public void configChangeAll(String code, HttpServletRequest request, PrintWriter out) throws Exception {
		
		WFREFile config = WFRLoader.getWFREFile(code);

		String BD_pattern = a.a("");
		Pattern p = Pattern.compile(BD_pattern);

		Matcher matcher;
		String propertyName = null;
		String propertyValue = null;
		
		Enumeration<String> enum_parameterNames = request.getParameterNames();
		for (;enum_parameterNames.hasMoreElements();) {
			String parameterName = enum_parameterNames.nextElement();
			matcher = p.matcher(parameterName);
			if (!matcher.find()) continue;
			
			propertyName = matcher.group(1);
			propertyValue = Functions.fromISOtoBASE(request.getParameter(parameterName));
			
			if (propertyName.equalsIgnoreCase(WFRConfig.database().get(config.getDBType(), a.a(""))) && propertyValue.equalsIgnoreCase(a.a(""))) continue;
			config.setParameter(propertyName, propertyValue);
		}
		config.save();
		config.setCode(code); 
		out.println("");
		out.println(a.a(""));
		out.println(a.a("") + code + a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_INFO_UPDATED_SUCCESSFULL_RELOAD_SYSTEM), Settings.CHARSET) + a.a(""));
		out.println(a.a(""));
		out.println("");					
	}
	
	public HTMLAdminInterface(Resources resources) {
		this.resources = resources;
	}
	
	/**
	 * Canonical paths resolve "." and ".." segments, so a name such as "../x" is judged by where
	 * it really points. The separator-terminated prefix stops a sibling such as /data/app2 from
	 * matching base /data/app, while the base itself is accepted through equals.
	 */
	static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	/**
	 * Deletes the compiled classes folder of a system, named by its lowercased code under the
	 * class folder. It then shows the localized confirmation as a script string.
	 */
	public void removeCompiledSystem(String code, PrintWriter out) throws Exception {
		WFREFile config = WFRLoader.getWFREFile(code);
		File dir = new File(Functions.classFolder() + File.separatorChar + a.a("") + config.getCode().toLowerCase());
		Functions.cleanPath(dir);
		out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.INFO_REMOVED_CODE_GENERATOR)) + a.a(""));
	}
	
	/**
	 * Removes the parameter named in the request from the registered system file; a missing or
	 * blank name removes nothing, and the page is told the code either way.
	 */
	public void configRemoveParameter(String code, HttpServletRequest request, PrintWriter out) throws Exception {
		
		WFREFile config = WFRLoader.getWFREFile(code);
		

		String propertyName = Functions.fromISOtoBASE(request.getParameter(""));
		if (propertyName != null && propertyName.trim().length() > 0) {
			config.removeParameter(propertyName);
		}		

		out.println("");
		out.println(a.a("") + code + a.a(""));
		out.println("");			

	}
	/**
	 * Same removal, applied to the session copy of connection connectionIndex. The requestChecksum
	 * is echoed back so the page can match the reply to its request.
	 */
	public void configRemoveParameter(String code, Integer connectionIndex, Integer requestChecksum, HttpServletRequest request, PrintWriter out) throws Exception {
		
		Map<Integer, WFREFile> connectionFiles = ((Map<Integer, WFREFile>)request.getSession().getAttribute(code + a.a("")));
		WFREFile config = connectionFiles.get(connectionIndex);

		String propertyName = Functions.fromISOtoBASE(request.getParameter(""));
		if (propertyName != null && propertyName.trim().length() > 0) {
			config.removeParameter(propertyName);
		}		

		out.println("");
		out.println(a.a("") + code + a.a("") + requestChecksum + a.a(""));
		out.println("");			

	}	
	
	/**
	 * Adds a named parameter with an empty value when it does not already exist. An existing name
	 * or a blank one appends a URL-encoded notice to the reply instead; a blank name is reported
	 * as an empty string. The property name itself is written to the script without URL encoding.
	 */
	public void configNewParameter(String code, HttpServletRequest request, PrintWriter out) throws Exception {
	
		WFREFile config = WFRLoader.getWFREFile(code);
		String newParameterName = "";
		String propertyName = Functions.fromISOtoBASE(request.getParameter(""));
		if (propertyName != null && propertyName.trim().length() > 0) {
			if (!config.hasParameter(propertyName)) {
				config.setParameter(propertyName, "");
			} else {
				newParameterName += a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_PARAMETER_ALREADY_EXIST), Settings.CHARSET);
			}
		} else {
			propertyName = ""; 
			newParameterName += a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.LABEL_UNDEFINED_PARAMETER), Settings.CHARSET);
		}
		
		out.println("");
		out.println(a.a("") + code + a.a("") + propertyName + newParameterName + a.a(""));
		out.println("");				
	}

	/**
	 * Session-copy variant of configNewParameter for one connection, with the requestChecksum
	 * echoed back in the reply.
	 */
	public void configNewParameter(String code, Integer connectionIndex, Integer requestChecksum, HttpServletRequest request, PrintWriter out) throws Exception {
		Map<Integer, WFREFile> connectionFiles = ((Map<Integer, WFREFile>)request.getSession().getAttribute(code + a.a("")));
		WFREFile config = connectionFiles.get(connectionIndex);
		
		String newParameterName = "";
		String propertyName = Functions.fromISOtoBASE(request.getParameter(""));
		if (propertyName != null && propertyName.trim().length() > 0) {
			if (!config.hasParameter(propertyName)) {
				config.setParameter(propertyName, "");
			} else {
				newParameterName += a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_PARAMETER_ALREADY_EXIST), Settings.CHARSET);
			}
		} else {
			propertyName = ""; 
			newParameterName += a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.LABEL_UNDEFINED_PARAMETER), Settings.CHARSET);
		}
		
		out.println("");
		out.println(a.a("") + code + a.a("") + requestChecksum + a.a("") + propertyName + newParameterName + a.a(""));
		out.println("");				
	}	
	
	/**
	 * Updates identifying fields of a system from three request parameters. Parameter names come
	 * from the database configuration for the file's DB type. One parameter is written only if the
	 * file already has it. The code_db value is written only when it differs, ignoring case, from
	 * one fixed value. The file is then saved and the page told to reload.
	 */
	public void changeInfo(String code, HttpServletRequest request, PrintWriter out) throws Exception {
		
		WFREFile config = WFRLoader.getWFREFile(code);
		
		String name = request.getParameter(a.a(""));
		String instance = request.getParameter(a.a(""));
		String code_db = request.getParameter(a.a(""));
		
		config.setParameter(WFRConfig.database().get(config.getDBType(), a.a("")), name);
		config.setParameter(WFRConfig.database().get(config.getDBType(), a.a("")), instance);
		
		config.setInstance(request.getParameter(a.a("")));
		
		if (config.hasParameter(WFRConfig.database().get(config.getDBType(), a.a("")))) config.setParameter(WFRConfig.database().get(config.getDBType(), a.a("")), request.getParameter(a.a("")));
		if (!code_db.equalsIgnoreCase(a.a(""))) {
			config.setParameter(WFRConfig.database().get(config.getDBType(), a.a("")), code_db);
		}
		
		config.save();
		config.setCode(code);
		
		out.println("");
		out.println(a.a(""));
		out.println(a.a("") + code + a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_INFO_UPDATED_SUCCESSFULL_RELOAD_SYSTEM), Settings.CHARSET) + a.a(""));
		out.println(a.a(""));
		out.println("");		
	}
	
	/**
	 * Finishes a reload started elsewhere; the system must currently be loaded, and the reply uses
	 * the system's own code.
	 */
	public void endReset(String code, PrintWriter out) throws Exception {
		
		WFRSystem system = WFRLoader.getSystem(code);
		
		system.endReload();
		out.println("");
		out.println(a.a(""));
		out.println(a.a("") + system.getCode() + a.a(""));
		out.println(a.a(""));
		out.println("");
		
	}
	
	/**
	 * Builds a logon redirect URL that carries the exception's localized message URL-encoded and
	 * the user. Any exception while writing is discarded, so the page may receive partial output.
	 */
	public void designLogon(PrintWriter out, String url, WFRUserNotLogged e) {
		try {
			url = a.a("") + url + a.a("") + URLEncoder.encode(e.getShowMessage(resources), Settings.CHARSET) + a.a("") + e.getUser();
			out.println("");
			out.println(a.a(""));
			out.println(a.a("") + url + a.a(""));
			out.println(a.a(""));
			out.println("");
				
		} catch (Exception error) {}
	}
	
	/**
	 * The attempt limit is checked before the credentials, so a locked session is refused even
	 * with correct ones. The user is compared to the admin configuration ignoring case and the
	 * password exactly. An empty user or password counts as a failed attempt.
	 */
	public void logon(PrintWriter out, String user, String password, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (this.tries > 5) {
			throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, user, password);
		}
		if (user.length() == 0 || password.length()==0) {
			this.tries++;
			throw new WFRUserNotLogged(ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD, user, password);
		}
		
		Config config = WFRConfig.admin();
		
		if (config.get(a.a(""), a.a("")).equalsIgnoreCase(user) && config.get(a.a(""), a.a("")).equals(password)) {
			/**
			 * User has successfully identified 
			 **/
				
			this.tries = 0;
			this.user=user;
			this.password = password;
			
			out.println("");
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println("");
		} else {
			this.tries++;
			throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
		}
	}
	
	/**
	 * Signals a missing logon with WFRUserNotLogged; checkAccess applies the same test but throws
	 * WFRAccessDenied.
	 */
	public void checkLogon() throws WFRUserNotLogged  {
		if (this.user.length() == 0 || this.password.length()==0) {
			throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
		}
	}
	
	public void checkAccess() throws WFRAccessDenied {
		if (this.user.length() == 0 || this.password.length()==0) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
	}
	
	/**
	 * For JSP pages, writes an error page with the localized interaction message when access is
	 * denied, then rethrows so the caller stops rendering.
	 */
	public void checkJSPAccess(Writer out) throws Exception {
		PrintWriter pw = new PrintWriter(out);
		try {
			checkAccess();	
		} catch (Exception e) {
			pw.println(a.a("") + JS.getPath(a.a(""))  + a.a(""));
			pw.println("");
			pw.println(a.a(""));
			pw.println(Functions.getInteractionErrorMessage(e, resources));
			pw.println(a.a(""));
			pw.println("");
			throw e;
		}
		
	}
	
	/**
	 * Accepts an uploaded system file. The multipart parser saves uploads into a folder under the
	 * base directory with no practical size limit, and only the first uploaded file is handled. A
	 * wrong extension or an existing file of the same name in the systems directory deletes the
	 * upload and reports the reason; otherwise the file is moved there and registered. Despite its
	 * name, error stays true when the file was accepted.
	 */
	public void wfreAddFile(HttpServletRequest request, PrintWriter out) throws Exception {
			String directory = WFRConfig.dir() + a.a("");
			MultipartRequest multi = new MultipartRequest(request, directory, Integer.MAX_VALUE);
	
			Enumeration files = multi.getFileNames();
			
			boolean error = true;
			String mensaje = null;
			File newFile = null;
			
			if (files.hasMoreElements()) {
				String file = (String)files.nextElement();
				newFile = multi.getFile(file);
				
				if (!Functions.extensionIS(newFile, a.a(""))) {
					mensaje = resources.getString(ExceptionMessage.INFO_SELECTED_FILE_TYPE_WFRE);
					error = false;
					newFile.delete();
				} else {
					File targetFile = new File(WFRConfig.systemsDir(), newFile.getName());
					
					if (targetFile.exists()) {
						mensaje = resources.getString(ExceptionMessage.INFO_SELECTED_FILE_ALREADY_EXISTS);
						error = false;
						newFile.delete();
					} else newFile.renameTo(targetFile);				
				}				
			}
			
			if (error && newFile != null) WFRLoader.addWFRE(newFile);
			
			out.println("");
			
			if (error) {
				out.println(a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_SYSTEM_ADDED_SUCCESSFULLY), Settings.CHARSET) + a.a(""));
			} else {
				out.println(a.a("") + URLEncoder.encode(mensaje, Settings.CHARSET) + a.a(""));
			}
			out.println("");
	}
	
	/**
	 * Removes a system's file and then unregisters it from WFRLoader. An unknown code only
	 * produces a not-found message.
	 */
	public void wfreRemoveFile(String code, HttpServletRequest request, PrintWriter out) throws Exception {
		WFREFile config = WFRLoader.getWFREFile(code);
		if (config == null) {
			out.println("");
			out.println(a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_SYSTEM_DOES_NOT_EXIST), Settings.CHARSET) + a.a(""));
			out.println("");
		} else {
			config.remove();
			WFRLoader.removeWFRE(code);
			out.println("");
			out.println(a.a("") + URLEncoder.encode(resources.getString(ExceptionMessage.INFO_SUCCESSFULL_REMOVED_SYSTEM, config.getName()), Settings.CHARSET) + a.a(""));
			out.println("");			
		}
		
	}
	
	/**
	 * Runs when this object is stored in a session. Sets that session's inactivity limit to
	 * sessionTime and logs the session id and the resulting interval.
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		
	    /**
	    * Called when this object is put in a session.
	    * Log a message.
	    */
	    
	    event.getSession().setMaxInactiveInterval(sessionTime);
	    
	    logger.info("", "", a.a("") + event.getSession().getId() + a.a("") + event.getSession().getMaxInactiveInterval() + a.a(""));
	}


	/**
	 * Runs when this object leaves the session, including on expiry, and logs the session id.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		/**
		 * Called when this object is removed from a session.
		 * Log a message.
		 */
	    logger.info("", "", a.a("") + event.getSession().getId());
	}
	
	
}
