package wfr.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;

/**
 * <p>Description:
 * This object can be used to process data page-by-page. It is usual that
 * in applications there is a big data which can be larger than the memory, so
 * to process such count of data we can use paged processing.</p>
 * <p>Usage example:
 * <pre>
 * //create and open object
 * PagedResultSet object = new PagedResultSet(sql, params, connection, PAGE_SIZE, 0, -1);
 * object.open();
 * do {
 *      //read data from object and manipulate it
 *      while( object.next() ) {
 *
 *      }
 * } while( object.nextPage() );
 * </pre>
 * <p>
 * This object can be serialized; after deserialization the ResultSet is reopened
 * at the current page. If "openCursorOnNewPage" is set to true, the ResultSet is
 * closed at the end of each page and reopened when moving to the next page.
 * </p>
 * <b>For users</b>: use open, next, close, nextPage methods
 */
public class PagedResultSet implements ResultSet, Serializable {
    /**
     * Field timeout
     */
    private int timeout;
    /**
     * Field inserted
     */
    private Map<String, Object> inserted;
    /**
     * Field maxPages
     */
    public int maxPages = 0;

    /**
     * Field SQL
     */
    private String SQL;
    /**
     * Field con
     */
    private DBConnection con;
    /**
     * Field rs
     */
    private transient ResultSet rs;

    /**
     * Field offset
     */
    private int offset;
    /**
     * Field openCursorOnNewPage
     */
    public boolean openCursorOnNewPage = false;
    /**
     * Field logger
     */
    private static Logger logger =
            Logger.getLogger(PagedResultSet.class);

    /**
     * Field params
     */
    private List<?> params;
    /**
     * Field inc
     */
    private int inc;

    /**
     * Field end
     */
    private boolean end;

    /**
     * Field maxrows
     */
    private int maxrows;
    /**
     * Field size
     */
    private int size;

    /**
     * Field st
     */
    private transient PreparedStatement st;
    private static final long serialVersionUID = 1L;

    /**
     * Method updateShort
     * @param columnLabel String
     * @param x short
     * @throws SQLException
     */
    public void updateShort(String columnLabel, short x) throws SQLException {
        rs.updateShort(columnLabel, x);
    }

    /**
     * Method updateRef
     * @param columnIndex int
     * @param x Ref
     * @throws SQLException
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        rs.updateRef(columnIndex, x);
    }

    /**
     * Method moveToCurrentRow
     * @throws SQLException
     */
    public void moveToCurrentRow() throws SQLException {
        rs.moveToCurrentRow();
    }

    /**
     * Method updateBoolean
     * @param columnIndex int
     * @param x boolean
     * @throws SQLException
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        rs.updateBoolean(columnIndex, x);
    }

    /**
     * Method updateInt
     * @param columnIndex int
     * @param x int
     * @throws SQLException
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
        rs.updateInt(columnIndex, x);
    }

    /**
     * Method rowInserted
     * @return boolean
     * @throws SQLException
     */
    public boolean rowInserted() throws SQLException {
        return rs.rowInserted();
    }

