/*
 * Routes class lookups to an optional pluggable loader whose class name comes from a system
 * property read on first use. Without one, it falls back to Class.forName and to class files under
 * the class folder.
 */
package wfr.util;

import java.io.File;

import unnamed.a;

public class WebrunClassLoader {

	
	/**
	 * setClassLoader can replace it at any time; a loader set before the first lookup is
	 * overwritten if the property names a class.
	 */
	private static WebrunClassLoaderInterface definedClassLoader=null;
	private static boolean initialized=false;
	public static Class<?> forName(String className, String wabId ) throws ClassNotFoundException
	{
		init();
		if (definedClassLoader!=null)
			return definedClassLoader.forName(className, wabId);
		else return null;
		
	}
	
	public static boolean classFileExists(String clName) throws Exception{
		init();
		if (definedClassLoader!=null)
			return definedClassLoader.classFileExists(clName);
		else {
			String tmp=clName.replace('.', File.separatorChar);
			// Tries the compiled file first, then loading the class itself.
			if ((new File(Functions.classFolder() + File.separatorChar + tmp + a.a(""))).exists()) 
				return true;
			boolean ret=false;
			try{
				  Class.forName(clName);  
				  ret = true; 
				}catch(ClassNotFoundException cf){} 
				return ret;
		}
	}
	
	public static boolean classFileExists(String clName,String wabId) throws Exception{
		init();
		if (definedClassLoader!=null)
			return definedClassLoader.classFileExists(clName,wabId);
		else {
			String tmp=clName.replace('.', File.separatorChar);
			// The wabId is appended after the suffix, and there is no loading fallback here.
			if ((new File(Functions.classFolder() + File.separatorChar + tmp + a.a("")+wabId)).exists()) 
				return true;
			return false;
		}
	}

	public static void setClassLoader(WebrunClassLoaderInterface cl) {
		definedClassLoader=cl;
		
	}
	public static Class<?> forName(String className)throws ClassNotFoundException {
		init();
		if (definedClassLoader!=null)
			return definedClassLoader.forName(className);
		else return Class.forName(className);
	}
	public static boolean hasUserDefinedClassLoader() throws ClassNotFoundException {
		init();
		return definedClassLoader!=null;
	}
	/**
	 * If instantiation fails, the error is rethrown as ClassNotFoundException and initialized
	 * stays false, so the next call tries again.
	 */
	private static void init() throws ClassNotFoundException {
		if (!initialized){
			String implClassName=System.getProperty(a.a(""));
			if (implClassName!=null && implClassName.length()>0) {
					try {
						definedClassLoader=(WebrunClassLoaderInterface)Class.forName(implClassName).newInstance();
					} catch (Exception e) {
						throw new ClassNotFoundException(e.getMessage(),e);
					}
			}
			initialized=true;
		}
	}
}
