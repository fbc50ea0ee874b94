/*
 * Generates source for one form component, naming the class after the component and placing it in
 * the form generator's package. The constructor sets cancelCompileOperation so start never
 * compiles on its own. Meanwhile addFile and addFiles forward to the FormCodeGenerator, so its
 * compile pass includes the component sources. generate fills placeholders with the component's
 * code, type and descriptions, then writes actions and properties either as separate files or
 * inline, chosen by settings read from properties.
 */
package wfr.code;

import java.util.List;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;

public class ComponentCodeGenerator extends CodeGenerator
{
  private WFRSystem sys;
  private WFRForm form;
  private String name;
  private WFRComponent com;
  private FormCodeGenerator formCodeGenerator;


  public ComponentCodeGenerator(FormCodeGenerator formGenerator,DBConnection db,WFRComponent component) throws WFRException
  {
    this.formCodeGenerator= formGenerator;
    this.cancelCompileOperation= true;
    this.fileTemplate= "";
    this.form= component.getForm();
    this.sys= this.form.getSystem();
    this.com= component;

    this.name= RulesFunctions.translateAcentos(component.getName());
    // Only the first letter is capitalised; an empty translated name throws
    // StringIndexOutOfBoundsException.
    this.name= name.substring(0,1).toUpperCase()+name.substring(1);
    create(db,formGenerator.getPackageName(),name);
  }
  @Override
  public void generate() throws Exception
  {
    setField(a.a(""),com.getCode());
    setLiteralField("",String.valueOf(com.getType()));
    setLiteralField(a.a(""),sys.getDescription());
    setLiteralField(a.a(""),form.getDescription());
    setLiteralField(a.a(""),com.getCodeStr());
    // Falls back to the component name when the description is empty.
    setLiteralField(a.a(""),com.getDescription().length() > 0 ? com.getDescription() : com.getName());
    generateActions();
    generateComponentProperties();
  }
  public WFRComponent getComponent()
  {
    return com;
  }
  @Override
  public void addFiles(List<ClassCode> files)
  {
    formCodeGenerator.addFiles(files);
  }
  @Override
  protected void finalize() throws Exception
  {
  }
  private void generateActions()throws Exception
  {
    String value= properties.getString(a.a(""));
    // When the setting matches, actions go to a separate file through the base overload and the
    // placeholder gets text built around className; otherwise they are generated inline.
    if("".equalsIgnoreCase(value))
    {
      generateActions(com.getAllActions());
      setLiteralField(a.a(""), a.a("")+className+a.a(""));
    }
    else
    {
      setLiteralField(a.a(""), generateActions(com.getAllActions(),a.a(""),IDENT2, true));
    }
  }
  @Override
  public void addFile(String javaFile,String classFile)
  {
    formCodeGenerator.addFile(javaFile,classFile);
  }

  private void generateComponentProperties()throws Exception
  {
    com.getComponentProperties().getMetadata().load(template_path+a.a(""));
    String value= properties.getString(a.a(""));
    if ("".equalsIgnoreCase(value))
    {
      setLiteralField(a.a(""), generateWebrunXMLProperties(com.getComponentProperties(),a.a(""), IDENT2, true));
      com.getComponentProperties().save(src_path+ getClassName()+ a.a(""));
      // The copy beside the classes is written only when compileFile is set, which still matters
      // here even though this generator never compiles by itself.
      if(compileFile)
        com.getComponentProperties().save(class_path+ getClassName()+ a.a(""));
    }
    else
    {
      setLiteralField(a.a(""), generateWebrunProperties(com.getComponentProperties(),a.a(""), IDENT2, true));
    }
  }
}
