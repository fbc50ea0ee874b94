/*
 * Describes one column's data type, keyed by a java.sql.Types code plus scale, precision and
 * display size, and converts values between user-facing text, SQL literal text and ResultSet
 * updates. The type is settled by the sqlType constructor or by setSQLType, which derives the
 * Variant kind, mask type, presentation mask, web mask and the update and parse patterns read from
 * system configuration. getMasked formats a value by building a Variant in getVariant and passing
 * it to DecimalFormat or VariantFormatStr; the reverse path strips mask literals in
 * extractStringMask or extractNumberMask and converts in getObject or toNumber. Integer and double
 * classification reads dSize and iSize, so setSQLType must run before masks or numeric checks are
 * relied on.
 */
package wfr.com;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import oracle.jdbc.OracleTypes;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;

//
// Representa um tipo de dado.
// Ele utiliza como base o JDBC (java.sql.Types).
//

public class WFRDataType implements Cloneable, java.io.Serializable 
{
	private static final long serialVersionUID = 8082268599768005793L;
	
	/**
	 * Shared by all instances; used where a time value fails to parse and where column precision
	 * cannot be read.
	 */
	private static Logger logger = Logger.getLogger(WFRDataType.class);
	/**
	 * The three values stored in maskType: getUpdateValue and getUpdateObjectValue branch on
	 * MASK_NUMBER, and the other two mark string and date or time columns.
	 */
	public static final int MASK_STRING 	= 0;
	public static final int MASK_NUMBER 	= 1;
	public static final int MASK_DATE   	= 2;
	final String STRING_MASK_CHARS = "";
	final String NUMBER_MASK_CHARS = "";
	final String TIMESTAMP_FORMAT = "";
	final String TIMESTAMP_FORMAT_NO_SECONDS = "";
	final String DATE_FORMAT = "";
	final String FLOATFORMAT = "";
	final String INTFORMAT = "";
	/**
	 * Reference type name; isTime and isSQLDate test its prefix, so changing it through setType
	 * can change how a DATE or TIMESTAMP column is classified.
	 */
	private String type = ""; //tipo de referência
    private int code;
	/**
	 * Stays OTHER until a constructor or setSQLType assigns it; OTHER matches none of the SQL
	 * classification checks.
	 */
	private int sqlType = java.sql.Types.OTHER;
	private String presentationMask = "";
	private String webMask = "";
	/**
	 * Pattern passed to Functions.toDate when text is turned into a Variant; taken from
	 * configuration for DATE and TIMESTAMP.
	 */
	private String mParse="";
	/**
	 * Pattern used by getUpdateValue to render dates for SQL text.
	 */
	private String mUpdate="";
    /**
     * Borland Variant kind used for formatting and parsing; setSQLType replaces the STRING default
     * for dates, times, booleans and numbers.
     */
    private int varType = Variant.STRING;
    private int size = 0;
    /**
     * Column scale; values of zero or below are raised to 9 for double columns in setSQLType, and
     * a positive value makes an integer Variant kind count as double.
     */
    private int dSize = 0;
    /**
     * Column precision; isSQLInteger needs it nonzero for NUMERIC and DECIMAL, and getObject pads
     * CHAR values up to it.
     */
    private int iSize = 0;
    private int maskType = 0;
    private String regularExpression = "";
    /**
     * Source of configured patterns; kept so setFormatMask can rerun setSQLType.
     */
    private WFRSystem sys;

    /**
     * The checks run in a fixed order (date, time, integer, double) and the first match decides
     * the name, so a column satisfying two checks gets the earlier one.
     */
    public String getTypeName() {
    	if (this.isDate()) {
    		return a.a("");
    	}
    	if (this.isTime()) {
    		return a.a("");
    	}
    	if (this.isInteger()) {
    		return a.a("");
    	}
    	if (this.isDouble()) {
    		return "";
    	}
    	
    	return a.a("");
    }
    
	/**
	 * A non-blank formatMask wins; gridMask is used only when formatMask is null or blank,
	 * gridMask is non-blank and it fails the pattern test. Both nulls become empty strings.
	 * sqlType stays OTHER here, so setSQLType must be called before numeric or date behaviour
	 * applies.
	 */
	public WFRDataType( int code, String type, String gridMask, String formatMask, WFRSystem sys) 
	{
		this.sys = sys;
		this.code = code;
		this.type = type;
		this.presentationMask = formatMask;
		
		if (this.presentationMask == null)
			this.presentationMask = "";

		if (gridMask == null)
			gridMask = "";

		if (this.presentationMask.trim().length() == 0)
			if ((gridMask.trim().length() != 0) && !gridMask.matches(a.a("")))
				this.presentationMask = gridMask;
	}

	/**
	 * Builds a type from its name alone, with code 0 and no masks.
	 */
	public static WFRDataType getDataType(String type, WFRSystem sys) 
	{
		return new WFRDataType(0, type, "", "", sys);
	}

	public void setType(String type) 
	{
		this.type = type;
	}
	
	public String getType() {
		return this.type;
	}

	/**
	 * dSize and iSize stay 0 here, so a NUMERIC column counts as double, while a DECIMAL column
	 * counts as neither integer nor double until setSQLType supplies sizes.
	 */
	public WFRDataType(int sqlType, WFRSystem sys) 
	{
		this.sys = sys;
		
		this.sqlType = sqlType;
		this.code = 99999;
		this.presentationMask = "";

		this.mUpdate = "";
		this.mParse = "";
		this.maskType = MASK_STRING;

		// Only DATE, TIME and TIMESTAMP get special handling; every other SQL type keeps the
		// STRING Variant kind and MASK_STRING.
		switch( sqlType ) 
		{
			case java.sql.Types.DATE:
				this.presentationMask = "";
				this.webMask = "";
	    		
				this.mUpdate = sys.getConfig( a.a("") );
				this.mParse = sys.getConfig( a.a("") );
				
				this.varType = Variant.DATE;
				this.maskType = WFRDataType.MASK_DATE;
				break;

			case java.sql.Types.TIME:
				this.presentationMask = "";
				this.mUpdate = "";
				this.mParse = "";
				this.varType = Variant.TIME;
				this.maskType = WFRDataType.MASK_DATE;
				break;
				
			case java.sql.Types.TIMESTAMP:
				this.presentationMask = "";
				this.webMask = "";
	    		
				this.mUpdate = sys.getConfig( a.a("") );
				this.mParse = sys.getConfig( a.a("") );
				
				this.varType = Variant.TIMESTAMP;
				this.maskType = WFRDataType.MASK_DATE;
				break;
		}
		
	}
	
