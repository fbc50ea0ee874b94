package wfr.database;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbcp.DelegatingPreparedStatement;

import unnamed.a;

import wfr.com.WFRAccessUser;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
* This class encapsulates all objects that have connections to
* databases, simplifying the access to data.
*/
public class DBConnection implements java.io.Serializable
{
/**
* Specifies that the connection must have autocommit.
*/
protected boolean autocommit;

/**
* The connection to the database.
*/
private transient Connection connection;

/**
* Control logs.
*/
private static Logger logger = Logger.getLogger(DBConnection.class);

/**
* Cached information about metadata.
*/
public static final HashMap<String, DBMetadata> metadataCache = new HashMap<>();

/**
 * WFREFile used to create the DBConnection.
 */
private WFREFile originalWfreFile;

/**
* Name or IP of the server.
*/
private String server;

/**
* Database Type
*/
public static final String DB2 = "";

/**
* Database Type
*/
public static final String ORACLE = "";

/**
 * In case of this object being a subconnection, this is the parent connection
 */
private DBConnection parent;

/**
 * The Acesss User that created this connection
 */
private WFRAccessUser accessUser;

/**
 * Name of the current savepoint
 */
protected String spname;

/**
 * Constant for the main connection.
 */
public static final String MAIN_CONNECTION = "";

/**
 * Last ID for connection
 */
private static long lastConnectionID = Math.round(Math.random() * 9999);


/**
* Simple manual test: opens a connection and prints the first column of a query.
*/
public static void main(String[] args) throws Exception
{
  System.out.println(a.a(""));

  DBConnectionProperties properties = new DBConnectionProperties();

  properties.className = "";
  properties.url = "";
  properties.drivername = "";
  properties.fetchsize = -1;
  properties.autocommit = false;

  DBConnection c = new DBConnection(properties);
  ResultSet dbrs = c.getResultSet(a.a(""));

  while (dbrs.next())
  {
    System.out.println(dbrs.getString(1));
  }

  dbrs.close();
  c.closeConnection();
}

public static final String MYSQL = "";

public static final String FIREBIRD = "";

/**
* The ID of the connection.
*/
private long connectionID = -1;

private String connectionGUID = "";

private static final long serialVersionUID = 8690242470616275204L;

/**
* Database Type
*/
public static final String ISO8859 = "";


private void setOriginalWfreFile(WFREFile wfreFile)
{
  originalWfreFile=wfreFile;
}

/**
* Performs commit
* @exception SQLException When making the commit.
*/
public synchronized void commit() throws SQLException
{
  // Si el autocommit esta activo, entonces nos saltemos el commit
  if (properties.autocommit)
  {
    return;
  }

  if (properties.commitClausule.length() > 0)
  {
    java.sql.Statement stm = connection.createStatement();

    try
    {
      stm.execute(properties.commitClausule);
    } finally
    {
      close(stm);
    }
  } else
  {
    try
    {
      connection.commit();
    } catch (Exception e)
    {
      logger.error(e);
      throw e;
    }
  }
}

/**
 * Sets some inicialization commands to run after connect
 * @param initializeCommand
 */
public void setInitializeCommand(List<String> initializeCommand)
{
  properties.initializeCommand = initializeCommand;
}

/**
 * Sets a schema command
 * @param schemaCommand
 */
public void setSchemaCommand(String schemaCommand)
{
  properties.schemaCommand = schemaCommand;
}

/**
 * Check if a cursor have to be open or cache all data
 * @param openCursorOnNewPage
 */
public void setOpenCursorOnNewPage(boolean openCursorOnNewPage)
{
  properties.openCursorOnNewPage = openCursorOnNewPage;
}

/**
 * Get the conection GUID, not persistent
 * @return
 */
public String getConnectionGUID()
{
  return connectionGUID;
}

/**
* Returns the string added to the insert in the case of special insert.
* @return String to add to the insert.
*/
public String getAppend4MetaData()
{
  return properties.append4MeataData;
}

/**
 * Returns the posibility to be pooled
 * @return
 */
public boolean isPooled()
{
  return properties.pooled;
}

public boolean useCachedResultset4Metadata()
{
  return properties.useCachedResultset4Metadata;
}

/**
 * Initialize the connection
 */
public void initialize() throws Exception
{
  if (getSchemaCommand().length()>0) executeQuery(getSchemaCommand()); // corre la orden de cambiar el schema
  
  for (int i = 0; i < getInitializeCommand().size(); i++)
  {
    String sql= getInitializeCommand().get(i);
    if (sql!=null && sql.trim().length()>0) executeQuery(sql);
  }
}

/**
 * Returns true or false if the database support transaction
 * @return
 */
public boolean getSupportTransaction()
{
  return properties.supportTransaction;
}

/**
 * Inicia una transacción
 * @throws Exception Excepción
 */
public synchronized boolean startTransaction() throws Exception
{
  beginWork();

  if (!properties.supportTransaction)
  {
    return false;
  }

  // Si se iniciará una transacción, no tiene por qué iniciar después de otras consultas.
  canStartTransaction = false;

  if (properties.startTransactionClausule.length() > 0)
  {
    // No comenzar más transacciones dentro de esta
    if (transactionStarted == false)
    {
      java.sql.Statement stm = connection.createStatement();

      try
      {
        logger.info("", "", a.a(""));

        autocommit = this.getConnection().getAutoCommit();
        this.setAutoCommit(false);

        try
        {
          if (!properties.startTransactionClausule.equals(a.a("")))
          {
            stm.execute(properties.startTransactionClausule);
          }
        } catch (Exception e)
        {
          logger.error(e);
        }

        transactionStarted = true;
      } finally
      {
        close(stm);
      }
      return true;
    }
  } else
  if (sp == null)
  {
    autocommit = this.getConnection().getAutoCommit();
    this.setAutoCommit(false);
    sp = getConnection().setSavepoint('S' + String.valueOf(Math.round(Math.random() * 9999)));
    spname = sp.getSavepointName();
    transactionStarted = true;
    logger.info("", "", a.a("") + spname);
    return true;
  }

  return false;
}

/**
* Graba los subconnections
* @param folder
* @return Cadena con los nombres de los subconnectiones
* @throws Exception
*/
public String saveSubConnections(String folder) throws Exception
{
  String ret = "";
  for (String key : getSubConnections().keySet())
  {
    if (ret.length() != 0)
    {
      ret += a.a("");
    }

    ret += key + "" + folder + key + a.a("");
    DBConnection dbc = getSubconnection(key);
    dbc.getOriginalWfreFile().saveOtherCopy(new File(folder + key + a.a("")));
  }
    return ret;
}

/**
* Returns the server where it is installed the database.
* @return The server of the database.
*/
public String getServer()
{
  return server;
}

/**
* Se pregunta si tiene una transacción iniciada
* @return para saber si se inició aún o no la transacción el savepoint permanecerá ahí
*/
public boolean hasStartedTransaction()
{
  return (sp != null) ? true : false;
}

/**
* Returns the next value of an IDENTITY field of a base of data. Does not work with replications
* @param field Name of the ID field.
* @param table Name of the table.
* @return Following value of the ID field.
* @throws java.lang.Exception
*/
public int getSelectMax(String field, String table) throws Exception
{
  beginWork();
  checkStartTransaction();

  ResultSet dbrs;
  int i = 1;

  dbrs = getResultSet(a.a("") + field + a.a("") + table);

  if (dbrs.next())
  {
    i = dbrs.getInt(1) + 1;
  }

  close(dbrs);

  return i;
}

/**
* Returns string added to the modification in case of record in
* replicas.
* @return Information string added to modifications in replicas.
*/
public String getModify4MetaData()
{
  return properties.modify4MeataData;
}

/**
* Closes statements.
* @param objs The array of statements to close.
*/
public static void close(Statement... objs)
{
  if (objs != null)
  {
    for (Statement obj : objs)
    {
      if (obj != null)
      {
        try
        {
          obj.close();
        } catch (Exception e)
        {
        }
      }
    }
  }
}

/**
 * Retorna la conexión indicada
 * @param connectionKey
 * @return
 */
public Connection getConnection(String connectionKey) throws Exception
{
  return this.getSubconnection(connectionKey).getConnection();
}

/**
 * retorna la lista de exclusion para no verificar relaciones
 * @return la lista de exclusion
 */
public List<String> getExceptionForeignKey()
{
  return properties.exceptForeignKey;
}

/**
 * Retorna un ojeto con las propiedades de este objeto
 * @return
 */
public DBConnectionProperties getProperties()
{
  try
  {
    return (DBConnectionProperties) properties.clone();
  } catch (CloneNotSupportedException ex)
  {
    // No se produce nunca porque esta clase es un clon
    return null;
  }
}

/**
 * Set the append string to add to insert statement to create metadata table.
 * @param append
 */
public void setAppend4MetaData(String append)
{
  if (append != null && append.trim().length() > 0)
  {
    properties.append4MeataData = append;
  }
}

/**
* Check the connection.
* @throws java.lang.Exception
*/
public void checkOpen() throws Exception
{
  beginWork();

  try
  {
    String sql = metadata.checkSQL();

    if (sql != null && sql.length() > 0)
    {
      Statement statement = null;
      ResultSet result = null;

      try
      {
        statement = connection.createStatement();
        result = statement.executeQuery(sql);
      } finally
      {
        close(result);
        close(statement);
      }
    }
  } catch (Exception e)
  {

    try
    {
      connection = null;
      this.create(properties);
      this.setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host, properties.session_ip);
    } catch (Exception e2)
    {
      logger.error(e2);
      throw new Exception(Resources.getThreadResources().getString(ExceptionMessage.ERROR_CONNECTION_REFUSED, e2.getMessage()));
    }
  }
}

