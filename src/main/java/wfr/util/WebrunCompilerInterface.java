package wfr.util;

/**
 * Compilador definido pelo usuário (ver {@link WebrunCompiler}).
 */
public interface WebrunCompilerInterface {
  void compileFile(String[] fileNames, String sourcepdir, String targetdir) throws Exception;

  void compileFile(String[] fileNames, String sourcepdir, String targetdir, String wabOrgId) throws Exception;
}
