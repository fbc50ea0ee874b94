package wfr.rules;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.sql.TIMESTAMP;

import unnamed.a;

import wfr.com.CommandLineSystem;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.com.WebrunSocket;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * Base class for all rules.
 */
public abstract class WFRRule implements Cloneable, Callable<Variant> {

	public static final int RUNNING = 0;
	public static final int STOPPED = 1;
	public static final int PAUSED = 2;
	private static final int PAUSE_SLEEP = 1000;
	private static int stackLevel = 0;
	// Logger
	private static Logger logger = Logger.getLogger(WFRRule.class);

	public static final Variant[] BLANK_VARIANTS = new Variant[0];
	/**
	 * Metadatos de las reglas
	 */
	protected WFRRuleMetaData metaData = new WFRRuleMetaData();
	/* Atributos/Parametros */
	private Variant[] inputs;
	protected Variant[] currentInputs;
	protected String[] inputNames;
	protected Variant[] currentVariables;
	protected String[] variableNames;
	protected List<Object> openedResultSetList;
	protected HashMap<String, Object> attributes;
	protected boolean running; // Indica si la regla se está ejecutando(true) o no(false)
	protected boolean paused;
	protected boolean interrupted;
	
	protected boolean resumed;

	protected boolean audit;
	protected FlowAuditTime flowAuditTime;
	protected int status = STOPPED;
	protected String ruleName;
	/** Rules manager */
	protected WFRRuleManager manager;

	/* Asociaciones */
	protected WFRRuleClient client;

	protected DBConnection connection; // Connection
	protected WFRFormData fields; // Campos formulario
	protected Resources resources;

	protected static Map<String, Variant> globalVars = Collections.synchronizedMap(new HashMap<String, Variant>());
	protected HttpServletRequest request;
	protected HttpServletResponse response;

	protected WFRRule parent;
	protected List<WFRRule> children = new ArrayList<WFRRule>();
	protected boolean developmentMode;
	protected Date startTime;
	protected Date endTime;
	protected String breakPointName = "";

	/** Default timeout in seconds */
	protected static long defaultTimeout = WFRConfig.config().getInt(a.a(""), a.a(""));

	static {
		if (defaultTimeout <= 0) {
			defaultTimeout = 60;
		}
	}
	protected long maxExecutionTime;

	@Deprecated
	public WFRRule() {
		maxExecutionTime = defaultTimeout;
	}

	public String getBreakPointName() {
		return breakPointName;
	}

	public List<WFRRule> getChildren() {
		return children;
	}

	public Resources getResources() {
		return resources;
	}

	/*
	 * Child rules already instantiated, by rule name
	 */
	protected HashMap<String, WFRRule> called = new HashMap<String, WFRRule>();

	/**
	 * Constructor
	 * 
	 * @param manager
	 * @param connection
	 * @param client
	 * @param fields
	 */
	public WFRRule(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) {
		super();
		maxExecutionTime = defaultTimeout;
		create(manager, connection, client, fields);
	}
	
	
	/**
	 * 
	 * @return
	 */
	public WFRRuleMetaData getMetaData() {
		return metaData;
	}

	/**
	 * 
	 * @param developmentMode
	 */
	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

	/**
	 * 
	 * @return
	 */
	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	/**
	 * Call a child rule associated to the current one
	 * 
	 * @param ruleName
	 * @param developmentMode
	 * @param vars
	 * @return
	 * @throws Exception
	 */
	protected final Variant callRule(WFRRule parentRule, String ruleName, boolean developmentMode, Variant... vars) throws Exception {
		setDevelopmentMode(developmentMode);
		if (parentRule != null && parentRule.getRuleName().equals(ruleName)) { // Prevents to execute the same rule more than one time
			return run(vars);
		} else {
			WFRRule rule = called.get(ruleName);
			if (rule == null) {
				rule = manager.getRuleClass(ruleName, client, connection, fields, developmentMode);
				rule.setParent(parentRule);
				rule.setRequest(request);
				rule.setResponse(response);
				rule.setResources(resources);
				called.put(ruleName, rule);
			}
			if (resumed) {
				rule.resumeAll();
			}
			return rule.start(vars);
		}
	}

	protected final Variant callRule(WFRRule parentRule, String ruleName, boolean developmentMode) throws Exception {
		return callRule(parentRule, ruleName, developmentMode, (Variant[]) null);
	}

