/*
 * Renders an image field of a form component as HTML and script output, either from a database
 * column or from a fixed address. The constructor picks the mode and builds `url`. `innerHTML`,
 * `designJsObject` and `getGridShowValue` then embed that address together with `hasImage()` and
 * `getMD5()`. Those two helpers read the current row of `rs`, so their output depends on where the
 * result set is positioned when the writers run. The `design` overloads are separate string
 * builders that take an image path, caption and id.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.Decoder;

import wfr.com.WFRComponent;
import wfr.com.WFRImage;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class HTMLImage extends HTMLElement {

    /**
     * Records exceptions from `getGridShowValue` and `hasImage`, tagged with the interface user
     * and the system code.
     */
    private Logger logger = Logger.getLogger(getClass());

    private String url;

    private static final long	serialVersionUID = 8954918532626266408L;

    /**
     * Only the constructor changes this; with a null component it stays `DATABASE_IMAGE`.
     */
    private int	imageType = DATABASE_IMAGE;

    public static final int	URL_IMAGE = 3, DATABASE_IMAGE = 1, DIGITAL_CAPTURE_IMAGE = 2;

    public HTMLImage(HTMLInterface htmli,
		     WFRData data, WFRSystem sys, WFRComponent com,
		     ResultSet rs, PrintWriter out) throws Exception {
	super(htmli, data, sys, com, rs, out);

	// Set true first; the branches below reset it to false when the component has no field to
	// read.
	dBAware = true;
	
	// With no component the element keeps its defaults: `url` stays null and the type stays
	// `DATABASE_IMAGE`.
	if (com == null) return;
	
	if (getField().length() > 0) {
	    // Database mode: the address combines the system, form and component codes, the joined
	    // field names from `getValue()` and the encryption flag.
	    url = Decoder.decode("") + com.getForm().getSystem().getCode() + Decoder.decode("")
		+ com.getForm().getCodeStr() + Decoder.decode("") + com.getCodeStr() + Decoder.decode("")
		+ getValue() + Decoder.decode("") +
		com.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO)
		;

	    // A non-blank digital-capture property, checked after trimming, selects
	    // `DIGITAL_CAPTURE_IMAGE`; otherwise the type is `DATABASE_IMAGE`.
	    imageType = com.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim().length() == 0 ?
		DATABASE_IMAGE : DIGITAL_CAPTURE_IMAGE;
		
	} else if (com.getProperty(ComponentProperty.URL).length() > 0 ||
		   com.getProperty(ComponentProperty.IMAGEM).length() > 0) {
	    
	    url = com.getProperty(ComponentProperty.URL);
	    
	    // `URL` takes precedence, and `IMAGEM` is the fallback when `URL` is empty.
	    if (url.length() == 0) url = com.getProperty(ComponentProperty.IMAGEM);

	    dBAware = false;
	    
	    imageType = URL_IMAGE;

	    // The system-code prefix is added only when the address both starts and ends with the
	    // given fragments.
	    if (url.startsWith(Decoder.decode("")) && url.endsWith(Decoder.decode("")))
		url = Decoder.decode("") + sys.getCode() + Decoder.decode("") + url;
	} else dBAware = false;
    }

    public void innerHTML(WFRPrintWriter out, String div) throws Exception {
	// Fixed-address images print nothing here; the others write to the element's own `out` field,
	// not to the writer passed in.
	if (imageType != URL_IMAGE)
	    this.out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") +
			     hasImage() +
			     Decoder.decode("") + div + Decoder.decode("") + getMD5() +
			     Decoder.decode(""));
    }

    public String design(String image, String caption, String id) {
	// Passing a width and height of zero means no size attributes are added.
	return design(image, caption, id, 0, 0);
    }

    public String design(WFRImage image, String caption, String id) {
	return design(getImage(image), caption, id);
    }

    public boolean setValue(String value) throws Exception {
	return false;
    }

    public String getShowValue() {
	return Decoder.decode("");
    }

    /**
     * Builds the grid cell for one row, and returns an empty string when there is no image or an
     * error occurs. Errors include `rs` not being a `CachedResultSet`; they are logged rather than
     * thrown.
     */
    public String getGridShowValue(HTMLElement element, int line, int column) {
	String s = "";
	
	try {
	    if (com != null && hasImage()) {
		String url = this.url;
		
		if (imageType != URL_IMAGE) {
		    String criteria = new Criteria(com.getForm().getPrimaryKeys(), rs).toString();

		    // Cached result sets are addressed by the grid line number. Otherwise the row is
		    // addressed by criteria built from the form's primary keys on the current row.
		    if (((CachedResultSet) rs).isCached())
			url = Decoder.decode("") + com.getForm().getSystem().getCode() + Decoder.decode("")
			    + com.getForm().getCodeStr() + Decoder.decode("") + com.getCodeStr() + Decoder.decode("")
			    + getValue() + Decoder.decode("") +
			    com.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO) + Decoder.decode("") + line;
		    else url = Decoder.decode("") + sys.getCode() + Decoder.decode("") + com.getForm().getCode() + Decoder.decode("") + getValue() + Decoder.decode("") + criteria;
		}

		s = Decoder.decode("") + url +
		    Decoder.decode("") + getWidth() + Decoder.decode("") + getHeight() + Decoder.decode("");
	    }
	} catch(Exception e) {
	    logger.error(htmli.getUser(), sys.getCode(), e);
	}
	
	return s;
    }

    /**
     * Returns the field names, not their contents, joined by a separator fragment. For example,
     * fields A and B give A, separator, B; no fields give an empty string.
     */
    public String getValue() {
	String ret = "";
	
	if (com != null)
	    for (String s : com.getFields())
		ret = (ret.length() > 0 ?
		       ret.concat(Decoder.decode("")) : "").concat(s);

	return ret;
    }

    public boolean setValue(String field, String value) throws Exception {
	return false;
    }

    public String getOldShowValue() {
	return Decoder.decode("");
    }

    /**
     * Emits the client-side object, followed by one assignment per line for its state. Requires a
     * non-null component, and reads the current row through `hasImage()` and `getMD5()`.
     */
    public void designJsObject() throws Exception {
	StringBuilder sb = new StringBuilder();

	sb.append(Decoder.decode("")).append(com.getCode()).append(Decoder.decode(""))
	  .append(getClass().getSimpleName()).append(Decoder.decode(""));

	sb.append(com.getForm().getSystem().getCode()).append(Decoder.decode(""));
	sb.append(com.getForm().getCode()).append(Decoder.decode(""));
	sb.append(com.getCode()).append(Decoder.decode(""));
	sb.append(getX()).append(Decoder.decode(""));
	sb.append(getY()).append(Decoder.decode(""));
	sb.append(getWidth()).append(Decoder.decode(""));
	sb.append(getHeight()).append(Decoder.decode(""));
	sb.append("").append(Decoder.decode(""));
	sb.append(url).append(Decoder.decode(""));
	sb.append(imageType).append(Decoder.decode(""));
	sb.append(com.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO));

	sb.append(Decoder.decode(""));

	out.println(sb);

	out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") +
		    hasImage() + Decoder.decode(""));

	out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") + com.getProperty(ComponentProperty.EXIBICAO) + Decoder.decode(""));

	// The description is written only under `PERMISSION` access.
	if (htmli.getAccess() == AccessType.PERMISSION)
	    out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") + Functions.stringToJs(com.getDescription()) + Decoder.decode(""));

	out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") + com.getPropertyAsInt(ComponentProperty.TIPO_EXIBICAO) + Decoder.decode(""));
	out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") + com.getPropertyAsInt(ComponentProperty.LARGURA_ZOOM) + Decoder.decode(""));
	out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") + com.getPropertyAsInt(ComponentProperty.ALTURA_ZOOM) + Decoder.decode(""));

	out.println(Decoder.decode("") + com.getCode() + Decoder.decode("") + getMD5() + Decoder.decode(""));
    }

    /**
     * A non-empty caption wraps the image in opening and closing fragments. Each size part is
     * added only when it is positive: with w=100 and h=0, only the width part appears.
     */
    public String design(String image, String caption, String id, int w, int h) {
	String beg = "", end = "";

	if (caption.length() > 0) {
	    beg = Decoder.decode("") + caption + Decoder.decode("");
	    end = Decoder.decode("");
	}

	String size = "";

	if (w > 0) {
	    size = Decoder.decode("") + w + Decoder.decode("");
	}

	if (h > 0) {
	    size = size + Decoder.decode("") + h + Decoder.decode("");
	}

	return beg + Decoder.decode("") + image + Decoder.decode("") + id +
	    Decoder.decode("") + id + Decoder.decode("") + size + Decoder.decode("") +
	    end;
    }

    public String getImage(WFRImage image) {
	return image.getMainImage();
    }

    /**
     * Same as the five-argument form, but with the align and valign values placed after the size.
     */
    public String design(String image, String caption, String id,
			 int w, int h, String align, String valign) {
	String beg = "", end = "";

	if (caption.length() > 0) {
	    beg = Decoder.decode("") + caption + Decoder.decode("");
	    end = Decoder.decode("");
	}

	String size = "";

	if (w > 0) {
	    size = Decoder.decode("") + w + Decoder.decode("");
	}

	if (h > 0) {
	    size = size + Decoder.decode("") + h + Decoder.decode("");
	}

	return beg + Decoder.decode("") + image + Decoder.decode("") + id +
	    Decoder.decode("") + id + Decoder.decode("") + size + Decoder.decode("") + align + Decoder.decode("") +
	    valign + Decoder.decode("") +
	    end;
    }

    /**
     * Hashes only the single field `com.getField()`. Binary columns are hashed as bytes. A text
     * value is treated as a file name under the files directory: the file's bytes are hashed if
     * the file exists, otherwise the text itself.
     */
    private String getMD5() throws Exception {
	if (com.isDBAware() && imageType != URL_IMAGE && hasImage()) {
	    if (WFRData.isBinary(rs, com.getField())) {
		return Functions.MD5AsString(rs.getBytes(com.getField()));
	    } else {
	    	File file = new File(WFRConfig.filesDir() + File.separator + rs.getString(com.getField())); 
	    	if (file.exists())
	    		return Functions.MD5AsString(Functions.getBytesFromFile(file.getAbsolutePath()));
	    	else
	    		return Functions.MD5AsString(rs.getString(com.getField()));
	    }
	} else return "";
    }

    /**
     * Fixed-address and non-database components always count as having an image. Otherwise the
     * result is true when any field holds a non-null binary stream or non-blank text on the
     * current row, and false when `data.hasData(rs)` is false.
     */
    private boolean hasImage() throws Exception {
	if (com.isDBAware() && imageType != URL_IMAGE) {
	    boolean hasImage = false;

	    if (data.hasData(rs)) {
		for (String f : com.getFields()) {
		    if (WFRData.isBinary(rs, f)) {
			InputStream i = null;
			
			try {
			    // A failure to open the stream is logged and treated as no image for that field.
			    i = rs.getBinaryStream(f);
			} catch(Exception e) {
			    logger.error(htmli.getUser(), sys.getCode(), e);
			}

			if (i != null) hasImage = true;
		    } else if (rs.getString(f) != null &&
			    rs.getString(f).trim().length() > 0)
			hasImage = true;
		}
	    }

	    return hasImage;
	} else return true;
    }
}
