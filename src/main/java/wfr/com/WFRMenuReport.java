package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;

/**
 * Gestion d'une ligne de menu pour un etat simple. Permet d'appeler un etat
 * simple
 * 
 * 
 */

public class WFRMenuReport extends WFRMenu {

    private WFRReport report;

    private int rapport = -1;

    private String link = "";

    public WFRReport getReport(final DBConnection includeDB) throws Exception {

        if (report == null) {

            synchronized (this) {
                if (report == null) {
                    report = WFRReportFactory.getInstance(system, rapport + "", includeDB);
                }
            }
        }

        return report;
    }

    /**
     * Retourne le code associe au rapport
     * 
     * @return Un code de rapport
     */
    public int getDBCode() {
        return rapport;
    }

    public boolean isLoaded() {
        return report != null;
    }

    /**
     * Constructeur par default
     * 
     * @param sys
     *        Le systeme auquel appartient le menu
     * @param code
     *        Le code de la ligne de menu
     * @param rapport
     *        Le code du rapport
     * @param description
     *        Le titre de la ligne de menu
     */

    public WFRMenuReport(final WFRSystem sys, final int code, final int rapport, final String description) throws Exception {
        super(sys);

        this.rapport = -1;

        this.description = description;

        this.code = code + "";

        this.rapport = rapport;

        link = a.a("") + sys.getCode() + a.a("") + rapport + a.a("") + Functions.stringToJs(Functions.stringToJs(description)) + a.a("");
        sys.addReport(this);

    }

    public void reload() {
        report = null;
    }

    /**
     * Recuperation du lien JavaScript pour l'etat
     * 
     * @return Une chaine de caracteres
     */
    public String jsLink() {
        return link;
    }

    /**
     * Un etat simple n'a pas de sous-menus
     */
    @Override
    public void createSubMenus(final DBConnection db, final WFRSystem sys) throws Exception {
    }

    /**
     * Determination des droits d'accs au rapport
     * 
     * @param user
     *        L'utilisateur concerne
     * @param access
     *        Les droits d'acces
     * @return Un objet de type <code>WFRAccessPermission</code>
     */
    @Override
    public WFRAccessPermission getPermission(final WFRAccessUser user, final WFRAccess access) throws Exception {
        return access.getMenuPermission(user, code);
    }

}
