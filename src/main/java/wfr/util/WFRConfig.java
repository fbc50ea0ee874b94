/*
 * Holds process-wide web application settings in static fields: the web root, a set of working
 * folders derived from it, and several lazily loaded Config objects. setContext must run first,
 * because it records the web root that dir() returns and that configDir() needs. Until then, the
 * folder getters return null. configDir() picks one base folder and fills the local,
 * configuration, reports, systems and deploy folder fields in a single pass, and other getters
 * call it only to make sure that pass has happened. reset clears every cached value, rebuilds the
 * context and reloads through WFRLoader.
 */
package wfr.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.WFRLoader;

public class WFRConfig {

	/**
	 * Cached settings objects; each getter loads its own on first call, and reset sets them back
	 * to null so the next call reloads from disk.
	 */
	private static Config config=null;
	private static Config database=null;
	private static  Config skins=null;
	private static  Config users=null;
	private static Logger logger = Logger.getLogger(WFRConfig.class);
	private static String name="";
	private static String drive=null;
	private static String contextPath ="";
	private static ServletContext context=null;
	/**
	 * Starts random; setContext replaces it with a hash of local port and context path, and it
	 * names this server's folder under the shared folder.
	 */
	private static String serverHash=RandomGUID.newGUID();
	private static String SYSTEMS_DIR=null;
	private static String AUTODEPLOY_DIR=null;
	/**
	 * Lock for the second check in setContext; resetting stops setContext and reset from calling
	 * each other repeatedly when setContext fails.
	 */
	private static Object semaphore=new Object();
	private static boolean resetting=false;

	/**
	 * Reads the main file from the configuration folder when it exists there, else from the web
	 * root, then applies proxy settings and copies one section into system properties, so these
	 * side effects run again after every reset.
	 */
	public static Config config(){
		if (config==null){
			if (new File(configDir() + a.a("")).exists())
				config=new Config(configDir() + a.a(""));
			else
				config=new Config(dir() + a.a(""));
			
			Functions.setProxyServer(config.get(a.a(""),a.a("")), config.get(a.a(""),a.a("")), config.get(a.a(""),a.a("")), config.get(a.a(""),a.a("")));
			Map conf = config.getMapItems(a.a(""));
			if(conf!=null)
			{ 
				Set set = conf.keySet();
				for(Iterator javaConfIter = set.iterator();javaConfIter.hasNext();)
			    { 
					String key = (String)javaConfIter.next();
					// Each value is read again through config.get for the same section rather than
					// from the map.
					System.setProperty(key, config.get(a.a(""),key));
			    }
			}
		}
		return config;
	}

	private static String webdir=null;
	/**
	 * Calls configDir() for its side effects; the generated folder is derived from the web root
	 * only when not yet set and the web root is known, so it stays null before setContext.
	 */
	public static String reportsGeneratedDir() {
		configDir();
		if (generateddir==null && webdir!=null)
				generateddir=Functions.fixPath(webdir+a.a(""));
		return generateddir;
	}

	public static String helpURL() {
		return a.a("");
	}

	/**
	 * Clears every cached folder and Config so the next getter recomputes it; the old hash folder
	 * is deleted first, while serverHash still names it.
	 */
	public static void reset(HttpServletRequest request) throws Exception {
		Resources.reset();
		clearServerHashFolder();
		confdir=null;
		localdir=null;
		reportsdir=null;
		systemsdir=null;
		generateddir=null;

		deploydir=null;


		// Must be null before setContext below, which does nothing while a web root is recorded.
		webdir=null;
		filesDir=null;
		admin=null;
		config=null;
		database=null;
		skins=null;
		users=null;
		SYSTEMS_DIR=null;
		AUTODEPLOY_DIR=null;
		// Temporary value; setContext replaces it with the port and path hash when it succeeds.
		serverHash=RandomGUID.newGUID();
		contextPath ="";
		setContext(request.getSession().getServletContext(),request);
		
		// Runs only after the context and folders above are rebuilt.
		WFRLoader.reloadAll();
	}

	public static String autodeployDir(){
		if (AUTODEPLOY_DIR==null)
			AUTODEPLOY_DIR=dir()+a.a("");
		return AUTODEPLOY_DIR;
	}

	/**
	 * Same lookup as config(), configuration folder first and web root as fallback, but without
	 * the proxy and system property steps; users, admin and skins follow the same pattern.
	 */
	public static Config database(){
		if (database==null){
			if (new File(configDir() + a.a("")).exists())
				database=new Config(configDir() + a.a(""));
			else
				database=new Config(dir() + a.a(""));
		}
		return database;
	}
	public static Config users(){
		if (users==null){
			if (new File(configDir() + a.a("")).exists())
				users=new Config(configDir() + a.a(""));
			else
				users=new Config(dir() + a.a(""));
		}
		return users;
	}