	protected final Variant callRule(WFRRule parentRule, String ruleName, boolean developmentMode, List<Variant> vars) throws Exception {
		Variant[] array = new Variant[vars.size()];
		return callRule(parentRule, ruleName, developmentMode, vars.toArray(array));
	}

	/**
	 * 
	 * @return
	 */
	public Variant call() throws Exception {
		return VariantPool.get(start(inputs));
	}

	public final Variant execute(Variant... inputs) throws Exception {
		Variant result = Variant.VARIANT_NULL;

		ExecutorService pool = Executors.newFixedThreadPool(1);
		FutureTask<Variant> future = new FutureTask<Variant>(this);
		// set resources
		resources = Resources.getThreadResources();
		// set request & response
		request = HTMLInterface.CURRENT_REQUEST.get();
		response = HTMLInterface.CURRENT_RESPONSE.get();
		// Set input on the root rule
		setInputs(inputs);
		// Execute rule
		pool.execute(future);
		try {
			try {
				// Await normal termination
				result = future.get(defaultTimeout > 0 ? defaultTimeout : 60, TimeUnit.SECONDS);
			} catch (TimeoutException exception) {
				if (maxExecutionTime > defaultTimeout) {
					result = future.get(maxExecutionTime - defaultTimeout, TimeUnit.SECONDS);
				} else {
					// Rethrow exception
					throw exception;
				}
			}
		} catch (TimeoutException e) {
			// Error, too long
			// Cancel process
			future.cancel(true);
			throw new WFRException(ExceptionMessage.ERROR_EXCEEDED_TIME_STOPPED_RULE_EXECUTION, ruleName, Long.valueOf(maxExecutionTime));
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			// Other exception
			throw e;
		}
		// Shutdown pool
		finally {
			pool.shutdown();
		}

		return result;
	}

	/**
	 * Sets the inputs used when the rule is executed
	 * 
	 * @param inputs
	 */
	public void setInputs(Variant... inputs) {
		this.inputs = inputs;
	}

	/**
	 * 
	 * @return
	 */
	public final Variant start() throws Exception {
		return start((Variant[]) null);
	}

	/**
	 * Sets the maximum execution time in seconds
	 * 
	 * @param maxExecutionTime
	 */
	protected final void setTimeout(long maxExecutionTime) {
		this.maxExecutionTime = maxExecutionTime;
	}

	/**
	 * Execute a rule with its own parameters
	 * 
	 * @param inputs
	 * @return
	 */
	public final Variant start(Variant... inputs) throws Exception {
		// Set thread resources
		Resources.setThreadResources(resources); // Joins caller resources
		
		stackLevel++;
		logger.info("", getSystem().getCode(),a.a("")+stackLevel+a.a("")+getRuleName(),a.a("")+ new Date());

		try {
			if (parent != null) {
				parent.addChild(this);
			}
			interrupted = false;
			running = true;
			status = RUNNING;

			openedResultSetList = new ArrayList<Object>();
			startTime = new Date();
			// Start
			manager.addRunningRule(this);
			return run(inputs);
		}
		// Finalize
		finally {
			end();
		}
	}

	/*------------------------------------------------------------------------------------*/
	public abstract Variant run(Variant... inputs) throws Exception;

	public Variant run() throws Exception {
		return run((Variant[]) null);
	}

	/*------------------------------------------------------------------------------------*/

	protected final void end() {
		if (this.parent != null) {
			parent.removeChild(this);
		}
		status = STOPPED;
		this.running = false;
		interrupted = false;
		endTime = new Date();
		if (parent == null) {
			for (Object obj : openedResultSetList) {
				DBConnection.closeObject(obj);
			}
		} else {
			for (Object obj : openedResultSetList) {
				// Add to parent to close it later
				parent.openedResultSetList.add(obj);
			}
		}
		// Audit
		if (audit) {
			flowAuditTime.process();
		}
		// Clear all
		openedResultSetList.clear();
		
		manager.removeRunningRule(this);
		
		logger.info("", getSystem().getCode(),a.a("")+stackLevel+a.a("")+getRuleName(),a.a("")+ this.endTime);
		stackLevel--;
	}

