/*
 * Builds, compiles, caches and instantiates the rules of one system, and tracks the rule objects
 * currently executing. A rule definition comes either from a database row (create) or from an XML
 * element (createFromXML). Its stored XML function is parsed and handed to a compiler chosen by
 * database driver, which produces Java source that is saved under fileDir and, when caching,
 * compiled through RulesClassLoader keyed by the rule's hash. getRuleClass picks the path:
 * reloadable systems go through create and then getCompiledRuleClass, while other systems load
 * already-present classes through WebrunClassLoader. Running rules are kept by RID in a map that
 * is touched only inside synchronized methods.
 */
package wfr.rules;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

public class WFRRuleManager
{
	private WFRSystem										sys;
	/**
	 * Cached rule metadata keyed by rule name; entries have had their source text and XML root
	 * dropped by cleanRule, so they keep only names, hash, description and source path.
	 */
	private Map<String, Rule>								rules		= Collections.synchronizedMap(new HashMap<String, Rule>());
	private Map<String, String>								javaFunctions;
	private static Logger									logger		= Logger.getLogger(WFRRuleManager.class);
	/**
	 * Directory that receives generated source files for this system; set once in the constructor.
	 */
	private String											fileDir;
	private String											filePackage;
	private static final String wfrRuleName = "";
	private RulesClassLoader								rulesClassLoader;
	private WebServiceImporter								wsImporter;
	/**
	 * Plain HashMap keyed by RID; every method that reads or writes it is synchronized on this
	 * manager.
	 */
	private Map<Integer, WFRRule>							runningRules;

	/**
	 * Once removeRunningRule has dropped a RID, asking for it fails with
	 * ERROR_STOPPED_RULE_EXECUTION rather than returning null.
	 */
	public synchronized WFRRule getRunningRule(int rid) throws Exception
	{
		if(!runningRules.containsKey(rid))
		{
			throw new WFRException(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION);
		}
		
		return runningRules.get(rid);
	}
	
	/**
	 * Uses compare=false, production=true and reload=false, so the rule is only generated and
	 * written to disk; it is neither compiled nor cached, and the source path is returned.
	 */
	public String createSourceFile(DBConnection db, String rule) throws Exception
	{
		return create(db, rule, false, true, false);
	}
	
	/**
	 * The rule class must expose a public constructor taking (manager, connection, client, form
	 * data); create is then called again with the same arguments before the name is set.
	 */
	private WFRRule getRuleInstance(String ruleName, DBConnection db, WFRRuleClient wrc, WFRFormData data) throws Exception
	{
		Class<?> ruleClass = WebrunClassLoader.forName(this.filePackage + a.a("") + RulesFunctions.reduceVariable(ruleName));
		
		Constructor<?> constructor = ruleClass.getConstructor(WFRRuleManager.class, DBConnection.class, WFRRuleClient.class, WFRFormData.class);
		WFRRule ruleInstance = WFRRule.class.cast(constructor.newInstance(this, db, wrc, data));
		
		ruleInstance.create(this, db, wrc, data);
		ruleInstance.setRuleName(ruleName);
		
		return ruleInstance;
	}
	
	/**
	 * Returns the map field itself, so callers see later additions and removals.
	 */
	public synchronized Map<Integer, WFRRule> getRunningRules()
	{
		return runningRules;
	}
	
	public synchronized void addRunningRule(WFRRule rule)
	{
		runningRules.put(rule.getRID(), rule);
	}
	
	/**
	 * Compiles a Java function on first request and remembers its class name, so later calls only
	 * instantiate it. The file name comes from the absolute hash code of the function name, e.g. a
	 * hash of -42 gives 42. A non-production compiler is used, and each call returns a new
	 * instance built with the no-argument constructor.
	 */
	public WFRRule getJavaFunction(String functionName, DBConnection db, WFRRuleClient wrc, WFRFormData data) throws Exception
	{
		if(!this.javaFunctions.containsKey(functionName))
		{
			String newFileName = a.a("") + Math.abs(functionName.hashCode());
			StringBuilder rule = this.getRuleCompilerInstance(db, false).compileJavaFunction(functionName, filePackage, newFileName, "");
			
			Functions.saveBytesToFile(rule.toString().getBytes(Settings.CHARSET), fileDir + newFileName + a.a(""));
			Functions.compileFile(fileDir + newFileName + a.a(""), a.a(""));
			
			this.javaFunctions.put(functionName, filePackage + a.a("") + newFileName);
		}
		
		WFRRule object = WFRRule.class.cast(WebrunClassLoader.forName(this.javaFunctions.get(functionName)).newInstance());

		object.create(this, db, wrc, data);
		
		return object;
	}
	
