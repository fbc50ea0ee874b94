package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;

/**
 * Gestion d'une ligne de menu pour un engendre. Permet d'appeler un engendre
 * 
 * 
 */

public class WFRMenuMakerReport extends WFRMenu {
    private String link = "";

    private WFRForm form;

    private int formCode = -1;

    public void reload()
    {
        form = null;
    }

    /**
     * Recuperation du lien JavaScript pour l'engendre
     * 
     * @return Une chaine de caracteres
     */
    public String jsLink() {
        return link;
    }

    /**
     * Recuperation du formulaire associe a l'engendre
     * 
     * @param db
     *        Connexion a la base de donnees
     * @return Un objet de type <code>WFRForm</code>
     */
    public WFRForm getForm(final DBConnection db) throws Exception {
        if (form == null) {
            synchronized (this) {
                if (form == null) {
                    form = new WFRDBForm(system, db, formCode);
                }
            }
        }

        return form;
    }

    /**
     * Un engendre n'a pas de sous-menus
     */
    @Override
    public void createSubMenus(final DBConnection included_db, final WFRSystem sys) throws Exception {
    }

    /**
     * Constructeur par default
     * 
     * @param sys
     *        Le systeme auquel appartient le menu
     * @param code
     *        Le code de la ligne de menu
     * @param formCode
     *        Le code du formulaire de l'engendre
     * @param description
     *        Le titre de la ligne de menu
     */

    public WFRMenuMakerReport(final WFRSystem sys, final int code, final int formCode, final String description) throws Exception {
        super(sys);

        this.description = description;

        this.code = String.valueOf(code);

        this.formCode = formCode;

        link = a.a("") + sys.getCode() + a.a("") + formCode + a.a("") + Functions.stringToJs(Functions.stringToJs(description)) + a.a("");

        form = sys.getForm(String.valueOf(formCode), sys.db);

        sys.addForm(form);

    }

    public int getDBCode() {
        return formCode;
    }

    /**
     * Determination des codes d'accs a un engendre selon la permission
     * correspondante
     * 
     * @return Un objet de type <code>WFRAccessPermission</code>
     */
    @Override
    public WFRAccessPermission getPermission(final WFRAccessUser user, final WFRAccess access) throws Exception {
        return access.getReportPermission(user, formCode + "");
    }

}
