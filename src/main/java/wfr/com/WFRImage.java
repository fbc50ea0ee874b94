/*
 * Represents an image by numeric code and the relative path of its file under the configured
 * directory. Constructing by code, or by a lookup string resolved to a code with a parameterized
 * query, calls create. create formats the path from the system and image codes, writes the bytes
 * from the database to disk when the system is a WFRDBSystem and the file is missing, then records
 * the File's hash if the file exists. The int-only constructor sets just the code, leaving path
 * and system empty.
 */
package wfr.com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class WFRImage implements Serializable {

	public String getMainImage() {
		return mainImage;

	}

	public WFRImage(int code) {
		this.code = code;

	}

	private int code;

	private String sysCode = "";

	public int getImageHashCode() {
		return getImageHashCode(false);

	}

	/**
	 * File.hashCode depends on the path, not the image contents; stays 0 when the file was absent
	 * at creation.
	 */
	private int hashCode;

	private String mainImage = "";

	private static final String IMAGE_PATH = "images/images_{0}/IMG_{1}.gif";
	public static String getImagePath(String sys, String imageCode) {
		return Functions.formatMessage(IMAGE_PATH, sys, imageCode);

	}

	private static final long serialVersionUID = 1565941894096126233L;

	private static final String IMAGE_FOLDER = "images/images_{0}";

	public WFRImage(WFRSystem s, DBConnection db, String code) throws Exception {
		ResultSet rs = null;
		try {
			// Only the first row's code is used; with no match create is never called, so code
			// stays 0 and the path empty.
			rs = db.getResultSetParameterized(a.a(""),
					code);
			if (rs.next()) {
				create(s, db, rs.getInt(a.a("")));

			}
		} finally {
			DBConnection.close(rs);

		}
	}

	// Writes the image stored in the database to disk if it is not there yet
	private void writeFile(DBConnection db) throws Exception {
		File f = new File(WFRConfig.dir() + a.a("") + mainImage);

		if (!f.exists()) {
			// Code 0 is skipped, so no query runs for an image without a database code.
			if (code != 0) {
				f.getParentFile().mkdirs();

				ResultSet rs = null;
				try {
					rs = db.getResultSetParameterized(a.a(""),
							code);

					if (rs.next()) {
						// The file is created only when a row exists, and the stream is closed
						// even if the write fails.
						OutputStream w = new FileOutputStream(f);
						try {
							byte[] bytes = rs.getBytes(a.a(""));
							w.write(bytes, 0, bytes.length);
						} finally {
							if (w != null) {
								w.close();

							}
						}
					}
				} finally {
					DBConnection.close(rs);

				}
			}
		}
	}

	private void create(WFRSystem sys, DBConnection db, int code) throws Exception {
		this.code = code;

		this.sysCode = sys.getCode();

		// Fills {0} with the system code and {1} with the image code.
		mainImage = Functions.formatMessage(IMAGE_PATH, sysCode, code);

		if (sys instanceof WFRDBSystem) {
			writeFile(db);

		}

		File f;
		if ((f = new File(WFRConfig.dir() + a.a("") + mainImage)).exists()) {
			hashCode = f.hashCode();

		}
	}

	@Override
	public String toString() {
		return this.mainImage;

	}

	public int getCode() {
		return code;

	}

	public int getImageHashCode(boolean absolute) {
		if (absolute) {
			// Math.abs of Integer.MIN_VALUE stays negative.
			return Math.abs(hashCode);

		}
		return hashCode;

	}

	public String getSystem() {
		return sysCode;

	}

	public static String getImageFolder(String system) {
		return Functions.formatMessage(IMAGE_FOLDER, system);

	}

	public WFRImage(WFRSystem s, DBConnection db, int code) throws Exception {
		create(s, db, code);

	}
}