	/**
	 * Reads name, hash, description and a Base64-encoded function from child nodes of ruleRoot;
	 * the decoded function is itself XML and is parsed into the rule's root element.
	 */
	public String createFromXML(DBConnection db, Element ruleRoot) throws Exception
	{
		XPath xpath;
		String nomeOriginal;
		String hash;
		String descricao;
		String function;
		
		xpath = XPath.newInstance(a.a(""));
		nomeOriginal = ((Element)xpath.selectSingleNode(ruleRoot)).getTextTrim();
		
		xpath = XPath.newInstance(a.a(""));
		hash = ((Element)xpath.selectSingleNode(ruleRoot)).getTextTrim();
		
		xpath = XPath.newInstance(a.a(""));
		descricao = ((Element)xpath.selectSingleNode(ruleRoot)).getTextTrim();
		
		xpath = XPath.newInstance(a.a(""));
		function = Functions.getStringFromBase64(((Element)xpath.selectSingleNode(ruleRoot)).getText());
		
		Rule r = new Rule();
		r.setNomeOriginal(nomeOriginal);
		r.setHash(hash);
		r.setDescricao(descricao);
		String nome = RulesFunctions.reduceVariable(r.getNomeOriginal());
		r.setNome(nome);
		
		Document doc = Functions.parseXMLString(function, null, false);
		r.setRoot(doc.getRootElement());
		
		WFRRuleCompilerAb compiler = getRuleCompilerInstance(db, true);
		compiler.getFunction(r, filePackage, "");
		
		String path = fileDir + r.getNome() + a.a("");
		r.setPath(path);
		
		// Writing and compiling are skipped when a class file for the same name and hash already
		// exists, so an unchanged rule is not rebuilt.
		if(!rulesClassLoader.classFileExists(filePackage + a.a("") + r.getNome(), r.getHash()))
		{
			Functions.saveBytesToFile(r.getFunction().getBytes(Settings.CHARSET), path);
			rulesClassLoader.compile(path, r.getNomeOriginal(), r.getHash());
		}
		
		// Unlike create, the cache key here is the rule's original name taken from the XML.
		cleanRule(r);
		rules.put(nomeOriginal, r);
		
		return path;
	}
	
	/**
	 * Looks up a compiler class derived from the connection's driver name and falls back to a
	 * default class when that lookup throws ClassNotFoundException; whichever class is used needs
	 * a (WFRSystem, boolean) constructor.
	 */
	private WFRRuleCompilerAb getRuleCompilerInstance(DBConnection db, boolean production) throws Exception
	{
		Class<?> compilerClass;
		
		try
		{
			compilerClass = Class.forName("" + db.getDriverName());
		}
		catch(ClassNotFoundException e)
		{
			compilerClass = Class.forName("");
		}
		
		Constructor<?> constructor = compilerClass.getConstructor(WFRSystem.class, boolean.class);
		return WFRRuleCompilerAb.class.cast(constructor.newInstance(this.sys, production));
	}
	
	/**
	 * Deletes only files accepted by WFRSystemRulesFilenameFilter and does nothing when the
	 * directory is absent; the in-memory rule cache is left as it is.
	 */
	public void removeRules()
	{
		File rulesDir = new File(this.fileDir);
		if(rulesDir.exists())
		{
			for(File f : rulesDir.listFiles(new WFRSystemRulesFilenameFilter(this.sys)))
			{
				f.delete();
			}
		}
	}
	
	public synchronized void removeRunningRule(WFRRule rule)
	{
		this.runningRules.remove(rule.getRID());
	}
	
	private void cleanRule(Rule r)
	{
		r.setFunction(null);
		r.setRoot(null);
	}
	
