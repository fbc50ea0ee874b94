package wfr.com;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.a;

import wfr.rules.RulesFunctions;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Manage a .wfre file
 * 
 *
 */
public class WFREFile implements Cloneable, Serializable{


	public synchronized void processConnections() throws Exception{
		connections.clear();
		connectionsName.clear();
		File cons = new File(folder+this.getName()+File.separatorChar+a.a("")+File.separatorChar);
		File[] listFiles = cons.listFiles();

		if(listFiles!=null)
			for(File f:listFiles){
				if(f!=null && f.isFile() && Functions.extensionIS(f, a.a(""))){
					WFREFile wfreFile = new WFREFile(f);
					connections.put(wfreFile.getName(), wfreFile);
					connectionsName.add(wfreFile.getName());
					Collections.sort(connectionsName);
				}
			}
	}
	
	private String wfre64;
	private String folder;
	private List<String> connectionsName = new ArrayList<String>();

	private Map<String,String> params;
	private Document doc;
	private Map<String,WFREFile> connections = new HashMap<String,WFREFile>();
	private static final long serialVersionUID = -5422926062074541104L;
	@Override
	public Object clone() throws CloneNotSupportedException {
		WFREFile clone = (WFREFile)super.clone();
		clone.params = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
		for(String st:this.params.keySet())
			clone.params.put(st, this.params.get(st));
		clone.connections = new HashMap<String,WFREFile>();
		for(String st:this.connections.keySet())
			clone.connections.put(st, this.connections.get(st));
		clone.connectionsName = new ArrayList<String>();
		for(String conName:this.connectionsName)
			clone.connectionsName.add(conName);
		return clone; 
	}
	
	/**
	 * Remove the specified parameter 
	 * @param key
	 */
	public void removeParameter(String key){
		if(key!=null)
			this.params.remove(key);
	}
	
	public Object[] getKeys(){
		return this.params.keySet().toArray();
	}
	
	private String code;
	private String file;
	private boolean deploymentChecked;
	private String dbtype;
	private Element pe;

	/**
	 * Load the file in memory
	 * @param folder
	 * @param fileName
	 * @throws Exception
	 */
	public WFREFile(String folder, String fileName) throws Exception {
		this.name = fileName.replaceAll(a.a(""), "");
		this.file = fileName;
		this.folder = folder;
		process(this.folder+this.file);
	}
	/**
	 * Load the file in memory
	 * @param file
	 * @throws Exception
	 */	
	public WFREFile(File file) throws Exception {
		this.name = file.getName().replaceAll(a.a(""), "");
		this.file = file.getName();
		this.folder = file.getParent()+File.separatorChar;
		process(this.folder+this.file);
	}
	/**
	 * Load the file in memory
	 * @param wfre64
	 * @throws Exception
	 */
	public WFREFile(StringBuilder wfre64) throws Exception{
		this.name = "";
		this.file = "";
		this.folder = "";
		process(wfre64,true);
	}

