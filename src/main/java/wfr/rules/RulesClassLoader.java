/*
 * Compiles rule sources and loads rule classes so a rule can be reloaded under a new hash. Each
 * class name maps to its own LocalClassLoader tagged with a hash. A request with a different hash
 * replaces that loader, so a fresh loader defines the class bytes. Without a user-defined
 * compiler, compile deletes matching class files, compiles, then renames the output by appending
 * the hash, and findClass looks for that suffixed file. Hashes come from Math.abs of
 * File.hashCode, which depends on the path and not the file contents.
 */
package wfr.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.HashMap;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.WebrunClassLoader;
import wfr.util.WebrunCompiler;

public class RulesClassLoader {
    /**
     * Holds one loader per class name, only for the latest hash. A replaced loader is dropped from
     * the map, but the classes it defined stay usable while something references them.
     */
    private HashMap<String, LocalClassLoader> classes = new HashMap<String, LocalClassLoader>();

    public synchronized Class<?> loadClass(String className, String hash) throws ClassNotFoundException
    {
        LocalClassLoader l = classes.get(className);
        
        // A matching hash reuses the loader, and ClassLoader.loadClass then returns the class it
        // already defined. ClassLoader also asks the parent loader first, so a class on the
        // parent's classpath never reaches findClass.
        if((l == null) || !(l.getHash().equals(hash))) {
            l = new LocalClassLoader(this, className, hash);
            classes.put(className, l);
        }
        
        return l.loadClass(className);
    }
    
    public void compile(String f, String rClassPath) throws Exception
    {
        File ruleFile = new File(f);
        // Math.abs leaves Integer.MIN_VALUE negative, so in that one case the hash string is
        // "-2147483648".
        String hash = String.valueOf(Math.abs(ruleFile.hashCode()));

        compile(f, rClassPath, hash);
    }

    public void compile(File f, String rClassPath) throws Exception
    {
        String hash = String.valueOf(Math.abs(f.hashCode()));
        String path = f.getAbsolutePath();

        compile(path, rClassPath, hash);
    }

    /**
     * Synchronized so that concurrent compiles cannot interleave their delete, compile and rename
     * steps.
     */
    public synchronized void compile(String f, String rClassPath, String hash) throws Exception
    {
        File file = new File(f);
        
        if(!file.exists()) {
            throw new WFRException(ExceptionMessage.ERROR_INEXSISTANT_FILE, f);
        }
        
        if(WebrunCompiler.hasUserDefinedCompiler()) {
            WebrunCompiler.compileFile(new String[] {f}, rClassPath, Functions.classFolder(), hash);
        } else {
            // Maps the source path into the class folder by removing the rules source folder
            // prefix and applying one more replacement.
            String baseFile = Functions.classFolder() + f.replace(Functions.rulesSourceFolder(), "").replace(a.a(""), a.a(""));
            File f2 = new File(baseFile);
            File dir = f2.getParentFile();
            // Deletes existing class files for the rule so stale hashed copies do not pile up.
            // listFiles returns null when dir is missing or not a directory, and then nothing is
            // deleted.
            File[] list = dir.listFiles(new RuleClassFileFilter(f2.getName()));
            
            if(list != null) {
                for(File sub : list) {
                    sub.delete();    
                }
            }
            
            Functions.compileFile(f, rClassPath);

            // Each matching output file gets the hash appended, which is the name findClass
            // expects. The result of renameTo is ignored.
            list = dir.listFiles(new RuleClassFileFilter(f2.getName()));
            
            if(list != null) {
                for(File sub : list) {
                    File f3 = new File(dir, sub.getName() + a.a("") + hash);    
                    sub.renameTo(f3);
                }
            }
        }
    }

    public boolean classFileExists(String className, String hash)
    {
        // Any exception from the check is reported as false.
        try {
            return WebrunClassLoader.classFileExists(className, hash);
        } catch(Exception e) {
            return false;
        }
    }
    
    public void compile(File f, String rClassPath, String hash) throws Exception
    {
        compile(f.getAbsolutePath(), rClassPath, hash);
    }
    
    public Class<?> loadClass(String className) throws ClassNotFoundException 
    {
        // The hash here comes from the path of the class file under the class folder.
        String classFileName = className.replace('.', File.separatorChar);
        File file = new File(Functions.classFolder() + File.separatorChar + classFileName + a.a(""));
        String ruleHash = String.valueOf(Math.abs(file.hashCode()));
        
        return loadClass(className, ruleHash);
    }

    private class LocalClassLoader extends ClassLoader {
        private String hash = "";
        private String realName = "";
        private RulesClassLoader parentRulesClassLoader;
        
        public RulesClassLoader getParentRulesClassLoader()
        {
            return parentRulesClassLoader;
        }
        
        public String getRealName()
        {
            return this.realName;
        }
        
        public LocalClassLoader(RulesClassLoader parent, String className, String cHash) 
        {
            // The parent is the loader of RulesClassLoader itself, and findClass only runs after
            // that parent fails.
            super(RulesClassLoader.class.getClassLoader());
            this.hash = cHash;
            this.realName = className;
            this.parentRulesClassLoader = parent;
        }
        
        public String getHash()
        {
            return this.hash;
        }
        
        @Override
        protected Class<?> findClass(String className) throws ClassNotFoundException
        {
            try {
                // When a user-defined class loader exists, it resolves the class and no file is
                // read here.
                if(WebrunClassLoader.hasUserDefinedClassLoader()) {
                    return WebrunClassLoader.forName(className, hash);
                }
                    
                String classFileName = className.replace('.', File.separatorChar);
                File file = new File(Functions.classFolder() + File.separatorChar + classFileName + a.a("") + hash);

                if(file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    // The whole file is defined as className in this loader, so each hash gets its
                    // own copy of the class.
                    byte data[] = new byte[fis.available()];
                    fis.read(data);
                    fis.close();
    
                    return defineClass(className, data, 0, data.length);
                } else {
                    // With no hashed file, Class.forName resolves through the loader that defined
                    // this class.
                    return Class.forName(className);
                }
            } catch(Exception e) {
                // Any failure is wrapped as ClassNotFoundException and keeps the original cause.
                throw new ClassNotFoundException(e.getMessage(), e);
            }
        }
    }
    
    /**
     * Selects files in the class folder that belong to one rule, with a pattern rebuilt from the
     * rule's file name on each accept call.
     */
    private class RuleClassFileFilter implements FilenameFilter {
        private static final String REGEXP_DEFAULT_PART = "";
        private String name;
        
        RuleClassFileFilter(String name)
        {
            this.name = name;
        }
        
        public boolean accept(File dir, String filename)
        {
            String auxName = name.replace(a.a(""), "").replace(a.a(""), "");
            String regExp = a.a("") + auxName + "" + REGEXP_DEFAULT_PART;
            
            // A file is accepted only if it matches the pattern and also passes the indexOf test.
            return filename.matches(regExp) && filename.indexOf("") == -1;
        }
    }
}
