package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Gestion d'un menu
 * <P>
 * Cette classe permet de gerer le menu d'un systeme
 * 
 */

public class WFRMenu {

    private static Logger logger = Logger.getLogger(WFRMenu.class);

    /**
     * Systeme auquel appartient le menu
     */
    protected WFRSystem system;

    /**
     * Code identifiant l'item du menu de facon unique;
     * 
     */
    protected String code = "";

    /**
     * Indique si l'utilisateur est un manager ou pas
     */
    protected boolean manager = false;

    /**
     * Indique si l'utilisateur posede un mode d'accs specifique
     */
    protected boolean accessmode = false;

    /**
     * Texte a afficher dans le menu
     */
    protected String description = "";

    /**
     * List des sous éléments associées à l'item du menu
     */
    protected ArrayList<WFRMenu> subMenus = new ArrayList<WFRMenu>();

    public WFRMenu(final WFRSystem sys) {
        system = sys;
    }

    /**
     * Constructeur fictif
     */
    public WFRMenu() {

    }

    /**
     * Indique si l'utilisateur est un manger ou pas
     * 
     * @param value
     *        <code>boolean</code> true ou false
     */
    public void setManager(final boolean value) {
        manager = value;
    }

    /**
     * Supprime les sous-menus associés au menu courant
     */
    public void clear() {
        subMenus.clear();
    }

    public boolean getManager() {
        return manager;
    }

    /**
     * Nous verifions si l'utilisateur posede un mode d'accs ou non
     * 
     * @return <code>boolean</code> true ou false
     */
    public boolean getAccessMode() {
        return accessmode;
    }

    /**
     * Indique si l'utilisateur posede un mode d'accs specifique
     * 
     * @param value
     *        <code>boolean</code> true ou false
     */
    public void setAccessMode(final boolean value) {
        accessmode = value;
    }

    /**
     * Recuperation des sous-menus associes a un menu
     * 
     * @return Une liste de sous-menus de type <code>WFRMenu</code>
     */
    public List<WFRMenu> getSubMenus() {
        return subMenus;
    }

    /**
     * Recuperation du code de l'item du menu
     * 
     * @return Une chaine de caracteres
     */
    public String getCode() {
        return code;
    }

    private static void createMenuList(final DBConnection includedb, final WFRSystem sys, final List list, final List menu) throws Exception {
        for (final Iterator iter = list.iterator(); iter.hasNext();) {
            final Element e = (Element) iter.next();

            // new menu
            WFRMenu m = null;

            if ("".equals(e.getAttributeValue(a.a("")))) {
                // separator

                m = new WFRMenuSeparator();
            } else if (e.getChild(a.a("")) != null) {
                // application

                m = new WFRMenuItem(includedb, "" + getCode(e.getAttributeValue(a.a(""))), e.getChild("").getValue(), null, e.getChild(a.a("")).getValue(), sys);
            } else if (e.getChild(a.a("")) != null) {
                // simple report

                m = new WFRMenuReport(sys, getCode(e.getAttributeValue(a.a(""))), Integer.parseInt(e.getChild(a.a("")).getValue()), e.getChild("").getValue());

            } else {
                // sub menu

                m = new WFRMenuItem(includedb, e.getAttributeValue(a.a("")), e.getChild("").getValue(), null, null, sys);
            }
            menu.add(m);

            createMenuList(includedb, sys, e.getChildren(a.a("")), m.getSubMenus());
        }

    }

    private static int getCode(final String string) {
        try {
            return Integer.parseInt(string);
        } catch (final Exception e) {
            // nothing
        }
        return 0;
    }

    /**
     * Creation des sous-menus
     * 
     * @param included
     *        Connexion a la base de donnees
     * @param sys
     *        Le systeme auquel appartient le menu
     * @exception Exception
     *            En cas d'erreur
     */
    public void createSubMenus(final DBConnection included, final WFRSystem sys) throws Exception {
        ResultSet rs = null;
        String code_menu;
        try {
            rs = included.getResultSet(a.a("") + code + a.a(""));
            while (rs.next()) {

                if ((code_menu = rs.getString(a.a(""))) == null) {
                    code_menu = "";
                }

                if (rs.getString(a.a("")) != null && rs.getString(a.a("")).compareToIgnoreCase("") == 0) {
                    subMenus.add(new WFRMenuSeparator(sys, rs.getString(a.a(""))));
                }

                final WFRMenu m = getMenu(included, rs, sys);
                if (m != null) {
                    m.createSubMenus(included, sys);
                    subMenus.add(m);
                }
            }
            subMenus.trimToSize();
        } finally {
            DBConnection.close(rs);
        }
    }

