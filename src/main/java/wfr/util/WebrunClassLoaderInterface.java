/*
 * Contract for a pluggable loader that WebrunClassLoader creates from a system property or
 * receives through setClassLoader.
 */
package wfr.util;

public interface WebrunClassLoaderInterface {
	public Class<?> forName(String className, String wabId ) throws ClassNotFoundException;
	public Class<?> forName(String className ) throws ClassNotFoundException;
	public boolean classFileExists(String clName) throws Exception;
	public boolean classFileExists(String clName,String wabID) throws Exception;
}
