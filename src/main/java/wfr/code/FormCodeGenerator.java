/*
 * Generates the source for one form as a CodeGenerator whose output files go to the owning
 * SystemCodeGenerator. The constructor names the class from the form description and creates it
 * inside a package derived from the system package and that same description. generate() fills the
 * header fields from the form and system, then runs properties, components and actions in that
 * order, each writing literal fields into the template. Each component, except those of type 'Z',
 * gets its own ComponentCodeGenerator started with this generator's compile, report and rule
 * flags, and the one of type 'S' is kept for getSystemComponentGenerator.
 */
package wfr.code;

import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.WFRException;

public class FormCodeGenerator extends CodeGenerator
{
	private String name;
	private WFRForm form;
	private SystemCodeGenerator systemCodeGenerator;
	/**
	 * Stays null until generateComponents meets a component of type 'S'; if several exist, the
	 * last one iterated is kept.
	 */
	private ComponentCodeGenerator systemComponentGenerator;
	private WFRSystem sys;
	
	/**
	 * Genera el c&oacute;digo de los componentes del formulario
	 * 
	 * @throws Exception si ocurre alg&uacute;n error
	 */
	private void generateComponents() throws Exception
	{
		ComponentCodeGenerator componentCode;
		
		StringBuffer components = new StringBuffer();
		
		for(Iterator i=form.getComponents().values().iterator();i.hasNext();)
		{
			WFRComponent component = (WFRComponent)i.next();

			// Components of type 'Z' get no generator and no entry in the component list.
			if(component.getType() != 'Z')
			{
				componentCode = new ComponentCodeGenerator(this, db, component);
			
				// start must run before getClassName is read on the next lines.
				componentCode.start(compileFile, generateReports, generateAllRules);
				
				// The label falls back to the name when the description is empty, e.g. description
				// "" and name "BTN1" gives "BTN1".
				components.append(a.a("")+(component.getDescription().length()>0?component.getDescription():component.getName())+a.a(""));
				components.append(a.a("")+componentCode.getClassName()+a.a(""));
				
				if(component.getType() == 'S')
					systemComponentGenerator = componentCode;
			}
		}
		
		// The whole list is written once, after the loop, as a single field value.
		setLiteralField(a.a(""), components.toString());
	}
	
	public ComponentCodeGenerator getSystemComponentGenerator()
	{
		return systemComponentGenerator;
	}
	
	/**
	 * Agregar un archivo
	 * 
	 * @param filename nombre del archivo
	 * @param sourceCode c&oacute;digo fuente
	 */
	public void addFile(String filename, String sourceCode)
	{
		systemCodeGenerator.addFile(filename, sourceCode);
	}
	
	/**
	 * Generar la informaci&oacute;n de las propiedades 
	 * 
	 * @throws Exception
	 */
	private void generateProperties() throws Exception
	{
		form.getFormProperties().getMetadata().load(template_path+a.a(""));
		
		// The first branch also saves the properties file under the source path, and under the
		// class path only when compiling.
		if("".equalsIgnoreCase(properties.getString(a.a(""))))
		{
			setLiteralField(a.a(""), generateWebrunXMLProperties(form.getFormProperties(), a.a(""), IDENT2, true));
			
			form.getFormProperties().save(src_path + className + a.a(""));
			
			if(compileFile)
			{
				form.getFormProperties().save(class_path + className + a.a(""));
			}
		}
		else
			setLiteralField(a.a(""), generateWebrunProperties(form.getFormProperties(), a.a(""), IDENT2, true));
	}
	
	/**
	 * Generar la informaci&oacute;n de las acciones 
	 * 
	 * @throws Exception
	 */
	private void generateActions() throws Exception
	{
		if("".equalsIgnoreCase(properties.getString(a.a(""))))
		{
			generateActions(form.getAllActions());
			setLiteralField(a.a(""), a.a("")+className+a.a(""));
		}
		else
			setLiteralField(a.a(""), generateActions(form.getAllActions(), a.a(""), IDENT2, false));
	}
	
	/**
	 * Constructor
	 * 
	 * @param db conexi&oacute;n a la base de datos
	 * @param form formulario
	 * @throws WFRException si ocurre alg&uacute;n error
	 */
	public FormCodeGenerator(SystemCodeGenerator systemCodeGenerator, DBConnection db, WFRForm form) throws WFRException
	{
		super();
		
		this.systemCodeGenerator = systemCodeGenerator;
		
		cancelCompileOperation = true;
		fileTemplate = "";
		this.form = form;
		sys = form.getSystem();
		
		// The class name and the package suffix both come from createName on the description, and
		// the package part is lower-cased.
		this.name = createName(form.getDescription())+a.a("");
		
		create(db, systemCodeGenerator.getPackageName()+a.a("")+createName(form.getDescription()).toLowerCase(), name);
	}
	
	@Override
	public void addFiles(List<ClassCode> clases)
	{
		systemCodeGenerator.addFiles(clases);
	}

	/**
	 * Generar c&oacute;digo
	 * 
	 * @throws Exception si ocurre alg&uacute;n error
	 */
	public void generate() throws Exception
	{
		setField(a.a(""), form.getCode());
		setLiteralField(a.a(""), systemCodeGenerator.getFullClassName());
		setLiteralField(a.a(""), sys.getDescription());
		setLiteralField(a.a(""), form.getDescription());
		
		generateProperties();
		generateComponents();
		generateActions();
	}
	
	protected void finalize() throws Exception
	{
	}
}
