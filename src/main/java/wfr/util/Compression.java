/*
 * Unpacks one gzip file into a target file through buffered streams, copying 8 KB at a time;
 * try-with-resources closes both streams even when reading or writing fails.
 */
package wfr.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Utilitários de compressão.
 */
public class Compression {

  /**
   * Descompacta o arquivo gzip <code>source</code> em <code>target</code>.
   */
  public static void gzipExtract(File source, File target) throws IOException {
    // The gzip stream is opened first, so input that is not gzip throws before the target is
    // opened; an existing target is otherwise overwritten.
    try (InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(source)));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
    }
  }
}