/**
* Especifica la llave de esta conexión subsidiaria
* @param key la nueva key de la conexión
*/
public void setKey(String key)
{
  this.key = key;
}

public String getSessionID()
{
  return this.sessionID;
}

/**
 * Return the max pages to cache in CachedResultSet.
 * @return
 */
public int getMaxPages()
{
  return properties.maxPages;
}

public synchronized void startTransactionIfNecessary() throws Exception
{
  canStartTransaction = true;
}

/**
 * Set if support transaction
 * @param supportTransaction
 */
public void setSupportTransaction(boolean supportTransaction)
{
  this.properties.supportTransaction = supportTransaction;
}

private void setWfreFile(WFREFile wfreFile)
{
  this.wfreFile = wfreFile;
}

public synchronized CachedResultSet getResultSet2(String sql, int maxRows) throws Exception
{
  checkOpen();
  checkStartTransaction();

  CachedResultSet rs = new CachedResultSet(sql, this, properties.fetchsize, properties.timeout, maxRows);
  rs.setMaxPages(properties.maxPages);
  rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
  rs.open();

  return rs;
}

public void setAutoCommit(boolean value) throws Exception
{
  properties.autocommit = value;
  if (connection != null)
  {
    connection.setAutoCommit(value);
  }
}


public synchronized PreparedStatement getPreparedStatement(String sql) throws Exception
{
  checkOpen();
  checkStartTransaction();

  PreparedStatement statement = null;

  statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

  if (properties.fetchsize != -1)
  {
    statement.setFetchSize(properties.fetchsize);
  }

  return statement;
}

/**
* Set the list to primary key with the exception to verify and save the record
*/
public void setExceptionPrimaryKey(List<String> exceptPrimaryKey)
{
  properties.exceptPrimaryKey = exceptPrimaryKey;
}

/**
 * Return the subconnection map
 * @return
 */
public HashMap<String, DBConnection> getSubConnections()
{
  if (this.subConnections == null)
  {
    this.subConnections = new HashMap<>();
  }

  return this.subConnections;
}

/**
 * Returns the result set opens with a concurrency read_only like a statement forward only cursor
 * auto close. Creates a CachedResultSet.
 * @param sql Clausule web which wants to execute
 * @return CachedResultset to read information
 * @throws Exception Exception for the format or the database error.
 */
public synchronized CachedResultSet getResultSet2(String sql) throws Exception
{
  checkOpen();
  checkStartTransaction();

  CachedResultSet rs = new CachedResultSet(sql, this, properties.fetchsize, properties.timeout, -1);
  rs.setMaxPages(properties.maxPages);
  rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
  rs.open();

  return rs;
}

/**
 * Verifica que la transanccion se halla iniciado
 */
private void checkStartTransaction() throws Exception
{
  if (canStartTransaction)
  {
    startTransaction();
  }
}


public WFRAccessUser getAccessUser()
{
  return this.accessUser;
}

/**
 * Creates a connection using the given strings and WFRConfig as config repository
 * @param drivername
 * @param host
 * @param database
 * @param user
 * @param password
 * @param extra
 * @return
 * @throws Exception
 */
public static DBConnection createConnection(String drivername, String host, String database, String user, String password, String extra) throws Exception
{
  // Configuracion para el sistema
  DBConnectionProperties properties = new DBConnectionProperties();

  // Determina la url del driver
  Config tp = WFRConfig.database();
  String url = tp.get(drivername, a.a(""));

  // Reemplaza el parámetro de la base de datos
  if (tp.get(drivername, a.a("")).length() > 0)
  {
    // To replace the database name in URL
    url = Functions.replaceParam(url, tp.get(drivername, a.a("")), database);
  }

  // Reemplaza el parámetro de la base de datos
  if (tp.get(drivername, a.a("")).length() > 0)
  {
    // To replace the server name in URL
    url = Functions.replaceParam(url, tp.get(drivername, a.a("")), host);
  }

  url = Functions.replaceParam(url, a.a(""), extra);

  if (url.indexOf("") != -1)
  {
    Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(url);
    StringBuffer sb = new StringBuffer();

    while (m.find())
    {
      String tmp = m.group(1);
      m.appendReplacement(sb, tmp);
    }
    m.appendTail(sb);
    url = sb.toString();
  }

  if (url.indexOf("") != -1)
  {
    Pattern p = Pattern.compile(a.a(""));
    Matcher m = p.matcher(url);
    url = m.replaceAll("");
  }

  // Obtiene la conexión
  properties.drivername = drivername;
  properties.className = tp.get(drivername, a.a(""));
  properties.url = url;
  properties.user = user;
  properties.password = password;
  properties.autocommit = tp.getBoolean(drivername, a.a(""));
  properties.commitClausule = tp.get(drivername, a.a("")).trim();
  properties.startTransactionClausule = tp.get(drivername, a.a("")).trim();
  properties.rollbackTransactionClausule = tp.get(drivername, a.a("")).trim();
  properties.trimstr = tp.getBoolean(drivername, a.a(""));
  properties.fetchsize = tp.getInt(drivername, a.a(""));
  properties.generator = tp.get(drivername, a.a(""));
  properties.append4MeataData = tp.get(drivername, a.a(""));
  properties.modify4MeataData = tp.get(drivername, a.a(""));
  properties.insert4MeataData = tp.get(drivername, a.a(""));
  properties.addCondition4MeataData = tp.get(drivername, a.a(""));
  properties.removeOrderBy4MeataData = Functions.stringToBoolean(tp.get(drivername, a.a("")));
  properties.useCachedResultset4Metadata = Functions.stringToBoolean(tp.get(drivername, a.a("")));
  properties.timeout = tp.getInt(drivername, a.a(""));
  properties.exceptForeignKey = tp.getList(drivername, a.a(""));
  properties.exceptPrimaryKey = tp.getList(drivername, a.a(""));
  properties.autoinc = tp.get(drivername, a.a(""));
  properties.initializeCommand = tp.getList(drivername, a.a(""));

  // Determina si tiene transacción
  if (tp.get(drivername, a.a("")).trim().length() > 0)
  {
    properties.supportTransaction = tp.getBoolean(drivername, a.a(""));
    // No soporta transaction, poner el autocommit a true.
    if (!properties.supportTransaction)
    {
      properties.autocommit = true;
    }
  }

  DBConnection connection = new DBConnection(properties);

  // Server name up to the separator
  String srv = host;

  if (host != null && srv.indexOf("") != -1)
  {
    srv = srv.substring(0, srv.indexOf(""));
  }

  connection.setServer(srv);
  // Initialize
  connection.initialize();
  // Connection
  return connection;
}

