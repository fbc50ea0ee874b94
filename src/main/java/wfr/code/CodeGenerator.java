/*
 * Base for generators that fill a Java source template and can compile the results. create derives
 * the source, class, destination and template folders from WFRConfig.dir() and the package, and
 * loads properties from the template folder. start then reads the template into content,
 * substitutes placeholders through setField and setLiteralField, calls the subclass generate(),
 * saves the source and registers it in generatedFiles. compileFiles passes every registered source
 * to Functions.compileFile in one call. content is null until start loads it, so the placeholder
 * setters work only from generate() onward.
 */
package wfr.code;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.a;

import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFRAction;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public abstract class CodeGenerator
{
  protected static Logger logger= Logger.getLogger(CodeGenerator.class);
  protected WebrunProperties properties;
  protected boolean compileFile=false;
  protected boolean cleanPath;
  protected String class_path;
  protected String className;
  protected String src_path;
  protected boolean generateReports;
  protected String packageName;
  protected CodeGeneratorProgressInterface progress;
  protected static final String IDENT2="    ";
  /**
   * When true, start skips compileFiles even if compileFile is set.
   */
  protected boolean cancelCompileOperation;
  protected String fileTemplate= "";
  protected String template_path;
  protected DBConnection db;
  /**
   * Source and class path pairs collected by addFile and addFiles; compileFiles reads only the
   * source paths.
   */
  protected List<ClassCode> generatedFiles;
  protected static final String IDENT= "  ";
  protected boolean generateAllRules= false;
  protected String destination;
  /**
   * Template text being filled; created in start and edited in place by setField.
   */
  protected StringBuilder content;
  protected static final String IDENT3="      ";


  /**
   * Emits declarations for each object and its actions; pos is never reset between objects, so
   * action variables get suffixes unique across the whole map, for example two actions on the
   * first object and one on the second give 1, 2 and 3.
   */
  protected StringBuffer generateActions(Map<String,List<WFRAction>> actions,String type,String indent,boolean asXML)throws Exception
  {
    StringBuffer buff= new StringBuffer();
    if (asXML)
    {
      buff.append(indent  + a.a(""));
      buff.append(indent + a.a("")+type+a.a(""));
    }
    Iterator<String> iterObj;
    Iterator<WFRAction> iterAction;
    int pos=0;
    for(iterObj= actions.keySet().iterator(); iterObj.hasNext();)
    {
      String objectName= iterObj.next();
      String varName= a.a("")+createName(objectName);
      buff.append(indent+a.a("") +objectName+a.a(""));
      buff.append(indent+a.a("")+varName+a.a(""));

      List<WFRAction> list= actions.get(objectName);
      for(iterAction= list.iterator();iterAction.hasNext();)
      {
        WFRAction action= iterAction.next();
        pos++;
        buff.append(indent+a.a(""));
        String varActionName= a.a("")+pos;
        // Each action's parameters are written first under varActionName, and that same name is
        // appended again further down in the action's block.
        buff.append(generateWebrunProperties(action.getParameters(),  varActionName, indent, true));
        buff.append(indent +a.a("")+action.getType().getDescription()+a.a("")+objectName+a.a(""));
        buff.append(indent+varName+a.a(""));
        buff.append(a.a(""));
        buff.append(a.a("")+action.getType().getDescription()+a.a(""));
        buff.append(a.a("")+action.getMoment()+a.a(""));
        buff.append(varActionName+a.a(""));
        buff.append(a.a(""));
      }
      buff.append(indent+type+a.a("")+objectName+a.a("")+varName+a.a(""));
    }
    return buff;
  }

  /**
   * Leaves paths, db and names null; a subclass must call create before start.
   */
  public CodeGenerator()
  {
    properties= new WebrunProperties();
    generatedFiles= new ArrayList<ClassCode>();
  }
  public void addFiles(List<CodeGenerator.ClassCode> files)
  {
    generatedFiles.addAll(files);
  }

  public void start(boolean compileFile,boolean generateReports,boolean generateAllRules)throws Exception
  {
    setPercentMessage(ExceptionMessage.INFO_PREPARING_GENERATION);
    // beforeStart runs before the flags below are stored, so an override still sees the previous
    // compileFile, generateReports and generateAllRules values.
    beforeStart();
    this.compileFile=compileFile;
    this.generateReports= generateReports;
    this.generateAllRules= generateAllRules;
    if(cleanPath)
    {
      // Deletes the source folder and, when compiling, the class folder, before anything is
      // written.
      cleanPath(new File(src_path));
      if(compileFile)
        cleanPath(new File(class_path));
    }
    // className is replaced by a free name first, so the class name substituted into the template
    // matches the saved file name.
    this.className= getAvailableFile(src_path,className,a.a(""));
    String templateFile= template_path+fileTemplate;
    String srcFile= src_path+ className+ a.a("");
    logger.debug("","",a.a("")+srcFile+a.a("")+fileTemplate);

    content= new StringBuilder(Functions.getFileContent(templateFile));
    setLiteralField(a.a(""),packageName);
    setLiteralField(a.a(""),className);
    generate();

    Functions.saveBytesToFile(content.toString().getBytes(Settings.CHARSET),srcFile);
    // The new source is registered before compiling, so it is compiled together with any files
    // added earlier by addFile or addFiles.
    addFile(srcFile, class_path+className+ a.a(""));
    setPercentMessage(ExceptionMessage.INFO_COMPILING_SYSTEM);
    if(compileFile && !cancelCompileOperation)
      compileFiles();
    afterStart();
    setPercent(90);
  }
  protected String createName(String name)
  {
    return RulesFunctions.reduceVariable(name,false);
  }
  protected void setPercentMessage(ExceptionMessage message,Object... param)
  {
    if (progress != null)
      progress.setMessage(message,param);
  }

  public String getObjectName()
  {
    // Lower-cases the first letter, e.g. Customer gives customer; an empty className throws
    // StringIndexOutOfBoundsException.
    return className.substring(0,1).toLowerCase()+className.substring(1);
  }
  private boolean isSignatured(String title)
  {
    // Values shorter than three characters are never treated as signed.
    return (title.length() >= 3 && title.substring(0,3).equals(a.a("")));
  }

  protected StringBuffer generateWebrunProperties(WebrunProperties param,String name,String indent,boolean asXML)throws Exception
  {
    StringBuffer buff= new StringBuffer();
    Set<String> keys= param.keySet();
    if(asXML)
    {
      buff.append(indent+a.a("") +name+a.a(""));
    }
    WebrunProperties pars= param.getMetadata();
    try {
      // A failed metadata load is only printed, so the loop still writes every value but without
      // description lines.
      pars.load(template_path+a.a(""));
    } catch (Exception e) {
      e.printStackTrace();
    }

    for(Iterator<String> it= keys.iterator(); it.hasNext();)
    {
      String key= it.next();
      if (pars.containsKey(key))
      {
        String description= pars.getString(key);
        buff.append(indent+a.a("")+key+a.a("")+description+a.a(""));
      }
      Object obj= param.get(key);
      String value= getValue(obj);
      // A signed value has its three-character prefix removed, and the remainder is Base64-decoded
      // and passed to Functions.xorDecrypt.
      if (isSignatured(value))
        value= Functions.xorDecrypt(Base64Decoder.decode(value.substring(3)));
      buff.append(indent+name+a.a(""));
      buff.append(key+a.a("")+value+a.a(""));
    }
    return buff;
  }
  protected void setPercent(int p)
  {
    if (progress != null)
    {
      progress.setPercent(p);
    }
  }
  protected void compileFiles() throws Exception
  {
    String[] javaFiles= new String[generatedFiles.size()];
    // i starts at -1 and is pre-incremented, so sources fill the array from index 0 in
    // registration order.
    int i=-1;
    for (Iterator<ClassCode> it=generatedFiles.iterator();it.hasNext();)
    {
      ClassCode cls= it.next();
      javaFiles[++i]= cls.javaFile;
    }
    Functions.compileFile(javaFiles, className,null, destination);
  }
  private void replaceAll(StringBuilder buff,String toSearch,String toReplace)
  {
    // Each replacement rescans from the start of the builder, repeating until no occurrence of
    // toSearch remains.
    int lastindex= buff.indexOf(toSearch);
    int index= lastindex;
    while (lastindex != -1)
    {
      buff.replace(index,index+toSearch.length(),toReplace);
      lastindex= buff.indexOf(toSearch);
      index= lastindex;
    }
  }

  public String getSourcePath()
  {
    return src_path;
  }
  public void setLiteralField(String field,Object value)
  {
    // Wrapping in a StringBuilder sends the value to setField's generic branch, so it is inserted
    // as raw toString text, unlike a String passed to setField, which is escaped and wrapped.
    if(value != null)
      setField(field, new StringBuilder(value.toString()));
    else
      setField(field, (StringBuilder)null);
  }
  protected void cleanPath(File path)
  {
    // listFiles returns null for a non-directory or on an I/O error; in that case only path itself
    // is deleted.
    File[] files= path.listFiles();
    if (files != null)
    {
      File file;
      for (int i=0,len=files.length;i<len;i++)
      {
        file= files[i];
        try {
          if (file.isDirectory())
              cleanPath(file);
            else
              file.delete();
        }catch(Exception e){}
      }
    }
    // The directory is deleted after its contents because File.delete fails on a non-empty
    // directory; failures here are not reported.
    path.delete();
  }

  public String getFullClassName()
  {
    return packageName+a.a("")+className;
  }
  private String textToString(String content)
  {
    StringBuilder str= new StringBuilder();
    char ch;
    // Backslash, double quote, line feed and carriage return are each replaced by a literal; every
    // other character is copied unchanged.
    for (int i=0,len=content.length();i<len;i++)
    {
      ch= content.charAt(i);
      if (ch == '\\')
      {
        str.append(a.a(""));
      }
      else if (ch == '"')
      {
        str.append(a.a(""));
      }
      else if (ch == '\n')
      {
        str.append(a.a(""));
      }
      else if (ch == '\r')
      {
        str.append(a.a(""));
      }
      else
      {
        str.append(ch);
      }
    }
    return str.toString();
  }

  protected void beforeStart()
  {

  }

  public void setRsField(String column,ResultSet rs)throws Exception
  {
    // The column name doubles as the placeholder name, and String values get setField's escaping.
    setField(column,rs.getObject(column));
  }
  protected abstract void finalize() throws Exception;
  public abstract void generate()throws Exception;
  protected void afterStart()
  {

  }

  public void setProgressBar(CodeGeneratorProgressInterface progress)
  {
    this.progress= progress;
  }

  public CodeGenerator(DBConnection db, String packageName, String className) throws WFRException
  {
    properties= new WebrunProperties();
    generatedFiles= new ArrayList<ClassCode>();
    // Same initialisation as the no-argument constructor, followed by create, so the instance is
    // ready for start.
    create(db,packageName,className);
  }
  public void generateActions(Map<String,List<WFRAction>> allActions) throws Exception
  {

    StringBuffer buff= new StringBuffer();
    Set<String> keys= allActions.keySet();
    // An empty map writes nothing, leaving any file from an earlier run in place.
    if(keys.size() > 0)
    {
      buff.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
      buff.append(a.a(""));

      Iterator<String> iterObj;
      Iterator<WFRAction> iterAction;
      for(iterObj= keys.iterator(); iterObj.hasNext();)
      {
        String objectName= iterObj.next();
        List<WFRAction> list= allActions.get(objectName);
        buff.append(a.a("")+objectName+a.a(""));
        for(iterAction= list.iterator();iterAction.hasNext();)
        {
          WFRAction action= iterAction.next();
          buff.append(a.a("")+action.getType().getDescription()+a.a(""));
          WebrunProperties pars= action.getParameters().getMetadata();
          // Unlike generateWebrunProperties, a failed metadata load here propagates to the caller.
          pars.load(template_path+a.a(""));
          buff.append(action.getParameters().generateXML(false));
          buff.append(a.a(""));
        }
        buff.append(a.a(""));
      }
      buff.append(a.a(""));
      Functions.saveBytesToFile(buff, src_path+className+a.a(""));
      // The same bytes are copied beside the compiled classes only when compiling.
      if (compileFile)
        Functions.saveBytesToFile(buff, class_path+className+a.a(""));
    }
  }
  public String getDestination()
  {
    return destination;
  }
  public String getClassPath()
  {
    return class_path;
  }

  public String getTemplatePath()
  {
    return template_path;
  }
  public void addFile(String javaFile,String classFile)
  {
    generatedFiles.add(new ClassCode(javaFile,classFile));
  }

  public String getPackageName()
  {
    return packageName;
  }

  protected void create(DBConnection db, String packageName, String className) throws WFRException
  {
    this.db= db;
    this.packageName= packageName;
    this.className= className;

    // Dots in the package become separators, so package x.y maps to folders x and y under the
    // source folder.
    src_path= WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar
        + packageName.replace('.', File.separatorChar) + File.separatorChar;
    destination= WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar;
    class_path= destination + packageName.replace('.', File.separatorChar) + File.separatorChar;
    template_path = WFRConfig.dir()+ File.separatorChar + a.a("")+File.separatorChar;

    try {
      // A failed properties load is printed and ignored, so creation still succeeds.
      properties.load(template_path + a.a(""));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  protected StringBuffer generateWebrunXMLProperties(WebrunProperties param,String name,String indent,boolean asXML)
  {
    StringBuffer buff= new StringBuffer();
    if(asXML)
    {
      buff.append(indent+a.a("")+name+a.a(""));
    }
    buff.append(indent+name+a.a("")+className+a.a(""));
    return buff;
  }

  public void setField(String field,Object value)
  {
    String text= null;
    // null becomes a fixed literal, a String is escaped by textToString and wrapped, and numbers
    // and all other objects are inserted through toString unchanged.
    if(value == null)
      text=a.a("");
    else if(value instanceof String)
      text=a.a("")+textToString((String)value)+a.a("");
    else if(value instanceof Number)
      text=value.toString();
    else
      text=value.toString();
    replaceAll(content,a.a("")+field+a.a(""),text);
  }

  public String getClassName()
  {
    return className;
  }

  private String getValue(Object obj)
  {
    // Unlike setField, non-null values other than numbers are also escaped and wrapped, the same
    // way Strings are.
    if(obj == null)
      return a.a("");
    else if(obj instanceof String)
      return a.a("")+textToString(obj.toString())+a.a("");
    else if(obj instanceof Number)
      return obj.toString();
    else
      return a.a("")+textToString(obj.toString())+a.a("");
  }
  protected String getAvailableFile(String path,String name,String ext)
  {
    String baseName= name;
    // An empty ext adds nothing to the path.
    File nf= new File(path+name+(ext.length()>0? a.a("")+ext : ""));
    int idx=1;
    // Tries name, then name plus a literal and 1, 2 and so on up to 100; if every candidate
    // exists, the last one, ending in 100, is returned anyway.
    while(idx <= 100 && nf.exists())
    {
      name= baseName+a.a("")+idx;
      nf= new File(path+name+(ext.length()>0? a.a("")+ext : ""));
      idx++;
    }
    return name;
  }

  /**
   * Pairs a generated source path with its target class path.
   */
  protected class ClassCode
  {
    public final String javaFile;
    public final String classFile;
    public ClassCode(String javaFile,String classFile)
    {
      this.javaFile= javaFile;
      this.classFile= classFile;
    }
  }

}