    private static WFRMenu getMenu(final DBConnection included_db, final ResultSet rs, final WFRSystem sys) throws Exception {
        char ch = ' ';

        if (rs.getString(a.a("")) != null) {
            ch = rs.getString(a.a("")).charAt(0);
        }

        switch (ch) {
            case 'S':
                // sub menu
            case 'F':
                // form call
                return new WFRMenuItem(included_db, rs, sys);
            case 'R':
                // form report
                return new WFRMenuReport(sys, rs.getInt(a.a("")), rs.getInt(a.a("")), rs.getString(a.a("")));
            case 'M':
                // form maker report
                return new WFRMenuMakerReport(sys, rs.getInt(a.a("")), rs.getInt(a.a("")), rs.getString(a.a("")));
            default:
                // nothing
        }
        return null;
    }

    /**
     * Ajout d'un element de menu a la liste
     * 
     * @param menu
     *        Un element de menu de type <code>WFRMenu</code>
     */
    public WFRMenu addSubMenu(final WFRMenu menu) {
        subMenus.add(menu);

        return this;
    }

    /**
     * Recuperation des elements du menu a partir du fichier XML du systeme
     * 
     * @return Une liste d'elements de type <code>WFRMenu</code>
     * 
     */
    public static List<WFRMenu> getListMenu(final DBConnection included_db, final WFRSystem sys, final String path) throws Exception {
        final ArrayList<WFRMenu> list = new ArrayList<WFRMenu>();

        Document doc = null;

        try {
            final SAXBuilder builder = new SAXBuilder();
            // get the user menu
            doc = builder.build(new File(Functions.classFolder(sys.getClass()) + a.a("")));
            final List subTypes = doc.getRootElement().getChildren(a.a(""));

            createMenuList(included_db, sys, subTypes, list);
        } catch (final Exception e) {
            logger.error("", sys.getCode(), e);
        }

        list.trimToSize();
        return list;
    }

    /**
     * Recuperation des elements de menu du systeme
     * 
     * @param includedb
     *        DBConnection
     * @param system
     *        WFRSystem
     * @return List
     * @throws Exception
     *         En cas d'erreur
     */
    public static List<WFRMenu> getListMenu(final DBConnection includedb, final WFRSystem system) throws Exception {
        final ArrayList<WFRMenu> list = new ArrayList<WFRMenu>();

        ResultSet rs = null;
        WFRMenu mnu;
        try {
            rs = includedb.getResultSetParameterized(a.a(""), system.getRealCode());
            while (rs.next()) {
                // application name: skipped
                if (rs.getString(a.a("")) != null && rs.getString(a.a("")).compareToIgnoreCase("") == 0) {
                    continue;
                }

                if ((mnu = getMenu(includedb, rs, system)) != null) {
                    mnu.createSubMenus(includedb, system);
                    list.add(mnu);
                }
            }
            list.trimToSize();
        } finally {
            DBConnection.close(rs);
        }
        return list;
    }

    /**
     * Creation d'un element d'un menu
     */
    public WFRMenu(final WFRSystem system, final String name, final String value) {
        description = name.replaceAll(a.a(""), "");
        code = value;

        this.system = system;
    }

    /**
     * Recuperation les droits d'accs a l'element de menu
     * 
     * @param user
     *        L'utilisateur concerne
     * @param access
     *        Les droits d'acces
     * @return Un objet de type <code>WFRAccessPermission</code>
     */
    public WFRAccessPermission getPermission(final WFRAccessUser user, final WFRAccess access) throws Exception {
        return access.getDefaultPermission();
    }

    /**
     * Retourne la description de l'element du menu
     * 
     * @return Une chaine de caracteres
     */
    public String getDescription() {
        if (system != null) {
            return Functions.translate(description, null, system.getApplicationResources());
        }
        return description;
    }

}