/**
* Set the string to add to modify a record in special case of replicated
* records.
* @param modify
*/
public void setModify4MetaData(String modify)
{
  if (modify != null && modify.trim().length() > 0)
  {
    properties.modify4MeataData = modify;
  }
}

/**
 * Retorna la conexion padre o null si es el padre
 * @return
 */
public DBConnection getParent()
{
  return this.parent;
}

/**
 * Looks up a DataSource by its JNDI name, falling back to a second naming context.
 * @param jndi
 * @return
 */
public static DataSource getDataSource(String jndi) throws Exception
{
  Context ctx = new InitialContext();

  try
  {
    Context ctxroot = (Context) ctx.lookup(a.a(""));
    return (DataSource) ctxroot.lookup(jndi);
  } catch (Exception e)
  {
    ctx = (Context) ctx.lookup(a.a(""));
    return (DataSource) ctx.lookup(jndi);
  }
}

/**
 * Ejecuta una sentencia "insert into" especial del motor de inserción
 * @param sql
 * @param keyTable Table where insert the record for serialization field
 * @param keyColumn Serial field
 * @param params The new Object(new WFRFormData()) or List with params
 * @param log Optional log to save the clausule and the params in the StringBuffer
 * @return The index of the new fields. null en caso contrario
 */
public synchronized Object execInsertStatement(String sql, String keyTable, String keyColumn, Object params, StringBuffer log) throws Exception
{
  checkOpen();

  checkStartTransaction();

  PreparedStatement statement = null;

  try
  {
    if (this.getMetaData().hasAutoincSuport() && this.getAutoinc().length() == 0)
    {
      statement = this.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    } else
    {
      statement = this.getConnection().prepareStatement(sql);
    }

    if (params != null)
    {
      if (params instanceof WFRFormData)
      {
        ((WFRFormData) params).setParams(statement, log);
      } else
      {
        Functions.setParams(statement, (List<Object>) params, log);
      }
    }

    if (log != null && log.toString().trim().length() > 0)
    {
      logger.info("", "", a.a(""), log.toString());
    }

    statement.executeUpdate();

    if (this.getMetaData().hasAutoincSuport() && keyColumn != null)
    {
      ResultSet rs = null;

      try
      {
        if (this.getAutoinc().length() > 0)
        {
          String autoinc = getAutoinc();
          autoinc = autoinc.replaceAll(a.a(""), keyTable);
          autoinc = autoinc.replaceAll(a.a(""), keyColumn);
          rs = this.getResultSet(autoinc);
        } else
        {
          rs = statement.getGeneratedKeys();
        }

        if (rs.next())
        {
          if (keyColumn != null)
          {
            return rs.getObject(1);
          }
        }
      } finally
      {
        close(rs);
      }
    }

    return null;
  } finally
  {
    close(statement);
  }
}

/**
 * Set the string server to save the record.
 * @param server
 */
public void setServer(String server)
{
  this.server = server;
}

/**
 * Especifica la conexión hija para esta
 * @param key la key de la conexión
 * @param connection la conexión
 * @throws java.lang.Exception
 */
public void setSubconnection(String key, Object connection) throws Exception
{
  if (this.connection != null && connection instanceof DBConnection)
  {
    DBConnection dbconnection = (DBConnection) connection;
    if (this.parent != null)
    {
      this.parent.setSubconnection(key, dbconnection);
    } else
    {
      if (key == null || key.trim().length() == 0 || key.trim().equalsIgnoreCase(MAIN_CONNECTION))
      {
        throw new WFRException(ExceptionMessage.ERROR_IMMUTABLE_MAIN_CONNECTION);
      }

      if (this.subConnections != null && this.subConnections.containsKey(key))
      {
        this.subConnections.put(key, dbconnection);
      } else
      {
        throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, key);
      }
    }
  } else
  {
    throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION);
  }
}

/**
* Savepoint to roll back to when the transaction is driven by savepoints.
*/
private Savepoint sp;

/**
* Close a transaction. If some exception occurs inside the transaction then
* to do a rollback of this.
*/
public synchronized boolean commitTransaction() throws Exception
{
  canStartTransaction = false;

  if (transactionStarted == true)
  {
    if (sp != null)
    {
      logger.info("", "", a.a("") + spname);
    } else
    {
      logger.info("", "", a.a(""));
    }

    commit();

    sp = null;
    spname = null;
    setAutoCommit(autocommit);
    transactionStarted = false;

    return true;
  }

  return false;
}

/**
* To be used by components that does not execute in
* Driver Process in asymetrics mysql systems.
* @param objs The statements to close.
*/
public synchronized void syncClose(Statement... objs)
{
  if (objs != null)
  {
    for (Statement obj : objs)
    {
      if (obj != null)
      {
        try
        {
          obj.close();
        } catch (Exception e)
        {
        }
      }
    }
  }
}

public synchronized void executeQuery(String sql, boolean commit) throws Exception
{
  checkOpen();
  checkStartTransaction();

  Statement statement = connection.createStatement();

  try
  {
    statement.execute(sql);

    if (commit)
    {
      commit();
    }
  } catch (Exception e)
  {
    try
    {
      if (commit && !properties.autocommit)
      {
        connection.rollback();
      }
    } catch (Exception ee)
    {
    } // Supress the rollback exception

    throw e;
  } finally
  {
    close(statement);
  }
}

public synchronized void execStatement(PreparedStatement statement) throws Exception
{
  checkOpen();
  checkStartTransaction();

  try
  {
    statement.execute();
  } catch (Exception e)
  {
    close(statement);
    throw e;
  }
}

public synchronized void beginWork(Object requester)
{
  if (poolRequesters != null)
  {
    poolRequesters.put(requester, requester);
  }
}

/**
 * Retorna la orden que debe ejecutarse para obtener el último identificador de un inserción con el
 * motor de insercion de clases
 * @return
 */
public String getAutoinc()
{
  return properties.autoinc;
}

public synchronized ResultSet getResultSet(String sql, List<Object> params) throws Exception
{
  checkOpen();
  checkStartTransaction();

  PreparedStatement statement = null;

  try
  {
    statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

    if (properties.fetchsize != -1)
    {
      statement.setFetchSize(properties.fetchsize);
    }

    Functions.setParams(statement, params);

    return statement.executeQuery();
  } catch (Exception e)
  {
    close(statement);
    throw e;
  }
}


/**
* Set the list to foreign key with the exception to verify and save the record
*/
public void setExceptionForeignKey(List<String> exceptForeignKey)
{
  properties.exceptForeignKey = exceptForeignKey;
}

