/*
 * Fetches a native library archive from the applet's code base, checks its CRC32 against a fixed
 * value, extracts its files into a Windows system directory, then runs one fingerprint capture and
 * pushes the results into the host page through JavaScript calls. init reads the locale parameter
 * and calls jbInit, which does extraction first (once per instance), builds the HTMLDigitalCapture
 * object, captures, reports through the page window or an error dialog, and finally calls destroy.
 * extractLib relies on download setting validNativeFiles before extract may run. The operating
 * system name is cached in a static field shared by all instances.
 */
package wfr.sys.HTMLInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import unnamed.a;

//------------------------------------------------------------------------------
//----------------------- CLASS HTMLDigitalCaptureApplet -----------------------
//------------------------------------------------------------------------------
/** 
 * 
 * @category Applet de captura de digital; identifica o SO e carrega a dll nativa.
 */
public class HTMLDigitalCaptureApplet extends Applet {

    private static final long serialVersionUID = -5716181331803817715L;
    /**
     * When true, getParameter(key, def) reads JVM system properties instead of applet parameters.
     */
    boolean isStandalone = false;
    private HTMLDigitalCapture digitalCapture = null;
    /**
     * Guards extractLib so it runs at most once per applet instance; jbInit sets it even when
     * extraction failed.
     */
    private boolean extracted = false;
    private String locale = null;
    private String skinfilename = null;
    private long checksum = 1362068470L;  // Se os natives dlls forem alterados o checksum tem que ser alterado também!
    /**
     * Set only by download after comparing the file's CRC32 with checksum; extractLib deletes the
     * file and skips extraction while it is false.
     */
    private boolean validNativeFiles = false;
    /**
     * Static cache filled on the first so() call and reused by every later call and instance.
     */
    private static String operatingSystem = null;
    BorderLayout borderLayout1 = new BorderLayout();
            
    /** Retorna qual sistema operacional o usuário está usando
     * @category Retorna qual sistema operacional o usuário está usando:
     */
    public static String so() {
        if (operatingSystem == null) {
            // The system property value is read once; later calls return the cached text.
            operatingSystem = System.getProperty(a.a(""));
            // Keeps only the text before the first space, so a value such as "Abc Def" becomes
            // "Abc".
            if (operatingSystem.indexOf(' ') > -1) {
                operatingSystem = operatingSystem.substring(0, operatingSystem.indexOf(' '));
            }
        }
        return operatingSystem;
    }

    //------------------------------------------------------------------------------
    //-------------------------------- CONSTRUCTOR ---------------------------------
    //------------------------------------------------------------------------------
    //Construct the application
    public HTMLDigitalCaptureApplet() {
    }
    
