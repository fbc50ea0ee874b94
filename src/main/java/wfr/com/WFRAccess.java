/*
 * Keeps an in-memory model of access groups, users and their permissions for one system, and
 * answers permission questions for forms, components, menus and reports. The constructor first
 * checks whether the log table's first column is auto-increment, then loads every group for the
 * system, then loads the permission rows and attaches each to its group; that order matters
 * because permission rows are matched against the loaded groups. Users with several groups get a
 * merged permission built from a restrictive baseline, while single-group users get their group's
 * own entry or the shared default. Other methods edit permissions across all groups and persist
 * them, reload the group set while keeping loaded instances, and write or extend audit log rows
 * for form data.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.WFRData;
import wfr.util.Logger;

public class WFRAccess implements Serializable {
   private DBConnection db;
   private static final long serialVersionUID = -5682062339530519785L;
   /**
    * Counter for users created through addUser; it starts at 900000 and is incremented before use,
    * so the first generated code is 900001.
    */
   private int userGeneratedCode;
   /**
    * ENABLED, VISIBLE, READONLY, INCLUDE and DELETE are set to 1 to 5 in the constructor and
    * select which flag setAllPermission changes.
    */
   public final int ENABLED;
   public final int READONLY;
   private WFRSystem sys;
   /**
    * Counter for groups created through addGroup, also starting at 900000 and pre-incremented.
    */
   private int groupGeneratedCode;
   public final int DELETE;
   public final int INCLUDE;
   /**
    * True when the log table assigns its own ids; doLog then takes the key from the insert instead
    * of asking the database for a generated id.
    */
   private boolean logAutoincSupport;
   /**
    * Formats the time part of a log timestamp; doLog stores it next to the date value.
    */
   private DateFormat hf;
   private static Object syncGroupsMap;
   private static Logger logger;
   /**
    * Users keyed by login; groups are keyed by their code as a string, so int codes must go
    * through String.valueOf before lookup.
    */
   private HashMap<String, WFRAccessUser> users;
   private WFRAccessPermission defaultPerm;
   private HashMap<String, WFRAccessGroup> groups;
   public final int VISIBLE;

   /**
    * Builds one permission from the current row and attaches it to the group named in that row.
    * Rows whose group is not loaded, or for which getInstance yields null, are skipped without
    * error.
    */
   private void createOnePermNew(ResultSet rs) throws Exception {
      WFRAccessGroup grupo = this.groups.get(rs.getString(a.a("")));
      if (grupo != null) {
         WFRAccessPermission perm;
         if ((perm = WFRAccessPermission.getInstance(this, rs.getString(a.a("")), rs.getString(a.a("")), rs.getString(a.a("")), rs.getString(a.a("")))) != null) {
            perm.setCode(rs.getInt(a.a("")));
            perm.setEnabled(rs.getString(a.a("")));
            perm.setVisible(rs.getString(a.a("")));
            perm.setReadOnly(rs.getString(a.a("")).equals("") ? "" : "");
            perm.setInclude(rs.getString(a.a("")));
            perm.setDelete(rs.getString(a.a("")));
            grupo.setPermission(perm);
         }
      }
   }

   /**
    * Matches on the group description, not the code, by a linear scan over all groups;
    * hasGroup(int) is the lookup by code.
    */
   public boolean hasGroup(String grupo) {
      Collection grupos = null;
      Iterator i = (grupos = this.groups.values()).iterator();

      while(i.hasNext()) {
         if (((WFRAccessGroup)i.next()).getDescription().equals(grupo)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Builds a user purely in memory, without querying the database: the login is used as both
    * login and name, and groupCode becomes the user's own code. Only non-root users are checked
    * against the loaded groups; an unknown group then raises WFRUserNotLogged.
    */
   public WFRAccessUser getUser(String login, DBConnection db, int groupCode, char state, int errorCount, Date dateValidation, boolean rootManager) throws Exception {
      WFRAccessUser usuarioNovo;
      (usuarioNovo = new WFRAccessUser(groupCode, login, login, state, errorCount, dateValidation)).setRootManager(rootManager);
      WFRAccessGroup grupo = this.groups.get(String.valueOf(groupCode));
      if (!rootManager && grupo == null) {
         throw new WFRUserNotLogged(ExceptionMessage.ERROR_INEXISTENT_GROUP_ON_AUTHENTICATE_EVENT);
      } else {
         usuarioNovo.addGroup(grupo);
         return usuarioNovo;
      }
   }

   public boolean hasUser(String login) {
      return this.users.containsKey(login);
   }

   /**
    * A null user gets the shared default permission. For several groups the result starts with
    * everything denied and read-only, and each group's form entry is merged in with the default as
    * fallback. For one group it is that group's entry, falling back to the default when the user
    * has no group or the group has no entry for the form.
    */
   public WFRAccessPermission getFormPermission(WFRAccessUser user, String formName) throws Exception {
      WFRAccessPermission permission;
      if (user == null) {
         return this.defaultPerm;
      } else if (user.moreThanOneGroup()) {
         (permission = WFRAccessPermission.getFormInstance(this, formName)).setVisible(false);
         permission.setEnabled(false);
         permission.setReadOnly(true);
         permission.setInclude(false);
         permission.setDelete(false);
         Iterator groupIterator = user.getGroups().iterator();

         while(groupIterator.hasNext()) {
            WFRAccessGroup groupTemp = (WFRAccessGroup)groupIterator.next();
            permission.merge(groupTemp.getFormPermission(formName), this.defaultPerm);
         }

         return permission;
      } else {
         permission = null;
         // The inner ternary picks the group entry or the default, and the outer test replaces a
         // missing group entry with the default, so a non-null value is returned whenever
         // defaultPerm is non-null.
         return ((permission = user.getGroup() == null ? this.defaultPerm : user.getGroup().getFormPermission(formName)) != null ? permission : this.defaultPerm);
      }
   }

   /**
    * Same resolution as getFormPermission, applied to a component inside a form: null user gives
    * the default, several groups are merged from a restrictive baseline, one group uses its entry
    * or the default.
    */
   public WFRAccessPermission getComponentPermission(WFRAccessUser user, String formName, String componentName) throws Exception {
      WFRAccessPermission permission;
      if (user == null) {
         return this.defaultPerm;
      } else if (user.moreThanOneGroup()) {
         permission = WFRAccessPermission.getComponentInstance(this, formName, componentName);
         List groupTemp = user.getGroups();
         permission.setVisible(false);
         permission.setEnabled(false);
         permission.setReadOnly(true);
         permission.setInclude(false);
         permission.setDelete(false);
         Iterator groupIterator = groupTemp.iterator();

         while(groupIterator.hasNext()) {
            WFRAccessGroup groupTemp2 = (WFRAccessGroup)groupIterator.next();
            permission.merge(groupTemp2.getComponentPermission(formName, componentName), this.defaultPerm);
         }

         return permission;
      } else {
         permission = null;
         return ((permission = user.getGroup() == null ? this.defaultPerm : user.getGroup().getComponentPermission(formName, componentName)) != null ? permission : this.defaultPerm);
      }
   }

   /**
    * True as soon as any group has an entry for the menu that reports restrictions; groups without
    * an entry are ignored, and the loop stops at the first hit.
    */
   public boolean hasMenuRestrictions(String menuName) {
      Collection grupos = this.groups.values();
      boolean retorno = false;
      Iterator i = grupos.iterator();

      while(i.hasNext()) {
         WFRAccessPermission permissao;
         if ((permissao = ((WFRAccessGroup)i.next()).getMenuPermission(menuName)) != null) {
            retorno = retorno || permissao.hasRetrictions();
            if (retorno) {
               break;
            }
         }
      }

      return retorno;
   }

   public WFRAccessGroup getGroup(String code) {
      return this.groups.get(code);
   }

   public void logForm(DBConnection db, String formName, boolean logable, boolean loggableChildren) throws Exception {
      this.sys.getForm(formName, db).setLogable(logable, loggableChildren, db);
   }

   /**
    * Replaces both maps, so any users registered earlier are dropped; only groups are read back
    * from the database here.
    */
   private void createGroups() throws Exception {
      this.groups = new HashMap();
      this.users = new HashMap();
      ResultSet rs = null;

      try {
         // Loads the groups for this system's real code; each row becomes a group keyed by the
         // value read from the result set.
         rs = this.db.getResultSetParameterized(a.a(""), this.sys.getRealCode());

         WFRAccessGroup group;
         while(rs.next()) {
            group = new WFRAccessGroup(rs.getString(a.a("")), rs.getString(a.a("")));
            this.groups.put(rs.getString(a.a("")), group);
         }
      } finally {
         // The result set is closed even if a row fails to read.
         DBConnection.close(rs);
      }

   }

   /**
    * Returns one of two fixed strings depending on whether the form is marked for logging.
    */
   public String doHTMLLog(String formName) throws Exception {
      return this.doLog(formName) ? a.a("") : "";
   }

   /**
    * Resolves a menu permission like the form case, except that the user is dereferenced directly,
    * so a null user is not mapped to the default here.
    */
   public WFRAccessPermission getMenuPermission(WFRAccessUser user, String menuName) throws Exception {
      WFRAccessPermission permission;
      if (user.moreThanOneGroup()) {
         (permission = WFRAccessPermission.getMenuInstance(this, menuName)).setVisible(false);
         permission.setEnabled(false);
         permission.setReadOnly(true);
         permission.setInclude(false);
         permission.setDelete(false);
         Iterator groupIterator = user.getGroups().iterator();

         while(groupIterator.hasNext()) {
            WFRAccessGroup group = (WFRAccessGroup)groupIterator.next();
            permission.merge(group.getMenuPermission(menuName), this.defaultPerm);
         }

         return permission;
      } else {
         permission = null;
         return ((permission = user.getGroup() == null ? this.defaultPerm : user.getGroup().getMenuPermission(menuName)) != null ? permission : this.defaultPerm);
      }
   }

   /**
    * For every loaded group, copies the five flags from the source element's permission to the
    * target's and writes the target through the given data connection. Both permissions are
    * fetched with getGroupPermission, so a missing source or target entry is created first; a
    * newly created source only contributes its initial flags.
    */
   public void copyPermTo(WFRData data, String sourceForm, String sourceComponent, String sourceElementType, String sourceElement, String targetForm, String targetComponent, String targetElementType, String targetElement) throws Exception {
      Object[] groupArray = this.groups.values().toArray();
      int i = 0;

      for(int sz = groupArray.length; i < sz; ++i) {
         WFRAccessPermission src = this.getGroupPermission(((WFRAccessGroup)groupArray[i]).getCode(), sourceForm, sourceComponent, sourceElementType, sourceElement);
         WFRAccessPermission dst = this.getGroupPermission(((WFRAccessGroup)groupArray[i]).getCode(), targetForm, targetComponent, targetElementType, targetElement);
         dst.setEnabled(src.getEnabled());
         dst.setVisible(src.getVisible());
         dst.setReadOnly(src.getReadOnly());
         dst.setInclude(src.getInclude());
         dst.setDelete(src.getDelete());
         dst.updatePermission(data.connection(), (WFRAccessGroup)groupArray[i]);
      }

   }

   public HashMap<String, WFRAccessGroup> getGroups() {
      return this.groups;
   }

   public boolean hasGroup(int code) {
      return this.groups.containsKey(String.valueOf(code));
   }

   /**
    * Returns the logins of the registered users; the order follows HashMap iteration and is not
    * defined.
    */
   public String[] getUsers() {
      Object[] usuarios = this.users.values().toArray();
      String[] retorno = new String[usuarios.length];
      int i = 0;

      for(int sz = usuarios.length; i < sz; ++i) {
         retorno[i] = ((WFRAccessUser)usuarios[i]).getLogin();
      }

      return retorno;
   }

   /**
    * Synchronized so that the counter increment and the map updates happen together. A groupCode
    * of -1 creates a personal group whose description ends with the login; any other code must
    * name a loaded group or a WFRException is thrown. For example, on a fresh instance addUser(-1,
    * ...) gives the user code 900001 and creates group 900001, and that group code is returned.
    */
   public synchronized int addUser(int groupCode, String login, String name, char state, int errorCount, Date dateValidation) throws Exception {
      WFRAccessGroup grupo = null;
      ++this.userGeneratedCode;
      WFRAccessUser user = new WFRAccessUser(this.userGeneratedCode, login, name, state, errorCount, dateValidation);
      if (groupCode != -1) {
         grupo = this.getGroup(String.valueOf(groupCode));
         if (grupo == null) {
            throw new WFRException(ExceptionMessage.ERROR_GROUP_NOT_FOUND, groupCode);
         }
      } else {
         grupo = this.getGroup(String.valueOf(this.addGroup(a.a("") + login)));
      }

      // The link is recorded on both sides, and putting by login replaces any user already
      // registered under the same login.
      grupo.addUser(user);
      user.addGroup(grupo);
      this.users.put(login, user);
      return Integer.parseInt(grupo.getCode());
   }

   /**
    * Report counterpart of getFormPermission: null user gives the default, several groups are
    * merged from a restrictive baseline, one group uses its entry or the default.
    */
   public WFRAccessPermission getReportPermission(WFRAccessUser user, String reportName) throws Exception {
      WFRAccessPermission permission;
      if (user == null) {
         return this.defaultPerm;
      } else if (user.moreThanOneGroup()) {
         (permission = WFRAccessPermission.getReportInstance(this, reportName)).setVisible(false);
         permission.setEnabled(false);
         permission.setReadOnly(true);
         permission.setInclude(false);
         permission.setDelete(false);
         Iterator groupIterator = user.getGroups().iterator();

         while(groupIterator.hasNext()) {
            WFRAccessGroup group = (WFRAccessGroup)groupIterator.next();
            permission.merge(group.getReportPermission(reportName), this.defaultPerm);
         }

         return permission;
      } else {
         permission = null;
         return ((permission = user.getGroup() == null ? this.defaultPerm : user.getGroup().getReportPermission(reportName)) != null ? permission : this.defaultPerm);
      }
   }

   /**
    * Loads a user from the database by login, then the user's groups for this system, then the
    * manager rows. Returns null when no row matches the login. All three result sets are closed in
    * the finally block whatever happens.
    */
   public WFRAccessUser getUser(String login, DBConnection db) throws Exception {
      WFRAccessUser user = null;
      ResultSet rs = db.getResultSetParameterized(a.a(""), login);
      ResultSet userGroupsRs = null;
      ResultSet managerRs = null;

      try {
         if (rs.next()) {
            (user = new WFRAccessUser(rs.getInt(a.a("")), rs.getString(a.a("")), rs.getString(a.a("")), rs.getString(a.a("")).charAt(0), rs.getInt(a.a("")), rs.getDate(a.a("")))).setRootManager(rs.getString(a.a("")).equals(""));
            userGroupsRs = db.getResultSet(a.a("") + rs.getString(a.a("")) + a.a("") + this.sys.getRealCode() + a.a(""));

            while(userGroupsRs.next()) {
               String grupo_cod;
               WFRAccessGroup group;
               // A group not yet in the map is read from the database and cached; the second
               // lookup inside the lock keeps two threads from both creating it.
               if ((group = this.groups.get(grupo_cod = userGroupsRs.getString(a.a("")))) == null) {
                  synchronized(this) {
                     if ((group = this.groups.get(grupo_cod)) == null) {
                        ResultSet groupRs = null;

                        try {
                           // The code is parsed as a long for the query, so a non-numeric group
                           // code raises NumberFormatException; a code with no matching row is
                           // skipped and the user is not linked to it.
                           if ((groupRs = db.getResultSetParameterized(a.a(""), Long.parseLong(grupo_cod))).next()) {
                              String description = groupRs.getString(a.a(""));
                              group = new WFRAccessGroup(grupo_cod, description);
                              this.groups.put(grupo_cod, group);
                           }
                        } finally {
                           DBConnection.close(groupRs);
                        }
                     }
                  }
               }

               if (group != null) {
                  user.addGroup(group);
               }
            }

            // Each manager row that passes the string test records one more managed entry on the
            // user.
            managerRs = db.getResultSet(a.a("") + rs.getString(a.a("")));

            while(managerRs.next()) {
               if (managerRs.getString(a.a("")).equals("")) {
                  user.setManagerOf(managerRs.getString(a.a("")));
               }
            }
         }
      } finally {
         DBConnection.close(rs, userGroupsRs, managerRs);
      }

      return user;
   }

   /**
    * True as soon as any group has an entry for the component that reports restrictions; groups
    * without an entry are skipped.
    */
   public boolean hasComRestrictions(String formName, String componentName) {
      Collection grupos = this.groups.values();
      boolean retorno = false;
      Iterator i = grupos.iterator();

      while(i.hasNext()) {
         WFRAccessPermission permissao;
         if ((permissao = ((WFRAccessGroup)i.next()).getComponentPermission(formName, componentName)) != null) {
            retorno = retorno || permissao.hasRetrictions();
            if (retorno) {
               break;
            }
         }
      }

      return retorno;
   }

   /**
    * Writes audit data for a form and returns the log id, or -1 when nothing was written. With
    * idLog -1 a new row is inserted; otherwise the buffer is appended to the text of the existing
    * row idLog. Every exception is caught and logged, so callers only see the return value, which
    * may still hold the generated id if the insert itself failed.
    */
   public int doLog(DBConnection db, WFRForm formDesc, java.util.Date logTimestamp, char logType, String user, ResultSet rs, StringBuffer buffer, int idLog) throws Exception {
      int i = -1;

      try {
         Object result;
         if (idLog == -1) {
            String ids = "";
            String values = "";
            int k = 0;

            // Joins the primary-key names and their values from rs with a separator between
            // entries; a key whose column cannot be read is left out of both strings.
            for(int sz = formDesc.getPrimaryKeys().size(); k < sz; ++k) {
               if (ids.length() != 0) {
                  ids = ids + a.a("");
                  values = values + a.a("");
               }

               try {
                  values = values + rs.getString(formDesc.getPrimaryKeys().get(k).toString());
                  ids = ids + formDesc.getPrimaryKeys().get(k).toString();
               } catch (Exception ignored) {
                  ;
               }
            }

            String processed;
            if (this.logAutoincSupport) {
               processed = a.a("");
            } else {
               processed = a.a("");
            }

            // Capacity 11 covers the ten values added below plus the generated id, which is only
            // added when the table has no auto-increment.
            ArrayList paramList = new ArrayList(11);
            if (!this.logAutoincSupport) {
               // Without auto-increment the id is generated up front and becomes the first insert
               // parameter, so it is the returned value.
               i = Integer.parseInt(db.getGenID(a.a(""), a.a(""), a.a("")));
               paramList.add(i);
            }

            paramList.add(new Date(logTimestamp.getTime()));
            paramList.add(this.hf.format(logTimestamp));
            paramList.add(formDesc.getCode());
            paramList.add(formDesc.getDescription());
            paramList.add(String.valueOf(logType));
            paramList.add(user);
            paramList.add(this.sys.getRealCode());
            paramList.add(ids);
            paramList.add(values);
            paramList.add(buffer.toString());
            paramList.trimToSize();
            // With auto-increment the database key returned by the insert is used, but only if it
            // comes back as a Number; otherwise i stays -1.
            if ((result = db.execInsertStatement(processed, a.a(""), this.logAutoincSupport ? a.a("") : null, paramList, null)) != null && this.logAutoincSupport && result instanceof Number) {
               i = ((Number)result).intValue();
            }
         } else {
            result = db.getResultSet(a.a("") + idLog, 1);
            if (((ResultSet)result).next()) {
               String textBuffer;
               if ((textBuffer = ((ResultSet)result).getString(a.a(""))) == null) {
                  textBuffer = "";
               }

               // An empty buffer leaves the stored text unchanged; otherwise a newline separates
               // old and new text, so "a" plus buffer "b" is stored as "a\nb".
               if (buffer.length() > 0) {
                  if (textBuffer.length() > 0) {
                     textBuffer = textBuffer + "\n";
                  }

                  textBuffer = textBuffer + buffer.toString();
               }

               String instructionSql = a.a("") + idLog;

               PreparedStatement ps;
               (ps = db.getPreparedStatement(instructionSql)).setString(1, textBuffer);
               db.execStatement(ps);
               // The given id is returned only when its row exists; a missing row leaves the
               // result at -1.
               i = idLog;
            }

            DBConnection.close((ResultSet)result);
         }
      } catch (Exception e) {
         logger.error("", this.sys.getCode(), a.a(""), e);
      }

      return i;
   }

   public WFRAccessPermission getDefaultPermission() {
      return this.defaultPerm;
   }

   /**
    * Loads all permission rows and hands each to createOnePermNew; groups must already be loaded,
    * since rows for unknown groups are dropped.
    */
   private void createPermissions() throws Exception {
      ResultSet rs = null;

      try {
         rs = this.db.getResultSet(a.a(""));

         while(rs.next()) {
            this.createOnePermNew(rs);
         }
      } finally {
         DBConnection.close(rs);
      }

   }

   /**
    * For every loaded group, changes the one flag chosen by permissionType and persists the
    * permission only if it changed. With toggle the flag is flipped and always counts as a change;
    * otherwise it is set to permissionValue and counts only if different. For example, VISIBLE (2)
    * set to true on a group that is already visible writes nothing. A permissionType outside 1 to
    * 5 changes and writes nothing.
    */
   public void setAllPermission(WFRData data, String formName, String componentName, String elementType, String elementName, int permissionType, boolean permissionValue, boolean toggle) throws Exception {
      Object[] groupArray = this.groups.values().toArray();
      int i = 0;

      for(int sz = groupArray.length; i < sz; ++i) {
         // Missing entries are created and attached to the group first, so they exist in memory
         // even if no write follows.
         WFRAccessPermission p = this.getGroupPermission(((WFRAccessGroup)groupArray[i]).getCode(), formName, componentName, elementType, elementName);
         boolean modificado = false;
         if (permissionType == this.ENABLED) {
            if (toggle) {
               modificado = true;
               p.setEnabled(!p.getEnabled());
            } else {
               modificado = permissionValue != p.getEnabled();
               p.setEnabled(permissionValue);
            }
         }

         if (permissionType == this.VISIBLE) {
            if (toggle) {
               modificado = true;
               p.setVisible(!p.getVisible());
            } else {
               modificado = permissionValue != p.getVisible();
               p.setVisible(permissionValue);
            }
         }

         if (permissionType == this.READONLY) {
            if (toggle) {
               modificado = true;
               p.setReadOnly(!p.getReadOnly());
            } else {
               modificado = permissionValue != p.getReadOnly();
               p.setReadOnly(permissionValue);
            }
         }

         if (permissionType == this.INCLUDE) {
            if (toggle) {
               modificado = true;
               p.setInclude(!p.getInclude());
            } else {
               modificado = permissionValue != p.getInclude();
               p.setInclude(permissionValue);
            }
         }

         if (permissionType == this.DELETE) {
            if (toggle) {
               modificado = true;
               p.setDelete(!p.getDelete());
            } else {
               modificado = permissionValue != p.getDelete();
               p.setDelete(permissionValue);
            }
         }

         if (modificado) {
            p.updatePermission(data.connection(), (WFRAccessGroup)groupArray[i]);
         }
      }

   }

   /**
    * Rebuilds the group map from the database and swaps it in at the end, under the instance lock.
    * Groups no longer returned by the query are dropped, including groups created only in memory
    * by addGroup. The users map is left untouched.
    */
   public void updateGroups(DBConnection db) throws Exception {
      synchronized(this) {
         HashMap newGroups = new HashMap();
         ResultSet rs = null;

         try {
            for(rs = db.getResultSetParameterized(a.a(""), this.sys.getRealCode()); rs.next(); ) {
               WFRAccessGroup grupo = new WFRAccessGroup(rs.getString(a.a("")), rs.getString(a.a("")));
               newGroups.put(grupo.getCode(), grupo);
            }

            Iterator i = this.groups.values().iterator();

            while(true) {
               if (!i.hasNext()) {
                  this.groups = newGroups;
                  break;
               }

               // Keep the already loaded group instance (with its permissions) when it still exists
               WFRAccessGroup old;
               if (newGroups.containsKey((old = (WFRAccessGroup)i.next()).getCode())) {
                  newGroups.put(old.getCode(), old);
               }
            }
         } finally {
            DBConnection.close(rs);
         }

      }
   }

   public void logForm(DBConnection db, String formName, boolean logable) throws Exception {
      this.logForm(db, formName, logable, false);
   }

   public WFRSystem getSystem() {
      return this.sys;
   }

   /**
    * Reads the form's logging flag through the connection given at construction.
    */
   public boolean doLog(String formName) throws Exception {
      return this.sys.getForm(formName, this.db).getLogable();
   }

   /**
    * Field defaults are set before any database access, so the constants, counters and default
    * permission are in place even if loading fails part way.
    */
   public WFRAccess(WFRSystem sys, DBConnection db) throws Exception {
      this.ENABLED = 1;
      this.VISIBLE = 2;
      this.READONLY = 3;
      this.INCLUDE = 4;
      this.DELETE = 5;
      this.userGeneratedCode = 900000;
      this.groupGeneratedCode = 900000;
      this.logAutoincSupport = false;
      this.db = db;
      this.sys = sys;
      this.defaultPerm = WFRAccessPermission.getDefaultInstance(this);
      logger.info("", sys.getCode(), a.a(""));
      this.hf = new SimpleDateFormat("");
      ResultSet rs = null;

      try {
         // If reading the log table metadata fails for any reason, the error is ignored and
         // logAutoincSupport stays false, so doLog falls back to generated ids.
         rs = db.getResultSet4Metadata(a.a(""));
         this.logAutoincSupport = rs.getMetaData().isAutoIncrement(1);
      } catch (Exception e) {
         ;
      } finally {
         DBConnection.close(rs);
      }

      // Groups must be loaded before permissions, because each permission row is attached to an
      // already loaded group.
      this.createGroups();
      this.createPermissions();
   }

   /**
    * Registers a new group in memory only and returns its code; with no earlier calls the first
    * code is 900001.
    */
   public synchronized int addGroup(String description) throws Exception {
      ++this.groupGeneratedCode;
      WFRAccessGroup grupo = new WFRAccessGroup(String.valueOf(this.groupGeneratedCode), description);
      this.groups.put(String.valueOf(this.groupGeneratedCode), grupo);
      return this.groupGeneratedCode;
   }

   /**
    * Returns the group's permission for the element, creating and attaching a fresh one in memory
    * when none exists; groupCode is expected to be a key of the loaded group map.
    */
   public WFRAccessPermission getGroupPermission(String groupCode, String formName, String componentName, String elementType, String elementName) {
      WFRAccessGroup group = this.groups.get(groupCode);
      WFRAccessPermission retorno;
      if ((retorno = group.getPermission(formName, componentName, elementType, elementName)) == null) {
         retorno = WFRAccessPermission.getInstance(this, formName, componentName, elementType, elementName);
         group.setPermission(retorno);
      }

      return retorno;
   }

   static {
      syncGroupsMap = new Object();
      logger = Logger.getLogger(WFRAccess.class);
   }
}