	/**
	 * @param nm The name to set.
	 */
	public static void setName(String nm) {
		name = nm;
	}

	public static String schemasDir() {
		return dir() + File.separatorChar + a.a("");
	}
	public static String getServletContextName() {
		return contextPath;
	}
	private static  Config admin=null;
	public static Config admin(){
		if (admin==null){
			if (new File(configDir() + a.a("")).exists())
				admin=new Config(configDir() + a.a(""));
			else
				admin=new Config(dir() + a.a(""));

		}
		return admin;
	}

	/**
	 * Removes the folder named by the current server hash under the shared folder, if present.
	 */
	public static void clearServerHashFolder()
	{
		File currentHashFolder=new File(Functions.sharedFolder() + a.a("") + serverHash);
		if (currentHashFolder.exists()) 
			Functions.deleteFolder(currentHashFolder);
	}

	/**
	 * On Windows, keeps the first two characters of the web root, e.g. C:\app gives C:, else
	 * empty; reset does not clear this cache.
	 */
	public static String drive(){
		if (drive==null){
			if (Functions.isWindows()){
				drive=dir().substring(0,2);
			}else drive="";
		}
		return drive;
	}

	public static String reportsExecutable() {
		return reportsExecutable(a.a(""));
	}

	public static String deployDir() {
		configDir();
		return deploydir;
	}
	public static String reportsGeneratedURL() {
		return a.a("");
	}
	/**
	 * Set only by setContext, so null before it runs.
	 */
	private static String filesDir =null;
	public static String filesDir() {
		return filesDir;
	}
	public static boolean hasDigitalCaptureSuport() {
		return (new File (dir()+a.a(""))).exists();
	}
	private static String confdir=null;
	private static String localdir=null;
	private static String reportsdir=null;
	private static String deploydir=null;
	private static String systemsdir=null;
	private static String generateddir=null;
	/**
	 * Starts from the base systems folder and appends name as a subfolder only when name is
	 * non-empty, is neither of two excluded values, and that subfolder exists; e.g. name shop
	 * yields the systems folder, a fixed separator, then shop.
	 */
	public static String systemsDir() {
		if (SYSTEMS_DIR==null){
			configDir();
			SYSTEMS_DIR=systemsdir;
			if(name.length()>0 && !name.equals(a.a("")) && !name.equals(a.a(""))&&(new File(systemsdir+a.a("")+name)).exists())
				SYSTEMS_DIR+=a.a("")+name;
		}
		return SYSTEMS_DIR;
	}

	public static String reportsDir() {
		configDir();
		return reportsdir;
	}
	/**
	 * Joins the local folder and the executable name; on Linux a fixed prefix is added in front.
	 */
	public static String reportsExecutable(String reportExeName) {
		configDir();
		String nm = localdir + a.a("") + reportExeName;
		if (Functions.isLinux())
			return a.a("") + nm;
		else
			return nm;
	}

	/**
	 * Sets the web root directly, skipping servlet detection; configDir resolves from it only if
	 * confdir is still null.
	 */
	public static void setContext(String web) {
		webdir=web;
	}

	public static Config skins(){
		if (skins==null){
			if (new File(configDir() + a.a("")).exists())
				skins=new Config(configDir() + a.a(""));
			else
				skins=new Config(dir() + a.a(""));
		
		}
		return skins;
	}