	/**
	 * Obtiene el estatus de la regla
	 * @return
	 */
	public final String getStatus() {
		String status;
		switch (this.status) {
		case RUNNING:
			status = a.a("");
			break;
		case STOPPED:
			status = a.a("");
			break;
		case PAUSED:
			status = a.a("");
			break;
		default:
			status = a.a("");
			break;
		}
		return status;
	}

	/**
	 * Determina si la regla se está ejecutando (true) o no (false)
	 * @return
	 */
	public final boolean isRunning() {
		return running;
	}

	/**
	 * Check if this rule has been stopped for some external element/trigger
	 */
	protected final void checkInterrupt() throws Exception {
		if (interrupted) {
			// Interrupted
			throw new WFRException(ExceptionMessage.ERROR_ADMINISTRATOR_STOPPED_RULE_EXECUTION, ruleName);
		}
	}

	/**
	 * Gets the system associated with the rule (rule manager)
	 * 
	 * @return
	 */
	public WFRSystem getSystem() {
		return client.getSystem();
	}

	/**
	 * Gets the data associated with the client
	 * 
	 * @return
	 */
	public WFRData getData() {
		return client.getData();
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Reads a column of the current row and closes the result set
	 * 
	 * @param resultSet
	 * @param columnName
	 * @return
	 */
	protected final Variant ebfSQLFieldCloseRS(Variant resultSet, Variant columnName) throws Exception {
		Variant result = Variant.VARIANT_NULL;
		ResultSet cursor = null;
		try {
			cursor = resultSet.getResultSet();
			if (hasData(cursor)) {
				Object obj = cursor.getObject(columnName.getString());
				if (obj instanceof TIMESTAMP) {
					result = VariantPool.get(((TIMESTAMP) obj).dateValue());
				} else {
					result = VariantPool.get(obj);
				}
			}
		} finally {
			closeDBObject(cursor);
		}
		return result;
	}

	/**
	 * Permite generar mensajes de DEBUG del Script
	 * 
	 * @param dato
	 * @return
	 */

	protected final Variant debug(Variant dato) throws Exception {
		return dato;
	}

	/**
	 * Pide a un cliente una función que se ejecutará
	 * 
	 * @param funcionJS(String)
	 *            funciones JS(String)
	 * @return
	 */
	protected final Variant callClientFunction(String funcionJS, Variant... arrParams) throws Exception {

		StringBuilder sbFuncionJS = new StringBuilder();
		String call = a.a("") + funcionJS + a.a("");

		sbFuncionJS.append(call);

		if (arrParams != null) {
			if (arrParams.length > 0) {

				for (Variant variant : arrParams) {
					sbFuncionJS.append(variant.toJS()).append(a.a(""));
				}
				sbFuncionJS.deleteCharAt(sbFuncionJS.length() - 1);
			}
		}
		sbFuncionJS.append(a.a(""));

		// Función JS
		client.executeJavascript(sbFuncionJS.toString());

		return Variant.VARIANT_NULL;
	}

	/**
	 * Re search de forms the "guid" repository and if you find the form also searches the array of components, if found
	 * returns the component involved.
	 * 
	 * @param guid
	 * @param cmpName
	 * @return
	 */
	protected final WFRComponent findComponent(String guid, String cmpName) {
		WFRComponent component = null;
		WFRForm form = client.getSystem().getFormByGuid(guid);
		if (form != null) {
			component = form.getComponentByName(cmpName);
			if (component != null) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Reads a line from a TCP/IP connection
	 * 
	 * @param tcpConnection
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfTCPIPDataReadLine(Variant tcpConnection) throws Exception {
		Object obj = tcpConnection.getObject();
		if (obj != null && obj instanceof WebrunSocket) {
			WebrunSocket socket = (WebrunSocket) obj;
			return VariantPool.get(socket.readLine());
		}
		return Variant.VARIANT_NULL;
	}

	/**
	 * encode the string
	 * 
	 * @param text
	 *            (String)
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfSQLEncrypt(Variant text) throws Exception {
		String str = text.toString();
		str = Base64Encoder.encode(Functions.xorDecrypt(str));

		return VariantPool.get(str);
	}

	/**
	 * Decode the string
	 * 
	 * @param text
	 *            (String)
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfSQLDecrypt(Variant text) throws Exception {
		String str = text.toString();
		if (str.length() > 3) {
			str = str.substring(3);
			str = Functions.xorDecrypt(Base64Decoder.decode(str));
		} else {
			str = "";
		}
		return VariantPool.get(str);
	}

	/**
	 * Works with dates to obtain things such as months, year
	 * 
	 * @param variant
	 *            (date)
	 * @param calendarField
	 *            Calendar field
	 * @return
	 * @throws Exception
	 */
	protected Variant getFromDate(Variant variant, int calendarField) throws Exception {
		Variant result = Variant.VARIANT_NULL;
		Date dt = variant.getDate();

		if (dt != null) {

			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			long l = cal.get(calendarField);
			/**
			 * Caso que sea mes, por el tema del enero a los 0, depues del enero=1,...
			 */
			if (calendarField == Calendar.MONTH) {
				l++;
			}
			result = new Variant(Long.valueOf(l));
		}
		return result;
	}

	/**
	 * Adds the longs given
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant oprAddLong(Variant... params) throws Exception {
		Long long1 = 0L;

		for (Variant variant : params) {
			long1 = long1 + variant.getLong();
		}
		return new Variant(long1);
	}

	/**
	 * Add doubles
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant oprAddDouble(Variant... params) throws Exception {
		Double double1 = 0.0;

		for (Variant variant : params) {
			double1 = double1 + variant.getDouble();
		}
		return new Variant(double1);
	}

	/**
	 * Sustracts the floats given
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant oprSubtractDouble(Variant... params) throws Exception {
		Double double1 = params[0].getDouble();

		for (int i = 1; i < params.length; i++) {
			double1 = double1 - params[i].getDouble();
		}
		return new Variant(double1);
	}

	/**
	 * Sustracts the longs given
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant oprSubtractLong(Variant... params) throws Exception {
		Long long1 = params[0].getLong();

		for (int i = 1; i < params.length; i++) {
			long1 = long1 - params[i].getLong();
		}
		return new Variant(long1);
	}

	/**
	 * Long number multiplied
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant oprMultiplyLong(Variant... params) throws Exception {
		Long long1 = 1L;

		for (Variant variant : params) {
			long1 = long1 * variant.getLong();
		}
		return new Variant(long1);
	}

	/**
	 * Numbers are multiplied
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant oprMultiplyDouble(Variant... params) throws Exception {
		if (Functions.stringToBoolean(getSystem().getAdvancedProperty(a.a(""), a.a("")))) {
			BigDecimal bigDecimal = BigDecimal.valueOf(1.0);
			for (Variant variant : params) {
				bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(variant.getDouble()));
			}
			return new Variant(Double.valueOf(bigDecimal.doubleValue()));
		} else {
			Double dbl1 = 1D;
			for (Variant variant : params) {
				dbl1 = dbl1 * variant.getDouble();
			}
			return new Variant(dbl1);
		}
	}

	/**
	 * Subtracts months to date
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfDateSubtractMonth(Variant... params) throws Exception {

		Date date1 = params[0].getDate();
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();

		for (int i = 1; i < params.length; i++) {
			cal2.setTime(params[i].getDate());
			cal1.add(Calendar.MONTH, -cal2.get(Calendar.MONTH));
		}
		return new Variant(cal1.getTime());
	}

	/**
	 * Subtracts days to date
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfDateSubtractDay(Variant... params) throws Exception {

		Date date1 = params[0].getDate();
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		int days = 0;

		for (int i = 1; i < params.length; i++) {
			cal2.setTime(params[i].getDate());
			days = cal2.get(Calendar.DAY_OF_MONTH);
			cal1.add(Calendar.DAY_OF_MONTH, -days);
		}
		return new Variant(cal1.getTime());
	}

	/**
	 * Sums days to date
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfDateSumDay(Variant... params) throws Exception {

		Date date1 = params[0].getDate();
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		int days = 0;

		for (int i = 1; i < params.length; i++) {
			cal2.setTime(params[i].getDate());
			days = cal2.get(Calendar.DAY_OF_MONTH);
			cal1.add(Calendar.DAY_OF_MONTH, days);
		}
		return new Variant(cal1.getTime());
	}

	/**
	 * Subtracts years to date
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfDateSubtractYear(Variant... params) throws Exception {

		Date date1 = params[0].getDate();
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();

		for (int i = 1; i < params.length; i++) {
			cal2.setTime(params[i].getDate());
			cal1.add(Calendar.YEAR, -cal2.get(Calendar.YEAR));
		}
		return new Variant(cal1.getTime());
	}

	/**
	 * Shows and advances a progress bar while the first parameter is true, and closes it when it is false
	 * 
	 * @param condition
	 *            expression to continue in loop or close the progress
	 * @param mensaje
	 *            (bar text)
	 * @param tope
	 *            total number of steps
	 * @return the first parameter
	 * @throws Exception
	 */
	protected final Variant ebfWithProgressBar(Variant condition, Variant mensaje, Variant tope) throws Exception {
		int m = 0;
		if (condition.getBoolean()) {
			if (getAttribute(a.a("")) == null) {
				client.showProgressBar(mensaje.toString());
				this.setAttribute(a.a(""), 0);
			}
			m = (Integer) getAttribute(a.a(""));

			client.setTextProgressBar(mensaje.toString());
			client.incProgressBar(tope.getDouble() > 0 ? ((m / tope.getDouble()) * 100D) : 0);

			this.setAttribute(a.a(""), m + 1);
		} else {
			if (getAttribute(a.a("")) != null) {
				removeAttribute(a.a(""));
				client.closeProgressBar();
			}
		}
		return condition;
	}

	/**
	 * 
	 * @param name
	 * @return
	 */
	protected Object getAttribute(String name) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(name);
	}

	/**
	 * 
	 * @param name
	 * @param value
	 */
	protected void setAttribute(String name, Object value) {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		attributes.put(name, value);
	}

	/**
	 * Removes the given attribute
	 * 
	 * @param name
	 * @return
	 */
	protected Object removeAttribute(String name) {
		if (attributes == null) {
			return null;
		}
		return attributes.remove(name);
	}

	/**
	 * Returns whether the result set has data, and closes it
	 * 
	 * @param cursor
	 *            (ResultSet)
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfSQLEOFCloseRS(Variant cursor) throws Exception {

		ResultSet resultSet = null;
		try {
			resultSet = cursor.getResultSet();
			return VariantPool.get(Boolean.valueOf(hasData(resultSet)));
		} finally {
			closeDBObject(resultSet);
		}

	}

	/**
	 * Opens a TCP/IP connection
	 * 
	 * @param host
	 *            (String)
	 * @param port
	 *            (String)
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfTCPIPConnection(Variant host, Variant port) throws Exception {
		Variant result = Variant.VARIANT_NULL;
		String hostName = host.getTrimString();
		String portNumber = port.getTrimString();

		if (hostName.length() == 0) {
			hostName = null;
		}

		if (portNumber.trim().length() > 0) {
			result = VariantPool.get(new WebrunSocket(hostName, Integer.parseInt(portNumber)));
		}
		return result;
	}

	/**
	 * Returns the value of a session attribute, global or of the client
	 * 
	 * @param name
	 *            (String) nombre
	 * @param global
	 *            (boolean) global
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfGetSessionAttribute(Variant name, Variant global) throws Exception {
		if (manager.getSys() instanceof CommandLineSystem) {
			global = Variant.VARIANT_TRUE;
		}

		Variant result;

		if (global.getBoolean()) {
			result = globalVars.get(name.toString());
		} else {
			result = VariantPool.get(client.getAttribute(name.toString()));
		}
		return (result == null) ? Variant.VARIANT_NULL : result;
	}

	/**
	 * Saves a session attribute, global or of the client, and returns its old value
	 * 
	 * @param name
	 *            (nombre) String
	 * @param value
	 *            (valor) any type of variant
	 * @param global
	 *            (global) boolean
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfSetSessionAttribute(Variant name, Variant value, Variant global) throws Exception {
		if (manager.getSys() instanceof CommandLineSystem) {
			global = Variant.VARIANT_TRUE;
		}

		String nombre = name.toString();
		Variant oldValue = ebfGetSessionAttribute(name, global);
		if (global.getBoolean()) {
			globalVars.put(nombre, value);
		} else {

			client.setAttribute(nombre, value.getObject());

		}
		return (oldValue == null) ? Variant.VARIANT_NULL : oldValue;
	}

	/**
	 * Removes a session attribute, global or of the client, and returns its old value
	 * 
	 * @param name
	 *            (String)
	 * @param global
	 *            (boolean)
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfRemoveSessionAttribute(Variant name, Variant global) throws Exception {
		if (manager.getSys() instanceof CommandLineSystem) {
			global = Variant.VARIANT_TRUE;
		}

		Variant result = ebfGetSessionAttribute(name, global);

		if (global.getBoolean()) {
			globalVars.remove(name.toString());
		} else {
			client.removeAttribute(name.getString());
		}
		return (result == null) ? Variant.VARIANT_NULL : result;
	}

	/**
	 * Returns the second parameter if the first one is true, otherwise the third one.
	 * 
	 * @param variant1
	 * @param variant2
	 * @param variant3
	 * @return
	 * @throws Exception
	 */
	protected final Variant oprIF(Variant variant1, Variant variant2, Variant variant3) throws Exception {

		return (variant1.getBoolean()) ? variant2 : variant3;
	}

	/**
	 * Put a breakpoint if you are in dev mode
	 * 
	 * @param value
	 *            (variant)
	 * @param name
	 *            (String)
	 * @return
	 * @throws Exception
	 */
	protected final Variant breakPoint(Variant value, Variant name) throws Exception {
		if (!resumed) {
			if (developmentMode) {
				status = PAUSED;
				breakPointName = (name != null) ? name.toString() : "";
				paused = true;
				// Till breakpoint is available --> Wait until returns (continue pressed)
				// or error ocurr (stop pressed)
				while (paused) {
					try {
						Thread.sleep(PAUSE_SLEEP);
					} catch (Exception e) {
					}
					// Check if user stop rule if paused inside one of the nested instances
					checkInterrupt();
				}
			}
		}
		return value;
	}

	/**
	 * Returns the IP address of the machine on which the application is running
	 * 
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfTCPIPgetIPConnection() throws Exception {
		InetAddress localMachine = InetAddress.getLocalHost();
		return VariantPool.get(localMachine.getHostAddress());
	}

	/**
	 * Gives you the ability to write in a TCP/IP connection.
	 * 
	 * @param tcpConnection
	 * @param data
	 *            (String)
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfTCPIPDataSentString(Variant tcpConnection, Variant data) throws Exception {
		Object obj1 = tcpConnection.getObject();
		Object obj2 = data.getObject();

		if (obj1 != null && obj1 instanceof WebrunSocket && obj2 != null) {
			WebrunSocket socket = (WebrunSocket) obj1;
			socket.write(obj2.toString());
		}
		return Variant.VARIANT_NULL;
	}

	/**
	 * Reads a character from a TCP/IP connection
	 * 
	 * @param tcpConnection
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfTCPIPDataReadChar(Variant tcpConnection) throws Exception {
		Object obj = tcpConnection.getObject();

		if (obj != null && obj instanceof WebrunSocket) {
			WebrunSocket socket = (WebrunSocket) obj;
			return VariantPool.get(socket.readChar());
		}
		return Variant.VARIANT_NULL;
	}

	/**
	 * Exports a result set to a DBF file
	 * 
	 * @param resultSet
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfDataExportToDBF(Variant resultSet, Variant fileName) throws Exception {
		Functions.exportResultSetToDBF(resultSet.getResultSet(), fileName.getString());
		return Variant.VARIANT_NULL;
	}

	/**
	 * Performs an HTTP request and returns its result
	 * 
	 * @param url
	 * @param method
	 * @param timeout
	 * @param parameters
	 * @param charset
	 * @return
	 * @throws Exception
	 */
	protected final Variant ebfHttpConnection(Variant url, Variant method, Variant timeout, Variant parameters, Variant charset)
			throws Exception {
		return new Variant(Functions.getURL(url.toString(), method.toString(), timeout.getLong().longValue(), parameters.toString(),
				charset.toString()));
	}

	/**
	 * Returns the given value unchanged
	 * 
	 * @param value
	 * @return
	 */
	protected final Variant doNothing(Variant value) {
		return value;
	}

	/**
	 * Returns the client attached to the current rule
	 * 
	 * @return
	 */
	public WFRRuleClient getClient() {
		return client;
	}

	/**
	 * Returns the current inputs of the rule
	 * 
	 * @return
	 */
	public final Variant[] getCurrentInputs() {
		return currentInputs != null ? currentInputs : BLANK_VARIANTS;
	}

	/**
	 * Obtains the variables used in the function
	 * 
	 * @return
	 */
	public final Variant[] getCurrentVariables() {
		return currentVariables != null ? currentVariables : BLANK_VARIANTS;
	}

	/**
	 * returns the HttpServletResponse set for the rule
	 * 
	 * @return
	 */
	public HttpServletResponse getResponse() {
		return this.response;
	}

	/**
	 * assign a HttpServletResponse to an instance of the rule
	 * 
	 * @param response
	 */
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * returns the HttpServletRequest set for the rule
	 * 
	 * @return
	 */
	public HttpServletRequest getRequest() {
		return this.request;
	}

	/**
	 * assigns a HttpServletRequest to an instance of the rule
	 * 
	 * @param request
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Returns the value of a variable or input of the rule by its name
	 * 
	 * @param name
	 *            argument name
	 * 
	 * @return
	 * @throws WFRRuleException
	 */
	public Variant getVariableValueByName(String name) throws WFRRuleException {
		int currentIndex = -1;
		boolean isVariable = false;
		boolean isInput = false;

		// Localiza a la variable en el array
		if (variableNames != null) {
			for (currentIndex = 0; currentIndex < variableNames.length; currentIndex++) {
				if (variableNames[currentIndex].equals(name)) {
					isVariable = true;
					break;
				}
			}
		}

		if (!isVariable && inputNames != null) {
			for (currentIndex = 0; currentIndex < inputNames.length; currentIndex++) {
				if (inputNames[currentIndex].equals(name)) {
					isInput = true;
					break;
				}
			}
		}

		// Asigna la variable y devuelve su valor
		Variant currentVariantResult;
		if (isVariable) {
			// Localiza el valor de la variable correspondiente
			currentVariantResult = currentVariables[currentIndex];
		} else if (isInput) {
			// Localiza el valor de la variable correspondiente
			currentVariantResult = currentInputs[currentIndex];
		} else {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name, new Object[]{ruleName});
		}
		return currentVariantResult;
	}

	/**
	 * return the ID of the global identifier rules
	 * @return
	 */
	public int getRID() {
		return Math.abs(hashCode());
	}

	/**
	 * Gets Rule Nombre
	 * 
	 * @return
	 */
	public String getRuleName() {
		return ruleName;
	}

	// Redefined clone method
	public WFRRule getNewInstance(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields)
			throws CloneNotSupportedException {
		WFRRule rule = (WFRRule) clone();
		rule.create(manager, connection, client, fields);
		return rule;
	}

	/**
	 * 
	 * @param manager
	 * @param connection
	 * @param client
	 * @param fields
	 */
	public void create(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) {
		this.connection = connection;
		this.client = client;
		this.fields = fields;
		this.manager = manager;

		this.resources = manager.getSys().getResources();
		// Audit
		audit = Functions.stringToBoolean(WFRConfig.config().get(a.a(""), a.a("")));
		if (audit) {
			flowAuditTime = new FlowAuditTime(this);
		}
	}

	public void setParent(WFRRule parent) {
		this.parent = parent;
	}

	public WFRRule getParent() {
		return parent;
	}

	/**
	 * Adds a child rule to this rule and to its ancestors
	 * 
	 * @param child
	 *            rule
	 */
	public void addChild(WFRRule child) {
		if (this.parent != null) {
			// Add to the parent too
			this.parent.addChild(child);
		}
		// Add to itself
		children.add(child);
	}

	/**
	 * Removes a child rule from this rule and from its ancestors
	 * 
	 * @param child
	 *            rule
	 */
	public void removeChild(WFRRule child) {
		children.remove(child);
		if (this.parent != null) {
			// Remove from the parent too
			parent.removeChild(child);
		}
	}

	/**
	 * Validates the database connection data, throwing an exception if a required value is missing
	 * 
	 * @param server
	 * @param user
	 */
	protected final void validateDBConnectionData(String server, String user) throws WFRRuleException {

		if (server == null || server.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[]{ExceptionMessage.LABEL_SERVER});
		}
		if (user == null || user.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[]{ExceptionMessage.LABEL_USER});
		}
	}

	/**
	 * Validates the database connection data, throwing an exception if a required value is missing
	 * 
	 * @param host
	 * @param databaseName
	 * @param user
	 */
	protected final void validateDBConnectionData(String host, String databaseName, String user) throws WFRRuleException {

		if (host == null || host.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[]{ExceptionMessage.LABEL_SERVER});
		}
		if (databaseName == null || databaseName.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[]{ExceptionMessage.LABEL_DATABASE});
		}
		if (user == null || user.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName,
					new ExceptionMessage[]{ExceptionMessage.LABEL_USER});
		}
	}

	/**
	 * Close an object om database: resultset,iterator...
	 * 
	 * @param obj
	 */
	protected void closeDBObject(Object obj) {
		DBConnection.closeObject(obj);
		openedResultSetList.remove(obj);
		// Close the object also in the parent rule
		if (this.parent != null) {
			this.parent.closeDBObject(obj);
		}
	}

	/**
	 * Returns true if the result set has data, false otherwise
	 * 
	 * @param rs
	 * @return
	 */
	protected boolean hasData(ResultSet rs) throws Exception {
		return DBConnection.resultSetHasData(rs);
	}

	public static final Variant setGlobalSessionAttribute(Variant name, Variant value) {
		String key = name.toString();
		Variant oldValue = getGlobalSessionAttribute(name);
		globalVars.put(key, value);

		return oldValue == null ? Variant.VARIANT_NULL : oldValue;
	}

	/**
	 * 
	 * @param name
	 * @return
	 */
	public static final Variant getGlobalSessionAttribute(Variant name) {
		Variant result = globalVars.get(name.toString());
		return result == null ? Variant.VARIANT_NULL : result;
	}

	/**
	 * 
	 * @param name
	 * @return
	 */
	public static final Variant removeGlobalSessionAttribute(Variant name) {
		Variant oldValue = getGlobalSessionAttribute(name);
		globalVars.remove(name.toString());

		return oldValue == null ? Variant.VARIANT_NULL : oldValue;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public String[] getInputNames() {
		return inputNames;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String[] getVariableNames() {
		return variableNames;
	}
	public final boolean isPaused() {
		return paused;
	}

	/** Resume all rules */
	public final void resumeAll() {
		if (this.parent != null) {
			parent.resumeAll();
		}
		resumed = true;
		paused = false;
		status = RUNNING;
	}

	/**
	 * Stop the rule execution
	 */
	public final void stop() {
		// Set interrupted flag
		this.interrupted = true;
	}


	/**
	 * Resume the rule execution
	 */
	public final void resumeNext() {
		paused = false;
		status = RUNNING;
	}

	/**
	 * Get formated translation string
	 * 
	 * @param id
	 * @param params
	 * @return
	 */
	protected String translate(String id, Object... params) {
		String message;
		if (fields == null) {
			message = Functions.translate(id, (String) null, getSystem().getApplicationResources(), params);
		} else {
			message = Functions.translate(id, fields.getForm(), getSystem().getApplicationResources(), params);
		}
		return message;
	}
	
	protected String replaceAll(String texto, String buscar, String remplazo){
	    int from = 0;
	    int start;
	    StringBuilder cad= new StringBuilder(texto); 

	    while((start = cad.indexOf(buscar, from))!=-1){
	    	int end = start + buscar.length();
	    	from = start+remplazo.length();
	    	if (start>=0 && end<=cad.length()){
	    		cad.replace(start, end, remplazo);
	    	}
	    }
	    return cad.toString();
	}
	
	
	protected String replaceFirst(String texto, String buscar, String remplazo){
		StringBuilder cad= new StringBuilder(texto);
		int start = cad.indexOf(buscar);
    	int end = start + buscar.length();
    	if (start>=0 && end<=cad.length()){
    		cad.replace(start, end, remplazo);
    	}
    	return cad.toString();
	}
	
	protected final String parseJavaContent(WFRRule rules,String content) throws Exception {
		StringBuffer sb = new StringBuffer();
		Pattern pattern;
		Matcher matcher;

		pattern = Pattern.compile(a.a(""));
		matcher = pattern.matcher(content);
		while (matcher.find()) {
			String variable=matcher.group(1);
			Variant value=rules.getVariableValueByName(variable);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value.toString()));
		}
		matcher.appendTail(sb);		//add the rest of the String content
		content=sb.toString();
		sb = new StringBuffer();
		pattern = Pattern.compile(a.a(""));
		matcher = pattern.matcher(content);
		while (matcher.find()) {
			matcher.appendReplacement(sb, a.a(""));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
	
}
