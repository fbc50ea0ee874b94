package wfr.com;

import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;

/**
 * Gestion d'un menu fils
 * <P>
 * Cette classe permet de gerer un menu fils
 * 
 * 
 */

public class WFRMenuItem extends WFRMenu {

    /**
     * Composant d'affichage de l'image
     */
    protected WFRImage image;

    /**
     * Formulaire associe a la ligne du menu
     */
    protected WFRForm form = null;

    /**
     * Connexion a la base de donnees
     */
    protected DBConnection db;

    /**
     * Constructeur fictif
     * 
     * @param sys
     *        Le systeme auquel appartient le menu
     */
    public WFRMenuItem(final WFRSystem sys) {
        super(sys);
    }

    /**
     * Constructeur par default
     * 
     * @param rs
     *        resultSet
     */

    public WFRMenuItem(final DBConnection db, final ResultSet rs, final WFRSystem sys) throws Exception {
        this(sys);

        this.db = db;

        code = rs.getString(a.a(""));

        if ((description = rs.getString(a.a(""))) == null) {
            description = "";
        }

        description = description.trim().replaceAll(a.a(""), "");

        image = new WFRImage(sys, db, rs.getInt(a.a("")));

        if (rs.getString(a.a("")) != null && rs.getInt(a.a("")) != 0) {
            final String formName = rs.getString(a.a(""));

            form = sys.getForm(formName, db);
        }
    }

    /**
     * Recuperation de l'image a associer a la ligne du menu
     * 
     * @return Un composant de type image
     */
    public WFRImage getImage() {
        return image;
    }

    /**
     * Recuperation du formulaire associe a la ligne du menu
     * 
     * @return Un formulaire associe a la ligne du menu
     */
    public WFRForm getForm() {
        return form;
    }

    /**
     * Nous determinons les droits d'accs a la ligne du menu
     * 
     * @return Un objet de type <code>WFRAccessPermission</code>
     */
    @Override
    public WFRAccessPermission getPermission(final WFRAccessUser user, final WFRAccess access) throws Exception {
        return access.getMenuPermission(user, code);
    }

    /**
     * Association du formulaire principal a l'item de menu
     * 
     * @param form
     *        Le formulaire principal de type <code>WFRForm</code>
     */
    public void setForm(final WFRForm form) {
        this.form = form;
    }

    /**
     * Creation d'un element d'un menu
     */
    public WFRMenuItem(final DBConnection db, final String code, final String description, final String imageCode, final String formName, final WFRSystem system) throws Exception {
        this(system);

        this.db = db;

        this.code = code;

        if (description == null) {
            this.description = "";
        } else {
            this.description = description;
        }
        this.description = this.description.trim().replaceAll(a.a(""), "");

        image = new WFRImage(system, db, imageCode != null ? Integer.parseInt(imageCode) : 0);

        if (formName != null && Integer.parseInt(formName) != 0) {
            form = system.getForm(formName, db);
        }
    }

    /**
     * Constructeur associe a l'objet
     * 
     * @param name
     *        Le titre de la ligne de menu
     * @param code
     *        Le code associe au menu
     * @param form
     *        Le formulaire associe au menu
     * @param system
     *        Le systeme d'appartenance du menu
     */
    public WFRMenuItem(final WFRSystem system, final String name, final String code, final WFRForm form) throws Exception {
        super(system);

        this.code = code;
        description = name.replaceAll(a.a(""), "");
        this.form = form;
    }
}
