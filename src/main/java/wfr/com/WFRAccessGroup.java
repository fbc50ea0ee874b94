/*
 * Holds an access group: its users and four permission tables, for menus, forms, reports and
 * components of forms. setPermission files a WFRAccessPermission into the table its type letter
 * selects. getPermission reads back with a fixed priority of menu, report, component, then form.
 * Component entries share one table, keyed by form code and component name joined with '@'.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

public class WFRAccessGroup implements Comparable<WFRAccessGroup>, Serializable {

    private String code;
    private String description;
    /**
     * hasUser matches through List.indexOf, so equality follows WFRAccessUser.equals.
     */
    private List<WFRAccessUser> users;
    private HashMap<String, WFRAccessPermission> menuPerms;
    private HashMap<String, WFRAccessPermission> formPerms;
    private HashMap<String, WFRAccessPermission> repPerms;
    /**
     * Keys look like "10@save" for component save on form 10.
     */
    private HashMap<String, WFRAccessPermission> comPerms;
    /**
     * A single shared instance created when the class loads, so every caller sees the same users
     * and permission tables.
     */
    public final static WFRAccessGroup DEFAULT_GROUP = new WFRAccessGroup("", a.a(""));

    public WFRAccessGroup(String code, String description) {
        users = new ArrayList<WFRAccessUser>();
        comPerms = new HashMap<String, WFRAccessPermission>();
        formPerms = new HashMap<String, WFRAccessPermission>();
        repPerms = new HashMap<String, WFRAccessPermission>();
        menuPerms = new HashMap<String, WFRAccessPermission>();
        this.code = code;
        this.description = description;
    }

    /**
     * Only one lookup runs: a non-null menu wins even if form or report is also given, a component
     * is used only when form is given too, and with every argument null the result is null.
     */
    public WFRAccessPermission getPermission(String form, String component, String report, String menu) {
        if (menu != null) {
            return this.getMenuPermission(menu);
        }
        if (report != null) {
            return this.getReportPermission(report);
        }
        if (form != null && component != null) {
            return this.getComponentPermission(form, component);
        } else if (form != null) {
            return this.getFormPermission(form);
        }
        return null;
    }

    private static final long serialVersionUID = -3269840155872691529L;

    public void addUser(WFRAccessUser user) {
        users.add(user);
    }

    /**
     * Type letters other than F, C, R and M, such as the 'D' of a default permission, match no
     * case and are not stored; a later permission for the same key replaces the earlier one.
     */
    public synchronized void setPermission(WFRAccessPermission perm) {
        switch (perm.getType()) {
            case 'F':
                this.setFormPermission(perm.getForm(), perm);
                break;
            case 'C':
                this.setComponentPermission(perm.getForm(), perm.getComponent(), perm);
                break;
            case 'R':
                this.setReportPermission(perm.getReport(), perm);
                break;
            case 'M':
                this.setMenuPermission(perm.getMenu(), perm);
                break;
        }
    }

    public List<WFRAccessUser> getUsers() {
        return users;
    }

    public boolean hasUser(WFRAccessUser user) {
        return (users.indexOf(user) != -1);
    }

    public WFRAccessPermission getFormPermission(String formCode) {
        return formPerms.get(formCode);
    }

    public WFRAccessPermission getComponentPermission(String formCode, String componentName) {
        return comPerms.get(formCode + '@' + componentName);
    }

    public WFRAccessPermission getReportPermission(String reportCode) {
        return repPerms.get(reportCode);
    }

    public WFRAccessPermission getMenuPermission(String menuCode) {
        return menuPerms.get(menuCode);
    }

    public String getCode() {
        return code;
    }

    /**
     * Orders groups by description with String.compareTo, which is case-sensitive, so "Zeta" sorts
     * before "alpha".
     */
    public int compareTo(WFRAccessGroup another) {
        return description.compareTo(another.getDescription());
    }

    public String getDescription() {
        return description;
    }

    public synchronized void setFormPermission(String formCode, WFRAccessPermission perm) {
        formPerms.put(formCode, perm);
    }

    public synchronized void setComponentPermission(String formCode, String componentName, WFRAccessPermission perm) {
        comPerms.put(formCode + '@' + componentName, perm);
    }

    public synchronized void setReportPermission(String reportCode, WFRAccessPermission perm) {
        repPerms.put(reportCode, perm);
    }

    public synchronized void setMenuPermission(String menuCode, WFRAccessPermission perm) {
        menuPerms.put(menuCode, perm);
    }
}
