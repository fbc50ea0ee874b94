/*
 * Presents a wrapped ResultSet as exactly one row: next returns true on its first call and false
 * afterwards without moving the wrapped cursor, so the wrapped set must already sit on the
 * intended row. Apart from next, close, isWrapperFor and unwrap, every method forwards its call
 * unchanged, so column reads, updates and cursor moves all act on the wrapped set. The only state
 * of its own is the one-shot end flag.
 */
package wfr.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class InsertResultSet implements ResultSet {

	/**
	 * Assigned once in the constructor; column reads and updates all act on its current row.
	 */
	private ResultSet rs;

	/**
	 * False until the first next call, then true for the rest of the object's life; no other
	 * method resets it.
	 */
	private boolean end = false;

	/**
	 * Reads whichever row the wrapped cursor is on, since next here never moves it: the row set
	 * before wrapping or by the cursor methods below.
	 */
	public long getLong(int columnIndex) throws SQLException {
		return rs.getLong(columnIndex);
	}

	/**
	 * Update calls change the wrapped current row only and stay pending until updateRow, or
	 * insertRow on the insert row, runs on the wrapped set.
	 */
	public void updateDate(int columnIndex, Date date) throws SQLException {
		rs.updateDate(columnIndex, date);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		rs.updateBoolean(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		rs.updateInt(columnIndex, x);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return rs.getDate(columnIndex, cal);
	}

	/**
	 * The body is empty, so the wrapped set and its statement stay open for their owner to close;
	 * isClosed keeps reporting the wrapped set's state.
	 */
	public void close() throws SQLException {
		// nao faz nada; o ResultSet original nao e fechado aqui.
	}

	public short getShort(int columnIndex) throws SQLException {
		return rs.getShort(columnIndex);
	}

	/**
	 * Column count, names and types come from the wrapped query, so indexes and labels used here
	 * are the wrapped set's.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	public int getConcurrency() throws SQLException {
		return rs.getConcurrency();
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		rs.updateObject(columnIndex, x, scaleOrLength);
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return rs.getCharacterStream(columnName);
	}

	public Array getArray(String colName) throws SQLException {
		return rs.getArray(colName);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return rs.getBigDecimal(columnIndex);
	}

	public float getFloat(String columnName) throws SQLException {
		return rs.getFloat(columnName);
	}

	/**
	 * The parent is stored without a check; with null, next still works but every forwarding
	 * method throws NullPointerException.
	 */
	public InsertResultSet(ResultSet parent) {
		rs = parent;
	}

	public boolean rowUpdated() throws SQLException {
		return rs.rowUpdated();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		rs.updateDouble(columnIndex, x);
	}

	/**
	 * Refers to the last getter called, which ran on the wrapped set, so it stays accurate through
	 * this wrapper.
	 */
	public boolean wasNull() throws SQLException {
		return rs.wasNull();
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		rs.updateBytes(columnIndex, x);
	}

	public double getDouble(String columnName) throws SQLException {
		return rs.getDouble(columnName);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		rs.updateBinaryStream(columnIndex, x, length);
	}

	/**
	 * Moves the wrapped cursor only; end is untouched, so what next returns does not change.
	 */
	public boolean previous() throws SQLException {
		return rs.previous();
	}

	/**
	 * Deletes the wrapped set's current row; next here keeps following the end flag alone.
	 */
	public void deleteRow() throws SQLException {
		rs.deleteRow();
	}

	public String getString(int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}

	public Blob getBlob(String colName) throws SQLException {
		return rs.getBlob(colName);
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		rs.updateDouble(columnName, x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		rs.updateRef(columnName, x);
	}

	public void updateObject(String columnName, Object x, int scaleOrLength) throws SQLException {
		rs.updateObject(columnName, x, scaleOrLength);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		rs.updateObject(columnName, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		rs.updateArray(columnIndex, x);
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return rs.getBinaryStream(columnName);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return rs.getCharacterStream(columnIndex);
	}

	public boolean last() throws SQLException {
		return rs.last();
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		return rs.getTimestamp(columnName, cal);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		rs.updateRef(columnIndex, x);
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return rs.getTimestamp(columnName);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		rs.updateFloat(columnIndex, x);
	}

	public String getString(String columnName) throws SQLException {
		return rs.getString(columnName);
	}

	/**
	 * Positions the wrapped set on its insert row; update calls then fill it and insertRow adds
	 * it, all on the wrapped set.
	 */
	public void moveToInsertRow() throws SQLException {
		rs.moveToInsertRow();
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		rs.updateBinaryStream(columnName, x, length);
	}

	/**
	 * The type map is applied by the wrapped set; this wrapper neither reads nor keeps it.
	 */
	public Object getObject(String colName, Map<String, Class<?>> map) throws SQLException {
		return rs.getObject(colName, map);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return rs.getClob(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return rs.getInt(columnIndex);
	}

	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return rs.getUnicodeStream(columnIndex);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return rs.getTime(columnIndex, cal);
	}

	/**
	 * Warnings live on the wrapped set, so clearing them here clears them there, and getWarnings
	 * reads them back from it.
	 */
	public void clearWarnings() throws SQLException {
		rs.clearWarnings();
	}

	/**
	 * Discards update calls made on the wrapped current row that updateRow has not yet written.
	 */
	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();
	}

	public short getShort(String columnName) throws SQLException {
		return rs.getShort(columnName);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		rs.updateObject(columnIndex, x);
	}

	/**
	 * Like the other cursor moves, this shifts the wrapped cursor and leaves end as it is: first()
	 * after two next calls still leaves next returning false.
	 */
	public boolean first() throws SQLException {
		return rs.first();
	}

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		rs.updateTimestamp(columnName, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		rs.updateDate(columnName, x);
	}

	/**
	 * Fetch size and direction only tune how the wrapped set fetches; the single row seen through
	 * next is unaffected.
	 */
	public void setFetchSize(int rows) throws SQLException {
		rs.setFetchSize(rows);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return rs.getBoolean(columnIndex);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		rs.updateTime(columnIndex, x);
	}

	/**
	 * Reloads the wrapped current row from the database, replacing the values the getters here
	 * return.
	 */
	public void refreshRow() throws SQLException {
		rs.refreshRow();
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		rs.updateBytes(columnName, x);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return rs.getDate(columnIndex);
	}

	/**
	 * Trace: the first call sees end false, sets it true and returns true; every later call
	 * returns false. rs.next() is never called, so all getters keep reading the row the wrapped
	 * cursor was already on.
	 */
	public boolean next() throws SQLException {
		if (end)
			return false;
		else {
			end = true;
			return true;
		}
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		rs.updateTimestamp(columnIndex, x);
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return rs.getBigDecimal(columnName, scale);
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return rs.getTime(columnName, cal);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return rs.getBinaryStream(columnIndex);
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return rs.getBoolean(columnName);
	}

	public Object getObject(int i, Map<String, Class< ? >> map) throws SQLException {
		return rs.getObject(i, map);
	}

	/**
	 * Moves the wrapped cursor past the last row, leaving the getters here with no current row,
	 * while next still follows end alone.
	 */
	public void afterLast() throws SQLException {
		rs.afterLast();
	}

	/**
	 * Reports the wrapped cursor, which may disagree with what next has returned here.
	 */
	public boolean isFirst() throws SQLException {
		return rs.isFirst();
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return rs.getBytes(columnName);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		rs.updateAsciiStream(columnIndex, x, length);
	}

	/**
	 * Inserts the row built after moveToInsertRow through the wrapped set; rowInserted later gives
	 * the wrapped set's answer.
	 */
	public void insertRow() throws SQLException {
		rs.insertRow();
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		rs.updateClob(columnIndex, x);
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		rs.updateClob(columnName, x);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return rs.getBigDecimal(columnName);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return rs.getFloat(columnIndex);
	}

	public void updateInt(String columnName, int x) throws SQLException {
		rs.updateInt(columnName, x);
	}

	public void updateNull(String columnName) throws SQLException {
		rs.updateNull(columnName);
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		rs.updateFloat(columnName, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		rs.updateString(columnIndex, x);
	}

	public int getFetchSize() throws SQLException {
		return rs.getFetchSize();
	}

	public int findColumn(String columnName) throws SQLException {
		return rs.findColumn(columnName);
	}

	public void updateShort(String columnName, short x) throws SQLException {
		rs.updateShort(columnName, x);
	}

	/**
	 * Places the wrapped cursor before the first row; since next here does not advance it, the
	 * getters then have no current row.
	 */
	public void beforeFirst() throws SQLException {
		rs.beforeFirst();
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		rs.updateAsciiStream(columnName, x, length);
	}

	public Clob getClob(String colName) throws SQLException {
		return rs.getClob(colName);
	}

	/**
	 * Relative and absolute moves change only the wrapped position; a move off the rows leaves the
	 * getters here with no current row.
	 */
	public boolean relative(int rows) throws SQLException {
		return rs.relative(rows);
	}

	public byte getByte(String columnName) throws SQLException {
		return rs.getByte(columnName);
	}

	public boolean isAfterLast() throws SQLException {
		return rs.isAfterLast();
	}

	public Array getArray(int columnIndex) throws SQLException {
		return rs.getArray(columnIndex);
	}

	public void updateNull(int columnIndex) throws SQLException {
		rs.updateNull(columnIndex);
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		rs.updateArray(columnName, x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		rs.updateBlob(columnName, x);
	}

	public SQLWarning getWarnings() throws SQLException {
		return rs.getWarnings();
	}

	public java.net.URL getURL(int columnIndex) throws SQLException {
		return rs.getURL(columnIndex);
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		rs.updateByte(columnName, x);
	}

	public boolean isBeforeFirst() throws SQLException {
		return rs.isBeforeFirst();
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		rs.updateCharacterStream(columnName, reader, length);
	}

	/**
	 * Returns the wrapped set's statement, so closing that statement also closes the wrapped set
	 * this object reads from.
	 */
	public Statement getStatement() throws SQLException {
		return rs.getStatement();
	}

	/**
	 * Reports the wrapped set's row number, not a count of next calls; DBMetadata.hasData on this
	 * wrapper is therefore true while the wrapped cursor is on a row, even after next has returned
	 * false.
	 */
	public int getRow() throws SQLException {
		return rs.getRow();
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return rs.getBlob(columnIndex);
	}

	public int getInt(String columnName) throws SQLException {
		return rs.getInt(columnName);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return rs.getRef(columnIndex);
	}

	public Object getObject(String columnName) throws SQLException {
		return rs.getObject(columnName);
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return rs.getDate(columnName, cal);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return rs.getByte(columnIndex);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return rs.getBigDecimal(columnIndex, scale);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return rs.getTime(columnIndex);
	}

	public boolean rowInserted() throws SQLException {
		return rs.rowInserted();
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		rs.updateBoolean(columnName, x);
	}

	public boolean absolute(int row) throws SQLException {
		return rs.absolute(row);
	}

	public Ref getRef(String columnName) throws SQLException {
		return rs.getRef(columnName);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		rs.updateCharacterStream(columnIndex, x, length);
	}

	public Object getObject(int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return rs.getAsciiStream(columnName);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		rs.updateLong(columnIndex, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		rs.updateString(columnName, x);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return rs.getTimestamp(columnIndex, cal);
	}

	public int getFetchDirection() throws SQLException {
		return rs.getFetchDirection();
	}

	public double getDouble(int columnIndex) throws SQLException {
		return rs.getDouble(columnIndex);
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		rs.updateBigDecimal(columnName, x);
	}

	public Time getTime(String columnName) throws SQLException {
		return rs.getTime(columnName);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		rs.updateBlob(columnIndex, x);
	}

	public java.net.URL getURL(String columnName) throws SQLException {
		return rs.getURL(columnName);
	}

	public Date getDate(String columnName) throws SQLException {
		return rs.getDate(columnName);
	}

	public int getType() throws SQLException {
		return rs.getType();
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		rs.updateByte(columnIndex, x);
	}

	/**
	 * Writes the pending update calls for the wrapped current row to the database through the
	 * wrapped set.
	 */
	public void updateRow() throws SQLException {
		rs.updateRow();
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return rs.getAsciiStream(columnIndex);
	}

	public String getCursorName() throws SQLException {
		return rs.getCursorName();
	}

	public void setFetchDirection(int direction) throws SQLException {
		rs.setFetchDirection(direction);
	}

	public boolean rowDeleted() throws SQLException {
		return rs.rowDeleted();
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return rs.getTimestamp(columnIndex);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		rs.updateShort(columnIndex, x);
	}

	public boolean isLast() throws SQLException {
		return rs.isLast();
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return rs.getUnicodeStream(columnName);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		rs.updateTime(columnName, x);
	}

	public void updateLong(String columnName, long x) throws SQLException {
		rs.updateLong(columnName, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		rs.updateBigDecimal(columnIndex, x);
	}

	/**
	 * Returns the wrapped set from its insert row to the row it was on before moveToInsertRow.
	 */
	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();
	}

	public long getLong(String columnName) throws SQLException {
		return rs.getLong(columnName);
	}

  // JDBC 4 methods (java.sql.ResultSet on Java 6+), delegated to the wrapped result set

  public int getHoldability() throws SQLException {
    // Holdability is the wrapped set's, so whether it stays open past a commit depends on how the
    // wrapped statement was created.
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
  /**
   * Conversion to the requested class is done by the wrapped set's driver.
   */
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
  /**
   * Reports the wrapped set's state; because close here does nothing, this stays false after
   * close() on the wrapper while the wrapped set is open.
   */
  public boolean isClosed() throws SQLException {
    return rs.isClosed();
  }
  /**
   * Checks this object first, so ResultSet and InsertResultSet give true without asking the
   * wrapped set; any other interface is answered by it.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || rs.isWrapperFor(iface);
  }
  /**
   * unwrap(ResultSet.class) returns this wrapper, not the wrapped set, because the wrapper itself
   * is a ResultSet; only types the wrapper does not implement reach rs.unwrap.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    return rs.unwrap(iface);
  }
  /**
   * The stream and its length go to the wrapped set unchanged; this wrapper neither reads nor
   * closes the stream.
   */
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
  /**
   * Blob content from the stream goes to the wrapped current row as given, to be written by
   * updateRow or insertRow.
   */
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
  /**
   * The reader and its long length pass through as given; the int-length character stream forms
   * above likewise forward without conversion.
   */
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
  /**
   * Row identifiers go to the wrapped set unchanged; this wrapper keeps no copy.
   */
  public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
    rs.updateRowId(columnLabel, x);
  }
  public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
    rs.updateRowId(columnIndex, x);
  }
  /**
   * The SQLXML object is handed to the wrapped set unchanged, with no reading or freeing here.
   */
  public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException {
    rs.updateSQLXML(columnLabel, x);
  }
  public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
    rs.updateSQLXML(columnIndex, x);
  }
}
