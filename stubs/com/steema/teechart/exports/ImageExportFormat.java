/*
 * STAND-IN for the TeeChart for Java chart library (com.steema.teechart), which no
 * package registry serves. Only the members HTMLChart and HTMLSerie call; it takes
 * the settings and data given to it and exports a blank image of the asked size.
 */
package com.steema.teechart.exports;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** One image format (JPEG) of an ImageExport. */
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
    if (!ImageIO.write(export.render(), format, f)) {
      throw new IOException("no image writer for " + format);
    }
  }

}