	public String getFormatMask() {
		return this.presentationMask;
	}
	
	public String getRegularExpression() {
		return this.regularExpression;
	}
	
	public void setRegularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
	}
	
	public int getCode() {
		return this.code;
	}

	public int getSQLType() {
		return this.sqlType;
	}

	public boolean isDouble() {
		return isSQLDouble(this.sqlType);
	}
    /**
     * Classifies by Variant kind, not SQL type. Because isInteger(int) includes BIGDECIMAL, a
     * BIGDECIMAL column with a positive scale counts as double here.
     */
    private boolean isDouble(int vartype) {
        if ((vartype == Variant.DOUBLE) || (vartype == Variant.FLOAT)) {
        	return true;
        }
        
        if (isInteger(vartype) && (this.dSize > 0)) {
        	return true;
        }
    	
        return false;
    }
    
	/**
	 * SQL-type test; unlike isInteger(int), which tests a Variant kind.
	 */
	public boolean isInteger() {
		return isSQLInteger(this.sqlType);
    }
	public int getIntegerSize() {
		return this.iSize;
	}
	
	public int getSize() {
		return this.size;
	}
	
	public int getDecimalSize() {
		return this.dSize;
	}
	
	public boolean isDate() {
		return isSQLDate(this.sqlType);
	}
	public boolean isTimestamp() {
		return isSQLTimestamp(this.sqlType);
	}
	
	public boolean isTime() {
		if (sqlType == java.sql.Types.TIME) {
			return true;
		}
		if (type.startsWith("")) {
			return true;
		}
		return false;
	}
	
	public boolean isBoolean() {
		return isSQLBoolean(sqlType);
	}
	
	public boolean isNumeric()
	{
		return isSQLInteger(this.sqlType) || isSQLDouble(this.sqlType);
	}
	
	/**
	 * Writes a text value into the current ResultSet row. The first matching branch decides the
	 * conversion, and the tagged suffix checks come before any column-type checks.
	 */
	public void updateResultSet( String columnName, String value, ResultSet row ) throws Exception 
	{

		// A column holding the auto-increment placeholder is left alone, so the generated value is
		// not overwritten.
		if( row.getObject(columnName ) instanceof Criteria.AutoincValue ) 
			return;

		if( value == null || value.length() <= 0 || value.compareTo("") == 0) 
		{
			row.updateNull(columnName);
			return;
		}

		// A value wrapped in single quotes is stored without them.
		if( value.charAt(0) == '\'' && value.charAt(value.length()-1) == '\'' )
			value = value.substring( 1, value.length() -1 );		

		if( value.endsWith( a.a("") ) ) 
		{
			// The text before the suffix is read as milliseconds since the epoch and stored as a
			// SQL date.
			long _value = Long.parseLong( Functions.getIniString( value, a.a("") ) );
			row.updateDate(columnName, new java.sql.Date(_value) );
		}
		else
		if( value.endsWith( a.a("") ) ) 
		{
			BigDecimal _value = new BigDecimal( Functions.getIniString( value, a.a("") ) );
			row.updateBigDecimal(columnName, _value );
		}
		else
		if( isDate() ) 
		{
			// A null from Functions.toDate means the text did not parse, reported as an invalid
			// date rather than written as null.
			java.util.Date d = Functions.toDate(value, a.a(""));
			if (d == null)
				throw new WFRException( ExceptionMessage.ERROR_INVALID_DATE_FORMAT, value );
			
			row.updateDate( columnName, new java.sql.Date( d.getTime() ) );	
		}
		else 
		if( isTime() && (sqlType==java.sql.Types.TIMESTAMP) ) 
		{
			java.text.DateFormat df = null;
			// The pattern is picked by length: an 8-character value takes the first pattern, a
			// 5-character value the second.
			if( value.length() > 5 )
				df = new java.text.SimpleDateFormat("");
			else
				df = new java.text.SimpleDateFormat("");
			
			java.util.Date d = null;
			
			try {
				d = df.parse(value);
			}
			catch( java.text.ParseException pex ) {
				logger.error("",sys.getCode(),pex);
				throw new WFRException(ExceptionMessage.ERROR_INVALID_HOUR_FORMAT,value);
			}
			row.updateTimestamp( columnName, new java.sql.Timestamp( d.getTime() ) );
		}
		else 
		if( isSQLInteger(sqlType) ) 
		{
			// toNumber drops every character except digits, '.', 'E' and '-', and longValue
			// truncates, so "1,234.9" becomes 1234.
			BigDecimal b = toNumber(value,'.');
			row.updateLong(columnName, b.longValue() );
		}
		else 
		if( isSQLDouble(sqlType) ) 
		{
			BigDecimal b = toNumber(value,'.');
			row.updateBigDecimal(columnName, b );
		}
		else 
		if (WFRData.isBinary( row, columnName))		
		{
			// String.getBytes uses the platform default charset.
			row.updateBytes(columnName, value.getBytes() );
		}
		else 
		if(WFRData.isBoolean( row, columnName))		
		{
			// True only when the value equals one of the three accepted tokens; anything else is
			// stored as false.
			row.updateBoolean(columnName, value.contentEquals("") 
											|| value.contentEquals("")
											|| value.contentEquals(a.a("")) );
		}
		else
		{
			row.updateString(columnName, value );
		}
	}
	
	public void updateObjectResultSet(String columnName,Object value,ResultSet row) throws Exception 
	{
		// The value is unwrapped first, so a wrapped value is matched by its inner type below.
		value = Data.getObject(value);
		if (row.getObject(columnName) instanceof Criteria.AutoincValue) 
		{
			return;
		}

		if (value == null) 
		{
			row.updateNull(columnName);
		}
		else 
		if (value instanceof String) 
		{
			// An empty string is written as SQL null, not as an empty string.
			if (((String) value).length() > 0 && !((String)value).equals("") ) 
				row.updateString(columnName, (String) value);
			else 
				row.updateNull(columnName);
		}
		else 
		if (value instanceof java.math.BigDecimal) 
		{
			row.updateBigDecimal(columnName, (BigDecimal) value);
		}
		else 
		if (value instanceof java.lang.Double) 
		{
			row.updateDouble(columnName, ((Double)value).doubleValue() );
		}
		else 
		if (value instanceof java.lang.Long) 
		{
			row.updateLong(columnName, ((Long)value).longValue() );
		}
		else 
		if (value instanceof java.sql.Time) 
		{
			row.updateTime(columnName, (Time)value );
		}
		else
		if (value instanceof java.sql.Timestamp) 
		{
			row.updateTimestamp(columnName, (Timestamp)value );
		}
		else
		if (value instanceof java.sql.Date ) 
		{
			row.updateDate(columnName, (Date) value );
		}
		else 
		if (value instanceof java.util.Date )
		{
			row.updateDate(columnName, new java.sql.Date( ((java.util.Date)value).getTime() ) );
		}
		else 
		if (value instanceof java.lang.Boolean) {
			row.updateBoolean(columnName, ((Boolean) value).booleanValue() );
		}
		else 
		{
			row.updateObject(columnName, value );
		}
		
	}	
	
	/**
	 * Formats with the presentation mask, parsing input through the configured parse pattern.
	 */
	public String getMaskedValue(String value) {
		return getMasked(value, this.presentationMask, this.mParse );
	}
	
	public String getMaskedValue(String value,String aMask) {
		return getMasked(value, aMask, this.mParse );
	}

	public String getUpdateValue(String value,boolean nullOnEmpty,boolean antiSql) {
		// The presentation mask goes into the parse-pattern parameter of the five-argument
		// overload, and mUpdate is the output mask.
		return getUpdateValue(value, nullOnEmpty, this.mUpdate, this.presentationMask, antiSql );
	}

	
	public String getWebMask()
	{
		return this.webMask;
	}
	
	/**
	 * Produces the text used inside a SQL statement. The value must not be null outside the date
	 * branch, since ret.trim() runs on the result.
	 */
	public String getUpdateValue(String value, boolean nullOnEmpty, String mUpdate,String mParse,boolean antiSql)
	{
		// Converte o valor para ser utilizado no update do SQL
		
		String ret = value;
		
		if (this.isDate() || (this.isTime() && (this.sqlType != java.sql.Types.TIMESTAMP) ))
			ret = getMasked(value, mUpdate, mParse);
		else if (this.isTime() && (this.sqlType == java.sql.Types.TIMESTAMP))
		{
			if (value.length() > 0)
			{
				// For a time stored in a TIMESTAMP column, a fixed day (1 January 1980) is
				// formatted with the configured pattern and only its first ten characters are kept
				// as the date part; the time-of-day fields from Calendar.getInstance are cut off
				// by that substring.
				java.text.DateFormat dateFormat = new java.text.SimpleDateFormat(sys.getConfig(a.a("")));
				Calendar c = Calendar.getInstance();
				c.set( 1980, 0, 1);
				ret = dateFormat.format(c.getTime());
				ret = ret.substring(0,10);
				
				// Longer time values are appended as they are; values of five characters or fewer
				// get an extra suffix after them.
				if (value.length() > 5)
					ret = ret + a.a("") + value;
				else
					ret = ret + a.a("") + value + a.a("");
			}
		}
		else if (this.maskType == WFRDataType.MASK_NUMBER)
		{
			ret = extractNumberMask(value );
		}
		else
		{
			if ((this.presentationMask.length() > 0) && (this.presentationMask.indexOf(a.a("")) != -1) )
				ret = extractStringMask(this.presentationMask,value);
		}
		
		// Blank results become a fixed literal when nullOnEmpty is set, booleans map to one of two
		// literals, and other non-numeric values are wrapped with their content rewritten by
		// replaceAll; numeric text passes through bare.
		if (nullOnEmpty && (ret.trim().length() == 0))
			ret = "";
		else if (isBoolean())
		{
			ret = (!ret.equals("") && !ret.equals("") ? "" : "");
		}
		else if (!this.isNumeric() && antiSql)
		{//Se não é um numerico, tambem tem de apostrofar o dado.
			
			ret = a.a("") 
					+ ret.replaceAll(a.a(""), a.a("")) + a.a("");
		}
		
		return ret;
	}

	/**
	 * Same conversion with antiSql on.
	 */
	public String getUpdateValue(String value, boolean nullOnEmpty, String mUpdate, String mParse)
	{
		return getUpdateValue(value, nullOnEmpty, mUpdate, mParse, true );
	}

	/**
	 * First builds the set of literal characters in the mask: placeholder characters are skipped
	 * unless escaped by a preceding backslash, and backslashes themselves are not kept. Then every
	 * occurrence of those literals is removed from the value, leaving only the user-entered
	 * characters.
	 */
	public String extractStringMask(String mask,String value)
	{
		String s = "";
		for( int i = 0; i < mask.length(); i ++ ) 
		{

			char c = mask.charAt(i);
			if( "".indexOf(c) != -1) 
			{
				if (i > 0)
					if (mask.charAt(i-1) == '\\')
						s += c;
				continue;
			}

			if (c != '\\')
				s += c;
		}
		value = Functions.removeChars( value, s );
		return value;
	}

	private String extractNumberMask(String value)
	{
		String ret = "";
		
		// Checked on the raw value before any filtering, since the marker is dropped by the loop
		// below.
		boolean yesPercent = (value.indexOf(a.a("")) != -1);//Se tem o % tem de fazer diferença depois
		char[] numbers = toCharArray( value );
		
		for( int i = 0; i < numbers.length; i ++ ) 
		{
			char c = numbers[i];
			char cp = (i > 0 ? numbers[i-1] : ' ');
			
			// Keeps digits, comma, 'E' and '-', except a character right after a backslash, which
			// is an escaped literal.
			if( (Character.isDigit(c) || c == ',' || c == 'E' || c=='-') && (cp != '\\') )
				ret += c;

		}		
		
		ret = ret.replaceAll(a.a(""),a.a(""));
		
		if (yesPercent)
		{
			if (this.isDouble(this.varType))
			{
				double x = Double.parseDouble(ret) / 100.0;
				ret = String.valueOf(x);
			}
			if (this.isInteger(this.varType))
			{
				// Integer percentages are divided by 100 and rounded half up, so "1250" becomes
				// 12.5 and then 13.
				double x = Long.parseLong(ret) / 100.0;
				ret = String.valueOf(Math.round(Math.round(x)));
			}
		}
		
		return ret;
	}
	
	/**
	 * A null or empty value yields null instead of a parse attempt.
	 */
	public Object getMaskedObject(String value, String mask) throws Exception {
		
		Object ret = null;
		if (value != null)
		{
			if (value.length() > 0)
			{
				ret = getObject(value, mask);
			}
		}
		return ret;
	}
	
	/**
	 * Concatenates s n times; n of zero or less gives an empty result.
	 */
	private static String repeat(String s,int n) 
	{
		String ss = "";
		for (int i=1; i <=n; i ++ ) 
			ss = ss + s;
		return ss;
	}
	
	/**
	 * Turns text into the Java object for this column. Dates and times (except a VARCHAR column
	 * flagged as time) are parsed with the mask and wrapped as Timestamp or Time to match sqlType.
	 */
	private Object getObject(String value,String mask) throws Exception  
	{
		java.lang.Object retObj = null;
		
		if (this.isDate()  || (this.isTime() && (this.sqlType != java.sql.Types.VARCHAR) )) 
		{
			
			java.util.Date d = Functions.toDate(value,mask);
			retObj = d;
			
			if( d == null ) 
				throw new WFRException(ExceptionMessage.ERROR_VALUE_MUST_BE_DATE,value);

			
			if( this.sqlType == java.sql.Types.TIMESTAMP)
				retObj = new java.sql.Timestamp( d.getTime() );
			
			if( this.sqlType == java.sql.Types.TIME )
				retObj = new java.sql.Time( d.getTime() );
			
		}
		else if( isDouble(this.varType) )
		{
			retObj = toNumber(value, '.' );
		}
		else if( isInteger(this.varType) )
		{
			// toNumber then longValue drops any fraction, so "12.7" becomes 12.
			retObj = toNumber(value, '.' ).longValue();
		}
		else 
		if( this.sqlType == java.sql.Types.CHAR )
		{
			// completa o valor até o tamanho da coluna
			String temp = value.toString();
			// Pads CHAR values up to iSize with one literal per missing character: iSize 5 and
			// "ab" gets three appended. Values at or over iSize are left as they are.
			for( int i = this.iSize - value.length(); i>0; i-- )
				temp += a.a("");
			
			retObj=temp;
		}
		else
			retObj = value;
		
		return retObj;
	}
	
	/**
	 * Formats value for display. A null value gives an empty string; an empty value or empty mask
	 * returns the value unchanged apart from the date cleanup at the end.
	 */
	public String getMasked(String value, String mask,String aParse) 
	{
		if (value == null)
			return "";
		
		String ret = value;
		if ((value.length() > 0) && (mask.length() > 0)) 
		{

			int _var = this.varType;
			
			if (this.isNumeric()) 
			{
				mask = mask.replace('%',' ').trim();//evitar de dar erro que não existe o parser para % (percent)
				
				// A mask containing a backslash is not a numeric pattern, so the STRING kind is
				// used for the double-or-long decision; getVariant still builds the Variant from
				// the column's own kind.
				if (!this.isAnNumberMask(mask))//A mask tem '\' então não é uma mask de número
					_var= Variant.STRING;
				
				DecimalFormat f = (DecimalFormat)DecimalFormat.getNumberInstance( new Locale(a.a(""),a.a("")) );
				
				f.applyPattern(mask);
				
				if( this.isDouble(_var) )
					ret = f.format(getVariant(value,aParse).getAsBigDecimal());
				else
					ret = f.format(getVariant(value,aParse).getAsLong());
			}
			else 
			{
				String retAux = value;

				// Case letters act by position: a 'U' in the mask uppercases the value character
				// at the same index and an 'l' lowercases it, so mask "Ul" turns "ab" into "Ab".
				// Positions past the shorter of the two strings are untouched.
				for (int c=0; c < mask.length() && c < value.length(); c++)
				{
					if (mask.charAt(c) == 'U')
					{
						value = value.substring(0, c).concat((value.substring(c,c+1)).toUpperCase()).concat(value.substring(c+1));
					}
					if (mask.charAt(c) == 'l')
					{
						value = value.substring(0, c).concat((value.substring(c,c+1)).toLowerCase()).concat(value.substring(c+1));
					}
				}
				
				if( !mask.matches(a.a("")) && !mask.matches(a.a("")) )
				{
					mask = mask.replaceAll(a.a(""), "");
					mask = mask.replaceAll(a.a(""), "");
					
					// Timestamp masks are normalised by their length after the removals: above 18,
					// exactly 16, exactly 13 and exactly 10 each select a replacement mask.
					if (_var==Variant.TIMESTAMP)
					{
						mask=mask.replaceAll(a.a(""), "");
						mask=mask.replaceAll(a.a(""), "");
						mask=mask.replaceAll(a.a(""), "");
						if( mask.length() > 18 )
							mask="";
						if( mask.length() > 15 && mask.length() <17)
							mask="";
						if( mask.length() > 12 && mask.length() < 14)
							mask=a.a("");
						if( mask.length() > 9 && mask.length() < 11)
							mask="";
					}
						
					// A mask starting with this two-character prefix, in any case, leaves the
					// value unformatted.
					if( mask.length() >= 2 && mask.substring(0, 2).toUpperCase().equals("") ) {
						retAux = value;
					}
					else
					{	
						VariantFormatStr VF = new VariantFormatStr(mask,_var,new Locale(a.a(""),a.a("")));
						retAux = VF.format(getVariant(value,aParse));
					}
					ret = retAux;
				}
				else 
				{
					String[] subStrings = null;
					
					int max = 0;
					String trailer = "";
					
					// Case-forcing masks: the first split part sets how many leading characters
					// are formatted, and the rest of the value is appended in forced case. With a
					// 3-character first part, "abcdef" has "abc" formatted and "DEF" appended
					// under the uppercase rule. An exact match of the bare marker recases the
					// whole value instead.
					if( mask.matches(a.a("")) )
					{
						if (!mask.equals(a.a(""))) 
						{
							subStrings = mask.split(a.a(""));
							max = Math.min(subStrings[0].length(), value.length());
							trailer = value.substring( max ).toUpperCase();
						}
						else
							ret = value.toUpperCase();
					}
					if( mask.matches(a.a("")) )
					{
						if (!mask.equals(a.a(""))) 
						{
							subStrings = mask.split(a.a(""));
							max = Math.min(subStrings[0].length(), value.length());
							trailer = value.substring( max ).toLowerCase();							
						}
						else
							ret = value.toLowerCase();
					}
					
					// max stays 0 when neither case pattern matched with a split, and then ret
					// keeps whatever was set above.
					if( max > 0 ) 
					{

						String v = value.substring(0,max);
						subStrings[0] = convertStringMask( subStrings[0] );
					
						subStrings[0] = subStrings[0].replaceAll(a.a(""), "");
						subStrings[0] = subStrings[0].replaceAll(a.a(""), "");
						subStrings[0] = subStrings[0].replaceAll(a.a(""), "");
						subStrings[0] = subStrings[0].replaceAll("", "");
						subStrings[0] = subStrings[0].replaceAll("", "");
						subStrings[0] = subStrings[0].replaceAll(a.a(""), "");
						subStrings[0] = subStrings[0].replaceAll(a.a(""), "");
						
						VariantFormatStr vfs = new VariantFormatStr(subStrings[0],_var, new Locale(a.a(""),a.a("")));
										
						v = vfs.format( getVariant(v,aParse) );
						v = v.concat(trailer);
						ret = v;
					}
				}
			}
		}
		
		if (ret == null)
			ret = "";
		// Date results have three substrings removed and are trimmed.
		if (isDate())
			ret=ret.replace(a.a(""), "").replace(a.a(""), "").replace(a.a(""), "").trim();
		
		return ret;
	}
	
	
	/**
	 * Builds the Variant that the format calls consume, choosing the kind from the column type.
	 * Date or time text longer than ten characters is stored as a timestamp, ten or fewer as a
	 * date.
	 */
	private Variant getVariant(String value,String aParse) 
	{
		Variant v = new Variant();
		if( isDate() || isTime() ) 
		{
			java.util.Date d = Functions.toDate(value, aParse );
			
			if (value.length() > 10)
				v.setTimestamp( d.getTime() );
			else
				v.setDate( d.getTime() );
		}
		else
		if( isDouble(this.varType) )// numero real 
		{
			BigDecimal b = toNumber(value, '.');
			v.setBigDecimal(b);
		}
		else 
		if( isInteger(this.varType) )// qualquer numero 
		{
			BigDecimal b = toNumber(value, '.');
			v.setLong(b.longValue());
		}
		else
			v.setString( value );
		
		return v;
	}
	
    /**
     * Uppercases and trims, then rewrites tokens in sequence; later replacements see the output of
     * earlier ones, so their order matters.
     */
    public static String convertDateMask( String mask ) 
    {
		String ret = mask.toUpperCase().trim();
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll("", "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll("", "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.replaceAll("", "");
		ret = ret.replaceAll(a.a(""), "");
		ret = ret.trim();
	
	return ret;
	}
	
	/**
	 * Rewrites a string mask token by token; getMasked uses it on the first part of a case-forcing
	 * mask before formatting.
	 */
	public static String convertStringMask( String mask ) 
    {
		String ret = mask.replaceAll( a.a(""), a.a("") );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( "", "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( "", a.a("") );
		ret = ret.replaceAll( a.a(""), a.a("") );
		ret = ret.replaceAll( a.a(""), a.a("") );
		ret = ret.trim();

		return ret;
	}
	
	/**
	 * After stripping, everything after the last separator decides the decimal part: the result is
	 * a prefix (chosen by whether the original mask, not the stripped one, contains a marker),
	 * then a separator literal and one repeated unit per character after the separator. With two
	 * characters after it, the unit is repeated twice.
	 */
	public static String convertNumberMask( String mask ) 
	{
		String ret = mask;
		ret = mask.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.replaceAll( a.a(""), "" );
		ret = ret.trim();
		
		int i = ret.lastIndexOf(a.a(""));
		String s="";
		if( mask.indexOf(a.a("")) == -1 ) 
			s="";
		else
			s=a.a("");
		
		if( i != -1 )
		{
			s+=a.a("");
			s+=repeat("", ret.substring( i+1, ret.length() ).length() );
		}
	
	ret = s;
	return ret;
	}
	
	/**
	 * Same steps as convertNumberMask for number masks and as convertStringMask otherwise. Date
	 * types and a null or empty mask return without a converted mask.
	 */
	private String convertToJsMask( String mask ) 
	{

		String ret = "";
		if( this.isDate() )
			return ret;

		if( mask != null && mask.length() > 0 ) 
		{
			ret = mask;
			if( this.maskType == MASK_NUMBER ) 
			{

				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.trim();
				

				int i = ret.lastIndexOf(a.a(""));
				String s="";
				if( mask.indexOf(a.a("")) == -1 ) 
					s="";
				else
					s=a.a("");
				
				
				if( i != -1 )
				{
					s+=a.a("");
					s+=repeat("", ret.substring( i+1, ret.length() ).length() );
				}
				

				ret = s;

			}
			else 
			{
				ret = ret.replaceAll( a.a(""), a.a("") );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( "", "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( a.a(""), "" );
				ret = ret.replaceAll( "", a.a("") );
				ret = ret.replaceAll( a.a(""), a.a("") );
				ret = ret.replaceAll( a.a(""), a.a("") );
				ret = ret.trim();
			}

		}

		return ret;
	}

	/**
	 * BIT and BOOLEAN both count as boolean.
	 */
	private boolean isSQLBoolean(int sqlTypeNum)
	{
		if( sqlTypeNum == java.sql.Types.BIT || sqlTypeNum==java.sql.Types.BOOLEAN) 
			return true;
		else
			return false;
	}
	
	/**
	 * NUMERIC and DECIMAL count as integer only with scale 0 and a nonzero precision, so
	 * NUMERIC(10,0) is an integer while NUMERIC(10,2) is not.
	 */
	private boolean isSQLInteger(int sqlTypeNum)
	{
		if( sqlTypeNum == java.sql.Types.TINYINT || sqlTypeNum == java.sql.Types.SMALLINT || 
			sqlTypeNum == java.sql.Types.INTEGER || sqlTypeNum == java.sql.Types.BIGINT ||
			((sqlTypeNum == java.sql.Types.NUMERIC || sqlTypeNum == java.sql.Types.DECIMAL ) && (this.dSize==0) && this.iSize!=0)) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * NUMERIC with both scale and precision 0 is treated as double, and NUMERIC or DECIMAL with
	 * any nonzero scale, even negative, is double too. DECIMAL with both at 0 matches neither this
	 * nor isSQLInteger.
	 */
	public boolean isSQLDouble(int sqlTypeNum)
	{
		if( sqlTypeNum == java.sql.Types.REAL ) {
			return true;
		}

		if( sqlTypeNum == java.sql.Types.FLOAT || sqlTypeNum == java.sql.Types.DOUBLE) 
			return true;

		if( sqlTypeNum == OracleTypes.BINARY_DOUBLE || sqlTypeNum == OracleTypes.BINARY_FLOAT ) 
			return true;

		if (((sqlTypeNum == java.sql.Types.NUMERIC ) && (this.dSize==0) && this.iSize==0)
			||
			((sqlTypeNum == java.sql.Types.NUMERIC || sqlTypeNum == java.sql.Types.DECIMAL ) && (this.dSize!=0)   ))
			
			return true;
		
		return false;
	}
	
	private boolean isSQLDate(int sqlTypeNum)
	{
		if( sqlTypeNum == java.sql.Types.DATE ||
			sqlTypeNum == java.sql.Types.TIMESTAMP) {
			if (this.type.startsWith("")) 
				return false;
			
			return true;
		}
		
		return false;
	}
	
	private boolean isSQLTimestamp(int sqlTypeNum)
	{
		if( sqlTypeNum == java.sql.Types.TIMESTAMP) 
			return true;
		
		return false;
	}

	/**
	 * BIGDECIMAL is included, which is why the double check must be made before this one.
	 */
	private boolean isInteger(int variantDataType)
	{
		return variantDataType == Variant.BIGDECIMAL ||
				variantDataType == Variant.BYTE ||
				variantDataType == Variant.INT ||
				variantDataType == Variant.LONG ||
				variantDataType == Variant.SHORT;
	}

	/**
	 * Keeps only digits, the separator, 'E' and '-', so grouping characters are dropped:
	 * "1.234,56" with separator '.' gives "1.23456". BigDecimal throws NumberFormatException on
	 * what is left if it is malformed, such as "1-2".
	 */
	private BigDecimal toNumber(String s,char separador ) 
	{
		String temp = "";
		for( int i = 0; i < s.length(); i++ ) 
		{

			char c = s.charAt(i);
			if(  Character.isDigit(c) || c == separador || c == 'E' || c=='-')
				temp += c;
		}

		// troca o separador decimal por ponto
		temp = temp.replace(separador, '.');
			
		if( temp.trim().length()==0) 
			temp = "";
		return new BigDecimal( temp );
	}

	private char[] toCharArray( String s ) 
	{
		char[] a = new char[s.length()];
		for( int i = 0; i < s.length(); i++ ) 
			a[i] = s.charAt(i);

		return a;
	}

	/**
	 * Counts the literal characters a mask adds to a value: escaped placeholders count, unescaped
	 * placeholders and backslashes do not. setSQLType adds this to the column size.
	 */
	private int maskFixedSize( String mask ) 
	{

		mask = mask.replaceAll( a.a(""), "" );
		mask = mask.replaceAll( a.a(""), "" );
		int c = 0;
		for( int i=0; i < mask.length(); i ++ ) 
		{
			char _c = mask.charAt(i);
			if( "".indexOf(_c) != -1) {
				if (i > 0)
					if (mask.charAt(i-1) == '\\')
						c++;
				continue;
			}

			if (_c != '\\')
				c++;
		}
		return c;
	}

	/**
	 * Used wherever a numeric column's mask might instead be a literal string mask.
	 */
	private boolean isAnNumberMask(String mask) {
		//Em teoria máscara de número é sem '\'.
		return (mask.indexOf('\\') == -1);
	}

	/**
	 * Parses masked text back to a value; numeric columns with a backslash mask are parsed as
	 * strings. A Variant result is unwrapped to a plain object, and null or empty text or an empty
	 * mask gives null. mask must not be null.
	 */
	public Object extractMask(String mask,String res) throws Exception
	{
		Object value=null;

		if(res!=null && res.length() > 0 && mask.length() > 0)
		{
			int tipo = this.varType;
			if ( this.isNumeric() )
			{
				if ( !isAnNumberMask(mask) )//A máscara não é de número, trata como string
					tipo = Variant.STRING;
			}
			
			VariantFormatStr vf = new VariantFormatStr( mask, tipo, new Locale(a.a(""),a.a("")) );
			value = vf.parse(res);
		}

		if(value instanceof Variant) {
			return ((Variant)value).getAsObject();
		}

		return value;
	}

	public void setSQLType( int column, ResultSet row, WFRSystem sys ) throws Exception {

		this.sqlType = row.getMetaData().getColumnType(column);
		this.dSize = row.getMetaData().getScale(column);
		// A failure reading precision is logged and iSize keeps its previous value, so the other
		// metadata still applies.
		try {
			this.iSize = row.getMetaData().getPrecision(column);
		}
		catch( Exception e ) {
			logger.error(e);
		}
		this.size = row.getMetaData().getColumnDisplaySize(column);
		this.setSQLType(this.sqlType, this.dSize, this.iSize, this.size, sys);
	}

	/**
	 * Re-derives everything from the given sizes. The regular expression is split off first so the
	 * later checks see the bare mask, and later blocks can override earlier ones (the time block
	 * after timestamp, double after integer).
	 */
	public void setSQLType( int sqlType, int dSize, int iSize, int size, WFRSystem sys ) throws Exception {

		this.sqlType = sqlType;
		this.dSize = dSize;
		this.iSize = iSize;
		this.size = size;
		this.maskType = MASK_STRING;
		
		if (this.presentationMask.contains(a.a("")) && this.presentationMask.endsWith(a.a("")))//exp regular
			verifyExpRegMask();
		
		if(this.sqlType == java.sql.Types.DATE) 
		{
			this.presentationMask = "";
		
			this.varType = Variant.DATE;
			this.mUpdate = sys.getConfig(a.a(""));
			this.mParse = sys.getConfig(a.a(""));
			this.webMask = "";

			this.maskType = WFRDataType.MASK_DATE;
			
		}

		if(this.sqlType == java.sql.Types.TIMESTAMP) {
			
			// Later thresholds overwrite earlier ones, so the longest one passed wins: a
			// 16-character mask takes the choice for above 15.
			if (!this.presentationMask.equals("") && this.presentationMask != null)
			{
				if (this.presentationMask.length() > 9)
					this.webMask = "";
				if (this.presentationMask.length() > 12)
					this.webMask = "";
				if (this.presentationMask.length() > 15)
					this.webMask = "";
				if (this.presentationMask.length() > 18)
					this.webMask = "";
			}
			else
			{
				this.presentationMask = "";
				
				this.webMask = "";
			}
			if ( (this.webMask.equals("") || this.webMask == null))
			{
				this.webMask = "";
			}
		
			this.varType = Variant.TIMESTAMP;
			this.mUpdate = sys.getConfig(a.a(""));
			this.mParse = sys.getConfig(a.a(""));
			
			this.maskType = WFRDataType.MASK_DATE;
		}

		if (this.isTime()) 
		{
			this.varType = Variant.TIME;

			this.mUpdate = "";
			this.mParse = "";
			
			this.presentationMask = this.presentationMask.replaceAll(a.a(""), "");
			this.presentationMask = this.presentationMask.replaceAll(a.a(""), "");
			this.presentationMask = this.presentationMask.replaceAll(a.a(""), "");
					
			if (this.presentationMask.length() <= 5) 
			{
				this.presentationMask = "";
		    	this.mUpdate = "";
		    	if(this.sqlType == java.sql.Types.TIME) 
		    	{
		    		this.mUpdate = "";
		    	}
			}
			else 
			{
				this.presentationMask = "";
		    	this.mUpdate = "";
			}

			if( this.sqlType == java.sql.Types.TIMESTAMP ) 
			{
				this.mUpdate = sys.getConfig(a.a(""));
				this.mParse = sys.getConfig(a.a(""));
			}
			else
				this.mParse = "";
			
			this.maskType = WFRDataType.MASK_DATE;
			
		}

		
		if(this.isSQLBoolean(this.sqlType)) {
			this.varType = Variant.BOOLEAN;
		}

		if(this.isSQLInteger(this.sqlType)) {
			this.varType = Variant.LONG;
		}

		// Raising scale to 9 makes isDouble(varType) hold for BIGDECIMAL. NUMERIC with scale and
		// precision 0 ends here with dSize 9, and its default mask repeats the decimal unit nine
		// times.
		if(this.isSQLDouble(this.sqlType)) {
			this.varType = Variant.BIGDECIMAL;
			if( this.dSize <= 0 ) {
				this.dSize = 9;
			}
		}
		
		if (this.isNumeric() && this.isAnNumberMask(this.presentationMask) )
		{
			char caracterMaskNumber = '#';
			int dec=0;
			// Decimals counted in the mask replace dSize and switch the web-mask digit from '#' to
			// '0': two decimals give the prefix plus "00", while a mask without decimals and dSize
			// 9 gives nine '#'.
			if ( this.presentationMask.length() > 0 && (dec = this.decimal(this.presentationMask)) > 0)//tem decimal?
			{
					this.dSize = dec;
					caracterMaskNumber = '0';
			}
			
			if( this.isSQLDouble(this.sqlType)  )
			{	
				String mask = "";
				if (this.presentationMask.indexOf(a.a("")) > 0)
					mask = a.a("");
				else
					mask = a.a("");
				
				this.webMask = mask+repeat(""+caracterMaskNumber,dSize);
			}
			if( this.isSQLInteger(this.sqlType) )
			{	
				this.webMask = "";
			}
			if (this.presentationMask.equals("") ) 
			{
				this.webMask = "";
				this.presentationMask = "";
			}

			if(this.presentationMask.length() == 0 ) 
			{
				if( this.isSQLDouble(this.sqlType) ) 
					this.presentationMask = a.a("")+repeat( "", this.dSize );

				if( this.isSQLInteger(this.sqlType) ) 
					this.presentationMask = "";
			}
			this.maskType = WFRDataType.MASK_NUMBER;

			// Numeric columns report size -1.
			this.size = -1;
		}
		else
			if ( this.webMask.length() == 0 )
			{
				// A mask containing this marker, in any case, sets fixed web mask and regular
				// expression values instead of a converted mask.
				if (this.presentationMask.toUpperCase().contains(""))
				{
					this.webMask = "";
					this.regularExpression = "";
				}
				else
				{
					this.webMask = convertToJsMask(this.presentationMask);
				}

			}

		// Literal characters in string masks widen the size; for numeric columns the size becomes
		// the length of the mask after three removals.
		if(this.maskType != WFRDataType.MASK_NUMBER && !this.isDate()) 
		{

			if(this.presentationMask.length() > 0 ) 
			{
				if (this.presentationMask.indexOf(a.a("")) != -1)
				{
					this.size += this.maskFixedSize(this.presentationMask);
					if (this.isNumeric())
					{
						this.size = presentationMask.replaceAll(a.a(""), "").replaceAll(a.a(""), "").replaceAll(a.a(""), "").trim().length();
					}
				}
			}
		}

		// é hora 
		if (this.isTime()) 
		{
			
			if (this.presentationMask.length() <= 5) 
			{
				this.webMask = "";				
			}
			else {this.webMask = "";}
		}
		
		// Date and time sizes follow the web mask length.
		if(this.isTime() || this.isDate()) {
			this.size = this.webMask.length();
		}


	}

	
	public int getMaskType() 
	{
		return this.maskType;
	}

	/**
	 * Counts the characters after the first separator, after three removals, and only when a
	 * second marker is absent; otherwise 0, which leaves dSize as it was.
	 */
	private int decimal(String formatMask) 
	{
		int maskSize=0;
		
		if( formatMask.indexOf(a.a("")) != -1) 
		{
			formatMask = formatMask.substring( formatMask.indexOf(a.a("")) + 1);
			if( formatMask.indexOf(a.a("")) == -1 ) 
			{
				formatMask = formatMask.replaceAll( a.a(""), "" );
				formatMask = formatMask.replaceAll( a.a(""), "" );
				formatMask = formatMask.replaceAll( a.a(""), "" );
				maskSize = formatMask.length();
			}
		}
		return maskSize;
	}

	/**
	 * Converts user text into the object for a parameterised update, returned inside a Data
	 * carrying sqlType. Null or empty text gives a Data holding null.
	 */
	public Object getUpdateObjectValue(String value) throws Exception 
	{
		Object ret=null;
		if (value !=null && !value.equals(""))
		{
			if (this.isDate() || (this.isTime() && (this.sqlType != java.sql.Types.TIMESTAMP) )) 
				ret=getMaskedObject(value, this.presentationMask);
			else if (isBoolean())
			{
				ret=(value.equals("") || value.equals(""));
			}
			else if (this.isTime() && this.sqlType==java.sql.Types.TIMESTAMP)
			{
				if (value.length() > 0) 
				{
					java.text.DateFormat dateFormat;

					if (value.length() > 5)
						dateFormat = new java.text.SimpleDateFormat("");
					else
						dateFormat = new java.text.SimpleDateFormat("");

					String dateTime = a.a("");
					if (value.length() > 5)
						dateTime += a.a("") + value;
					else
						dateTime += a.a("") + value + a.a("");
					// A ParseException from the fixed-date text propagates to the caller.
					ret= new Timestamp(dateFormat.parse(dateTime).getTime());
				}
			}
			else 
			{
				String retAux = value;
				if (this.maskType == WFRDataType.MASK_NUMBER)
				{
					retAux = extractNumberMask(value );
				}
				else
				{
					if ((this.presentationMask.length() > 0) && (this.presentationMask.indexOf(a.a("")) != -1) )
						retAux = extractStringMask( this.presentationMask, retAux );
				}
				
				// For number masks getObject ignores the mask and uses toNumber on the stripped
				// text.
				ret=getMaskedObject(retAux, this.presentationMask);
				
			}
		}
		return new Data(ret,this.sqlType);
	}
	
	public void setFormatMask(String newFormatMask) throws Exception
	{
		this.presentationMask = newFormatMask;
		
		// Clearing webMask lets setSQLType derive a new one from the new mask; a stale web mask
		// would otherwise be kept by the non-numeric branch.
		this.webMask = "";
		
		this.setSQLType(sqlType, dSize, iSize, size, this.sys);
	}

	public WFRDataType cloneObj() throws CloneNotSupportedException 
	{
		// Object.clone makes a shallow copy, so the clone shares the sys reference.
		return (WFRDataType)this.clone();
	}

	/**
	 * Splits a combined mask into display mask and regular expression. The first part is kept as
	 * the mask unless it is empty or starts with the marker, a second part is appended only when
	 * it equals one of two values, and any part starting with the marker becomes the regular
	 * expression, with the last one winning.
	 */
	public void verifyExpRegMask() 
	{
		if (this.presentationMask.contains(a.a("")) && this.presentationMask.endsWith(a.a(""))){
			// separa a máscara da expressão regular
			String [] subRexExp =null;
			
			subRexExp = this.presentationMask.split(a.a(""));
			this.presentationMask = "";

			for (int i=0; i < subRexExp.length; i++){
				if (i == 0 && !subRexExp[i].equals("") && !subRexExp[i].startsWith(a.a("")))
					this.presentationMask = subRexExp[i];
				if (i == 1 && this.presentationMask!="" && (subRexExp[i].equals("") || subRexExp[i].equals("")))
					this.presentationMask+=a.a("")+subRexExp[i];
				if (subRexExp[i].startsWith(a.a(""))){
					this.regularExpression = subRexExp[i];
				}
			}
		}
		
	}

}