	/**
	 * compare returns null when the cached hash matches the database hash; production is passed to
	 * the compiler; reload compiles and caches the rule, otherwise the source is only written.
	 * With no database row, the cached path is returned, or ERROR_RULE_NOT_FOUND is thrown when
	 * nothing is cached. An SQLException is logged and whatever path was set so far is returned.
	 */
	private String create(DBConnection db, String rule, boolean compare, boolean production, boolean reload) throws Exception
	{
		String nome;
		String nomeOriginal;
		String descricao;
		String hash;
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder sql = null;
		String path = null;
		
		try
		{
			sql = new StringBuilder();
			sql.append(a.a(""));
			sql.append(a.a(""));
			sql.append(a.a(""));
			
			ps = db.getPreparedStatement(sql.toString());
			// The single query parameter is the rule name as requested, which is also the key used
			// for the cache below.
			ps.setString(1, rule);
			
			rs = ps.executeQuery();
			if(rs.next())
			{
				nomeOriginal = rs.getString(a.a(""));
				hash = rs.getString(a.a(""));
				descricao = rs.getString(a.a(""));
				
				String function = "";
				
				int index = rs.findColumn(a.a(""));
				
				// Binary column types are read as bytes and gunzipped when GZip-compressed,
				// otherwise decoded with Settings.CHARSET; any other type is read as a string.
				switch(rs.getMetaData().getColumnType(index))
				{
					case Types.BINARY:
					case Types.LONGVARBINARY:
					case Types.VARBINARY:
					case Types.BLOB:
					{ 
						byte[] bytes = rs.getBytes(index);
						if(Functions.isGZipCompressed(bytes))
						{
							function = Functions.uncompressing(bytes);
						}
						else
						{
							function = new String(rs.getBytes(index), Settings.CHARSET);
						}
						
						break;
					}
					default:
					{
						function = rs.getString(index);
					}
				}
				
				Rule r = new Rule();
				r.setNomeOriginal(nomeOriginal);
				r.setHash(hash);
				r.setDescricao(descricao);
				
				if(compare)
				{
					Rule rTemp = this.rules.get(rule);
					
					if(rTemp != null)
					{
						if(rTemp.getHash().equals(r.getHash()))
						{
							// A null return tells the caller the cached version is current and
							// nothing was regenerated.
							return null;
						}
					}
				}
				
				nome = RulesFunctions.reduceVariable(r.getNomeOriginal());
				r.setNome(nome);
				
				InputSource is = new InputSource();
				// Trimming matters because XML text must not have leading whitespace before its
				// declaration, or the parser rejects it.
				is.setCharacterStream(new StringReader(function.trim()));
				
				SAXBuilder builder = new SAXBuilder();
				// External general and parameter entities are not resolved while the stored rule
				// XML is parsed.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = builder.build(is);
				Element root = doc.getRootElement();
				r.setRoot(root);
				
				WFRRuleCompilerAb compiler = getRuleCompilerInstance(db, production);
				compiler.getFunction(r, filePackage, "");
				
				path = fileDir + r.getNome() + a.a("");
				r.setPath(path);
				if(reload)
				{
					if(!rulesClassLoader.classFileExists(filePackage + a.a("") + r.getNome(), r.getHash()))
					{
						Functions.saveBytesToFile(r.getFunction().getBytes(Settings.CHARSET), path);
						rulesClassLoader.compile(path, r.getNomeOriginal(), r.getHash());
					}
					
					cleanRule(r);
					rules.put(rule, r);
				}
				else
				{
					Functions.saveBytesToFile(r.getFunction().getBytes(Settings.CHARSET), path);
				}
			}
			else
			{
				if(rules.get(rule) == null)
				{
					throw new WFRRuleException(ExceptionMessage.ERROR_RULE_NOT_FOUND, rule);
				}
				path = rules.get(rule).getPath();
			}
		}
		catch(SQLException e)
		{
			logger.error("", this.sys.getCode(), e.getMessage(), e);
		}
		finally
		{
			DBConnection.close(rs);
		}
		
		return path;
	}

	/**
	 * On reloadable systems a cached rule is re-checked against the database only for production
	 * requests; non-production requests reuse the cache, and an uncached rule is always built.
	 * Non-reloadable systems skip compilation and instantiate the class directly.
	 */
	public WFRRule getRuleClass(String rule, WFRRuleClient wrc, DBConnection db, WFRFormData data, boolean production) throws Exception
	{
		if(this.sys.isReloadable())
		{
			if(rules.containsKey(rule))
			{
				if(production)
				{
					create(db, rule, true, production, true);
				}
			}
			else
			{
				create(db, rule, false, production, true);
			}
			
			WFRRule obj = getCompiledRuleClass(rule, wrc, db, data);
			obj.setDevelopmentMode(production);
			return obj;
		}
		else
		{
			return this.getRuleInstance(rule, db, wrc, data);
		}
	}

	public WFRRuleManager(WFRSystem sys) throws Exception
	{
		this.runningRules = new HashMap<Integer, WFRRule>();
		this.wsImporter = new WebServiceImporter();
		this.rulesClassLoader = new RulesClassLoader();
		this.javaFunctions = Collections.synchronizedMap(new HashMap<String, String>());
		
		// Both the source directory and the package are derived from the lower-cased system code,
		// so different systems keep separate folders and packages.
		String systemName = a.a("") + sys.getCode().toLowerCase() + a.a("");
		fileDir = Functions.rulesSourceFolder() + systemName;
		
		filePackage = a.a("") + sys.getCode().toLowerCase() + a.a("");
		
		this.sys = sys;
	}
	
	public WebServiceImporter getWebServiceImporter()
	{
		return this.wsImporter;
	}
	
	/**
	 * The rule must already be in the cache, since its cached hash selects which compiled version
	 * RulesClassLoader returns; a null class raises ERROR_RULE_CLASS_NOT_FOUND.
	 */
	public WFRRule getCompiledRuleClass(String rule, WFRRuleClient wrc, DBConnection db, WFRFormData data) throws Exception
	{
		WFRRule object;
		Rule r = rules.get(rule);
		Class<?> ruleClass = this.rulesClassLoader.loadClass(filePackage + a.a("") + r.getNome(), r.getHash());
		
		if(ruleClass == null)
		{
			throw new WFRException(ExceptionMessage.ERROR_RULE_CLASS_NOT_FOUND, a.a("") + sys.getCode().toLowerCase() + a.a("") + r.getNome());
		}
		
		object = WFRRule.class.cast(ruleClass.newInstance());
		object.create(this, db, wrc, data);
		object.setRuleName(rule);
		
		return object;
	}
	
	/**
	 * Any failure during the lookup, including a missing class, yields null instead of an
	 * exception.
	 */
	public Class<?> getRuleClass(String rule)
	{
		try
		{
			return WebrunClassLoader.forName(this.filePackage + a.a("") + RulesFunctions.reduceVariable(rule));
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	public WFRSystem getSys()
	{
		return sys;
	}
}
