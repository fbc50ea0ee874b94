/*
 * Presents a query result as a JDBC ResultSet that loads rows page by page from a PagedResultSet
 * into CachedRowSetImpl2 row sets. Those pages are kept in the cache list, and a single current
 * page, rs, receives almost every getter and updater call. open() must run after construction and
 * before any other call, since it creates the cache, the old-value map, the source and the first
 * page. Navigation methods switch rs between cached pages and pull further pages from the source
 * on demand; each successful move snapshots the current row into savepoint. Scalar updaters record
 * a column's prior value in old the first time it changes, and moves, updateRow, cancelRowUpdates
 * and deleteRow clear that record.
 */
package wfr.database;

import wfr.database.CachedRowSetImpl2;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialBlob;

import unnamed.a;

import wfr.com.WFRMetaData;
import wfr.util.Logger;

public class WFRResultSet implements ResultSet,Serializable
{
    //columns in old (new values in rs)
    protected Map<String,Object> old;

    protected boolean ins=false;

    //has last ResultSet been scrolled to End?
    protected boolean end;

    /**
     * Index into cache of the page that rs currently refers to; updated by goToPage, next and
     * deleteRow.
     */
    protected int page=0;
    /**
     * Handed to the source only in open, so changing it after open does not reach the already
     * created source.
     */
    public int maxPages=0;

    /**
     * Forwarded to the source in open and by setOpenCursorOnNewPage; the constructor turns it on
     * for pooled connections.
     */
    public boolean openCursorOnNewPage=false;
    private static final long serialVersionUID = -8421101952607299374L;

    //source of paged result - row is being pulled from here into rs
    protected PagedResultSet src;
    /**
     * List of pages (CachedRowSetImpl2) currently in memory
     */
    protected List<CachedRowSetImpl2> cache;
    /**
     * One slot per column, sized in open from the first page's metadata; storeRow fills it with a
     * copy of the current row, and restoreRow and checkChanged read it back.
     */
    protected Object[] savepoint;
    /**
     * Current page; column indexes and row positions given to the delegating calls are interpreted
     * by this page alone.
     */
    protected CachedRowSetImpl2 rs;
    protected DBConnection con;
    /**
     * Both SQL and originalSQL start as the constructor's sql; SQL is what open passes to the
     * source and what getPrimaryKeysSQL rewrites.
     */
    protected String SQL;
    protected String originalSQL;
    protected List<Object> params;
    /**
     * size, timeout and maxrows are passed unchanged to the PagedResultSet created in open.
     */
    protected int size;
    protected int timeout;
    protected int maxrows;
    /**
     * Absolute row number captured by moveToInsertRow; stays -1 until the first insert.
     */
    protected int lastBeforeInsert=-1;
    /**
     * Primary key columns of the queried data.
     */
    protected List<WFRMetaData> primaryKeys;
    /**
     * True between moveToInsertRow and moveToCurrentRow or deleteRow; it keeps a second
     * moveToInsertRow from resetting the insert row.
     */
    protected boolean insert=false;
    private static Logger logger=Logger.getLogger(WFRResultSet.class);
    
    public float getFloat(String name) throws SQLException 
    {
        return this.rs.getFloat(name);
    }

    public long getLong(String name) throws SQLException 
    {
        return this.rs.getLong(name);
    }

    /**
     * A Date whose class name does not start with the tested prefix is replaced by a java.sql.Date
     * with the same millisecond time before it is recorded and written.
     */
    public void updateObject(int index, Object x) throws SQLException 
    {
		if (x!=null&&x instanceof Date&&!x.getClass().getName().startsWith(a.a("")))
		{
			Date dx=(Date)x;
			x=new java.sql.Date(dx.getTime());
		}

		// The old value must be recorded before the write, because updateDataObject compares the
		// new value against the one still held in rs.
		this.updateDataObject(index,x);
		    
		this.rs.updateObject(index,x);
    }
    
    public void updateDate(int index, java.sql.Date x) throws SQLException 
    {
		this.updateDataObject(index,x);
		
		this.rs.updateDate(index,x);
    }
    
