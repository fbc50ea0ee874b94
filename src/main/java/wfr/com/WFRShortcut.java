/*
 * Holds a serializable shortcut record whose equality and hash depend only on id. It builds call
 * strings that start with the shortcut type's function, followed by the system link text and the
 * code. The form variant appends the form's width and height, and the report variant appends the
 * report name. Both require a type to be set.
 */
package wfr.com;

import java.io.Serializable;

import unnamed.a;

/**
 * Classe de atalhos 
 */
public class WFRShortcut implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized forms readable across recompiles.
	 */
	private static final long serialVersionUID = -6789859688458871934L;
	
	private String id;
	private String description;
	private String code;
	private String link;
	private String imageSource;
	private String positionLeft;
	private String positionTop;
	/**
	 * New shortcuts count as for managers until setForManager(false) is called.
	 */
	private boolean forManager = true;
	private WFRShortcutType type;
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null fields are appended as "null", and code and type are left out of the text.
		StringBuilder str = new StringBuilder();
		str.append(a.a("")).append(getId());
		str.append(a.a("")).append(getDescription());
		str.append(a.a("")).append(getImageSource());
		str.append(a.a("")).append(getLink());
		str.append(a.a("")).append(getPositionLeft());
		str.append(a.a("")).append(getPositionTop());
		str.append(a.a("")).append(isForManager());
		return str.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object argAtalho) {
		// Equality holds for the same reference or for two non-empty ids that match, so two
		// distinct shortcuts with null or empty ids are never equal.
		if (this == argAtalho) {
			return true;
		}
		
		if (argAtalho instanceof WFRShortcut) {
			WFRShortcut atalho = (WFRShortcut)argAtalho;			
			if (this.getId() != null && ! this.getId().equals(""))
				if (atalho.getId() != null && ! atalho.getId().equals(""))
					return this.getId().equals(atalho.getId());
		}
	    return false; 
	}

	@Override
	public int hashCode() {
		// Equal shortcuts share an id and therefore a hash, and a null id hashes to 0.
		return getId() != null ? getId().hashCode() : 0;
	}

	public boolean isForManager() {
		return forManager;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinkByForm(String sysLinkTxt, WFRForm form) throws Exception {
		// A null type or form causes a NullPointerException here.
		return this.getType().getFunction() + a.a("") + sysLinkTxt + a.a("")
		+ this.getCode() + a.a("") + form.getWidth() + a.a("")
		+ form.getHeight() + a.a("");
	}

	public WFRShortcutType getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public void setImageSource(String imageSource) {
		this.imageSource = imageSource;
	}

	public String getLink() {
		return link;
	}

	public String getId() {
		return id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageSource() {
		return imageSource;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setType(WFRShortcutType type) {
		this.type = type;
	}

	public String getPositionTop() {
		return positionTop;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLinkByReport(String sysLinkTxt, WFRReport report) throws Exception {
		// Appends report.getName() in place of the form's width and height, and also needs a
		// non-null type.
		return this.getType().getFunction() + a.a("") + sysLinkTxt + a.a("")
		+ this.getCode() + a.a("") + report.getName() + a.a("");
	}

	public void setPositionTop(String positionTop) {
		this.positionTop = positionTop;
	}

	public String getPositionLeft() {
		return positionLeft;
	}

	public void setPositionLeft(String positionLeft) {
		this.positionLeft = positionLeft;
	}

	public void setForManager(boolean forManager) {
		this.forManager = forManager;
	}
}