public synchronized ResultSet getResultSet(String sql, int maxRows) throws Exception
{
  checkOpen();
  checkStartTransaction();

  Statement statement = getStatement();

  statement.setMaxRows(maxRows);

  ResultSet dbrs = null;
  ResultSet tmp = statement.executeQuery(sql);

  if (properties.trimstr)
  {
    dbrs = new TrimResultSet(tmp);
  } else
  {
    dbrs = tmp;
  }

  return dbrs;
}

/**
 * Returns the result set opens with a concurrency read_only like a statement forward only cursor
 * auto close.
 * @param sql Clausule web which wants to execute
 * @return ResultSet to read information
 * @throws Exception Exception for the format or the database error.
 */
public synchronized ResultSet getResultSetParameterized(String sql, Object... params) throws Exception
{
  List<Object> values = new ArrayList<>(params.length);
  for (Object value : params)
  {
    values.add(value);
  }

  return this.getResultSet(sql, values);
}

/**
* Returns string added to the insert in case of record in
* replicas.
* @return Information string that is added to insert in réplicas.
*/
public String getInsert4MeataData()
{
  return properties.insert4MeataData;
}

public List<String> getInitializeCommand()
{
  return properties.initializeCommand;
}

/**
* Execute a prepared Statement
* @param statement the PreparedStatement to execute
* @throw Exception Errors in create the list o resultset
*/
public synchronized ResultSet execQueryStatement(PreparedStatement statement) throws Exception
{
  checkOpen();

  checkStartTransaction();

  try
  {
    return statement.executeQuery();
  } catch (Exception e)
  {
    close(statement);

    throw e;
  }
}

/**
 * Create all subconnections for one system
 * @param system
 * @throws Exception
 */
public void createSubconnections(WFRSystem system) throws Exception
{
  for (int i = 1; i <= 10; i++)
  {
    ComponentProperty com = ComponentProperty.getByDescription(a.a("") + i + a.a(""));

    if (com != null && system.getProperty(com).length() > 0)
    {
      String connection = system.getProperty(ComponentProperty.getByDescription(a.a("") + i + a.a("")));
      StringBuilder props = new StringBuilder(system.getProperty(ComponentProperty.getByDescription(a.a("") + i + a.a(""))));

      WFREFile file = new WFREFile(props);

      file.setName(connection);

      try
      {
        this.createSubconnection(connection, file);
      } catch (Exception e)
      {
        logger.error("", system.getCode(), e);
      }
    }
  }
}

/**
 * Checks the prepared statement execution, for insert and update is false, for select is true
 * @return True if has executed fine
 */
public static boolean resultSetHasData(ResultSet rs)
{
  String sql = rs.toString();

  try
  {
    if (sql.contains(a.a("")))
    {
      if (rs instanceof WFRResultSet)
      {
        return rs.getRow() != 0;
      } else
      {
        rs.getObject(1);
        return true;
      }
    } else
    {
      return rs.getRow() != 0;
    }
  } catch (Exception ex)
  {
    return false;
  }
}

 /**
  * Opens one resultset
  * @param sql sql code
  * @param params values for the sql code
  * @return a CachedResultSet
  * @throws Exception
  */
 public synchronized CachedResultSet getResultSet2(String sql, List<Object> params) throws Exception
 {
   checkOpen();
   checkStartTransaction();

   CachedResultSet rs = new CachedResultSet(sql, params, this, properties.fetchsize, properties.timeout, -1);
   rs.setMaxPages(properties.maxPages);
   rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
   rs.open();

   return rs;
 }

public DBConnection getDBConnection(String connectionKey) throws Exception
{
  return this.getSubconnection(connectionKey);
}

/**
* Close the conection
* @exception Exception When closing the connection.
*/
public synchronized void closeConnection() throws Exception
{
  if (subConnections != null)
  {
    for (DBConnection subCon : subConnections.values())
    {
      subCon.closeConnection();
    }

    subConnections.clear();
  }

  parent = null;

  try
  {
    try
    {
      if (!properties.autocommit)
      {
        connection.rollback();
      }
    } catch (Exception e)
    {
    }
  } finally
  {
    if (!properties.pooled)
    {
      connection.close();
      connection = null;
    } else
    {
      endWork();
    }
  }
}

public static void closeObject(Object... objs)
{
  if (objs != null)
  {
    for (Object obj : objs)
    {
      try
      {
        if (obj instanceof ResultSet)
        {
          close((ResultSet) obj);
        } else if (obj instanceof Statement)
        {
          close((Statement) obj);
        } else if (obj instanceof DBConnection)
        {
          ((DBConnection) obj).closeConnection();
        }
      } catch (Exception e)
      {
      }
    }
  }
}

public synchronized ResultSet getResultSet4Metadata(String sql) throws Exception
{
  sql = WFRData.modifySQL(sql, this);

  ResultSet dbrs = null;

  if (this.useCachedResultset4Metadata())
  {
    dbrs = getResultSet2(new PreparedSQL(sql));
  } else
  {
    dbrs = getResultSet(new PreparedSQL(sql));
  }

  return dbrs;
}

/**
 * Release the ResultSet for components that doesn't works in Driver Process
 * @param objs
 */
public synchronized void syncClose(ResultSet... objs)
{
  if (objs != null)
  {
    for (ResultSet obj : objs)
    {
      if (obj != null)
      {
        try
        {
          if (!(obj.getStatement() instanceof DelegatingPreparedStatement))
          {
            syncClose(obj.getStatement());
          }

          obj.close();
        } catch (Exception e)
        {
        }
      }
    }
  }
}


/**
* Returns the connection.
* @return Connection
*/
public java.sql.Connection getConnection() throws Exception
{
  checkOpen();
  checkStartTransaction();

  return this.connection;
}

/**
 * Returns DBConnection in function of file
 * @param file
 * @return DBConnection
 * @throws Exception
 */
public static DBConnection createConnection(WFREFile file) throws Exception
{
  return createConnection(file, null, null, null);
}

public void setAccessUser(WFRAccessUser accessUser)
{
  this.accessUser = accessUser;
}

/**
* Creates a connection with the given properties.
* @param properties Properties of the connection.
* @throws java.lang.Exception
*/
public DBConnection(DBConnectionProperties properties) throws Exception
{
  this.properties = new DBConnectionProperties();
  this.sessionID = "";
  this.key = "";
  this.canStartTransaction = false;
  this.transactionStarted = false;
  metadataCacheFolder = Functions.temporaryFolder();

  create(properties);
}

/**
* Returs if a query has data.
* @param dbrs The recordset to check if it has data.
* @return true if the recordset has records and false in across another case.
*/
public boolean hasData(ResultSet dbrs)
{
  try
  {
    this.getMetaData();
    return DBMetadata.hasData(dbrs);
  } catch (Exception e)
  {
    return false;
  }
}

/**
* Set the string to add to perform an insert record in case of record in
* replicas.
* @param insert Information string to add to perform an insert record in case of record in
* replicas.
*/
public void setInsert4MeataData(String insert)
{
  this.properties.insert4MeataData = insert;
}