	/**
	 * Works only while no web root is recorded; the method lock plus the inner lock and second
	 * check make the setup run once.
	 */
	public static synchronized void setContext(ServletContext c,HttpServletRequest request) throws UnsupportedEncodingException, MalformedURLException {
		if (webdir==null)
			 
				synchronized(semaphore){
					if (webdir==null){
						try {
							context = c;
							// getRealPath can return null when the container cannot map the path
							// to a folder; the branch below then builds the web root from a
							// resource URL, for one server type only.
							webdir = context.getRealPath("") ;
							contextPath=request.getContextPath();
							if (contextPath.startsWith(a.a("")))
								contextPath=contextPath.substring(1,contextPath.length());
							if (webdir==null && context.getServerInfo().startsWith(a.a(""))){
								URL url=context.getResource(a.a(""));
								String tmp=URLDecoder.decode(url.toString(),a.a(""));
								if (Functions.isWindows())
									tmp=tmp.replace(a.a(""),"");
								else tmp=tmp.replace(a.a(""),"");
								if (tmp.endsWith(a.a("")) || tmp.endsWith(a.a("")))
									tmp=tmp.substring(0,tmp.length()-1);
								webdir=tmp;
							}
							// name and serverHash must be set before config() below, because
							// configDir() reads both and caches its result.
							name=request.getContextPath().replaceAll(a.a(""), "");
							// Uppercased MD5 text of the port followed by the context path, e.g.
							// 8080 and /app hash the text 8080/app.
							serverHash=Functions.MD5AsString(  request.getLocalPort()  +  request.getContextPath()).toUpperCase() ;
							String path =   config().get(a.a(""),a.a(""));
							if (path.trim().length()>0) {
								if (path.endsWith(a.a("")) || path.endsWith(a.a("")))
									path=path.substring(0,path.length()-1);
								filesDir =path;
							}
							else {
								// Without a configured path, files go in a fixed subfolder of the
								// web root.
								filesDir =webdir+File.separator+a.a("") ;
							}
							logger.debug(a.a("")+ contextPath+a.a("")+webdir+a.a("")+name+a.a("")+serverHash);
						} catch (Exception e) {
							// Any failure triggers one reset; the flag stops a reset whose own
							// setContext fails from starting another reset.
							logger.error("","",e);
							if (!resetting) {
								resetting=true;
								try {
									reset(request);
								} catch (Exception e1) {
									logger.error("","",e1);
								} finally {
									resetting=false;
								}
							}
						}
					}
				}
	}

	/**
	 * Does nothing until a web root is known, and resolves only once after that, returning the
	 * cached folder or null. Priority for the base folder: a per-name environment variable
	 * pointing to an existing path, then the bundled web root configuration copied into this
	 * server's shared folder, then a pointer file in the system folder, then another environment
	 * variable naming an existing directory, with a system-property folder as the default.
	 */
	public static String configDir() {
		if (webdir!=null && confdir==null){
			// base folder: environment variable, bundled configuration copied to the shared folder, or system configuration
			String sys=System.getProperty(a.a(""))+a.a("");
			String n=name;
			if (n==null || n.length()==0)
				n=a.a("");
			String path=null;
			File tmp=null;
			// The variable name is a fixed prefix plus the uppercased name, e.g. shop gives a name
			// ending in SHOP.
			if ((path=System.getenv(a.a("")+n.toUpperCase()))!=null && (new File(path)).exists())
				sys=path;
			else {
				File rootConf=new File(dir()+a.a(""));
				logger.debug(a.a("")+rootConf.getAbsolutePath()+a.a("")+rootConf.exists());
				if (rootConf.exists()){
					File shared= new File(Functions.sharedFolder()+a.a("")+serverHash+a.a(""));
					logger.debug(a.a("")+shared.getAbsolutePath()+a.a("")+shared.exists());
					// An existing shared copy is kept and not copied again.
					if (!shared.exists()){
						try {shared.mkdirs();} catch (Exception e){logger.error("","",e);}
						Functions.copyFolderTo(new File(dir()+a.a("")), shared, false);
					}
					// If the folder could not be created, the bundled folder inside the web root
					// is used directly.
					if (shared.exists())
						sys=shared.getAbsolutePath();
					else sys=dir()+a.a("");
				}
				else {
					if (!Functions.isDotNetPlatform()
							&& (tmp=new File(Functions.systemFolder()+a.a(""))).exists())try{

						StringBuffer t=null;
						// The trimmed file text after its first character becomes the base folder;
						// any read failure keeps the earlier value.
						sys=(t=Functions.getFileContent(Functions.systemFolder()+a.a(""))).substring(t.indexOf("")+1,t.length()).trim();
					}catch  (Exception e){}
					// Only when no pointer file was found.
					if ( (tmp== null || !tmp.exists() ) &&
						((path=System.getenv(""))!=null) &&(tmp=new File(path)).exists()
						&& tmp.isDirectory())
						sys=path;
				}
			}
			// Every folder is the base plus a fixed suffix, except the deploy folder, which an
			// environment variable can override.
			localdir=Functions.fixPath(sys);
			confdir=Functions.fixPath(sys+a.a(""));
			reportsdir=Functions.fixPath(sys+a.a(""));
			systemsdir=Functions.fixPath(sys+a.a(""));
			if ((path=System.getenv(a.a("")))!=null)
				deploydir=path;
			else deploydir=Functions.fixPath(sys+a.a(""));

            logger.info(a.a("")+localdir+a.a("")+reportsdir+a.a("")+systemsdir+a.a("")+deploydir  );

		}
		return confdir ;
	}
	/**
	 * Null until setContext records the web root.
	 */
	public static String dir() {
		return webdir;
	}
}
