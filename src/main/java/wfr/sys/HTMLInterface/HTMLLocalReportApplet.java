/*
 * Applet that, on `init`, prepares a local library folder and runs an external program from it.
 * The folder lies under a directory named by a system property. If the library jar is missing, it
 * is downloaded from the applet's code base and unpacked there. A page script is then evaluated
 * and a nine-element command is built from applet parameters. Canonical paths must place the
 * folder inside its base and the program inside the folder before the command runs and is waited
 * on. Failures are printed rather than rethrown.
 */
package wfr.sys.HTMLInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import netscape.javascript.JSObject;

import unnamed.Decoder;

public class HTMLLocalReportApplet extends Applet {
	
	boolean isStandalone = false;
	private static final long	serialVersionUID = 4749598366509206387L;

	//Get a parameter value
	public String getParameter(String key, String def) {
		// In standalone mode values come from system properties; otherwise from applet parameters,
		// with `def` returned when a parameter is absent.
		return isStandalone ? System.getProperty(key, def) :
			(getParameter(key) != null ? getParameter(key) : def);
	}

	//Construct the applet
	public HTMLLocalReportApplet() {
	}
	//Initialize the applet
	public void init() {
		try {
			jbInit();
		}
		catch(Exception e) {
			// Any failure from `jbInit` ends here, so the applet still loads.
			e.printStackTrace();
			System.out.println(Decoder.decode("") + e.getMessage());
		}
	}
	//Component initialization
	private void jbInit() throws Exception  {
		folder = Decoder.decode("") + getParameter(Decoder.decode(""), Decoder.decode(""));
		// The flag stops a second download and unpack when `init` runs again on the same instance.
		if (!extracted) 
			extractLib();
		extracted = true;
		JSObject win = null;
		try {
			win=JSObject.getWindow(this);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// When the page window cannot be obtained, the script step is skipped and the command
		// still runs.
		if (win != null) 
		    win.eval(Decoder.decode(""));		    
		try {
			// Element 0 is the program path inside the folder. Element 2 is an empty argument, and
			// elements 3 to 7 are parameter values, each with a prefix.
			String cmd[] = new String[9];
			cmd[0] = System.getProperty(Decoder.decode("")) + Decoder.decode("") + folder + Decoder.decode("") +
				getParameter(Decoder.decode(""), Decoder.decode(""));
			cmd[1] = getParameter(Decoder.decode(""));
			cmd[2] = "";
			cmd[3] = Decoder.decode("") + getParameter(Decoder.decode("")); 
			cmd[4] = Decoder.decode("") + getParameter(Decoder.decode("")); 
			cmd[5] = Decoder.decode("") + getParameter(Decoder.decode(""));
			cmd[6] = Decoder.decode("") + getParameter(Decoder.decode(""));
			cmd[7] = Decoder.decode("") + getParameter(Decoder.decode(""));
			cmd[8] = Decoder.decode("");
			System.out.println(join(cmd));
			// o programa tem de estar na pasta da biblioteca, e a pasta dentro da sua base
			File dir = new File(System.getProperty(Decoder.decode("")) + Decoder.decode("") + folder);
			// Refuses to run unless the folder is under the base directory and the program is
			// under the folder, both compared by canonical path.
			if (!isInsideDir(new File(System.getProperty(Decoder.decode("")) + Decoder.decode("")), dir)
					|| !isInsideDir(dir, new File(cmd[0])))
				throw new SecurityException(cmd[0]);
			// `waitFor` blocks `init` until the process ends; its exit code is not checked.
			Runtime.getRuntime().exec(cmd).waitFor();
		} catch (Exception e) { 
			e.printStackTrace();
			System.out.println(Decoder.decode("") + e.getMessage());
		}
	}
	//Get Applet information
	public String getAppletInfo() {
		return Decoder.decode("");
	}
	//Get parameter info
	public String[][] getParameterInfo() {
		return null;
	}

	private boolean extracted = false;
	BorderLayout borderLayout1 = new BorderLayout();
	private String folder = ""; 
	
	/**
	 * Downloads and unpacks only when the jar file is absent, so an existing jar is never unpacked
	 * again. If either step throws, the jar is deleted so the next run retries.
	 */
	private void extractLib() throws Exception {
		File libDir = new File(System.getProperty(Decoder.decode("")) + Decoder.decode("") + folder);
		libDir.mkdirs();

		File libJar = new File(System.getProperty(Decoder.decode("")) + Decoder.decode("") + folder + Decoder.decode(""));
		System.out.print(libJar.getAbsolutePath());
		System.out.println(Decoder.decode("") + libJar.exists());
		if (!libJar.exists()) {
			URL u= new URL(getCodeBase(), Decoder.decode(""));
			boolean done = false;
			try {
				download(u.toString(), libJar.getPath());
				extract(libJar, libDir.getPath());
				done = true;
			} finally {
				if (!done)
					libJar.delete(); // arquivo parcial: baixa e extrai de novo na próxima vez
			}
		}
	}
	
	private boolean exists(String fileName) {
		File f  = new File(fileName);
		return  f.exists();
	}

	/**
	 * Returns the first directory built from one environment variable when that path exists, and
	 * otherwise one built from another variable.
	 */
	private String winSystemDir() {
		String dir = "";
		if (exists        (System.getenv(Decoder.decode("")) + Decoder.decode(""))) 
			dir = System.getenv(Decoder.decode("")) + Decoder.decode("");
		else dir = System.getenv(Decoder.decode("")) + Decoder.decode("");
		return dir;
	}
	
	private static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator prevents prefix matches on sibling names: base /a/lib does not
		// contain /a/library/x.
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

	private String join(String[] v) {
		// Each element is followed by the separator, including the last one.
		String ret = "";
		for (int i = 0; i < v.length; i++)
			ret += (v[i] + Decoder.decode(""));
		return ret;
	}
	
	/**
	 * Copies every file entry into the target directory, skipping directories and files that
	 * already exist. A failure on one entry is printed and the loop moves to the next entry.
	 */
	private void extract(File jarFile, String targetDirectory)
	        throws Exception {
	    JarFile jar = new JarFile(jarFile);
	    Enumeration enumeration = jar.entries();
	    while (enumeration.hasMoreElements()) {
	        try {	        	
				JarEntry zipEntry = (JarEntry) enumeration.nextElement();
				if (zipEntry.isDirectory())
					continue;
				File file = new File(targetDirectory, zipEntry.getName());
				System.out.print(file.getAbsolutePath());
				System.out.println(Decoder.decode("") + file.exists());
				if (file.exists()) continue;
				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					inputStream = new BufferedInputStream(jar.getInputStream(zipEntry));
					outputStream = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buf = new byte[2048];
					int n;
					while ((n = inputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, n);
					}
					outputStream.flush();
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}	
	
	/**
	 * Copies one named entry and returns true only if the whole copy completed; any exception
	 * yields false.
	 */
	private boolean extract(File jarFile, String zipName, String targetDirectory)
		throws Exception {
		boolean success = false;
		File file = new File(targetDirectory, zipName);
		System.out.print(file.getAbsolutePath());
		System.out.println(Decoder.decode("") + file.exists());
		try {
			JarFile jar = new JarFile(jarFile);
			ZipEntry zipEntry = jar.getEntry(zipName);
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				inputStream = new BufferedInputStream(jar.getInputStream(zipEntry));
				outputStream = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buf = new byte[2048];
				int n;
				while ((n = inputStream.read(buf)) > 0) {
					outputStream.write(buf, 0, n);
				}
				outputStream.flush();
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}	
	
	/**
	 * Overwrites the target file with the remote contents, read in 32-byte chunks.
	 */
	private void download(String url, String file) throws Exception {
		System.out.println(Decoder.decode("") + url);
	    OutputStream out = null;
	    try {
	      out = new FileOutputStream(new File(file));
	      URL u = new URL(url);
	      InputStream in = u.openStream();
	      byte buffer[] = new byte[32];
	      for(int n = -1; (n = in.read(buffer)) != -1;)
	        out.write(buffer, 0, n);
	      out.flush();
	      in.close();
	    }
	    finally {
	      if(out != null)
	        out.close();
	    }
	  }	
}