/**
* Create a connection from a WFREFile
* @param wfre file with the connection parameters
* @param pooled if not null, whether the connection is pooled
* @param dbPoolProperties if not null, properties for the pool
* @param changeSession if not null, whether the session is updated
* @exception Exception Excepción de la base de datos.
*/
public static DBConnection createConnection(WFREFile wfre, Boolean pooled, DBPool.DBPoolProperties dbPoolProperties, Boolean changeSession) throws Exception
{
  WFREFile wfreOriginal=wfre;
  if (wfre.getDBType().equals(a.a(""))) wfre=DBConnection.convert(wfre);

  // Configuracion para el sistema
  DBConnectionProperties properties = new DBConnectionProperties();

  String driver = wfre.getDBType();
  // Determina la url del driver
  Config tp = WFRConfig.database();
  String url = (tp.get(driver, a.a("")));
  String host = wfre.getParameter(tp.get(driver, a.a("")));

  if (driver.equals(MYSQL))
  {
    if (host.indexOf(a.a("")) != -1)
    {
      host = host.substring(0, host.indexOf(a.a("")));
      host = host.replaceAll(a.a(""), a.a(""));

      Pattern p = Pattern.compile(a.a("") + tp.get(driver, a.a("")) + a.a(""), Pattern.CASE_INSENSITIVE);
      Matcher m = p.matcher(url);
      String oldval = null;

      if (m.find())
      {
        oldval = m.group(2);
      }
      if (host == null || host.trim().length() == 0)
      {
        if (oldval != null)
        {
          host = oldval;
        } else
        {
          host = "";
        }
      }

      url = m.replaceAll(host);
    }
  }

  // Buscamos todos los parametros
  Object[] keys = wfre.getKeys();
  for (int i = 0; i < keys.length; i++)
  {
    String param = (String) keys[i];
    String value = wfre.getParameter(param);
    value = value.replaceAll(a.a(""), a.a(""));
    Pattern p = Pattern.compile(a.a("") + param + a.a(""), Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(url);
    String oldval = null;

    if (m.find())
    {
      oldval = m.group(2);
    }
    if (value == null || value.trim().length() == 0)
    {
      if (oldval != null)
      {
        value = oldval;
      } else
      {
        value = "";
      }
    }
    url = m.replaceAll(value);
  }

  if (url.indexOf("") != -1)
  {
    Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(url);
    StringBuffer sb = new StringBuffer();

    while (m.find())
    {
      String tmp = m.group(1);
      m.appendReplacement(sb, tmp);
    }
    m.appendTail(sb);
    url = sb.toString();
  }

  if (url.indexOf("") != -1)
  {
    Pattern p = Pattern.compile(a.a(""));
    Matcher m = p.matcher(url);
    url = m.replaceAll("");
  }

  // Obtiene la conexión
  properties.drivername = driver;
  properties.className = tp.get(driver, a.a(""));
  properties.url = url;

  properties.dataSource = wfre.getParameter(a.a(""));

  properties.user = wfre.getParameter(tp.get(driver, a.a("")));
  properties.password = wfre.getParameter(tp.get(driver, a.a("")));

  properties.autocommit = tp.getBoolean(driver, a.a(""));
  properties.commitClausule = tp.get(driver, a.a("")).trim();
  properties.startTransactionClausule = tp.get(driver, a.a("")).trim();
  properties.rollbackTransactionClausule = tp.get(driver, a.a("")).trim();
  properties.trimstr = tp.getBoolean(driver, a.a(""));
  properties.fetchsize = tp.getInt(driver, a.a(""));
  properties.generator = tp.get(driver, a.a(""));
  properties.append4MeataData = tp.get(driver, a.a(""));
  properties.modify4MeataData = tp.get(driver, a.a(""));
  properties.insert4MeataData = tp.get(driver, a.a(""));
  properties.addCondition4MeataData = tp.get(driver, a.a(""));
  properties.removeOrderBy4MeataData = Functions.stringToBoolean(tp.get(driver, a.a("")));
  properties.useCachedResultset4Metadata = Functions.stringToBoolean(tp.get(driver, a.a("")));
  properties.timeout = tp.getInt(driver, a.a(""));
  properties.exceptForeignKey = tp.getList(driver, a.a(""));
  properties.exceptPrimaryKey = tp.getList(driver, a.a(""));
  properties.autoinc = tp.get(driver, a.a(""));
  properties.initializeCommand = tp.getList(driver, a.a(""));

  // Determina si tiene transacción
  if (tp.get(driver, a.a("")).trim().length() > 0)
  {
    properties.supportTransaction = tp.getBoolean(driver, a.a(""));
    // No soporta transaction, poner el autocommit a true.
    if (!properties.supportTransaction)
    {
      properties.autocommit = true;
    }
  }

  // To see if is pooled from the parameter
  if (pooled != null)
  {
    properties.pooled = pooled;
  }

  if (dbPoolProperties != null)
  {
    properties.poolProperties = dbPoolProperties;
  }

  if (changeSession != null)
  {
    properties.updateSession = changeSession;
  }

  DBConnection connection = new DBConnection(properties);
  connection.setWfreFile(wfre);
  connection.setOriginalWfreFile(wfreOriginal);
  // Modifica las tablas del schema por perfomance
  String schemaCommand = tp.get(driver, a.a(""));
  String param = tp.get(driver, a.a(""));
  if (schemaCommand.trim().length() > 0)
  {
    if (param.trim().length() > 0)
    {
      String val = wfre.getParameter(param);
      if (val != null && val.trim().length() != 0)
      {
        schemaCommand = Functions.replaceParam(schemaCommand, a.a(""), wfre.getParameter(param));
        connection.setSchemaCommand(schemaCommand);
      } else
      {
        logger.debug("", "", a.a("") + param + a.a(""));
      }
    } else
    {
      logger.debug("", "", a.a(""));
    }
  }

  // Server name up to the separator
  String srv = host;

  if (host != null && srv.indexOf("") != -1)
  {
    srv = srv.substring(0, srv.indexOf(""));
  }

  connection.setServer(srv);

  // Initialize
  connection.initialize();
  // Connection
  return connection;
}

/**
 * Sets the command that obtains the last generated identifier.
 * @param autoinc the command
 */
public void setAutoinc(String autoinc)
{
  this.properties.autoinc = autoinc;
}

/**
 * Retorna el identificador único para esta conexión
 * @return
 */
public long getConnectionID()
{
  return this.connectionID;
}

/**
 * Returns string taken as command to change the schema and obtain
 * better performance.
 * @return Command to change the schema of the tables and improve
 * perfomance.
 */
public String getSchemaCommand()
{
  return this.properties.schemaCommand;
}

/**
 * Return a new DBConnection with the same properties. The ones that are not set they will be initialized with the same in this connection
 * @return a new DBConnection
 * @throw Exception if there is a error creating the new connection
 */
public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties dbPoolProperties, Boolean changeSession, String username, String password) throws Exception
{
  DBConnectionProperties newProperties = (DBConnectionProperties) this.properties.clone();

  if (pooled != null)
  {
    newProperties.pooled = pooled;
  }
  if (dbPoolProperties != null)
  {
    newProperties.poolProperties = dbPoolProperties;
  }
  if (changeSession != null)
  {
    newProperties.updateSession = changeSession;
  }
  newProperties.user = username;
  newProperties.password = password;

  return new DBConnection(newProperties);
}

/**
 * Obtiene un ID a partir de un NUMKEY
 * @param key
 * @param databaseTable
 * @param databaseField
 *
 * @return el identificador, o cadena vacía si no se pudo obtener
 */
