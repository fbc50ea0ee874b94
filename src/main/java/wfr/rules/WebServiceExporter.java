/*
 * Generates one Java source file for a system that wraps each of its web-service rules as a
 * method, and lists the files already generated together with their operations. export loads each
 * rule named by getWebServicesRules through the rule manager. It reads the rule's metadata for
 * argument types, input names and return type, and appends a method that calls the rule by name.
 * Rules that fail to load are logged and left out. getListOfWebServices scans the same output
 * directory and collects operation names with methodPattern.
 */
package wfr.rules;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WebServiceExporter
{
	private WFRSystem system;
	/**
	 * Indentation unit; method bodies use it twice.
	 */
	private static String IDENT = "  ";
	/**
	 * Matched case-insensitively against generated files; group 1 is taken as an operation name.
	 */
	private static final Pattern methodPattern = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
	private DBConnection db;
	
	public static void main(String[] args) throws Exception
	{
		System.out.println(a.a(""));
		WFRConfig.setContext(a.a(""));
		getListOfWebServices();
	}
	
	public WebServiceExporter(WFRSystem system, DBConnection db)
	{
		this.system = system;
		this.db = db;
	}
	
	public void export() throws Exception
	{
		List<String> webServices = this.system.getWebServicesRules();
		
		String className = this.system.getCode().toUpperCase() + a.a("");
		StringBuilder classDeclaration = new StringBuilder();
		
		classDeclaration.append(a.a("")).append(className).append(a.a(""));
		classDeclaration.append(IDENT).append(a.a("")).append(className).append(a.a(""));
		classDeclaration.append(IDENT + IDENT).append(a.a("")).append(this.system.getCode()).append(a.a(""));
		classDeclaration.append(IDENT).append(a.a(""));
		
		for(String webService : webServices)
		{
			WFRRule instance = null;
			
			try
			{
				// Loaded with no client, empty form data and production=false, so on reloadable
				// systems an already cached rule is not re-checked against the database.
				instance = this.system.getRuleManager().getRuleClass(webService, null, this.db, new WFRFormData(), false);
			}
			catch(Exception e)
			{
				logger.error(e);
			}
			
			if(instance != null)
			{
				StringBuilder methodArgs = new StringBuilder();
				StringBuilder methodArgsDef = new StringBuilder();
				
				// Builds two lists in step: methodArgs holds each type followed by its name,
				// methodArgsDef holds names only. The loop relies on getInputNames having at least
				// as many entries as the metadata has types.
				for(int i = 0; i < instance.getMetaData().size(); i++)
				{
					methodArgsDef.append(a.a(""));
					// The separator is added only from the second argument on, so a rule with no
					// inputs yields an empty argument list.
					if(methodArgs.length() > 0)
					{
						methodArgs.append(a.a(""));
					}
					methodArgs.append(instance.getMetaData().get(i).getClazz().getName());
					methodArgs.append(a.a(""));
					methodArgs.append(Functions.reduceVariable(instance.getInputNames()[i]));
					methodArgsDef.append(Functions.reduceVariable(instance.getInputNames()[i]));
				}
				
				String classReturn = a.a("");
				if(instance.getMetaData().getReturnType() != null)
				{
					classReturn = instance.getMetaData().getReturnType().getClazz().getName();
				}
				
				classDeclaration.append(IDENT).append(a.a("") + classReturn + a.a("")).append(instance.getClass().getSimpleName()).append(a.a("") + methodArgs.toString() + a.a(""));
				classDeclaration.append(IDENT + IDENT);
				// The return-related fragments here and below are written only when the rule
				// declares a return type.
				if(instance.getMetaData().getReturnType() != null)
				{
					classDeclaration.append(a.a(""));
				}
				classDeclaration.append(a.a("")).append(Functions.stringToJava(instance.getRuleName())).append(a.a(""));
				if(methodArgsDef.length() > 0)
				{
					classDeclaration.append(methodArgsDef);
				}
				classDeclaration.append(a.a(""));
				if(instance.getMetaData().getReturnType() != null)
				{
					classDeclaration.append(a.a("") + instance.getMetaData().getReturnType().getClazz().getSimpleName()).append(a.a(""));
				}
				classDeclaration.append(a.a(""));
				classDeclaration.append(IDENT).append(a.a(""));
			}
		}
		
		classDeclaration.append(a.a(""));
		
		String filename = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar;
		// mkdirs creates the output directory before the file is saved into it.
		new File(filename).mkdirs();
		filename += className + a.a("");
		
		Functions.saveBytesToFile(classDeclaration.toString().getBytes(Settings.CHARSET), filename);
	}
	
	private static Logger logger = Logger.getLogger(WebServiceExporter.class);
	
	public static class WebServiceDefinition
	{
		public String name = "";
		public String file = "";
		public List<String> operations = new ArrayList<String>();
	}
	
	public static List<WebServiceDefinition> getListOfWebServices()
	{
		List<WebServiceDefinition> wss = new ArrayList<WebServiceDefinition>();
		
		File dir = new File(WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar);
		File[] files = dir.listFiles();
		// listFiles returns null when the directory is missing, which leaves the result empty.
		if(files != null)
		{
			for(File f : files)
			{
				if(!f.isDirectory())
				{
					if(f.getName().endsWith(a.a("")))
					{
						WebServiceDefinition wsDef = new WebServiceDefinition();
						String wsName = f.getName().replace(a.a(""), "");

						WFREFile ef = null;
						try
						{
							// Lookup failures are ignored; the name then falls back to the file
							// name with its suffix removed.
							ef = WFRLoader.getWFREFile(wsName);
						} catch (Exception e) {}
						
						if(ef != null)
						{
							wsDef.name = ef.getName();
						}
						else
						{
							wsDef.name = f.getName().replace(a.a(""), "");
						}
						
						wsDef.file = f.getName();

						StringBuffer rules = Functions.getFileContent(f.getAbsolutePath());
						Matcher m = methodPattern.matcher(rules);
						
						// Every match is added, so an operation appearing twice in a file is
						// listed twice.
						while(m.find())
						{
							wsDef.operations.add(m.group(1));
						}
						
						wss.add(wsDef);
					}
				}
			}
		}
		
		return wss;
	}
}
