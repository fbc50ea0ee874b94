package wfr.util.dfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

/***************************************************************************
 * <br>
 * <br>Parses the specified DFM source.
 * <br>
 * <br>
 ***************************************************************************/
public class DFMParser 
{
  /************
   * Constants.
   ************/
  private static final String exprEqual              = "";
  private static final String exprIdentifier         = "";
  private static final String exprPropertyIdentifier = "";
  private static final String exprSetValue           = "";
  private static final String exprDigits             = "";
  private static final String exprColon              = "";
  private static final String exprHexDigits          = "";
  private static final String exprBlankReturns       = "";
  /********************
   * The source object.
   ********************/
  public class DFMObject
  {
    private int              level   = 0;
    private String           type    = "";
    protected Map<String,String> properties;
    protected List<DFMObject>    objects;
    private DFMObject parent = null;

    public int getLevel()
    {
      return level;
    }

    /*****************************
     * Basic attribute definition.
     *****************************/
    public DFMObject()
    {
      objects    = new ArrayList<DFMObject>();
      properties = new HashMap<String,String>();
    }

    /**********************************************************************
     * Returns the string representation of this object in DFM format.
     *
     * @return The string representation of this object in DFM format.
     ***********************************************************************/
    public String toString()
    {
      Iterator it;
      StringBuilder result = new StringBuilder();
      StringBuilder tabsOfIndent = new StringBuilder();
      StringBuilder tabsOfObject = new StringBuilder();

      for(int i=0; i<(level*2) ;i++)
      {
        tabsOfIndent.append(a.a(""));
      }

      for(int i=0; i<((level+1)*2) ;i++)
      {
        tabsOfObject.append(a.a(""));
      }

      result.append(tabsOfIndent).append(a.a(""));

      String name;
      if ((name = properties.get(a.a(""))) != null)
      {
        result.append(name).append(a.a(""));
      }
      result.append(type+"\n");

      for(it = properties.keySet().iterator(); it.hasNext(); )
      {
        name = (String) it.next();
        String value = properties.get(name);
        result.append(tabsOfObject).append(name).append(a.a("")).append(value).append("\n");
      }

      for( it = objects.iterator(); it.hasNext(); )
      {
        DFMObject object = (DFMObject) it.next();
        result.append(object.toString()).append("\n");
      }

      result.append(tabsOfIndent).append(a.a(""));
      return result.toString();
    }

    public String getProperty(String property)
    {
      return properties.get(property);
    }

    public DFMObject getParent()
    {
      return parent;
    }
  }

  /**********************
   * Root source objects.
   **********************/
  private DFMObject root;
  /**************************
   * Current character token.
   **************************/
  private String current = "";
  /**************************
   * Index of the parse code.
   **************************/
  private int parseIndex     = 0;
  /***************************
   * Indicates end of parsing.
   ***************************/
  private boolean   endOfParse   = false;
  /********************
   * Text to be parsed.
   ********************/
  private String    source       = "";


  /****************************************
   * Convert to a DFMObject divided in each
   * sub object the DFMObject object passed.
   */
  private void parse ()throws DFMParserException
  {
    endOfParse = false;
    root = new DFMObject();
    parseIndex = 0;
    if (source.length() == 0)
    {
      throw new DFMParserException(a.a(""));
    }
    current = source.substring(parseIndex,parseIndex+1);
    
    getBlanks();
    String token = getToken("");
      if(!token.equals(a.a("")))
      {
        throw new DFMParserException(a.a("") + token);
      }
      else
      {
        parseObject(root);
      }
  }

  /*****************************************
   * Returns the token with the expression
   * that takes place in the string.
   *
   * @param theExpr Expression regular.
   * @return The token that takes place in the string.
   */
  private String getToken(String theExpr)
  {
    StringBuilder tok = new StringBuilder();
    getBlanks();

    for (current = this.current; current.matches(theExpr) && !endOfParse; current = this.current)
    {
      tok.append(current);
      getNext();
    }

    return tok.toString();
  }

  /**********************************************************
   * Returns the Delphi string that is indicated in the file.
   *
   * @param isSingleQuote Equal to true to break
   *                      Delphi stringwith more
   *                      than one slash.
   * @return The Delphi string that is indicated in the file.
   */
  private String getString(boolean isSingleQuote)
  {
    StringBuilder strString = new StringBuilder();
    boolean previousString = false;

    while(current.matches(a.a("")) && !endOfParse)
    {
      if (isSingleQuote && previousString)
      {
        strString.append(a.a(""));
      }

      previousString = true;

      if (current.equals(a.a("")))
      {
        strString.append(getQuotedString());
      }
      else if (current.equals(""))
      {
        strString.append(getEscapedChar());
      }

      getBlanks();

      if (current.equals(a.a("")))
      {
        getNext();
        previousString = false;
        getBlanks();
      }
    }

    return strString.toString();
  }

