/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it keeps
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.exports;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** One image format (JPEG or PNG) of an ImageExport. */
public class ImageExportFormat {

  private final ImageExport export;
  private final String format;

  ImageExportFormat(ImageExport export, String format) {
    this.export = export;
    this.format = format;
  }

  /** Writes the image to a file. */
  public void save(String fileName) throws IOException {
    File f = new File(fileName);
    if (!ImageIO.write(export.render("png".equals(format)), format, f)) {
      throw new IOException("no image writer for " + format);
    }
  }

  /** Writes the image to a stream. */
  public void save(OutputStream out) throws IOException {
    if (!ImageIO.write(export.render("png".equals(format)), format, out)) {
      throw new IOException("no image writer for " + format);
    }
  }
}
