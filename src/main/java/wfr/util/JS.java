package wfr.util;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caminhos de scripts com marca de versão (<code>caminho?v=hash</code>), para
 * que o navegador recarregue o arquivo quando ele muda.
 */
public class JS {
  private static final Map<String, String> HASHES = new ConcurrentHashMap<String, String>();

  /**
   * @param path caminho do script relativo ao diretório da aplicação web.
   * @return O caminho com a marca de versão, ou o próprio caminho se o arquivo não existir.
   */
  public static String getPath(String path) {
    if (path == null) {
      return null;
    }
    String hash = HASHES.get(path);
    if (hash == null) {
      hash = computeHash(path);
      if (hash.length() > 0) {
        HASHES.put(path, hash);
      }
    }
    if (hash.length() == 0) {
      return path;
    }
    return path + (path.indexOf('?') >= 0 ? "&" : "?") + "v=" + hash;
  }

  /**
   * Recalcula a marca de versão do arquivo (após ele ser regravado).
   */
  public static void reloadHash(String path) {
    if (path == null) {
      return;
    }
    HASHES.remove(path);
    String hash = computeHash(path);
    if (hash.length() > 0) {
      HASHES.put(path, hash);
    }
  }

  private static String computeHash(String path) {
    String dir = WFRConfig.dir();
    String clean = path;
    int q = clean.indexOf('?');
    if (q >= 0) {
      clean = clean.substring(0, q);
    }
    File f = new File((dir == null ? "" : dir) + clean);
    if (!f.isFile()) {
      return "";
    }
    return Long.toHexString(f.lastModified() ^ (f.length() << 20));
  }
}
