package wfr.com;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.util.Compression;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * Para crear automaticamente los formularios
 */
public class AutoDeploy
{
	private WFRSystem system;
	
	/**
	 * Procesar
	 * 
	 * @throws Exception si ocurre alg&uacute;n error 
	 */
	public void process() throws Exception
	{
		FRZFilter filter = new FRZFilter();
		
		processInternal(filter);
		processExternal(filter);
	}
	/**
	 * Constructor
	 * 
	 * @param system objeto sistema
	 */
	public AutoDeploy(WFRSystem system)
	{
		this.system = system;
	}
	
	/**
	 * Procesar repositorio interno
	 * 
	 * @param filter filtro
	 * @throws Exception si ocurre alg&uacute;n error
	 */
	private void processInternal(FRZFilter filter) throws Exception
	{
		File folderAutodeploy = new File(WFRConfig.autodeployDir(), a.a(""));
		
		folderAutodeploy.mkdirs();
		
		File[] filesAutodeploy = folderAutodeploy.listFiles(filter);
		if(filesAutodeploy!=null)
		{
			for(File file : filesAutodeploy)
			{
				File temp = null;
				try
				{
					temp = Functions.generateTempFile(file.getName().substring(0, file.getName().lastIndexOf('.')), a.a(""), folderAutodeploy);
					
					Compression.gzipExtract(file, temp);
					
					system.createXMLForms(temp, false);			
					system.createXMLRules(temp, false);
				}
				finally
				{
					if(temp != null) temp.delete();
				}
			}
		}
	}
	
	/**
	 * Procesar repositorio externo
	 *
	 * @param filter filtro
	 * @throws Exception si ocurre alg&uacute;n error
	 */
	private void processExternal(FRZFilter filter) throws Exception
	{
		File folderAutodeploy = new File(WFRConfig.autodeployDir(), a.a(""));
		
		folderAutodeploy.mkdirs();
		
		File[] filesAutodeploy = folderAutodeploy.listFiles(filter);
		
		if(filesAutodeploy!=null)
		{
			for(File file : filesAutodeploy)
			{
				File temp = null;
				try
				{
					temp = Functions.generateTempFile(file.getName().substring(0, file.getName().lastIndexOf('.')), a.a(""), folderAutodeploy);
					
					Compression.gzipExtract(file, temp);
					
					system.createXMLForms(temp, true);
					system.createXMLRules(temp, true);
				}
				finally
				{
					if(temp != null) temp.delete();
				}
			}
		}
	}
	
	/**
	 * Filtro para archivos FRZ
	 */
	private class FRZFilter implements FilenameFilter
	{
		private final Pattern frzExtension = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
		
		/**
		 * Buscar
		 * 
		 * @param dir directorio
		 * @param name nombre
		 * @return si el nombre coincide con el filtro
		 */
		public boolean accept(File dir, String name) 
		{
			return frzExtension.matcher(name).find();
		}
	}
}
