package wfr.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Junta vários arquivos (scripts) num só, para reduzir as requisições do navegador.
 */
public class MergeFiles {

  /**
   * Concatena, na ordem dada, os arquivos <code>dir + files[i]</code> no
   * arquivo <code>dir + target</code>. Arquivos inexistentes são ignorados.
   */
  public static synchronized void merge(String dir, List files, String target) throws IOException {
    File out = new File(dir + target);
    if (target == null || target.length() == 0 || out.isDirectory()) {
      throw new IOException("Invalid merge target: " + out.getPath());
    }
    File parent = out.getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    File tmp = new File(out.getPath() + ".tmp");
    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp))) {
      for (Object name : files) {
        File f = new File(dir + name);
        if (!f.isFile()) {
          continue;
        }
        os.write(Files.readAllBytes(f.toPath()));
        os.write('\n');
      }
    }
    if (out.exists() && !out.delete()) {
      throw new IOException("Cannot replace " + out.getPath());
    }
    if (!tmp.renameTo(out)) {
      throw new IOException("Cannot create " + out.getPath());
    }
  }
}