    /**
     * Method getBinaryStream
     * @param columnLabel String
     * @return InputStream
     * @throws SQLException
     */
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return rs.getBinaryStream(columnLabel);
    }

    /**
     * Method getObject
     * @param columnLabel String
     * @return Object
     * @throws SQLException
     */
    public Object getObject(String columnLabel) throws SQLException {
        return rs.getObject(columnLabel);
    }

    /**
     * Method getString
     * @param columnLabel String
     * @return String
     * @throws SQLException
     */
    public String getString(String columnLabel) throws SQLException {
        return rs.getString(columnLabel);
    }

    /**
     * Method getObject
     * @param columnIndex int
     * @param map Map<String,Class<?>>
     * @return Object
     * @throws SQLException
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map)
            throws SQLException {
        return rs.getObject(columnIndex, map);
    }

    /**
     * Method getTime
     * @param columnIndex int
     * @param cal Calendar
     * @return Time
     * @throws SQLException
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return rs.getTime(columnIndex, cal);
    }

    /**
     * Method getURL
     * @param columnIndex int
     * @return URL
     * @throws SQLException
     */
    public URL getURL(int columnIndex) throws SQLException {
        return rs.getURL(columnIndex);
    }

    private void readObject(ObjectInputStream stream) throws IOException,
                                                             ClassNotFoundException,
                                                             Exception {
        stream.defaultReadObject();
        openResultSet(offset);
    }

    /**
     * Method updateByte
     * @param columnIndex int
     * @param x byte
     * @throws SQLException
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
        rs.updateByte(columnIndex, x);
    }

    /**
     * Method updateString
     * @param columnIndex int
     * @param x String
     * @throws SQLException
     */
    public void updateString(int columnIndex, String x) throws SQLException {
        rs.updateString(columnIndex, x);
    }

    /**
     * Method setMaxPages
     * @param pages int - maximal pages that can be viewed
     */
    public void setMaxPages(int pages) {
        this.maxPages = pages;
    }

    /**
     * Method isLast
     * @return boolean
     * @throws SQLException
     */
    public boolean isLast() throws SQLException {
        return rs.isLast();
    }

    /**
     * Method getObject
     * @param columnIndex int
     * @return Object
     * @throws SQLException
     */
    public Object getObject(int columnIndex) throws SQLException {
        return rs.getObject(columnIndex);
    }

    /**
     * Method updateString
     * @param columnLabel String
     * @param x String
     * @throws SQLException
     */
    public void updateString(String columnLabel, String x) throws SQLException {
        rs.updateString(columnLabel, x);
    }

    /**
     * Method setFetchSize
     * @param rows int
     * @throws SQLException
     */
    public void setFetchSize(int rows) throws SQLException {
        rs.setFetchSize(rows);
    }

    /**
     * Method getByte
     * @param columnLabel String
     * @return byte
     * @throws SQLException
     */
    public byte getByte(String columnLabel) throws SQLException {
        return rs.getByte(columnLabel);
    }

    /**
     * Method updateCharacterStream
     * @param columnIndex int
     * @param x Reader
     * @param length int
     * @throws SQLException
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length)
            throws SQLException {
        rs.updateCharacterStream(columnIndex, x, length);
    }

    /**
     * Method getClob
     * @param columnLabel String
     * @return Clob
     * @throws SQLException
     */
    public Clob getClob(String columnLabel) throws SQLException {
        return rs.getClob(columnLabel);
    }

    /**
     * Method beforeFirst
     * @throws SQLException
     */
    public void beforeFirst() throws SQLException {
        rs.beforeFirst();
    }

    /**
     * Constructor PagedResultSet creates object without opening database connection
     * @param sql String
     * @param params List<?>
     * @param con DBConnection
     * @param size int
     * @param timeout int
     * @param maxrows int
     * @exception Exception
     */
    public PagedResultSet(String sql, List<?> params, DBConnection con, int size,
                          int timeout, int maxrows) throws Exception {
        end = false;
        offset = 0;
        this.size = size;
        this.con = con;
        SQL = sql;
        this.params = params;
        this.timeout = timeout;
        this.maxrows = maxrows;

    }

    /**
     * Method updateClob
     * @param columnIndex int
     * @param x Clob
     * @throws SQLException
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        rs.updateClob(columnIndex, x);
    }

    /**
     * Method getUnicodeStream
     * @param columnLabel String
     * @return InputStream
     * @throws SQLException
     */
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return rs.getUnicodeStream(columnLabel);
    }

    /**
     * Method getFloat
     * @param columnLabel String
     * @return float
     * @throws SQLException
     */
    public float getFloat(String columnLabel) throws SQLException {
        return rs.getFloat(columnLabel);
    }

    /**
     * Method updateDate
     * @param columnIndex int
     * @param x Date
     * @throws SQLException
     */
    public void updateDate(int columnIndex, Date x) throws SQLException {
        rs.updateDate(columnIndex, x);
    }

    /**
     * Method getCharacterStream
     * @param columnLabel String
     * @return Reader
     * @throws SQLException
     */
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return rs.getCharacterStream(columnLabel);
    }

    /**
     * Method updateTime
     * @param columnLabel String
     * @param x Time
     * @throws SQLException
     */
    public void updateTime(String columnLabel, Time x) throws SQLException {
        rs.updateTime(columnLabel, x);
    }

    /**
     * Method getString
     * @param columnIndex int
     * @return String
     * @throws SQLException
     */
    public String getString(int columnIndex) throws SQLException {
        return rs.getString(columnIndex);
    }

    /**
     * Method updateBigDecimal
     * @param columnIndex int
     * @param x BigDecimal
     * @throws SQLException
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x)
            throws SQLException {
        rs.updateBigDecimal(columnIndex, x);
    }

    /**
     * Method getBytes
     * @param columnIndex int
     * @return byte[]
     * @throws SQLException
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        return rs.getBytes(columnIndex);
    }

    /**
     * Method getBinaryStream
     * @param columnIndex int
     * @return InputStream
     * @throws SQLException
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return rs.getBinaryStream(columnIndex);
    }

    /**
     * Method updateBoolean
     * @param columnLabel String
     * @param x boolean
     * @throws SQLException
     */
    public void updateBoolean(String columnLabel, boolean x)
            throws SQLException {
        rs.updateBoolean(columnLabel, x);
    }

    /**
     * Method updateLong
     * @param columnIndex int
     * @param x long
     * @throws SQLException
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
        rs.updateLong(columnIndex, x);
    }

    /**
     * Method updateBinaryStream
     * @param columnLabel String
     * @param x InputStream
     * @param length int
     * @throws SQLException
     */
    public void updateBinaryStream(String columnLabel, InputStream x,
                                   int length) throws SQLException {
        rs.updateBinaryStream(columnLabel, x, length);
    }

    /**
     * Method absolute
     * @param row int
     * @return boolean
     * @throws SQLException
     */
    public boolean absolute(int row) throws SQLException {
        return rs.absolute(row);
    }

    /**
     * Method updateShort
     * @param columnIndex int
     * @param x short
     * @throws SQLException
     */
    public void updateShort(int columnIndex, short x) throws SQLException {
        rs.updateShort(columnIndex, x);
    }

    /**
     * Method getShort
     * @param columnIndex int
     * @return short
     * @throws SQLException
     */
    public short getShort(int columnIndex) throws SQLException {
        return rs.getShort(columnIndex);
    }

    /**
     * Method updateAsciiStream
     * @param columnIndex int
     * @param x InputStream
     * @param length int
     * @throws SQLException
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        rs.updateAsciiStream(columnIndex, x, length);
    }

    /**
     * Method getBoolean
     * @param columnIndex int
     * @return boolean
     * @throws SQLException
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        return rs.getBoolean(columnIndex);
    }

    /**
     * Method updateBlob
     * @param columnIndex int
     * @param x Blob
     * @throws SQLException
     */
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        rs.updateBlob(columnIndex, x);
    }

    /**
     * Method next
     * @return boolean
     * @throws SQLException
     */
    public boolean next() throws SQLException {
        if (rs == null) {
            return false;
        }
        boolean hasNext = false;
        if (size != -1 && inc >= size) {
            hasNext = false;
        } else {
            hasNext = rs.next();
            hasNext = hasNext && canShow();
            if (hasNext) {
                inc++;
            } else {
                end = true;
            }
        }

        if (hasNext == false && openCursorOnNewPage) {
            DBConnection.close(st);
            DBConnection.close(rs);
            this.rs = null;
            this.st = null;
        }
        return hasNext;
    }

    /**
     * Method updateCharacterStream
     * @param columnLabel String
     * @param reader Reader
     * @param length int
     * @throws SQLException
     */
    public void updateCharacterStream(String columnLabel, Reader reader,
                                      int length) throws SQLException {
        rs.updateCharacterStream(columnLabel, reader, length);
    }

    /**
     * Method setFetchDirection
     * @param direction int
     * @throws SQLException
     */
    public void setFetchDirection(int direction) throws SQLException {
        rs.setFetchDirection(direction);
    }

    /**
     * Method updateTimestamp
     * @param columnIndex int
     * @param x Timestamp
     * @throws SQLException
     */
    public void updateTimestamp(int columnIndex, Timestamp x)
            throws SQLException {
        rs.updateTimestamp(columnIndex, x);
    }

    /**
     * Method updateTimestamp
     * @param columnLabel String
     * @param x Timestamp
     * @throws SQLException
     */
    public void updateTimestamp(String columnLabel, Timestamp x)
            throws SQLException {
        rs.updateTimestamp(columnLabel, x);
    }

    /**
     * Method getFloat
     * @param columnIndex int
     * @return float
     * @throws SQLException
     */
    public float getFloat(int columnIndex) throws SQLException {
        return rs.getFloat(columnIndex);
    }

    /**
     * Method getAsciiStream
     * @param columnLabel String
     * @return InputStream
     * @throws SQLException
     */
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return rs.getAsciiStream(columnLabel);
    }

    /**
     * Method first
     * @return boolean
     * @throws SQLException
     */
    public boolean first() throws SQLException {
        return rs.first();
    }

    /**
     * Method updateObject
     * @param columnLabel String
     * @param x Object
     * @throws SQLException
     */
    public void updateObject(String columnLabel, Object x) throws SQLException {
        rs.updateObject(columnLabel, x);
    }

    /**
     * Method moveToInsertRow
     * @throws SQLException
     */
    public void moveToInsertRow() throws SQLException {
        rs.moveToInsertRow();
    }

    /**
     * Method getAsciiStream
     * @param columnIndex int
     * @return InputStream
     * @throws SQLException
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return rs.getAsciiStream(columnIndex);
    }

    /**
     * Method updateObject
     * @param columnLabel String
     * @param x Object
     * @param scaleOrLength int
     * @throws SQLException
     */
    public void updateObject(String columnLabel, Object x, int scaleOrLength)
            throws SQLException {
        rs.updateObject(columnLabel, x, scaleOrLength);
    }

    /**
     * Method wasNull
     * @return boolean
     * @throws SQLException
     */
    public boolean wasNull() throws SQLException {
        return rs.wasNull();
    }

    /**
     * Method rowDeleted
     * @return boolean
     * @throws SQLException
     */
    public boolean rowDeleted() throws SQLException {
        return rs.rowDeleted();
    }

    /**
     * Method getBigDecimal
     * @param columnLabel String
     * @return BigDecimal
     * @throws SQLException
     */
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return rs.getBigDecimal(columnLabel);
    }

    /**
     * Method isOpenCursorOnNewPage
     * @return boolean
     */
    public boolean isOpenCursorOnNewPage() {
        return openCursorOnNewPage;
    }

    /**
     * Method getURL
     * @param columnLabel String
     * @return URL
     * @throws SQLException
     */
    public URL getURL(String columnLabel) throws SQLException {
        return rs.getURL(columnLabel);
    }

    /**
     * Method getDate
     * @param columnIndex int
     * @return Date
     * @throws SQLException
     */
    public Date getDate(int columnIndex) throws SQLException {
        return rs.getDate(columnIndex);
    }

    /**
     * Method getTimestamp
     * @param columnLabel String
     * @param cal Calendar
     * @return Timestamp
     * @throws SQLException
     */
    public Timestamp getTimestamp(String columnLabel, Calendar cal)
            throws SQLException {
        return rs.getTimestamp(columnLabel, cal);
    }

    /**
     * Method getTime
     * @param columnLabel String
     * @param cal Calendar
     * @return Time
     * @throws SQLException
     */
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return rs.getTime(columnLabel, cal);
    }

    /**
     * Method updateAsciiStream
     * @param columnLabel String
     * @param x InputStream
     * @param length int
     * @throws SQLException
     */
    public void updateAsciiStream(String columnLabel, InputStream x,
                                  int length) throws SQLException {
        rs.updateAsciiStream(columnLabel, x, length);
    }

    /**
     * Method getBytes
     * @param columnLabel String
     * @return byte[]
     * @throws SQLException
     */
    public byte[] getBytes(String columnLabel) throws SQLException {
        return rs.getBytes(columnLabel);
    }

    /**
     * Method last
     * @return boolean
     * @throws SQLException
     */
    public boolean last() throws SQLException {
        return rs.last();
    }

    /**
     * Method updateDate
     * @param columnLabel String
     * @param x Date
     * @throws SQLException
     */
    public void updateDate(String columnLabel, Date x) throws SQLException {
        rs.updateDate(columnLabel, x);
    }

    /**
     * Method afterLast
     * @throws SQLException
     */
    public void afterLast() throws SQLException {
        rs.afterLast();
    }

    /**
     * Method getType
     * @return int
     * @throws SQLException
     */
    public int getType() throws SQLException {
        return rs.getType();
    }

    /**
     * Method updateFloat
     * @param columnLabel String
     * @param x float
     * @throws SQLException
     */
    public void updateFloat(String columnLabel, float x) throws SQLException {
        rs.updateFloat(columnLabel, x);
    }

    /**
     * Method getFetchDirection
     * @return int
     * @throws SQLException
     */
    public int getFetchDirection() throws SQLException {
        return rs.getFetchDirection();
    }

    /**
     * Method updateLong
     * @param columnLabel String
     * @param x long
     * @throws SQLException
     */
    public void updateLong(String columnLabel, long x) throws SQLException {
        rs.updateLong(columnLabel, x);
    }

    /**
     * Method updateTime
     * @param columnIndex int
     * @param x Time
     * @throws SQLException
     */
    public void updateTime(int columnIndex, Time x) throws SQLException {
        rs.updateTime(columnIndex, x);
    }

    /**
     * Method isFirst
     * @return boolean
     * @throws SQLException
     */
    public boolean isFirst() throws SQLException {
        return rs.isFirst();
    }

    /**
     * Method getTime
     * @param columnLabel String
     * @return Time
     * @throws SQLException
     */
    public Time getTime(String columnLabel) throws SQLException {
        return rs.getTime(columnLabel);
    }

    /**
     * Method updateNull
     * @param columnLabel String
     * @throws SQLException
     */
    public void updateNull(String columnLabel) throws SQLException {
        rs.updateNull(columnLabel);
    }

    /**
     * Method getRow
     * @return int
     * @throws SQLException
     */
    public int getRow() throws SQLException {
        return rs.getRow();
    }

    /**
     * Method ignoreInserted sets the column values of a row at which reading stops;
     * it is only set once
     * @param inserted Map<String,Object> - column names and their values
     */
    public void ignoreInserted(Map<String, Object> inserted) {
        if (this.inserted == null) {
            this.inserted = inserted;
        }
    }

    /**
     * Method getWarnings
     * @return SQLWarning
     * @throws SQLException
     */
    public SQLWarning getWarnings() throws SQLException {
        return rs.getWarnings();
    }

    /**
     * Method getBoolean
     * @param columnLabel String
     * @return boolean
     * @throws SQLException
     */
    public boolean getBoolean(String columnLabel) throws SQLException {
        return rs.getBoolean(columnLabel);
    }

    /**
     * Method getByte
     * @param columnIndex int
     * @return byte
     * @throws SQLException
     */
    public byte getByte(int columnIndex) throws SQLException {
        return rs.getByte(columnIndex);
    }

    /**
     * Method updateNull
     * @param columnIndex int
     * @throws SQLException
     */
    public void updateNull(int columnIndex) throws SQLException {
        rs.updateNull(columnIndex);
    }

    /**
     * Method refreshRow
     * @throws SQLException
     */
    public void refreshRow() throws SQLException {

        rs.refreshRow();
    }

    /**
     * Method getTimestamp
     * @param columnIndex int
     * @param cal Calendar
     * @return Timestamp
     * @throws SQLException
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws SQLException {
        return rs.getTimestamp(columnIndex, cal);
    }

    /**
     * Method getDate
     * @param columnLabel String
     * @param cal Calendar
     * @return Date
     * @throws SQLException
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return rs.getDate(columnLabel, cal);
    }

    /**
     * Method getCursorName
     * @return String
     * @throws SQLException
     */
    public String getCursorName() throws SQLException {
        return rs.getCursorName();
    }

    /**
     * Method isBeforeFirst
     * @return boolean
     * @throws SQLException
     */
    public boolean isBeforeFirst() throws SQLException {
        return rs.isBeforeFirst();
    }

    /**
     * Method getConcurrency
     * @return int
     * @throws SQLException
     */
    public int getConcurrency() throws SQLException {
        return rs.getConcurrency();
    }

    /**
     * Method getArray
     * @param columnLabel String
     * @return Array
     * @throws SQLException
     */
    public Array getArray(String columnLabel) throws SQLException {
        return rs.getArray(columnLabel);
    }

    /**
     * Method relative
     * @param rows int
     * @return boolean
     * @throws SQLException
     */
    public boolean relative(int rows) throws SQLException {
        return rs.relative(rows);
    }

    /**
     * Method updateClob
     * @param columnLabel String
     * @param x Clob
     * @throws SQLException
     */
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        rs.updateClob(columnLabel, x);
    }

    /**
     * Method getStatement
     * @return Statement
     * @throws SQLException
     */
    public Statement getStatement() throws SQLException {
        return rs.getStatement();
    }

    /**
     * Method getClob
     * @param columnIndex int
     * @return Clob
     * @throws SQLException
     */
    public Clob getClob(int columnIndex) throws SQLException {
        return rs.getClob(columnIndex);
    }

    /**
     * Method getDate
     * @param columnIndex int
     * @param cal Calendar
     * @return Date
     * @throws SQLException
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return rs.getDate(columnIndex, cal);
    }

    /**
     * Method getTimestamp
     * @param columnIndex int
     * @return Timestamp
     * @throws SQLException
     */
    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        return rs.getTimestamp(columnIndex);
    }

    /**
     * Method updateArray
     * @param columnLabel String
     * @param x Array
     * @throws SQLException
     */
    public void updateArray(String columnLabel, Array x) throws SQLException {
        rs.updateArray(columnLabel, x);
    }

    /**
     * Method updateDouble
     * @param columnIndex int
     * @param x double
     * @throws SQLException
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
        rs.updateDouble(columnIndex, x);
    }

    /**
     * Method close
     * @throws SQLException
     */
    public void close() throws SQLException {
        end = true;
        DBConnection.close(st);
        DBConnection.close(rs);
        this.st = null;
        this.rs = null;
    }

    /**
     * Method getRef
     * @param columnIndex int
     * @return Ref
     * @throws SQLException
     */
    public Ref getRef(int columnIndex) throws SQLException {
        return rs.getRef(columnIndex);
    }

    /**
     * Method getLong
     * @param columnIndex int
     * @return long
     * @throws SQLException
     */
    public long getLong(int columnIndex) throws SQLException {
        return rs.getLong(columnIndex);
    }

    /**
     * Method clearWarnings
     * @throws SQLException
     */
    public void clearWarnings() throws SQLException {
        rs.clearWarnings();
    }

    /**
     * Method canShow returns true when no ignored values are set or the current
     * row differs from them in at least one column
     * @return boolean
     * @throws SQLException
     */
    private boolean canShow() throws SQLException {
        if (inserted != null) {
            boolean found = false;
            Object[] keys = inserted.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                if (!Functions.objectEquals(rs.getString( (String) keys[i]),
                                           inserted.get(keys[i]))) {
                    found = true;
                    break;

                }
            }
            return found;
        } else {

            return true;
        }
    }

    /**
     * Method getBlob
     * @param columnLabel String
     * @return Blob
     * @throws SQLException
     */
    public Blob getBlob(String columnLabel) throws SQLException {
        return rs.getBlob(columnLabel);
    }

    /**
     * Method updateByte
     * @param columnLabel String
     * @param x byte
     * @throws SQLException
     */
    public void updateByte(String columnLabel, byte x) throws SQLException {
        rs.updateByte(columnLabel, x);
    }

    /**
     * Method getBigDecimal
     * @param columnLabel String
     * @param scale int
     * @return BigDecimal
     * @throws SQLException
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws
            SQLException {
        return rs.getBigDecimal(columnLabel, scale);
    }

    /**
     * Method getDouble
     * @param columnIndex int
     * @return double
     * @throws SQLException
     */
    public double getDouble(int columnIndex) throws SQLException {
        return rs.getDouble(columnIndex);
    }

    /**
     * Method getBigDecimal
     * @param columnIndex int
     * @return BigDecimal
     * @throws SQLException
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return rs.getBigDecimal(columnIndex);
    }

    /**
     * Method getInt
     * @param columnLabel String
     * @return int
     * @throws SQLException
     */
    public int getInt(String columnLabel) throws SQLException {
        return rs.getInt(columnLabel);
    }

    /**
     * Method updateBigDecimal
     * @param columnLabel String
     * @param x BigDecimal
     * @throws SQLException
     */
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws
            SQLException {
        rs.updateBigDecimal(columnLabel, x);
    }

    /**
     * Method getBlob
     * @param columnIndex int
     * @return Blob
     * @throws SQLException
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        return rs.getBlob(columnIndex);
    }

    /**
     * Method openResultSet opens resultset from concrete given page
     * @param page int
     * @throws SQLException
     */
    private void openResultSet(int page) throws SQLException {
        try {
            if (params == null) {
                params = Collections.EMPTY_LIST;
            }
            st = this.con.getConnection().prepareStatement(SQL,
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            if (size != -1) {
                st.setFetchSize(size);
            }
            if (maxrows != -1) {
                st.setMaxRows(maxrows);
            }
            Functions.setParams(st, params);
            Timer timer = null;
            if (timeout > 0) {
                timer = new Timer();
                PagedResultSetTask task = new PagedResultSetTask();
                timer.schedule(task, timeout);
            }
            rs = st.executeQuery();
            if (timeout > 0) {
                timer.cancel();
            }
            if (size != -1) {
                // skip the rows of the preceding pages
                for (int i = 0; i < page * size && rs.next(); i++)
                    ;
            }
            inc = 0;
        } catch (Exception ex) {

            if (st != null) {
                st.close();
            }
            st = null;
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            } else {
                throw new SQLException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Method updateBytes
     * @param columnIndex int
     * @param x byte[]
     * @throws SQLException
     */
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        rs.updateBytes(columnIndex, x);
    }

    /**
     * Method updateObject
     * @param columnIndex int
     * @param x Object
     * @param scaleOrLength int
     * @throws SQLException
     */
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws
            SQLException {
        rs.updateObject(columnIndex, x, scaleOrLength);
    }

    /**
     * Method updateDouble
     * @param columnLabel String
     * @param x double
     * @throws SQLException
     */
    public void updateDouble(String columnLabel, double x) throws SQLException {
        rs.updateDouble(columnLabel, x);
    }

    /**
     * Method getArray
     * @param columnIndex int
     * @return Array
     * @throws SQLException
     */
    public Array getArray(int columnIndex) throws SQLException {
        return rs.getArray(columnIndex);
    }

    /**
     * Method getDouble
     * @param columnLabel String
     * @return double
     * @throws SQLException
     */
    public double getDouble(String columnLabel) throws SQLException {
        return rs.getDouble(columnLabel);
    }

    /**
     * Method updateArray
     * @param columnIndex int
     * @param x Array
     * @throws SQLException
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        rs.updateArray(columnIndex, x);
    }

    /**
     * Method getBigDecimal
     * @param columnIndex int
     * @param scale int
     * @return BigDecimal
     * @throws SQLException
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws
            SQLException {
        return rs.getBigDecimal(columnIndex, scale);
    }

    /**
     * Method open executes the query and positions at the first page
     * @throws SQLException
     */
    public void open() throws SQLException {
        openResultSet(0);
    }

    /**
     * Method setOpenCursorOnNewPage sets flag that indicates if
     * PagedResultSet should open or close Resultset after moving to the next page
     * @param openCursorOnNewPage boolean
     */
    public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
        this.openCursorOnNewPage = openCursorOnNewPage;
    }

    /**
     * Method rowUpdated
     * @return boolean
     * @throws SQLException
     */
    public boolean rowUpdated() throws SQLException {
        return rs.rowUpdated();
    }

    /**
     * Method isAfterLast
     * @return boolean
     * @throws SQLException
     */
    public boolean isAfterLast() throws SQLException {
        return rs.isAfterLast();
    }

    /**
     * Method getCharacterStream
     * @param columnIndex int
     * @return Reader
     * @throws SQLException
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return rs.getCharacterStream(columnIndex);
    }

    /**
     * Method findColumn
     * @param columnLabel String
     * @return int
     * @throws SQLException
     */
    public int findColumn(String columnLabel) throws SQLException {
        return rs.findColumn(columnLabel);
    }

    /**
     * Method getRef
     * @param columnLabel String
     * @return Ref
     * @throws SQLException
     */
    public Ref getRef(String columnLabel) throws SQLException {
        return rs.getRef(columnLabel);
    }

    /**
     * Method getInt
     * @param columnIndex int
     * @return int
     * @throws SQLException
     */
    public int getInt(int columnIndex) throws SQLException {
        return rs.getInt(columnIndex);
    }

    /**
     * Method insertRow
     * @throws SQLException
     */
    public void insertRow() throws SQLException {
        rs.insertRow();
    }

    /**
     * Method updateObject
     * @param columnIndex int
     * @param x Object
     * @throws SQLException
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        rs.updateObject(columnIndex, x);
    }

    /**
     * Method getTime
     * @param columnIndex int
     * @return Time
     * @throws SQLException
     */
    public Time getTime(int columnIndex) throws SQLException {
        return rs.getTime(columnIndex);
    }

    /**
     * Method getUnicodeStream
     * @param columnIndex int
     * @return InputStream
     * @throws SQLException
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return rs.getUnicodeStream(columnIndex);
    }

    /**
     * Method updateRow
     * @throws SQLException
     */
    public void updateRow() throws SQLException {
        rs.updateRow();
    }

    /**
     * Method updateBytes
     * @param columnLabel String
     * @param x byte[]
     * @throws SQLException
     */
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        rs.updateBytes(columnLabel, x);
    }

    /**
     * Method getLong
     * @param columnLabel String
     * @return long
     * @throws SQLException
     */
    public long getLong(String columnLabel) throws SQLException {
        return rs.getLong(columnLabel);
    }

    /**
     * Method getDate
     * @param columnLabel String
     * @return Date
     * @throws SQLException
     */
    public Date getDate(String columnLabel) throws SQLException {
        return rs.getDate(columnLabel);
    }

    /**
     * Method deleteRow
     * @throws SQLException
     */
    public void deleteRow() throws SQLException {
        rs.deleteRow();
    }

    /**
     * Method updateBinaryStream
     * @param columnIndex int
     * @param x InputStream
     * @param length int
     * @throws SQLException
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws
            SQLException {
        rs.updateBinaryStream(columnIndex, x, length);
    }

    /**
     * Method getFetchSize
     * @return int
     * @throws SQLException
     */
    public int getFetchSize() throws SQLException {
        return rs.getFetchSize();
    }

    /**
     * Method getMetaData
     * @return ResultSetMetaData
     * @throws SQLException
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return rs.getMetaData();
    }

    /**
     * Method updateInt
     * @param columnLabel String
     * @param x int
     * @throws SQLException
     */
    public void updateInt(String columnLabel, int x) throws SQLException {
        rs.updateInt(columnLabel, x);
    }

    /**
     * Method getMaxPages get number of pages till which it is possible to go through
     * @return int
     */
    public int getMaxPages() {
        return this.maxPages;
    }

    /**
     * Method updateRef
     * @param columnLabel String
     * @param x Ref
     * @throws SQLException
     */
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        rs.updateRef(columnLabel, x);
    }


    /**
     * Method nextPage moves to the next page. If this method returns false then last
     * page reached, otheriwse there is possible to process it.
     * If openCursorOnNewPage is set to true, in this method it will be reopened.
     *
     * @return boolean
     * @throws SQLException
     */
    public boolean nextPage() throws SQLException {
        if (this.end) {
            return false;
        }
        this.inc = 0;
        this.offset++;

        if (maxPages > 0 && (offset + 1) > maxPages) {
            close();
            throw new SQLException(a.a("") +
                                   maxPages + a.a(""));
        }
        if (openCursorOnNewPage) {
            openResultSet(this.offset);
        }
        return true;
    }

    /**
     * Method updateFloat
     * @param columnIndex int
     * @param x float
     * @throws SQLException
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
        rs.updateFloat(columnIndex, x);
    }

    /**
     * Method getShort
     * @param columnLabel String
     * @return short
     * @throws SQLException
     */
    public short getShort(String columnLabel) throws SQLException {
        return rs.getShort(columnLabel);
    }

    /**
     * Method getObject
     * @param columnLabel String
     * @param map Map<String,Class<?>>
     * @return Object
     * @throws SQLException
     */
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws
            SQLException {
        return rs.getObject(columnLabel, map);
    }

    /**
     * Method previous
     * @return boolean
     * @throws SQLException
     */
    public boolean previous() throws SQLException {
        return rs.previous();
    }

    /**
     * Method cancelRowUpdates
     * @throws SQLException
     */
    public void cancelRowUpdates() throws SQLException {
        rs.cancelRowUpdates();
    }

    /**
     * Method updateBlob
     * @param columnLabel String
     * @param x Blob
     * @throws SQLException
     */
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        rs.updateBlob(columnLabel, x);
    }

    /**
     * Method getTimestamp
     * @param columnLabel String
     * @return Timestamp
     * @throws SQLException
     */
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return rs.getTimestamp(columnLabel);
    }

    private class PagedResultSetTask
            extends TimerTask {
        /**
         * Method run cancels the running statement
         */
        public void run() {
            try {
                st.cancel();
            } catch (Exception exx) {
                logger.error("", "", exx);
            }
        }
    }

  // JDBC 4 methods (java.sql.ResultSet on Java 6+), delegated to the wrapped result set

  public int getHoldability() throws SQLException {
    return rs.getHoldability();
  }
  public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
    return rs.getNCharacterStream(columnLabel);
  }
  public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
    return rs.getNCharacterStream(columnIndex);
  }
  public java.sql.NClob getNClob(String columnLabel) throws SQLException {
    return rs.getNClob(columnLabel);
  }
  public java.sql.NClob getNClob(int columnIndex) throws SQLException {
    return rs.getNClob(columnIndex);
  }
  public String getNString(String columnLabel) throws SQLException {
    return rs.getNString(columnLabel);
  }
  public String getNString(int columnIndex) throws SQLException {
    return rs.getNString(columnIndex);
  }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    return rs.getObject(columnLabel, type);
  }
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    return rs.getObject(columnIndex, type);
  }
  public java.sql.RowId getRowId(String columnLabel) throws SQLException {
    return rs.getRowId(columnLabel);
  }
  public java.sql.RowId getRowId(int columnIndex) throws SQLException {
    return rs.getRowId(columnIndex);
  }
  public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
    return rs.getSQLXML(columnLabel);
  }
  public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
    return rs.getSQLXML(columnIndex);
  }
  public boolean isClosed() throws SQLException {
    return rs == null || rs.isClosed();
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || rs.isWrapperFor(iface);
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    return rs.unwrap(iface);
  }
  public void updateAsciiStream(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
    rs.updateAsciiStream(columnLabel, inputStream, length);
  }
  public void updateAsciiStream(String columnLabel, java.io.InputStream inputStream) throws SQLException {
    rs.updateAsciiStream(columnLabel, inputStream);
  }
  public void updateAsciiStream(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
    rs.updateAsciiStream(columnIndex, inputStream, length);
  }
  public void updateAsciiStream(int columnIndex, java.io.InputStream inputStream) throws SQLException {
    rs.updateAsciiStream(columnIndex, inputStream);
  }
  public void updateBinaryStream(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
    rs.updateBinaryStream(columnLabel, inputStream, length);
  }
  public void updateBinaryStream(String columnLabel, java.io.InputStream inputStream) throws SQLException {
    rs.updateBinaryStream(columnLabel, inputStream);
  }
  public void updateBinaryStream(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
    rs.updateBinaryStream(columnIndex, inputStream, length);
  }
  public void updateBinaryStream(int columnIndex, java.io.InputStream inputStream) throws SQLException {
    rs.updateBinaryStream(columnIndex, inputStream);
  }
  public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
    rs.updateBlob(columnLabel, inputStream, length);
  }
  public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
    rs.updateBlob(columnLabel, inputStream);
  }
  public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
    rs.updateBlob(columnIndex, inputStream, length);
  }
  public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
    rs.updateBlob(columnIndex, inputStream);
  }
  public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
    rs.updateCharacterStream(columnLabel, reader, length);
  }
  public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
    rs.updateCharacterStream(columnLabel, reader);
  }
  public void updateCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
    rs.updateCharacterStream(columnIndex, reader, length);
  }
  public void updateCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
    rs.updateCharacterStream(columnIndex, reader);
  }
  public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
    rs.updateClob(columnLabel, reader, length);
  }
  public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
    rs.updateClob(columnLabel, reader);
  }
  public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
    rs.updateClob(columnIndex, reader, length);
  }
  public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
    rs.updateClob(columnIndex, reader);
  }
  public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
    rs.updateNCharacterStream(columnLabel, reader, length);
  }
  public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
    rs.updateNCharacterStream(columnLabel, reader);
  }
  public void updateNCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
    rs.updateNCharacterStream(columnIndex, reader, length);
  }
  public void updateNCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
    rs.updateNCharacterStream(columnIndex, reader);
  }
  public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
    rs.updateNClob(columnLabel, reader, length);
  }
  public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
    rs.updateNClob(columnLabel, reader);
  }
  public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException {
    rs.updateNClob(columnLabel, x);
  }
  public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
    rs.updateNClob(columnIndex, reader, length);
  }
  public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
    rs.updateNClob(columnIndex, reader);
  }
  public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
    rs.updateNClob(columnIndex, x);
  }
  public void updateNString(String columnLabel, String x) throws SQLException {
    rs.updateNString(columnLabel, x);
  }
  public void updateNString(int columnIndex, String x) throws SQLException {
    rs.updateNString(columnIndex, x);
  }
  public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
    rs.updateRowId(columnLabel, x);
  }
  public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
    rs.updateRowId(columnIndex, x);
  }
  public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException {
    rs.updateSQLXML(columnLabel, x);
  }
  public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
    rs.updateSQLXML(columnIndex, x);
  }
}
