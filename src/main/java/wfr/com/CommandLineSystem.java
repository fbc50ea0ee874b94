/*
 * Runs a WFRSystem from the console, loading only system properties and rule support and leaving
 * forms, menus, actions, reports and data dictionaries empty or null. create drives the whole
 * load. It takes the code from the file and keeps its first three characters as realCode, then
 * opens the connection and reads properties. It builds resources and the flow and rule managers,
 * validates the check fields in loadSystem, registers access, runs AutoDeploy and closes the
 * connection. Forms are loaded on demand by loadForm and cached by numeric code and by GUID.
 */
package wfr.com;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.rules.FlowMethodsManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * Sistema para usarse desde la consola
 */
public class CommandLineSystem extends WFRSystem 
{
	private static final long serialVersionUID = -1930832069020419907L;
	/**
	 * Set by createSystemProperties; null when no form returned for the system owns a type 'S'
	 * component, in which case getProperty returns "".
	 */
	protected WFRComponent systemComponent;
	
	@Override
	protected void afterCreate() throws Exception
	{
	}	
	
	public String getProperty(ComponentProperty propertie)
	{
		if(systemComponent==null) return "";
		else return systemComponent.getProperty(propertie);
	}
	
	/**
	 * Obtener componente del sistema
	 * 
	 * @return componente
	 * @throws Exception si ocurre alg&uacute;n error 
	 */
	protected WFRComponent createSystemComponent() throws Exception
	{
		ResultSet rs = null;
		WFRComponent result = null;
		
		try
		{
			// Rows are walked in query order, and the first own component of type 'S' found is
			// returned; the finally block closes rs even on that early return.
			rs = db.getResultSetParameterized(a.a(""), realCode);
			
			while(rs.next())
			{
				WFRForm form = getForm(rs.getString(1), db);
				
				List<WFRComponent> ownComponents = form.getOwnComponents();
				for(int i=0;i<ownComponents.size();i++)
				{
					if(ownComponents.get(i).getType() == 'S')
					{
						result = ownComponents.get(i);
						
						return result;
					}
				}
			}
		}
		finally
		{
			DBConnection.close(rs);
		}
		
		return result;
	}	
	
	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception 
	{
		return Collections.emptyList();
	}	

	@Override
	protected void createSystemProperties() throws Exception
	{
		ResultSet rs = null;
		
		// Fetched before the main query so its component properties can be copied in last, after
		// the row values.
		systemComponent = createSystemComponent();
		
		try
		{
			rs = db.getResultSetParameterized(a.a(""), realCode);
			
			// No row for realCode means the system is unknown, so loading stops with
			// SystemNotFoundException.
			if(!rs.next())
				throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, realCode);
			
			ResultSet rsAux = null;
			// Any failure of this extra query is ignored: the property is simply not set, and
			// rsAux is still closed.
			try
			{
				rsAux = db.getResultSet(a.a(""));
					
				if(rsAux.next())
					properties.putRsString(a.a(""), rsAux);
			}
			catch(Exception ex)
			{
				
			}
			finally
			{
				DBConnection.close(rsAux);
			}
			
			properties.putRsString(a.a(""), rs);
			properties.putRsString(a.a(""), rs);
			
			properties.putRsInt(a.a(""), rs);
			properties.putRsInt(a.a(""), rs);
			
			properties.putRsString(a.a(""), rs);
			properties.putRsString(a.a(""), rs);
			
			// The optional column is copied only if it exists and holds non-blank text, e.g. "  "
			// is skipped.
			if(WFRData.hasColumn(a.a(""), rs))
			{
				if(rs.getString(a.a(""))!=null && rs.getString(a.a("")).trim().length()>0) 
				{
					properties.putRsString(a.a(""), rs);
				}
			}
			
			properties.putRsString(a.a(""), rs);
		}
		finally
		{
			DBConnection.close(rs);
		}
		
