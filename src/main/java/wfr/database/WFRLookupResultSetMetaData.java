/*
 * Describes a fixed two-column result layout to JDBC callers, where column 1 is named and labeled
 * with the key field name and column 2 with the list field name, both given to the constructor.
 * Both columns are reported as VARCHAR, never null, read-only, searchable and 50 characters wide,
 * while catalog, schema, table and class names are null. The column-specific switches give 0 or
 * null for any index other than 1 or 2 rather than throwing SQLException. Unwrapping succeeds only
 * for types this object itself is an instance of.
 */
package wfr.database;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import unnamed.a;

public class WFRLookupResultSetMetaData
    implements ResultSetMetaData
{
    public int getColumnCount()
        throws SQLException
    {
        // Always two columns, with index 1 as the key and index 2 as the list value, and every
        // per-column switch below relies on this numbering.
        return 2;
    }

    public int getColumnType(int column)
        throws SQLException
    {
        switch(column)
        {
        case 1:
            return Types.VARCHAR;

        case 2:
            return Types.VARCHAR;
        }
        // An out-of-range index returns 0, which equals Types.NULL, instead of raising an
        // exception.
        return 0;
    }

    public int getColumnDisplaySize(int column)
        throws SQLException
    {
        // The width is fixed at 50 for both columns, whatever the field names or data.
        return 50;
    }

    public int isNullable(int column)
        throws SQLException
    {
        // Both columns claim never to hold null.
        return columnNoNulls;
    }

    public boolean isWritable(int column)
        throws SQLException
    {
        return false;
    }

    public boolean isReadOnly(int column)
        throws SQLException
    {
        return true;
    }

    public String getColumnLabel(int column)
        throws SQLException
    {
        switch(column)
        {
        case 1:
            // Label and name match, so with ("id", "name") passed in, getColumnLabel(1) and
            // getColumnName(1) both give "id" and column 2 gives "name".
            return keyField;

        case 2:
            return listField;
        }
        return null;
    }

    public int getPrecision(int column)
        throws SQLException
    {
        return 0;
    }

    public String getColumnClassName(int column)
        throws SQLException
    {
        return null;
    }

    public String getTableName(int column)
        throws SQLException
    {
        return null;
    }

    public boolean isSearchable(int column)
        throws SQLException
    {
        return true;
    }

    public String getColumnName(int column)
        throws SQLException
    {
        switch(column)
        {
        case 1:
            return keyField;

        case 2:
            return listField;
        }
        return null;
    }

    public boolean isAutoIncrement(int column)
        throws SQLException
    {
        return false;
    }

    public String getCatalogName(int column)
        throws SQLException
    {
        return null;
    }

    public boolean isCurrency(int column)
        throws SQLException
    {
        return false;
    }

    public String getColumnTypeName(int column)
        throws SQLException
    {
        switch(column)
        {
        case 1:
            // Both columns report the same type name, and other indexes give null.
            return a.a("");

        case 2:
            return a.a("");
        }
        return null;
    }

    public int getScale(int column)
        throws SQLException
    {
        return 0;
    }

    public boolean isDefinitelyWritable(int column)
        throws SQLException
    {
        return false;
    }

    public String getSchemaName(int column)
        throws SQLException
    {
        return null;
    }

    public boolean isSigned(int column)
        throws SQLException
    {
        return false;
    }

    public boolean isCaseSensitive(int column)
        throws SQLException
    {
        return false;
    }

    /**
     * Names are kept as given, so a null name makes getColumnLabel and getColumnName return null
     * for that column.
     */
    public WFRLookupResultSetMetaData(String keyFieldName, String listFieldName)
    {
        keyField = keyFieldName;
        listField = listFieldName;
    }

    private String keyField;
    private String listField;

  // JDBC 4 methods (java.sql.Wrapper)

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // For example, unwrap(ResultSetMetaData.class) returns this object, while unwrap(String.class)
    // throws SQLFeatureNotSupportedException naming that class.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLFeatureNotSupportedException("unwrap " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // Matches unwrap, returning true exactly when unwrap would return instead of throw.
    return iface.isInstance(this);
  }
}
