/*
 * A form component that is built either from stored property and action rows or from in-memory
 * values, and that answers questions about its properties, bound fields, per-event actions, query
 * parameters and SQL column metadata. The database-backed constructor loads the properties, then
 * the actions, then hands both to create, which runs createProperties and, after it,
 * findMoreParameters to fill the parameter list. Other constructors build synthetic components
 * whose codes come from a shared static counter. The name and the SQL metadata are computed on
 * first use and cached. clone is the shallow Object.clone, so copies share the maps and lists.
 */
package wfr.com;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRComponent implements Cloneable, Serializable, ComponentInterface {
   protected boolean hidden;
   /**
    * Data source copied from the parent form; getProperty returns it when the component's own
    * FONTEDEDADOS is blank.
    */
   protected String formConnectionProperty = "";
   protected int code;
   protected String name;
   protected boolean hasDependence;
   /**
    * Event name to its actions, matched case-insensitively; create replaces this with the map it
    * is given.
    */
   protected Map<String, List<WFRAction>> actions = new TreeMap(String.CASE_INSENSITIVE_ORDER);
   protected String[] tables;
   protected boolean onlyRootManager;
   private static final long serialVersionUID = -2926302044046636030L;
   protected int formCode;
   protected WFRImage image;
   /**
    * Immutable map, so calling addEvent on a component that holds it throws
    * UnsupportedOperationException.
    */
   public static final Map<String, List<WFRAction>> EMPTY_ACTIONS = Collections.emptyMap();
   protected String color = "";
   protected WFRField[] fields;
   protected int tab;
   /**
    * Column metadata keyed by upper-cased column name; stays null until createSQLMetaData runs.
    */
   protected Map<String, WFRMetaData> SQLMetaData;
   /**
    * Counter shared by every instance for generated names; it is read only through the
    * synchronized getGenNameCode.
    */
   private static int maxNameCode = 0;
   protected DBConnection db;
   public boolean visible;
   /**
    * Set in createProperties from the TIPO value; isCrypt and isPassword OR it with their property
    * checks.
    */
   protected boolean cript = false;
   protected WFRForm form;
   /**
    * Case-insensitive list that grows with the dependent fields of every action passed to
    * addEvent.
    */
   protected ArrayList<String> dependentFields;
   protected boolean ro;
   protected int left;
   protected Map<ComponentProperty, String> properties;
   protected boolean onlyManager;
   /**
    * Constructors start it as an ArrayListCI, but create replaces it with a plain ArrayList, so
    * later contains checks are case-sensitive.
    */
   protected ArrayList<String> parameters;
   protected WFRMetaData[] metadatas;
   protected char type;
   /**
    * The raw property set given to create, kept unchanged beside the parsed properties map.
    */
   protected WebrunProperties componentProperties;
   private static Logger logger = Logger.getLogger(WFRComponent.class);
   protected WFRAppearance.WFRFont font;
   protected boolean required;
   protected int top;
   /**
    * Seed for generated codes, so the first generated component gets 90000001; these codes sit
    * above the values the database constructor receives.
    */
   private static int maxCode = 90000000;

   public WFRForm getForm() {
      return this.form;
   }

   /**
    * Being static and synchronized makes concurrent callers get distinct values; the first call
    * returns 1.
    */
   protected static synchronized int getGenNameCode() {
      return ++maxNameCode;
   }

   public boolean hasFormReference() {
      return this.getProperty(ComponentProperty.CODIGO_FORM).length() != 0 && !this.getProperty(ComponentProperty.CODIGO_FORM).equals("");
   }

   public boolean isMultipleField() {
      return this.getFields().length > 1;
   }

   /**
    * Never returns null: a missing value becomes an empty string, except the data source, where a
    * missing or blank value becomes formConnectionProperty. With no FONTEDEDADOS entry and a form
    * source of X, the result is X.
    */
   public String getProperty(ComponentProperty property) {
      if (property == ComponentProperty.FONTEDEDADOS) {
         String value;
         // An empty data source falls back to the form's connection
         return (value = this.properties.get(property)) != null && value.trim().length() != 0 && !value.trim().equalsIgnoreCase("") ? value : this.formConnectionProperty;
      } else {
         String value;
         return (value = this.properties.get(property)) != null ? value : "";
      }
   }

   public boolean getPropertyAsBool(ComponentProperty property) {
      return this.getProperty(property).trim().equalsIgnoreCase("");
   }

   public void setMetaDatas(WFRMetaData[] metadatas) {
      this.metadatas = metadatas;
   }

   public Map<String, List<WFRAction>> getAllActions() {
      return this.actions;
   }

   public boolean isCrypt() {
      return this.cript || this.getProperty(ComponentProperty.CRIPTOGRAFADO).trim().equalsIgnoreCase("");
   }

   /**
    * Replaces the list with the SQL parameters alone, which drops those appended by
    * findMoreParameters.
    */
   public void findParameters() {
      this.parameters = (ArrayList)WFRData.getParams(this.getProperty(ComponentProperty.SQL));
   }

   public WFRAppearance.WFRFont getFont() {
      return this.font;
   }

   /**
    * Blank or missing means 0. The value is trimmed before parsing, unlike toInt, and non-numeric
    * text throws NumberFormatException.
    */
   public int getPropertyAsInt(ComponentProperty property) {
      int value = 0;
      if (this.getProperty(property).trim().length() > 0) {
         value = Integer.parseInt(this.getProperty(property).trim());
      }

      return value;
   }

   public int getCode() {
      return this.code;
   }

   public List<String> getParameters() {
      return this.parameters;
   }

   /**
    * Copies only the form's data source; the form field itself is left as it was.
    */
   public void defineParentForm(WFRForm parentForm) {
      this.formConnectionProperty = parentForm.getProperty(ComponentProperty.FONTEDEDADOS);
   }

   public int getTab() {
      return this.tab;
   }

   public boolean isRequired() {
      return this.required;
   }

   public void setDependence(boolean dependence) {
      this.hasDependence = dependence;
   }

   public boolean isVisible() {
      String value;
      // A blank or missing VISIVEL property counts as visible.
      return (value = this.getProperty(ComponentProperty.VISIVEL).trim().toLowerCase()).length() == 0 ? true : value.equals("");
   }

   public void setDataFields(WFRField[] dataFields) {
      this.fields = dataFields;
   }

   /**
    * Returns null when the fields have not been set or the array is empty.
    */
   public WFRField getDataField() {
      return this.fields != null && this.fields.length > 0 ? this.fields[0] : null;
   }

   public boolean onlyRootManager() {
      return this.onlyRootManager;
   }

   /**
    * Each key that maps to a known ComponentProperty is stored and then checked against the
    * special keys; unknown keys are skipped. The order of keys matters: an SQL key met after
    * another parameter-bearing key replaces the list and drops the parameters already appended.
    */
   private void createProperties(WebrunProperties props) throws Exception {
      Iterator keys = props.keySet().iterator();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         ComponentProperty property;
         if ((property = ComponentProperty.getByDescription(key)) == null) {
            continue;
         }

         this.properties.put(property, props.getString(key));
         if (key.equalsIgnoreCase("SQL")) {
            // Assigns a new list rather than appending to the current one.
            this.parameters = (ArrayList)WFRData.getParams(props.getString(key));
         }

         if (key.equalsIgnoreCase(a.a(""))) {
            // Appends, which relies on create having set parameters before this method runs.
            this.parameters.addAll(WFRData.getParams(props.getString(key)));
         }

         if (key.equalsIgnoreCase(a.a(""))) {
            this.parameters.addAll(WFRData.getParams(props.getString(key)));
         }

         if (key.equalsIgnoreCase(a.a(""))) {
            this.font = WFRAppearance.getFont(props.getString(key));
            // A font equal to the default one is not kept
            if (this.font != null && this.font.FONT.length() > 0 && this.font.FONT.equals(a.a("")) && this.font.SIZE.length() > 0 && this.font.SIZE.equals(a.a("")) && this.font.COLOR != null && this.font.COLOR.length() == 0 && !this.font.BOLD && !this.font.ITALIC && !this.font.STRIKEOUT && !this.font.UNDERLINE) {
               this.font = null;
            }
         }

         if (key.equalsIgnoreCase(ComponentProperty.COR.getDescription())) {
            this.color = WFRAppearance.getColor(props.getString(key));
            // An empty color is stored as null, so getColor returns null rather than an empty
            // string.
            if (this.color != null && this.color.length() == 0) {
               this.color = null;
            }
         }

         if (key.equalsIgnoreCase(ComponentProperty.TIPO.getDescription()) && props.getString(key) != null && props.getString(key).startsWith("")) {
            this.cript = props.getString(key).contains(a.a(""));
            this.onlyRootManager = props.getString(key).contains(a.a(""));
            this.onlyManager = props.getString(key).contains(a.a(""));
         }
      }

      // Runs only after the loop, so every parameter property is already in the properties map
      // when it is read.
      this.findMoreParameters();
   }

   public int getHeight() {
      return this.toInt(ComponentProperty.ALTURA);
   }

   /**
    * A missing or empty TAMANHO yields -1, which triggers the metadata sum. With no TAMANHO and
    * two columns of grid width 100 and 50 the width is 150; an explicit TAMANHO of 0 is returned
    * as 0.
    */
   public int getWidth() {
      int width;
      if ((width = this.toInt(ComponentProperty.TAMANHO, -1)) == -1) {
         if (this.metadatas != null) {
            // Without an explicit size, the width is the sum of the grid column widths
            WFRMetaData[] metadataList;
            int count = (metadataList = this.metadatas).length;

            width = 0;
            for(int i = 0; i < count; ++i) {
               WFRMetaData metadata = metadataList[i];
               width += metadata.getGridWidth();
            }
         } else {
            width = 0;
         }
      }

      return width;
   }

   public void setRequired(boolean required) {
      this.required = required;
   }

   /**
    * Splitting an empty CAMPO gives one empty element, so the result is then false rather than an
    * index error.
    */
   public boolean isDBAware() {
      return this.getFields()[0].length() > 0;
   }

   /**
    * The lookup key is upper-cased to match how createSQLMetaData stores keys; it requires that
    * method to have run, since the map is null before that.
    */
   public WFRMetaData getSQLMetaData(String column) {
      return this.SQLMetaData.get(column.toUpperCase());
   }

   public void setTables(String[] tables) {
      this.tables = tables;
   }

   /**
    * The field list is cached per form code in the interface's map. An absent or empty cached list
    * is loaded again, so a form with no entries reloads on every call. A component whose code is
    * in the list is not tabable. An IOException is logged and the result stays true.
    */
   public Boolean isTabable(HTMLInterface htmlInterface) {
      boolean tabable = true;
      ArrayList tabableFields;
      if ((tabableFields = (ArrayList)htmlInterface.getTabableFieldMap().get(this.getForm().getCodeStr())) != null) {
         tabableFields.trimToSize();
      }

      try {
         // An empty list counts as uncached, so the load is repeated until it finds entries.
         if (tabableFields == null || tabableFields.isEmpty()) {
            tabableFields = new ArrayList();
            new WFRTabable(htmlInterface.getUser()).loadTabableFieldMap(tabableFields, this.getForm().getCodeStr(), this.getForm().getSystem().getCode());
            htmlInterface.getTabableFieldMap().put(this.getForm().getCodeStr(), tabableFields);
         }

         WFRTabableField field;
         (field = new WFRTabableField()).setCodigo(this.getCodeStr());
         if (tabableFields.contains(field)) {
            tabable = false;
         }
      } catch (IOException e) {
         logger.error(htmlInterface.getUser(), this.getForm().getSystem().getCode(), e.getMessage(), e);
      }

      return tabable;
   }

   /**
    * Returns the first CAMPO entry, or an empty string if the split gives no elements.
    */
   public String getField() {
      return this.getFields().length > 0 ? this.getFields()[0] : "";
   }

   protected int toInt(ComponentProperty property) {
      return this.toInt(property, 0);
   }

   public void setOnlyManager(boolean onlyManager) {
      this.onlyManager = onlyManager;
   }

   /**
    * Handles PARAMETROS, PARAMETROS_PRINCIPAL and PARAMETROS_SELECIONADOS the same way. Each value
    * is split into lines through Functions.stringToMap, and only the map values are used. A value
    * that holds the separator keeps just the text after its first occurrence. Results are
    * appended, so a parameter listed twice is added twice.
    */
   protected void findMoreParameters() {
      Object[] values;
      int i;
      String parameter;
      if (this.getProperty(ComponentProperty.PARAMETROS).length() > 0) {
         values = Functions.stringToMap(this.getProperty(ComponentProperty.PARAMETROS), "\n", "").values().toArray();

         for(i = 0; i < values.length; ++i) {
            parameter = (String)values[i];
            if (parameter.indexOf(a.a("")) != -1) {
               parameter = parameter.substring(parameter.indexOf(a.a("")) + 1);
            }

            this.parameters.add(parameter);
         }
      }

      if (this.getProperty(ComponentProperty.PARAMETROS_PRINCIPAL).length() > 0) {
         values = Functions.stringToMap(this.getProperty(ComponentProperty.PARAMETROS_PRINCIPAL), "\n", "").values().toArray();

         for(i = 0; i < values.length; ++i) {
            parameter = (String)values[i];
            if (parameter.indexOf(a.a("")) != -1) {
               parameter = parameter.substring(parameter.indexOf(a.a("")) + 1);
            }

            this.parameters.add(parameter);
         }
      }

      if (this.getProperty(ComponentProperty.PARAMETROS_SELECIONADOS).length() > 0) {
         values = Functions.stringToMap(this.getProperty(ComponentProperty.PARAMETROS_SELECIONADOS), "\n", "").values().toArray();

         for(i = 0; i < values.length; ++i) {
            parameter = (String)values[i];
            if (parameter.indexOf(a.a("")) != -1) {
               parameter = parameter.substring(parameter.indexOf(a.a("")) + 1);
            }

            this.parameters.add(parameter);
         }
      }

      // Shrinks storage once all three groups have been added.
      this.parameters.trimToSize();
   }

   /**
    * For each stored action row it loads that action's parameter rows into a property set. An
    * EXECUTE_RULE action is kept only when its rule row exists, and it is then enriched with a
    * value from that row; other action types are always kept. Kept actions go through addEvent, so
    * dependentFields grows as well. Every ResultSet is closed in a finally block, even when an
    * exception leaves the loop. Uses code, formCode and db, which must be set first.
    */
   protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      ResultSet actionRs = null;

      try {
         actionRs = this.db.getResultSetParameterized(a.a(""), this.code, this.formCode);

         while(actionRs.next()) {
            WebrunProperties actionProps = new WebrunProperties();
            ResultSet paramRs = null;

            try {
               paramRs = this.db.getResultSetParameterized(a.a(""), actionRs.getInt(a.a("")), this.formCode, this.code, actionRs.getString(a.a("")));

               while(paramRs.next()) {
                  actionProps.put(paramRs.getString(a.a("")), paramRs.getString(a.a("")));
               }
            } finally {
               DBConnection.close(paramRs);
            }

            boolean valid = true;
            // Rule actions are only kept when the referenced rule exists
            if (ActionType.getByCode(actionRs.getInt(a.a(""))) == ActionType.EXECUTE_RULE) {
               ResultSet ruleRs = null;

               try {
                  if ((ruleRs = this.db.getResultSetParameterized(a.a(""), actionProps.getString(a.a("")))).next()) {
                     actionProps.put(a.a(""), ruleRs.getString(a.a("")));
                  } else {
                     // A rule action that points at a missing rule is dropped silently, with no
                     // error.
                     valid = false;
                  }
               } finally {
                  DBConnection.close(ruleRs);
               }
            }

            if (valid) {
               WFRAction action = new WFRAction(ActionType.getByCode(actionRs.getInt(a.a(""))), actionRs.getString(a.a("")), actionProps);
               this.addEvent(actionRs.getString(a.a("")), action);
            }
         }
      } finally {
         DBConnection.close(actionRs);
      }

      return this.actions;
   }

   /**
    * Leaves form, db and code unset; only the collections and flags get defaults.
    */
   public WFRComponent() {
      this.dependentFields = new ArrayListCI();
      this.hasDependence = false;
      this.visible = true;
      this.name = null;
      this.onlyManager = false;
      this.onlyRootManager = false;
      this.parameters = new ArrayListCI();
      this.properties = new HashMap();
      this.tab = 1;
   }

   /**
    * Creates the event's list on first use, and copies the action's dependent fields into this
    * component so canChange can see them.
    */
   public void addEvent(String event, WFRAction action) {
      List eventActions;
      if ((eventActions = this.actions.get(event)) == null) {
         eventActions = new ArrayList();
         this.actions.put(event, eventActions);
      }

      eventActions.add(action);
      this.dependentFields.addAll(action.getDependentFields());
      this.dependentFields.trimToSize();
   }

   /**
    * Computed once and cached. A blank NOME gets a prefix plus the next shared counter value, so
    * repeated calls return the same generated name.
    */
   public String getName() {
      if (this.name == null) {
         this.name = this.getProperty(ComponentProperty.NOME);
         if (this.name.length() == 0) {
            this.name = a.a("") + getGenNameCode();
         }
      }

      return this.name;
   }

   /**
    * Reads one key/value pair per row for this component and form, trimming only the key.
    */
   protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties props = new WebrunProperties();
      ResultSet rs = null;

      try {
         rs = this.db.getResultSetParameterized(a.a(""), this.code, this.formCode);

         while(rs.next()) {
            props.put(rs.getString(a.a("")).trim(), rs.getString(a.a("")));
         }
      } finally {
         DBConnection.close(rs);
      }

      return props;
   }

   /**
    * Starts with an empty case-insensitive action map; code, formCode and form are not assigned
    * here.
    */
   public WFRComponent(DBConnection connection, WFRForm form, WebrunProperties props) throws Exception {
      this.dependentFields = new ArrayListCI();
      this.hasDependence = false;
      this.visible = true;
      this.name = null;
      this.onlyManager = false;
      this.onlyRootManager = false;
      this.parameters = new ArrayListCI();
      this.properties = new HashMap();
      this.tab = 1;
      this.create(connection, form, props, new TreeMap(String.CASE_INSENSITIVE_ORDER));
   }

   public void setReadOnly(boolean readOnly) {
      this.ro = readOnly;
   }

   /**
    * Synchronized for the same reason as getGenNameCode, so generated codes stay distinct across
    * threads.
    */
   protected static synchronized int getGenCode() {
      return ++maxCode;
   }

   public String getCodeStr() {
      return String.valueOf(this.code);
   }

   public String getDescription() {
      return Functions.translate(this.getProperty(ComponentProperty.DESCRICAO), this.form, this.form.getSystem().getApplicationResources());
   }

   /**
    * Built at most once. An empty SQL gives an empty map. A null connection with non-empty SQL
    * leaves the field null and returns null. On an exception the query and error are logged, and
    * whatever columns were read stay in the map, which is not rebuilt later. Binary columns are
    * left out. Each description comes from the matching system field, looked up with the data
    * source prefixed to the table name, and falls back to the column name.
    */
   public Map<String, WFRMetaData> createSQLMetaData(DBConnection connection) {
      String sql = "";
      if (this.SQLMetaData == null) {
         if (this.getProperty(ComponentProperty.SQL).length() == 0) {
            this.SQLMetaData = new TreeMap(String.CASE_INSENSITIVE_ORDER);
         } else if (connection != null) {
            this.SQLMetaData = new TreeMap(String.CASE_INSENSITIVE_ORDER);

            try {
               String dataSource = this.getProperty(ComponentProperty.FONTEDEDADOS);
               // The query runs on the connection for the component's own data source, which
               // getProperty may have taken from the form.
               connection = connection.getDBConnection(dataSource);
               sql = this.getProperty(ComponentProperty.SQL);
               ResultSet rs = connection.getResultSet4Metadata(sql);

               try {
                  for(int column = 1; column <= rs.getMetaData().getColumnCount(); ++column) {
                     if (!WFRData.isBinary(rs, rs.getMetaData().getColumnName(column))) {
                        WFRField field;
                        if (dataSource.length() > 0) {
                           field = this.form.getSystem().getField(dataSource + "" + rs.getMetaData().getTableName(column), rs.getMetaData().getColumnName(column));
                        } else {
                           field = this.form.getSystem().getField(rs.getMetaData().getTableName(column), rs.getMetaData().getColumnName(column));
                        }

                        String description = rs.getMetaData().getColumnName(column);
                        if (field != null) {
                           description = field.getDescription();
                        }

                        WFRMetaData metadata;
                        (metadata = new WFRMetaData(rs.getMetaData().getColumnName(column), description, rs.getMetaData().getColumnDisplaySize(column), this.getProperty(ComponentProperty.SQL), rs, dataSource)).setDataType(this.form.getSystem(), rs);
                        this.SQLMetaData.put(rs.getMetaData().getColumnName(column).toUpperCase(), metadata);
                     }
                  }
               } finally {
                  DBConnection.close(rs);
               }
            } catch (Exception e) {
               logger.info("", this.getForm().getSystem().getCode(), sql);
               logger.error("", this.getForm().getSystem().getCode(), e);
            }
         }
      }

      return this.SQLMetaData;
   }

   public boolean isPassword() {
      return this.cript || this.getProperty(ComponentProperty.CRIPTOGRAFADO).trim().equalsIgnoreCase("") || this.getProperty(ComponentProperty.SENHA).trim().equalsIgnoreCase("");
   }

   /**
    * True when the field is one this component depends on through its actions or one of its own
    * CAMPO entries, compared case-insensitively for CAMPO. It is always false for type 'Z', the
    * hidden components built from a field name.
    */
   public boolean canChange(String fieldName) {
      boolean changes = this.dependentFields.contains(fieldName);
      String[] componentFields;
      int count = (componentFields = this.getFields()).length;

      for(int i = 0; i < count; ++i) {
         String componentField = componentFields[i];
         changes |= componentField.equalsIgnoreCase(fieldName);
      }

      return this.type != 'Z' && changes;
   }

   /**
    * Creates the map if it is null, so it works after the map constructor is given a null map.
    */
   public void setProperty(ComponentProperty property, String value) {
      if (this.properties == null) {
         this.properties = new HashMap();
      }

      this.properties.put(property, value);
   }

   public String[] getFields() {
      return this.getProperty(ComponentProperty.CAMPO).split(a.a(""));
   }

   /**
    * Resets position, read-only and hidden state. It replaces the parameter list before
    * createProperties fills it, so earlier parameters are lost. Actions are assigned last, after
    * properties, image and data source are set.
    */
   protected void create(DBConnection connection, WFRForm form, WebrunProperties props, Map<String, List<WFRAction>> actions) throws Exception {
      this.db = connection;
      this.top = 0;
      this.left = 0;
      this.ro = false;
      this.hidden = false;
      this.formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
      this.image = new WFRImage(form.getSystem(), connection, props.getInt(a.a("")));
      this.parameters = new ArrayList();
      this.componentProperties = props;
      this.createProperties(props);
      this.actions = actions;
   }

   public WFRField[] getDataFields() {
      return this.fields;
   }

   public void setOnlyRootManager(boolean onlyRootManager) {
      this.onlyRootManager = onlyRootManager;
   }

   public void setTab(int tab) {
      this.tab = tab;
   }

   public boolean isEnabled() {
      String value;
      return (value = this.getProperty(ComponentProperty.HABILITADO).trim().toLowerCase()).length() == 0 ? true : value.equals("");
   }

   public String getDescriptionSelecionados() {
      return Functions.translate(this.getProperty(ComponentProperty.DESCRICAO_SELECIONADOS), this.form, this.form.getSystem().getApplicationResources());
   }

   public boolean getHidden() {
      return this.hidden;
   }

   public String[] getTables() {
      return this.tables;
   }

   /**
    * True as soon as one non-null parameter fails to match the component pattern. Null entries are
    * skipped, and an empty list gives false.
    */
   public boolean hasDBAwareParamsDependence() {
      boolean dependence = false;
      Iterator iterator = this.getParameters().iterator();

      while(iterator.hasNext()) {
         String parameter;
         if ((parameter = (String)iterator.next()) != null) {
            // A parameter not referencing a component depends on a database field
            Matcher matcher = Criteria.COMPONENT_PATTERN.matcher(parameter);
            dependence = !matcher.find();
            if (dependence) {
               break;
            }
         }
      }

      return dependence;
   }

   public WebrunProperties getComponentProperties() {
      return this.componentProperties;
   }

   /**
    * Adds the top offset, which create and the map constructor set to 0.
    */
   public int getY() {
      return this.toInt(ComponentProperty.POSICAO_Y) + this.top;
   }

   public boolean isReadOnly() {
      return this.getProperty(ComponentProperty.APENAS_LEITURA).trim().compareToIgnoreCase(a.a("")) == 0 || this.ro;
   }

   /**
    * Reads the map directly, so the data-source fallback does not apply and the value is not
    * trimmed. A padded or non-numeric value throws NumberFormatException.
    */
   protected int toInt(ComponentProperty property, int defaultValue) {
      String value;
      return Integer.parseInt(((value = this.properties.get(property)) == null || value.length() == 0) ? "" + defaultValue : value);
   }

   public boolean getDependence() {
      return this.hasDependence;
   }

   public boolean onlyManager() {
      return this.onlyManager;
   }

   /**
    * Builds a hidden component bound to one field, with the field name as both CAMPO and NOME, a
    * generated code and type 'Z'. The immutable empty action map means no events can be added.
    */
   public WFRComponent(String fieldName, WFRForm form) throws Exception {
      this.dependentFields = new ArrayListCI();
      this.hasDependence = false;
      this.visible = true;
      this.name = null;
      this.onlyManager = false;
      this.onlyRootManager = false;
      this.parameters = new ArrayListCI();
      this.properties = new HashMap();
      this.tab = 1;
      WebrunProperties props = new WebrunProperties();
      this.code = getGenCode();
      this.type = 'Z';
      this.form = form;
      this.formCode = form.getCode();
      props.put(ComponentProperty.CAMPO.getDescription(), fieldName);
      props.put(ComponentProperty.NOME.getDescription(), fieldName);
      this.create(this.db, form, props, EMPTY_ACTIONS);
      // Set after create because create resets hidden to false.
      this.hidden = true;
   }

   /**
    * Shallow copy: the clone shares properties, actions, parameters and dependentFields with the
    * original.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public WFRMetaData[] getMetaDatas() {
      return this.metadatas;
   }

   /**
    * Compares names case-sensitively and falls back to the first field when none match. It
    * requires fields to be set.
    */
   public WFRField getDataField(String fieldName) {
      WFRField[] dataFields;
      int count = (dataFields = this.fields).length;

      for(int i = 0; i < count; ++i) {
         WFRField field;
         if ((field = dataFields[i]).getField().equals(fieldName)) {
            return field;
         }
      }

      return this.getDataField();
   }

   public static WFRComponent getComponent(WFRForm form, char type) throws Exception {
      // Creates a component with an empty, modifiable property map and a generated code.
      return new WFRComponent(form, new HashMap(), type);
   }

   public char getType() {
      return this.type;
   }

   /**
    * Uses the given map itself as the property store, replacing the HashMap assigned above. No
    * database access, image or actions are set up.
    */
   public WFRComponent(WFRForm form, Map<ComponentProperty, String> props, char type) throws Exception {
      this.dependentFields = new ArrayListCI();
      this.hasDependence = false;
      this.visible = true;
      this.name = null;
      this.onlyManager = false;
      this.onlyRootManager = false;
      this.parameters = new ArrayListCI();
      this.properties = new HashMap();
      this.tab = 1;
      this.top = 0;
      this.left = 0;
      this.ro = false;
      this.code = getGenCode();
      this.formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
      this.formCode = form.getCode();
      this.form = form;
      this.image = null;
      this.type = type;
      this.properties = props;
   }

   public String getDescriptionPrincipal() {
      return Functions.translate(this.getProperty(ComponentProperty.DESCRICAO_PRINCIPAL), this.form, this.form.getSystem().getApplicationResources());
   }

   public String getColor() {
      return this.color;
   }

   /**
    * Null-safe version of the check: false before createSQLMetaData has built the map.
    */
   public boolean containsSQLMetaData(String column) {
      return this.SQLMetaData != null && this.SQLMetaData.containsKey(column.toUpperCase());
   }

   /**
    * Returns null, not an empty list, for an event with no actions.
    */
   public List<WFRAction> getActions(String event) {
      return this.actions.get(event);
   }

   public List<String> getDependentFields() {
      return this.dependentFields;
   }

   /**
    * Sets code, formCode and db before the queries, because both loaders use them. Actions fill
    * the initial field map, which create then assigns back to the field.
    */
   public WFRComponent(DBConnection connection, WFRForm form, int code, char type) throws Exception {
      this.dependentFields = new ArrayListCI();
      this.hasDependence = false;
      this.visible = true;
      this.name = null;
      this.onlyManager = false;
      this.onlyRootManager = false;
      this.parameters = new ArrayListCI();
      this.properties = new HashMap();
      this.tab = 1;
      this.code = code;
      this.type = type;
      this.formCode = form.getCode();
      this.db = connection;
      this.form = form;
      WebrunProperties props = this.createComponentProperties();
      this.create(connection, form, props, this.createComponentActions());
   }

   /**
    * Adds the left offset to POSICAO_X, which toInt reads as 0 when missing.
    */
   public int getX() {
      return this.toInt(ComponentProperty.POSICAO_X) + this.left;
   }

   /**
    * A missing TIPO_SQL gives 0.
    */
   public int getSQLTypeProperty() {
      return this.toInt(ComponentProperty.TIPO_SQL, 0);
   }
}