    //------------------------------------------------------------------------------
    //---------------------------- COMPONENT MANAGER -------------------------------
    //------------------------------------------------------------------------------
    //Initialize the applet
    @Override
    public void init() {
        // The locale parameter must be read before jbInit, which derives the skin file name from
        // it.
        locale = getParameter("");
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Get Applet information
    @Override
    public String getAppletInfo() {
        return a.a("");
    }

    //Get parameter info
    @Override
    public String[][] getParameterInfo() {
        return null;
    }
    
    //------------------------------------------------------------------------------
    //-------------------------------- COMPONENT INIT ------------------------------
    //------------------------------------------------------------------------------
    /**
     * Component initialization
     * @category Component initialization:
     */
    private void jbInit() throws Exception{

        // Extraction precedes creating HTMLDigitalCapture, which receives the directory the files
        // are extracted into.
        if (!extracted) {
            extractLib();
        }
        extracted = true;

        // Janela JavaScript que recebe o resultado da captura
        JSObject window = null;
        // A failure to reach the page window is ignored; with a null window the capture still runs
        // but no result or error script is sent to the page.
        try {
            window = JSObject.getWindow(this);
        } catch (Exception ex) {
        }

        try {
            // The capture object is built once and reused, so the skin name and error messages are
            // set only on first creation.
            if (digitalCapture == null) {
                digitalCapture = new HTMLDigitalCapture(winSystemDir());
                // Needs at least two non-blank characters; a locale such as "pt_BR" yields the
                // language "pt", otherwise skinfilename keeps its previous value.
                if (locale != null && locale.trim().length() >= 2) {
                    String language = locale.trim().substring(0, 2);
                    skinfilename = a.a("") + language + a.a("");
                }
                digitalCapture.setSkinFileName(skinfilename);
                // Each error message comes from the applet parameter named by the error's value,
                // falling back to the given default text.
                digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS.getValue(), a.a("")));
                digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER.getValue(), a.a("")));
                digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE.getValue(), a.a("")));
                digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED.getValue(), a.a("")));
                digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED.getValue(), a.a("")));
                digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED.getValue(), a.a("")));
            }

            String fingerprintTemplate = "";

            //Aguarda 10 segundos para capturar uma imagem
            int imageCaptureWaitTime = 10000;
            if (getParameter(a.a("")) != null) {
                imageCaptureWaitTime = Integer.parseInt(getParameter(a.a("")));
            }

            // The first argument to capture is 2 only when the parameter is present and equals the
            // expected text; any other or missing value uses 1.
            if (getParameter(a.a("")) != null && getParameter(a.a("")).equals(a.a(""))) {
                fingerprintTemplate = digitalCapture.capture(2, imageCaptureWaitTime);
            } else {
                fingerprintTemplate = digitalCapture.capture(1, imageCaptureWaitTime);
            }

            if (window != null) {
                // Template, image and Base64 image are sent as separate scripts; line breaks are
                // removed from the Base64 text so it stays on one script line.
                window.eval(a.a("") + fingerprintTemplate.replaceAll(a.a(""), a.a("")) + a.a(""));
                window.eval(a.a("") + digitalCapture.getLastImg().replaceAll(a.a(""), a.a("")) + a.a(""));
                window.eval(a.a("") + digitalCapture.getLastImgBase64().replaceAll("\n", a.a("")) + a.a(""));

                window.eval(a.a(""));
        }
        }catch (HTMLDigitalCapture.DigitalCaptureTimeoutException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog( null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
            if (window != null) {
                window.eval(a.a(""));
        }
        }catch (HTMLDigitalCapture.DigitalCaptureCancelException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog( null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
            if (window != null) {
                window.eval(a.a(""));
        }
        }catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog( null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
            if (window != null) {
                window.eval(a.a(""));
        }
        }catch (Error e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog( null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
            if (window != null) {
                window.eval(a.a(""));
        }
        }
        // Runs after success or any caught failure, so the applet ends after a single capture
        // attempt.
        destroy();
    }
    
    //------------------------------------------------------------------------------
    //-------------------------------- FUNCTION ------------------------------------
    //------------------------------------------------------------------------------
    /**
     * @category 
     *          <BR>Name: download
     *          <BR>Description: Download
     *          <BR>Parameters: String url, String toFile
     *          <BR>Return: void
     */
    private void download(String url, String toFile) throws Exception {
        // Streams are closed in finally so the file is fully written and released before it is
        // reopened for the CRC check.
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(new File(toFile));
            in = new URL(url).openStream();

            // 1 << 5 gives a 32-byte copy buffer.
            byte[] buffer = new byte[1 << 5];
            int n = -1;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
            out.flush();
            out.close();
        }
        }

        FileInputStream fis = null;
        try {
            // Reopens the downloaded file and runs its bytes through a CRC32-checked stream; the
            // buffer is sized by available(), and validNativeFiles becomes true only if the
            // resulting CRC equals checksum.
            fis = new FileInputStream(toFile);
            CheckedInputStream cis = new CheckedInputStream(fis, new CRC32());
            byte[] buf = new byte[cis.available()];
            cis.read(buf);
            validNativeFiles = (checksum == cis.getChecksum().getValue());
        } finally {
            fis.close();
        }
    }

    /**
     * @category 
     *          <BR>Name: extractLib
     *          <BR>Description: Extract a Library
     *          <BR>Parameters: No Parameters
     *          <BR>Return: void
     *          <BR>Example: extractLib();
     */
    private void extractLib() throws Exception {
        // On a non-Windows system nothing is downloaded or extracted.
        if (isWindows()) {
            // Creates the destination folder tree under a system-property path before the archive
            // is written there.
            new File(System.getProperty(a.a("")) + a.a("")).mkdirs();

            final File libFileDest = new File(System.getProperty(a.a("")) + a.a(""));
            System.out.print(libFileDest.getAbsolutePath());
            System.out.println(a.a("") + libFileDest.exists());
            // The archive is fetched only when it is not already on disk; extraction below runs
            // only when this run's download passed the CRC check.
            if (!libFileDest.exists()) {
                // Resolved relative to the applet's code base, so the archive is served from the
                // same location as the applet.
                URL refLibFileSource = new URL(getCodeBase(), a.a(""));
                try {
                    download(refLibFileSource.toString(), libFileDest.getPath());
                } finally {
                    if (!validNativeFiles) {
                        libFileDest.delete(); // arquivo parcial ou inválido: baixa de novo na próxima vez
                    }
                }
            }

            if (validNativeFiles) {
                extract(libFileDest, winSystemDir());
            }
        }
    }
    
    /**
     * @category 
     *          <BR>Name: getParameter
     *          <BR>Description: Get a parameter.
     *          <BR>Parameters: String key, String def
     *          <BR>Return: String
     */
    public String getParameter(String key, String def) {
        // Returns def only when the applet parameter (or, in standalone mode, the system property)
        // is missing.
        return isStandalone ? System.getProperty(key, def) : (getParameter(key) != null ? getParameter(key) : def);
    }

    /**
     * @category 
     *          <BR>Name: extract
     *          <BR>Description: Extract
     *          <BR>Parameters: File fSourceZip, String destDir
     *          <BR>Return: void
     */
    private void extract(File fSourceZip, String destDir) throws Exception {
        JarFile jarFile = new JarFile(fSourceZip);
        Enumeration enumEntries = jarFile.entries();
        while (enumEntries.hasMoreElements()) {
            try {
                JarEntry file = (JarEntry) enumEntries.nextElement();
                // Entries whose canonical target lies outside destDir are skipped, so a name like
                // "../x" cannot write beyond the destination.
                if (!file.isDirectory()) { // extrai somente arquivos
                    File f = new File(destDir, file.getName());
                    if (!isInsideDir(new File(destDir), f)) {
                        continue;
                    }

                    System.out.print(f.getAbsolutePath());
                    System.out.println(a.a("") + f.exists());

                    // Existing files are never overwritten; only missing ones are copied from the
                    // archive.
                    if (!f.exists()) {
                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            is = new BufferedInputStream(jarFile.getInputStream(file));
                            os = new BufferedOutputStream(new FileOutputStream(f));

                            // Copies the entry in 2048-byte blocks until read returns no more
                            // bytes.
                            byte[] buffer = new byte[2048];
                            int count;
                            while ((count = is.read(buffer)) > 0) {
                                os.write(buffer, 0, count);
                            }
                            os.flush();
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean exists(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * Canonical paths resolve ".." and similar parts before comparing.
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        // Appending the separator stops a sibling such as "C:\dir2" from matching the base
        // "C:\dir".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }
    
    /**
     * @category 
     *          <BR>Name: winSystemDir
     *          <BR>Description: winSystemDir
     *          <BR>Parameters: No Parameters
     *          <BR>Return: String
     *          <BR>Example: winSystemDir();
     */
    private String winSystemDir() {
        // Chooses the first environment-based folder if it exists on disk, else the second; the
        // result is both the extraction target and the path given to HTMLDigitalCapture.
        String systemDir = "";
        if (exists(System.getenv(a.a("")) + a.a(""))) {
            systemDir = System.getenv(a.a("")) + a.a("");
        } else {
            systemDir = System.getenv(a.a("")) + a.a("");
        }
        return systemDir;
    }
    
    /**
     * @category 
     *          <BR>Name: isWindows
     *          <BR>Description: is Windows
     *          <BR>Parameters: No Parameters
     *          <BR>Return: boolean
     *          <BR>Example: isWindows();
     */
    public static boolean isWindows() {
        // Case-insensitive comparison of the cached first word of the operating system name.
        return so().equalsIgnoreCase(a.a(""));
    }
}
