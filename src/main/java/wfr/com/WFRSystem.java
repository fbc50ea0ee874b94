/*
 * Holds one loaded system, built from a WFREFile: its forms, menus, data dictionary, rules, access
 * control and database connections. Construction goes through create, which opens the connection
 * and merges global and per-system advanced properties. It then loads the data dictionary,
 * compiles flow functions, checks the license value in loadSystem and builds forms, menus, access
 * objects and the skin, before registering external forms and reports and closing its first
 * connection. Subclasses supply forms, menus, reports, actions, properties and data types through
 * the abstract methods. At run time logon builds a WFRData session, runs the serial check,
 * authenticates and applies group and IP rules; close releases the pools and stops the flow job.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.DBPool;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.exceptions.WFRSystemExpired;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.FlowMethodsManager;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.rules.WebServiceExporter;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.ApplicationResources;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * <b>Descrição</b><br>
 * <p>
 * Classe que representa um sistema desenvolvido no webrun. <br>
 * Suas principais funções são guardar dados do sistema ,como menus e formularios <br>
 * e fornecer metodos para a conexão com bando de dados.<br>
 * </p>
 */
public abstract class WFRSystem implements Serializable,ComponentInterface
{
   private static final long serialVersionUID=-2139687594612026194L;
   /**
    * Default version, replaced in loadSystem when the system row carries a version string that
    * Functions.convertVersion accepts; a conversion failure keeps this value.
    */
   protected long dbVersion=1000000000000L;
   public static final long NEW_PERMISSIONS_SUPPPORT=1000600000000L;
   public static final String WEBRUN_VERSION="";
   /**
    * Set near the end of create from whether a directory named after the lower-cased real code
    * exists under WFRConfig.dir().
    */
   protected boolean hasEmbeddedReports=false;
   public static final long REPORTS_MENU_SUPPORT=1000600000000L;
   /**
    * Query read in loadSystem; getInfoData runs it and wraps the first column of its first row.
    */
   protected String SQLInfoData;
   /**
    * Built by createSystemMenus during loadSystem and rebuilt by reloadMenus.
    */
   protected List<WFRMenu> menus;
   protected String description;
   /**
    * Returns the live list that create parses from the WEB_SERVICES property, one rule name per
    * line; it is null until create has run.
    */
   public List<String> getWebServicesRules() {
      return webServicesRules;
   }
   
   /**
    * Built in create from the access object and rebuilt by redoAccess.
    */
   protected WFRSkin skin;
   protected WFRRuleJSSystemManager jsManager;
   /**
    * Main table of the SQLEntityData query, found in loadSystem; setSerial uses it to build its
    * update statement.
    */
   protected String entityTable;
   /**
    * Text returned when createConnection saves the sub connections to a file in the systems
    * directory.
    */
   public String getSubConnectionsList() {
      return subConnectionsList;
   }

   /**
    * Taken from the main connection in createConnection.
    */
   private DBMetadata metadata;
   /**
    * Full system code from the file; realCode holds its first three characters.
    */
   protected String code;
   /**
    * HashMap.clone is shallow: the copy shares the WFRForm objects, but forms added to either map
    * later are not seen by the other.
    */
   public Map<String, WFRForm> getFormsClone() {
      return (Map<String, WFRForm>)forms.clone();
   }

   protected WFRImage iconImage;
   public static final String WEBRUN_TYPE=""; 
   /**
    * Row object that loadSystem reads during create; createConnection runs createSystemProperties
    * before loadSystem reads it.
    */
   public WebrunProperties getProperties()
   {
      return properties;
   }

   protected WebrunProperties properties=new WebrunProperties();
   protected HashMap<String,WFRMenu> menuByCode=new HashMap<String,WFRMenu>();
   
   /**
    * Hook that create calls last, while the initial connection is still open.
    */
   protected void afterCreate() throws Exception
   {
      
   }
   /**
    * True when realCode appears in a list read from the global configuration in create.
    */
   protected boolean editable=false;
   /**
    * Faz o parse do XML informado e cria os formulários. Se external = true, os formulários
    * criados são marcados como externos.
    */
   protected void createXMLForms(String formsXML,boolean external) throws Exception
   {
      // Parse and selection errors are logged and not rethrown, so forms added before a failing
      // element stay registered.
      try
      {
        
         Document document=Functions.parseXML(formsXML,null,false);
         XPath xpath=XPath.newInstance(a.a(""));
         List nodes=xpath.selectNodes(document);
         if (nodes!=null)
            for (Iterator iter=nodes.iterator(); iter.hasNext();)
            {
               Element element=(Element)iter.next();
               // Each selected element becomes a WFRXMLForm bound to the system's main connection.
               WFRForm form=new WFRXMLForm(this,db,element);
               // addForm ignores a form whose code is already registered, yet the external marking
               // below still runs for it.
               addForm(form);
               if (external) setFormAsExternal(form);
            }
      }
      catch (Exception e)
      {
         logger.error("", code,Functions.handleUserErrorMessage(e, getResources()),e);
      }
      
   }
   /**
    * Column name of the first column returned by SQLEntityData, set in loadSystem; setSerial
    * writes the entity into this column.
    */
   protected String entityField;
   /**
    * Rebuilds the data types and field maps from fresh subclass lists, replacing the previous
    * maps.
    */
   public void loadDataDictonary() throws Exception
   {
      loadDefaults(createSystemDataTypes(), createSystemDataDictionary());
   }
   
   /**
    * Static edition test; loadSystem uses it to choose the passport calculation branch.
    */
   public static boolean isProfessionalType()
   {
      return PROFESSIONAL.equals("");
   }
   public static boolean isStandardType()
   {
      return STANDARD.equals("");
   }
   /**
    * Created in create after the data dictionary; getDescription translates through it.
    */
   protected ApplicationResources applicationResources;
   public void setDbAuthentication(boolean dbAuthentication)
   {
      this.dbAuthentication = dbAuthentication;
   }
   public Map<String, WFRDataType> getAllDataTypesByName()
   {
      return dataTypesByName;
   }
   /**
    * Database type taken from the file; it is the section key for getConfig and for the credential
    * keys written in logon.
    */
   protected String database;
   /**
    * Builds the type maps first, because each field row looks up its type by key in
    * this.dataTypes. Keys are trimmed, so row values with surrounding spaces still match.
    */
   public void loadDefaults(List<WebrunProperties> dataTypes,List<WebrunProperties> fields) throws Exception
   {
     
      logger.info("", code,a.a(""));
      // New maps replace the old ones, so a reload drops entries that are missing from the new
      // lists.
      defaults=new HashMap<String,WFRField>();
      this.dataTypes=new HashMap<String,WFRDataType>();
      this.dataTypesByName=new HashMap<String,WFRDataType>();
      
      for(WebrunProperties row:dataTypes)
      {
         WFRDataType dataType=new WFRDataType(row.getInt(a.a("")),row.getString(a.a("")),
               row.getString(a.a("")),row.getString(a.a("")),this);
         
         // A repeated key overwrites the earlier entry, so the last row with that key wins.
         this.dataTypes.put(row.getString(a.a("")).trim(),dataType);
         // A row without a name is stored under the empty key, so all such rows share one entry.
         this.dataTypesByName.put(row.getString(a.a(""))!=null?row.getString(a.a("")).trim():"",dataType);
         
      }
      
      for(WebrunProperties row:fields)
      {
         WFRDataType type=null;
         // A field whose type column is null or unknown is created with a null type.
         if (row.getString(a.a(""))!=null)
            type=this.dataTypes.get(row.getString(a.a("")).trim());
         
         WFRField field=new WFRField(this, row.getString(a.a("")),row.getString(a.a("")),
               row.getString(a.a("")),row.getString(a.a("")),
               type);
         // Key is table and field, each trimmed, joined by the separator and upper-cased;
         // getField(table, field) upper-cases but does not trim, so callers must pass trimmed
         // names to find the entry.
         defaults.put((field.getTable().trim()+a.a("")+field.getField().trim()).toUpperCase(),field);
      }
      
   }
   /**
    * Order matters: the connection comes first because system properties, sub connections, the
    * metadata and the default capture host all read it.
    */
   private void createConnection() throws Exception
   {
      db=DBConnection.createConnection(file);
      createSystemProperties();
     
      // Sub connections are created on the main connection and then written to a file named after
      // the system code.
      db.createSubconnections(this);
      subConnectionsList=
         db.saveSubConnections(WFRConfig.systemsDir()+a.a("")+getCode()+a.a(""));
      
      config=WFRConfig.database();
      database= DBConnection.convert(file).getDBType();
       
      // A configured host wins; an empty one falls back to the database server name.
      String host=WFRConfig.config().get(a.a(""), a.a(""));
      String port=WFRConfig.config().get(a.a(""), a.a(""));
      host=host.length()>0?host:db.getServer().trim();
      
      // Kept when the configured port does not parse, e.g. an empty string makes the Integer
      // constructor throw NumberFormatException, which is ignored.
      Integer iport=9192;
      
      try
      {
         iport=new Integer(port);
      }
      catch (Exception e)
      {
        
      }
      cap=new WFRDigitalCapture(host,iport);
      metadata=db.getMetaData();
   }
   
   public abstract WFRReport getReport(String id,DBConnection db) throws Exception;
   
   /**
    * Reports keyed by name; reports holds the same kind of entries keyed by numeric database code,
    * and reportIsLoaded picks the map by whether the id is numeric.
    */
   protected HashMap<String, Object> reportsByName=new HashMap<String,Object>();
   /**
    * Fields keyed by upper-cased table plus separator plus field, filled by loadDefaults.
    */
   protected HashMap<String,WFRField> defaults;
   protected HashMap<String,WFRDataType> dataTypes;
   protected HashMap<String,WFRDataType> dataTypesByName;
   /**
    * Replaced in create by the map parsed from global and system advanced property lines.
    */
   protected Map<String,String> advancedProperties=new HashMap<String,String>();
   public Map<String, WFRField> getAllFields() {
      return defaults;
   }