public String getGenID(String key, String databaseTable, String databaseField)
{
  if (key.equals(a.a("")))
  {
    ResultSet rs = null;

    try
    {
      checkOpen();
      checkStartTransaction();

      rs = getResultSet(a.a("") + databaseTable + a.a("") + databaseField);
      if (rs.next())
      {
        return String.valueOf(rs.getInt(1) + 1);
      }

      return "";
    } catch (Exception e)
    {
      return "";
    } finally
    {
      close(rs);
    }
  } else
  {
    String id = "";
    int idNumber = 1;

    key = key.replaceAll(a.a(""), "");

    try
    {
      checkOpen();
      checkStartTransaction();

      if (this.getGenerator().trim().length() == 0)
      {
        synchronized (DBConnection.genValues)
        {
          if (!DBConnection.genValues.containsKey(key))
          {
            ResultSet rs = null;

            rs = getResultSet(a.a("") + databaseTable + a.a("") + databaseField);

            if (rs.next())
            {
              idNumber = rs.getInt(1) + 1;
            }

            close(rs);
          } else
          {
            idNumber = Integer.parseInt(DBConnection.genValues.get(key)) + 1;
            DBConnection.genValues.remove(key);
          }

          DBConnection.genValues.put(key, String.valueOf(idNumber));
        }
      } else
      {
        String instruction = this.getGenerator();
        instruction = instruction.replaceAll(a.a(""), key);

        ResultSet rs = this.getResultSet(instruction);

        if (rs.next())
        {
          idNumber = rs.getInt(1);
        }

        close(rs);
      }

      id = String.valueOf(idNumber);
    } catch (Exception e)
    {
      id = "";
      logger.error("", "", e);
    }

    return id;
  }
}

private static Map<String, String> genValues = new HashMap<>();

private boolean isConnected()
{
  Statement st = null;
  try
  {
    st = this.getConnection().createStatement();
    st.execute(metadata.checkSQL());
    return true;
  } catch (Throwable e)
  {
    return false;
  } finally
  {
    close(st);
  }
}

public boolean isOpenCursorOnNewPage()
{
  return properties.openCursorOnNewPage;
}

private boolean transactionStarted;

public String getKey()
{
  return this.key;
}

/**
* Makes a rollback or a clausule if have been defined.
* @exception Exception When making the rollback.
*/
public synchronized boolean rollbackTransaction() throws Exception
{
  this.canStartTransaction = false;

  if (properties.rollbackTransactionClausule.length() > 0)
  {
    if (transactionStarted == true)
    {
      java.sql.Statement stm = connection.createStatement();

      try
      {
        logger.info("", "", a.a(""));
        stm.execute(properties.rollbackTransactionClausule);

        // Returns autocommit
        setAutoCommit(autocommit);

        transactionStarted = false;
        return true;
      } catch (Exception e)
      {
        logger.error(e);
      } finally
      {
        close(stm);
      }
    }
  } else if (sp != null)
  {
    logger.info("", "", a.a("") + spname);

    try
    {
      getConnection().rollback(sp);
    } catch (Exception e)
    {
      logger.error(e);
    }

    sp = null;

    // Returns autocommit
    setAutoCommit(autocommit);

    transactionStarted = false;

    return true;
  }

  return false;
}

/**
 * Create the subconnection
 * @param key the key of the subconnection
 * @param file the file with the connection parameters
 * @return
 * @throws Exception
 */
public DBConnection createSubconnection(String key, WFREFile file) throws Exception
{
  if (this.subConnections == null)
  {
    this.subConnections = new HashMap<>();
  }

  if (subConnections.containsKey(key))
  {
    try
    {
      this.subConnections.get(key).closeConnection();
    } catch (Exception ex)
    {
    }
  }

  DBPool.DBPoolProperties poolProperties = (DBPool.DBPoolProperties) this.properties.poolProperties.clone();
  poolProperties.id = this.properties.poolProperties.id + file.getName();

  DBConnection subconnection = DBConnection.createConnection(file, this.properties.pooled, poolProperties, this.properties.updateSession);

  subconnection.setKey(key);
  subconnection.setParent(this);
  subConnections.put(key, subconnection);

  return subconnection;
}

private HashMap<String, DBConnection> subConnections;

/**
* Registra el metadata utilizado en esta conexión
* @param metadata el metadata
*/
public void setMetaData(DBMetadata metadata)
{
  this.metadata = metadata;
}

/**
 * Retorna el generador
 * @return
 */
public String getGenerator()
{
  return properties.generator;
}

/**
 * Set the session information
 * @param sys
 * @param user
 * @param name
 * @param host
 */
public void setSession(String sys, String user, String name, String host, String ip) throws Exception
{
  // A fin de evitar consumos inútiles establesco las variables de sesión si estas  no están establecidas.
  // Para saber que no estan establecidas me voy a guiar por las propiedades guardadas en este obj
  // y por su hascode
  if (this.properties.session_connection != this.connection.hashCode())
  {
    ResultSet rs = null;
    try
    {
      this.executeQuery(a.a("") + user.toUpperCase() + a.a("") + name + a.a("") + host + a.a("") + ip + a.a("") + sys + a.a(""));

      // Obtiene el identificador de sesión de la base de datos
      rs = this.getResultSet(a.a(""));
      if (rs.next())
      {
        this.sessionID = rs.getString(1);
      }

      this.properties.session_connection = this.connection.hashCode();
      this.properties.session_sys = sys;
      this.properties.session_user = user;
      this.properties.session_name = name;
      this.properties.session_host = host;
      this.properties.session_ip = ip;
    } catch (Exception e)
    {
      logger.error(user, sys, e);
    } finally
    {
      close(rs);
    }
  }
}

private Map<Object, Object> poolRequesters;

/**
 * Ends the work of a requester; the pooled connection is released when no requesters remain.
 * @param requester
 */
public synchronized void endWork(Object requester)
{
  if (poolRequesters != null)
  {
    poolRequesters.remove(requester);
    if (poolRequesters.isEmpty())
    {
      endWork();
    }
  } else
  {
    endWork();
  }
}

public WFREFile getOriginalWfreFile()
{
  return originalWfreFile;
}

/**
 * Converts the odbc connections to a standar connection using the database configuration
 * @param wfre
 * @return the converted copy of the WFREFile, or the same WFREFile if an error occurs
 */
public static WFREFile convert(WFREFile wfre)
{
  try
  {
    WFREFile converted = (WFREFile) wfre.clone();
    Map<String, String> parameters = Functions.stringToMap(wfre.getParameter(a.a("")), a.a(""), "");

    if (parameters.containsKey(a.a("")))
    {
      for (String key : WFRConfig.database().getGroupsNames())
      {
        if (WFRConfig.database().get(key, a.a("")).length() > 0 && parameters.get(a.a("")).equals(WFRConfig.database().get(key, a.a(""))))
        {
          converted.setDBType(key);
          converted.setParameter(a.a(""), wfre.getParameter(a.a("")));
          converted.setParameter(a.a(""), wfre.getParameter(a.a("")));
        }
      }
    }

    return converted;
  } catch (Exception e)
  {
    e.printStackTrace();
    return wfre;
  }
}

/**
 * Closes and creates again the connection
 * @return true if the connection could be created again
 */
private boolean reconnect()
{
  // closeConnection drops the subconnections and the parent link: keep them
  DBConnection keptParent = parent;
  HashMap<String, DBConnection> keptSubConnections = subConnections;
  subConnections = null;

  try
  {
    closeConnection();
  } catch (Throwable tt)
  {
    try
    {
      connection = null;
      create(properties);
      return true;
    } catch (Throwable e1)
    {
      return false;
    }
  } finally
  {
    parent = keptParent;
    subConnections = keptSubConnections;
  }

  try
  {
    connection = null;
    create(properties);
    return true;
  } catch (Throwable e)
  {
    return false;
  }
}

/**
 * Return a new DBConnection with the same properties. The ones that are not set they will be initialized with the same in this connection
 * @return a new DBConnection
 * @throw Exception if there is a error creating the new connection
 */
public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties dbPoolProperties, Boolean changeSession) throws Exception
{
  return getNewDBConnection(pooled, dbPoolProperties, changeSession, properties.user, properties.password);
}

