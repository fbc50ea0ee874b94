/*
 * Describes one access rule as five flags: visible, enabled, read-only, include and delete. A rule
 * targets a menu, report, form or form component, or is a default rule. Static factories set the
 * type letter and target, and getInstance picks among them in the same menu, report, component,
 * form order as WFRAccessGroup. Flags start unrestricted and change through the boolean or string
 * setters, update from an HTTP request, or merge with another rule. updatePermission inserts the
 * rule on its first save and afterwards updates it by its stored code.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRAccessPermission implements Serializable {

    private static final long serialVersionUID = 6463451235255712321L;
    /**
     * Every factory sets this to 'D', 'R', 'M', 'F' or 'C' through the private constructor.
     */
    private char type = ' ';
    private String form;
    private String rep;
    private String menu;
    private String com;
    /**
     * Used for the system code written when the rule is first inserted.
     */
    private WFRSystem sys;
    private WFRAccess access;
    /**
     * -1 marks a rule not yet stored; the first insert replaces it with the new key.
     */
    private int code = -1;
    /**
     * All flags default to their unrestricted state, so a new rule restricts nothing until
     * changed.
     */
    private boolean visible = true;
    private boolean enabled = true;
    private boolean readonly = false;
    private boolean include = true;
    private boolean delete = true;
    private static String TRUE_STRING = "";
    private static String FALSE_STRING = "";

    public static WFRAccessPermission getDefaultInstance(WFRAccess access) {
        return new WFRAccessPermission('D', access, null, null, null, null);
    }

    public static WFRAccessPermission getReportInstance(WFRAccess access, String report) {
        return new WFRAccessPermission('R', access, null, null, report, null);
    }

    public static WFRAccessPermission getMenuInstance(WFRAccess access, String menu) {
        return new WFRAccessPermission('M', access, null, null, null, menu);
    }

    public static WFRAccessPermission getFormInstance(WFRAccess access, String form) {
        return new WFRAccessPermission('F', access, form, null, null, null);
    }

    public static WFRAccessPermission getComponentInstance(WFRAccess access, String form, String com) {
        return new WFRAccessPermission('C', access, form, com, null, null);
    }

    public static WFRAccessPermission getInstance(WFRAccess access, String form, String component, String report, String menu) {
        if (menu != null) {
            return getMenuInstance(access, menu);
        }
        if (report != null) {
            return getReportInstance(access, report);
        }
        if (form != null && component != null) {
            return getComponentInstance(access, form, component);
        }
        if (form != null) {
            return getFormInstance(access, form);
        }
        return null;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getReadOnly() {
        return readonly;
    }

    public WFRAccess getAccess() {
        return access;
    }

    public boolean getInclude() {
        return include;
    }

    public boolean getDelete() {
        return delete;
    }

    public char getType() {
        return type;
    }

    public String getForm() {
        return form;
    }

    public String getReport() {
        return rep;
    }

    public String getMenu() {
        return menu;
    }

    public String getComponent() {
        return com;
    }

    /**
     * Reads the system from access at once, so a null access throws NullPointerException.
     */
    private WFRAccessPermission(char type, WFRAccess access, String form, String component, String report, String menu) {
        this.type = type;
        this.access = access;
        this.form = form;
        this.com = component;
        this.sys = access.getSystem();
        this.rep = report;
        this.menu = menu;
    }

    /**
     * Replaces all five flags from request parameters, and a parameter that is missing or empty
     * sets its flag to false.
     */
    public void update(HttpServletRequest request) throws Exception {
        enabled = boolValue(request, a.a(""));
        visible = boolValue(request, a.a(""));
        readonly = boolValue(request, a.a(""));
        include = boolValue(request, a.a(""));
        delete = boolValue(request, a.a(""));
    }

    /**
     * Merging only relaxes this rule: a flag takes the permissive state if either side has it. For
     * example, visible false merged with visible true becomes true, and read-only true merged with
     * read-only false becomes false. A null another falls back to def, and if both are null
     * nothing changes.
     */
    public void merge(WFRAccessPermission another, WFRAccessPermission def) {
        if (another == null) {
            another = def;
        }
        if (another != null) {
            if (another.getVisible()) {
                this.setVisible(true);
            }
            if (another.getEnabled()) {
                this.setEnabled(true);
            }
            if (!another.getReadOnly()) {
                this.setReadOnly(false);
            }

            if (another.getInclude()) {
                this.setInclude(true);
            }

            if (another.getDelete()) {
                this.setDelete(true);
            }
        }
    }

    /**
     * The insert branch keeps the new key from getSelectMax, so later saves take the update
     * branch; each branch commits at once, and the statement is closed in finally.
     */
    public void updatePermission(DBConnection db, WFRAccessGroup ag) throws Exception {
        PreparedStatement stmt = null;
        try {
            if (code == -1) {
                int cod = db.getSelectMax(a.a(""), a.a(""));
                String sql = a.a("");
                stmt = db.getConnection().prepareStatement(sql);
                stmt.setInt(1, cod);
                setIntParameterValue(stmt, 2, ag.getCode());
                stmt.setString(3, sys.getRealCode());
                // Target codes are stored as integers: a null target becomes SQL NULL, and a
                // non-numeric code throws NumberFormatException before anything is written.
                setIntParameterValue(stmt, 4, rep);
                setIntParameterValue(stmt, 5, form);
                setIntParameterValue(stmt, 6, com);
                setIntParameterValue(stmt, 7, menu);
                stmt.setString(8, SQLValue( include ));
                stmt.setString(9, SQLValue( delete ));
                // This column gets the inverse of readonly, here and in the update branch.
                stmt.setString(10, SQLValue(!readonly ));
                stmt.setString(11, SQLValue( visible ));
                stmt.setString(12, SQLValue( enabled ));
                stmt.executeUpdate();
                db.commit();
                this.code = cod;
            } else {
                String sql = a.a("");
                stmt = db.getConnection().prepareStatement(sql);
                stmt.setString(1, SQLValue( include ));
                stmt.setString(2, SQLValue( delete ));
                stmt.setString(3, SQLValue( !readonly));
                stmt.setString(4, SQLValue( visible ));
                stmt.setString(5, SQLValue( enabled ));
                stmt.setInt(6, code);
                stmt.executeUpdate();
                db.commit();
            }
        } finally {
            DBConnection.close(stmt);
        }
    }

    /**
     * Each getHTML method returns its fixed text when its flag is set and an empty string
     * otherwise.
     */
    public String getHTMLEnabled() {
        if (enabled) {
            return a.a("");
        }
        return "";
    }

    public String getHTMLDelete() {
        if (delete) {
            return a.a("");
        }
        return "";
    }

    public String getHTMLReadOnly() {
        if (readonly) {
            return a.a("");
        }
        return "";
    }

    public String getHTMLVisible() {
        if (visible) {
            return a.a("");
        }
        return "";
    }

    public String getHTMLInclude() {
        if (include) {
            return a.a("");
        }
        return "";
    }

    private boolean boolValue(HttpServletRequest request, String name) throws Exception {
        boolean result = false;
        result = request.getParameter(name) != null && request.getParameter(name).length() != 0;
        if (result) {
            result = (request.getParameter(name).compareTo("") == 0);
        }
        return result;
    }

    /**
     * Empty input counts as visible, and any other value is visible only when it equals
     * TRUE_STRING; setEnabled, setInclude and setDelete follow the same rule.
     */
    public void setVisible(String value) {
        visible = (value.length() == 0 || value.compareTo(TRUE_STRING) == 0);
    }

    public void setEnabled(String value) {
        enabled = (value.length() == 0 || value.compareTo(TRUE_STRING) == 0);
    }

    /**
     * Empty input here also gives the unrestricted value, which for this flag is false.
     */
    public void setReadOnly(String value) {
        if (value.length() == 0) {
            readonly = false;
        } else {
            readonly = (value.compareTo(TRUE_STRING) == 0);
        }
    }

    private String SQLValue(boolean value) throws Exception {
        if (value) {
            return TRUE_STRING;
        }
        return FALSE_STRING;
    }

    private void setIntParameterValue(PreparedStatement stmt, int index, String value) throws Exception {
        if (value == null) {
            stmt.setNull(index, java.sql.Types.INTEGER);
        } else {
            stmt.setInt(index, Integer.parseInt(value));
        }
    }

    /**
     * True when any flag is in its restrictive state: hidden, disabled, read-only, or with include
     * or delete turned off.
     */
    public boolean hasRetrictions() {
        return (!getEnabled() || !getVisible() || getReadOnly() || !getInclude() || !getDelete());
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public void setInclude(String value) {
        this.include = (value.length() == 0 || value.compareTo(TRUE_STRING) == 0);
    }

    public void setDelete(String value) {
        delete = (value.length() == 0 || value.compareTo(TRUE_STRING) == 0);
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setReadOnly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