   /**
    * One WFRAccess per connection name; create registers the default entry under a fixed key.
    */
   protected Map<String,WFRAccess> access= new HashMap<String,WFRAccess>();
   protected DBConnection db;
   protected WFREFile file;
   public WFREFile getFile()
   {
      return file;
   }
   public static final String DEFAULT_SYSTEM="";
   public static final String DEFAULT_USER="";
   /**
    * Names parsed from the FLUXOS_WEB property in create, one per line.
    */
   protected List<String> webRules;
   protected String encoding; 
   private static Logger logger=Logger.getLogger(WFRSystem.class); 
   protected String entityName;
   /**
    * Set when the authentication rule failed before its class was obtained, so later logons skip
    * the rule; reset after a compile error.
    */
   private boolean authenticationRuleChecked=false;
   public List<String> getWebRules()
   {
      return webRules;
   }
   /**
    * Blank or null names are never web flows; otherwise membership in webRules or a true advanced
    * property whose key is a prefix plus the rule name makes it one.
    */
   public boolean ruleTypeIsWebFlow(String rule)
   {
      
      boolean webFlow=false;
      
      if (rule!=null&&rule.trim().length()>0)
      {
         webFlow=webRules.contains(rule);     

         if (!webFlow)   
            webFlow=Functions.stringToBoolean(advancedProperties.get(a.a("")+rule));   
         
         if (!webFlow)   
            webFlow=Functions.stringToBoolean(advancedProperties.get(a.a("")+rule));   
      }
      return webFlow;
   }
   
   public Map<String, WFRForm> getForms()
   {
      return forms;
   }
   protected boolean externalAccess;
   /**
    * Compares only when the current-API property is not blank, checking each entry of API_VERSION
    * as a minimum against it.
    */
   public void checkAPIVersion() throws Exception
   {
      if (getProperty(ComponentProperty.CURRENT_API_VERSION).trim().length()>0)
         checkAPIVersion(API_VERSION,getProperty(ComponentProperty.CURRENT_API_VERSION));
   }
   protected HashMap<String, WFRForm> forms;
   /**
    * Reads open-cursor and pooling flags from advanced properties, then picks a named connection
    * from the file or derives one from the main connection. An unknown connection name is not an
    * error: db stays null and the main connection is used.
    */
   public DBConnection getNewDBConnection(String user,String passwd,String connection,WFRData data) throws Exception
   {
      boolean pooling=false;
      boolean opencursor=false;
     
      if (getAdvancedProperty(a.a("")).length()>0)
         opencursor=Functions.stringToBoolean(getAdvancedProperty(a.a("")));
      
      if (getAdvancedProperty(a.a("")).length()>0)
         pooling=Functions.stringToBoolean(getAdvancedProperty(a.a("")));
      
      // A non-empty file parameter turns pooling on whatever the advanced property says.
      if (file.getParameter(a.a("")).length()>0)
         pooling=true;
      
      
      DBConnection db=null;
      if (connection!=null&&connection.length()>0)
         if (file.getConnections().containsKey(connection))
         {
            db=DBConnection.createConnection(file.getConnections().get(connection));
            
            // Points the session data at the alternate connection file so later work for it uses
            // the same descriptor.
            if (data!=null) data.setFile(file.getConnections().get(connection));

            logger.debug("", code,a.a("")+file.getConnections().get(connection).getFile()+a.a(""));
         }
      // Derived from the main connection with the lazily built pool properties, so every pooled
      // connection shares one pool id.
      if (db==null)
         db=this.db.getNewDBConnection(Boolean.valueOf(pooling),getPoolProperties(),Boolean.valueOf(opencursor),user,passwd);
      if (
            getAdvancedProperty(a.a("")).length()>0&&
            Functions.stringToBoolean(getAdvancedProperty(a.a(""))))
      {
         db.setOpenCursorOnNewPage(true);
      }
      
      // Only a numeric value is applied; any other value is ignored rather than failing the
      // connection.
      if (
            getAdvancedProperty(a.a("")).length()>0&&
            Functions.isNumeric(getAdvancedProperty(a.a(""))))
      {
         db.setMaxPages(Integer.parseInt(getAdvancedProperty(a.a(""))));
      }
      
      return db;
   }
   
   public DBConnection getNewDBConnection(String connection,WFRData data) throws Exception
   {
      // Reuses the user and password stored in the main connection's properties.
      return getNewDBConnection(db.getProperties().user,db.getProperties().password,connection,data);
   }
   
   /**
    * Uses containsKey, so a key that is present with an empty value returns that empty value, not
    * the default.
    */
   public String getAdvancedProperty(String code,String defaultvalue)
   {
      if (advancedProperties.containsKey(code))
         return advancedProperties.get(code);
      else
         return defaultvalue;
   }
   protected List<String> externalForms;
   /**
    * Looks up by code, then by GUID, then asks the subclass to load it; this method does not store
    * a loaded form itself.
    */
   public WFRForm getForm(String id,DBConnection db) throws Exception
   {
      WFRForm form=null;
      if ((form=forms.get(id))==null)
         if ((form=formsByGuid.get(id))==null)
            form=loadForm(db,id);
      
      return form;
   }
   
   public WFRImage getIconImage()
   {
      return iconImage;
   }
   /**
    * No named connection and no session data, so the main connection is always the source.
    */
   public DBConnection getNewDBConnection(String user,String passwd) throws Exception
   {
      return getNewDBConnection(user,passwd,null,null);
   }
   protected static final String STANDARD = "";
   public static final String[] API_VERSION = {a.a("")};
   protected static final String PROFESSIONAL = "";
   protected static final String LEGACY = "";
   protected static final String ENTERPRISE = "";
   protected void beforeCreate() throws Exception
   {
      
   }
   /**
    * Folds a GUID to a non-negative int through its hash code; different GUIDs can yield the same
    * number.
    */
   public int getGuidCode(String guid)
   {
      return Math.abs(guid.hashCode());
   }
   
   
   /**
    * Membership in either map is tested first, then the numeric test picks which map to read. A
    * WFRMenuReport answers through its own isLoaded, and any other object counts as loaded when
    * present. For example, a numeric id stored only in reportsByName yields null from reports and
    * so false.
    */
   public boolean reportIsLoaded(String id) throws Exception
   {
      boolean isloaded=reports.containsKey(id)||reportsByName.containsKey(id);
      
      if (isloaded)
      {
         Object obj=null;
         
         if (Functions.isNumeric(id))
         {
            obj=reports.get(id);
         }
         else
         {
            obj=reportsByName.get(id);
         }
         
         if (obj instanceof WFRMenuReport)
         {
            isloaded=((WFRMenuReport)obj).isLoaded();
         }
         else
         {
            isloaded=obj!=null;
         }
         
      }
      return isloaded;
   }
   protected HashMap<String, WFRForm> formsByGuid;
   public String getSQLInfoData()
   {
      return SQLInfoData;
   }
   /**
    * Opens a separate connection, stores the new serial key for realCode, then writes the entity
    * into entityTable.entityField, and finally updates entityName and check in memory. On failure
    * the connection is closed and the exception rethrown.
    */
   public void setSerial(String entity,String serialKey) throws Exception
   {
      DBConnection conn=db.getNewDBConnection();
      
      try
      {
         WFRSerial serial=new WFRSerial();

         serial.setNomeEntidade(entity);
         serial.setCodigoSistema(realCode);
         serial.setChaveSerial(serialKey);
         
         conn.executeQuery(
               a.a("")+serialKey+
               a.a("")+realCode+a.a(""));
         
         // entityTable and entityField come from loadSystem's SQLEntityData query, so setSerial
         // depends on that query having run.
         String sql=a.a("")+entityTable+a.a("")+entityField+a.a("")+entity+a.a("");
         
     
         conn.executeQuery(sql);
         entityName=entity;
         
         // Updating check makes later checkSerial calls use the new key.
         check=serialKey;
         
      }
      catch (Exception e)
      {
         conn.closeConnection();
         throw e;
         
      }
   }
   /**
    * License string read in loadSystem; its length and its checksum decide freePassport.
    */
   protected String check;
   /**
    * True when the stored check matched a passport calculation; checkSerial then runs the serial
    * rule path instead of the expiry check.
    */
   protected boolean freePassport=false;
   protected SystemAdvancedProperties systemAdvancedProperties=new SystemAdvancedProperties();
   protected List<String> webServicesRules;
   public SystemAdvancedProperties getAdvancedProperties()
   {
      return systemAdvancedProperties;
   }
   /**
    * Returns an empty string when the key is missing, so callers can test length instead of null.
    */
   public String getAdvancedProperty(String code)
   {
      if (advancedProperties.containsKey(code))
         return advancedProperties.get(code);
        
      return "";
   }
   @Override
   public String toString()
   {
     return code;
   }
   /**
    * Builds a WFRSerial from entityName, realCode and check and takes its expiry date. It throws
    * WFRSystemExpired when the current time is after it, or when any date returned by SQLLimitDate
    * is after it. Null dates in the result are skipped.
    */
   public void checkSerial(DBConnection conn) throws Exception
   {
      WFRSerial serial=new WFRSerial();
      serial.setNomeEntidade(entityName);
      serial.setCodigoSistema(realCode);
      serial.setChaveSerial(check);
      
      java.util.Date date=Calendar.getInstance().getTime();

      java.util.Date timeLimit=serial.getDataValidade().getTime();
      
      // compareTo greater than zero means strictly after the limit, so a time equal to the limit
      // passes.
      if (date.compareTo(timeLimit)>0)
         throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED);
      
