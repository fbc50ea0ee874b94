/*
 * Holds binary content per field name, stored either in memory as a Bytes wrapper or as the bare
 * name of a file under WFRConfig.filesDir(). The two setBytes methods and setBytesFromResultSet
 * choose the storage form from a dbFile flag or from WFRData.isBinary on the column. getBytes and
 * getObject read entries back, and updateResultSet writes an entry into a ResultSet column.
 * rollBack deletes a field's file and drops its entry.
 */
package wfr.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

public class BinaryData implements Serializable {
  private static final long serialVersionUID = -2754695841279692639L;
  /**
   * Each value is a Bytes wrapper, a String file name relative to filesDir, or null.
   */
  private HashMap<String, Object> bts = new HashMap<String, Object>();

  public void removeBytes(String field) {
    bts.remove(field);
  }

  /**
   * Only String entries point to files on disk, so a Bytes entry is removed without touching the
   * file system.
   */
  public void rollBack(String field) throws Exception {
    Object o;
    if ((o = getObject(field)) != null && o instanceof String)
      new File(WFRConfig.filesDir() + File.separator + o.toString()).delete();
    removeBytes(field);
  }

  public static String generateFullFile(byte[] bb, String ext) throws Exception {
    return WFRConfig.filesDir() + File.separator + generateFile(bb, ext);
  }

  public void setBytes(String field, Object o, ResultSet rs, String fld) throws Exception {
    setBytes(field, o, WFRData.isBinary(rs, fld));
  }

  public void setBytesFromResultSet(String field, ResultSet rs, String fld) throws Exception {
    if (WFRData.isBinary(rs, fld)) {
      setBytes(field, rs.getBytes(fld), true);
    } else {
      setBytes(field, rs.getString(fld), false);
    }
  }

  public boolean existsBytes(String field) {
    return bts.containsKey(field);
  }

  /**
   * getObject unwraps Bytes to byte[], so in-memory content is written as bytes and file names are
   * written as strings. Absent and null entries become SQL NULL.
   */
  public void updateResultSet(String field, ResultSet rs, String fld) throws Exception {
    Object o;
    if ((o = getObject(field)) == null) {
      rs.updateNull(fld);
    } else if (o instanceof byte[]) {
      rs.updateBytes(fld, (byte[]) o);
    } else {
      rs.updateString(fld, o.toString());
    }
  }

  /**
   * The name is a random GUID, a separator and the MD5 of the content, all uppercased, followed by
   * a separator and the extension when ext is non-empty. Null content becomes an empty array, so a
   * file is still written. The returned name is relative to filesDir, and generateFullFile adds
   * the directory.
   */
  public static String generateFile(byte[] bb, String ext) throws Exception {
    if (bb == null)
      bb = new byte[] {};
    String name = (new RandomGUID().toString() + a.a("") + Functions.MD5AsString(bb)).toUpperCase() + (ext.length() > 0 ? a.a("") + ext : "");
    File f = new File(WFRConfig.filesDir() + File.separator + name);
    Functions.saveBytesToFile(bb, f);
    return name;
  }

  /**
   * A String is taken as an existing file name and stored unchanged, whatever dbFile says. For a
   * File the extension is taken even when the file does not exist, and in that case bb stays null.
   * With dbFile false, null content stores null and creates no file.
   */
  public void setBytes(String field, Object o, boolean dbFile) throws Exception {
    String ext = "";
    if (o instanceof String) {
      bts.put(field, o);
    } else {
      byte[] bb = null;
      if (o == null) {
        bb = null;
      } else if (o instanceof byte[]) {
        bb = (byte[]) o;
      } else if (o instanceof File) {
        ext = Functions.getFileExtension((File) o);
        if (((File) o).exists()) {
          InputStream in = new FileInputStream((File) o);
          bb = new byte[in.available()];
          in.read(bb);
          in.close();
        }
      }
      if (dbFile) {
        bts.put(field, new Bytes(bb));
      } else {
        bts.put(field, bb == null ? null : generateFile(bb, ext));
      }
    }
  }

  /**
   * File-backed entries are read from disk on every call. A missing file or a read exception gives
   * null.
   */
  public byte[] getBytes(String field) {
    Object o;
    if ((o = bts.get(field)) != null) {
      if (o instanceof Bytes)
        return ((Bytes) o).getBytes();
      File f = new File(WFRConfig.filesDir() + File.separator + o.toString());
      if (f.exists())
        try {
          InputStream in = new FileInputStream(f);
          byte[] bb = new byte[in.available()];
          in.read(bb);
          in.close();
          return bb;
        } catch (Exception e) {
          return null;
        }
    }
    return null;
  }

  public Object getObject(String field) {
    Object o;
    if ((o = bts.get(field)) != null) {
      if (o instanceof Bytes)
        return ((Bytes) o).getBytes();
      return o;
    }
    return null;
  }
}
