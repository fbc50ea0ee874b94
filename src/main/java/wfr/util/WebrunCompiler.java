/*
 * Forwards compile requests to an optional compiler whose class name comes from a system property,
 * created once on first use; with none, compileFile does nothing.
 */
package wfr.util;

import unnamed.a;

public class WebrunCompiler {
	private static WebrunCompilerInterface definedCompiler=null;

	public static void setCompiler(WebrunCompilerInterface c){definedCompiler=c;}
	public static void compileFile(String[] fileNames,String sourcepdir,String targetdir,String wabOrgId)throws Exception
	{
		init();
		if (definedCompiler!=null) definedCompiler.compileFile(fileNames,sourcepdir,targetdir,wabOrgId);
	}
	
	private static boolean initialized=false;
	/**
	 * A failed instantiation propagates and leaves initialized false, so the next call retries; a
	 * compiler set earlier by setCompiler is replaced when the property names a class.
	 */
	private static void init() throws Exception {
		if (!initialized){
			String implClassName=System.getProperty(a.a(""));
			if (implClassName!=null && implClassName.length()>0) definedCompiler=(WebrunCompilerInterface)Class.forName(implClassName).newInstance();
			initialized=true;
		}
	}
	public static void compileFile(String[] fileNames,String sourcepdir,String targetdir)throws Exception
	{
		init();
		if (definedCompiler!=null) definedCompiler.compileFile(fileNames,sourcepdir,targetdir);
	}
	public static boolean hasUserDefinedCompiler()throws Exception{
		init();
		return definedCompiler!=null;	
	}
}