    public boolean next() throws SQLException 
    {
    	return this.next(true);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException 
    {
		this.rs.updateArray(columnIndex,x);
    }

    /**
     * Undoes updates made since the last move: old is cleared and, when the cursor sits on a row
     * of a non-empty page, the savepoint copy is written back into that row.
     */
    public void cancelRowUpdates() throws SQLException 
    {
    	
    	this.old.clear();
    	
	    if (!this.isBeforeFirst()&&!this.isAfterLast()&&this.rs.size()>0)
	    	this.restoreRow();
    }
   
    /**
     * Returns true without moving when already on the requested row. Otherwise it sums cached page
     * sizes to find the page holding the row; for pages of 10, 10 and 5 and row 14, total reaches
     * 20 on page 1 with endOfPage 10, so pageRow is 10-(20-14)=4. A row past every cached row is
     * reached by stepping from the start with next(false), which fetches further pages. A row of
     * zero or below goes before the first row and returns false.
     */
    public boolean absolute(int row) throws SQLException 
    {
    	if (this.getRow()!=row)
    	{
	    	if (row>0)
	    	{
                int total=0;
                boolean found=false;
                int page=0;
                int endOfPage=0;
                int n=this.cache.size();
                for(int i=0;i<n;i++)
                {
                    total+=this.cache.get(i).size();
                    if (total>=row)
                    {
                        found=true;
                        endOfPage=this.cache.get(i).size();
                        break;
                    }
                    page++;
                }
                
                if (!found)
                {
                	this.beforeFirst();
                	
                	// Stepping with next(false) skips the per-step snapshot; a single storeRow
                	// follows once the target row is reached, and running out of rows returns
                	// false.
                	for(int i=1;i<=row;i++)
                	{
                		if (!this.next(false))
                			return false;
                	}
                	
		    		this.storeRow();
		    		
		    		return true;
                }
                else
                {
                	//"take back" rewind from total to appropriate row on that page
                	int pageRow=endOfPage-(total-row);
                	this.goToPage(page);
                	// Leaves the insert row if the page was on it, so the following first and
                	// absolute position within the real rows.
                	this.rs.moveToCurrentRow();
                	this.rs.first();//to get back to beginning of a page
			    	boolean ok=this.rs.absolute(pageRow);
			    	if (ok)
			    		this.storeRow();
			    	return ok;
                }
	    	}
			else
			{
				// Positions counted from the end are not supported; any row below 1 leaves the
				// cursor before the first row.
				this.beforeFirst();
				
				return false;
			}
    	}
    	else
    	{
    		return true;
    	}
    }

    public void close() throws SQLException 
    {
		// Requires open to have run, since old, cache and src are created there. Each cached page
		// is closed before the source, and a failure closing the source is only logged, so the
		// cache is still cleared.
		this.old.clear();
		
		int n=this.cache.size();
		for(int i=0;i<n;i++)
		{
	    	this.cache.get(i).close();
		}
	
		try {this.src.close();}catch(Exception d){logger.error("","",d);}
	    this.cache.clear();
    }

    public void updateLong(int columnIndex, long x) throws SQLException 
    {
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateLong(columnIndex,x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException 
    {
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateBigDecimal(columnIndex,x);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException 
    {
    	return this.rs.getTimestamp(columnIndex);
    }

    public boolean changed(String col)
    {
        // Lookup is case-insensitive because of how old is ordered; true only if a differing
        // update was recorded since the last move.
        return this.old.containsKey(col);
    }
    
    public boolean first() throws SQLException 
    {
    	
    	this.old.clear();
    	
		// Steps onto the first row with next instead of first(), so an empty first page makes this
		// return false.
		this.goToPage(0);
		
		this.rs.beforeFirst();
		
		boolean ok=this.rs.next();
		if (ok)
			this.storeRow();
	    return ok;
    }

    public void updateByte(int columnIndex, byte x) throws SQLException 
    {
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateByte(columnIndex,x);
    }

    public SQLWarning getWarnings() throws SQLException 
    {
    	return this.rs.getWarnings();
    }

    public boolean isOpenCursorOnNewPage()
	{
		return this.openCursorOnNewPage;
	}
	
    public boolean previous() throws SQLException 
    {
    	
    	// Steps back within the current page, landing on its last row when coming from after the
    	// end. If that yields no row and this is not page 0, it switches to the previous cached
    	// page, places the cursor after its last row and recurses, so empty pages in between are
    	// passed over.
    	this.old.clear();
    	
		boolean ok=false;
		if (this.rs.isAfterLast())
		    ok=this.rs.last();
		else
		    if (!this.rs.isBeforeFirst())
		        ok=this.rs.previous();
		    else
		        ok=false;
		
		//end of page
		if (!ok&&this.page()!=0)
		{
		    this.goToPage(this.page()-1);
		    
		    this.rs.afterLast();
		    
		    ok=this.previous();
		}
		
		if (ok)
			this.storeRow();
		
		return ok;
    }
    
    /**
     * Return true if successful, false otherwise
     */
    private boolean goToPage(int page)
    {
		// Only switches among pages already in the cache and never fetches from the source; an
		// index past the cache returns false and leaves rs and page unchanged.
		if (page<=this.cache.size()-1)
		{
		    this.rs=this.cache.get(page);
		    this.page=page;
		    return true;
		}
		else
		{
		    return false;
		}
    }
    
    public boolean rowUpdated() throws SQLException 
    {
    	return this.rs.rowUpdated();
    }
    /**
     * Rebuilds the SQL so that it selects the primary key columns
     */
    protected String getPrimaryKeysSQL()
    {
    	// The SQL is matched case-insensitively with dot matching newlines. On a match the result
    	// is group 1, then each primary key's real field name with a separator between names, then
    	// a closing piece and group 3, so group 2 is dropped; with no match an empty string is
    	// returned.
    	Pattern pattern=Pattern.compile(a.a(""),Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    	Matcher matcher=pattern.matcher(this.SQL.trim());
    	
    	StringBuffer sb=new StringBuffer();
    	if (matcher.find())
    	{
    		sb.append(matcher.group(1));

    		for(int i=0;i<this.primaryKeys.size();i++)
    		{
    			WFRMetaData md=this.primaryKeys.get(i);
    			sb.append(md.getRealField());
    			if (i!=this.primaryKeys.size()-1)
    				sb.append(a.a(""));
    		}
    		sb.append(a.a(""));
    		sb.append(matcher.group(3));
    	}
    	return sb.toString();
    }

    
    public int getMaxPages()
    {
    	return this.maxPages;
    }
    
	public Reader getCharacterStream(String columnName) throws SQLException 
	{
		return rs.getCharacterStream(columnName);
    }

    
    /**
     * Only this object's bookkeeping changes: old values are cleared and the current row is
     * snapshotted, so a later cancelRowUpdates restores to the updated values rather than the
     * earlier ones.
     */
    public void updateRow() throws SQLException 
    {
    	this.old.clear();
    	this.storeRow();
    }

    public void updateTime(String columnName, Time x) throws SQLException 
    {
		this.updateDataObject(columnName,x);
		
		this.rs.updateTime(columnName,x);
    }
    
    public Clob getClob(String columnName) throws SQLException 
    {
        return rs.getClob(columnName);
    }
    
    public double getDouble(int columnIndex) throws SQLException 
    {
    	return rs.getDouble(columnIndex);
    }

    public void updateLong(String columnName, long x) throws SQLException 
    {
		this.updateDataObject(columnName,x);
		
		this.rs.updateLong(columnName,x);
    }

    //not supported
    public InputStream getUnicodeStream(int columnIndex) throws SQLException 
    {
    	return null;
    }

    public void updateDate(String columnName, java.sql.Date x) throws SQLException 
    {
		this.updateDataObject(columnName,x);
		
		this.rs.updateDate(columnName,x);
    }

    public WFRResultSet(String sql, List<Object> params, DBConnection c, int size, int timeout, int maxrows, List<WFRMetaData> primaryKeys) throws Exception
    {
		// Only stores its arguments; no query runs until open.
		super();
		
		this.primaryKeys=primaryKeys;

		this.params=params;
		
		this.size=size;
		this.SQL=sql;
		this.originalSQL=sql;

		this.con=c;
		this.timeout=timeout;
		this.maxrows=maxrows;
		
		// src is still null here, so setOpenCursorOnNewPage only sets the field and open later
		// passes it on.
		if (c.isPooled())
			this.setOpenCursorOnNewPage(true);
    }

    public int getType() throws SQLException 
    {
    	return this.rs.getType();
    }

    public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException 
    {
        return this.rs.getDate(columnIndex,cal);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException 
    {
		// Unlike the scalar updaters, this and the other Blob, Clob, stream, Array, Ref, NString,
		// RowId and SQLXML updaters bypass updateDataObject, so they leave no entry in old and
		// changed() does not see them.
		this.rs.updateBlob(columnIndex,x);
		
    }

    public void updateInt(int columnIndex, int x) throws SQLException 
    {
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateInt(columnIndex,x);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException 
    {
    	return this.rs.getBigDecimal(columnIndex);
    }

    public void insertRow() throws SQLException 
    {
    	// Delegates to the current page only; the insert flag, old and savepoint stay as they are
    	// until moveToCurrentRow.
    	this.rs.insertRow();
    }

    public Object getObject(int columnIndex) throws SQLException 
    {
    	return this.rs.getObject(columnIndex);
    }

    public void updateClob(String columnName, Clob c) throws SQLException 
    {
    	
		this.rs.updateClob(columnName,c);
		
    }

    public Ref getRef(int columnIndex) throws SQLException 
    {
    	return this.rs.getRef(columnIndex);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException 
    {
		this.rs.updateAsciiStream(columnIndex,x,length);
		
    }

    public Time getTime(String columnName) throws SQLException 
    {
    	return this.rs.getTime(columnName);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException 
    {
		this.rs.updateRef(columnIndex,x);		
    }
    
    public boolean last() throws SQLException 
    {
    	
    	this.old.clear();
    	
    	boolean ok=false;
		// From anywhere but after the end, rs is set to the last cached page and next(false) is
		// called until it fails, so every remaining page is pulled from the source; the cursor
		// then goes to the last row of the page rs refers to.
		if (!this.isAfterLast())
		{
		    this.rs=this.cache.get(this.cache.size()-1);
		    this.rs.last();
		    
		    while(this.next(false));//one needs to call next here to ensure that all rows are actually retrieved
		}
		
		ok=this.rs.last();
		
		if (ok)
			this.storeRow();
	    return ok;
    }
    
    public boolean isLast() throws SQLException 
    {
        // Before the source is exhausted this returns false even on the final row, because end is
        // still false.
        return this.end&&this.page()==this.cache.size()-1&&this.rs.isLast();
    }
    
    public byte[] getBytes(int columnIndex) throws SQLException 
    {
    	// BLOB and CLOB columns are read whole; lengths are cast to int and positions start at 1
    	// as JDBC requires, and a SQL NULL gives null.
    	int type=this.rs.getMetaData().getColumnType(columnIndex);
		if (type==Types.BLOB)
    	{
    		Blob blob=this.rs.getBlob(columnIndex);
    		if (blob==null)
    			return null;
    		else
    			return blob.getBytes(1,(int)blob.length());
    	}
		else
			if (type==Types.CLOB)
		    {
				Clob clob=this.rs.getClob(columnIndex);
				if (clob==null)
					return null;
				// The CLOB text is converted to bytes with the platform default charset.
				return clob.getSubString(1,(int)clob.length()).getBytes();
		    }
    	else
    	{
    		return this.rs.getBytes(columnIndex);
    	}
    }

	//not supported
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException 
	{
		return null;
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException 
	{
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateBoolean(columnIndex,x);
		
	}

	public Clob getClob(int columnIndex) throws SQLException 
	{
		return this.rs.getClob(columnIndex);
	}

	public void updateString(int columnIndex, String x) throws SQLException 
	{
		this.updateDataObject(columnIndex, x);
		
		this.rs.updateString(columnIndex,x);
		
	}

	
	public void updateShort(String columnName, short x) throws SQLException 
	{
		this.updateDataObject(columnName, x);
		
		this.rs.updateShort(columnName,x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException 
	{
		this.rs.updateBlob(columnName,x);
		
    }

	public int getRowBeforeInsert()
	{ 
		// Row number taken from getRow when moveToInsertRow was entered, or -1 if it never was.
		return this.lastBeforeInsert;
	} 
	
	public void setOpenCursorOnNewPage(boolean bool)
	{
		this.openCursorOnNewPage=bool;
		// The source exists only after open; before that the value is applied when open creates
		// the source.
		if (this.src!=null)
			this.src.setOpenCursorOnNewPage(bool);
	}

	public void setMaxPages(int maxPages)
	{
		this.maxPages=maxPages;
	}

	public void updateString(String columnName, String x) throws SQLException 
	{
		this.updateDataObject(columnName,x);
		
		this.rs.updateString(columnName,x);
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException 
	{
		return this.rs.getTimestamp(columnName,cal);
	}

	public boolean wasNull() throws SQLException 
	{
		return this.rs.wasNull();
	}

	public void setFetchDirection(int direction) throws SQLException 
	{
		this.rs.setFetchDirection(direction);
	}

	public InputStream getBinaryStream(String columnName) throws SQLException 
	{
		// Resolves the name on the current page and then goes through the index overload, so its
		// BLOB handling applies too.
		return this.getBinaryStream(this.rs.findColumn(columnName));
	}

	public void updateDouble(String columnName, double x) throws SQLException 
	{
		this.updateDataObject(columnName,x);
		
		this.rs.updateDouble(columnName, x);
	}

	public boolean isFirst() throws SQLException 
	{
		// True only for the first row of page 0; the first row of any later page is not first.
		return this.page()==0&&this.rs.isFirst();
    }


	public double getDouble(String columnName) throws SQLException 
	{
		return this.rs.getDouble(columnName);
	}

	public void updateNull(int columnIndex) throws SQLException 
	{
		this.updateDataObject(columnIndex,null);
		
		this.rs.updateNull(columnIndex);
		
	}

	public String getString(int columnIndex) throws SQLException 
	{
		return this.rs.getString(columnIndex);
	}

	public InputStream getAsciiStream(String columnName) throws SQLException 
	{
		return this.rs.getAsciiStream(columnName);
	}

	public void afterLast() throws SQLException 
	{
		// Goes through last(), which fetches every remaining page, then past its final row; if
		// last() finds no row the cursor stays where last() left it.
		if (this.last())
	    	this.rs.afterLast();
	}
	
    
	public Time getTime(String columnName, Calendar cal) throws SQLException 
	{
		return this.rs.getTime(columnName,cal);
	}
    
	
    public void moveToCurrentRow() throws SQLException 
    {
    	
    	// Does nothing outside insert mode, so recorded old values survive the call; otherwise it
    	// returns to the real row and snapshots it.
    	if (this.insert)
    	{
    		this.ins=false;
		    
        	this.old.clear();
        	
		    this.rs.moveToCurrentRow();
		    this.storeRow();
		    
		    this.insert=false;
		}
    }

    public byte getByte(int columnIndex) throws SQLException 
    {
        return this.rs.getByte(columnIndex);
    }
    
	//not supported
	public InputStream getUnicodeStream(String columnName) throws SQLException 
	{
    	return null;
	}
	
	public void open() throws Exception
	{
		// Builds state in a fixed order: an empty cache, the case-insensitive old map, then a
		// source configured with maxPages and openCursorOnNewPage before its own open.
		this.cache=new ArrayList<CachedRowSetImpl2>();
		
		this.old=new TreeMap<String,Object>(String.CASE_INSENSITIVE_ORDER);
		
		this.src=new PagedResultSet(this.SQL,this.params,this.con,this.size,this.timeout,this.maxrows);
		this.src.setMaxPages(this.maxPages);
		this.src.setOpenCursorOnNewPage(this.openCursorOnNewPage);
		this.src.open();
		
		// The first page is added even when it has no rows, so after open the cache holds at least
		// one page and page 0 exists.
		this.rs=new CachedRowSetImpl2();
		this.rs.populate(this.src);
		this.cache.add(this.rs);
		
		this.end=false;

		// savepoint length follows the first page's column count; later pages of the same query
		// are assumed to have the same columns.
		this.savepoint=new Object[this.rs.getMetaData().getColumnCount()];
	}
	
	public Blob getBlob(int columnIndex) throws SQLException 
	{
		return this.rs.getBlob(columnIndex);
	}
    
	private boolean next(boolean addToOld) throws SQLException
	{
		// Core forward move. addToOld decides whether a successful move snapshots the row;
		// absolute and last pass false and snapshot once at the end.
		this.old.clear();
    	
    	boolean ok=false;
    	
		try
		{
		    // An exception from the page is swallowed and treated like reaching the end of that
		    // page.
		    if (this.rs.size()!=0)
				ok=this.rs.next();
		}
		catch(Exception d)
		{
			//ignored
		}
		
		if (!ok)
		{
		    if(this.page()==this.cache.size()-1)
		    {
				// Only the last cached page asks the source for more. A fetched page with no rows
				// is closed and discarded, and false is returned without setting end; no further
				// page sets end.
				if(this.src.nextPage())
				{
					//load the next page into another row set and append it to the cache if it has rows
				    
				    CachedRowSetImpl2 rs=new CachedRowSetImpl2();
	
				    //populate next page row set
				    rs.populate(this.src);
				    
				    if (rs.size()!=0)
				    {
				    
						this.cache.add(rs);
		
						this.rs=rs;
						
						ok=this.rs.next();
						
						// page is incremented after the new page is appended, so it stays equal to
						// the index of rs in cache.
						this.page++;
				    }
				    else
				    {
				    	rs.close();
				    	ok=false;
				    }
				}
				else
				{
					this.end=true;
				}
		    }
		    else
		    {
		    	// A later page is already cached (the cursor moved back earlier), so it is reused
		    	// from before its first row instead of fetched again.
		    	if (this.goToPage(this.page()+1))
		    	{
		    		if (this.rs.size()!=0)
		    		{
		    			this.rs.beforeFirst();
		    			ok=this.rs.next();
		    		}
		    		else//watch out for recursion
		    		{
		    			// An empty cached page is passed over by calling the public next(), which
		    			// also snapshots the row it lands on.
		    			ok=this.next();
		    		}
		    	}
		    	else
		    	{
		    		ok=false;
		    	}
		    }
		}
		
		if (ok&&addToOld)
			this.storeRow();
		
	    return ok;
	}
	
    public java.sql.Date getDate(String columnName) throws SQLException 
    {   
        return this.rs.getDate(columnName);
    }

	public void updateShort(int columnIndex, short x) throws SQLException 
	{	
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateShort(columnIndex,x);
	}

	public boolean changed() {
		// True if any column has a recorded old value since the last move.
		return (!old.isEmpty());
	}

	protected void restoreRow() throws SQLException
	{
		// Writes each savepoint value back with 1-based updateObject; the first column that fails
		// ends the loop silently, leaving later columns unchanged.
		int columnCount=savepoint.length;
		
		try
		{
		    for(int i=0 ; i < columnCount; i++)
		    	this.rs.updateObject(i+1,savepoint[i]);
		}
		catch(Exception d)
		{
			//ignored
		}
	}

	public Timestamp getTimestamp(String columnName) throws SQLException 
	{
		return this.rs.getTimestamp(columnName);
	}

	public URL getURL(String columnName) throws SQLException 
	{
		return this.rs.getURL(columnName);
	}

	public boolean isAfterLast() throws SQLException 
	{
		// Needs the source exhausted, the last cached page current, and that page after its last
		// row; before all pages are read it returns false.
		return this.end&&this.page()==this.cache.size()-1&&this.rs.isAfterLast();
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException 
	{		
		this.updateDataObject(columnIndex,x);
		
		// BLOB columns get a SerialBlob copy of the bytes, or SQL NULL when x is null; other
		// column types take the byte array directly.
		if (this.rs.getMetaData().getColumnType(columnIndex)==Types.BLOB)
		{
			if (x==null)
				this.rs.updateNull(columnIndex);
			else
				this.rs.updateBlob(columnIndex,new SerialBlob(x));
		}
		else
		{
			this.rs.updateBytes(columnIndex, x);
		}
	}

	
	public void updateObject(String columnName, Object x) throws SQLException 
	{
		if (x!=null&&x instanceof Date&&!x.getClass().getName().startsWith(a.a("")))
		{
			Date dx=(Date)x;
			x=new java.sql.Date(dx.getTime());
		}
			
		this.updateDataObject(columnName,x);
		
		this.rs.updateObject(columnName,x);
	}
	
    public List<Object> getParams()
    {
    	return this.params;
    }

	protected void storeRow() throws SQLException
	{
		
		// Copies every column with 1-based getObject; a column that fails keeps the value from the
		// previous snapshot.
		int columnCount=this.savepoint.length;
		
		for(int i=0;i<columnCount; i++)
		{
			try
			{
				this.savepoint[i]=this.rs.getObject(i+1);
			}
			catch(Exception d)
			{
				//ignored
			}
		}
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException 
	{
		return this.rs.getAsciiStream(columnIndex);
	}

	/**
	 * Returns whether an old value was recorded for the column
	 */
	public boolean hasOldValue(String col)
	{
		return this.old.containsKey(col);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException 
	{
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateFloat(columnIndex,x);
	}

	public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException 
	{
		this.rs.updateCharacterStream(columnIndex,reader, length);
    }

    public void refreshRow() throws SQLException 
    {
		this.rs.refreshRow();
    }

    
    public String getOldString(String col)
    {
    	// Returns an empty string both when no old value was recorded and when the recorded value
    	// was null; java.sql.Date values go through a SimpleDateFormat and everything else through
    	// toString.
    	Object o=this.old.get(col);
    	if (o==null)
    		return "";
    	if (o instanceof java.sql.Date)
    	{
    		return new SimpleDateFormat("").format(new Date(((java.sql.Date)o).getTime()));
    	}
    	else
    	{
    		return o.toString();
    	}
    }
    
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException 
    {
		this.rs.updateAsciiStream(columnName,x,length);
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException 
    {
		this.updateDataObject(columnName, x);
		
		this.rs.updateBoolean(columnName,x);
    }

    public boolean getBoolean(int columnIndex) throws SQLException 
    {		
		return this.rs.getBoolean(columnIndex);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException 
    {
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateTime(columnIndex,x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException 
    {
		this.rs.updateBinaryStream(columnIndex,x,length);
    }

    public boolean getBoolean(String columnName) throws SQLException 
    {		
		return this.rs.getBoolean(columnName);
    }

    public int page()
    {
    	return this.page;
    }
    
    public void updateClob(int columnIndex, Clob x) throws SQLException 
    {
		this.rs.updateClob(columnIndex,x);
    }

    public void deleteRow() throws SQLException 
    {
	   
    	// Deletes in one of two ways. When the current page has exactly one row and other pages
    	// exist, the whole page is closed and dropped from cache instead of deleting the row. The
    	// cursor then moves to the first row of the next page if the dropped page was first,
    	// otherwise to the last row of the previous page.
    	this.old.clear();
    	
    	CachedRowSetImpl2 rs=null;
		
	    if (this.rs.size()==1&&this.cache.size()>1)
	    {
	    	rs=this.rs;
	    			
	    	if (this.cache.get(0).equals(this.rs))
			{
				this.rs=this.cache.get(1);
				this.rs.first();
			}
			else
			{
				this.rs=this.cache.get(this.page()-1);
				this.rs.last();
			}
	    	this.cache.remove(rs);
	    		    	
	    	rs.close();

	        // When the first page is dropped the former page 1 becomes index 0, so page stays 0;
	        // otherwise it drops by one to match the previous page.
	        if (this.page()>0)
			    this.page--;
	    }
	    else
	    {
	    	this.rs.deleteRow();
	        // After the row set deletes the row, the cursor steps back and, if that leaves it past
	        // the end or before the start, is nudged back onto a row; errors while doing so are
	        // ignored.
	        this.rs.previous();
	        try
			{
				if (this.rs.isAfterLast())
				{
					this.rs.previous();
				}
				else
				{
					if (this.rs.isBeforeFirst())
					{
						this.rs.next();
					}
				}
			}
			catch(Exception d)
			{
				//ignored
			}  
	    }

		// The row now under the cursor is snapshotted and insert mode ends, whichever branch was
		// taken.
		this.storeRow();
		
		this.insert=false;
    }

    public boolean columnUpdated(String columnName) throws SQLException 
    {
    	return this.rs.columnUpdated(columnName);
    }

    public ResultSetMetaData getMetaData() throws SQLException 
    {
    	return this.rs.getMetaData();
    }

	public boolean checkChanged(String columnName, Object value) throws SQLException
	{		
		// findColumn is 1-based, savepoint is 0-based, hence the minus one.
		int index=this.rs.findColumn(columnName)-1;
		
		Object savepoint=this.savepoint[index];
		
		// Compares against the savepoint snapshot, not the live row. Two nulls count as unchanged,
		// one null as changed, and other pairs go through objectEquals, so a saved Integer 5 and a
		// BigDecimal 5.00 count as unchanged.
		return savepoint!=null&&value==null||savepoint==null&&value!=null||savepoint!=null&&value!=null&&!this.objectEquals(savepoint,value);
    }
    
    private boolean isNumeric(Object value)
    {
    	return value instanceof Number;
    }
    
    public byte getByte(String columnName) throws SQLException 
    {
		return this.rs.getByte(columnName);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException 
    {
		this.updateDataObject(columnName, x);
		
		this.rs.updateTimestamp(columnName,x);
    }

    public int getFetchDirection() throws SQLException 
    {
		return this.rs.getFetchDirection();
    }

    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException 
    {
		this.rs.updateBinaryStream(columnName,x,length);
    }

    public DBConnection getConnection()
    {
    	return this.con;
    }

    public Array getArray(String columnName) throws SQLException 
    {    	
		return this.rs.getArray(columnName);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException 
    {
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateTimestamp(columnIndex, x);
    }

    public float getFloat(int columnIndex) throws SQLException 
    {
    	return this.rs.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) throws SQLException 
    {
    	return this.rs.getInt(columnIndex);
    }

    public String getString(String columnName) throws SQLException 
    {
    	return this.rs.getString(columnName);
    }

    public void updateObject(String columnName, Object x, int scale) throws SQLException 
    {
		this.updateDataObject(columnName,x);
		
		this.rs.updateObject(columnName,x,scale);
    }

    public String getCursorName() throws SQLException 
    {
    	return this.rs.getCursorName();
    }
    
    public String getSQL() 
    {
    	return this.SQL;
    }

    public void updateByte(String columnName, byte x) throws SQLException 
    {
		this.updateDataObject(columnName, x);
		
		this.rs.updateByte(columnName,x);
    }

    //not supported
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException 
    {
    	return null;
    }

    public void clearWarnings() throws SQLException 
    {
    	this.rs.clearWarnings();
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException 
    {
		this.updateDataObject(columnName, x);
		
		this.rs.updateBigDecimal(columnName,x);
    }

    public short getShort(int columnIndex) throws SQLException 
    {    	
    	return this.rs.getShort(columnIndex);
    }

    public java.sql.Date getDate(int columnIndex) throws SQLException 
    {
    	return this.rs.getDate(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException 
    {
        return this.rs.getTimestamp(columnIndex, cal);
    }

    public int findColumn(String columnName) throws SQLException 
    {    	
    	return this.rs.findColumn(columnName);
    }

	public int getConcurrency() throws SQLException 
	{
		return this.rs.getConcurrency();
    }

	
	public short getShort(String columnName) throws SQLException 
	{
		return this.rs.getShort(columnName);
    }

	public Blob getBlob(String columnName) throws SQLException 
	{
		return this.rs.getBlob(columnName);
    }

	public void updateNull(String columnName) throws SQLException 
	{
		this.updateDataObject(columnName,null);
		
		this.rs.updateNull(columnName);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException 
	{
		return this.rs.getBigDecimal(columnName);
	}
	
	private boolean objectEquals(Object a, Object b)
	{
		boolean result=false;
		
		// Numbers are compared through BigDecimal built from their text, so Integer 5 and Double
		// 5.0 give "5" and "5.0", which compare equal; a NaN or infinite Double makes the
		// BigDecimal constructor throw NumberFormatException.
		if (this.isNumeric(a)&&this.isNumeric(b))
		{
			BigDecimal ax=new BigDecimal(a.toString());
			BigDecimal bx=new BigDecimal(b.toString());
			result=ax.compareTo(bx)==0;
		}
		else
			if (a instanceof String&&b instanceof String)
			{
				// Strings are compared after trimming, so "abc " equals "abc"; other types fall
				// back to equals.
				String sa=a.toString().trim();
				String sb=b.toString().trim();
				result=sa.equals(sb);
			}
			else
			{
				result=a.equals(b);
			}
		
		return result;
	}

	public long getLong(int columnIndex) throws SQLException 
	{
		return this.rs.getLong(columnIndex);
	}

	public void updateInt(String columnName, int x) throws SQLException 
	{
		this.updateDataObject(columnName, x);
		
		this.rs.updateInt(columnName,x);
	}

	public void updateFloat(String columnName, float x) throws SQLException 
	{
		this.updateDataObject(columnName, x);
		
		this.rs.updateFloat(columnName,x);
	}

	public void updateObject(int columnIndex, Object x, int scale) throws SQLException 
	{
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateObject(columnIndex,x,scale);
	}

	public void beforeFirst() throws SQLException 
	{
		// Only returns to page 0; later pages stay cached, so next reuses them without fetching
		// again.
		this.goToPage(0);
		this.rs.beforeFirst();
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException 
	{
        return this.rs.getTime(columnIndex,cal);

	}

	public byte[] getBytes(String columnName) throws SQLException 
	{
		return this.getBytes(this.rs.findColumn(columnName));
	}

	public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException 
	{		
		return this.rs.getObject(columnName,map);
	}
	
	public Object getOldObject(String col)
	{
		// Returns null both for a missing entry and for a recorded null; hasOldValue tells the two
		// apart.
		return this.old.get(col);
	}
	
		
	private void updateDataObject(int column, Object p) throws SQLException
	{
		//just to put it in old
		if (this.rs.getObject(column)!=null&&p==null||this.rs.getObject(column)==null&&p!=null||this.rs.getObject(column)!=null&&p!=null&&!this.objectEquals(this.rs.getObject(column), p))
			if (!this.old.containsKey(this.getMetaData().getColumnName(column)))
			    this.old.put(this.getMetaData().getColumnName(column),this.rs.getObject(column));
		
		return;
		
	}
	
	public boolean columnUpdated(int index) throws SQLException
	{
		return this.rs.columnUpdated(index);
	}
	
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException 
	{
		this.rs.updateCharacterStream(columnName,reader,length);
    }

	public Object getObject(String columnName) throws SQLException 
	{		
		return this.rs.getObject(columnName);
	}

	public int getRow() throws SQLException
	{
		// Absolute position is the sizes of the pages before the current one plus the row within
		// it; with pages of 10 and 10 and row 3 on the second page the result is 13. It returns 0
		// when the page is not on a row.
		int row=0;
		
		if (this.rs.getRow()!=0)
		{
			int n=this.cache.size();
            for(int i=0;i<n;i++)
            {
            	// The current page is located by equals against each cached entry, which stops the
            	// sum at its position.
            	if (this.cache.get(i).equals(this.rs))
            	{
            		break;
            	}

            	row+=this.cache.get(i).size();
            }

            row+=this.rs.getRow();
		}
		else
			row=0;
		
		return row;
	}
	
	public void updateArray(String columnName, Array x) throws SQLException 
	{
		this.rs.updateArray(columnName,x);
	}

	public boolean relative(int rows) throws SQLException
	{
		// Always throws, so relative moves are not available through this class.
		throw new SQLException(a.a(""));
	}

	protected void ignoreInserted(Map<String, Object> map)
	{
		// Forwards to the source, so it requires open to have run.
		this.src.ignoreInserted(map);
	}
	
    public boolean rowDeleted() throws SQLException
    {
        return this.rs.rowDeleted();
    }

	public void moveToInsertRow() throws SQLException 
	{
		// Acts only on the first call until moveToCurrentRow or deleteRow. It saves the current
		// row number, clears old and moves to the insert row, then sets every column to null
		// before the snapshot. Later updates are therefore recorded as changes from null.
		if (!this.insert)
		{
			this.insert=true;
		
			this.lastBeforeInsert=this.getRow();
			
			this.ins=true;
			
        	this.old.clear();
	    
	    	this.rs.moveToInsertRow();
	    	
	    	for(int i=1;i<=this.rs.getMetaData().getColumnCount();i++)
	    		this.rs.updateNull(i);;
	    
	    	this.storeRow();
		}
	}

	public void setFetchSize(int rows) throws SQLException
	{
		this.rs.setFetchSize(rows);
	}

	public java.sql.Date getDate(String columnName, Calendar cal) throws SQLException 
	{
		return this.rs.getDate(columnName,cal);
    }
    
	public boolean rowInserted() throws SQLException 
	{
		return this.rs.rowInserted();
    }

	public Array getArray(int columnIndex) throws SQLException
	{
		return this.rs.getArray(columnIndex);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException 
	{
		return this.rs.getCharacterStream(columnIndex);
	}

	public URL getURL(int columnIndex) throws SQLException 
	{
		return this.rs.getURL(columnIndex);
	}

	public Statement getStatement() throws SQLException 
	{
		return this.rs.getStatement();
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException 
	{
		return this.rs.getObject(columnIndex,map);
	}

	public Ref getRef(String columnName) throws SQLException 
	{
		return this.rs.getRef(columnName);
	}

	public int getInt(String columnName) throws SQLException 
	{
		return this.rs.getInt(columnName);
	}

	public void updateRef(String columnName, Ref x) throws SQLException 
	{
		this.rs.updateRef(columnName,x);
	}

	public Time getTime(int columnIndex) throws SQLException 
	{
		return this.rs.getTime(columnIndex);
	}

	private void updateDataObject(String column, Object p) throws SQLException
	{
		//just to put it in old
		if (this.rs.getObject(column)!=null&&p==null||this.rs.getObject(column)==null&&p!=null||this.rs.getObject(column)!=null&&p!=null&&!this.objectEquals(this.rs.getObject(column), p))
			if (!this.old.containsKey(column))
			    this.old.put(column,this.rs.getObject(column));
			
		return;
		
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException 
	{
		// BLOB columns are streamed through their Blob, and a SQL NULL gives null; other types use
		// the page's own binary stream.
		if (this.rs.getMetaData().getColumnType(columnIndex)==Types.BLOB)
		{
			Blob blob=this.rs.getBlob(columnIndex);
			if (blob==null)
				return null;
			else
				return blob.getBinaryStream();
		}
		else
			return this.rs.getBinaryStream(columnIndex);
    }

	public void updateBytes(String columnName, byte[] x) throws SQLException
	{
		this.updateBytes(this.rs.findColumn(columnName),x);
	}
	
	public void updateDouble(int columnIndex, double x) throws SQLException 
	{
		this.updateDataObject(columnIndex,x);
		
		this.rs.updateDouble(columnIndex,x);
	}

	public boolean isBeforeFirst() throws SQLException
	{
		// Only the position before page 0's first row counts as before the first row.
		return this.page()==0&&this.rs.isBeforeFirst();
	}

	public int getFetchSize() throws SQLException
	{
		return this.rs.getFetchSize();
	}

  // JDBC 4 methods (java.sql.ResultSet on Java 6+), delegated to the current page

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
    // Reports the state of the current page only, not of the source or the other cached pages.
    return rs.isClosed();
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // True when this object itself implements iface; otherwise the current page decides.
    return iface.isInstance(this) || rs.isWrapperFor(iface);
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this object when it implements iface, otherwise whatever the current page unwraps
    // to.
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