private void create(DBConnectionProperties props) throws Exception
{
  synchronized (metadataCache)
  {
    this.lastConnectionID++;
    this.connectionID = this.lastConnectionID;
    this.connectionGUID = new RandomGUID().toString();
  }

  properties = props;

  // Sistema professional
  if (WFRSystem.isProfessionalType())
  {
    if (props.drivername.equals(ORACLE) || props.drivername.equals(MSSQL))
    {
      throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, props.drivername, "");
    }
  }

  if (WFRSystem.isStandardType())
  {
    
    // Verifica el motor de entorno
    if (!(props.drivername.equals(MYSQL) || props.drivername.equals(POSTGRESQL) || props.drivername.equals(MSSQL)))
    {
      throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, props.drivername, "");
    }
  }

  // Driver registrado
  Class.forName(properties.className);

  // Obtiene el timeout para el acceso
  DriverManager.setLoginTimeout(properties.loginTimeout);

  // Si es pooled
  if (props.pooled)
  {
    // init poolRequesters
    poolRequesters = new HashMap<>();
    // Set the open cursort on new page
    props.openCursorOnNewPage = true;
  } else
  {
    if (props.dataSource != null && props.dataSource.length() > 0)
    {
      DataSource ds = getDataSource(props.dataSource);
      if (ds != null)
      {
        connection = ds.getConnection();
      }
    }

    if (connection == null)
    {
      // Obtenemos la conexión y establecemos el autocommit al driver
      connection = DriverManager.getConnection(props.url, props.user, props.password);

      try
      {
        connection.setAutoCommit(props.autocommit);
      } catch (Exception e)
      {
        logger.error(e);
      }
    }
  }

  // Aqui inicia metadata
  if (metadata == null)
  {
    // Lee el metada de un cache y sino lo cachea
    String key = getDriverName() + a.a("") + props.url + a.a("") + props.user;
    metadata = DBConnection.metadataCache.get(key);

    // Si no existe el metadata se inicia en este procedemiento
    if (metadata == null)
    {
      try
      {
        Class cls = Class.forName(a.a("") + getDriverName() + a.a(""));
        metadata = (DBMetadata) cls.newInstance();
      } catch (Exception e)
      {
        metadata = new DBGenericMetadata();
      }

      // Registramos la conexión
      metadata.setConnection(this);
      // Liberamos la conexión
      metadata.releaseConnection();

      // Lo guardamos en el cache
      synchronized (DBConnection.metadataCache)
      {
        DBConnection.metadataCache.put(key, metadata);
      }
    }

  }
  // Inicializa
  this.initialize();
}

/**
 * Opens one resultset
 * @param sql sql code
 * @return a ResultSet
 * @throws Exception
 */
public synchronized ResultSet getResultSet(String sql) throws Exception
{
  checkOpen();
  checkStartTransaction();

  ResultSet dbrs = null;
  ResultSet tmp = getStatement().executeQuery(sql);

  if (properties.trimstr)
  {
    dbrs = new TrimResultSet(tmp);
  } else
  {
    dbrs = tmp;
  }

  return dbrs;
}

/**
 * Registra la conexion padre
 */
public void setParent(DBConnection parent)
{
  this.parent = parent;
}

/**
 * Releases the pooled connection and the ones of the subconnections
 */
private void endWork()
{
  if (this.properties.pooled && this.connection != null)
  {
    // Cerramos las subconexiones
    if (this.subConnections != null)
    {
      for (DBConnection subConnection : subConnections.values())
      {
        subConnection.endWork();
      }
    }

    try
    {
      connection.close();
    } catch (Exception ex)
    {
    }

    connection = null;
  }
}

public void setPooled(boolean pooled)
{
  this.properties.pooled = pooled;
}

/**
 * Return a new DBConnection with the same properties. The ones that are not set they will be initialized with the same in this connection
 * @return a new DBConnection
 * @throw Exception if there is a error creating the new connection
 */
public DBConnection getNewDBConnection() throws Exception
{
  return getNewDBConnection(null, null, null);
}

/**
 * Execute a prepared Statement
 * @param PreparedSQL with the sql and with the values
 * @throw Exception Errors in create the list o resultset
 * @return a ResultSet
 */