	 private void process(StringBuilder wfre64,boolean base64) throws Exception{
		byte[] bytesFile = null;
		if(base64){
			byte[] bytes = Base64Decoder.decodeToBytes(wfre64.toString());
			md5 = Functions.MD5AsString(bytes);
			bytesFile = Functions.fileDescrypt(bytes);
		}else{
			byte[] bytes = wfre64.toString().getBytes();
			md5 = Functions.MD5AsString(bytes);
			bytesFile = Functions.fileDescrypt(bytes);
		}
		// Step 1: create a DocumentBuilderFactory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Step 2: disable external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Step 3: parse the input file
		Document document = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(bytesFile));
		process(document);
	}
	
	private void process(Document document) throws Exception {
		doc = document;
		Element docEle = document.getDocumentElement();
		Element context = (Element)docEle.getElementsByTagName(a.a("")).item(0);
        Element element = (Element)context.getElementsByTagName(a.a("")).item(0);
        this.pe = element;
        String _extendedcode = null;
        
        String isquary = element.getAttribute(a.a(""));
        if((isquary!=null) && (isquary.trim().length()>0))
        	this.instance = element.getAttribute(a.a("")).trim();
        
        _extendedcode = element.getAttribute(a.a(""));
        code= _extendedcode.substring(0,3);
        if(this.instance.length()>0)        	
        	code += a.a("")+RulesFunctions.reduceVariable(this.instance, true);
        
		dbtype = element.getAttribute(a.a(""));
		String params64 = element.getAttribute(a.a(""));
		String paramsLn = params64;
		if(!this.dbtype.equals(a.a("")))
			paramsLn = params64.replaceAll(a.a(""), "\n");
		
		this.params = Functions.stringToMap(paramsLn,"\n","");
		
		checkDeployment();
		
		//FILES
		processConnections();		
	}
	
	public static Comparator<WFREFile> getComparator(String field) {
	    return new Comparator <WFREFile>() {

	    	@Override
	        public int compare(WFREFile o1, WFREFile o2) {
	            if (o1 == null) {
	                return (o2 == null) ? 0 : -1;
	            }
	            if (o2 == null) {
	                return 1;
	            }
	            Object fieldClass1 = null;
	            Object fieldClass2 = null;
	            Method methodField = null;
				try {
					methodField = WFREFile.class.getMethod(a.a("")+Functions.firstToUpper(field).trim(),(Class<?>[])null);
					fieldClass1 = methodField.invoke(o1,(Object[])null);
					fieldClass2 = methodField.invoke(o2,(Object[])null);
				} catch (Exception e) { throw new RuntimeException(e);}
	            
	            if (fieldClass1 == null) {
	                return (fieldClass2 == null) ? 0 : -1;
	            }
	            if (fieldClass2 == null) {
	                return 1;
	            }
	            if (String.class.isAssignableFrom(methodField.getReturnType())) {
	                return fieldClass1.toString().compareToIgnoreCase(fieldClass2.toString());
	            }
	            if (Comparable.class.isInstance(fieldClass1)) {
	                return Comparable.class.cast(fieldClass1).compareTo(fieldClass2);
	            }
	            return 0;
	        }
	    };
	}
	
	public void updateAsSubconnection(Integer conType,WFRSystem wfrSystem,Boolean forceClean) throws Exception{
		deploymentChecked = false;
		String params = "";
		Object[] keys = getKeys();
		for(int i=0,l=keys.length;i<l;i++){
			params += keys[i]+""+this.getParameter((String)keys[i])+a.a("");
		}		
		pe.setAttribute(a.a(""), params);
		pe.setAttribute(a.a(""), getRealCode());
		pe.setAttribute(a.a(""), dbtype);
		pe.setAttribute(a.a(""), instance);
		String documentAsString = documentToString();
		byte[] encryptByteToFile = Functions.fileDescrypt(documentAsString.getBytes(Settings.CHARSET));
		
		this.md5 = Functions.MD5AsString(encryptByteToFile);
		this.wfre64 = Base64Encoder.encode(encryptByteToFile);
		
		this.process(new StringBuilder(this.wfre64),true);
		
		/*
		 * actualización de datos
		 */
		wfrSystem.updateSubconection(conType, wfrSystem.getCode(), this,forceClean);
	}
	
	/**
	 * Update the file as subconnection (and the files in wfr system)
	 * @param conType
	 * @param code
	 * @param forceClean
	 * @throws Exception
	 */
	public void updateAsSubconnection(Integer conType,String code,Boolean forceClean) throws Exception{
		deploymentChecked = false;
		String params = "";
		Object[] keys = getKeys();
		for(int i=0,l=keys.length;i<l;i++){
			params += keys[i]+""+this.getParameter((String)keys[i])+a.a("");
		}
		
		pe.setAttribute(a.a(""), params);
		pe.setAttribute(a.a(""), getRealCode());
		pe.setAttribute(a.a(""), dbtype);
		pe.setAttribute(a.a(""), instance);
		
		String documentAsString = documentToString();
		byte[] encryptByteToFile = Functions.fileDescrypt(documentAsString.getBytes(Settings.CHARSET));
		
		this.md5 = Functions.MD5AsString(encryptByteToFile);
		this.wfre64 = Base64Encoder.encode(encryptByteToFile);
		
		this.process(new StringBuilder(this.wfre64),true);
				
		/*
		 * actualización de datos
		 */
		WFRLoader.getSystem(code).updateSubconection(conType, code, this,forceClean);
	}
	
	public String getFolder(){
		return this.folder;
	}
	
	/**
	 * Return the parameter value if exists<br> 
	 * else empty string
	 * @param key
	 * @return
	 */
	public String getParameter(String key){
		String value = "";
		if(this.params.containsKey(key))
			value =  this.params.get(key);
		return value;
	}
	
	/**
	 * Set the parameter as key-value
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value){
		this.params.put(key, value);
	}
	
	/**
	 * Replace the code
	 * @param code
	 */
	public void setCode(String code){
		this.code=code;
	}
	
	/**
	 * Return the three characters code
	 * @return
	 */
	public String getRealCode(){
		return this.code.substring(0,3);
	}
	
	/**
	 * Save the file using the actual name
	 * @return
	 * @throws Exception
	 */
	public String save() throws Exception{
		Functions.saveBytesToFile(saveInMemory(), this.folder+this.file);
		process(this.folder+this.file);
		return this.folder+this.file;
	}
	
	public String calculateMemoryMD5() throws Exception{
		return Functions.MD5AsString(saveInMemory());
	}
	
	/**
	 * @return the connections map
	 */
	public Map<String,WFREFile> getConnections(){
		return this.connections;
	}
	
	/**
	 * @return the javascript string representation of the name
	 */
	public String getJsName(){
		return Functions.stringToJs(name);
	}
	
	/**
	 * return the wfre64 corresponding to this file
	 * @return
	 */
	public String getBase64WFRE(){
		return this.wfre64;
	}
	
	/**
	 * Change the file name of the WFREFile (name processing for .wfre extesion )
	 * 
	 * to use with reflection
	 * 
	 * @param fileName
	 */
	public void setFile(String fileName){
		this.name = fileName.replaceAll(a.a(""), "");
		this.file = fileName;
	}	
	
	/**
	 * to use with reflection
	 * @param file
	 */
	public void setFile(File file){
		this.name = file.getName().replaceAll(a.a(""), "");
		this.file = file.getName();
		this.folder = file.getParentFile().getPath()+File.separatorChar;
	}
	
	/**
	 * to use with reflection
	 * @param folder
	 */
	public void setFolder(String folder){
		this.folder = folder;
	}
	
	/**
	 * Return the file name
	 * @return actual file name
	 */
	public String getFile(){
		return this.file;
	}
	
	/**
	 * Return the parameters(if exists) size 0 if no
	 * @return
	 */
	public Map<String,String> getParameters(){
		return this.params;
	}	
	
	public File getLocalFile(){
		return new File(folder+file);
	}
	
	/**
	 * Return the instance, empty if not set
	 * @return
	 */
	public String getInstance(){
		return this.instance;
	}
		
	/**
	 * Change the file name of the WFREFile (name processing for .wfre extesion )
	 * to use with reflection
	 * @param file
	 */
	public String saveAs(File file) throws Exception{
		this.setFile(file);
		return save();
	}	
	
	/**
	 * Save as other folder and filename<br>
	 * ex. f:\test.wfre
	 * @param file path to save
	 * @throws Exception
	 */
	public String saveOtherCopy(File file) throws Exception{
		Functions.saveBytesToFile(saveInMemory(), file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * Change the file name of the WFREFile (name processing for .wfre extesion )
	 * and save file
	 * to use with reflection
	 * @param folder
	 * @param fileName
	 */
	public String saveAs(String folder, String fileName) throws Exception{	
		this.setFolder(folder);
		this.setFile(fileName);		
		return save();
	}
	
	public String getName(){
		return name;
	}
	
	public String getMD5(){
		return this.md5;
	}
	
	private String md5="";
	private String instance = "";
	public String getCode() {
		return code;
	}
	private String name;
	
	/**
	 * Return the connection names
	 * @return
	 */
	public List<String> getConnectionsName(){
		return this.connectionsName;
	}
	
	private void extractJar(File file,File destination) throws Exception{
		JarFile jf = new JarFile(file);
		try {
		String destPath = destination.getCanonicalPath();

		// find the desired JAR entries
		for (Enumeration<JarEntry> em = jf.entries(); em.hasMoreElements();) {
			JarEntry entry = em.nextElement();
			if(entry.getName().startsWith(a.a(""))) continue;
			String entryName = entry.getName();

			File outFile = new File(destination.getAbsoluteFile()+String.valueOf(File.separatorChar)+entryName);				
			String outPath = outFile.getCanonicalPath();
			if(!outPath.equals(destPath) && !outPath.startsWith(destPath.endsWith(File.separator) ? destPath : destPath+File.separator))
				throw new Exception("Entry is outside of the target dir: "+entryName);
			outFile.getParentFile().mkdirs();

			// extract the file
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new BufferedInputStream(jf.getInputStream(entry));
				out = new BufferedOutputStream(new FileOutputStream(outFile));
				byte[] buffer = new byte[2048];
				for (;;) {
					int nBytes = in.read(buffer);
					if (nBytes <= 0) break;
					out.write(buffer, 0, nBytes);
				}
				out.flush();
			} finally {
				if (in != null) in.close();
				if (out != null) out.close();
			}                
		}
		} finally {
			jf.close();
		}
	}	
	
	/**
	 * Extract the wfr system files and copy them to the configuration folder
	 * @throws Exception
	 */
	public void extractSystem() throws Exception{
		if((this.name!=null) && (this.name.length()>0)){
			File jar = new File(WFRConfig.systemsDir()+File.separatorChar+this.name+a.a(""));			
			if(jar.exists())
				extractJar(jar,new File(WFRConfig.dir()));
			
			File systemDir = new File(WFRConfig.systemsDir()+File.separatorChar+this.name);			
			if(systemDir.exists())
				Functions.copyIfNotExistsFolderTo(systemDir, new File(WFRConfig.dir()), false);	

			File commonDir = new File(WFRConfig.systemsDir()+File.separatorChar+a.a(""));			
			if(commonDir.exists())				
				Functions.copyIfNotExistsFolderTo(commonDir, new File(WFRConfig.dir()), false);	
		}
	}
	
	private void checkDeployment() throws Exception{
		if(!deploymentChecked){
			deploymentChecked = true;
			/*
			 * check deployment file
			 */
			if(this.getParameter(a.a("")).length()>0){
				File kfile = new File(WFRConfig.deployDir()+a.a("")+this.getParameter(a.a("")));
				if(kfile.exists()){
					this.file = kfile.getName();
					this.folder = kfile.getParent()+File.separatorChar;					
					process(kfile.getAbsolutePath());
				}
			}
		}
	}
	public void setName(String name){
		this.name = name;
	}
	public void setDBType(String dbtype){
		this.dbtype = dbtype;
	}
	
	/**
	 * Remove the file of the actual name
	 * @throws Exception
	 */
	public void remove() throws Exception{
		File f = new File(this.getFolder(),this.getFile());
		f.delete();		
	}
	
	public String getDBType(){
		return this.dbtype;
	}
	
	public boolean hasParameter(String key){
		return this.params.containsKey(key);
	}
	
	public void setInstance(String instance){
		if(instance!=null)
			this.instance=instance;
	}

	private String documentToString() throws Exception{
		OutputFormat format = new OutputFormat(doc);
		StringWriter stringOut = new StringWriter();    
		XMLSerializer serial = new XMLSerializer(stringOut,format);
		serial.serialize(doc);
		return stringOut.toString();
	}	
	/**
	 * Load the given file
	 * @param fileName The base complete file name
	 * @throws Exception For security, io errors, etc
	 */
	private void process(String fileName) throws Exception{
		byte[] bytesFile = null;

		byte[] bytes = Functions.getBytesFromFile(fileName);
		md5 = Functions.MD5AsString(bytes);
		bytesFile = Functions.fileDescrypt(bytes);
		this.wfre64 = Base64Encoder.encode(bytes);

		// Step 1: create a DocumentBuilderFactory with external entities disabled
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Step 2: create a DocumentBuilder that satisfies the constraints
		// specified by the DocumentBuilderFactory
		DocumentBuilder db = dbf.newDocumentBuilder();

		// Step 3: parse the input file
		Document document = db.parse(new ByteArrayInputStream(bytesFile));
		process(document);
	}	
	
	private byte[] saveInMemory() throws Exception{
		deploymentChecked = false;
		String params = "";
		Object[] keys = getKeys();
		for(int i=0,l=keys.length;i<l;i++){
			params += keys[i]+""+this.getParameter((String)keys[i])+a.a("");
		}
		
		pe.setAttribute(a.a(""), params);
		pe.setAttribute(a.a(""), getRealCode());
		pe.setAttribute(a.a(""), dbtype);
		pe.setAttribute(a.a(""), instance);
		
		String documentAsString = documentToString();
		return Functions.fileDescrypt(documentAsString.getBytes(Settings.CHARSET));
	}
	
}