		if(systemComponent!=null)
		{
			properties.putAll(systemComponent.getComponentProperties());
		}
	}
	
	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception 
	{
		return Collections.emptyList();
	}
	
	public WFRForm getForm()
	{
		return null;
	}

	@Override
	protected void loadSystem(WebrunProperties sys) throws Exception 
	{
		// Stays true except when the first branch sees a 25-character check, which makes a failed
		// check non-fatal.
		boolean failPasport = true;
		check = sys.getString(a.a(""));
		description = sys.getString(a.a(""));
		resume = sys.getString(a.a(""));
		// The branches compare string literals, so with the values shown the second branch runs
		// and accepts the check when its extracted password matches the Professional or Standard
		// calculation.
		if("Professional".equals("Enterprise"))
		{
			if(check.length()==24)
			{
				freePassport = passportCalculate("Legacy", realCode, description, resume) == extractPassword(check);
				if(!freePassport) freePassport = passportCalculate("Enterprise", realCode, description, resume) == extractPassword(check);
				if(!freePassport) freePassport = passportCalculate("Professional", realCode, description, resume) == extractPassword(check);
				if(!freePassport) freePassport = passportCalculate("Standard", realCode, description, resume) == extractPassword(check);
			}
			else if(check.length()==25)
			{
				freePassport = false;
				failPasport = false;
			}
		}
		else if("Professional".equals("Professional"))
		{
			freePassport = passportCalculate("Professional", realCode, description, resume) == extractPassword(check);
			if(!freePassport) freePassport = passportCalculate("Standard", realCode, description, resume) == extractPassword(check);
		}
		else if("Professional".equals("Standard"))
		{
			freePassport = passportCalculate("Standard", realCode, description, resume) == extractPassword(check);
		}
		if(!freePassport && failPasport) throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "Professional");
		// Without a valid check, both SQL settings must be longer than three characters after
		// trimming, e.g. "abc" is rejected.
		if(!freePassport)
		{
			SQLEntityData = sys.getString(a.a(""));
			if(SQLEntityData == null || SQLEntityData.trim().length()<=3)
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
			
			SQLLimitDate = sys.getString(a.a(""));
			if(SQLLimitDate == null || SQLLimitDate.trim().length()<=3)
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
		}
	}	
	
	@Override
	protected List<WFRForm> createFormList() throws Exception 
	{
		return Collections.emptyList();
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection db) throws Exception 
	{
		return null;
	}	
	
	/**
	 * Crear la conexi&oacute;n
	 * 
	 * @throws Exception si ocurre alg&uacute;n error
	 */
	private void createConnection() throws Exception
	{
		db = DBConnection.createConnection(file);
		createSystemProperties();
		db.createSubconnections(this);
		// Sub-connections are saved to a path under the systems directory built from the system
		// code.
		subConnectionsList = db.saveSubConnections(WFRConfig.systemsDir()+a.a("")+getCode()+a.a(""));
		config = WFRConfig.database();
		database = DBConnection.convert(file).getDBType();
	}	

	@Override
	public void updateSubconection(Integer referenceCode, String systemCode, WFREFile file, Boolean subconnection) throws Exception 
	{
		// do nothing
	}	
	
	@Override
	public Map<String, List<WFRAction>> getAllActions() 
	{
		return null;
	}	
	
	@Override
	public synchronized void reloadReport(String code) throws Exception 
	{		
		// do nothing
	}
	
	@Override
	public List<WFRAction> getActions(String formCode) 
	{
		return null;
	}	
	
	@Override
	protected void create(WFREFile file, boolean forceLoadForms) throws Exception 
	{
		this.file = file;
		code = file.getCode();
		// code must have at least three characters; a shorter one makes substring throw.
		realCode = code.substring(0, 3);
		
		// When forced, the form caches are replaced with empty maps before loading.
		if(forceLoadForms)
		{
			forms = new HashMap<String, WFRForm>(); 
			formsByGuid = new HashMap<String, WFRForm>();
		}
		
		// Must precede the managers and loadSystem, which use db and the properties this call
		// fills.
		createConnection();
		
		applicationResources = new ApplicationResources(this, db);
		applicationResources.generateTranslationsFile();
		
		flowMethodsManager = new FlowMethodsManager(this);
		flowMethodsManager.setWebrunFunctions(db);
		flowMethodsManager.compileJavaFunctions();
		flowMethodsManager.removeFromSession();
		
		ruleManager = new WFRRuleManager(this);
		jsManager = new WFRRuleJSSystemManager(this);
		
		loadSystem(properties);
		
		access.put(a.a(""), new WFRAccess(this, db));
		
		// mantener esto de ultimo
		new AutoDeploy(this).process();
		
		db.closeConnection();
	}

	@Override
	public synchronized void reloadForm(String code, DBConnection instance) throws Exception 
	{		
		// do nothing
	}	
	
	@Override
	public WFRReport getReport(String code, DBConnection instance) throws Exception 
	{
		return null;
	}	
	
	/**
	 * Constructor
	 * 
	 * @param file archivo
	 * @throws Exception si ocurre alg&uacute;n error
	 */
	public CommandLineSystem(WFREFile file) throws Exception 
	{
		super(file);
	}

	@Override
	protected WFRForm loadForm(DBConnection db, String code) throws Exception 
	{
		WFRForm form;
		ResultSet rs=null;
		int codi = -1;
		
		// A non-numeric code is resolved to the numeric form code through a query, and an unknown
		// one raises ERROR_FORM_CODE_NOT_FOUND; a numeric one such as "12" is parsed to 12.
		if(!Functions.isNumeric(code))
		{
			try
			{
				rs = db.getResultSetParameterized(a.a(""), code);
				if(!rs.next())
					throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND,code);
				
				codi = rs.getInt(a.a(""));
			} finally {
				DBConnection.close(rs);
			}
		}
		else 
			codi = Integer.parseInt(code);
		
		form = new WFRDBForm(this, db, codi);
		
		// Both caches are keyed again on each load, replacing any earlier form with the same code
		// or GUID.
		forms.put(String.valueOf(codi), form);
		formsByGuid.put(form.getGuid(), form);
		
		return form;
	}
}