      ResultSet rs=null;
      try
      {
         rs=conn.getResultSet(SQLLimitDate);
         // Every row is examined; one later date in any row is enough to expire the system.
         while (rs.next())
         {
            date=rs.getDate(1);
            
            if ((date!=null && date.compareTo(timeLimit)>0))
              throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED);
         }
      }
      finally
      {
         DBConnection.close(rs);
      }
   }
   
   /**
    * The first form registered for a code wins; the GUID map is only written together with a new
    * code, so a second form with the same code but another GUID cannot be found by GUID.
    */
   public void addForm(WFRForm form)
   {
      if (!forms.containsKey(form.getCodeStr()))
      {
         forms.put(form.getCodeStr(),form);
         formsByGuid.put(form.getGuid(),form);
      }
   }
   
   public abstract void reloadForm(String form,DBConnection db) throws Exception;
   
   public abstract String getProperty(ComponentProperty code);
   
   public boolean getExternalAccess()
   {
      return externalAccess;
   }
   /**
    * Read from an advanced property in create.
    */
   public boolean importAllJSScripts()
   {
      return importAllJSScripts;
   }
   
   public SystemSecurityProperties getSecurityProperties()
   {
      return securityProperties;
   }
   
   /**
    * Passes the canonical path as the XML argument of the String overload, which hands it to
    * Functions.parseXML.
    */
   protected void createXMLForms(File file,boolean external) throws Exception
   {
      
      createXMLForms(file.getCanonicalPath(),external);
   }
   /**
    * Query whose first column, row by row, checkSerial compares with the expiry date; loadSystem
    * may decode it when it carries the three-character signature.
    */
   protected String SQLLimitDate; 
   
   /** Faz o parse do XML informado e cria as regras; se external = true, registra seus nomes como regras externas. */
   protected void createXMLRules(String rulesXML,boolean external) throws Exception
   {
      // Created on demand so external names can be recorded; create later replaces this list with
      // the one parsed from FLUXOS_EXTERNOS.
      if (externalRules==null)
         externalRules=new ArrayList<String>();
      try
      {
         Document document=Functions.parseXML(rulesXML,null,false);
         XPath xpath=XPath.newInstance(a.a(""));
         List nodes=xpath.selectNodes(document);
         if (nodes!=null)
            for (Iterator iter=nodes.iterator(); iter.hasNext();)
            {
               Element element=(Element)iter.next();
               // Each rule element is registered through the rule manager with the main
               // connection; its name is read only when the rules are external.
               ruleManager.createFromXML(db,element);
               if (external)
               {
               XPath namepath=XPath.newInstance(a.a(""));
               String name = ((Element)namepath.selectSingleNode(element)).getTextTrim();
               externalRules.add(name);
               }
            }

      }
      catch (Exception e)
      {
         // Errors are logged, not thrown, so rules created before the failing element stay
         // registered.
         logger.error("", code,Functions.handleUserErrorMessage(e, getResources()),e);
      }
   }
   
   public List<WFRMenu> getMenus()
   {
      return menus;
   }
   /**
    * Passes a null request, so the five-argument overload falls back to the request bound to the
    * current thread.
    */
   public Object getSystemConstant(DBConnection db,HTMLInterface htmlInterface,String code) throws Exception
   {
      return getSystemConstant(db,htmlInterface.getData(),htmlInterface.isDevelopmentMode(),code,null);
   }
   /**
    * Capture client built in createConnection from the configured or database host and port.
    */
   protected WFRDigitalCapture cap;
   public String getEntityName()
   {
      return entityName;
   }
   public abstract WFRForm getForm();

   /**
    * Removes files in a directory under WFRConfig.dir() whose names start with a prefix plus the
    * system code. When the code does not contain a marker substring, files whose names contain a
    * second substring are kept. Delete failures are ignored.
    */
   protected void deleteImages() throws Exception
   {
      File dir=new File(WFRConfig.dir()+a.a(""));
      File[] list= dir.listFiles();
      boolean applyExcept=code.indexOf(a.a(""))==-1;
      if (list!=null)
         for (File file:list)
            if (file.getName().startsWith(a.a("")+code))
               
               if (
                     (!applyExcept)||
                     (applyExcept&&file.getName().indexOf(a.a(""))==-1)) 
                  try
                  {
                     file.delete();
                  }
                  catch (Exception e)
                  {
                  }
   }
   
   /**
    * Reads version, descriptions, images, the entity and limit queries and the check string, then
    * decides the passport by edition. Only when that check passes, or is left open, does it load
    * the entity and build forms and menus.
    */
   protected void loadSystem(WebrunProperties row) throws Exception
   {
      try
      {
         // A version that cannot be converted is ignored and dbVersion keeps its default.
         if (row.getString(a.a(""))!=null)
            dbVersion=Functions.convertVersion(row.getString(a.a("")));
      }
      catch (Exception e)
      {
         
      }
      logger.info("", code,a.a("")+row.getString(a.a(""))+a.a(""));
      description=row.getString(a.a(""));
      resume=row.getString(a.a(""));
      image=new WFRImage(this,db,row.getInt(a.a("")));
      iconImage=new WFRImage(this,db,row.getInt(a.a("")));
      SQLLimitDate=row.getString(a.a(""));
      SQLEntityData=row.getString(a.a(""));
      SQLInfoData="";
      SQLInfoData=row.getString(a.a(""),true);
      check=row.getString(a.a(""));
      boolean checked=true;
      // Professional branch by length: 24 characters go to the checksum comparison; 25 characters
      // set checked false, so no exception is thrown and the entity query runs; any other length
      // leaves checked true and freePassport false, which throws below.
      if (isProfessionalType())
      {
         if (check.length()!=24)
         {
            if (check.length()==25)
            {
               freePassport=false;
               checked=false;
            }
         }
         else
         {
            // Compares two character-code sums: passportCalculate returns extractPassword of a
            // computed string, and extractPassword of the stored check skips four positions of a
            // 24-character value. Both sum 20 characters.
            freePassport=passportCalculate(PROFESSIONAL,realCode,description,resume)==extractPassword(check);

            if (!freePassport) 
               freePassport=passportCalculate(PROFESSIONAL,realCode,description,resume)==extractPassword(check);
            
            if (!freePassport) 
               freePassport=passportCalculate(PROFESSIONAL,realCode,description,resume)==extractPassword(check);
            
            if (!freePassport) 
               freePassport=passportCalculate(PROFESSIONAL,realCode,description,resume)==extractPassword(check);
         }
      }
      else if (LEGACY.equals(WEBRUN_TYPE))
      {
         freePassport=passportCalculate(LEGACY,realCode,description,resume)==extractPassword(check);
         
         if (!freePassport) 
            freePassport=passportCalculate(LEGACY,realCode,description,resume)==extractPassword(check);
         
      }
      else if (isEnterpriseType())
      {
         freePassport=passportCalculate(ENTERPRISE,realCode,description,resume)==extractPassword(check);
      }
      
      // The else branch runs when the passport matched or when checked is false; checked is
      // cleared only for a 25-character professional check, so that is the only case that reaches
      // the entity query with freePassport false.
      if (!freePassport && checked)
         throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION,"");
      else
      {
         if (!freePassport)
         {
            // A query of three characters or fewer counts as empty, so a signature with no content
            // is rejected.
            if (SQLEntityData==null||SQLEntityData.trim().length()<=3)
               throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
            else if (SQLLimitDate==null||SQLLimitDate.trim().length()<=3)
               throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
            
            // Decoding happens only when both queries carry the signature: the first three
            // characters are dropped, the rest is Base64-decoded and passed to
            // Functions.xorDecrypt.
            if (isSignatured(SQLEntityData)&&isSignatured(SQLLimitDate))
            {
               SQLEntityData=Functions.xorDecrypt(Base64Decoder.decode(SQLEntityData.substring(3)));
               SQLLimitDate=Functions.xorDecrypt(Base64Decoder.decode(SQLLimitDate.substring(3)));
            }
            ResultSet rs=null;
            try
            {
               // Only the first row is read; an empty result leaves entityName and entityField
               // unchanged, but entityTable is still set from the query text.
               rs=db.getResultSet(SQLEntityData);
               
               if (rs.next())
               {
                  entityName=rs.getString(1);
                  
                  entityField=rs.getMetaData().getColumnName(1);
               }
               entityTable=WFRData.getMainTable(SQLEntityData);
            }
            finally
            {
               DBConnection.close(rs);
            }
         }
         // Forms from the subclass list are put into both maps without the duplicate check of
         // addForm, and menus are built afterwards.
         createForms(createFormList());
         menus=createSystemMenus(db);    
      }
      logger.info("", code,a.a("")+row.getString(a.a(""))+a.a(""));
   }
   /**
    * Translated through applicationResources each time it is read.
    */
   public String getDescription()
   {
      return Functions.translate(description, null, applicationResources);
   }
   public ApplicationResources getApplicationResources() 
   {
      return applicationResources;
   }
   public abstract void reloadReport(String report) throws Exception;
   
   /**
    * Resources bound to the current thread, not to the system.
    */
   public Resources getResources()
   {
      return Resources.getThreadResources();
   }
   protected String resume;
   protected abstract List<WebrunProperties> createSystemDataDictionary() throws Exception;
   /**
    * Keyed by String.valueOf of the report's database code through addReport.
    */
   protected HashMap<String,Object> reports=new HashMap<String,Object>();
   protected HashMap<String,Integer> formGuid=new HashMap<String,Integer>();
   protected String SQLEntityData; 
   
   public String getSQLEntityData()
   {
      return SQLEntityData;
   }
   
   /**
    * Upper-cases the joined key but does not trim, unlike loadDefaults when it builds the key.
    */
   public WFRField getField(String table,String field)
   {
      return defaults.get((table+a.a("")+field).toUpperCase());
   }
   public WFRDigitalCapture getDigitalCapture()
   {
      return cap;
   }
   /**
    * Efetua o processo do login:
    * valida usuário e senha, checa o serial e verifica as restrições de acesso por grupo e por IP.
    */
   public WFRData logon(String user,String password,String connection,boolean checkpassword,String remoteHost,String remoteAddr,boolean dsv,PrintWriter writer,final HttpServletRequest request,HTMLInterface hi) throws Exception
   {
      
      // Builds the session data, runs the serial check and then authenticates: through the
      // authentication rule when one is configured, otherwise through the user table and group
      // access. IP lists and the access period are applied after that. Any exception closes the
      // data before rethrowing, and statements and result sets are closed in finally.
      WFRData data=null;
      PreparedStatement stt=null,groupstt=null;
      ResultSet rs=null,rsgroup=null;
      
      try
      {
         // With database authentication the user and password are written into a copy of the
         // connection file under keys read for the database type. The copy is saved in a temporary
         // folder under its MD5, so the same credentials reuse one saved file. The password check
         // is skipped.
         if (dbAuthentication)
         {
            data=new WFRData(this,hi,user,password,connection);  
            
            checkpassword=false;
            WFREFile newFile=new WFREFile(file.getLocalFile());
            newFile.setParameter(config.get(database,a.a("")), user);
            newFile.setParameter(config.get(database,a.a("")), password);

            File md5=new File(Functions.temporaryFolder()+File.separatorChar+a.a("")+File.separatorChar+newFile.calculateMemoryMD5()+a.a(""));
   
            if (!md5.exists())
            {
               newFile.saveAs(md5);
            }
            else
               newFile=new WFREFile(md5);
            
            data.setFile(newFile);
         }
         else
            data=new WFRData(this,hi,connection);
         
         // Runs before authentication, so an expired or unserialized system rejects every logon.
         checkSerial(data, writer, request, dsv,hi);
         
         WFRAccessUser wfruser=null;
         boolean isinternal=true;
         // When the authentication property and both credentials equal fixed values, all checks
         // are skipped and DEFAULT_USER is used.
         if (
               !(
               getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""))&&
               user.equals(a.a(""))&&
               password.equals(a.a("")))
               )
         {
            if (
                  password.indexOf(a.a(""))!=-1||
                  user.indexOf(a.a(""))!=-1) 
            {
                throw new WFRUserNotLogged(ExceptionMessage.ERROR_LOGON_INVALID_CHARACTERS);
            }
            else if (
                  user.length()==0 ||
                  password.length()==0) 
            {
                throw new WFRUserNotLogged(ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD,user,password);
            }
            else
            {
              
               // Starts at -1 so that, with no rule run, the value is numeric and non-zero and the
               // local defaultAuthentication stays true, giving the table lookup.
               Variant ruleResult=new Variant(Integer.valueOf(-1));
               boolean defaultAuthentication=true;
               WFRRule rule=null;
               
               String ruleName=null;
               List<WFRAction> actions=getActions(a.a(""));
               if(actions!=null&&actions.size()>0)
               {
                  WFRAction action=actions.get(0);
                  ruleName=action.getParam(a.a(""));
               }
               
               // The rule is tried only when an authentication action names one and no earlier
               // failure set authenticationRuleChecked.
               if(!authenticationRuleChecked&&ruleName!=null)
               {
                  try
                  {
                     WFRRuleClient client=new WFRRuleClient(this,data, writer,request);
                     WFRFormData formData=new WFRFormData();
                          
                     // The rule runs in a transaction committed on success; defaultAuthentication
                     // is cleared only after the rule class is obtained.
                     rule=ruleManager.getRuleClass(ruleName, client,data.connection(),formData,dsv);
                     defaultAuthentication=false;
                     data.connection().startTransactionIfNecessary();
                     ruleResult=rule.execute(VariantPool.get(user),VariantPool.get(password));
                     data.connection().commitTransaction();
                     
                  }
                  catch (WFRCompileException e)
                  {
                     logger.error("", this.code,a.a("")+ruleName+a.a(""),e);
           
                     try
                     {
                        if(data!=null)
                        {
                           data.connection().rollbackTransaction();
                        }
                     }
                     catch (Exception ex)
                     {
                        logger.error("", this.code,a.a("")+ruleName+a.a(""),ex);
                     }
                     
                     authenticationRuleChecked=false;
                     throw e;
                  }
                  catch (Exception e)
                  {
                     logger.error("", this.code,a.a("")+ruleName+a.a(""),e);
                     try
                     {
                        if(data!=null)
                        {
                           data.connection().rollbackTransaction();
                        }
                     }
                     catch (Exception ex)
                     {
                        logger.error("", this.code,a.a("")+ruleName+a.a(""),ex);
                     }
                     
                     if(rule!=null)
                        throw new WFRUserNotLogged(e);
                     authenticationRuleChecked=true;
                  }
               }
               
               // A non-numeric result is taken as the login, e.g. a rule returning a name logs
               // that user in through the table path without a password check; a result of 0 also
               // uses the table path, but with the password check.
               if (!Functions.isNumeric(ruleResult.getString()))
               {
                  user=ruleResult.getString();
                  checkpassword=false;
                  defaultAuthentication=true;
               }
               else if (ruleResult.getLong()==0)
                  defaultAuthentication=true;
               
                  
               // Rule results: -1 denies access, -9 marks the user as from an internal rule, and
               // any other number is passed as the numeric argument of WFRAccess.getUser.
               if (!defaultAuthentication)
               {
                  
                  if (ruleResult.getLong()==-1)
                     throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED,user,password,getDescription());
                  
                  boolean internalRule=false;
                  if (ruleResult.getLong()==-9)
                     internalRule=true;
                  
                  data.connection().setSession(getRealCode(),user,user,remoteHost,remoteAddr);
                  wfruser= getAccess(connection,data).getUser(user,data.connection(),ruleResult.getLong().intValue(),'N',-1,new Date(new java.util.Date().getTime()),internalRule);
               }
               else
               {
                  // Looks up the login row through a prepared statement; a missing row reports
                  // invalid user or password.
                  stt=data.connection().getConnection().prepareStatement(a.a(""));
                  stt.setString(1,user);
                  rs=stt.executeQuery();
                  if (!rs.next())
                     throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD,user,password);
                  else if (checkpassword)
                  {
                     // The MD5 of one stored column followed by the typed password must equal
                     // another stored column.
                     if (!Functions.MD5AsString(rs.getString(a.a(""))+password).equals(rs.getString(a.a(""))))
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD,user,password);
                     
                  }
                  data.connection().setSession(getRealCode(),user,user,remoteHost,remoteAddr);
                  wfruser=getAccess(connection,data).getUser(user, data.connection());
                  
                  // A user who is not a manager of this system needs a group row for its id and
                  // realCode; a row whose column differs from the expected value also denies
                  // access, and another column sets isinternal.
                  if (!wfruser.isManagerOf(getCode()))
                  {
                     groupstt=data.connection().getConnection().prepareStatement(a.a(""));
                     groupstt.setInt(1,rs.getInt(a.a("")));
                     groupstt.setString(2,getRealCode());
                     rsgroup=groupstt.executeQuery();
                     if (!rsgroup.next())
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED,user,password,getDescription());
                     else if (!rsgroup.getString(a.a("")).equals(""))
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED,user,password,getDescription());

                     isinternal=rsgroup.getString(a.a("")).equals("");
                  }
               
               }
               // Address classification: a full match in the first list marks the address
               // external; if it is still internal and the second list is not empty, only a full
               // match there keeps it internal. For example, an empty second list leaves any
               // address outside the first list internal.
               boolean isInternal=true;
               
               List<String> list=WFRConfig.config().getList(a.a(""), a.a(""));
               
               for (int i=0;i<list.size();i++)
               {
                  Pattern pat=Pattern.compile(list.get(i));
                  Matcher mat=pat.matcher(remoteAddr);
                  if (mat.matches())
                  {
                     isInternal=false;
                     break;
                  }
               }
               
               if (isInternal)
               {
                  list=WFRConfig.config().getList(a.a(""), a.a(""));
                  if (list.size()>0)
                     isInternal=false;
                  for (int i=0;i<list.size();i++)
                  {
                     Pattern pat=Pattern.compile(list.get(i));
                     Matcher mat=pat.matcher(remoteAddr);
                     if (mat.matches())
                     {
                        isInternal=true;
                        break;
                     }
                  }
      
               }
  
               // Managers of this system skip the group, internal-only and blocked-IP checks.
               if (!wfruser.isManagerOf(getCode()))
               {
                  if (wfruser.getGroups().isEmpty())
                     throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_GROUP_NOT_ASSOCIATED,user,password);
      
                  // Denied only when both the group flag and the address classification are
                  // external; isinternal stays true on the rule path.
                  if ((!isinternal&&!isInternal))
                  {
                     throw new WFRUserNotLogged(ExceptionMessage.ERROR_INTERNAL_ACCESS_ONLY,user,password);
                  }
                  else
                  {
                     // A full match of the remote address against any blocked pattern rejects the
                     // logon.
                     list=WFRConfig.config().getList(a.a(""), a.a(""));
                     boolean allowed=true;
                     for (int i=0;i<list.size();i++)
                     {
                            
                        Pattern pat=Pattern.compile(list.get(i));
                        Matcher mat=pat.matcher(remoteAddr);
                        if (mat.matches())
                        {
                           allowed=false;
                           break;
                        }
                     }
                     if (!allowed)
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_BLOCKED_IP,user,password);
                  }
               }
               wfruser.checkAccessPeriodExpiredAtLogon();
               // Records the address classification, not the group flag.
               wfruser.setInternal(isInternal);
            }
         }
         else
            wfruser=WFRAccessUser.DEFAULT_USER;
         
         data.setUser(wfruser);
         
      }
      catch (Exception e)
      {
         // Closing data releases its connection, so callers never receive a half-built session.
         if (data!=null)
            data.close();
         throw e;
      }
      finally
      {
         DBConnection.close(groupstt);
         DBConnection.close(stt);
         DBConnection.close(rs);
         DBConnection.close(rsgroup);
      }
      
      return data;
   }
   
   public static boolean isEnterpriseType()
   {
      return ENTERPRISE.equals("");
   }
   protected boolean isJobActivated=false;
   /**
    * Walks ten numbered connection properties, rebuilding each non-empty one from its stored
    * content and closing the pool named by the pool id plus the connection name; errors are logged
    * per entry. It then closes the main pool, ignoring errors, stops the flow job and marks the
    * system closed.
    */
   public void close()
   {
      for (int i=1;i<=10;i++)
      {
         ComponentProperty result=ComponentProperty.getByDescription(a.a("")+i+a.a(""));
         
         if (result==null||getProperty(result).length()==0)
            continue;

         try
         {
            String name=getProperty(ComponentProperty.getByDescription(a.a("")+i+a.a("")));
            
            StringBuilder wfre64=new StringBuilder(getProperty(ComponentProperty.getByDescription(a.a("")+i+a.a(""))));
            WFREFile connectionFile= new WFREFile(wfre64);
            
            connectionFile.setName(name);
            // Sub pools were keyed by the main pool id, so nothing is closed for them when no
            // pooled connection was ever made.
            if (poolProperties!=null)
               DBPool.close(poolProperties.id+connectionFile.getName());
         }
         catch (Exception e)
         {
            logger.error("", getCode(),e);
         }
      }
      try
      {
         DBPool.close(poolProperties);
      }
      catch (Exception e)

      {
         
      }
      if (flowJob!=null)
         flowJob.killAll();
      
      closed=true;
   }
   protected String subConnectionsList="";
   protected FlowJobController flowJob;
   /**
    * Leaves every field unset; create must run before the system is used.
    */
   public WFRSystem()
   {
      
   }
   /**
    * Runs create with the form maps allocated.
    */
   public WFRSystem(WFREFile file) throws Exception
   {
      
      this.create(file);
   }
   
   public abstract List<WFRAction> getActions(String event);
   /**
    * Uses the main connection's stored credentials with no named connection.
    */
   public DBConnection getNewDBConnection() throws Exception
   {
      return getNewDBConnection(db.getProperties().user,db.getProperties().password);
   }
   
   /**
    * With a free passport the optional serial rule sets serialVerify from its Boolean result. A
    * false value with a serial form configured writes the form's open command to the writer and
    * throws; otherwise the expiry check runs on the session connection.
    */
   private void checkSerial(WFRData data,PrintWriter writer,final HttpServletRequest request,boolean dsv,HTMLInterface hi) throws Exception
   {      
      if(freePassport)
      {
         List<WFRAction> actions=getActions(a.a(""));
         
         // Reset to true first, so that when no serial action exists the system counts as
         // verified; the field is shared by all sessions.
         serialVerify=true;
         
         if(actions!=null&&!actions.isEmpty())
         {
            WFRAction action=actions.get(0);
            String ruleName=action.getParam(a.a(""));
            
            try
            {
                WFRRuleClient client=new WFRRuleClient(this,data, writer,request);
                WFRFormData formData=new WFRFormData();
                WFRRule rule=ruleManager.getRuleClass(ruleName, client,data.connection(),formData,dsv);
                data.connection().startTransactionIfNecessary();
                serialVerify=rule.execute().getBoolean();
                data.connection().commitTransaction();
            }
            catch (Exception e)
            {
               logger.error("", code,a.a("")+ruleName+a.a(""),e);
               
               try
               {
                  if(data!=null)
                  {
                     data.connection().rollbackTransaction();
                  }
               }
               catch (Exception ex)
               {
                  logger.error("", code,a.a("")+ruleName+a.a(""),ex);
               }
               
               // Any rule failure is rolled back and reported as WFRRuleException naming the rule.
               throw new WFRRuleException(ExceptionMessage.ERROR_RULE_EXECUTION_ON_SERIAL_CHECK,ruleName);
            }
         }
         
         // Without a serial form a false result does not stop the logon.
         if(!serialVerify && serialForm!=null)
         {
            HTMLForm  form=new HTMLForm(hi,this,serialForm.getCodeStr(),data, writer, true, true, request);
            writer.println("");
            writer.println(form.getFormOpenCommand());
            writer.println("");
            throw new WFRException(ExceptionMessage.INFO_SYSTEM_SERIAL_DEFINITION_TRY,getCode());
         }
      }
      else
      {
         checkSerial(data.connection());
      }
   }

   protected abstract void createSystemProperties() throws Exception;
   
   protected abstract WFRForm loadForm(DBConnection db,String id) throws Exception;

   /**
    * Marca o formulário como externo, registrando seu código e seu GUID.
    */
   public synchronized void setFormAsExternal(WFRForm form)
   {
      // Removing first keeps each code and GUID in the list only once; they are re-added at the
      // end. Synchronized on the system.
      externalForms.remove(form.getCodeStr());
      externalForms.remove(form.getGuid());
      externalForms.add(form.getCodeStr());
      externalForms.add(form.getGuid());
      
   }

   public List<String> getExternalForms()
   {
      return externalForms;
   }
   public List<String> getExternalReports()
   {
      return externalReports;
   }
   /**
    * Soma os códigos dos caracteres do serial em maiúsculas, ignorando as posições 5, 11, 17 e 23
    * quando ele tem 24 caracteres.
    */
   public static int extractPassword(String pass)
   {
      // Sums the character codes of the upper-cased string, e.g. "ab" becomes "AB" and gives
      // 65+66=131. For a 24-character value the characters at 5, 11, 17 and 23 are left out, so 20
      // characters count.
      pass=pass.toUpperCase();
      int sum=0;
      
      for (int i=0;i<pass.length();i++)
      {
         if (pass.length()!=24||(i!=5&&i!=11&&i!=17&&i!=23))
            sum+=pass.charAt(i);
      }
      return sum;
   }
   /** Calcula o valor de verificação do passaporte para o tipo de sistema informado. */
   public static int passportCalculate(String systemtype,String code,String description, String resume) throws WFRException 
   {
      // Trims inputs and treats a null code as empty; codes shorter than three characters throw
      // ERROR_INVALID_VERSION. Each edition branch joins four 5-character pieces of MD5 strings,
      // giving a 20-character result whose sum is returned.
      if (code!=null)
         code=code.trim();
      if (description!=null)
         description=description.trim();
      if (resume!=null)
         resume=resume.trim();
      
      if (code==null)
         code="";
      // Only the first three characters of the code feed the per-character loops.
      int size=3;
      
      String result="";
      String auxpass="";
      
      if (code.length()>=size)
      {
         if (systemtype.equals(PROFESSIONAL))
         {
            result="";
            for(int i=0;i<size;i++)
            {
               String aaa=Functions.MD5AsString(code.charAt(i)+"");
              
               auxpass=aaa.substring(0,5);
               result=result+auxpass;
            }
            auxpass=Functions.MD5AsString(result);
            auxpass=auxpass.substring(0,5);
            result=result+auxpass;
         }
         
         if (systemtype.equals(LEGACY))
         {
            result="";
            
            String aaa=Functions.MD5AsString(code+description+systemtype);
            String bbb=Functions.invert(resume);
            result=Functions.MD5AsString(aaa+bbb);
            StringBuilder hash=new StringBuilder();
            
            for (int i=1;i<4;i++)
            {
               String pass=result.substring(result.length()-i*2);
               String xx=Functions.MD5AsString(pass);
               hash.append(xx.substring(0, 5));
            }
            
            String inv=Functions.invert(code);
           
            String four=Functions.MD5AsString(hash+inv+(resume.length()*1024));
            hash.append(four.substring(0,5));
            result=hash.toString();
         }
         
         if (systemtype.equals(ENTERPRISE))
         {
            result="";
            for(int i=0;i<size;i++)
            {   
               auxpass=Functions.MD5AsString(code.charAt(i)+Functions.invert(description)+resume+(description.length()*3142));
               result=auxpass.substring(0,5)+result;
            }
            auxpass=Functions.MD5AsString(result+Functions.MD5AsString(result+Functions.invert(resume)+systemtype));
            auxpass=auxpass.substring(0,5);
            result=result+auxpass;
         }
         
         if (systemtype.equals(STANDARD))
         {
            auxpass=Functions.MD5AsString(Functions.invert(code));
            auxpass=auxpass+Functions.MD5AsString(Functions.invert(resume)+Functions.invert(description));
            auxpass=Functions.MD5AsString(auxpass+code);
            result="";
            auxpass=auxpass.toUpperCase();
            for(int i=0;i<size;i++)
            {
               String aaa=Functions.MD5AsString(auxpass.substring(i)+code);
              
               result=result+aaa.substring(0,5);
            }
            auxpass=Functions.MD5AsString(result);
            auxpass=auxpass.substring(0,5);
            result=result+auxpass;
            
         }
         // Returns the sum, not the string, so callers compare numbers.
         return extractPassword(result);
      }
      else
      {
         throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION,""); //$NON-NLS-1$
      }
   }
 
   /**
    * Parsed from FLUXOS_EXTERNOS in create and added to by createXMLRules.
    */
   protected List<String> externalRules;
   protected abstract List<WFRForm> createFormList() throws Exception;

   public WFRImage getImage()
   {
      return image;
   }
   /**
    * Created in create before loadSystem.
    */
   public WFRRuleManager getRuleManager()
   {
      return ruleManager;
   }
   public abstract Map<String,List<WFRAction>> getAllActions();
   /**
    * Recria o controle de acesso da conexão atual e o skin do sistema.
    */
   public void redoAccess(DBConnection db) throws Exception
   {
      // Replaces the access entry for the current request's connection, or the default entry, then
      // rebuilds the skin from getAccess.
      logger.info("", code,a.a(""));
      this.newAccess(db);
      skin=new WFRSkin(this,getAccess());
   }

   /**
    * Reads a driver-specific XML file when it exists, otherwise a generic one, and registers each
    * selected element as a manager-only form with a fixed base language; errors are logged.
    */
   protected void createAccessForms()
   {
     try
      {
        
         XPath select=XPath.newInstance(a.a(""));
         String path=WFRConfig.dir()+a.a("")+db.getDriverName()+a.a("");
         if (!new File(path).exists())
         {
            path=WFRConfig.dir()+a.a("");
         }
         Document d=Functions.parseXML(path,null,false);
         List nodes=select.selectNodes(d);
         for (int i=0;i<nodes.size();i++)
         {
            
            WFRForm form=new WFRXMLForm(this,db,(Element)nodes.get(i));
            form.setOnlyManager(true);
            form.setProperty(ComponentProperty.IDIOMA_BASE,a.a(""));
            
            addForm(form);
         }
         
      }
      catch (Exception e)
      {
         logger.error("", code,e);
      }
   }
   protected abstract List<WFRMenu> createSystemMenus(DBConnection db) throws Exception;
   
   public boolean getFreePassport()
   {
      return freePassport;
   }
   /**
    * Same as getInstance(file, false).
    */
   public static WFRSystem getInstance(WFREFile file) throws Exception
   {
     return getInstance(file, false);
   }
   /**
    * A true dbsystem always gives WFRDBSystem. Otherwise a compiled class file under the class
    * folder, named from the lower-cased code and upper-cased real code, is loaded by reflection
    * through its WFREFile constructor; a file parameter selects CommandLineSystem; WFRDBSystem is
    * the fallback.
    */
   public static WFRSystem getInstance(WFREFile file,boolean dbsystem) throws Exception 
   {
      WFRSystem system=null;
      try
      {
         if(dbsystem)
         {
            system=new WFRDBSystem(file);
         }
         else
         { 
            File webrunClass=new File(Functions.classFolder()+File.separatorChar+a.a("")+
                  file.getCode().toLowerCase()+File.separatorChar+file.getRealCode().toUpperCase()+a.a(""));
            
            if(webrunClass.exists())
            {
               Class classe=Class.forName(a.a("")+file.getCode().toLowerCase()+a.a("")+file.getRealCode().toUpperCase());
               system=(WFRSystem)classe.getConstructor(WFREFile.class).newInstance(file);
            }
            else if(Functions.stringToBoolean(file.getParameter(a.a(""))))
            {
               system=new CommandLineSystem(file);
            }
            else
            {
               system=new WFRDBSystem(file);
            }
         }
      }
      catch (Exception e)
      {
         // Unwraps InvocationTargetException so callers see the exception thrown by the
         // constructor, such as one from loadSystem.
         if (e instanceof InvocationTargetException)
         {
            if (e.getCause()!=null&&e.getCause() instanceof Exception)
               throw (Exception)e.getCause();
         }
         throw e;
         
      }
      
      return system;
   }

   /**
    * First three characters of code, set in create; license checks and queries use it.
    */
   protected String realCode;
   protected WFRRuleManager ruleManager;
   
   /**
    * Puts every form unconditionally, so a later form with the same code replaces an earlier one,
    * unlike addForm.
    */
   private void createForms(List<WFRForm> formulario) throws Exception 
   {
      Iterator<WFRForm> iter=formulario.iterator();
      
      while(iter.hasNext())
      {
         WFRForm form=iter.next();
         forms.put(form.getCodeStr(),form);
         formsByGuid.put(form.getGuid(),form);
      }
      
   }
   /**
    * Returns an empty string when no query is set or when it fails, the failure being logged; only
    * the first row's first column is used.
    */
   public String getInfoData(DBConnection db) throws Exception
   {
      if (SQLInfoData.length()>0)
      {
         String info="";
         try
         {
            ResultSet rs=null;
            try
            {
               rs=db.getResultSet(SQLInfoData,1);
               if (rs.next())
                  info=a.a("")+rs.getString(1)+a.a("");
            }
            finally
            {
               DBConnection.close(rs);
            }
         }
         catch (Exception e)
         {
            logger.error("", code,a.a(""),e);
         }
         return info;
      }
      return "";
   }
   public String getRealCode()
   {
      return realCode;
   }
   protected abstract List<WebrunProperties> createSystemDataTypes() throws Exception;
   /**
    * No dsv, no request or HTMLInterface, and output goes to a StringWriter nobody reads.
    */
   public WFRData logon(String user,String password,String connection,boolean checkpassword,String remoteHost,String remoteAddr) throws Exception
   {
      return logon(user,password,connection,checkpassword,remoteHost,remoteAddr,false,new PrintWriter(new StringWriter()),null,null);
   }
   /**
    * create runs AutoDeploy only when this returns true.
    */
   public boolean isReloadable()
   {
      return true;
   }
   /**
    * A blank name maps to the default key. The entry is created under a lock on the map with a
    * second containsKey test, so concurrent logons for one name build it once.
    */
   private WFRAccess getAccess(String connection,WFRData data) throws Exception
   {
      if (connection==null||connection.trim().length()==0)
         connection=a.a("");
      
      if (!access.containsKey(connection))
         synchronized (access)
         {
            if (!access.containsKey(connection))
            {
               WFRAccess access2=new WFRAccess(this,data.connection());
               access.put(connection,access2);
               return access2;
            }
         }
      
      return access.get(connection);
   }

   protected WFRImage image;
   /**
    * Allocates the form maps.
    */
   protected void create(WFREFile file) throws Exception
   {
      create(file,true);
   }
   protected void createXMLRules(File file,boolean external) throws Exception
   {
      createXMLRules(file.getCanonicalPath(),external);
   }
   
   /**
    * Splits both versions on a separator and compares parts left to right; the first greater part
    * accepts, a smaller part throws, and equal parts continue. For example a minimum of 2.5
    * accepts 2.10 because 10>5 but rejects 2.4. Comparison stops at the shorter version, and a
    * non-numeric part throws NumberFormatException.
    */
   public void checkAPIVersion(String min,String current) throws Exception
   {
      if (min!=null&&min.trim().length()>0&&current!=null&&current.trim().length()>0)
      {
         String[] mins=min.split(a.a(""));
         String[] curs=current.trim().split(a.a(""));
         
         for (int i=0,ii=0;i<mins.length&&ii<curs.length;i++,ii++)
         {
            int min2=Integer.parseInt(mins[i].trim());
            int cur2=Integer.parseInt(curs[ii].trim());
            
            if (cur2>min2)
               break;
            if (cur2<min2)
            {
               throw new WFRException(ExceptionMessage.ERROR_INCOMPATIBLE_API_VERSION,current,min);
            }
         }
      }
   }
   
   protected boolean dbAuthentication=false;
   protected Config config;
   /**
    * Looks the key up in the section for this system's database type.
    */
   public String getConfig(String key)
   {
      return config.get(database, key);
   }

   /**
    * Passes a null request, so the thread-bound request is used.
    */
   public Object getSystemConstant(DBConnection db,WFRData data,boolean designmode,String code) throws Exception
   {
      return getSystemConstant(db,data,designmode,code,null);
   }
   /**
    * Obtém o valor de uma constante de sistema a partir do seu código.
    */
   public Object getSystemConstant(DBConnection db,WFRData data,boolean designmode,String code,HttpServletRequest request) throws Exception
   {
      // Constants are matched case-insensitively in order and the first match wins; an unknown
      // code returns null. Random constants use Math.round(Math.random()*N), a Long from 0 to N
      // where 0 and N come up half as often, e.g. N=9 gives 0 to 9.
      if (request==null)
         request=HTMLInterface.CURRENT_REQUEST.get();
          
      Object result=null;
            
      if (code.equalsIgnoreCase(a.a("")))
         result=new Date(new java.util.Date().getTime());
      else if (code.equalsIgnoreCase(a.a("")))
         result=new Timestamp(new java.util.Date().getTime());
      
      else if (code.equalsIgnoreCase(a.a(""))||code.equalsIgnoreCase(a.a(""))||code.equalsIgnoreCase(a.a("")))
         result=db.getAccessUser().getCode();
      else if (code.equalsIgnoreCase(a.a(""))||code.equalsIgnoreCase(a.a("")))
         result=db.getAccessUser().getLogin();
      else if (code.equalsIgnoreCase(a.a(""))||code.equalsIgnoreCase(a.a("")))
         result=db.getAccessUser().isRootManager()?"":"";
      
      else if (code.equalsIgnoreCase(a.a("")))
         result=new SimpleDateFormat("").format(new java.util.Date());
      else if (code.equalsIgnoreCase(a.a("")))
         result=new SimpleDateFormat("").format(new java.util.Date());
      else if (code.equalsIgnoreCase(a.a("")))
         result=new SimpleDateFormat(a.a("")).format(new java.util.Date());
      else if (code.equalsIgnoreCase(a.a("")))
         result=new SimpleDateFormat(a.a("")).format(new java.util.Date());
      else if (code.equalsIgnoreCase(a.a("")))
         result=new SimpleDateFormat(a.a("")).format(new java.util.Date());
      else if (code.equalsIgnoreCase(a.a("")))
         result=new RandomGUID().toString();
      
      else if (code.equalsIgnoreCase(a.a("")))
         result=data.connection().getConnectionID();
      else if (code.equalsIgnoreCase(a.a("")))
         result=data.connection().getConnectionGUID();

      else if (code.equalsIgnoreCase(a.a("")))
         result=data.getHtmlInterface().getRemoteAddress();
      else if (code.equalsIgnoreCase(a.a("")))
         result=data.getHtmlInterface().getRemoteHost();
      
      else if (code.equalsIgnoreCase(a.a("")))
         result=Math.round(Math.random()*9);
      else if (code.equalsIgnoreCase(a.a("")))
         result=Math.round(Math.random()*99);
      else if (code.equalsIgnoreCase(a.a("")))
         result=Math.round(Math.random()*999);
      else if (code.equalsIgnoreCase(a.a("")))
         result=Math.round(Math.random()*99999);
      else if (code.equalsIgnoreCase(a.a("")))
         result=Math.round(Math.random()*999999);
      else if (code.equalsIgnoreCase(a.a("")))
         result=Math.round(Math.random()*9999999);
      
      else if (code.equalsIgnoreCase(a.a(""))||code.equalsIgnoreCase(a.a("")))
         result=getRealCode();
      else if (code.equalsIgnoreCase(a.a("")))
         result=getDescription();
      
      else if (code.toLowerCase().startsWith(a.a("")))
      {
         // Second part of the code names the key in this system's database configuration section.
         String configName=code.split("")[1].trim();
         
         result=getConfig(configName);
      }
      
      else if (code.toLowerCase().startsWith(a.a("")))
      {
         // Second and third parts give the name and category for the global configuration.
         String configName=code.split("")[1].trim();
         String cat=code.split("")[2].trim();
        
         result=WFRConfig.config().get(configName, cat);
      }
      else if (code.toLowerCase().startsWith(a.a("")))
      {
         String configName=code.split("")[1].trim();
         
         // Unknown property names go through ComponentProperty.getByDescription before getProperty
         // is called.
         result=getProperty(ComponentProperty.getByDescription(configName));
      }
      else if (code.toLowerCase().startsWith(a.a("")))
      {
         String advancedPropertyName=code.split("")[1].trim();
         result=getAdvancedProperty(advancedPropertyName);
         }
      else if (code.toLowerCase().startsWith(a.a("")))
      {
         // First part after the prefix is the form, and the rest is joined back with a separator
         // as the field name.
         String[] array=code.split("");
         String form=array[1].trim();
         String field="";
         
         for (int e=2;e<array.length;e++)
         {
            if (field.length()!=0)
               field=field+a.a("");
            field=field+array[e].trim();
            
         }
         
         WFRForm wfrForm=null;
         
         // A non-numeric 32-character id without the leading marker is regrouped 8-4-4-4-12 with
         // separators so it matches the GUID keys of formsByGuid.
         if (!Functions.isNumeric(form)&&!form.startsWith(a.a(""))&&form.length()==32)
         {
            form=a.a("")+form.subSequence(0,8)+a.a("")+form.subSequence(8,12)+a.a("")+form.subSequence(12,16)+
            a.a("")+form.subSequence(16,20)+a.a("")+form.substring(20)+a.a("");

         }

         wfrForm=getForm(form,db);
         
         
         // Reads the field from the current record of the form's result set in the session; with
         // no data the result stays null.
         ResultSet rs=data.getFormResultSet(wfrForm.getCodeStr());
         if (data.hasData(rs))
            result=rs.getObject(field);
      }
      else if (code.toLowerCase().startsWith(a.a("")))
      {
         String sessionKey=code.split("")[1].trim(); 
         // Session values stored as Variant are unwrapped to their object.
         Object obj=request.getSession().getAttribute(sessionKey);
         
         if (obj instanceof Variant)
            result=((Variant)obj).getObject();
         else
            result=obj;
      }
      else if (code.toLowerCase().startsWith(a.a("")))
      {
         String ruleCode=code.split("")[1].trim();
     
         try
         {
            WFRRuleClient client=new WFRRuleClient(this,data, new PrintWriter(new StringWriter()),request);
            WFRFormData formData=new WFRFormData();
            // The rule runs in a transaction; failures are rolled back and logged and the constant
            // becomes null.
            WFRRule rule=ruleManager.getRuleClass(ruleCode, client,data.connection(),formData,designmode);
            data.connection().startTransactionIfNecessary();
            Variant variant=rule.execute();
            data.connection().commitTransaction();
            result=variant.getObject();
         }
         catch (Exception e)
         {
            data.connection().rollbackTransaction();
            logger.error("", this.code,a.a("")+ruleCode+a.a(""),e);
         }
         
      }
      else if (code.toLowerCase().startsWith(a.a(""))&&request!=null)
      {
         String name=code.split("")[1].trim();
         
         // The form comes from a request parameter and the component from its name; the value is
         // read from a parameter named by a prefix plus the component code, and an empty value
         // becomes null.
         String formCode=request.getParameter(a.a(""));
         
         WFRForm form=data.getSystem().getForm(formCode,data.connection());
         
         if (form!=null)
         {
            WFRComponent component=form.getComponentByName(name);
            
            if (component!=null)
            {
               String comname=a.a("")+component.getCode();
               String value=request.getParameter(comname);
               if (value!=null&&value.length()==0)
                  value=null;
               result=value;
            }
         }
      }
      
      return result;
   }
   /**
    * Clears the reloading flag.
    */
   public void endReload()
   {
      reloading=false;
   }
   public boolean hasEmbeddedReports()
   {
      return hasEmbeddedReports;
   }
   public WFRSkin getSkin()
   {
      return skin;
   }
   
   protected boolean reloading=false;
   /**
    * Keyed by the string form of the database code, matching reportIsLoaded's numeric lookup.
    */
   public void addReport(WFRMenuReport report) throws Exception
   {
      reports.put(String.valueOf(report.getDBCode()), report);
   }
   
   public boolean isClosed()
   {
      return closed;
   }
   protected List<String> externalReports;
   /**
    * An explicit advanced property decides; otherwise a system without a free passport counts as
    * legacy.
    */
   public boolean isLegacy()
   {
      if (getAdvancedProperty(a.a("")).length()>0)
         return Functions.stringToBoolean(getAdvancedProperty(a.a("")));
      else  
         return (!freePassport);
   }
   protected boolean closed=false;
   /**
    * Result of the last serial rule run, shared by every session of the system.
    */
   public boolean serialVerify=true;
   /**
    * Loaded in create from FORMULARIO_DO_SERIAL and marked external.
    */
   protected WFRForm serialForm;
   public WFRForm getSerialForm()
   {
      return serialForm;
   }
   protected SystemSecurityProperties securityProperties;
   protected boolean importAllJSScripts=true;
   /**
    * Flags set in create from advanced properties.
    */
   public class SystemAdvancedProperties
   {
      public boolean disableShortcuts=false;
      public boolean callOnClickOnFormEnter=false;
   }
   /**
    * Flags read once from advanced properties when create builds it, which must follow parsing of
    * advancedProperties.
    */
   public class SystemSecurityProperties
   {
    
      protected boolean formRemoveDBName;
      protected boolean permissionRemoveInvisibleFields;
      protected boolean formValidateNavigatorAction;
      
      public boolean permissionRemoveInvisibleFields()
      {
         return permissionRemoveInvisibleFields;
      }
      
      SystemSecurityProperties(WFRSystem system)
      {
         permissionRemoveInvisibleFields=
            Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
         formRemoveDBName=
            Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
         formValidateNavigatorAction=
            Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
      }

      public boolean formRemoveDBName()
      {
         return formRemoveDBName;
      }

      public boolean formValidateNavigatorAction()
      {
         return formValidateNavigatorAction;
      }
   }
   /**
    * logon uses a local variable of the same name, not this field.
    */
   public boolean defaultAuthentication;
   /**
    * Uses the connection name of the current request's session data, or a fixed default when there
    * is none or reading it fails, and always replaces that entry.
    */
   private void newAccess(DBConnection db) throws Exception
   {
      
      WFRData data=null;
      
      String con=a.a("");
      try
      {
         HttpServletRequest r=HTMLInterface.CURRENT_REQUEST.get();
         if (r!=null)
         {
            HTMLInterface hi=(HTMLInterface) r.getAttribute(a.a(""));
            
            if (hi!=null)
               if (hi.getData()!=null)
               {
                  data=hi.getData();
                  
                  con=data.getDataConnection();
               }
         }
      }
      catch (Exception e)
      {
         logger.error(e);
      }
      
      WFRAccess access2=new WFRAccess(this,db);
      access.put(con,access2);
   }
   public String getCode()
   {
      return code;
   }

   /**
    * Order matters: identity and forms maps first, then the connection, advanced properties, data
    * dictionary, resources, compiled functions, rules, loadSystem, access, skin, job, external
    * lists, auto deploy and afterCreate. A code shorter than three characters throws at the
    * substring call.
    */
   protected void create(WFREFile file,boolean forms) throws Exception
   {
      beforeCreate();
      this.file=file;
      code=file.getCode();
      realCode=code.substring(0,3);
      
      this.dbAuthentication=Functions.stringToBoolean(file.getParameter(a.a("")));
      
      if (forms)
      {
         this.forms=new HashMap<String, WFRForm>();
         formsByGuid=new HashMap<String, WFRForm>();
      }
      
      this.editable=WFRConfig.config().getList(a.a(""), a.a("")).contains(realCode);
      
      deleteImages();
      
      createConnection();
      
      // Global lines come first and the system's own lines follow after a newline.
      String  systemsProperties      = Functions.mapToString(WFRConfig.config().getMapStringItems(a.a("")), "", "\n").trim();
      String properties = getProperty(ComponentProperty.AVANCADO).trim();
      
      if (systemsProperties.length()>0)
      {
         if (properties.length()>0)
         {
            properties="\n"+properties;
         }
         
         properties=systemsProperties+properties;
      }
      
      advancedProperties=Functions.stringToMap(properties,"\n","");
      
      // Must follow advancedProperties, which it reads.
      securityProperties=new SystemSecurityProperties(this);
      systemAdvancedProperties.disableShortcuts=
         Functions.stringToBoolean(getAdvancedProperty(a.a(""),a.a("")));
      systemAdvancedProperties.callOnClickOnFormEnter=
         Functions.stringToBoolean(getAdvancedProperty(
               a.a(""),
               a.a("")));
      
      importAllJSScripts=Functions.stringToBoolean(getAdvancedProperty(a.a(""), ""));
      
      loadDefaults(createSystemDataTypes(), createSystemDataDictionary());
      
      applicationResources=new ApplicationResources(this, db);
      
      applicationResources.generateTranslationsFile();
      // Flow functions are compiled before the rule manager and loadSystem.
      flowMethodsManager=new FlowMethodsManager(this);
      flowMethodsManager.setWebrunFunctions(db);
      flowMethodsManager.compileJavaFunctions();
      flowMethodsManager.compileJavascriptFunctions();
      flowMethodsManager.removeFromSession();
      
      jsManager=new WFRRuleJSSystemManager(this);
      
      if (this instanceof WFRDBSystem)
      {
         // Only database systems have their JS rules processed here.
         jsManager.processRules(db);
      }
      
      ruleManager=new WFRRuleManager(this);
      loadSystem(this.properties);
      createAccessForms();
      // Registered before the skin, because getAccess falls back to this entry.
      access.put(a.a(""),new WFRAccess(this,db));

      skin=new WFRSkin(this,getAccess());

      String jobSystem=
         WFRConfig.config().get(a.a(""), a.a(""));
      
      // The job starts only when the configured flag is true and both required tables exist.
      isJobActivated=
         jobSystem.trim().length()>0&&
         Functions.stringToBoolean(jobSystem)&&
         Functions.tableExists(a.a(""),db)&&
         Functions.tableExists(a.a(""),db);
      
      if (isJobActivated)
      {
         flowJob=new FlowJobController(this);
         flowJob.setPriority(Thread.MAX_PRIORITY);
         flowJob.start();
      }
      
      externalForms=Functions.stringToList(getProperty(ComponentProperty.FORMULARIOS_EXTERNOS), "\n");
      externalReports=Functions.stringToList(getProperty(ComponentProperty.RELATORIOS_EXTERNOS), "\n");
      externalRules=Functions.stringToList(getProperty(ComponentProperty.FLUXOS_EXTERNOS), "\n");
      webServicesRules=Functions.stringToList(getProperty(ComponentProperty.WEB_SERVICES), "\n");
      webRules=Functions.stringToList(getProperty(ComponentProperty.FLUXOS_WEB), "\n");
      
      String serialFormCode=getProperty(ComponentProperty.FORMULARIO_DO_SERIAL);
      
      if (serialFormCode.length()>0&&!serialFormCode.equals(""))
      {
         serialForm=getForm(serialFormCode, db);
         this.setFormAsExternal(serialForm);
      }
      
      logger.debug(a.a(""));
      
      new WebServiceExporter(this,db).export();

      
      // ii is fixed at the start, so codes appended inside the loop are not revisited; entries
      // that fail to load are skipped silently.
      for (int i=0,ii=externalForms.size();i<ii;i++)
      {
         try
         {
            WFRForm form=getForm(externalForms.get(i), db);
            externalForms.add(form.getCodeStr());
         }
         catch (Exception e)
         {
            
         }
         
      }
      
      // Each listed report is looked up with realCode and its name column is appended; unlike
      // forms, a query error here stops create.
      for (int i=0,ii=externalReports.size();i<ii;i++)
      {
         String code=externalReports.get(i);
         ResultSet rs=null;
         
         try
         {
            rs=
               db.getResultSetParameterized(
                     a.a(""),
                     realCode,code);
            
            if (rs.next())
            {
               externalReports.add(rs.getString(a.a("")));
            }
         }
         finally
         {
            DBConnection.close(rs);
         }

      }
      
     
      if (isReloadable())      
      {
         AutoDeploy autoDeploy=new AutoDeploy(this);
         autoDeploy.process();
      }
      
      
      hasEmbeddedReports=new File(WFRConfig.dir() + File.separator + a.a("")+ File.separator+a.a("") + getRealCode().toLowerCase()).exists();
      
      afterCreate();
      
      // The initial connection is closed, but db stays referenced as the source for
      // getNewDBConnection.
      db.closeConnection();
   }

   public Object getSystemConstant(DBConnection db,
         HTMLInterface htmlInterface,String code,HttpServletRequest request) throws Exception
   {
      return getSystemConstant(db,htmlInterface.getData(),htmlInterface.isDevelopmentMode(),code,request);
   }
   /**
    * Verifica se as versões das bibliotecas atendem aos requisitos.
    */
   public void checkAPIVersion(String[] versions,String property) throws Exception
   {
      // Checks each version as a minimum against the same current value; null or empty arrays
      // check nothing.
      if (versions!=null&&versions.length>0)
         for (String version:versions)
            checkAPIVersion(version, property);
   }
   /**
    * Tests both maps without loading anything.
    */
   public boolean formIsLoaded(String code) throws Exception
   {
      return forms.containsKey(code) ||
         formsByGuid.containsKey(code);
   }
   public boolean isEditable()
   {
      return editable;
   }
   public Map<String, WFRDataType> getAllDataTypes()
   {
      
      return dataTypes;
   }
   public WFRRuleJSSystemManager getJSManager()
   {
      return jsManager;
   }
   
   /**
    * Keyed by String.valueOf(getCode()) in forms only, so getFormByGuid cannot find it; it
    * overwrites an existing entry.
    */
   public void addForm(WFRForm form,WFRMenuItem item)
   {
      forms.put(String.valueOf(form.getCode()),form);
   }
   public String getSQLLimitDate()
   {
      return SQLLimitDate;
   }
   public String getFolderSettingsCode()
   {
      return this.code+a.a("");
   }
   /**
    * Replaces the main connection reference as well, so later derived connections come from the
    * given one.
    */
   public synchronized void reloadMenus(DBConnection db) throws Exception
   {
      logger.info("", code,a.a(""));
      this.db=db;
      menus=createSystemMenus(db);
   }
   
   public List<String> getExternalRules()
   {
      return externalRules;
   }
   public abstract void updateSubconection(Integer id,String user,WFREFile file,Boolean disableRecovery) throws Exception;
   protected FlowMethodsManager flowMethodsManager;
   public FlowMethodsManager getFlowMethodsManager()
   {
      return flowMethodsManager;
   }
   /**
    * Expects the already-joined table and field key; it trims and upper-cases it.
    */
   public WFRField getField(String field)
   {
      return defaults.get(field.trim().toUpperCase());
   } 
   public WFRForm getFormByGuid(String guid)
   {
      return formsByGuid.get(guid);
   }
   
   public DBMetadata getMetadata()
   {
      return metadata;
   }
   /**
    * Built once; its GUID id names the main pool and prefixes sub pool names in close. Non-numeric
    * values throw NumberFormatException from Integer.parseInt.
    */
   private DBPool.DBPoolProperties getPoolProperties()
   {
      if (poolProperties==null)
      {
         poolProperties=new DBPool.DBPoolProperties();
         poolProperties.id=RandomGUID.newGUID();

         if (getAdvancedProperty(a.a("")).length()>0)
            poolProperties.initialSize=Integer.parseInt(getAdvancedProperty(a.a("")));
         if (getAdvancedProperty(a.a("")).length()>0)
            poolProperties.maxActive=Integer.parseInt(getAdvancedProperty(a.a("")));
         if (getAdvancedProperty(a.a("")).length()>0)
            poolProperties.maxWait=Integer.parseInt(getAdvancedProperty(a.a("")));
         if (getAdvancedProperty(a.a("")).length()>0)
            poolProperties.minIdle=Integer.parseInt(getAdvancedProperty(a.a("")));
         if (getAdvancedProperty(a.a("")).length()>0)
            poolProperties.maxIdle=Integer.parseInt(getAdvancedProperty(a.a("")));
      }
      return poolProperties;
   }
   /** Indica se o SQL informado começa com a assinatura de conteúdo cifrado. */
   private boolean isSignatured(String sql)
   {
      // The length test keeps substring from throwing on short queries.
      return sql.length()>=3&&sql.substring(0,3).equals(a.a(""));
   }
   protected DBPool.DBPoolProperties poolProperties;
   public long getDBVersion()
   {
      return dbVersion;
   }
   public boolean isDbAuthentication()
   {
      return dbAuthentication;
   }
   /**
    * Returns the access of the current request's connection, creating it when needed, or the
    * default entry when no request or data exists or a lookup fails.
    */
   public WFRAccess getAccess()
   {
      try
      {
         HttpServletRequest r=HTMLInterface.CURRENT_REQUEST.get();
         if (r!=null)
         {
            HTMLInterface hi=(HTMLInterface) r.getAttribute(a.a(""));
            
            if (hi!=null&&hi.getData()!=null)
            {
               WFRData data=hi.getData();
               return getAccess(data.getDataConnection(),data);
            }
         }
      }
      catch (Exception e)
      {
         logger.error(e);
      }
      return access.get(a.a(""));
   }
}