public synchronized ResultSet getResultSet(PreparedSQL sql) throws Exception
{
  checkOpen();

  checkStartTransaction();

  PreparedStatement statement = null;

  try
  {
    statement = this.connection.prepareStatement(sql.getSQL(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

    if (properties.fetchsize != -1)
    {
      statement.setFetchSize(properties.fetchsize);
    }

    Functions.setParams(statement, sql.getValues());

    return statement.executeQuery();
  } catch (Exception e)
  {
    close(statement);
    throw e;
  }
}

/**
 * Returns the driver name
 * @return
 */
public String getDriverName()
{
  return this.properties.drivername;
}

/**
 * Returns true if the connection has generator support
 */
public boolean hasGeneratorSupport()
{
  return (getGenerator().length() > 0);
}

/**
 * Check to start work inside this connection
 */
private boolean canStartTransaction;


private DBConnectionProperties properties;

/**
* Session identifier given by the database.
*/
private String sessionID;

/**
* Identificador for this subconection.
*/
private String key;

private DBMetadata metadata;

/**
 * Path of metadataChache
 */
private String metadataCacheFolder;

private WFREFile wfreFile;

/**
 * Returns the wfreFile using the create the connection. May return null.
 * @return
 */
public WFREFile getWfreFile()
{
  return this.wfreFile;
}

/**
* Returns the subconnection.
* @param key The identificator of the subconnection.
* @return The Subconnection.
*/
public DBConnection getSubconnection(String key) throws Exception
{
  if (this.parent != null)
  {
    return this.parent.getSubconnection(key);
  } else
  {
    if (key == null || key.trim().length() == 0 || key.trim().equalsIgnoreCase(MAIN_CONNECTION))
    {
      return this;
    }

    if (this.subConnections != null && this.subConnections.containsKey(key))
    {
      return subConnections.get(key);
    } else
    {
      throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, key);
    }
  }
}

private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, Exception
{
  in.defaultReadObject();
  create((DBConnectionProperties) this.properties.clone());
}

public synchronized ResultSet getResultSetParameterized2(String sql, Object... params) throws Exception
{
  List<Object> values = new ArrayList<>(params.length);
  for (Object value : params)
  {
    values.add(value);
  }

  return this.getResultSet2(sql, values);
}

/**
 * Returns the metadata.
 * @return Metadata.
 */
public DBMetadata getMetaData() throws Exception
{
  if (metadata == null)
  {
    Class cls = Class.forName(a.a("") + getDriverName() + a.a(""));
    metadata = (DBMetadata) cls.newInstance();
    metadata.setConnection(this);
  }

  return metadata;
}

/**
 * Set the max pages in CachedResultSet
 * @param maxPages
 */
public void setMaxPages(int maxPages)
{
  this.properties.maxPages = maxPages;
}

public synchronized CachedResultSet getResultSet2(PreparedSQL sql) throws Exception
{
  checkOpen();

  checkStartTransaction();

  CachedResultSet rs = new CachedResultSet(sql.getSQL(), sql.getValues(), this, properties.fetchsize, properties.timeout, -1);
  rs.setMaxPages(properties.maxPages);
  rs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
  rs.open();

  return rs;
}

/**
 * Release the ResultSet
 * @param objs
 */
public static void close(ResultSet... objs)
{
  if (objs != null)
  {
    for (ResultSet obj : objs)
    {
      if (obj != null)
      {
        try
        {
          if (!(obj.getStatement() instanceof DelegatingPreparedStatement))
          {
            close(obj.getStatement());
          }

          obj.close();

        } catch (Exception e)
        {


        }
      }
    }
  }
}

public void executeQuery(String sql) throws Exception
{
  executeQuery(sql, true);
}

/**
 * Set the generator SQL
 * @param generator
 */
public void setGenerator(String generator)
{
  if (generator != null && generator.trim().length() > 0)
  {
    properties.generator = generator.trim();
  }
}

/**
* Check all connection registers in the system
*/
public Map<String, Boolean> checkAllConnection()
{
  if (this.parent != null)
  {
    return this.parent.checkAllConnection();
  }

  Map<String, Boolean> rta = new LinkedHashMap<>();

  if (!this.isConnected())
  {
    rta.put("", this.reconnect());
  } else
  {
    if (this.subConnections != null)
    {
      for (String key : this.subConnections.keySet())
      {
        if (!this.subConnections.get(key).isConnected())
        {
          rta.put(key, this.subConnections.get(key).reconnect());
        }
      }
    }
  }

  return rta;
}

/**
 * Retorna la lista de exclusion para no verificar llaves primarias
 * @return la lista de exclusion
 */
public List<String> getExceptionPrimaryKey()
{
  return this.properties.exceptPrimaryKey;
}

/**
 * Set the folder for metadata cache Resultset
 * @param metadataCacheFolder
 */
public void setMetadataCacheFolder(String metadataCacheFolder)
{
  this.metadataCacheFolder = metadataCacheFolder;
}

/**
 * Refreshes a resultset by named option so it there are any
 * database changes the new result set will have. In this way
 * also the scrollable resulset are simulated when this
 * method is called just after the siguiente() option.
 * By now only is implemented for CachedResultSet
 * @param rs
 * @return
 * @throws Exception
 */
public synchronized CachedResultSet refreshResultSet(ResultSet rs) throws Exception
{
  checkOpen();

  checkStartTransaction();

  CachedResultSet rs2 = new CachedResultSet(((CachedResultSet) rs).getSQL(), ((CachedResultSet) rs).getParams(), this, properties.fetchsize, properties.timeout, -1);
  rs2.setMaxPages(properties.maxPages);
  rs2.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
  rs2.open();
  close(rs);
  return rs2;
}

/**
 * Constants for the DB Engine.
 */
public static final String POSTGRESQL = "";

public static final String MSSQL = "";

public boolean getAutoCommit()
{
  return this.properties.autocommit;
}

/**
* dbconnection properties.
*/
public static class DBConnectionProperties implements Cloneable, Serializable
{
  /**
   * Sistema al que pertenece la conexion
   */
  public String session_sys;
  /**
   * Usuario
   */
  public String session_user;
/**
 * Drivername.
 */
public String drivername;
/**
 * db className.
 */
public String className = "";
/**
 * Database URL.
 */
public String url;
/**
 * db User.
 */
public String user;
/**
 * db Password
 */
public String password;
/**
 * indicate the auto commit for this database.
 */
public boolean autocommit;
/**
 * Commit execute.
 */
public String commitClausule;
/**
 * Start transaction clausule
 */
public String startTransactionClausule;
/**
 * Rollback transaction clausule
 */
public String rollbackTransactionClausule;
/**
 * Trim the values.
 */
public boolean trimstr;
/**
 * Sirve para obtener un numero consecutivo para cada uno de los registros
 * de una tabla. Si generator no está vacio se tomara como un SQL y se ejecutara para obtener
 * el valor de la llave de la tabla.
 */
public String generator;
/**
 * Cadena para agregar a los inserts en el caso de los registros
 * de las replicas.
 */
public String append4MeataData;
/**
 * Cadena para agregar a las modificaciones en el caso de los registros
 * de las replicas.
 */
public String modify4MeataData;
/**
 * Cadena para agregar a las inserciones (sin sobreponer) en el caso de los registros
 * de las replicas.
 */
public String insert4MeataData;
/**
 * Cadena que va en la condición where en el caso que se sobremontan
 * registros en insert y update.
 */
public String addCondition4MeataData;
/**
 * Determina si al hacer la verificación de los datos se debe quitar cualquier order by de la consulta.
 */
public boolean removeOrderBy4MeataData;
/**
 * Indicador para utilizar un resultset de tipo concurreny en los handlers cuando se usa metadata.
 */
public boolean useCachedResultset4Metadata;
/**
 * Cadena que indica como tomar el ultimo id de la tabla.
 */
public String autoinc;
/**
 * Command to change the schema of the tables.
 */
public String schemaCommand;
/**
* Inicialization commands list
*/
public List<String> initializeCommand;
/**
 * JNDI name of the data source, empty if none.
 */
public String dataSource;
/**
 * Número de registros que se extraen por lectura.
 */
public int fetchsize;
/**
 * Time out cuando se ejecutan querys.
 */
public int timeout;
/**
 * Tiempo de espera para el inicio de sesión en la base de datos.
 */
public int loginTimeout;
/**
 * Indicate if the connection support transactions
 */
public boolean supportTransaction;
/**
 * Developed the data in result set in a opened cursor
 */
public boolean openCursorOnNewPage;
/**
 * Set the exceptions to first contraint a the foreign key
 */
public List<String> exceptForeignKey;
/**
 * Set the exceptions to first contraint a the primary key
 */
public List<String> exceptPrimaryKey;
/**
 *  To know if this connection is pooled or no
 */
public boolean pooled;
/**
 * Properties for the pool
 */
public DBPool.DBPoolProperties poolProperties;
/**
 * Indicates if the session information is set when the connection is obtained
 */
public boolean updateSession;
/*
* Sesion hascode
*/
public int session_connection;
/**
* Nombre de la sesión
*/
public String session_name;
/**
* Host de la sesión
*/
public String session_host;
/**
* IP
*/
public String session_ip;
/**
 * Max number of pages in CachedResultSet
 */
public int maxPages;
private static final long serialVersionUID = -191559481547978787L;

public DBConnectionProperties()
{
  user = "";
  password = "";
  url = "";
  drivername = "";
  dataSource = "";

  // Options
  fetchsize = 100;
  timeout = 0;
  loginTimeout = 20;
  autocommit = false;
  generator = "";
  commitClausule = "";
  startTransactionClausule = "";
  rollbackTransactionClausule = "";

  append4MeataData = "";
  modify4MeataData = "";
  insert4MeataData = "";
  addCondition4MeataData = "";

  removeOrderBy4MeataData = false;
  useCachedResultset4Metadata = false;

  schemaCommand = "";
  initializeCommand = new ArrayList<String>();
  autoinc = "";
  supportTransaction = true;

  this.exceptForeignKey = Collections.<String>emptyList();
  this.exceptPrimaryKey = Collections.<String>emptyList();
  pooled = false;

  this.poolProperties = new DBPool.DBPoolProperties();

  this.maxPages = 0;
  this.openCursorOnNewPage = false;

  this.updateSession = false;
  this.session_sys = "";
  this.session_user = "";
  this.session_name = "";
  this.session_host = "";
  this.session_ip = "";

  this.session_connection = -1;
}

@Override
protected Object clone() throws CloneNotSupportedException
{
  DBConnectionProperties clone = (DBConnectionProperties) super.clone();
  clone.session_connection = -1;
  clone.poolProperties = this.poolProperties;
  return clone;
}
}

public Statement getStatement() throws Exception
{
  checkOpen();
  checkStartTransaction();

  Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

  if (properties.fetchsize != -1)
  {
    statement.setFetchSize(properties.fetchsize);
  }

  return statement;
}

public void setTimeOut(int timeout)
{
  properties.timeout = timeout;
}

/**
 * Obtains a connection from the pool when the connection is pooled and not open.
 */
private void beginWork() throws Exception
{
  if (properties.pooled && connection == null)
  {
    connection = DBPool.getConnection(properties, properties.poolProperties);
    connection.setAutoCommit(properties.autocommit);

    if (properties.updateSession)
    {
      setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host, properties.session_ip);
    }
  }
}
}