  /******************************************
   * Returns the value associated to a option
   * within the DFM source.
   *
   * @return Value associated to a option.
   */
  private String getValue() throws DFMParserException
  {
    String theValue = null;
    getBlanks();

    if (current.matches(a.a("")))
    {//Propiedad
      theValue = getToken("");
    }
    else if (current.matches(a.a("")))
    {//Número
      theValue = getToken("");
    }
    else if (current.matches(a.a("")))
    {//String
      theValue = getString(false);
    }
    else if (current.equals(""))
    {//StringLineal
      getNext();
      theValue = getToken("");
      getNext();
    }
    else if (current.equals(a.a("")))
    {//Raw.Data
      getNext();
      getBlanks();

      if (current.equals(a.a("")))//Varios parts
      {
        theValue = getString(true);
      }
      else
      {
        theValue = getIntegers();
      }
      getNext();
    }
    else if (current.equals(a.a("")))
    {//Set,Value
      getNext();
      theValue = "";

      while (!current.equals(a.a("")) && !endOfParse)
      {
        getBlanks();
        String element = getToken("");
        if (element.length() == 0 && !current.equals(a.a("")))
        {
          throw new DFMParserException(a.a("") + String.valueOf(parseIndex));
        }
        theValue += element;
      }

      getNext();
    }

    return theValue;
  }

  /********************************************
   * Returns a quoted string within the
   * DFM source code and style delphi.
   *
   * @return Quoted string within the
   *         DFM source code and style delphi.
   */
  private String getQuotedString()
  {
    StringBuilder theString = new StringBuilder();
    getNext();

    while(!current.equals(a.a("")) && !endOfParse)
    {
      theString.append(current);
      getNext();
    }

    getNext();
    return theString.toString();
  }

  /************************************************************
   * Returns a character style delphi. (Ex.: #320  #208 #205)
   *
   * @return Character style delphi.
   */
  private String getEscapedChar()
  {
    getNext();
    return String.valueOf((char) Integer.parseInt(getToken("")));
  }

  public String toString()
  {
    return this.root.toString();
  }

  /****************************************
   * Returns a list of integers delphi.
   * (Ex.: 89 87 85) in the string
   * style as delphi (02 0E 32).
   *
   * @return A list of integers delphi.
   */
  private String getIntegers()
  {
    StringBuilder theInts = new StringBuilder();
    boolean isFirst = true;

    while (current.matches(a.a("")) && !endOfParse)
    {
      if (isFirst)
      {
        isFirst = false;
      }
      else
      {
        theInts.append(a.a(""));
      }

      theInts.append(getToken(""));
      getBlanks();
    }

    return theInts.toString();
  }

  /***********************
   * Inicialize the parser.
   ***********************/
  public DFMParser()
  {

  }
  /*************************************************************
   * Inicialize the parser with the specified source.
   *
   * @param src The source before parse.
   *************************************************************/
  public DFMParser (String src)throws DFMParserException
  {
    load(src);
  }
  
  /*********************************************************
   * Funcao que le o proximo byte, para avancar no DFM
   */
  private void getNext ()
  {
    parseIndex++;

    if (parseIndex < source.length())
    {
      current = source.substring(parseIndex,parseIndex+1);
    }
    else
    {
      endOfParse = true;
    }
  }
  
  /****************************************
   * Store in the global string the current
   * position of reading of the DFM source
   * code, from here for the blankeds.
   */
  private void getBlanks()
  {
    for (current = this.current; current.matches("") && !endOfParse; current = this.current)
    {
      getNext();
    }
  }
  
  /*************************************************************************
   * Loads the specified source into the DFM parser.
   *
   * @param src The source before parse.
   *************************************************************************/
  public void load(String src) throws DFMParserException
  {
    this.source = src;
    parse();
  }

  /***********************************
   * Parse an entier DFM objec node.
   ***********************************/
  private void parseObject(DFMObject object)throws DFMParserException
  {
    DFMObject newObject;
    String propName  = null;
    String propValue = null;
    String token     = getToken("");

    if (getToken("").equals(""))
    { // ObjectName : ClassName
      object.properties.put(a.a(""),token);
      object.type = getToken("");
    }
    else
    { // ClassName
      object.type = token;
    }

    do
    {
      propName = getToken("");

      if (propName.equals(a.a("")))
      { // object
        newObject = new DFMObject();
        newObject.parent = object;
        newObject.level = object.level+1;
        object.objects.add(newObject);
        parseObject(newObject);
      }
      else if (propName.equals(a.a("")))
      {
        return;
      }
      else
      { // Property
        if (!getToken("").equals(""))
        {
          throw new DFMParserException(a.a("") + String.valueOf(parseIndex));
        }

        propValue = getValue();
        object.properties.put(propName,propValue);
      }
    }
    while (!endOfParse);
  }

  public DFMObject getRoot()
  {
    return root;
  }

  public class DFMParserException extends Exception
  {
    private static final long serialVersionUID = 1027037629572429838L;

    public DFMParserException (String text)
    {
      super(text);
    }
  } //End Exception
}
